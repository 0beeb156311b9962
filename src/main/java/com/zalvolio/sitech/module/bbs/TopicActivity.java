/*
 * Shows the posts of one forum topic, whose id comes from the launching intent's topicId extra.
 * onCreate sets up the toolbar and the list, posts an automatic refresh, then calls loadTopic,
 * which fetches the topic header and always chains into loadMessages. loadMessages fetches one
 * page of posts, replaces the shared messages list on page 1 or appends to it otherwise, advances
 * pageIndex and switches load-more, with all list changes made on the UI thread. EventBus events
 * patch follow, like and comment data in the loaded posts, and the join button opens the publish
 * screen prefilled with this topic.
 */
package com.zalvolio.sitech.module.bbs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ForumApi;
import bbs.cache.BbsCacheManager;
import common.ResultCallback;
import cn.talririx.library.common.view.ToastUtils;
import cn.talririx.library.net.model.XTHttpResponse;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.adapter.BbsAdapter;
import com.zalvolio.sitech.app.AppConstants;
import com.zalvolio.sitech.model.bean.BBSBean;
import com.zalvolio.sitech.model.bean.BBSListBean;
import com.zalvolio.sitech.model.bean.GetTopic;
import com.zalvolio.sitech.model.bean.GetTopicInfo;
import com.zalvolio.sitech.module.MessageEvent.BBSMessageEvent;
import com.zalvolio.sitech.module.MessageEvent.CacheMessageEvent;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.net.config.EnvironmentConfig;
import com.zalvolio.sitech.util.BbsConstants;
import com.zalvolio.sitech.util.BundleUtils;
import com.zalvolio.sitech.view.CustomLinearLayoutManager;
import com.zalvolio.sitech.view.XTPtrRecyclerView;

import app.http.HttpResult;
import in.srain.cube.views.ptr.PtrFrameLayout;
import listener.TopicTabListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 话题下的消息列表
 */
public class TopicActivity extends BaseActivity implements TopicTabListener, View.OnClickListener {
    /**
     * Read from the intent extras in onCreate; it stays null if the extras are missing, because
     * that exception is caught and only printed.
     */
    private String topicId;
    private XTPtrRecyclerView recyclerView;
    private BbsAdapter adapter;
    private View placeholderView;
    /**
     * Starts empty and is not reassigned in this class; it is passed to the adapter and compared
     * in the tab and event handlers.
     */
    private String tabType = "";
    /**
     * Next page to request. It starts at 1, is reset to 1 by a page-1 load and is incremented
     * after every successful load, so after two pages it is 3.
     */
    private int pageIndex = 1;
    /**
     * Sent as the page size and also used as the full-page test: exactly 10 returned posts
     * re-enables load-more.
     */
    private int pageSize = 10;
    /**
     * Passed to the adapter at construction; the handlers edit it in place and then call
     * notifyDataSetChanged.
     */
    private ArrayList<BBSBean> messages = new ArrayList<>();
    /**
     * True when the last tab type given matches tabType.
     */
    private boolean isCurrentTab = false;
    /**
     * Null until loadTopic succeeds with a non-blank data field; until then the join button sends
     * an empty TopicInfo.
     */
    private GetTopicInfo.Data topicInfo = null;
    private AppCompatTextView joinButton;

    /**
     * 获取话题信息
     */
    private void loadTopic() {
        // Failure and success both go on to load posts at the current pageIndex, so the list still
        // loads when the topic header does not.
        ForumApi.getTopicInfo(topicId, new ResultCallback() {
            @Override
            public void onFailure(Object failObj) {
                super.onFailure(failObj);
                loadMessages(pageIndex);
                runOnUiThread(() -> showNetworkError());
            }

            @Override
            public void onSuccess(Object successObj) {
                // Only a non-200 code shows the server message. A result that is not an HttpResult
                // skips both branches but still loads messages.
                if (successObj instanceof HttpResult) {
                    HttpResult httpResult = (HttpResult) successObj;
                    if (httpResult.getCode() == 200) {
                        if (!TextUtils.isEmpty(httpResult.optString("data"))) {
                            GsonBuilder builder = new GsonBuilder();
                            Gson gson = builder.create();
                            XTHttpResponse<GetTopicInfo.Data> response = gson.fromJson(httpResult.getResponseText(), new TypeToken<XTHttpResponse<GetTopicInfo.Data>>() {
                            }.getType());
                            topicInfo = response.getData();
                        }
                        runOnUiThread(() -> updateTopicInfo());
                    } else {
                        runOnUiThread(() -> showErrorMessage(httpResult));
                    }
                }
                loadMessages(pageIndex);
            }

            private void updateTopicInfo() {
                adapter.setTopicInfo(topicInfo);
            }

            private void showNetworkError() {
                recyclerView.refreshComplete();
                ToastUtils.showText(TopicActivity.this, getString(R.string.network_error));
            }

            private void showErrorMessage(HttpResult httpResult) {
                ToastUtils.showText(TopicActivity.this, httpResult.optString("message"));
            }
        });
    }

