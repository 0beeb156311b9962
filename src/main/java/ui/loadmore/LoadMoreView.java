package ui.loadmore;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

import widget.holder.BaseViewHolder;

/**
 * Sets the visibility of three status views inside one load-more row. Subclasses give the layout
 * and the view ids.
 */
public abstract class LoadMoreView {

    /**
     * nothing to show, just a footer view
     */
    public static final int STATUS_DEFAULT = 1;
    /**
     * data is loading data，show a animation.
     */
    public static final int STATUS_LOADING = 2;
    /**
     * data is loaded fail , click to retry
     */
    public static final int STATUS_FAIL = 3;
    /**
     * end of loading
     */
    public static final int STATUS_END = 4;

    /**
     * setLoadMoreStatus accepts any int. Values other than DEFAULT, LOADING, FAIL and END leave
     * the views unchanged.
     */
    private int loadMoreStatus = STATUS_DEFAULT;
    private boolean loadEndGone = false;

    /**
     * get the resource id of loading text view
     *
     * @return view resource id
     */
    @IdRes
    protected abstract int getLoadingViewId();

    /**
     * get the resource id of load fail text view
     *
     * @return view resource id
     */
    @IdRes
    protected abstract int getLoadFailViewId();

    /**
     * get the resource id of loadEnd text view
     *
     * @return view resource id, or 0 if there is none
     */
    @IdRes
    protected abstract int getLoadEndViewId();

    private void setLoadEndViewVisible(BaseViewHolder holder, boolean visible) {
        int loadEndViewId = getLoadEndViewId();
        // An id of 0 means the layout has no load-end view, so it is skipped instead of looked up.
        if (loadEndViewId != 0) {
            holder.setVisible(loadEndViewId, visible);
        }
    }

    private void setLoadFailViewVisible(BaseViewHolder holder, boolean visible) {
        holder.setVisible(getLoadFailViewId(), visible);
    }

    private void setLoadingViewVisible(BaseViewHolder holder, boolean visible) {
        holder.setVisible(getLoadingViewId(), visible);
    }

    public void updateViews(BaseViewHolder holder) {
        switch (loadMoreStatus) {
            case STATUS_DEFAULT:
                setLoadingViewVisible(holder, false);
                setLoadFailViewVisible(holder, false);
                setLoadEndViewVisible(holder, false);
                break;
            case STATUS_LOADING:
                setLoadingViewVisible(holder, true);
                setLoadFailViewVisible(holder, false);
                setLoadEndViewVisible(holder, false);
                break;
            case STATUS_FAIL:
                setLoadingViewVisible(holder, false);
                setLoadFailViewVisible(holder, true);
                setLoadEndViewVisible(holder, false);
                break;
            case STATUS_END: {
                setLoadingViewVisible(holder, false);
                setLoadFailViewVisible(holder, false);
                setLoadEndViewVisible(holder, true);
                break;
            }
            default:
                break;
        }
    }

    /**
     * get the custom layout resource id
     *
     * @return layout resource id
     */
    @LayoutRes
    public abstract int getLayoutId();

    public int getLoadMoreStatus() {
        return loadMoreStatus;
    }

    @Deprecated
    public boolean isLoadEndGone() {
        return loadEndGone;
    }

    /**
     * 是否隐藏NoMore文本
     */
    public final boolean isLoadEndHidden() {
        // With no load-end view there is nothing to show, so this reports hidden whatever
        // setLoadEndGone was given.
        int loadEndViewId = getLoadEndViewId();
        if (loadEndViewId == 0) {
            return true;
        }
        return loadEndGone;
    }

    public final void setLoadEndGone(boolean loadMoreEndGone) {
        this.loadEndGone = loadMoreEndGone;
    }

    public void setLoadMoreStatus(int loadMoreStatus) {
        this.loadMoreStatus = loadMoreStatus;
    }
}
