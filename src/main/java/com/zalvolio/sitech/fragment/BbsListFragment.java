/*
 * Shows a paged, pull-to-refresh list of forum posts for the category passed in the "type"
 * argument. onCreateView reads the arguments and builds the list only once. initRecyclerView fills
 * the list from the disk cache for cacheable types and then starts a refresh. loadPosts parses
 * each page on the callback thread but changes bbsList, page and the views on the UI thread. A
 * page-1 reply replaces the list and, for cacheable types, posts a CacheMessageEvent that the
 * background subscriber here writes to disk. EventBus events from other screens update follow,
 * like, comment and deletion state in place, or trigger reloads.
 */
package com.zalvolio.sitech.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ForumApi;
import app.http.HttpResult;
import app.session.UserInfoStore;
import analytics.events.TraceReporter;
import bbs.cache.BbsCacheManager;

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
import com.zalvolio.sitech.module.bbs.PostInfoActivity;
import com.zalvolio.sitech.net.config.EnvironmentConfig;
import com.zalvolio.sitech.util.BundleUtils;
import com.zalvolio.sitech.view.CustomLinearLayoutManager;
import com.zalvolio.sitech.view.XTPtrRecyclerView;

import listener.TopicTabListener;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.util2.Logger2;
import common.ResultCallback;
import common.ThreadUtils;

/**
 * 论坛列表
 */

public class BbsListFragment extends Fragment implements TopicTabListener {
    private View rootView;
    private XTPtrRecyclerView recyclerView;
    private BbsAdapter adapter;
    /**
     * Category key taken from the "type" argument; it must be non-null because several methods
     * call type.equals.
     */
    private String type = "";
    /**
     * Next page number to request; a page-1 reply resets it to 1, and it goes up only when a page
     * returns at least one post.
     */
    private int page = 1;
    private ArrayList<BBSBean> bbsList = new ArrayList<>();
    /**
     * True while the tab type last reported through onTypeChanged equals this fragment's type; it
     * starts true only for the TYPE_SI_CHE_TAB type.
     */
    private boolean typeMatched = false;
    private boolean showDelete = false;
    private boolean showReadNum = false;

    /**
     * 获取请求所的key
     */
    private String getRequestKey() {
        // The "member" list is keyed per user so each user gets a separate cache. For example,
        // type "member" with user id "42" gives "member42". Every other type uses the type string
        // unchanged.
        return type.equals("member") ? type.concat(UserInfoStore.getInstance().getUser().getUserId()) : type;
    }

    /**
     * 初始化列表控件
     */
    private void initRecyclerView() {
        recyclerView = rootView.findViewById(R.id.list);
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setLoadMoreView(R.layout.layout_list_loadingmore);
        recyclerView.setOnLoadMoreListener((itemsCount, moreItemsCount) -> {
            loadNextPage(itemsCount, moreItemsCount);
        });
        recyclerView.showLoadMoreItemNum = 2;
        recyclerView.bindRefreshListener(ptr -> {
            onRefresh(ptr);
        }, "bbs_list_" + type);
        if (isCacheable()) {
            // The cache is loaded before the adapter is created, so the adapter is built over this
            // list; later loads clear it and add to it in place.
            bbsList = BbsCacheManager.loadBbsList(getActivity(), getRequestKey());
        }
        adapter = new BbsAdapter(getActivity(), type, bbsList, showDelete, showReadNum);
        adapter.setOnItemClickListener((view, position2) -> {
            onItemClick(view, position2);
        });
        recyclerView.setAdapter(adapter);
        // The list starts showing the empty view; updateList hides it once the list holds posts.
        recyclerView.showEmptyView();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // Posting defers the first refresh until the view has been attached and laid out.
        recyclerView.post(() -> {
            autoRefresh();
        });

    }