    /**
     * Both load-more and pull-to-refresh lead into loadMessages, and item clicks open the post.
     * The first refresh is posted, so it runs only after the list has been attached.
     */
    private void initViews() {
        joinButton = findViewById(R.id.id_tv_topic_join);
        joinButton.setOnClickListener(this);

        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setLoadMoreView(R.layout.layout_list_loadingmore);
        recyclerView.setOnLoadMoreListener((page, count) -> onLoadMore(page, count));
        recyclerView.setRefreshListener(layout -> onRefresh(layout));
        adapter = new BbsAdapter(this, tabType, messages, BbsConstants.ADAPTER_TYPE);
        adapter.setOnItemClickListener((v, position) -> onMessageItemClick(v, position));
        recyclerView.setAdapter(adapter);
        // The empty view stays until a load returns posts.
        recyclerView.showEmptyView();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        recyclerView.post(() -> autoRefresh());
    }

    /**
     * 加载数据
     */
    private void loadMessages(int pagenum) {

        // Page number and size are sent as strings. A failure only stops the refresh and shows a
        // toast, and leaves messages and pageIndex unchanged.
        ForumApi.getPostsByTopicId(topicId, "" + pagenum, "" + pageSize, new ResultCallback() {
            @Override
            public void onFailure(Object failObj) {
                super.onFailure(failObj);
                runOnUiThread(() -> showNetworkError());
            }

            @Override
            public void onSuccess(Object successObj) {
                // The refresh indicator stops on every success callback, including a non-200 code.
                runOnUiThread(() -> completeRefresh());
                if (successObj instanceof HttpResult) {
                    HttpResult httpResult = (HttpResult) successObj;
                    if (httpResult.getCode() == 200) {
                        ArrayList<BBSBean> list = new ArrayList<>();

                        if (!TextUtils.isEmpty(httpResult.optString("data"))) {
                            GsonBuilder builder = new GsonBuilder();
                            Gson gson = builder.create();
                            XTHttpResponse<BBSListBean> response = gson.fromJson(httpResult.getResponseText(), new TypeToken<XTHttpResponse<BBSListBean>>() {
                            }.getType());
                            // Blank data leaves list empty, so a page-1 load then empties the
                            // screen.
                            list = (ArrayList<BBSBean>) response.getData().getMessageList();
                        }

                        if (messages == null) {
                            messages = new ArrayList<>();
                        }
                        // Final copy for capture by the lambda below, since list is reassigned
                        // above.
                        ArrayList<BBSBean> finalList = list;
                        runOnUiThread(() -> {
                            // Page 1 drops the earlier posts and sets pageIndex to 1 before the
                            // increment below, so a refresh always leaves pageIndex at 2.
                            if (pagenum == 1) {
                                messages.clear();
                                pageIndex = pagenum;
                            }
                            messages.addAll(finalList);
                            // Incremented even when the page came back empty; an empty second page
                            // still moves pageIndex from 2 to 3.
                            pageIndex++;
                            updateList(finalList);
                        });
                    } else {
                        runOnUiThread(() -> showErrorMessage(httpResult));
                    }
                }
            }

            private void completeRefresh() {
                recyclerView.refreshComplete();
            }

            private void updateList(ArrayList<BBSBean> finalList) {
                // Exactly pageSize posts re-enables load-more; fewer, for example 6 of 10,
                // disables it.
                if (finalList != null && finalList.size() == pageSize) {
                    recyclerView.reenableLoadmore();
                } else {
                    recyclerView.disableLoadmore();
                }

                adapter.notifyDataSetChanged();

                // The empty view depends on the whole list, not on this page, so an empty later
                // page keeps the earlier posts visible.
                if (messages != null && messages.size() == 0) {
                    recyclerView.showEmptyView();
                } else {
                    recyclerView.hideEmptyView();
                }
            }

            private void showNetworkError() {
                recyclerView.refreshComplete();
                ToastUtils.showText(TopicActivity.this, getString(R.string.network_error));
            }

            private void showErrorMessage(HttpResult httpResult) {
                ToastUtils.showText(TopicActivity.this, httpResult.optString("message"));
            }
        });

    }

    private void initTitleBar() {

        toolbarHelper.setTitle(R.string.topic_title);
        // The back icon finishes the activity.
        toolbarHelper.setLeftIcon(R.drawable.bbs_search_back, view -> onBackClick(view));
        initToolbar();
        toolbarHelper.setBackgroundColor(R.color.colorMainBlueBg);
    }

