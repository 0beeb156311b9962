/*
 * Shows a paged, pull-to-refresh list of activities fetched through ActivityApi, for the list type
 * passed in the arguments under "type". onCreateView inflates the view once, fills the list from
 * BbsCacheManager when the type is "act", then posts an automatic refresh. Refresh and tab
 * reselection load page 1, and load-more loads currentPage. loadPage parses the reply in the
 * callback and hands the merge into activityList, the adapter and the empty view to the UI thread.
 * EventBus events scroll and reload, or patch sign state, follow state or whole items in
 * activityList by id; a first page of type "act" is posted as a CacheMessageEvent and saved on a
 * background thread.
 */
package com.zalvolio.sitech.fragment.act;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.api.ActivityApi;
import bbs.cache.BbsCacheManager;
import app.http.HttpResult;

import cn.talririx.library.common.view.ToastUtils;
import cn.talririx.library.net.model.XTHttpResponse;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.act.BaseListBean;
import com.zalvolio.sitech.model.bean.act.actbean.BBSActBean;
import com.zalvolio.sitech.module.MessageEvent.BBSMessageEvent;
import com.zalvolio.sitech.module.MessageEvent.CacheMessageEvent;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.view.XTPtrRecyclerView;

import listener.TopicTabListener;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import common.ResultCallback;
import common.ThreadUtils;

public class BbsActListFragment extends Fragment implements TopicTabListener {

    private View rootView;
    private XTPtrRecyclerView recyclerView;
    private String listType = "";
    /**
     * Backing list shared by loadPage, the event handlers and the adapter. For "act" it is
     * replaced by the cached list on first create; page 1 clears it before appending.
     */
    private ArrayList<BBSActBean> activityList = new ArrayList<>();
    private ActivityListAdapter adapter;
    /**
     * Starts at 1; a page-1 load resets it to 1 and then adds one, so after the first page it is 2
     * and the next load-more asks for page 2.
     */
    private int currentPage = 1;//下一页的页码
    /**
     * Page size sent to the server, also used to decide whether more pages may exist.
     */
    private final int pageSize = 10;


