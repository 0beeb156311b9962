/*
 * Moves a WheelView by a pixel distance, timer run after timer run, toward alignment. Each run
 * steps 10% of the distance still remaining, at least one pixel, then posts MSG_INVALIDATE. When
 * at most one pixel remains, or a non-looping wheel would reach an end, it cancels further runs
 * with cancelFuture. It then posts MSG_SCROLL_END so the handler calls onItemSelected.
 */
package app.wheel;

import com.contrarywind.view.WheelView;

import java.util.TimerTask;

/** 平滑滚动任务，按偏移量逐步滚动对齐。 */
public final class WheelSettleTask extends TimerTask {
    private final WheelView wheelView;
    private int initialDelta;
    private int remaining;
    private int step;

    public WheelSettleTask(WheelView wheelView, int initialDelta) {
        this.wheelView = wheelView;
        this.initialDelta = initialDelta;
        // Integer.MAX_VALUE marks "not started"; the first run loads initialDelta.
        this.remaining = Integer.MAX_VALUE;
        this.step = 0;
    }

    @Override
    public final void run() {
        if (remaining == Integer.MAX_VALUE) {
            remaining = initialDelta;
        }
        // Example: remaining 35 gives a step of 3 and leaves 32. Remaining 5 gives 0, raised to 1.
        // Remaining -7 gives 0, set to -1.
        step = (int) (remaining * 0.1f);
        if (step == 0) {
            step = remaining < 0 ? -1 : 1;
        }
        // The stop test comes after the step is computed but before it is applied, so a final
        // one-pixel remainder is left unscrolled.
        if (Math.abs(remaining) <= 1) {
            wheelView.cancelFuture();
            wheelView.getHandler().sendEmptyMessage(WheelHandler.MSG_SCROLL_END);
            return;
        }
        wheelView.setTotalScrollY(wheelView.getTotalScrollY() + step);
        if (!wheelView.isLoop()) {
            float itemHeight = wheelView.getItemHeight();
            float topLimit = -wheelView.getInitPosition() * itemHeight;
            float bottomLimit = (wheelView.getItemsCount() - 1 - wheelView.getInitPosition()) * itemHeight;
            // Reaching a limit exactly also counts. The step just applied is undone so the scroll
            // stays where it was.
            if (wheelView.getTotalScrollY() <= topLimit || wheelView.getTotalScrollY() >= bottomLimit) {
                wheelView.setTotalScrollY(wheelView.getTotalScrollY() - step);
                wheelView.cancelFuture();
                wheelView.getHandler().sendEmptyMessage(WheelHandler.MSG_SCROLL_END);
                return;
            }
        }
        wheelView.getHandler().sendEmptyMessage(WheelHandler.MSG_INVALIDATE);
        // Remaining shrinks only after a step that stayed within bounds.
        remaining -= step;
    }
}
