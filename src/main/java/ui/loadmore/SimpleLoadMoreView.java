/*
 * Binds the load-more footer to fixed layout and view ids; the end-view id is a real resource, so
 * the end text follows the status and setLoadEndGone.
 */
package ui.loadmore;

import com.zalvolio.im.R;

public final class SimpleLoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.nim_simple_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.load_more_load_end_view;
    }
}