    /**
     * 拉取更多数据
     *
     * @param nextPage
     */
    private void loadPage(final int nextPage) {
        // Page 1 sends an empty time. Other pages send the createTime of the last loaded item,
        // appended to "" so it becomes a string; with 20 items loaded that is item 19.
        String lastTime = "";
        if (nextPage != 1) {
            if (activityList != null && activityList.size() > 0)
                lastTime += activityList.get(activityList.size() - 1).getCreateTime();
        }
        // The callback may run off the UI thread, so every view and list change below is posted
        // through ThreadUtils.runOnUiThread.
        ActivityApi.listActivities(nextPage, pageSize, lastTime, new ResultCallback() {
            @Override
            public void onFailure(Object s) {
                super.onFailure(s);
                // The refresh indicator stops even if the fragment is detached; the toast is
                // skipped then, since getString needs an attached fragment.
                ThreadUtils.runOnUiThread(() -> {
                    recyclerView.refreshComplete();
                    if (isAdded()) {
                        ToastUtils.show(getActivity(), getString(R.string.network_error));
                    }
                });
            }

            @Override
            public void onSuccess(Object s) {
                // The indicator is stopped on every success reply, including non-200 codes.
                ThreadUtils.runOnUiThread(() -> {
                    recyclerView.refreshComplete();
                });
                if (s instanceof HttpResult) {
                    final HttpResult ht = (HttpResult) s;
                    // Only code 200 is read as list data; any other code shows the server's
                    // "message" as a toast and leaves the list unchanged.
                    if (ht.getCode() == 200) {
                        ArrayList<BBSActBean> arrays = new ArrayList<>();
                        // With an empty "data" field, arrays stays an empty list, so a page-1 load
                        // clears the list and shows the empty view.
                        if (!TextUtils.isEmpty(ht.optString("data"))) {
                            Gson gson = new GsonBuilder().create();
                            // The whole response text is parsed, and the TypeToken keeps the
                            // nested generic types so items come back as BBSActBean.
                            XTHttpResponse<BaseListBean<BBSActBean>> response = gson.fromJson(ht.getResponseText(), new TypeToken<XTHttpResponse<BaseListBean<BBSActBean>>>() {
                            }.getType());
                            arrays = response.getData().getResultList();
                        }
                        final ArrayList<BBSActBean> resultList = arrays;
                        ThreadUtils.runOnUiThread(() -> {
                            if (activityList == null)
                                activityList = new ArrayList<>();
                            // Page 1 replaces instead of appending; currentPage is set to 1 here
                            // and incremented to 2 below.
                            if (nextPage == 1) {
                                activityList.clear();
                                currentPage = nextPage;
                                if (isActList()) {
                                    // Only the "act" list is cached; onMessageEvent picks the
                                    // event up on a background thread and saves it under listType.
                                    EventBus.getDefault().post(new CacheMessageEvent("type_bbs_save_2_cache", resultList, listType));
                                }
                            }
                            activityList.addAll(resultList);
                            adapter.setItems(activityList);
                            currentPage += 1;
                            // A full page of 10 means more may exist, so load-more is re-enabled;
                            // a shorter page disables it.
                            if (resultList != null && resultList.size() == pageSize)
                                recyclerView.reenableLoadmore();
                            else
                                recyclerView.disableLoadmore();
                            adapter.notifyDataSetChanged();
                            // The empty view is shown only when nothing has been loaded in total,
                            // not when just the last page was empty.
                            if (activityList != null && activityList.size() == 0) {
                                recyclerView.showEmptyView();
                            } else {
                                recyclerView.hideEmptyView();
                            }
                        });
                    } else {
                        ThreadUtils.runOnUiThread(() -> {
                            ToastUtils.show(getActivity(), ht.optString("message"));
                        });
                    }
                }
            }
        });
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ActivityListAdapter((BaseActivity) getActivity());
        recyclerView.setAdapter(adapter);
        // The offset and limit from the view are ignored; paging follows currentPage and the last
        // item's createTime.
        recyclerView.setOnLoadMoreListener((offset, limit) -> onLoadMore(offset, limit));
        recyclerView.showLoadMoreItemNum = 2;
        recyclerView.bindRefreshListener(this::onRefresh, "bbs_list_act");
    }

