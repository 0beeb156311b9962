/*
 * Adds spacing around RecyclerView items by setting each item's offsets from a horizontal and a
 * vertical gap. For grid and staggered grid layouts, the item's column decides how the horizontal
 * gap is split between its left and right sides, so that every gap between columns equals
 * hSpacing. For linear layouts, each item gets hSpacing on both sides and vertical gaps between
 * items. includeEdge adds gaps along the outer border as well.
 */
package ui.spacing;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * 为recyclerview的父布局添加 间距分割线
 * 支持{@link GridLayoutManager}、{@link StaggeredGridLayoutManager}和{@link LinearLayoutManager}
 * <p>
 * Use demo:
 * int spacingInPixels = 4;
 * mRecyclerView.addItemDecoration(new ItemSpacingDecoration(spacingInPixels,spacingInPixels,false));
 * or set border
 * mRecyclerView.addItemDecoration(new ItemSpacingDecoration(spacingInPixels,spacingInPixels,true));
 */
public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    private int hSpacing = 0;
    private int vSpacing = 0;
    private boolean includeEdge = false;

    public ItemSpacingDecoration(int hSpacing, int vSpacing, boolean includeEdge) {
        this.hSpacing = hSpacing;
        this.vSpacing = vSpacing;
        this.includeEdge = includeEdge;
    }

    /**
     * Example with spanCount 3 and hSpacing 6, with edges included: columns 0, 1, 2 get left 6, 4,
     * 2 and right 2, 4, 6. The outer edges are 6 and each inner gap is 2+4 = 6. Without edges they
     * get left 0, 2, 4 and right 4, 2, 0, giving 0 at the borders and 6 between columns.
     */
    private void assignGridOffsets(Rect outRect, int position, int column, int spanCount) {
        //grid layout
        if (includeEdge) {
            //设置边界间距
            outRect.left = (spanCount - column) * hSpacing / spanCount;
            outRect.right = (column + 1) * hSpacing / spanCount;
            //第一排设置上边界间距
            if (position < spanCount) {
                outRect.top = vSpacing;
            }
            //设置垂直间距
            outRect.bottom = vSpacing;
        } else {
            //设置item间距
            outRect.left = column * hSpacing / spanCount;
            outRect.right = hSpacing * (spanCount - 1 - column) / spanCount;
            // Items in the first row (position below spanCount) get no top gap, so vertical
            // spacing appears only between rows.
            if (position >= spanCount) {
                outRect.top = vSpacing;
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager lm = (GridLayoutManager) parent.getLayoutManager();
            // The column is taken as position modulo spanCount. This matches the real column only
            // while every item spans a single cell.
            assignGridOffsets(outRect, position, position % lm.getSpanCount(), lm.getSpanCount());
        } else if (parent.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager lm = (StaggeredGridLayoutManager) parent.getLayoutManager();
            // Staggered items use the span index the layout assigned, since position alone does
            // not decide their column.
            assignGridOffsets(outRect, position, ((StaggeredGridLayoutManager.LayoutParams)view.getLayoutParams()).getSpanIndex(), lm.getSpanCount());
        } else if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            //linear layout
            outRect.right = outRect.left = hSpacing;
            // Vertical gaps go on top and bottom. Only the first item gets a top gap when edges
            // are included.
            if (includeEdge) {
                if (position == 0) {
                    outRect.top = vSpacing;
                }
                outRect.bottom = vSpacing;
            } else {
                // Without edges, every item except the first gets a top gap, so the spacing sits
                // only between items.
                if (position > 0) {
                    outRect.top = vSpacing;
                }
            }
        }
    }
}
