/*
 * Shows a paged post feed with pull-to-refresh and load-more. The presenter owns the data list,
 * and the adapter is built on that same list from `presenter.getData()`. The presenter pushes
 * list, paging and loading-state changes back through `View2` callbacks, each posted to the UI
 * thread. The page to request next is stored by `setCurrentPage` and read when load-more fires.
 * EventBus messages patch follow and like state in place, delete posts, or trigger a scroll-to-top
 * refresh. Reselecting the tab either reloads page one or scrolls back to the top.
 */
package com.zalvolio.sitech.fragment;

import common.ThreadUtils;

import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.adapter.BBSPostAdapter;
import com.zalvolio.sitech.app.AppConfig;
import com.zalvolio.sitech.model.bean.BBSPostAndActWarpperBean;
import com.zalvolio.sitech.model.bean.act.ActUserInfo;
import com.zalvolio.sitech.module.MessageEvent.BBSMessageEvent;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.bbs.BBSRecommendContract;
import com.zalvolio.sitech.module.bbs.BBSRecommendPresenter;
import com.zalvolio.sitech.module.bbs.PostInfoActivity;
import com.zalvolio.sitech.module.bbs.act.actdetail.BBSActActivity;
import com.zalvolio.sitech.net.config.EnvironmentConfig;
import com.zalvolio.sitech.util.BundleUtils;
import com.zalvolio.sitech.view.CustomLinearLayoutManager;
import com.zalvolio.sitech.view.LoadingDialog;
import com.zalvolio.sitech.view.XTPtrRecyclerView;

import cn.talririx.library.common.view.ToastUtils;

import listener.TopicTabListener;

