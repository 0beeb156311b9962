/*
 * Paged list of news results for one keyword, which arrives in the intent extra "keyword". The
 * first page is requested in onCreate. Pull-to-refresh goes back to page 1, and load-more asks for
 * the next page only when the last response held a full page. handleNewsResult adds each
 * successful page to newsList, clearing the list first on page 1, and advances currentPage. It
 * then switches between the list, the recycler's own empty view and the screen's no-data layout.
 * Tapping an item opens the post view for that item's content id.
 */
package com.zalvolio.sitech.module.bbs;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.adapter.SearchNewsAdapter;
import com.zalvolio.sitech.model.bean.SearchKeyword;
import com.zalvolio.sitech.module.base.BaseMvpActivity;
import com.zalvolio.sitech.net.config.EnvironmentConfig;
import com.zalvolio.sitech.presenter.SearchResultPresenter;
import com.zalvolio.sitech.util.StatusBarUtils;
import com.zalvolio.sitech.util.ToastUtils;
import com.zalvolio.sitech.view.CustomLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class BBSSearchNewsActivity extends BaseMvpActivity<SearchTopicContract.SearchTopicPresenter> implements SearchTopicContract.SearchTopicView, View.OnClickListener {

    private UltimateRecyclerView resultRecycler;
    private LinearLayout emptyView;
    private SearchNewsAdapter newsAdapter;
    private Handler handler3;
    /**
     * Shared with the adapter; positions reported by the item click handler index into this list.
     */
    private List<SearchKeyword.NewsInfo> newsList = new ArrayList<>();
    /**
     * Page number for the next request; it is incremented after each successful response, so it
     * reads 2 once page 1 has arrived.
     */
    private int currentPage = 1;
    private int pageSize = 10;
    /**
     * Only the first request sends this offset; load-more and refresh pass 0.
     */
    private int offset = 0;
    private String sortOrder = "0";
    private String keyword;
    private Context context;
    private AppCompatTextView keywordText;
    private SearchKeyword searchResult;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbs_search_news);
        StatusBarUtils.applyStatusBarStyle(this);
        // getExtras() must be non-null, so the screen must be started with a Bundle holding
        // "keyword", as the main search screen does.
        keyword = getIntent().getExtras().getString("keyword");
        context = this;
        setupBackButton();
        initViews();
        // The first request passes true as its last argument; load-more and refresh pass false.
        presenter.searchTopics(currentPage, pageSize, offset, keyword, sortOrder, true);
    }

    private void setupBackButton() {
        toolbarHelper.setLeftButton(R.drawable.bbs_search_back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        keywordText = findViewById(R.id.id_tv_search_content);
        keywordText.setText(keyword);
        emptyView = findViewById(R.id.base_no_data);
        handler3 = new Handler();
        resultRecycler = findViewById(R.id.recycler_view);
        newsAdapter = new SearchNewsAdapter(context, newsList);
        resultRecycler.setLayoutManager(new CustomLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        resultRecycler.reenableLoadmore();
        emptyView.setVisibility(View.GONE);
        resultRecycler.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                // Requests the next page only when the last response carried at least pageSize
                // (10) items. A page of 7 items, or a null at any level, stops further loading.
                if (searchResult != null && searchResult.getData() != null &&
                    searchResult.getData().getNews() != null &&
                    searchResult.getData().getNews().getNewsList() != null &&
                    searchResult.getData().getNews().getNewsList().size() >= pageSize) {
                    presenter.searchTopics(currentPage, pageSize, 0, keyword, sortOrder, false);
                }

            }
        });
        resultRecycler.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {


            @Override
            public void onRefresh() {
                // Back to page 1 with a copy of the list, so handleNewsResult clears it and the
                // adapter receives the new list, while taps meanwhile find the items shown.
                currentPage = 1;
                newsList = new ArrayList<>(newsList);
                resultRecycler.setRefreshing(currentPage == 1);
                presenter.searchTopics(currentPage, pageSize, 0, keyword, sortOrder, false);
            }
        });
        newsAdapter.setItemClickListener(new SearchNewsAdapter.NewsClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle bundle = new Bundle();
                bundle.putString("openUrl", EnvironmentConfig.clubPostViewUrl);
                // Reads the content id from newsList at the tapped position, with no guard around
                // the lookup.
                bundle.putString("message_id", newsList.get(position).getContentId());
                jumpToActivityWithBundle(PostInfoActivity.class, bundle);

            }
        });
        resultRecycler.setAdapter(newsAdapter);
        resultRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    private void handleNewsResult(SearchKeyword searchKeyword) {
        // The code must be non-null: a switch on a null String throws NullPointerException.
        String code = searchKeyword.getCode();
        switch (code) {
            case "200":
                List<SearchKeyword.NewsInfo> newsInfoList = null;
                // A missing data or news level is caught, leaving newsInfoList null so that this
                // page adds nothing.
                try {
                    newsInfoList = searchKeyword.getData().getNews().getNewsList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // On page 1 the list is cleared before adding, so a refresh replaces the items
                // instead of appending to them.
                if (currentPage == 1) {
                    newsList.clear();
                }
                if (newsInfoList != null) {
                    newsList.addAll(newsInfoList);
                }
                // Advanced even when the page was empty.
                currentPage++;
                newsAdapter.updateNews(newsList, keyword);
                newsAdapter.notifyDataSetChanged();
                // An empty page with nothing shown yet gives the recycler's empty view; an empty
                // page after earlier items gives a "no more" toast. A null list falls through to
                // hideEmptyView.
                if (newsInfoList != null && newsInfoList.size() == 0) {
                    if (newsList.size() == 0) {
                        resultRecycler.showEmptyView();
                    } else {
                        ToastUtils.showToastMessage(this, "暂无更多信息");
                    }
                } else {
                    resultRecycler.hideEmptyView();
                }
                // currentPage == 2 means the page just handled was page 1. For example, if page 1
                // returns 0 items, currentPage goes from 1 to 2 and the list stays empty, so the
                // no-data layout replaces the recycler.
                if (currentPage == 2 && (newsList == null || newsList.size() == 0)) {
                    emptyView.setVisibility(View.VISIBLE);
                    resultRecycler.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    resultRecycler.setVisibility(View.VISIBLE);
                }
                break;
            default:
                // A failure on page 1 shows the no-data layout; a later failure keeps the list and
                // only toasts the server message.
                if (currentPage == 1) {
                    emptyView.setVisibility(View.VISIBLE);
                    resultRecycler.setVisibility(View.GONE);
                }
                ToastUtils.showToastMessage(BBSSearchNewsActivity.this, searchKeyword.getMessage());
                break;
        }
    }

    @Override
    public void setLoadingVisible(boolean isLoading) {
        super.setLoadingVisible(isLoading);
    }

    @Override
    public void showSearchResult(SearchKeyword searchKeyword) {
        // Stored before the null check, so a null response clears it and the load-more guard then
        // stops further loading.
        searchResult = searchKeyword;
        if (searchKeyword == null) {
            return;
        }

        runOnUiThread(() -> { handleNewsResult(searchKeyword); });
    }

    @Override
    public void navigateTo(Class activity) {

    }

    @Override
    protected SearchTopicContract.SearchTopicPresenter createPresenter() {
        return new SearchResultPresenter();
    }

    @Override
    public void showToast5(String message) {
        super.showToast5(message);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
