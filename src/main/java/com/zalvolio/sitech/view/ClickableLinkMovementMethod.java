/*
 * Lets a TextView fire ClickableSpan clicks from raw touches. A lazily created, double-checked
 * singleton is shared by all callers. onTouchEvent maps the touch point to a character offset in
 * the text layout and calls the first span at that offset when the finger lifts.
 */
package com.zalvolio.sitech.view;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.BaseMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * description: 链接点击事件
 */
public class ClickableLinkMovementMethod extends BaseMovementMethod {

    /**
     * 单例对象
     */
    private static ClickableLinkMovementMethod instance;

    /**
     * 构造方法私有化
     */
    private ClickableLinkMovementMethod() {
    }

    /**
     * 获取实例
     *
     * @return 实例对象
     */
    public static ClickableLinkMovementMethod getInstance() {
        // The outer check avoids locking once the instance exists; the inner one stops two threads
        // that both saw null from creating two instances.
        if (instance == null) {
            synchronized (ClickableLinkMovementMethod.class) {
                if (instance == null) {
                    instance = new ClickableLinkMovementMethod();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView view, Spannable buffer, MotionEvent event) {
        // Only DOWN and UP are mapped to an offset; a span click fires on UP alone, so pressing
        // and then dragging off still clicks wherever the finger lifts.
        int action = event.getAction();

        // 用户触摸事件
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            // 触摸点
            int x = (int) event.getX();
            int y = (int) event.getY();
            // 减去边框
            x = x - view.getTotalPaddingLeft();
            // Example: a touch at x=120 with 20 px left padding and scrollX 0 gives layout x=100.
            y = y - view.getTotalPaddingTop();
            // 减去滚动组件
            x = x + view.getScrollX();
            y = y + view.getScrollY();
            Layout l = view.getLayout();
            // 返回与指定坐标点最接近的文本行数
            int line = l.getLineForVertical(y);
            // 返回点击所在文本中的字符偏移量
            int off = l.getOffsetForHorizontal(line, x);
            // 判断是否点击了ClickableSpan对应文本
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
            // 如果找到了对应ClickableSpan，则触发其点击事件
            if (link.length != 0) {
                // When several spans cover the offset, only the first returned one is clicked.
                if (action == MotionEvent.ACTION_UP) {
                    // 触发ClickableSpan点击事件
                    link[0].onClick(view);
                }
            }
        }
        // 触发事件已处理
        return true;
    }

}
