/*
 * Builds ready-made animations. The like bounce uses property animators, the panel slides and the
 * pulse are view animations, and expand and collapse drive the layout height with a ValueAnimator.
 * Nothing is cancelled or tracked here, so each call starts a new animation on the view.
 */
package com.zalvolio.sitech.util;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import common.ResultCallback;

/**
 * View animations shared by the screens: the like bounce, the bottom panel slide, press feedback
 * and expanding or collapsing a layout.
 */
public class AnimationUtils2 {
    /**
     * Length in milliseconds shared by both panel slides and by expand and collapse.
     */
    private static final long PANEL_DURATION = 300;

    /**
     * Bounces the like icon: it grows, tilts and jumps a little, then settles.
     */
    public static void playLikeAnimation(Context context, View target) {
        // The six values of each property are spread evenly over 750 ms, 150 ms apart. The scale
        // holds, grows to 1.3 at 300 ms, is back to 1 at 450 ms, dips to 0.95 at 600 ms and
        // settles at 1.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, "scaleX", 1, 1, 1.3f, 1, 0.95f, 1);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, "scaleY", 1, 1, 1.3f, 1, 0.95f, 1);
        // Lifts by 8 px at 300 ms, together with the largest scale.
        ObjectAnimator jump = ObjectAnimator.ofFloat(target, "translationY", 0, 0, -8, 0, 0, 0);
        // Tilts 15 degrees at 150 ms and is level again by 300 ms.
        ObjectAnimator rotate = ObjectAnimator.ofFloat(target, "rotation", 0, 15, 0, 0, 0, 0);
        AnimatorSet set = new AnimatorSet();
        set.setTarget(target);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.playTogether(scaleX, scaleY, rotate, jump);
        // The set's duration overrides each child's own, so all four run on one 750 ms timeline.
        set.setDuration(750);
        set.start();
    }

    /**
     * Same bounce under another name.
     */
    public static void playAnimation(Context context, View target) {
        playLikeAnimation(context, target);
    }

    public static void startLikeAnimation(Context context, View target) {
        playLikeAnimation(context, target);
    }

    /**
     * Slides the bottom panel in from below.
     */
    public static Animation createShowAnimation() {
        // The y offset starts one full view height below the view's place and ends at it; the
        // caller has to make the panel visible.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(PANEL_DURATION);
        return animation;
    }

    public static Animation slideInAnimation() {
        return createShowAnimation();
    }

    /**
     * Slides the bottom panel out downwards; at the end the panel layout is gone and the map
     * buttons are shown.
     */
    public static Animation createHideAnimation(final View bottomLayout, final View buttonLayout) {
        // Without fillAfter the panel would snap back when the move ends, so the end listener
        // hides it.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        animation.setDuration(PANEL_DURATION);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomLayout.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return animation;
    }

    public static Animation slideOutAnimation(View bottomLayout, View buttonLayout) {
        return createHideAnimation(bottomLayout, buttonLayout);
    }

    /**
     * Lets the view pulse gently, without end, to draw attention to it.
     */
    public static void animate(View view) {
        // Scales about the view's centre up to 105% and back, 800 ms each way, until the view's
        // animation is cleared or replaced.
        ScaleAnimation pulse = new ScaleAnimation(1f, 1.05f, 1f, 1.05f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        pulse.setDuration(800);
        pulse.setRepeatCount(Animation.INFINITE);
        pulse.setRepeatMode(Animation.REVERSE);
        view.startAnimation(pulse);
    }

    public static void onTouchDown(View view) {
        // A press shrinks the view to 95% in 100 ms; onTouchUp brings it back to full size.
        view.animate().scaleX(0.95f).scaleY(0.95f).setDuration(100).start();
    }

    public static void onTouchUp(View view) {
        view.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
    }

    /**
     * Shows the view and grows its height from 0 to the given height.
     */
    public static void expand(final View view, int height) {
        // Setting the height to zero before showing the view keeps it from flashing at full size
        // for a frame.
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        // The height is in pixels and stays fixed at the end rather than returning to wrap
        // content.
        ValueAnimator animator = ValueAnimator.ofInt(0, height);
        animator.addUpdateListener(a -> {
            view.getLayoutParams().height = (int) a.getAnimatedValue();
            view.requestLayout();
        });
        animator.setDuration(PANEL_DURATION);
        animator.start();
    }

    /**
     * Shrinks the view's height to 0, hides it and then tells the callback.
     */
    public static void collapse(final View view, final ResultCallback callback) {
        // Starts from the last measured height. An unmeasured view gives 0, so the first update
        // already hides it and calls back.
        final int height = view.getMeasuredHeight();
        ValueAnimator animator = ValueAnimator.ofInt(height, 0);
        animator.addUpdateListener(a -> {
            int value = (int) a.getAnimatedValue();
            view.getLayoutParams().height = value;
            view.requestLayout();
            if (value == 0) {
                view.setVisibility(View.GONE);
                // Returns to wrap content once hidden, so the view measures its own height when
                // shown again.
                view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }
        });
        animator.setDuration(PANEL_DURATION);
        animator.start();
    }
}
