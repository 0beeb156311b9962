/*
 * Shows or hides a field's tip label based on the field's text and focus. It fades the label with
 * a 300 ms alpha animation only when the label's visibility actually changes.
 */
package com.zalvolio.sitech.module.login;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.EditText;

import common.StringUtils;

/**
 * 密码提示信息的动画
 *
 */

public class PwdTipAnimator {
    public static void animateTip(EditText v, View txtView) {
        boolean needAnimation;
        // The tip is hidden only when the field is both empty and unfocused; either text or focus
        // alone keeps it shown.
        final boolean hide = StringUtils.isEmpty(v.getText().toString()) && !v.hasFocus();
        if (hide) {
            // text为空，并且失去焦点
            if (txtView.getVisibility() == View.VISIBLE) {
                needAnimation = true;// 只有从VISIBLE的值从其它值变过来的才需要做动画
            } else {
                needAnimation = false;
            }
            // A tip that is not currently VISIBLE is set to INVISIBLE without animating, so a GONE
            // tip ends up INVISIBLE.
            if (!needAnimation) {
                txtView.setVisibility(View.INVISIBLE);
            }
        } else {
            if (txtView.getVisibility() == View.VISIBLE) {
                needAnimation = false;// invisible--->visible才需要做动画
            } else {
                needAnimation = true;
            }
            txtView.setVisibility(View.VISIBLE);
        }
        if (needAnimation) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(txtView, "alpha", 0f, 1f);
            animator.setDuration(300);
            // Hiding plays the 0-to-1 fade backwards. When it ends the field is checked again,
            // because text or focus may have come back during the 300 ms; in that case the tip
            // stays shown and alpha is restored to 1.
            if (hide) {
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (StringUtils.isEmpty(v.getText().toString()) && !v.hasFocus()) {
                            txtView.setVisibility(View.INVISIBLE);
                        } else {
                            txtView.setAlpha(1f);
                        }
                    }
                });
                animator.reverse();
            } else {
                animator.start();
            }
        }
    }
}