    /**
     * 请求列表数据
     */
    private void loadPosts(final int localPageNum) {
        // Pages after the first send the publish time of the last loaded post, together with the
        // page number. Page 1, or an empty list, sends an empty string.
        String recordedDate = "";
        if (localPageNum != 1 && bbsList != null && bbsList.size() > 0) {
            recordedDate = bbsList.get(bbsList.size() - 1).getPublishTime();
        }
        ForumApi.getPostList(type, localPageNum, recordedDate, new ResultCallback() {
            @Override
            public void onFailure(Object result) {
                super.onFailure(result);
                // The callback can arrive after the fragment is detached; in that case no toast is
                // shown and the refresh indicator is left as it is.
                if (getActivity() != null) {
                    ThreadUtils.runOnUiThread(() -> {
                        showNetworkError();
                    });
                }
            }

            @Override
            public void onSuccess(final Object result) {
                // The refresh indicator is stopped for every success callback, before the response
                // code is checked.
                ThreadUtils.runOnUiThread(() -> {
                    finishRefresh();
                });
                // Parsing happens on the callback's thread. List changes and view updates go
                // through runOnUiThread.
                if (result instanceof HttpResult) {
                    HttpResult resultT = (HttpResult) result;
                    if (resultT.getCode() == 200) {
                        ArrayList<BBSBean> loadRecommendData = new ArrayList<>();
                        // An empty "data" field leaves loadRecommendData as an empty list. A
                        // page-1 reply then clears the list and shows the empty view.
                        if (!TextUtils.isEmpty(resultT.optString("data"))) {
                            GsonBuilder builder = new GsonBuilder();
                            Gson gson = builder.create();
                            XTHttpResponse<BBSListBean> pageData = gson.fromJson(((HttpResult) result).getResponseText(), new TypeToken<XTHttpResponse<BBSListBean>>() {
                            }.getType());

                            loadRecommendData = (ArrayList<BBSBean>) pageData.getData().getMessageList();
                        }

                        // An effectively final copy so the UI-thread lambda can capture it.
                        ArrayList<BBSBean> finalLoadRecommendData = loadRecommendData;
                        ThreadUtils.runOnUiThread(() -> {
                        if (bbsList == null) {
                            bbsList = new ArrayList<>();
                        }
                        // Page 1 replaces the list, and only that page's posts are sent to the
                        // cache.
                        if (localPageNum == 1) {
                            bbsList.clear();
                            page = localPageNum;
                            if (isCacheable()) {
                                EventBus.getDefault().post(new CacheMessageEvent("type_bbs_save_2_cache", finalLoadRecommendData, type));
                            }
                        }
                        bbsList.addAll(finalLoadRecommendData);
                        // For example, a refresh returning 10 posts sets page to 1 and then to 2,
                        // so the next load-more asks for page 2. An empty page leaves page
                        // unchanged, so the next load-more asks for the same page again.
                        if (finalLoadRecommendData != null && finalLoadRecommendData.size() > 0) {
                            page++;
                        }
                        // The list data is updated even when the fragment is detached; only the
                        // view refresh is skipped.
                        if (BbsListFragment.this.isAdded()) {
                            updateList(finalLoadRecommendData);
                        }
                        });
                    } else {
                        ThreadUtils.runOnUiThread(() -> {
                            showServerError(resultT);
                        });
                    }
                }
            }

            private void finishRefresh() {
                recyclerView.refreshComplete();
            }


            private void showNetworkError() {
                recyclerView.refreshComplete();
                ToastUtils.showText(getActivity(), getString(R.string.network_error));
            }

            private void showServerError(HttpResult result) {
                ToastUtils.showText(getActivity(), result.optString("message"));
            }

            private void updateList(ArrayList<BBSBean> loadRecommendData) {
                TextView loadMoreText = adapter.getCustomLoadMoreView().findViewById(R.id.load_more_text);
                // A page of exactly 10 posts is taken to mean more may follow. Any other size
                // shows "no more data"; for example, a page of 7 posts ends paging text-wise.
                if (loadRecommendData == null || loadRecommendData.size() != 10) {
                    if (loadMoreText != null) {
                        loadMoreText.setText(getString(R.string.text_no_more_data));
                    }

                } else {
                    if (loadMoreText != null) {
                        loadMoreText.setText(getString(R.string.text_loading_more));
                    }
                }
                adapter.notifyDataSetChanged();
                // The empty view depends on the whole list, not on the size of the last page.
                if (bbsList != null && bbsList.size() == 0) {
                    recyclerView.showEmptyView();
                } else {
                    recyclerView.hideEmptyView();
                }
            }
        });
    }

    /**
     * 是否需要缓存
     */
    private boolean isCacheable() {
        // Only these five types are cached; any other type starts empty and loads from the
        // network.
        boolean isCache = "recommend-2".equals(type) || "member".equals(type) || "con".equals(type)
                || "follow".equals(type) || "new".equals(type);
        return isCache;
    }

    /**
     * 加载下一页数据
     */
    private void loadNextPage(int itemsCount, int moreItemsCount) {
        // The item counts from the listener are ignored; the page field alone chooses which page
        // to load.
        loadPosts(page);
    }

    /**
     * 下拉刷新回调
     */
    private void onRefresh(PtrFrameLayout ptrFrameLayout) {
        // The empty view is hidden before the reload; updateList shows it again if the list is
        // still empty.
        recyclerView.hideEmptyView();
        loadPosts(1);
    }