    private boolean isRecommendTab() {
        return tabType == "recommend-2"
                || tabType == "con"
                || tabType == "follow"
                || tabType == "new";
    }

    /**
     * Ignores the page numbers passed in and requests pageIndex, which the success handler keeps
     * pointing at the next page.
     */
    private void onLoadMore(int pagenum, int pagesize) {
        loadMessages(pageIndex);
    }

    /**
     * Hides the empty view before the reload; updateList shows it again if the list is still
     * empty.
     */
    private void onRefresh(PtrFrameLayout layout) {
        recyclerView.hideEmptyView();
        loadMessages(1);
    }

    /**
     * Opens the post detail with the post bundle, the configured post URL and the message id. Any
     * exception, such as a position outside messages, is caught and printed.
     */
    private void onMessageItemClick(View v, int position) {
        try {
            Bundle bundle = BundleUtils.createPostBundle(this, messages.get(position));
            bundle.putString("openUrl", EnvironmentConfig.clubPostViewUrl);
            bundle.putString("message_id", String.valueOf(messages.get(position).getMessageId()));
            launchActivity(PostInfoActivity.class, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void autoRefresh() {
        recyclerView.refresh();
    }

    private void onBackClick(View v) {
        finish();
    }

    @Override
    public void onTabReselected() {
        // A reselected tab reloads page 1 when the first item is already fully visible; otherwise
        // it only scrolls back to the top.
        if (((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0) {
            loadMessages(1);
        } else {
            recyclerView.scrollVerticallyToPosition(0);
        }

    }

    @Override
    public void onTypeChanged(String tabType) {
        if (tabType.equals(this.tabType)) {
            isCurrentTab = true;
        } else {
            isCurrentTab = false;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_tv_topic_join) {
            GetTopic getTopic = new GetTopic();
            // TopicInfo is an inner class, so it is built from a GetTopic instance.
            GetTopic.TopicInfo topicInfo = getTopic.new TopicInfo();
            // When topicInfo has not loaded, an empty TopicInfo is still sent under the same
            // topicInfo key.
            if (this.topicInfo != null) {
                topicInfo.setTopicName(this.topicInfo.getTopicName());
                topicInfo.setTopicId(this.topicInfo.getTopicId());
            }

            Bundle bundle = new Bundle();
            bundle.putSerializable("topicInfo", topicInfo);
            launchActivity(NewPublish.class, bundle);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first and unregistered in onDestroy, so both event handlers stay active for
        // the whole life of the activity.
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_topic);

        Bundle bundle = getIntent().getExtras();
        // A missing extras bundle throws here; the catch leaves topicId null and setup continues.
        try {
            topicId = bundle.getString("topicId");
        } catch (Exception e) {
            e.printStackTrace();
        }

        initTitleBar();

        // tabType is still empty at this point, so this compares the default tab type with an
        // empty string.
        isCurrentTab = AppConstants.DEFAULT_TAB_TYPE.equals(tabType);


        initViews();

        // Topic loading starts after initViews because its callbacks use the adapter and
        // recyclerView created there.
        loadTopic();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on a background thread and writes the event's list to the cache only when its file name
     * equals tabType.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(CacheMessageEvent event) {
        if (event == null) {
            return;
        }

        if (tabType.equals(event.getFilename())) {
            BbsCacheManager.saveBbsList(this, event.getFilename(), (List<BBSBean>) event.getData());
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Waits for a layout pass so the list has a measured width, then removes itself, so the
        // picture width is set once for each onStart.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                final int contentWidth = recyclerView.getMeasuredWidth();
                adapter.setPicWidth(contentWidth);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BBSMessageEvent event) {
        // attention updates the follow state on every post by that user. islike and comment copy
        // the like count, like flag and comment count to the first post with the same message id.
        if ("attention".equals(event.getType())) {
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i).getUserId().equals(event.getBbsBean().getUserId())) {
                    messages.get(i).setIsFollow(event.getBbsBean().getIsFollow());
                }
            }
            adapter.notifyDataSetChanged();
        } else if ("islike".equals(event.getType()) || "comment".equals(event.getType())) {
            //点赞成功或评论成功后
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i).getMessageId() == (event.getBbsBean().getMessageId())) {
                    messages.get(i).setLikesNumStr(event.getBbsBean().getLikesNumStr());
                    messages.get(i).setLike(event.getBbsBean().isLike());
                    messages.get(i).setCommentNumStr(event.getBbsBean().getCommentNumStr());
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        } else if ("bbs_refresh_tab_new".equals(event.getType())) {
            //发布成功后刷新列表
            if (tabType == "new" || tabType == "my_pub") {
                loadMessages(1);
            }
        }
    }
}
