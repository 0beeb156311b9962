/*
 * Shows paged user search results for a keyword passed in the launching intent, and opens a user's
 * home page when a row is tapped. onCreate requests page 1, and each response arrives in
 * showSearchResult, which keeps it in searchResult and renders it on the UI thread.
 * renderSearchResult replaces the list on page 1 and appends on later pages, advancing pageIndex
 * after every successful response. Load-more asks for the next page only after a full page, and
 * pull-to-refresh restarts from page 1.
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
import com.zalvolio.sitech.adapter.UserSearchAdapter2;
import com.zalvolio.sitech.model.bean.SearchKeyword;
import com.zalvolio.sitech.module.base.BaseMvpActivity;
import com.zalvolio.sitech.presenter.SearchResultPresenter;
import com.zalvolio.sitech.util.StatusBarUtils;
import com.zalvolio.sitech.util.ToastUtils;
import com.zalvolio.sitech.view.CustomLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class BBSSearchUserActivity extends BaseMvpActivity<SearchTopicContract.SearchTopicPresenter> implements SearchTopicContract.SearchTopicView, View.OnClickListener {

    private UltimateRecyclerView recyclerView;
    private LinearLayout noDataLayout;
    private AppCompatTextView keywordTextView;
    private Handler handler4;
    private String keyword;
    private Context context;
    private UserSearchAdapter2 userAdapter;
    /**
     * Users from all pages loaded so far, in arrival order; tapped row positions index into it.
     */
    private List<SearchKeyword.UserInfo> userList = new ArrayList<SearchKeyword.UserInfo>();
    /**
     * Last response received, possibly null; the load-more listener reads its user count.
     */
    private SearchKeyword searchResult;
    /**
     * pageIndex is the next page to request. It starts at 1, grows by one after each successful
     * response and goes back to 1 on refresh. pageSize also sets the threshold for loading more.
     */
    private int pageIndex = 1, pageStart = 0, pageSize = 10;
    private String searchType = "1";

    private void setupToolbar() {
        toolbarHelper.setLeftButton(R.drawable.bbs_search_back,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BBSSearchUserActivity.this.finish();
                    }
                });
    }

    private void initViews() {
        keywordTextView = findViewById(R.id.id_tv_search_content);
        keywordTextView.setText(keyword);
        noDataLayout = findViewById(R.id.id_ll_no_data);
        handler4 = new Handler();
        recyclerView = findViewById(R.id.recycler_view);
        userAdapter = new UserSearchAdapter2(context, userList);
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(BBSSearchUserActivity.this, LinearLayoutManager.VERTICAL, false));
        recyclerView.reenableLoadmore();
        noDataLayout.setVisibility(View.GONE);
        recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                // Only request another page when the last one was full
                if (searchResult != null && searchResult.getData() != null && searchResult.getData().getUser() != null
                        && searchResult.getData().getUser().getUserList() != null
                        && searchResult.getData().getUser().getUserList().size() >= pageSize) {
                    // Example with pageSize 10: page 1 returns 10 users, pageIndex is now 2 and
                    // page 2 is requested. Page 2 returns 4, so the next load-more sends nothing.
                    presenter.searchTopics(pageIndex, pageStart, pageSize, keyword, searchType, false);
                }
            }
        });
        recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                // Swaps in a copy, so the clear() in renderSearchResult empties this new list
                // rather than the list object the adapter was last given.
                userList = new ArrayList<>(userList);
                // pageIndex was just reset, so this always turns the refresh indicator on.
                recyclerView.setRefreshing(pageIndex == 1);
                presenter.searchTopics(pageIndex, pageStart, pageSize, keyword, searchType, false);
            }
        });
        userAdapter.setOnItemClickListener(new UserSearchAdapter2.UserSearchItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                Bundle b = new Bundle();
                // The tapped row's userId is passed to the home page under the key "userId".
                b.putString("userId", userList.get(position).getUserId());
                BBSSearchUserActivity.this.jumpToActivityWithBundle(PersonalHomepageActivity.class, b);

            }
        });
        recyclerView.setAdapter(userAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    private void renderSearchResult(SearchKeyword searchKeyword) {
        switch (searchKeyword.getCode()) {
            case "200":
                List<SearchKeyword.UserInfo> users = null;
                try {
                    // Any null along the response chain throws here and is caught, leaving users
                    // null.
                    users = searchKeyword.getData().getUser().getUserList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Captured before pageIndex++ below, so it still describes the page this response
                // answers.
                boolean firstPage = pageIndex == 1;
                if (firstPage) {
                    userList.clear();
                }
                if (users != null) {
                    this.userList.addAll(users);
                }
                pageIndex++;
                userAdapter.updateData(userList, keyword);
                userAdapter.notifyDataSetChanged();
                // Only a non-null empty list shows the empty view; a failed extraction (null)
                // hides it.
                if (users != null && users.size() == 0) {
                    recyclerView.showEmptyView();
                } else {
                    recyclerView.hideEmptyView();
                }
                // On page 1 an empty result swaps the list for the no-data layout; later pages
                // always keep the list visible, even when they add nothing.
                if (firstPage) {
                    if (userList == null || userList.size() == 0) {
                        noDataLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        noDataLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                } else {
                    noDataLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                break;
            default:
                // A failure on the first page shows the no-data layout; on later pages the loaded
                // rows stay visible. Both cases show the response message as a toast.
                if (pageIndex == 1) {
                    noDataLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
                ToastUtils.showToastMessage(this, searchKeyword.getMessage());
                break;
        }
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        super.setLoadingVisible(visible);
    }

    @Override
    public void showSearchResult(SearchKeyword result) {
        // Stored before the null check, so a null response also stops load-more until a non-null
        // one arrives; rendering is posted to the UI thread.
        this.searchResult = result;
        if (searchResult == null) {
            return;
        }
        runOnUiThread(() -> renderSearchResult(result));
    }

    @Override
    public void navigateTo(Class activity) {

    }

    @Override
    protected SearchTopicContract.SearchTopicPresenter createPresenter() {
        return new SearchResultPresenter();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbs_search_user);
        StatusBarUtils.setStatusBar(this);
        // The launching intent must carry extras; getExtras() returns null otherwise and this line
        // throws.
        keyword = getIntent().getExtras().getString("keyword");
        context = this;
        setupToolbar();
        initViews();
        // Initial request for page 1 with the keyword; the last argument is true here but false
        // for load-more and refresh.
        presenter.searchTopics(pageIndex, pageStart, pageSize, keyword, searchType, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void showToast5(String content) {
        super.showToast5(content);
    }
}
