/*
 * Shows a paged list of show-off posts tied to one activity, whose id arrives as the intent extra
 * "activityId" (0 if absent). loadList fetches one page of 10 through ActivityApi. On the UI
 * thread it replaces or extends dataList, then toggles load-more and the empty view.
 * Pull-to-refresh and several events reload page 1, and load-more asks for pageIndex. Like,
 * comment and follow events patch matching items in place. The activity registers with EventBus in
 * onCreate and unregisters in onDestroy.
 */
package com.zalvolio.sitech.module.bbs.act.sunlist;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.api.ActivityApi;

import cn.talririx.library.common.view.ToastUtils;
import cn.talririx.library.net.model.XTHttpResponse;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.fragment.act.BBSActEvent;
import com.zalvolio.sitech.model.bean.BBSBean;
import com.zalvolio.sitech.model.bean.act.BaseListBean;
import com.zalvolio.sitech.model.bean.act.actbean.BBSActBean;
import com.zalvolio.sitech.module.MessageEvent.BBSMessageEvent;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.bbs.act.actdetail.view.ActSunAdapter;
import com.zalvolio.sitech.view.XTPtrRecyclerView;

import in.srain.cube.views.ptr.PtrFrameLayout;

import app.http.HttpResult;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import common.ResultCallback;

/**
 * 晒单列表
 */
public class SunListActivity extends BaseActivity {

    /**
     * Page size sent to the server, and also the test for whether more pages may exist: a full
     * page of 10 keeps load-more on.
     */
    private static final int PAGE_SIZE = 10;
    private XTPtrRecyclerView listView;
    private ActSunAdapter adapter;
    /**
     * Next page to request. A page-1 success resets it to 1 and then increments it, so after a
     * refresh it is 2, and each later full load-more moves it up by one.
     */
    private int pageIndex = 1;
    private int activityId;
    /**
     * Backing list handed to the adapter. Event handlers edit its items in place before notifying
     * the adapter.
     */
    private List<BBSBean> dataList = new ArrayList<>();

    /**
     * Fetches one page. The callback may run off the UI thread, so every view or list change is
     * posted with runOnUiThread.
     */
    private void loadList(int page) {
        ActivityApi.listRelationMessages(activityId, page, PAGE_SIZE, new ResultCallback() {
            @Override
            public void onFailure(Object failObj) {
                // On failure only the refresh spinner stops and a toast shows; dataList and
                // pageIndex stay unchanged, so a later load-more retries the same page.
                super.onFailure(failObj);
                runOnUiThread(() -> showNetworkError());
            }

            private void showNetworkError() {
                listView.refreshComplete();
                ToastUtils.showText(SunListActivity.this, getString(R.string.network_error));
            }

            @Override
            public void onSuccess(Object successObj) {
                // The spinner is stopped before the code is checked, so it also stops for non-200
                // codes. A result that is not an HttpResult changes nothing else.
                runOnUiThread(() -> hideRefresh());
                if (successObj instanceof HttpResult) {
                    HttpResult httpResult = (HttpResult) successObj;
                    if (httpResult.getCode() == 200) {
                        ArrayList<BBSBean> resultList;
                        // An empty "data" field is read as an empty page, so a first page then
                        // shows the empty view and load-more is turned off.
                        if (!TextUtils.isEmpty(httpResult.optString("data"))) {
                            XTHttpResponse<BaseListBean<BBSBean>> xtHttpResponse = new GsonBuilder().create().fromJson(httpResult.getResponseText(), new TypeToken<XTHttpResponse<BaseListBean<BBSBean>>>() {
                            }.getType());
                            resultList = xtHttpResponse.getData().getResultList();
                        } else {
                            resultList = new ArrayList<>();
                        }
                        runOnUiThread(() -> {
                            if (dataList == null) {
                                dataList = new ArrayList<>();
                            }
                            // Page 1 is a refresh: old items are dropped before the new ones are
                            // appended. Later pages append.
                            if (page == 1) {
                                dataList.clear();
                                pageIndex = page;
                            }
                            dataList.addAll(resultList);
                            adapter.setItems(dataList);
                            pageIndex++;
                            updateList(resultList);
                        });
                    } else {
                        runOnUiThread(() -> showError(httpResult));
                    }
                }
            }

            private void showError(HttpResult httpResult) {
                ToastUtils.showText(SunListActivity.this, httpResult.optString("message"));
            }

            private void updateList(ArrayList<BBSBean> resultDataList) {
                // Example: 10 items keeps load-more on; 7 items (or a null list) turns it off
                // because no further page is expected.
                if (resultDataList != null && resultDataList.size() == PAGE_SIZE) {
                    listView.reenableLoadmore();
                } else {
                    listView.disableLoadmore();
                }
                adapter.notifyDataSetChanged();
                // The empty view depends on the whole accumulated list, not on this page, so an
                // empty later page keeps earlier items visible.
                if (null != dataList && 0 == dataList.size()) {
                    listView.showEmptyView();
                } else {
                    listView.hideEmptyView();
                }
            }

            private void hideRefresh() {
                listView.refreshComplete();
            }
        });
    }

