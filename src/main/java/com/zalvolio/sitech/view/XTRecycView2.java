/*
 * Frame that inflates one layout holding a SwipeRefreshLayout, a NestedScrollView, a RecyclerView,
 * a top area for extra views, an empty view and a footer text, and forwards their events to one
 * LoadDataListener. A swipe or autoRefresh calls onRefresh. Reaching the bottom of the scroll view
 * calls onLoadMore when the last visible row is among the final two. The remaining methods expose
 * the inner views or toggle refresh, the empty view, the footer and the top area.
 */
package com.zalvolio.sitech.view;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalvolio.sitech.R;

/**
 * @name 带有刷新功能RecyclerView
 */
public class XTRecycView2 extends FrameLayout {

    private RecyclerView recyclerView;
    private NestedScrollView scrollView;
    private View contentView;
    private ImageView emptyImage;
    private TextView emptyText;

    private TextView footTextView = null;

    private LoadDataListener loadDataListener;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Context context;

    private View emptyView;

    private LinearLayout topFrame;

    /**
     * Receives only the idle-state call made when the scroll view reaches its bottom; it is not
     * registered on the RecyclerView.
     */
    RecyclerView.OnScrollListener scrollListener;

    public XTRecycView2(@NonNull Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public XTRecycView2(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public XTRecycView2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public XTRecycView2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;

        initView();
    }

    private void initView() {
        // Inflating with a null root drops the root's XML layout attributes; the addView call
        // below gives it this FrameLayout's default params.
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_xtrecycview, null);
        recyclerView = contentView.findViewById(R.id.recyclerview);
        scrollView = contentView.findViewById(R.id.scroll_view);
        topFrame = contentView.findViewById(R.id.topframe);
        footTextView = contentView.findViewById(R.id.tv_list_footer);
        swipeRefreshLayout = contentView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The spinner settles 64 dp from the top, for example 192 px at density 3.
        swipeRefreshLayout.setProgressViewEndTarget(true, (int) (64 * dm.density));
        emptyText = contentView.findViewById(R.id.tv_list_empty);
        emptyImage = contentView.findViewById(R.id.iv_list_empty);

        recyclerView.setLayoutManager(new CustomLinearLayoutManager(context));
        // refreshListener is a field initializer, so it is already set when the constructor body
        // reaches this line.
        swipeRefreshLayout.setOnRefreshListener(refreshListener);
        this.addView(contentView);
        emptyView = contentView.findViewById(R.id.empty);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The bottom is reached when scrollY equals the content height minus the viewport
                // height; for example, 2400 px of content in an 1800 px viewport fires at scrollY
                // 600. Each scroll change that lands there can call onLoadMore again.
                if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {

                    recyclerView.stopScroll();
                    if (scrollListener != null) {
                        // The listener is told scrolling has stopped.
                        scrollListener.onScrollStateChanged(recyclerView, RecyclerView.SCROLL_STATE_IDLE);
                    }
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    // The load-more check runs only if the layout manager is a
                    // LinearLayoutManager.
                    if (layoutManager instanceof LinearLayoutManager) {
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                        // With 20 items, a last visible position of 18 or 19 triggers loading.
                        // With no laid-out children nothing is checked.
                        int itemCount = linearLayoutManager.getItemCount();
                        if (linearLayoutManager.getChildCount() > 0) {
                            int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                            //滚动到倒数第二条及以后时加载更多
                            if (lastVisibleItemPosition >= itemCount - 2) {
                                if (loadDataListener != null) {
                                    loadDataListener.onLoadMore();
                                }
                            }
                        }
                    }
                }

            }
        });

    }

    public void addDivider() {
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
    }


    /**
     * 下拉刷新监听
     */
    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            if (loadDataListener != null) {
                loadDataListener.onRefresh();
            }
        }
    };

    public void addTopViews(View... view) {
        for (int i = 0; i < view.length; i++) {
            topFrame.addView(view[i]);
        }
    }

    public void setScrollListener(RecyclerView.OnScrollListener onScrollListener) {
        this.scrollListener = onScrollListener;
    }

    public void hideEmptyView() {
        if (null != emptyView) {
            emptyView.setVisibility(View.GONE);
        }
        // Dropping the reference makes the hide permanent, so later setEmptyViewVisible calls do
        // nothing.
        emptyView = null;
    }

    public TextView getFootTextView() {
        return footTextView;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public NestedScrollView getScrollView() {
        return scrollView;
    }

    public void autoRefresh() {
        // Runs from the view's message queue after this call returns. The listener is called
        // directly because setRefreshing(true) from code does not fire onRefresh.
        post(new Runnable() {
            @Override
            public void run() {
                refreshListener.onRefresh();
                swipeRefreshLayout.setRefreshing(true);
            }
        });

    }

    public void stopRefreshing() {
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * 允许刷新
     */
    public void enableRefresh() {
        swipeRefreshLayout.setEnabled(true);
    }

    /**
     * 禁止刷新
     */
    public void disableRefresh() {
        swipeRefreshLayout.setEnabled(false);
    }

    /**
     * 设置空视图是否可见
     *
     * @param flag
     */
    public void setEmptyViewVisible(boolean flag) {
        if (emptyView != null) {
            // Does nothing when the layout has no empty view or hideEmptyView has dropped it.
            emptyView.setVisibility(flag ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Any exception from restoring is swallowed, leaving the view in its current state.
        try {
            super.onRestoreInstanceState(state);
        } catch (Exception e) {
            // 恢复状态失败时忽略
        }
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    /**
     * 设置空视图图片
     *
     * @param image
     */
    public void setEmptyImage(@DrawableRes int image) {
        emptyImage.setImageResource(image);
    }

    public void setEmptyText(String text) {
        this.emptyText.setText(text);
    }

    public void setLoadDataListener(LoadDataListener loadDataListener) {
        this.loadDataListener = loadDataListener;
    }

    public void setLoadMoreViewText(String text) {
        // Null only when the inflated layout lacks the footer id.
        if (footTextView != null) {
            footTextView.setText(text);
        }
    }

    public void setLoadMoreViewVisible(boolean flag) {
        if (footTextView != null) {
            footTextView.setVisibility(flag ? View.VISIBLE : View.GONE);
        }
    }

    public void setTopViewVisible(boolean flag) {
        if (topFrame != null) {
            topFrame.setVisibility(flag ? View.VISIBLE : View.GONE);
        }
    }

    public interface LoadDataListener {
        /**
         * onRefresh
         */
        void onRefresh();

        /**
         * onLoadMore
         */
        void onLoadMore();
    }

}
