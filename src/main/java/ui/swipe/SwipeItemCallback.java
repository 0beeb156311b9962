package ui.swipe;

import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.os.Build;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * An implementation of {@link ItemTouchHelper.Callback} to
 * add swipe to dismiss and drag & drop support to RecyclerView.
 * <p />
 * The view holders of the RecyclerView being controlled must implement {@link ItemTouchViewHolder}.
 */
public class SwipeItemCallback extends ItemTouchHelper.Callback {
    /**
     * Fully opaque alpha value
     */
    public static final float FULL_ALPHA = 1.0f;
    /**
     * Receives the move and dismiss events of the items
     */
    private final ItemTouchListener listener;

    /**
     * @param listener Listener notified of moved and dismissed items
     */
    public SwipeItemCallback(ItemTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Items can only be dragged over items of the same view type; returning false leaves the
        // list unchanged.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        // Notify the adapter of the move.
        listener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    /**
     * Idle states are skipped, so only the start of a drag or swipe selects the holder. Every
     * holder must implement ItemTouchViewHolder, or the cast throws.
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // We only want the active item to change.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            ((ItemTouchViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    /**
     * The dismissed position is the swiped holder's current adapter position.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Notify the adapter of the dismissal
        listener.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Holders are recycled, so the fade applied while swiping must be reset to fully opaque
        // here.
        super.clearView(recyclerView, viewHolder);
        // Restore the item's opacity
        viewHolder.itemView.setAlpha(FULL_ALPHA);
        // Tell the view holder it's time to restore the idle state
        ((ItemTouchViewHolder) viewHolder).onItemClear();
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Build movement flags
        return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float y, int actionState, boolean isActive) {
        // The default drawing runs first, and only the alpha is adjusted after it.
        super.onChildDraw(c, recyclerView, viewHolder, dX, y, actionState, isActive);

        // Fade out the view as it is swiped out of the parent
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Opacity drops linearly with swipe distance. For example, dX = -270 on a 1080px-wide
            // view gives 1 - 0.25 = 0.75.
            viewHolder.itemView.setAlpha(FULL_ALPHA - Math.abs(dX) / viewHolder.itemView.getWidth());
        }
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }
}