    private void readActivityId() {
        activityId = getIntent().getIntExtra("activityId", 0);
    }

    private void findViews() {
        listView = findViewById(R.id.view_list);
    }

    private void initTitleBar() {
        toolbarHelper.setTitleText("晒单列表");
        toolbarHelper.setBackgroundRes(R.color.colorMainBlueBg);
        toolbarHelper.setLeftClickListener(v -> onBackClick(v));
    }


    private void initRecyclerView() {
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ActSunAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnLoadMoreListener((pageNum, curSize) -> onLoadMore(pageNum, curSize));
        listView.showLoadMoreItemNum = 2;
        listView.bindRefreshListener(frame -> onRefresh(frame), "bbs_list_act");
    }

    /**
     * Both arguments from the list view are ignored; the page comes from pageIndex as kept by
     * loadList.
     */
    private void onLoadMore(int startPageIndex, int curListSize) {
        loadList(pageIndex);
    }

    private void onRefresh(PtrFrameLayout frame) {
        // The empty view is hidden first so it does not stay over the list while page 1 loads.
        listView.hideEmptyView();
        loadList(1);
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * Launch helper that stores the id under the same "activityId" key that readActivityId reads.
     */
    public static void start(BaseActivity activity, int activityId) {
        Intent intent = new Intent(activity, SunListActivity.class);
        intent.putExtra("activityId", activityId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_sun_list);
        //注册
        EventBus.getDefault().register(this);
        readActivityId();
        findViews();
        initTitleBar();
        initRecyclerView();
        loadList(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);//取消注册
    }

    /**
     * Activity-level events act only when their id equals activityId: a delete closes the screen,
     * sign and cancel-sign reload page 1, and a detail event carrying a BBSActBean for this
     * activity also reloads page 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventListener(BBSActEvent event) {
        switch (event.getEventName()) {
            case "com.zalvolio.sitech.bbs.act.delete":
                if (event.getMessageId() == activityId) {
                    finish();
                }
                break;
            case "com.zalvolio.sitech.bbs.act.sign":
            case "com.zalvolio.sitech.bbs.act.cancel.sign":
                if (event.getMessageId() == activityId) {
                    loadList(1);
                }
                break;
            case "com.zalvolio.sitech.bbs.act.detail":
                if (event.getEventObj() != null && event.getEventObj() instanceof BBSActBean) {
                    BBSActBean bbsActBean = (BBSActBean) event.getEventObj();
                    if (bbsActBean.getActivityId() == activityId) {
                        loadList(1);
                    }
                }
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        //布局完成后把列表宽度传给适配器
        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int measuredWidth = listView.getMeasuredWidth();
                adapter.setItemWidth(measuredWidth);
            }
        });
    }

    /**
     * Post-level events. Likes and comment counts are matched by messageId, follow state by
     * userId, and the adapter is then refreshed in full.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventListener(BBSMessageEvent event) {
        switch (event.getType()) {
            case "islike":
                for (int i = 0; i < dataList.size(); i++) {
                    if (dataList.get(i).getMessageId() == event.getBbsBean().getMessageId()) {
                        dataList.get(i).setLikesNumStr(event.getBbsBean().getLikesNumStr());
                    }
                }
                adapter.setItems(dataList);
                adapter.notifyDataSetChanged();
                break;
            case "delete_post":
                // 列表中包含被删除的帖子时刷新列表
                for (int i = 0; i < dataList.size(); i++) {
                    if (dataList.get(i).getMessageId() == event.getBbsBean().getMessageId()) {
                        // The reload is skipped once the activity is finishing or destroyed, so no
                        // request starts for a screen that is going away.
                        if (!isDestroyed() && !isFinishing()) {
                            loadList(1);
                        }
                    }
                }
                break;
            case "comment":
                for (int i = 0; i < dataList.size(); i++) {
                    if (dataList.get(i).getMessageId() == event.getBbsBean().getMessageId()) {
                        dataList.get(i).setCommentNumStr(event.getBbsBean().getCommentNumStr());
                    }
                }
                adapter.setItems(dataList);
                adapter.notifyDataSetChanged();
                break;
            case "attention":
                for (int i = 0; i < dataList.size(); i++) {
                    if (dataList.get(i).getUserId().equals(event.getBbsBean().getUserId())) {
                        dataList.get(i).setIsFollow(event.getBbsBean().getIsFollow());
                    }
                }
                adapter.setItems(dataList);
                adapter.notifyDataSetChanged();
                break;
            case "bbs_refresh_tab_new":
                loadList(1);
                break;
        }
    }
}
