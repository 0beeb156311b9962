/*
 * Shows a pull-to-refresh, paged list of activities for the type given in the fragment arguments.
 * The loaded items live in actList, and that same list is handed to ActivityListAdapter after each
 * change. Pages come from ActivityApi.listActivities through loadActs, which runs on
 * pull-to-refresh, load-more, tab reselection and some bus events. Page 1 replaces the list, and
 * later pages append to it, using the last item's createTime as the cursor. EventBus events keep
 * actList in step with sign-ups, follows, edits and status changes made elsewhere. For the "act"
 * type, a page-1 result is posted as a CacheMessageEvent and saved by onMessageEvent.
 */
package com.zalvolio.sitech.fragment.act;

import common.ResultCallback;
import common.ThreadUtils;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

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

import app.api.ActivityApi;

import bbs.cache.BbsCacheManager;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.http.HttpResult;

/**
 * List of activities for one "type" passed in the arguments. For type "act" the list is first
 * filled from BbsCacheManager, and a fresh first page is written back to it.
 */
public class ActListFragment extends Fragment implements TopicTabListener {

    private View rootView;
    private XTPtrRecyclerView recyclerView;
    private ActivityListAdapter adapter;
    /**
     * Read from the "type" argument in onCreateView; only the value "act" turns on the cache read
     * and the cache write.
     */
    private String type = "";
    /**
     * Next page to request: a page-1 load sets it to 1 and each successful load adds one, so after
     * the first page it is 2 and load-more asks for page 2.
     */
    private int pageIndex = 1;
    /**
     * A result with exactly this many items keeps load-more enabled; any shorter result turns it
     * off as the end of the list.
     */
    private final int pageSize = 10;

    /**
     * The adapter is given this same list object, so edits made here show up once
     * notifyDataSetChanged is called.
     */
    private ArrayList<BBSActBean> actList = new ArrayList<>();

    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated and filled only once. Later calls register again and return the
        // same rootView.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_act_list, null);

            type = getArguments().getString("type");
            initRecyclerView(rootView);
            setupRecyclerView();
            if (isActListType()) {
                //如果是同城活动列表页，则从缓存中读取列表，并更新页面
                actList = BbsCacheManager.loadBbsActList(type);
                // actList now refers to the list returned by the cache, so a later page-1 load
                // clears and refills that same object.
                adapter.setItems(actList);
                adapter.notifyDataSetChanged();
            }

