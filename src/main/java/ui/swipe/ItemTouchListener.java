package ui.swipe;

/**
 * Listener for manual control of item dismissal. Item interaction listeners should implement
 * this interface.
 */
public interface ItemTouchListener {
    /**
     * Called when an item has been dismissed by a swipe.
     *
     * @param position The position of the item dismissed.
     */
    void onItemDismiss(int position);

    /**
     * Called only for moves between items of the same view type; both positions are adapter
     * positions.
     */
    void onItemMove(int fromPosition, int toPosition);
}