    /**
     * item点击回调函数
     */
    private void onItemClick(View view, int position) {
        // The position indexes bbsList directly, so adapter positions must match the list order.
        Bundle bundle = BundleUtils.buildPostBundle(getActivity(), bbsList.get(position));
        bundle.putInt("postion", position);
        bundle.putString("openUrl", EnvironmentConfig.clubPostViewUrl);
        bundle.putString("message_id", String.valueOf(bbsList.get(position).getMessageId()));
        ((BaseActivity) getActivity()).launchActivity(PostInfoActivity.class, bundle);
        TraceReporter.reportClickWithParam(BbsListFragment.class, "forum_glance", "tipId", bbsList.get(position).getMessageId());
    }

    private void autoRefresh() {
        recyclerView.refresh();
    }

    // 再次点击tab：已在顶部则刷新，否则滚动到顶部
    @Override
    public void onTabReselected() {
        if (recyclerView == null) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // This returns 0 only when the first row is fully visible, and -1 when no row is. In those
        // cases page 1 is reloaded without the pull animation when at the top, and otherwise the
        // list just scrolls to the top.
        int postion = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (postion == 0) {
            loadPosts(1);
        } else {
            recyclerView.scrollVerticallyToPosition(0);
        }
    }


    @Override
    public void onTypeChanged(String type) {
        typeMatched = type.equals(this.type);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across view recreation, so arguments are read and the list is built
        // only on the first call; later calls reuse the same adapter and data.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_list_type1, null);
            this.type = getArguments().getString("type");
            // getBoolean returns false when a key is absent, so both flags default to off.
            try {
                showDelete = getArguments().getBoolean("show_delete");
                showReadNum = getArguments().getBoolean("show_read_num");
            } catch (Exception e) {
                e.printStackTrace();
            }
            typeMatched = AppConstants.TYPE_SI_CHE_TAB.equals(this.type);
            initRecyclerView();
        }
        // Registration is checked because this runs on every view creation; onDestroyView
        // unregisters to match.
        if (!EventBus.getDefault().isRegistered(this)) {
            // 消息事件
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
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener removes itself on its first call, so the picture width is set from the
        // laid-out list width once per onStart.
        final ViewTreeObserver vto = recyclerView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int width = recyclerView.getMeasuredWidth();
                adapter.setPicWidth(width);
            }
        });
    }

    /**
     * Runs on a background thread so the disk write stays off the main thread. Every registered
     * list fragment receives the event, but only the one whose type matches the event's filename
     * saves it, under its own request key.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(CacheMessageEvent event) {
        if (event != null) {
            if ("type_bbs_save_2_cache".equals(event.getTag()) && type.equals(event.getFilename())) {
                BbsCacheManager.saveBbsList(getActivity(), getRequestKey(), (List<BBSBean>) event.getData());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BBSMessageEvent event) {
        // Every post by the same user is updated (there is no break), because one user can have
        // several posts in the list.
        if ("attention".equals(event.getType())) {
            for (int i = 0; i < bbsList.size(); i++) {
                // 同一用户更新关注状态
                if (bbsList.get(i).getUserId().equals(event.getBbsBean().getUserId())) {
                    bbsList.get(i).setIsFollow(event.getBbsBean().getIsFollow());
                }
            }
            adapter.notifyDataSetChanged();
        } else if ("islike".equals(event.getType()) || "comment".equals(event.getType())) {
            // Like and comment counts are copied to the first post with a matching message id, and
            // then the loop stops.
            for (int i = 0; i < bbsList.size(); i++) {
                // 相同id才设置点赞信息
                if (bbsList.get(i).getMessageId() == event.getBbsBean().getMessageId()) {
                    bbsList.get(i).setLikesNumStr(event.getBbsBean().getLikesNumStr());
                    bbsList.get(i).setLike(event.getBbsBean().isLike());
                    bbsList.get(i).setCommentNumStr(event.getBbsBean().getCommentNumStr());
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        } else if ("bbs_refresh_tab_new".equals(event.getType())) {
            // A new-post refresh reloads page 1 only in the "new" and "my_pub" lists.
            if ("new".equals(type) || "my_pub".equals(type)) {
                loadPosts(1);
            }
        } else if ("bbs_refresh_tab_find".equals(event.getType())) {

            // After a 200 ms delay the list scrolls to the top, and the refresh is posted so it
            // runs after the scroll request.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger2.debug("", "bbsListFragment 接收2");
                    recyclerView.scrollVerticallyToPosition(0);
                    recyclerView.post(()->{
                        recyclerView.refresh();
                    });
                }
            }, 200);

        } else if ("delete_post".equals(event.getType())) {
            for (int i = 0; i < bbsList.size(); i++) {
                if (bbsList.get(i).getMessageId() == event.getBbsBean().getMessageId()) {
                    bbsList.remove(i);
                }
            }
            adapter.notifyDataSetChanged();
            // The empty view is toggled after a deletion, so removing the last post shows it.
            if (bbsList != null && bbsList.size() == 0) {
                recyclerView.showEmptyView();
            } else {
                recyclerView.hideEmptyView();
            }
        }

    }

}
