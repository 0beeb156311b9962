/*
 * Supplies one alpha animator that fades a view from a configurable start opacity up to fully
 * opaque; the no-argument constructor starts from fully transparent.
 */
package animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * 渐显的动画
 */
public class FadeInAnimation implements AnimatorProvider {

    private static final float DEFAULT_START_ALPHA = 0.0f;
    // 开始透明度
    private final float startAlpha;

    public FadeInAnimation() {
        // 开始为透明
        this(DEFAULT_START_ALPHA);
    }

    public FadeInAnimation(float startAlpha) {
        this.startAlpha = startAlpha;
    }

    @Override
    public Animator[] createAnimators(View view) {
        // The end value is fixed at 1.0, so startAlpha only sets where the fade begins, e.g. 0.3
        // fades from 30% to full opacity.
        return new Animator[]{ObjectAnimator.ofFloat(view, "alpha", startAlpha, 1.0f)};
    }

}
