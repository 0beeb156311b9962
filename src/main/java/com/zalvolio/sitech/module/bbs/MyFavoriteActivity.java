/*
 * Shows the user's favourited forum posts as a paged list and opens a post when its row is tapped.
 * Loading starts in onCreate and continues through the load-more listener. It restarts from the
 * first page on pull-to-refresh or on a favourite event. Every request uses responseCallback,
 * which merges the page into messages on the UI thread and redraws through updateList. page is the
 * next page to ask for, loadPending blocks overlapping load-more calls, and bbs_favorite events
 * either reload the list or drop one post locally.
 */
package com.zalvolio.sitech.module.bbs;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;


import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.adapter.FavoriteAdapter;
import com.zalvolio.sitech.model.bean.UserFavorite;
import com.zalvolio.sitech.module.MessageEvent.MessageFavoriteEvent;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.net.config.EnvironmentConfig;
import com.zalvolio.sitech.util.GsonUtils;
import com.zalvolio.sitech.util.ToastUtils;
import com.zalvolio.sitech.view.CustomLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.api.ForumApi;
import common.ResultCallback;
import app.http.HttpResult;

public class MyFavoriteActivity extends BaseActivity {

    private UltimateRecyclerView recyclerView;
    private LinearLayout noDataLayout;

    private FavoriteAdapter adapter;

    /**
     * Shared by the adapter, the callbacks and the event handler. onRefresh replaces this
     * reference, so updateList must pass it to the adapter again.
     */
    private List<UserFavorite.Message> messages = new ArrayList<>();

