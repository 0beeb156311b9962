/*
 * Lists one user's posts, ten per page, with pull-to-refresh and load-more on scroll. loadPosts
 * asks ForumApi for a page and parses the response with Gson. Then, on the UI thread, it appends
 * the results to postList, which the BbsAdapter shares, advances pageNum and toggles load-more and
 * the empty view. Page-1 requests come from onCreate, pull-to-refresh, reselecting the tab at the
 * top and a refresh event, and they replace the list; later pages come from load-more. EventBus
 * subscribers patch follow, like and comment state on the loaded posts and save cached lists on a
 * background thread.
 */
package com.zalvolio.sitech.module.bbs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.zalvolio.sitech.module.MessageEvent.BBSMessageEvent;
import com.zalvolio.sitech.module.MessageEvent.CacheMessageEvent;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.net.config.EnvironmentConfig;
import com.zalvolio.sitech.util.BbsConstants;
import com.zalvolio.sitech.util.BundleUtils;
import com.zalvolio.sitech.view.CustomLinearLayoutManager;
import com.zalvolio.sitech.view.XTPtrRecyclerView;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.api.ForumApi;
import bbs.cache.BbsCacheManager;
import common.ResultCallback;
import app.http.HttpResult;
import listener.TopicTabListener;

/**
 * 用户帖子列表页面
 */
