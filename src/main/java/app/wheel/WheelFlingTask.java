/*
 * Animates a fling on a WheelView, run repeatedly by a timer. Each run moves the total scroll by
 * velocity/100 pixels, decays velocity by 20 toward zero, and posts MSG_INVALIDATE so the view
 * redraws. Once the speed magnitude is at most 20, it cancels the scheduled runs with cancelFuture
 * and posts MSG_FLING, which makes WheelHandler start the settling scroll. A non-looping wheel
 * that reaches an end is clamped there and bounced back with a speed of 40.
 */
package app.wheel;

import com.contrarywind.view.WheelView;

import java.util.TimerTask;

/** 惯性滑动任务，按初速度逐步减速滚动。 */
public final class WheelFlingTask extends TimerTask {
    private final WheelView wheelView;
    private final float initialVelocity;
    private float velocity;

    public WheelFlingTask(WheelView wheelView, float initialVelocity) {
        this.wheelView = wheelView;
        this.initialVelocity = initialVelocity;
        // Integer.MAX_VALUE marks "not started"; the first run replaces it with the clamped
        // initial velocity.
        this.velocity = Integer.MAX_VALUE;
    }

    @Override
    public final void run() {
        if (velocity == Integer.MAX_VALUE) {
            // Example: 3500 becomes 2000, -2600 becomes -2000, and -500 stays -500.
            if (Math.abs(initialVelocity) > 2000f) {
                velocity = initialVelocity > 0 ? 2000f : -2000f;
            } else {
                velocity = initialVelocity;
            }
        }
        if (Math.abs(velocity) >= 0f && Math.abs(velocity) <= 20f) {
            wheelView.cancelFuture();
            wheelView.getHandler().sendEmptyMessage(WheelHandler.MSG_FLING);
            return;
        }
        // Example: velocity 2000 gives an offset of 20 pixels, so total scroll drops by 20 and
        // velocity becomes 1980. Falling by 20 each run, velocity drops to 20 after 99 runs.
        int offset = (int) (velocity / 100f);
        wheelView.setTotalScrollY(wheelView.getTotalScrollY() - offset);
        if (!wheelView.isLoop()) {
            float itemHeight = wheelView.getItemHeight();
            // Example: item height 50, initial position 3 and 10 items give a top limit of -150
            // and a bottom limit of (10-1-3)*50 = 300.
            float topLimit = -wheelView.getInitPosition() * itemHeight;
            float bottomLimit = (wheelView.getItemsCount() - 1 - wheelView.getInitPosition()) * itemHeight;
            // Within a quarter item of an edge, the limit becomes the scroll position before this
            // run's move, so the clamp below returns the wheel there.
            if (wheelView.getTotalScrollY() - itemHeight * 0.25 < topLimit) {
                topLimit = wheelView.getTotalScrollY() + offset;
            } else if (wheelView.getTotalScrollY() + itemHeight * 0.25 > bottomLimit) {
                bottomLimit = wheelView.getTotalScrollY() + offset;
            }
            if (wheelView.getTotalScrollY() <= topLimit) {
                // After the decay below, 40 becomes 20 and -40 becomes -20, so the next run ends
                // the fling.
                velocity = 40f;
                wheelView.setTotalScrollY((int) topLimit);
            } else if (wheelView.getTotalScrollY() >= bottomLimit) {
                wheelView.setTotalScrollY((int) bottomLimit);
                velocity = -40f;
            }
        }
        if (velocity < 0f) {
            velocity += 20f;
        } else {
            velocity -= 20f;
        }
        wheelView.getHandler().sendEmptyMessage(WheelHandler.MSG_INVALIDATE);
    }
}
