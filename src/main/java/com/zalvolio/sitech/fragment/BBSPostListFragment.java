/*
 * Shows a pull-to-refresh, paged list of forum posts for one tab, acting as the view for a
 * BbsRecommendPresenter. onCreateView builds the root view and presenter once, then reuses both
 * when the view is recreated and rebinds the presenter to this fragment. initList connects
 * pull-to-refresh and load-more to presenter.loadPosts and queues an automatic refresh. The
 * presenter drives the UI back through the BbsListView callbacks (showPosts, setPage, setHasMore,
 * setEmptyState, showLoadingComplete), each of which is posted to the UI thread. EventBus
 * messages, registered in onCreateView and unregistered in onDestroyView, patch follow and like
 * state, remove deleted posts, or scroll to the top and refresh.
 */
package com.zalvolio.sitech.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.talririx.library.common.view.ToastUtils;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.adapter.BbsPostListAdapter;
import com.zalvolio.sitech.app.AppConstants;
import com.zalvolio.sitech.model.bean.BBSPostAndActWarpperBean;
import com.zalvolio.sitech.model.bean.act.ActUserInfo;
import com.zalvolio.sitech.module.MessageEvent.BBSMessageEvent;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.bbs.BbsListContract;
import com.zalvolio.sitech.module.bbs.BbsRecommendPresenter;
import com.zalvolio.sitech.module.bbs.PostInfoActivity;
import com.zalvolio.sitech.module.bbs.act.actdetail.BBSActActivity;
import com.zalvolio.sitech.net.config.EnvironmentConfig;
import com.zalvolio.sitech.util.BundleUtils;
import com.zalvolio.sitech.view.CustomLinearLayoutManager;
import com.zalvolio.sitech.view.ProgressDialogManager;
import com.zalvolio.sitech.view.XTPtrRecyclerView;

import listener.TopicTabListener;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import analytics.events.TraceReporter;

import common.ThreadUtils;

public class BBSPostListFragment extends BaseCarFragment implements TopicTabListener, BbsListContract.BbsListView {
    /**
     * Tab key: it is appended to the refresh-listener key and passed to the adapter in initList,
     * and onTypeChanged compares against it.
     */
    private String tabType = "recommend-2";

    /**
     * Next page to request on load-more. Only setPage changes it, so the presenter decides how it
     * advances after each load.
     */
    private int pageNo = 1;
    /**
     * True when tabType equals AppConstants.DEFAULT_TAB at creation, or later equals the tab
     * reported to onTypeChanged.
     */
    private boolean isDefaultTab = false;
    private XTPtrRecyclerView listView;
    private BbsPostListAdapter adapter;
    private BbsListContract.BbsListPresenter presenter;
    /**
     * Both flags are read from the "show_delete" and "show_read_num" arguments in onCreateView
     * before initList runs, because the adapter receives them at construction.
     */
    private boolean showDelete = false;
    private boolean showReadNum = false;

    private View rootView;

    /**
     * Must run after the presenter exists, since the adapter's initial data comes from
     * presenter.getCachedPosts().
     */
    private void initList() {
        listView = rootView.findViewById(R.id.list);
        listView.setLayoutManager(new CustomLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));

        listView.setLoadMoreView(R.layout.layout_list_loadingmore);
        listView.setOnLoadMoreListener((itemsCount, maxLastVisiblePosition) -> loadMore(itemsCount, maxLastVisiblePosition));
        listView.showLoadMoreItemNum = 2;
        // Pull-down calls refreshList. The second argument keys the listener by tab, e.g.
        // "bbs_list_recommend-2" for the default tabType.
        listView.bindRefreshListener(frame -> refreshList(frame), "bbs_list_" + tabType);

        adapter = new BbsPostListAdapter(getActivity(), tabType, presenter.getCachedPosts(), showDelete, showReadNum);
        adapter.setOnItemClickListener((view, bbsPost) -> onItemClick(view, bbsPost));

        listView.setAdapter(adapter);

        // The list starts in the empty state; refreshList or a setEmptyState(false) callback hides
        // it.
        listView.showEmptyView();

        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // For the refreshable tabs, the cached posts are pushed through showPosts so they appear
        // before the automatic refresh returns.
        if (isRefreshableTab()) {
            showPosts(presenter.getCachedPosts());
        }

