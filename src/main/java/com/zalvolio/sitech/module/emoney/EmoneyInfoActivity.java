/*
 * Shows the signed-in user's recharge records as a paged list with pull-to-refresh and load-more.
 * page starts at 1 and pageSize is 20; onCreate, load-more and refresh all send the current page
 * to the same callback. On a "200" result the callback appends the rows, moves page forward and
 * chooses between the list and the no-data layout. Refresh sets page back to 1, which makes the
 * next result replace the list instead of appending.
 */
package com.zalvolio.sitech.module.emoney;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.adapter.RechargeAdapter2;
import com.zalvolio.sitech.model.bean.RechargeList;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.login.LoginNewActivity;
import com.zalvolio.sitech.util.StatusBarUtils;
import com.zalvolio.sitech.util.GsonUtils;
import com.zalvolio.sitech.util.ToastUtils;
import com.zalvolio.sitech.view.CustomLinearLayoutManager;

import app.api.ShopApi;
import app.http.HttpResult;
import app.session.UserInfoStore;
import common.ResultCallback;

import java.util.ArrayList;
import java.util.List;

public class EmoneyInfoActivity extends BaseActivity {
    private Context context;
    private UltimateRecyclerView recyclerView;
    private RechargeAdapter2 adapter;
    private LinearLayout emptyView;
    private List<RechargeList.Data> dataList = new ArrayList<>();
    /**
     * Always the next page to request; it moves forward only after a successful load, so a failed
     * request is retried with the same page.
     */
    private int page = 1;
    private int pageSize = 20;
    private Handler handler8;
    private boolean loading;
    private boolean dataLoaded = false;
    private EmoneyInfoActivity activity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emoney_info);
        StatusBarUtils.initStatusBar(this);
        // Any missing store, missing user or logged-out state sends the user to the login screen
        // and closes this one.
        if (UserInfoStore.getInstance() == null || UserInfoStore.getInstance().getUser() == null || !UserInfoStore.getInstance().isLoggedIn()) {
            jumpToActivityPlain(LoginNewActivity.class);
            finish();
        }
        context = this;
        activity = this;
        initTitleBar();
        initViews();
        // On the first request page is 1, so the refresh spinner is shown while it loads.
        recyclerView.setRefreshing(page == 1);
        ShopApi.getRechargeList(page, pageSize, callback);
    }

    private EmoneyInfoActivity getActivity() {
        return this;
    }

    private void initTitleBar() {
        toolbarHelper.setTitle(R.string.emoney_info_title);
        toolbarHelper.setLeftBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        emptyView = findViewById(R.id.id_ll_no_data);
        handler8 = new Handler();
        recyclerView = findViewById(R.id.recycler_view);
        adapter = new RechargeAdapter2(context, dataList);
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(getActivity(), 1, false));
        recyclerView.reenableLoadmore();
        recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                // Load-more requests the current value of page, which the previous success has
                // already moved forward, for example to 2 after the first 20 rows.
                ShopApi.getRechargeList(page, pageSize, callback);
            }
        });
        recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list field is replaced here, but the adapter keeps its old list until the
                // next success calls setRechargeList.
                page = 1;
                dataList = new ArrayList<>();
                recyclerView.setRefreshing(page == 1);
                ShopApi.getRechargeList(page, pageSize, callback);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.showEmptyView();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    private ResultCallback callback = new ResultCallback() {
        @Override
        public void onSuccess(final Object obj) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.hideLoading2();
                    if (obj instanceof HttpResult) {
                        final RechargeList data = GsonUtils.fromJson(((HttpResult) obj).getResponseText(), RechargeList.class);
                        if (data == null) return;
                        switch (data.getCode()) {
                            case "200":
                                // A page-1 result replaces all rows, both on the first load and
                                // after a refresh; later pages are appended.
                                if (page == 1) {
                                    dataList.clear();
                                }
                                dataList.addAll(data.getData());
                                page++;
                                recyclerView.reenableLoadmore();
                                adapter.setRechargeList(dataList);
                                adapter.notifyDataSetChanged();

                                // showEmptyView and hideEmptyView follow the total row count,
                                // while the check below decides whether the separate no-data
                                // layout appears.
                                if (dataList != null && dataList.size() == 0) {
                                    recyclerView.showEmptyView();
                                } else {
                                    recyclerView.hideEmptyView();
                                }

                                // page has already moved on past the one just loaded
                                if (page == 2 && (data.getData() == null || data.getData().size() == 0)) {
                                    emptyView.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                } else {
                                    emptyView.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                }
                                break;
                            default:
                                // An error code on the first page shows the no-data layout; on
                                // later pages the existing rows stay and only the message appears.
                                if (page == 1) {
                                    emptyView.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                }
                                ToastUtils.showToastMessage(activity, data.getMessage());
                                break;
                        }
                    }
                    // Set after every success callback, whatever the response code.
                    dataLoaded = true;
                }
            });
        }

        @Override
        public void onFailure(Object obj) {
            super.onFailure(obj);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.hideLoading2();
                }
            });
        }
    };
}