public class TaPostActivity extends BaseActivity implements TopicTabListener {
    private View titleBarView;
    private XTPtrRecyclerView postListView;
    private BbsAdapter postListAdapter;
    private String userId;
    /**
     * Set only by this initializer within the class, so it stays empty; it is passed to the
     * adapter and compared in the cache and event handlers.
     */
    private String postType = "";
    /**
     * The next page to request. It is reset to 1 on a first-page load and raised by one after each
     * successful load. For example, the initial page-1 load leaves it at 2, and the next load-more
     * asks for page 2 and leaves it at 3.
     */
    private int pageNum = 1;
    /**
     * The same size, 10, is what handleList compares against to decide whether another page may
     * exist.
     */
    private int pageSize = 10;
    /**
     * Shared by reference with the adapter, so it is changed in place (clear, addAll) and followed
     * by notifyDataSetChanged rather than replaced.
     */
    private ArrayList<BBSBean> postList = new ArrayList<>();
    private boolean isRecommendTab = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_ta_post);
        Bundle bundle = getIntent().getExtras();
        // A missing extras bundle makes getString throw; the catch leaves userId null.
        try {
            userId = bundle.getString("userId");
        } catch (Exception e) {
            e.printStackTrace();
        }
        initTitleBar();
        // 保存对应的类型
        isRecommendTab = AppConstants.TAB_TYPE_RECOMMEND.equals(postType);

        initViews();
        // 请求贴子列表
        loadPosts(pageNum);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(CacheMessageEvent cacheMessageEvent) {
        if (cacheMessageEvent != null) {
            if (postType.equals(cacheMessageEvent.getFilename())) {
                BbsCacheManager.saveBbsList(TaPostActivity.this,
                        cacheMessageEvent.getFilename(), (List<BBSBean>) (cacheMessageEvent.getData()));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // 布局完成后获取列表宽度
        postListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself first, so the width is read once per onStart after the list has
                // been measured; before layout, the measured width would be 0.
                postListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int entryWidth = postListView.getMeasuredWidth();
                //设置图片宽度
                postListAdapter.setPicWidth(entryWidth);
            }
        });
    }

    private void initTitleBar() {
        // title的文本
        toolbarHelper.setTitleRes(R.string.personal_homepage_small_title);
        toolbarHelper.setLeftButton(R.drawable.bbs_search_back,
                view -> onBackClick(view));
        toolbarHelper.setBackgroundRes(R.color.colorMainBlueBg);
    }

    private void initViews() {
        postListView = findViewById(R.id.list);
        postListView.setLayoutManager(new CustomLinearLayoutManager(TaPostActivity.this,
                LinearLayoutManager.VERTICAL, false));
        postListView.setLoadMoreView(R.layout.layout_list_loadingmore);
        // Load-more ignores the page number the view reports and requests pageNum instead.
        postListView.setOnLoadMoreListener((page, totalItemsCount) -> onLoadMore(page, totalItemsCount));
        postListView.setRefreshListener(layout -> onRefresh(layout));
        postListAdapter = new BbsAdapter(this, this.postType,
                this.postList, BbsConstants.POST_LIST_TYPE);
        postListAdapter.setOnItemClickListener((view, i) -> onPostClick(view, i));
        postListView.setAdapter(postListAdapter);
        // Shows the empty view until the first response says otherwise.
        postListView.showEmptyView();
        postListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        postListView.post(() -> stopRefresh());
    }


    /**
     * 监听返回点击事件
     */
    private void onBackClick(View view) {
        // 推出页面
        finish();
    }

    private void onRefresh(PtrFrameLayout frame) {
        // Hides the empty view and reloads page 1, which clears the list when the response
        // arrives.
        postListView.hideEmptyView();
        loadPosts(1);
    }

    private void stopRefresh() {
        postListView.refresh();
    }

    private void onLoadMore(int page, int totalItemsCount) {
        loadPosts(pageNum);
    }

    private boolean isRecommendType() {
        return postType == "recommend-2" ||
                postType == "con" ||
                postType == "follow" ||
                postType == "new";
    }

    private void onPostClick(View view, int position) {
        // The bundle from BundleUtils gets the post view URL and message id added; a bad position
        // or any other failure is caught and only printed.
        try {
            Bundle bundle = BundleUtils.createPostBundle(this, postList.get(position));
            bundle.putString("openUrl", EnvironmentConfig.clubPostViewUrl);
            bundle.putString("message_id", String.valueOf(postList.get(position).getMessageId()));
            jumpToActivityWithBundle(PostInfoActivity.class, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * pageNo 1 replaces the list's contents, and any other value appends to them.
     */
    private void loadPosts(final int pageNo) {
        String latestTime = "";
        if (pageNo != 1) {
            if (postList != null && postList.size() > 0) {
                latestTime = postList.get(postList.size() - 1).getPublishTime();
            }
        }
        ForumApi.getUserPosts(userId, pageNo, pageSize,
                new ResultCallback() {

                    @Override
                    public void onFailure(Object failObj) {
                        // A failure stops the refresh indicator and toasts a network error on the
                        // UI thread.
                        super.onFailure(failObj);
                        runOnUiThread(()-> showNetworkError());
                    }

                    private void showNetworkError() {
                        postListView.refreshComplete();
                        ToastUtils.showText(TaPostActivity.this,
                                TaPostActivity.this.getString(R.string.network_error));
                    }

                    @Override
                    public void onSuccess(final Object obj) {
                        // The refresh indicator is stopped for every success callback, whatever
                        // the result code, and also when the object is not an HttpResult.
                        runOnUiThread(()->finishRefresh());
                        if (obj instanceof HttpResult) {
                            final HttpResult result = (HttpResult) obj;
                            // Only code 200 changes the list; other codes toast the server's
                            // message.
                            if (result.getCode() == 200) {
                                // 取出列表信息
                                final ArrayList<BBSBean> list;
                                // 取出所有消息
                                if (!TextUtils.isEmpty(result.optString("data"))) { // 服务端可能会有返回空数据
                                    // The whole response text is parsed with a typed TypeToken to
                                    // get the message list; the local named postList shadows the
                                    // field, which is why the UI block below qualifies the field
                                    // with TaPostActivity.this.
                                    Gson gsonBuilder = new GsonBuilder().create();
                                    XTHttpResponse<BBSListBean> postList = gsonBuilder.fromJson(result.getResponseText(),
                                            new TypeToken<XTHttpResponse<BBSListBean>>() {
                                            }.getType());
                                    BBSListBean postListInfo = postList.getData();
                                    list = (ArrayList<BBSBean>) postListInfo.getMessageList();
                                } else {
                                    // Empty data yields an empty page, which still advances
                                    // pageNum and turns load-more off.
                                    list = new ArrayList<>();
                                }
                                runOnUiThread(() -> {
                                    if (TaPostActivity.this.postList == null) {
                                        TaPostActivity.this.postList = new ArrayList<>();
                                    }
                                    if (pageNo == 1) {
                                        // 如果是第一页则清空
                                        TaPostActivity.this.postList.clear();
                                        // Resetting to 1 before the increment below leaves pageNum
                                        // at 2 after any first-page load.
                                        TaPostActivity.this.pageNum = pageNo;
                                    }
                                    TaPostActivity.this.postList.addAll(list);
                                    TaPostActivity.this.pageNum = TaPostActivity.this.pageNum + 1;
                                    handleList(list);
                                });

                            } else {
                                runOnUiThread(() -> showServerMessage(result));
                            }
                        }
                    }

                    private void showServerMessage(HttpResult result) {
                        ToastUtils.showText(TaPostActivity.this, result.optString("message"));
                    }

                    private void finishRefresh() {
                        postListView.refreshComplete();
                    }

                    // Compares against 10, the pageSize: a full page means more may follow, while
                    // 9 or 0 items turn load-more off. The empty view depends on the accumulated
                    // list, not on this page.
                    private void handleList(ArrayList<BBSBean> list) {
                        /**
                         * 如果有10条，把滑动加载打开
                         * 如果小于10条，把滑动加载关闭
                         * 如果没有数据了，那么显示空页面
                         */
                        if (list != null && list.size() == 10) {
                            postListView.reenableLoadmore();
                        } else {
                            postListView.disableLoadmore();
                        }
                        postListAdapter.notifyDataSetChanged();
                        if (postList != null && postList.size() == 0) {
                            postListView.showEmptyView();
                        } else {
                            postListView.hideEmptyView();
                        }
                    }
                });
    }


    @Override
    public void onTabReselected() {
        // findFirstCompletelyVisibleItemPosition returns -1 (RecyclerView.NO_POSITION) when no
        // item is fully visible, which leads to a scroll to the top rather than a reload.
        LinearLayoutManager layoutManager = ((LinearLayoutManager) postListView.getLayoutManager());
        int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();

        // Reselecting while already at the top reloads page 1; otherwise it only scrolls up.
        if (firstVisibleItem == 0) {
            loadPosts(1);
        } else {
            postListView.scrollVerticallyToPosition(0);
        }

    }


    @Override
    public void onTypeChanged(String type) {
        // Compares the new type with postType instead of storing it, so postType itself does not
        // change here.
        isRecommendTab = type.equals(postType);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BBSMessageEvent d) {
        if ("attention".equals(d.getType())) {
            // Follow changes apply to every post by the same user, whereas the like and comment
            // changes below stop at the first post with a matching message id.
            for (int i = 0; i < postList.size(); i++) {
                if (postList.get(i).getUserId().equals(d.getBbsBean().getUserId())) {
                    postList.get(i).setIsFollow(d.getBbsBean().getIsFollow());
                }
            }
            postListAdapter.notifyDataSetChanged();
        } else {

            if ("islike".equals(d.getType()) || "comment".equals(d.getType())) {
                for (int i = 0; i < postList.size(); i++) {
                    if (postList.get(i).getMessageId() == d.getBbsBean().getMessageId()) {
                        postList.get(i).setLikesNumStr(d.getBbsBean().getLikesNumStr());
                        postList.get(i).setLike(d.getBbsBean().isLike());
                        postList.get(i).setCommentNumStr(d.getBbsBean().getCommentNumStr());
                        break;
                    }
                }
                postListAdapter.notifyDataSetChanged();
            } else if ("bbs_refresh_tab_new".equals(d.getType())) {
                if (postType == "new" || postType == "my_pub") {
                    loadPosts(1);
                }
            }


        }
    }
}
