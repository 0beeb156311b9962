/*
 * Shows a paged, pull-to-refresh list of the user's activities of one `type`, fetched through
 * `ActivityApi.listMyActivities`. `onCreateView` builds the view once and `initList` wires the
 * refresh and load-more listeners before posting a first refresh. Both listeners end in
 * `loadData`, whose callback parses the response and merges the page into `actList` on the main
 * thread. It then updates the adapter, the load-more state and the empty view. The EventBus
 * handler shares `actList` and `adapter` with that callback: it reloads page one for sign, delete
 * and cancel events and swaps changed items in place for detail and status events.
 */
package com.zalvolio.sitech.module.bbs.act.myactlist;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;

import app.api.ActivityApi;
import app.http.HttpResult;

import cn.talririx.library.common.view.ToastUtils;
import cn.talririx.library.net.model.XTHttpResponse;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.fragment.act.BBSActEvent;
import com.zalvolio.sitech.model.bean.act.BaseListBean;
import com.zalvolio.sitech.model.bean.act.actbean.BBSActBean;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.view.CustomLinearLayoutManager;
import com.zalvolio.sitech.view.XTPtrRecyclerView;

import listener.TopicTabListener;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import common.ResultCallback;
import common.ThreadUtils;

public class ActListFragment extends Fragment implements TopicTabListener {

    private View rootView;
    private XTPtrRecyclerView recyclerView;

    private MyActListAdapter adapter;
    /**
     * Stays empty until `onCreateView` reads the "type" argument. That read happens before
     * `initViews`, so the adapter built in `initList` and every request get the real value.
     */
    private String type = "";
    private ArrayList<BBSActBean> actList;
    /**
     * Next page to request: a page-one response resets it to 1 and every successful response
     * increments it, so after a refresh it is 2.
     */
    private int pageIndex = 1;
    /**
     * A response of exactly this many items is taken as the sign that another page may exist.
     */
    private final int pageSize = 10;