import analytics.events.TraceReporter;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BBSRecommendlistFragment extends BaseFragment implements BBSRecommendContract.View2, TopicTabListener {

    private View rootView;
    private XTPtrRecyclerView recyclerView;
    private BBSPostAdapter adapter;
    /**
     * Fixed value. It is passed to the adapter, forms the refresh key in `initList` and is
     * compared in `isRecommendTab` and `onTypeChanged`.
     */
    private String tabType = "recommend-2";
    private BBSRecommendContract.Presenter presenter;
    /**
     * Next page to request on load-more. It starts at 1 and only changes through `setCurrentPage`.
     */
    private int currentPage = 1;

    private boolean isCurrentTab = false; //是否为当前选中的标签页
    /**
     * Both flags come from the fragment arguments and are handed to the adapter. They stay false
     * when the arguments are absent.
     */
    private boolean showDelete = false;
    private boolean showReadNum = false;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_list_type1, null);
            // A missing key makes `getBoolean` return false. Null arguments throw, which the catch
            // absorbs, leaving both flags false.
            try {
                showDelete = getArguments().getBoolean("show_delete");
                showReadNum = getArguments().getBoolean("show_read_num");
            } catch (Exception e) {
                e.printStackTrace();
            }
            isCurrentTab = AppConfig.TAB_HOME.equals(tabType);
            // The presenter outlives the view. `onDestroyView` detaches it, so the `else` branch
            // re-attaches it when a cached `rootView` is reused.
            if (presenter == null) {
                presenter = new BBSRecommendPresenter();
                presenter.attachView(this);
            }

            initList();
        } else if (presenter != null) {
            presenter.attachView(this);
        }

        // Registration is repeated on every view creation because `onDestroyView` unregisters. The
        // check avoids EventBus throwing on a second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }


        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (presenter != null) {
            presenter.detach();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // The list width is only known after layout. The listener removes itself on its first
        // callback, so the adapter receives the width once per `onStart`.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int listWidth = recyclerView.getMeasuredWidth();
                adapter.setListWidth(listWidth);
            }
        });
    }

    private void initList() {
        recyclerView = (XTPtrRecyclerView) rootView.findViewById(R.id.list);
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(getActivity(), OrientationHelper.VERTICAL, false));
        recyclerView.setLoadMoreView(R.layout.layout_list_loadingmore);
        // The page arguments from the listener are ignored. `onLoadMore` requests `currentPage`
        // instead.
        recyclerView.setOnLoadMoreListener((page, pageSize) -> onLoadMore(page, pageSize));
        recyclerView.showLoadMoreItemNum = 2;
        // The refresh binding is keyed by tab, here "bbs_list_recommend-2".
        recyclerView.bindRefreshListener(recyclerViewContainer -> onRefresh(recyclerViewContainer), "bbs_list_" + tabType);
        // The adapter is given the presenter's list, so presenter-side edits to it show up on the
        // next adapter refresh.
        adapter = new BBSPostAdapter(getActivity(), tabType, presenter.getData(), showDelete, showReadNum);
        adapter.setOnItemClickListener((view, bbsPostAndActWarpperBean) -> onItemClick(view, bbsPostAndActWarpperBean));
        recyclerView.setAdapter(adapter);
        recyclerView.reenableLoadmore();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // For these tab types, data the presenter already holds is shown before the network
        // refresh below completes.
        if (isRecommendTab()) {
            onListLoaded(presenter.getData());
        }
        // Posting delays the refresh until the list is attached and laid out.
        recyclerView.post(() -> autoRefresh());
    }

    private void onLoadMore(int page, int pageSize) {
        presenter.loadPage(currentPage);
    }

    private void onRefresh(PtrFrameLayout recyclerViewContainer) {
        // Load-more is turned off for the duration of the refresh so the two requests cannot
        // overlap. It comes back through `setLoadingMore(true)`.
        recyclerView.disableLoadmore();
        presenter.loadPage(1);
    }

    private void onItemClick(View view, BBSPostAndActWarpperBean itemBean) {
        // A source type of 1 opens the post detail with the post id and logs a view. Every other
        // source type opens the activity detail screen.
        if (itemBean.getSourceType() == 1) {
            Bundle bundle = BundleUtils.createBundle(getActivity(), itemBean);
            bundle.putString("openUrl", EnvironmentConfig.clubPostViewUrl);
            bundle.putString("message_id", String.valueOf(itemBean.getSourceId()));
            ((BaseActivity) getActivity()).openActivity(PostInfoActivity.class, bundle);
            TraceReporter.reportClickWithParam(BBSRecommendlistFragment.class, "forum_glance", "tipId", itemBean.getSourceId());

        } else {
            BBSActActivity.start((BaseActivity) getActivity(), itemBean.getSourceId(), new ActUserInfo(itemBean));
        }
    }


    private void autoRefresh() {
        recyclerView.refresh();
    }

    @Override
    public void onTabReselected() {
        if (recyclerView != null) {
            // If the first row is already fully visible, a reselect reloads page one. Otherwise it
            // only scrolls to the top.
            int firstCompletelyVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            if (firstCompletelyVisibleItemPosition == 0) {
                presenter.loadPage(1);//重新加载第一页
            } else {
                recyclerView.scrollVerticallyToPosition(0);
            }

        }
    }

    @Override
    public void onTypeChanged(String tabType) {
        // Marks this fragment as current when the newly selected tab type equals its own.
        isCurrentTab = tabType.equals(this.tabType);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BBSMessageEvent event) {
        // The event type string chooses the action. Follow and like or comment events update rows
        // in place through the presenter, with no reload.
        if ("attention".equals(event.getType())) {
            presenter.updateFollowState(event.getBbsBean().getUserId(), event.getBbsBean().getIsFollow());
        } else if ("islike".equals(event.getType()) || "comment".equals(event.getType())) {
            presenter.updateLikeState(event.getBbsBean().getMessageId(), event.getBbsBean().isLike(), event.getBbsBean().getLikesNumStr());
        } else if ("bbs_refresh_tab_new".equals(event.getType())) {
            if (tabType != "new") {
            }
        } else if ("bbs_refresh_tab_find".equals(event.getType())) {
            // After 200 ms the list scrolls to the top. The refresh is posted behind that scroll
            // so it starts from the top position.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.scrollVerticallyToPosition(0);
                    recyclerView.post(() -> refresh());
                }

                private void refresh() {
                    recyclerView.refresh();
                }
            }, 200);
        } else if ("delete_post".equals(event.getType())) {
            // Removal is left to the presenter. The list changes when it reports back through
            // `onListLoaded`.
            presenter.deletePost(event.getBbsBean().getMessageId());
        }
    }

    private boolean isRecommendTab() {
        return tabType == "recommend-2" || tabType == "con"
                || tabType == "follow" || tabType == "new";
    }

    @Override
    public void setCurrentPage(final int page) {
        // Writing the page on the UI thread keeps it ordered with `onLoadMore`, which reads it on
        // the same thread.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currentPage = page;
            }
        });
    }

    private void stopRefresh() {
        recyclerView.refreshComplete();
    }

    @Override
    public void onRefreshDone() {
        ThreadUtils.runOnUiThread(() -> stopRefresh());
    }

    @Override
    public void setLoadingMore(final boolean loadingMore) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingMore) {
                    recyclerView.reenableLoadmore();
                } else {
                    recyclerView.disableLoadmore();
                }
            }
        });
    }

    @Override
    public void setLoadMoreText(final boolean hasMore) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The footer text shows either "loading more" or "no more data", depending on
                // `hasMore`. Both branches skip the update when the footer lacks the text view.
                TextView textView = (TextView) adapter.getFooterView().findViewById(R.id.load_more_text);
                if (hasMore) {
                    if (textView != null)
                        textView.setText(getString(R.string.text_loading_more));
                } else {
                    if (textView != null)
                        textView.setText(getString(R.string.text_no_more_data));
                }
            }
        });
    }

    private void updateList(List list) {
        adapter.setData(list);
    }

    @Override
    public void onListLoaded(List list) {
        // `updateList` replaces the adapter data and must run on the main thread, since the
        // presenter may call this from elsewhere.
        ThreadUtils.runOnUiThread(() -> updateList(list));
    }

    @Override
    public void setLoading(final boolean loading) {
        // The presenter may call this off the main thread, so the shared dialog is shown and
        // dismissed on the UI thread.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loading) {
                    LoadingDialog.getInstance().show(getActivity());
                } else {
                    LoadingDialog.getInstance().dismiss();
                }
            }
        });
    }

    @Override
    public void showToast(final String message) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showText(getActivity(), message);
            }
        });
    }

}
