/*
 * Supplies two animators that scale a view's width and height from a start factor up to natural
 * size, using half size when no factor is given.
 */
package animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

public class ScaleInAnimation implements AnimatorProvider {
    private static final float DEFAULT_START_SCALE = .5f;
    private final float startScale;

    public ScaleInAnimation() {
        this(DEFAULT_START_SCALE);
    }

    public ScaleInAnimation(float startScale) {
        this.startScale = startScale;
    }

    @Override
    public Animator[] createAnimators(View view) {
        // One animator per axis with the same start value, so the view grows uniformly only when
        // both are played together.
        return new ObjectAnimator[]{ObjectAnimator.ofFloat(view, "scaleX", startScale, 1f),
                ObjectAnimator.ofFloat(view, "scaleY", startScale, 1f)};
    }
}
