/*
 * Resizes an Activity's root content view to the window's visible height when the soft keyboard
 * appears, and restores it when the keyboard hides. assistActivity creates an instance whose
 * layout listener calls adjustContentHeight on every global layout. The listener holds the
 * instance, so no other reference needs to be kept.
 */
package com.zalvolio.sitech.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 软键盘弹出时调整内容布局的高度
 */
public class SoftKeyboardFixer {
    /**
     * Starts at 0, so the first layout pass always applies a height.
     */
    private int lastVisibleHeight;
    private View contentView;
    private FrameLayout.LayoutParams contentLayoutParams;

    private SoftKeyboardFixer(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                .OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                adjustContentHeight();
            }
        });
        contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    public static void assistActivity(Activity activity) {
        new SoftKeyboardFixer(activity);
    }

    /**
     * 计算窗口可见区域的高度
     *
     * @return
     */
    private int getVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        // The visible frame excludes the area covered by the keyboard, so this height shrinks
        // while it is shown.
        return r.bottom - r.top;
    }

    /**
     * 每次视图根布局变化时的事件接收
     */
    private void adjustContentHeight() {
        int currentVisibleHeight = getVisibleHeight();
        if (currentVisibleHeight != lastVisibleHeight) {
            // 得到原始高度
            int originHeight = contentView.getRootView().getHeight();
            int offset = originHeight - currentVisibleHeight;
            //超过总高度1/4时认为可能是键盘弹出来了
            if (offset > (originHeight / 4)) {
                contentLayoutParams.height = originHeight - offset;
            } else {
                contentLayoutParams.height = originHeight;
            }
            contentView.requestLayout();
            // Remembering the height skips relayout on passes where nothing changed, including the
            // pass that requestLayout itself triggers.
            lastVisibleHeight = currentVisibleHeight;
        }
    }
}