        // Posted so the refresh starts after the list is attached and laid out, not during setup.
        listView.post(() -> autoRefresh());
    }

    /**
     * Decides whether initList repaints cached posts; tabType is compared by reference against the
     * four tab keys.
     */
    private boolean isRefreshableTab() {
        return tabType == "recommend-2"
                || tabType == "con"
                || tabType == "follow"
                || tabType == "new";
    }

    /**
     * Both arguments are ignored; the page requested is whatever the presenter last passed to
     * setPage.
     */
    private void loadMore(int itemsCount, int maxLastVisiblePosition) {
        presenter.loadPosts(pageNo);
    }

    /**
     * Always requests page 1. The presenter's later setPage call resets pageNo for the next
     * load-more.
     */
    private void refreshList(PtrFrameLayout frame) {
        listView.hideEmptyView();
        presenter.loadPosts(1);
    }

    /**
     * Source type 1 opens the post page, passing the club view URL and the source id as
     * "message_id", and reports a "forum_glance" click. Every other type opens the activity screen
     * with that source id.
     */
    private void onItemClick(View view, BBSPostAndActWarpperBean bbsPost) {
        //分类，跳转不同的界面
        if (bbsPost.getSourceType() == 1) {
            Bundle mBundle = BundleUtils.buildBundle(getActivity(), bbsPost);
            mBundle.putString("openUrl", EnvironmentConfig.clubPostViewUrl);
            mBundle.putString("message_id", String.valueOf(bbsPost.getSourceId()));
            ((BaseActivity) getActivity()).launchActivity(PostInfoActivity.class, mBundle);
            TraceReporter.reportClickWithParam(BBSPostListFragment.class, "forum_glance",
                    "tipId", bbsPost.getSourceId());
        } else {
            BBSActActivity.start((BaseActivity) getActivity(), bbsPost.getSourceId(), new ActUserInfo(bbsPost));
        }
    }

    private void autoRefresh() {
        listView.refresh();
    }

    private void setPosts(List posts) {
        adapter.setPostList(posts);
    }

    private void finishLoadMore() {
        listView.refreshComplete();
    }

    /**
     * Like the other view callbacks, the update is posted to the UI thread, so presenter calls
     * from any thread only touch the fields there.
     */
    @Override
    public void setPage(final int page) {
        ThreadUtils.runOnUi(new Runnable() {
            @Override
            public void run() {
                pageNo = page;
            }
        });
    }


    /**
     * Switches the load-more footer text between loading and no-more-data. Nothing changes if the
     * footer has no R.id.load_more_text view.
     */
    @Override
    public void setHasMore(final boolean hasMore) {
        ThreadUtils.runOnUi(new Runnable() {
            @Override
            public void run() {
                TextView loadingText = ((TextView) adapter.getCustomLoadMoreView().findViewById(R.id.load_more_text));
                if (hasMore) {
                    if (loadingText != null) {
                        loadingText.setText(getString(R.string.text_loading_more));
                    }
                } else {
                    if (loadingText != null) {
                        loadingText.setText(getString(R.string.text_no_more_data));
                    }
                }
            }
        });
    }

    @Override
    public void onTypeChanged(String tab) {
        isDefaultTab = tab.equals(tabType);
    }

    /**
     * If the first item is fully visible, the list is already at the top, so a reselect reloads
     * page 1. Otherwise it only scrolls back to the top.
     */
    @Override
    public void onTabReselected() {
        if (listView != null) {
            LinearLayoutManager linearLayout = (LinearLayoutManager) listView.getLayoutManager();
            if (linearLayout.findFirstCompletelyVisibleItemPosition() == 0) {
                //重载
                presenter.loadPosts(1);
            } else {
                //置顶
                listView.scrollVerticallyToPosition(0);
            }
        }
    }

    @Override
    public void setEmptyState(final boolean empty) {
        ThreadUtils.runOnUi(new Runnable() {
            @Override
            public void run() {
                if (empty) {
                    listView.showEmptyView();
                } else {
                    listView.hideEmptyView();
                }
            }
        });
    }

    @Override
    public void showPosts(final List posts) {
        ThreadUtils.runOnUi(() -> setPosts(posts));
    }

    @Override
    public void showLoadingComplete() {
        ThreadUtils.runOnUi(() -> finishLoadMore());
    }

    @Override
    public void setLoadingVisible(final boolean loading) {
        ThreadUtils.runOnUi(new Runnable() {
            @Override
            public void run() {
                if (loading) {
                    ProgressDialogManager.getInstance().showLoading(getActivity());
                } else {
                    ProgressDialogManager.getInstance().dismiss();
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The view, argument flags and presenter are set up only on the first call. Later calls
        // return the cached view and rebind the existing presenter.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_list_type1, null);
            // Missing arguments throw here and are only logged, leaving both flags false.
            try {
                showDelete = getArguments().getBoolean("show_delete");
                showReadNum = getArguments().getBoolean("show_read_num");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // tab type
            isDefaultTab = AppConstants.DEFAULT_TAB.equals(tabType);
            if (presenter == null) {
                presenter = new BbsRecommendPresenter();
                presenter.bindData(this);
            }
            initList();
        } else if (presenter != null) {
            presenter.bindData(this);
        }
        // EventBus register
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // EventBus unregister
        boolean registered = EventBus.getDefault().isRegistered(this);
        if (registered) {
            EventBus.getDefault().unregister(this);
        }

        // mvp:calls onDestroy
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BBSMessageEvent event) {
        // Dispatch by event type: "attention" updates follow state by user id, and "islike" and
        // "comment" update like state and the like count by message id.
        if ("attention".equals(event.getType())) {
            presenter.updateFollowState(event.getBbsBean().getUserId(), event.getBbsBean().getIsFollow());
        } else if ("islike".equals(event.getType()) || "comment".equals(event.getType())) {
            // 更新点赞以及评论
            presenter.updateLikeState(event.getBbsBean().getMessageId(), event.getBbsBean().isLike(), event.getBbsBean().getLikesNumStr());
        } else if ("bbs_refresh_tab_new".equals(event.getType())) {
            if (tabType != "new") {
            }
        } else if ("bbs_refresh_tab_find".equals(event.getType())) {
            // Waits 200 ms before scrolling to the top, then posts the refresh so it starts after
            // the scroll is applied.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.scrollVerticallyToPosition(0);
                    listView.post(() -> refresh());
                }

                private void refresh() {
                    listView.refresh();
                }
            }, 200);
        } else if ("delete_post".equals(event.getType())) {
            // Removes the deleted post by its message id.
            presenter.removePost(event.getBbsBean().getMessageId());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // 布局完成后把列表宽度交给adapter
        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 这一步不可忽略，这个回到会调多次
                listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int width = listView.getMeasuredWidth();
                adapter.setImageWidth(width);
            }
        });
    }

    @Override
    public void showToast5(final String msg) {
        ThreadUtils.runOnUi(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showText(getActivity(), msg);
            }
        });
    }

}