            // Posted so that refresh() runs once the list is attached, not during onCreateView.
            recyclerView.post(() -> scrollToTopLater());
        }
        return rootView;
    }

    private void scrollToTopLater() {
        recyclerView.refresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The check pairs with the conditional register in onCreateView, so unregistering is
        // skipped if the fragment is not registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The width is known only after layout, so the listener waits for the next global layout
        // and then removes itself. The adapter therefore gets the measured width once per onStart.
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
     * 缓存同城活动列表
     *
     * @param messageEvent
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(CacheMessageEvent messageEvent) {
        if (messageEvent != null) {
            // Every registered fragment receives this event, and only the one whose type equals
            // the event's file name saves the data. Because of ThreadMode.BACKGROUND, the save
            // runs off the main thread.
            if (type.equals(messageEvent.getFilename())) {
                BbsCacheManager.saveBbsList(getActivity(), messageEvent.getFilename(), (List) messageEvent.getData());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventListener(BBSActEvent event) {
        switch (event.getEventName()) {
            case "com.zalvolio.sitech.bbs.act.sign": {  //报名事件
                for (int i = 0; i < actList.size(); i++) {
                    // Every entry with the event's activity id is marked, not just the first one;
                    // an id that is not in the list changes nothing, but the list is still
                    // redrawn.
                    if (event.getMessageId() == actList.get(i).getActivityId()) {
                        actList.get(i).setIsUserSign(1);
                    }
                }
                adapter.setItems(actList);
                adapter.notifyDataSetChanged();
            }
            break;
            case "com.zalvolio.sitech.bbs.act.cancel.sign": {  //取消报名事件
                for (int i = 0; i < actList.size(); i++) {
                    if (event.getMessageId() == actList.get(i).getActivityId()) {
                        actList.get(i).setIsUserSign(0);
                    }
                }
                adapter.setItems(actList);
                adapter.notifyDataSetChanged();
            }
            break;
            case "com.zalvolio.sitech.bbs.act.publish":// 发布活动
            // Both events reload page 1 rather than editing actList, so the list shows what the
            // server returns.
            case "com.zalvolio.sitech.bbs.act.delete": {
                // 删除活动
                loadActs(1);
            }
            break;
            case "com.zalvolio.sitech.bbs.act.detail": {//详情页改变，列表也改变
                if (event.getEventObj() != null && event.getEventObj() instanceof BBSActBean) {
                    BBSActBean bbsActBean = (BBSActBean) event.getEventObj();
                    for (int i = 0; i < actList.size(); i++) {
                        // Matching entries are replaced by the event's own object, so actList and
                        // the event's sender then hold the same instance.
                        if (bbsActBean.getActivityId() == actList.get(i).getActivityId()) {
                            actList.set(i, bbsActBean);
                        }
                    }
                    adapter.setItems(actList);
                    adapter.notifyDataSetChanged();
                }
            }
            break;
            case "com.zalvolio.sitech.bbs.act.status.change": {//活动状态改变
                if (event.getEventObj() != null && event.getEventObj() instanceof BBSActBean) {
                    BBSActBean bbsActBean = (BBSActBean) event.getEventObj();
                    for (int i = 0; i < actList.size(); i++) {
                        if (bbsActBean.getActivityId() == actList.get(i).getActivityId()) {
                            actList.set(i, bbsActBean);
                        }
                    }
                    adapter.setItems(actList);
                    adapter.notifyDataSetChanged();
                }
            }
            break;
            case "com.zalvolio.sitech.bbs.act.refresh": {
                // Scrolls first, then posts the refresh so it runs after the scroll has been
                // applied.
                recyclerView.scrollVerticallyToPosition(0);
                recyclerView.post(() -> scrollToTopOnRefresh());
            }
            break;
            default:
                break;
        }
    }

    private void scrollToTopOnRefresh() {
        recyclerView.refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventListener(BBSMessageEvent event) {
        if ("attention".equals(event.getType())) {
            for (int i = 0; i < actList.size(); i++) {
                // Sets the follow flag on every activity posted by that user. Activities without
                // user info are skipped.
                if (actList.get(i).getUserInfo() != null && actList.get(i).getUserInfo().getUserId().equals(event.getBbsBean().getUserId())) {
                    actList.get(i).getUserInfo().setIsFollow(event.getBbsBean().getIsFollow());
                }
            }
            adapter.setItems(actList);
            adapter.notifyDataSetChanged();
        }
    }

    private void initRecyclerView(View root) {
        recyclerView = root.findViewById(R.id.recycler_view);
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ActivityListAdapter((BaseActivity) getActivity());
        recyclerView.setAdapter(adapter);
        // The page number comes from the fragment's own pageIndex, not from the listener's
        // arguments.
        recyclerView.setOnLoadMoreListener(this::onLoadMore);
        recyclerView.showLoadMoreItemNum = 2;
        recyclerView.bindRefreshListener(this::onRefresh, "bbs_list_act");
    }

    private void onLoadMore(int page, int pageSize) {
        // The page argument from the view is not used; pageIndex decides which page is fetched and
        // which cursor is sent.
        loadActs(pageIndex);
    }

    private void onRefresh(PtrFrameLayout frame) {
        // Ends the pull indicator at once; the list is then reloaded from page 1.
        recyclerView.refreshComplete();
        loadActs(1);
    }

    /**
     * 加载同城活动列表
     */
    private void loadActs(int pageIndex) {

        String cursor = "";
        // Page 1 sends an empty cursor. A later page uses the createTime of the last loaded item;
        // with 10 items loaded, that is the item at index 9. If actList is empty, the cursor stays
        // "".
        if (pageIndex == 1) {
            cursor = "";// 首页不传cursor
        } else {
            if (actList != null && actList.size() > 0) {
                cursor = "" + actList.get(actList.size() - 1).getCreateTime();// 取最后一个活动的createTime，作为分页游标。
            }
        }

        // The parameter pageIndex shadows the field. The callback uses the parameter to choose
        // between clearing and appending, and uses ActListFragment.this.pageIndex for the counter.
        ActivityApi.listActivities(pageIndex, pageSize, cursor, new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                // The indicator stops on the main thread for any success result, before the
                // response code is checked.
                ThreadUtils.runOnMain(this::stopLoading);
                if (object instanceof HttpResult) {
                    HttpResult response = (HttpResult) object;

                    if (response.getCode() == 200) {
                        // 同城活动列表
                        ArrayList<BBSActBean> bbsActBeanArrayList = new ArrayList<>();

                        // If "data" is empty, the result stays an empty list. On page 1 that
                        // clears actList; on a later page it appends nothing.
                        if (!TextUtils.isEmpty(response.optString("data"))) {

                            Gson gson = new GsonBuilder().create();
                            // The whole response text is parsed through a TypeToken so that Gson
                            // builds BBSActBean items inside the generic wrappers.
                            XTHttpResponse<BaseListBean<BBSActBean>> dat = gson.fromJson(response.getResponseText(), new TypeToken<XTHttpResponse<BaseListBean<BBSActBean>>>() {
                            }.getType());

                            bbsActBeanArrayList = dat.getData().getResultList();
                        }


                        ArrayList<BBSActBean> finalBbsActBeanArrayList = bbsActBeanArrayList;
                        // List and adapter changes run on the main thread, where the adapter reads
                        // actList.
                        ThreadUtils.runOnMain(() -> {
                            if (actList == null) {
                                actList = new ArrayList<>();
                            }

                            if (pageIndex == 1) {// 首页需要清空数据，重复加载
                                actList.clear();
                                // The field is set to 1 here and raised to 2 a few lines below,
                                // ready for load-more.
                                ActListFragment.this.pageIndex = pageIndex;

                                if (isActListType()) {//同城活动列表
                                    //发送缓存消息，保存首页数据
                                    EventBus.getDefault().post(new CacheMessageEvent("type_bbs_save_2_cache", finalBbsActBeanArrayList, type));
                                }

                            }
                            actList.addAll(finalBbsActBeanArrayList);
                            // 数据设置至adapter
                            adapter.setItems(actList);
                            // 页码加一
                            ActListFragment.this.pageIndex++;
                            updateLoadState(finalBbsActBeanArrayList);
                        });

                    } else {
                        ThreadUtils.runOnMain(() -> showMessage(response));
                    }
                }
            }

            private void stopLoading() {
                recyclerView.refreshComplete();
            }

            private void updateLoadState(ArrayList<BBSActBean> resultList) {
                // Example: a result of 10 items re-enables load-more, and a result of 4 disables
                // it.
                if (resultList != null && resultList.size() == pageSize) {
                    recyclerView.reenableLoadmore();
                } else {
                    recyclerView.disableLoadmore();
                }
                adapter.notifyDataSetChanged();
                // If the list is empty after the update, the empty view is shown instead of the
                // list.
                if (actList != null && actList.size() == 0) {
                    recyclerView.showEmptyView();
                } else {
                    recyclerView.refreshComplete();
                }

            }

            private void showMessage(HttpResult response) {
                ToastUtils.showText(getActivity(), response.optString("message"));
            }

            @Override
            public void onFailure(Object object) {
                super.onFailure(object);
                ThreadUtils.runOnMain(this::showNetworkError);
            }

            private void showNetworkError() {
                recyclerView.refreshComplete();
                // getString needs the fragment to be attached to an activity, so the toast is
                // skipped once the fragment is detached.
                if (isAdded()) {
                    ToastUtils.showText(getActivity(), getString(R.string.network_error));
                }
            }

        });
    }

    private boolean isActListType() {
        return type.equals("act");
    }

    @Override
    public void onTabReselected() {
        // When reselected while scrolled down, the tab only scrolls to the top. When reselected
        // with the first item fully visible, it reloads page 1.
        if (((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0) {
            loadActs(1);
        } else {
            recyclerView.scrollVerticallyToPosition(0);
        }
    }

    @Override
    public void onTypeChanged(String keyword) {

    }


}