    /**
     * Page 1 replaces the list contents and any other page appends to them; the response is
     * handled on whatever thread the callback uses, so UI work is posted to the main thread.
     */
    private void loadData(final int page) {
        ActivityApi.listMyActivities(type, page, pageSize, new ResultCallback() {

            @Override
            public void onSuccess(final Object object) {
                // The refresh indicator is stopped before the result is checked, so it also stops
                // on non-200 responses.
                ThreadUtils.runOnMainThread(() -> hideRefreshing());
                if (object instanceof HttpResult) {
                    HttpResult httpResult = (HttpResult) object;
                    if (httpResult.getCode() == 200) {
                        final ArrayList<BBSActBean> list;
                        // A missing or empty "data" field counts as an empty page, so a page-one
                        // refresh with no data clears the list and shows the empty view.
                        if (!TextUtils.isEmpty(httpResult.optString("data"))) {
                            // The raw response text is parsed again with Gson into the typed
                            // wrapper to reach the page's `resultList`.
                            XTHttpResponse<BaseListBean<BBSActBean>> response = new GsonBuilder().create()
                                    .fromJson(httpResult.getResponseText(),
                                            new TypeToken<XTHttpResponse<BaseListBean<BBSActBean>>>() {
                                            }.getType());
                            BaseListBean<BBSActBean> data = response.getData();

                            list = data.getResultList();
                        } else {
                            list = new ArrayList<>();
                        }
                        // `actList` and the adapter are only changed on the main thread, the same
                        // thread the EventBus handler runs on, so the two never edit the list at
                        // once.
                        ThreadUtils.runOnMainThread(() -> {
                            if (actList == null) {
                                actList = new ArrayList<>();
                            }
                            // Example: with pageIndex at 4, a refresh calls `loadData(1)`, which
                            // clears the list and sets pageIndex to 1; the increment below then
                            // leaves it at 2.
                            if (page == 1) {
                                actList.clear();
                                pageIndex = page;
                            }
                            actList.addAll(list);

                            adapter.setItems(actList);
                            pageIndex++;
                            // When the fragment is detached, the adapter still gets the items but
                            // the load-more and empty-view states are not updated.
                            if (getActivity() != null) {
                                updateList(list);
                            }
                        });

                    } else {
                        ThreadUtils.runOnMainThread(() -> {
                            if (getActivity() != null) {
                                showErrorMessage(httpResult);
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Object object) {
                super.onFailure(object);
                // Failures are shown only while attached: the refresh indicator stops and a
                // generic network-error toast appears.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> showLoadError());
                }
            }

            private void updateList(ArrayList<BBSActBean> list) {
                // Example: 10 items re-enables load-more, 7 items or a null list disables it; a
                // final page of exactly 10 causes one more request, which returns fewer.
                if (list != null && list.size() == pageSize) {
                    recyclerView.reenableLoadmore();// 显示加载更多
                } else {
                    recyclerView.disableLoadmore();
                }
                adapter.notifyDataSetChanged();
                // The empty view depends on the whole accumulated list, not on the page just
                // received.
                if (actList != null && actList.size() == 0) {
                    recyclerView.showEmptyView();// 显示空数据界面
                } else {
                    recyclerView.hideEmptyView();// 隐藏空数据界面
                }
            }

            private void showErrorMessage(HttpResult httpResult) {
                ToastUtils.show(getActivity(), httpResult.optString("message"));
            }

            private void hideRefreshing() {
                recyclerView.refreshComplete();
            }

            private void showLoadError() {
                recyclerView.refreshComplete();
                ToastUtils.show(getActivity(),
                        getString(R.string.network_error));
            }
        });
    }

    private void initList() {
        recyclerView.setLayoutManager(
                new CustomLinearLayoutManager(getActivity(), OrientationHelper.VERTICAL, false));

        recyclerView.setLoadMoreView(R.layout.layout_list_loadingmore);
        recyclerView.setOnLoadMoreListener((position, positionState) -> onLoadMore(position, positionState));
        recyclerView.showLoadMoreItemNum = 2;
        // Pull-to-refresh goes to `onRefresh`, which hides the empty view and reloads page 1.
        recyclerView.bindRefreshListener(xtPtrFrameLayout -> onRefresh(xtPtrFrameLayout), "bbs_list_act");

        // The host activity must be a `BaseActivity`, otherwise this cast throws.
        adapter = new MyActListAdapter((BaseActivity) getActivity(), type);
        recyclerView.setAdapter(adapter);
        recyclerView.showEmptyView();// 显示空数据界面
        // Posting defers the first refresh until the list view processes its message queue, after
        // it has been attached.
        recyclerView.post(() -> finishRefresh());
    }

    /**
     * 初始化view
     */
    private void initViews(View view) {
        bindViews(view);
        initList();
    }

    /**
     * 绑定view
     */
    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.list);
    }

    /**
     * Both arguments are ignored; the next page always comes from `pageIndex`.
     */
    private void onLoadMore(int itemCount, int maxLastVisiblePosition) {
        loadData(pageIndex);
    }

    private void onRefresh(PtrFrameLayout frame) {
        recyclerView.hideEmptyView();
        loadData(1);
    }

    private void finishRefresh() {
        recyclerView.refresh();
    }

    @Override
    public void onTabReselected() {
        // Does nothing before the view exists; if the first item is fully visible the list reloads
        // page 1, otherwise it scrolls to the top, as also happens when the list is empty (no
        // position is reported).
        if (recyclerView != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisiblePosition == 0) {
                loadData(1);
            } else {
                recyclerView.scrollVerticallyToPosition(0);
            }
        }
    }

    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and initialised only once. On later calls the cached view is
        // detached from its old parent so it can be returned again. The arguments bundle must be
        // present here.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_list_type1, null);
            type = getArguments().getString("type");
            initViews(rootView);
        }
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(rootView);
        }
        // The guard stops a second registration when `onCreateView` runs again; unregistering
        // happens only in `onDestroy`, so events still arrive while just the view is gone.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventListener(BBSActEvent act) {
        // Switching on a String means a null event name throws.
        switch (act.getEventName()) {
            case "com.zalvolio.sitech.bbs.act.sign":
            case "com.zalvolio.sitech.bbs.act.delete":
            case "com.zalvolio.sitech.bbs.act.cancel.sign":
                // These three events reload page 1 and then fall through to the in-place
                // replacement. `ActSignActivity` posts the activity id rather than a `BBSActBean`,
                // so for its sign event only the reload takes effect.
                loadData(1);
                // 继续向下，同步更新列表中对应的活动
            case "com.zalvolio.sitech.bbs.act.detail": {
                if (actList != null && act.getEventObj() != null && act.getEventObj() instanceof BBSActBean) {
                    BBSActBean actBeanOut = (BBSActBean) act.getEventObj();
                    for (int i = 0; i < actList.size(); i++) {
                        // Every entry with a matching activity id is replaced, not only the first.
                        if (actBeanOut.getActivityId() == actList.get(i).getActivityId()) {
                            actList.set(i, actBeanOut);
                        }
                    }
                    adapter.setItems(actList);
                    adapter.notifyDataSetChanged();
                }
            }
            break;
            // Status changes only replace matching items and do not reload from the server.
            case "com.zalvolio.sitech.bbs.act.status.change": {
                if (actList != null && act.getEventObj() != null && act.getEventObj() instanceof BBSActBean) {
                    BBSActBean actBeanOut = (BBSActBean) act.getEventObj();
                    for (int i = 0; i < actList.size(); i++) {
                        if (actBeanOut.getActivityId() == actList.get(i).getActivityId()) {
                            actList.set(i, actBeanOut);
                        }
                    }
                    adapter.setItems(actList);
                    adapter.notifyDataSetChanged();
                }
            }
            break;
        }
    }

    @Override
    public void onTypeChanged(String type) {
    }

}
