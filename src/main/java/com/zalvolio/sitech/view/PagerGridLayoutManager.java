/*
 * Arranges items into pages of rows x columns cells, each page the size of the RecyclerView minus
 * padding, with pages placed one after another along the chosen orientation. A single scroll
 * offset, offsetX or offsetY, records how far the pages have moved; layout and every scroll call
 * re-run fill, which places only the cells that overlap the view. The page count is recomputed on
 * each layout and the current page on layout and when scrolling goes idle, each reported only when
 * it changes. getSnapOffset, findSnapView, findTargetPosition and computeScrollVectorForPosition
 * give a snapping scroller the page boundaries to stop on.
 */
package com.zalvolio.sitech.view;

import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Lays items out page by page, each page a grid of rows x columns that fills the RecyclerView.
 * Pages follow each other horizontally or vertically; the listener hears the page count and the
 * page that is showing once scrolling stops.
 */
public class PagerGridLayoutManager extends RecyclerView.LayoutManager
        implements RecyclerView.SmoothScroller.ScrollVectorProvider {

    /**
     * Only these two values make the manager scrollable; pageLength treats any value other than
     * HORIZONTAL as vertical.
     */
    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 1;

    private final int rows;
    private final int columns;
    /**
     * Cells per page, e.g. 2 rows x 4 columns gives 8; rows and columns must be positive or the
     * divisions in layout fail.
     */
    private final int onePageSize;
    private final int orientation;
    /**
     * Scroll distance in pixels from the start of the first page; only the field for the chosen
     * orientation moves, the other stays 0.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    private int pageCount = 0;
    /**
     * Starts at -1 so the first computed page, page 0 included, is reported.
     */
    private int currentPage = -1;
    private RecyclerView recyclerView;
    private OnPageChangeListener pageListener;

    public interface OnPageChangeListener {
        void onPageSizeChanged(int pageSize);

        void onPageSelected(int pageIndex);
    }

    public PagerGridLayoutManager(int rows, int columns, int orientation) {
        this.rows = rows;
        this.columns = columns;
        this.orientation = orientation;
        this.onePageSize = rows * columns;
    }

    public void setPageListener(OnPageChangeListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        // Children get wrap-content params, but fill measures each to the exact cell size, so
        // these values do not set the size.
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = view;
    }

    @Override
    public boolean canScrollHorizontally() {
        return orientation == HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically() {
        return orientation == VERTICAL;
    }

    private int pageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int pageHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    /**
     * Length of one page along the scroll direction.
     */
    private int pageLength() {
        return orientation == HORIZONTAL ? pageWidth() : pageHeight();
    }

    private int maxOffset() {
        // Offset at which the last page starts; e.g. 3 pages 1000px wide give 2000, and one page
        // or none gives 0.
        return Math.max(0, pageCount - 1) * pageLength();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Pre-layout passes are skipped, so predictive item animations get no pre-layout positions
        // from this manager.
        if (state.isPreLayout()) {
            return;
        }
        if (getItemCount() == 0) {
            // With no items every view is recycled and a page count of 0 is reported.
            removeAndRecycleAllViews(recycler);
            setPageCount(0);
            return;
        }
        // Ceiling division: 17 items at 8 per page give (17 + 7) / 8 = 3 pages.
        setPageCount((getItemCount() + onePageSize - 1) / onePageSize);
        // Clamps the offset after items are removed or the view shrinks, so it cannot stay past
        // the last page; the cross-axis offset is pinned to 0.
        offsetX = Math.min(offsetX, orientation == HORIZONTAL ? maxOffset() : 0);
        offsetY = Math.min(offsetY, orientation == VERTICAL ? maxOffset() : 0);
        fill(recycler);
        updateCurrentPage();
    }

    /**
     * Lays out the items that fall inside the visible window; the others are recycled.
     */
    private void fill(RecyclerView.Recycler recycler) {
        // Every attached view is scrapped and the visible ones re-added, so each call rebuilds the
        // whole visible set.
        detachAndScrapAttachedViews(recycler);
        // Integer division: leftover pixels, e.g. 1 from 1000 / 3, stay empty at the page's right
        // or bottom edge.
        int itemWidth = pageWidth() / columns;
        int itemHeight = pageHeight() / rows;
        for (int position = 0; position < getItemCount(); position++) {
            // E.g. with 2 rows x 4 columns, position 13 is on page 1 at index 5, which is column
            // 1, row 1.
            int page = position / onePageSize;
            int index = position % onePageSize;
            // Horizontal pages are shifted by page * pageWidth, then the scroll offset is
            // subtracted.
            int left = getPaddingLeft() + (index % columns) * itemWidth - offsetX
                    + (orientation == HORIZONTAL ? page * pageWidth() : 0);
            int top = getPaddingTop() + (index / columns) * itemHeight - offsetY
                    + (orientation == VERTICAL ? page * pageHeight() : 0);
            // Cells wholly outside the view's bounds are not bound; a cell that only touches an
            // edge counts as outside.
            if (left + itemWidth <= 0 || left >= getWidth() || top + itemHeight <= 0 || top >= getHeight()) {
                continue;
            }
            View child = recycler.getViewForPosition(position);
            addView(child);
            child.measure(View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(itemHeight, View.MeasureSpec.EXACTLY));
            // layoutDecorated places the child within these bounds after any item decoration
            // insets.
            layoutDecorated(child, left, top, left + itemWidth, top + itemHeight);
        }
        // Views scrapped above but not reused stay in the scrap list; recycling them from the end
        // avoids index shifts as each one leaves the list.
        List<RecyclerView.ViewHolder> scrap = recycler.getScrapList();
        for (int i = scrap.size() - 1; i >= 0; i--) {
            recycler.recycleView(scrap.get(i).itemView);
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The offset is clamped to 0..maxOffset; e.g. offset 1900, dx 300 and max 2000 give target
        // 2000 and consumed 100, which tells RecyclerView the edge was reached.
        int target = Math.max(0, Math.min(offsetX + dx, maxOffset()));
        int consumed = target - offsetX;
        offsetX = target;
        fill(recycler);
        return consumed;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int target = Math.max(0, Math.min(offsetY + dy, maxOffset()));
        int consumed = target - offsetY;
        offsetY = target;
        fill(recycler);
        return consumed;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // The current page is recomputed only when scrolling settles, so the listener does not
        // hear the pages passed during a drag or fling.
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            updateCurrentPage();
        }
    }

    private int currentOffset() {
        return orientation == HORIZONTAL ? offsetX : offsetY;
    }

    private void setPageCount(int count) {
        // The listener is called only on a real change, so repeated layouts with the same count
        // stay silent.
        if (count != pageCount) {
            pageCount = count;
            if (pageListener != null) {
                pageListener.onPageSizeChanged(count);
            }
        }
    }

    private void updateCurrentPage() {
        int length = pageLength();
        // Rounds to the nearest page: offset 1600 on 1000px pages gives page 2; a zero page
        // length, before the view is measured, gives 0.
        int page = length <= 0 ? 0 : Math.round(currentOffset() / (float) length);
        if (page != currentPage) {
            currentPage = page;
            if (pageListener != null) {
                pageListener.onPageSelected(page);
            }
        }
    }

    /**
     * Distance {dx, dy} from the current scroll position to the start of the page that holds the
     * item at position.
     */
    public int[] getSnapOffset(int position) {
        // Start of the item's page along the scroll axis; e.g. position 13 with 8 per page and
        // 1000px pages gives 1000.
        int pageStart = (position / onePageSize) * pageLength();
        return orientation == HORIZONTAL ? new int[]{pageStart - offsetX, 0} : new int[]{0, pageStart - offsetY};
    }

    /**
     * The first item of the page nearest to the current scroll position.
     */
    public View findSnapView() {
        int length = pageLength();
        int page = length <= 0 ? 0 : Math.round(currentOffset() / (float) length);
        // The page's first item may not be laid out; then the first attached child is returned,
        // which is null when there are no children.
        View view = findViewByPosition(page * onePageSize);
        return view != null ? view : getChildAt(0);
    }

    /**
     * After a fling the next page in the fling direction, else the page being left.
     */
    public int findTargetPosition(int velocityX, int velocityY) {
        int length = pageLength();
        if (length <= 0 || pageCount == 0) {
            return RecyclerView.NO_POSITION;
        }
        int velocity = orientation == HORIZONTAL ? velocityX : velocityY;
        // Integer division picks the page whose start is at or before the offset, plus one for a
        // positive velocity; e.g. offset 1600 on 1000px pages gives page 2 for a positive fling
        // and 1 otherwise, then it is clamped to the existing pages.
        int page = currentOffset() / length + (velocity > 0 ? 1 : 0);
        page = Math.max(0, Math.min(page, pageCount - 1));
        return page * onePageSize;
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        int[] offset = getSnapOffset(targetPosition);
        // Only the sign is kept: the vector points toward the target page and is zero when already
        // at its start.
        return new PointF(Math.signum(offset[0]), Math.signum(offset[1]));
    }

    @Override
    public void scrollToPosition(int position) {
        // Jumps straight to the page start without clamping; the next layout pass clamps it to
        // maxOffset. Before the view is measured pageLength is 0, so the jump lands on the first
        // page.
        int pageStart = (position / onePageSize) * pageLength();
        if (orientation == HORIZONTAL) {
            offsetX = pageStart;
        } else {
            offsetY = pageStart;
        }
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // The scrolling itself is done by PagerGridSmoothScroller; this method only sets the
        // target position and starts it.
        PagerGridSmoothScroller scroller = new PagerGridSmoothScroller(recyclerView);
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
