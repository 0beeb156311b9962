package animation;

import android.animation.Animator;
import android.view.View;

/**
 * Gives the animators an item view runs when it appears.
 */
public interface AnimatorProvider {
    Animator[] createAnimators(View view);
}
