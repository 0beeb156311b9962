/*
 * Receives the wheel tasks' message codes and turns them into WheelView calls. The calls run on
 * the thread whose Looper was current when the handler was built. MSG_INVALIDATE redraws the view,
 * MSG_FLING starts the settling scroll after a fling, and MSG_SCROLL_END reports the selected
 * item. Unknown codes are ignored.
 */
package app.wheel;

import android.os.Handler;
import android.os.Message;

import com.contrarywind.view.WheelView;

/** 滚轮动画消息处理器，负责驱动重绘和惯性滚动。 */
public final class WheelHandler extends Handler {
    public static final int MSG_INVALIDATE = 1000;
    public static final int MSG_FLING = 2000;
    public static final int MSG_SCROLL_END = 3000;

    private final WheelView wheelView;

    public WheelHandler(WheelView wheelView) {
        this.wheelView = wheelView;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_INVALIDATE:
                wheelView.invalidate();
                break;
            case MSG_FLING:
                wheelView.smoothScroll(WheelView.ACTION.FLING);
                break;
            case MSG_SCROLL_END:
                wheelView.onItemSelected();
                break;
        }
    }
}
