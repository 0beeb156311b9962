package ui.swipe;

/**
 * Implemented by the view holders a SwipeItemCallback moves or swipes.
 */
public interface ItemTouchViewHolder {
    /**
     * Called when the item starts being dragged or swiped.
     */
    void onItemSelected();

    /**
     * Called when the drag or swipe has ended and the item is idle again.
     */
    void onItemClear();
}