    private Context context;
    private MyFavoriteActivity activity;
    /**
     * Next page to request, starting at 1. The success path raises it after each reply with code
     * 200.
     */
    private int page = 1;
    private int pageSize = 10;
    private Handler handler5;
    /**
     * 页面数据加载完成后设置为true；
     */
    private boolean dataLoaded = false;
    /**
     * True while a load-more or refresh request is out; both callback paths clear it.
     */
    private boolean loadPending = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindowStyle();
        setContentView(R.layout.activity_my_favorite);
        context = this;
        activity = this;
        setupToolbar();
        initViews();
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        // page is still 1 here, so the refresh indicator shows during the first load.
        recyclerView.setRefreshing(page == 1);
        updateLoadingOnUiThread(true);
        ForumApi.getUserFavoriteList(page, pageSize, responseCallback);
    }

    private void setupToolbar() {
        toolbarHelper.setTitleRes(R.string.my_favorite_title);
        toolbarHelper.setLeftBackListener(view -> onBackClick(view));
    }

    private void initViews() {
        noDataLayout = findViewById(R.id.id_ll_no_data);
        handler5 = new Handler();
        recyclerView = findViewById(R.id.recycler_view);

        adapter = new FavoriteAdapter(context, messages);

        recyclerView.setLayoutManager(new CustomLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        recyclerView.reenableLoadmore();

        recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, final int maxLastVisiblePosition) {
                // Ignores scroll-triggered loads while a request is out, so the same page is not
                // fetched twice.
                if (loadPending) {
                    return;
                }
                loadPending = true;
                // Requests page, which the last successful reply has already advanced to the next
                // unread page.
                ForumApi.getUserFavoriteList(page, pageSize, responseCallback);
            }
        });
        recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                page = 1;
                // Swaps in a copy of the list instead of clearing the old one. The adapter keeps the old
                // list until updateList passes it the new one.
                messages = new ArrayList<>(messages);
                // Set so that a load-more during the refresh is ignored until the reply comes.
                loadPending = true;
                recyclerView.setRefreshing(page == 1);
                ForumApi.getUserFavoriteList(page, pageSize, responseCallback);
            }
        });
        recyclerView.setAdapter(adapter);
        // The empty view is shown from the start and stays until updateList finds entries.
        TextView emptyTip = recyclerView.getEmptyView().findViewById(R.id.empty_tip);
        emptyTip.setText("暂无收藏");
        recyclerView.showEmptyView();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        adapter.setOnFavoriteClickListener(new FavoriteAdapter.OnFavoriteClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Stays empty if the entry is null, and the empty id is still passed on.
                String messageId = "";
                if (messages != null && messages.get(position) != null) {
                    // The id is turned into text by string concatenation.
                    messageId = messages.get(position).getMessageId() + "";
                }


                Bundle bundle = new Bundle();
                bundle.putString("openUrl", EnvironmentConfig.clubPostViewUrl);
                bundle.putString("message_id", messageId);
                // PostInfoActivity gets the post view URL from config and the post id in the
                // bundle.
                jumpToActivityWithBundle(PostInfoActivity.class, bundle);

            }
        });

    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 列表请求回调，用于更新列表显示
     */
    private ResultCallback responseCallback = new ResultCallback() {
        @Override
        public void onFailure(Object failObj) {
            super.onFailure(failObj);
            // All list and view work is posted to the UI thread.
            activity.runOnUiThread(() -> {
                activity.hideLoading2();
                // Cleared so that the next scroll can retry the same page, since page was not
                // advanced.
                loadPending = false;
                updateList();
                cn.talririx.library.common.view.ToastUtils.showText(activity, getString(R.string.network_error1));
            });
        }

        @Override
        public void onSuccess(final Object t) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.hideLoading2();
                    loadPending = false;
                    if (t instanceof HttpResult) {
                        final HttpResult httpResult = (HttpResult) t;
                        // The body is parsed before the code is checked, so a server message can
                        // be shown on non-200 replies.
                        final UserFavorite userFavorite = GsonUtils.fromJson(httpResult.getResponseText(), UserFavorite.class);
                        if (userFavorite == null) {
                            updateList();
                            return;
                        }
                        if (httpResult.getCode() == 200) {
                            // A first-page reply replaces the list instead of appending. For
                            // example, after pages 1 and 2, page is 3. A refresh sets it to 1,
                            // this branch clears and refills the list, and page becomes 2.
                            if (page == 1) {
                                messages.clear();
                            }
                            if (userFavorite.getData() != null) {
                                messages.addAll(userFavorite.getData().getFavoriteList());
                            }

                            // Advanced even when data is null, so the next load asks for the
                            // following page.
                            page++;
                            recyclerView.reenableLoadmore();
                            updateList();
                        } else {
                            // page is unchanged, so the next load-more asks for the same page.
                            updateList();
                            ToastUtils.showToastMessage(activity, userFavorite.getMessage());
                        }
                    }
                    // Set after any success callback, whatever its code.
                    dataLoaded = true;
                }
            });
        }
    };

    /**
     * Hands the current list to the adapter each time because onRefresh may have swapped the
     * reference. The empty view follows the list size.
     */
    private void updateList() {
        recyclerView.setVisibility(View.VISIBLE);
        adapter.setFavorites(messages);
        if (messages == null || messages.size() == 0) {
            recyclerView.showEmptyView();
        } else {
            recyclerView.hideEmptyView();
        }
    }

    /**
     * Runs on the main thread, the same thread as the callback runnables, so messages is changed
     * only there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageFavoriteEvent event) {
        String tag = event.getTag();
        switch (tag) {
            case "bbs_favorite":
                // A new favourite reloads from the first page instead of inserting an entry
                // locally.
                if (event.isFavorite()) {
                    page = 1;
                    recyclerView.setRefreshing(true);
                    ForumApi.getUserFavoriteList(page, pageSize, responseCallback);
                } else {
                    try {
                        // Removes only the first entry whose id, as text, equals the event's id,
                        // then redraws and stops. With no match, the list stays as it is.
                        for (int i = 0; i < messages.size(); i++) {
                            if (event.getMessageId().equals(messages.get(i).getMessageId() + "")) {
                                messages.remove(i);
                                updateList();
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;
        }

    }


    /**
     * Used as the layout manager's context.
     */
    private MyFavoriteActivity getActivity() {
        return this;
    }

}