    private void bindViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.recycler_view);
    }

    /**
     * listType starts as "" and is set from the arguments in onCreateView, so this is false until
     * then.
     */
    private boolean isActList() {
        return listType.equals("act");
    }

    private void onLoadMore(int offset, int limit) {
        loadPage(currentPage);
    }

    /**
     * The empty view is hidden first so it does not show during the reload; loadPage shows it
     * again if the result is empty.
     */
    private void onRefresh(PtrFrameLayout frame) {
        recyclerView.hideEmptyView();
        loadPage(1);
    }

    private void startAutoRefresh() {
        recyclerView.refresh();
    }

    /**
     * Same call as startAutoRefresh; used by the refresh event after the list is scrolled to the
     * top.
     */
    private void refreshAfterScrollToTop() {
        recyclerView.refresh();
    }

    /**
     * Tab type changes are ignored by this list.
     */
    @Override
    public void onTypeChanged(String tabType) {

    }

    @Override
    public void onTabReselected() {
        // The cast relies on the LinearLayoutManager set in initRecyclerView. Reselecting at the
        // top reloads page 1; anywhere else it only scrolls up without loading.
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (manager.findFirstCompletelyVisibleItemPosition() == 0) {
            loadPage(1);
        } else {
            recyclerView.scrollVerticallyToPosition(0);
        }
    }

    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Setup other than EventBus registration runs only when the view is first inflated. Later
        // calls return the same rootView without reading arguments or refreshing again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (rootView == null) {
            // Inflated without a parent, which is why the lint warning is suppressed.
            rootView = inflater.inflate(R.layout.fragment_act_list, null);
            listType = getArguments().getString("type");
            bindViews(rootView);
            initRecyclerView();
            if (isActList()) {
                // Cached items replace the list so they show before the network reply arrives.
                activityList = BbsCacheManager.loadBbsActList(listType);
                adapter.setItems(activityList);
                adapter.notifyDataSetChanged();
            }
            // Posted so the refresh starts after the view is attached and laid out.
            recyclerView.post(() -> startAutoRefresh());
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView; because rootView is kept, a recreated view
        // registers again there.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventListener(BBSActEvent event) {
        switch (event.getEventName()) {
            // The refresh is posted so it starts after the scroll to the top has been applied.
            case "com.zalvolio.sitech.bbs.act.refresh":
                recyclerView.scrollVerticallyToPosition(0);
                recyclerView.post(() -> refreshAfterScrollToTop());
                break;
            // Publishing or deleting reloads from page 1, which also refreshes the cache for
            // "act".
            case "com.zalvolio.sitech.bbs.act.publish":
            case "com.zalvolio.sitech.bbs.act.delete":
                loadPage(1);
                break;
            // Every item whose activityId matches gets the sign flag 1, not only the first; cancel
            // below sets it back to 0.
            case "com.zalvolio.sitech.bbs.act.sign":
                for (int i = 0; i < activityList.size(); i++) {
                    if (event.getMessageId() == activityList.get(i).getActivityId())
                        activityList.get(i).setIsUserSign(1);
                }
                adapter.setItems(activityList);
                adapter.notifyDataSetChanged();
                break;
            case "com.zalvolio.sitech.bbs.act.cancel.sign":
                for (int i = 0; i < activityList.size(); i++) {
                    if (event.getMessageId() == activityList.get(i).getActivityId())
                        activityList.get(i).setIsUserSign(0);
                }
                adapter.setItems(activityList);
                adapter.notifyDataSetChanged();
                break;
            // Each item with the same activityId is replaced by the event's bean; events without a
            // BBSActBean are ignored.
            case "com.zalvolio.sitech.bbs.act.detail":
                if (event.getEventObj() != null && event.getEventObj() instanceof BBSActBean) {
                    BBSActBean updateBean = (BBSActBean) event.getEventObj();
                    for (int i = 0; i < activityList.size(); i++) {
                        if (updateBean.getActivityId() == activityList.get(i).getActivityId())
                            activityList.set(i, updateBean);
                    }
                    adapter.setItems(activityList);
                    adapter.notifyDataSetChanged();
                }
                break;
            case "com.zalvolio.sitech.bbs.act.status.change":
                if (event.getEventObj() != null && event.getEventObj() instanceof BBSActBean) {
                    BBSActBean updateBean = (BBSActBean) event.getEventObj();
                    for (int i = 0; i < activityList.size(); i++) {
                        if (updateBean.getActivityId() == activityList.get(i).getActivityId())
                            activityList.set(i, updateBean);
                    }
                    adapter.setItems(activityList);
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Every fragment instance receives this event; only the one whose listType equals the event's
     * filename writes the cache, on a background thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(CacheMessageEvent event) {
        if (event != null && (listType.equals(event.getFilename()))) {
            BbsCacheManager.saveBbsList(getActivity(), event.getFilename(), (List) event.getData());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // One-shot listener: it removes itself on the first layout after each onStart, then passes
        // the measured width to the adapter for item sizing.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int width = recyclerView.getMeasuredWidth();
                adapter.setItemWidth(width);
            }
        });
    }

    /**
     * 监听关注类型请求是否成功
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventListener(BBSMessageEvent event) {
        // Every item whose author has the event's userId gets the new follow state, not just the
        // first. Activities without user info are skipped.
        if ("attention".equals(event.getType())) {
            for (int i = 0; i < activityList.size(); i++) {
                if (activityList.get(i).getUserInfo() != null && activityList.get(i).getUserInfo().getUserId().equals(event.getBbsBean().getUserId())) {
                    activityList.get(i).getUserInfo().setIsFollow(event.getBbsBean().getIsFollow());
                }
            }
            adapter.setItems(activityList);
            adapter.notifyDataSetChanged();
        }
    }
}
