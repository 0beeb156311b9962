/*
 * Shows a paged, pull-to-refresh list of the users signed up for one forum activity, identified by
 * the activityId extra that start passes in. loadPage fetches one page and, on the UI thread,
 * either replaces (page 1) or extends the shared userList, advances currentPage, and sets
 * load-more and the empty view from the page size. Refresh and event-bus notifications reload page
 * 1, load-more requests currentPage, and follow-state events update entries in place. onCreate
 * registers on the event bus and builds the views before the first load, and onDestroy
 * unregisters.
 */
package com.zalvolio.sitech.module.bbs.act.signlist;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.api.ActivityApi;

import common.ResultCallback;

import cn.talririx.library.common.view.ToastUtils;
import cn.talririx.library.net.model.XTHttpResponse;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.fragment.act.BBSActEvent;
import com.zalvolio.sitech.model.bean.act.ActUserInfo;
import com.zalvolio.sitech.model.bean.act.BaseListBean;
import com.zalvolio.sitech.model.bean.act.actbean.BBSActBean;
import com.zalvolio.sitech.module.MessageEvent.BBSMessageEvent;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.view.XTPtrRecyclerView;

import app.http.HttpResult;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActSignListActivity extends BaseActivity {

    /**
     * Number of users requested per page. A response with exactly this many rows is taken to mean
     * more pages may follow.
     */
    private static final int PAGE_SIZE = 10;

    private XTPtrRecyclerView listView;
    private List<ActUserInfo> userList;
    private SignPersonAdapter adapter;

    private int activityId;
    /**
     * Next page to request on load-more. A page-1 load resets it to 1, and every successful page
     * increments it, so after the first load it is 2.
     */
    private int currentPage = 1;

    /**
     * Network results are handled in a callback, so every view and list change below is posted
     * with runOnUiThread.
     */
    private void loadPage(final int page) {
        ActivityApi.listSignUsers(activityId, page, PAGE_SIZE, new ResultCallback() {
            // Stops the refresh spinner whatever the outcome. A result that is not an HttpResult
            // changes nothing else.
            @Override
            public void onSuccess(final Object obj) {
                runOnUiThread(() -> hideRefresh());
                if (obj instanceof HttpResult) {
                    HttpResult result = (HttpResult) obj;
                    if (result.getCode() == 200) {
                        ArrayList<ActUserInfo> list;
                        // An empty data field becomes an empty page instead of being parsed. That
                        // disables load-more and, on page 1, shows the empty view.
                        if (!TextUtils.isEmpty(result.optString("data"))) {
                            XTHttpResponse<BaseListBean<ActUserInfo>> httpResponse =
                                    new GsonBuilder().create().fromJson(result.getResponseText(),
                                            new TypeToken<XTHttpResponse<BaseListBean<ActUserInfo>>>() {
                                            }.getType());
                            list = httpResponse.getData().getResultList();
                        } else {
                            list = new ArrayList<>();
                        }
                        runOnUiThread(() -> {
                            if (userList == null) {
                                userList = new ArrayList<>();
                            }
                            // A page-1 load replaces the list, so a refresh or an event reload
                            // drops rows fetched by earlier load-mores. For example, with 25 rows
                            // shown, a refresh leaves the first 10.
                            if (page == 1) {
                                userList.clear();
                                currentPage = page;
                            }
                            userList.addAll(list);
                            adapter.setItems(userList);
                            // Trace: page 1 sets currentPage to 1, then this line makes it 2. A
                            // following load-more fetches page 2 and leaves currentPage at 3.
                            currentPage++;
                            updateList(list);
                        });
                    } else {
                        runOnUiThread(() -> showMessage(result));
                    }
                }
            }

            @Override
            public void onFailure(Object failObj) {
                super.onFailure(failObj);
                runOnUiThread(() -> showError());
            }

            private void showError() {
                listView.refreshComplete();
                ToastUtils.showText(ActSignListActivity.this, getString(R.string.network_error));
            }

            private void hideRefresh() {
                listView.refreshComplete();
            }

            // A full page of 10 re-enables load-more, while 7 rows, 0 rows or null disables it.
            // The empty view depends on the accumulated userList, not on this page.
            private void updateList(ArrayList list) {
                if (list != null && list.size() == PAGE_SIZE) {
                    listView.reenableLoadmore();
                } else {
                    listView.disableLoadmore();
                }
                adapter.notifyDataSetChanged();
                if (userList != null && userList.size() == 0) {
                    listView.showEmptyView();
                } else {
                    listView.hideEmptyView();
                }
            }

            private void showMessage(HttpResult result) {
                ToastUtils.showText(ActSignListActivity.this, result.optString("message"));
            }
        });
    }

    private void initRecyclerView() {
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SignPersonAdapter(this);
        listView.setAdapter(adapter);
        // The page arguments the view supplies are ignored, because onLoadMore always requests
        // currentPage.
        listView.setOnLoadMoreListener((page, pageSize) -> onLoadMore(page, pageSize));
        listView.showLoadMoreItemNum = 2;
        listView.bindRefreshListener(frame -> onRefresh(frame), "bbs_list_act");
    }

    private void initTitleBar() {
        toolbarHelper.setTitleText("已报名");
        toolbarHelper.setBackgroundRes(R.color.colorMainBlueBg);
        toolbarHelper.setLeftBackListener(view -> onBackClick(view));
    }

    private void findViews() {
        listView = findViewById(R.id.view_list);
    }

    private void readIntentExtras() {
        // Defaults to 0 when the extra is absent, and events are then matched against id 0.
        activityId = getIntent().getIntExtra("activityId", 0);
    }

    private void onLoadMore(int upperLimit, int lowerLimit) {
        loadPage(currentPage);
    }

    private void onRefresh(PtrFrameLayout frame) {
        // Hides any empty view before reloading. updateList shows it again if page 1 comes back
        // empty.
        listView.hideEmptyView();
        loadPage(1);
    }

    private void onBackClick(View view) {
        finish();
    }

    public static void start(BaseActivity activity, int activityId) {
        Intent intent = new Intent(activity, ActSignListActivity.class);
        intent.putExtra("activityId", activityId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_list);

        // Registered before the first load, so events that arrive during that request are already
        // handled. It is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);

        readIntentExtras();
        findViews();
        initTitleBar();
        initRecyclerView();

        loadPage(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reacts only to events for this screen's activity id. Sign-up and cancellation reload page 1,
     * deletion closes the screen, and a detail event reloads only when it carries a BBSActBean
     * with the same id. Other event names are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventListener(BBSActEvent bbsActEvent) {
        switch (bbsActEvent.getEventName()) {
            case "com.zalvolio.sitech.bbs.act.sign":
            case "com.zalvolio.sitech.bbs.act.cancel.sign":
                if (bbsActEvent.getMessageId() != activityId) {
                    return;
                }
                loadPage(1);
                break;
            case "com.zalvolio.sitech.bbs.act.delete":
                if (bbsActEvent.getMessageId() != activityId) {
                    return;
                }
                finish();
                break;
            case "com.zalvolio.sitech.bbs.act.detail":
                if (bbsActEvent.getEventObj() == null ||
                        !(bbsActEvent.getEventObj() instanceof BBSActBean) ||
                        ((BBSActBean) bbsActEvent.getEventObj()).getActivityId() != activityId) {
                    return;
                }
                loadPage(1);
                break;
            default:
                break;
        }
    }


    /**
     * An "attention" event copies the new follow state onto every listed entry with the event's
     * userId, duplicates included, then redraws. It is skipped until the first page has created
     * userList.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventListener(BBSMessageEvent bbsMessageEvent) {
        if ("attention".equals(bbsMessageEvent.getType()) && userList != null) {
            for (int i = 0; i < userList.size(); i++) {
                if (userList.get(i).getUserId().equals(bbsMessageEvent.getBbsBean().getUserId())) {
                    userList.get(i).setIsFollow(bbsMessageEvent.getBbsBean().getIsFollow());
                }
            }
            adapter.setItems(userList);
            adapter.notifyDataSetChanged();

        }
    }

}
