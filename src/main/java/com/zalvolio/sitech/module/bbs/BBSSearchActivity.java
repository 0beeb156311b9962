/*
 * Forum search screen: it shows saved search history and popular keywords as tappable chips, runs
 * a keyword search through the presenter, and lists the matching news items and users with their
 * totals. The keyboard search action, a history chip and a popular chip all follow the same steps:
 * save the keyword for the current user, reload history, run the search, then report an analytics
 * click. The presenter's callbacks (showHistory, showSearchResult, showPopularKeywords) post their
 * view changes with runOnUiThread so they run on the main thread. The latest result is kept in
 * searchResult so that item taps can look up ids by position. Tapping a result header opens a
 * dedicated news or user list screen that carries the typed keyword.
 */
package com.zalvolio.sitech.module.bbs;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.adapter.NewsInfoAdapter;
import com.zalvolio.sitech.adapter.UserSearchAdapter;
import com.zalvolio.sitech.model.bean.PopularSearchKeyword;
import com.zalvolio.sitech.model.bean.SearchKeyword;
import com.zalvolio.sitech.module.base.BaseMvpActivity;
import com.zalvolio.sitech.net.config.EnvironmentConfig;
import com.zalvolio.sitech.presenter.SearchHistoryPresenter;
import com.zalvolio.sitech.util.AppPrefs;
import com.zalvolio.sitech.util.ScreenUtils;
import com.zalvolio.sitech.view.CustomBBSSearchEditText;
import com.zalvolio.sitech.view.WrapLayout;
import app.session.UserInfoStore;
import analytics.events.TraceReporter;
import app.util2.Logger2;

public class BBSSearchActivity extends BaseMvpActivity<SearchContract.SearchPresenter> implements
        SearchContract.SearchView, View.OnClickListener {

    private WrapLayout historyLayout;           //搜索历史记录
    private CustomBBSSearchEditText searchEditText;
    private LinearLayout historyContainer;
    private WrapLayout popularLayout;           //热门搜索
    private LinearLayout popularContainer;
    private LinearLayout resultContainer;
    private ImageView backImage;
    private RelativeLayout newsEntryLayout;
    private RelativeLayout userEntryLayout;
    private AppCompatImageView deleteHistoryImage;
    /**
     * Latest response from showSearchResult, stored even when null; the item click handlers read
     * ids from its news and user lists by adapter position.
     */
    private SearchKeyword searchResult;


    private RecyclerView informationRecycler;
    private RecyclerView userRecycler;
    private NewsInfoAdapter informationAdapter;
    private UserSearchAdapter userAdapter;
    private AppCompatTextView informationCountText;
    private AppCompatTextView userCountText;
    private final long debounceDelay = 200;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbs_search);
        setupBackButton();
        initViews();
        initCommonViews();
        // initViews has already bound the history views by now, so a history result delivered
        // through showHistory finds historyContainer and historyLayout assigned.
        presenter.loadSearchHistory(this);
        presenter.clearSearchHistory();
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
        newsEntryLayout = findViewById(R.id.id_rl_news);
        newsEntryLayout.setOnClickListener(this);
        userEntryLayout = findViewById(R.id.id_rl_user);
        userEntryLayout.setOnClickListener(this);
        deleteHistoryImage = findViewById(R.id.id_iv_delete);
        deleteHistoryImage.setOnClickListener(this);
        historyContainer = findViewById(R.id.id_llayout_search_history);
        historyLayout = findViewById(R.id.id_wraplayout_history);
        historyLayout.setStyle(historyLayout.MODE_TEXT);
        presenter.loadSearchHistory(this);
        popularLayout = findViewById(R.id.id_wraplayout_popular);
        popularContainer = findViewById(R.id.id_llayout_search_popular);
        popularContainer.setOnClickListener(this);
        popularLayout.setStyle(historyLayout.MODE_TEXT);
        searchEditText = findViewById(R.id.id_et_search);
        // Clearing the text hides the result panel and leaves the history and popular sections in
        // view; resultContainer is assigned later in initViews, but this listener only runs on a
        // user action after setup.
        searchEditText.setOnMyClickListener(new CustomBBSSearchEditText.ClearClickListener() {
            @Override
            public void onClear() {
                resultContainer.setVisibility(View.GONE);
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed (returns true); any other action
                // returns false so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ScreenUtils.hideSoftInput(searchEditText);
                    // userId stays empty if reading the current user throws; the exception is
                    // caught, so the keyword is still saved and searched.
                    String userId = "";
                    try {
                        userId = UserInfoStore.getInstance().getUser().getUserId();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Saving comes before the reload so that the history shown next can contain
                    // this keyword; the search call passes fixed string arguments around the typed
                    // keyword.
                    presenter.saveSearch(BBSSearchActivity.this, searchEditText.getText().toString(), userId);
                    presenter.loadSearchHistory(BBSSearchActivity.this);
                    presenter.search("1", "3", "3", searchEditText.getText().toString(), "2");
                    TraceReporter.reportClickWithParam(BBSSearchActivity.class, "search_input text_search", "keyword", searchEditText.getText().toString());
                    return true;
                }
                return false;
            }
        });
        historyContainer.setVisibility(View.GONE);
        popularContainer.setVisibility(View.GONE);

        informationRecycler = findViewById(R.id.id_rv_information);
        // Starts with no data and the current (empty) text. bindSearchResult supplies the list
        // and the keyword to highlight.
        informationAdapter = new NewsInfoAdapter(this, null, searchEditText.getText().toString());
        LinearLayoutManager informationLayoutManager = new LinearLayoutManager(this);
        informationRecycler.setLayoutManager(informationLayoutManager);
        informationLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        informationRecycler.setAdapter(informationAdapter);

        userRecycler = findViewById(R.id.id_rv_user);
        userAdapter = new UserSearchAdapter(this, null);
        LinearLayoutManager userLayoutManager = new LinearLayoutManager(this);
        userRecycler.setLayoutManager(userLayoutManager);
        userLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        userRecycler.setAdapter(userAdapter);
        // Reads the user id at the tapped position from the last stored result; any exception (no
        // result yet, a missing level, a position out of range) is caught and printed, and nothing
        // opens.
        userAdapter.setOnItemClickListener(new UserSearchAdapter.OnUserItemClickListener() {
            @Override
            public void onItemClick(View view, int postion) {
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("userId", searchResult.getData().getUser().getUserList().get(postion).getUserId());
                    jumpToActivityWithBundle(PersonalHomepageActivity.class, bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Opens the post view with the content id at the tapped position in the stored news list;
        // failures are caught the same way as for user taps.
        informationAdapter.setOnItemClickListener(new NewsInfoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("openUrl", EnvironmentConfig.clubPostViewUrl);
                    bundle.putString("message_id", searchResult.getData().getNews().getNewsList().get(position).getContentId());
                    jumpToActivityWithBundle(PostInfoActivity.class, bundle);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        resultContainer = findViewById(R.id.id_llayout_result);
        informationCountText = findViewById(R.id.id_tv_information);
        userCountText = findViewById(R.id.id_tv_user);

    }

    private void hidePopularSection() {
        popularContainer.setVisibility(View.GONE);
    }

    private void hideEmptyPopularSection() {
        popularContainer.setVisibility(View.GONE);
    }

    /**
     * Shows the popular section and rebuilds its chips; every spacing value is given in dp and
     * converted to pixels, and the call differs from the history call only by passing 1 where
     * history passes 0.
     */
    private void renderPopularKeywords(final String[] keywords) {
        popularContainer.setVisibility(View.VISIBLE);
        // Drops the chips from an earlier delivery before the new set is added.
        popularLayout.removeAllViews();
        popularLayout.setItemsArray(keywords, this, ScreenUtils.dp2px(this, 5),
                ScreenUtils.dp2px(this, 4), ScreenUtils.dp2px(this, 3),
                ScreenUtils.dp2px(this, 4), ScreenUtils.dp2px(this, 3),
                ScreenUtils.dp2px(this, 6), 1, ScreenUtils.dp2px(this, 6),
                ScreenUtils.dp2px(this, 7));
        popularLayout.setMarkClickListener(new WrapLayout.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The chip's keyword goes into the edit box first, so the saved keyword, the
                // searched keyword and the highlight keyword read later by bindSearchResult are
                // the same text.
                searchEditText.setText(keywords[position]);
                presenter.saveSearch(BBSSearchActivity.this, searchEditText.getText().toString(), UserInfoStore.getInstance().getUser().getUserId());
                presenter.loadSearchHistory(BBSSearchActivity.this);
                presenter.search("1", "3", "3", searchEditText.getText().toString(), "2");
                TraceReporter.reportClickWithParam(BBSSearchActivity.class, "search_select text_search", "keyword", searchEditText.getText().toString());
            }
        });
    }

    /**
     * 根据搜索历史，隐藏或者显示最近搜索
     *
     * @param historyArray 历史搜索记录
     */
    private void showSearchHistory(final String[] historyArray) {
        // A null array and an empty array both hide the history section.
        if (historyArray == null || historyArray.length == 0) {
            historyContainer.setVisibility(View.GONE);
        } else {
            Logger2.log("", "mLLayoutSearchHistory visible");
            historyContainer.setVisibility(View.VISIBLE);
            historyLayout.removeAllViews();
            historyLayout.setItemsArray(historyArray, this, ScreenUtils.dp2px(this, 5),
                    ScreenUtils.dp2px(this, 4), ScreenUtils.dp2px(this, 3),
                    ScreenUtils.dp2px(this, 4), ScreenUtils.dp2px(this, 3),
                    ScreenUtils.dp2px(this, 6), 0, ScreenUtils.dp2px(this, 6),
                    ScreenUtils.dp2px(this, 7));
            // The handler captures historyArray, so position indexes the array rendered in this
            // call, not a later one.
            historyLayout.setMarkClickListener(new WrapLayout.OnItemClickListener() {

                @Override
                public void onItemClick(int position) {
                    searchEditText.setText(historyArray[position]);
                    presenter.saveSearch(BBSSearchActivity.this, searchEditText.getText().toString(), UserInfoStore.getInstance().getUser().getUserId());
                    presenter.loadSearchHistory(BBSSearchActivity.this);
                    presenter.search("1", "3", "3", searchEditText.getText().toString(), "2");
                    TraceReporter.reportClickWithParam(BBSSearchActivity.class, "search_select text_search", "keyword", searchEditText.getText().toString());
                }
            });
            // The left image's taps go to onClick, where id_img_left either closes the result
            // panel or finishes; this binding happens only when history is non-empty.
            backImage = findViewById(R.id.id_img_left);
            backImage.setOnClickListener(this);
        }
    }

    /**
     * Fills the result panel from one response. The caller only checks that getData() is non-null,
     * so news and user must both be present here. A news total of 12, for example, gives the label
     * "资讯（12）". Both adapters receive their list plus the current edit text as the keyword to
     * highlight.
     */
    private void bindSearchResult(SearchKeyword searchKeyword) {
        resultContainer.setVisibility(View.VISIBLE);
        informationCountText.setText("资讯（" + searchKeyword.getData().getNews().getTotal() + "）");
        userCountText.setText("用户（" + searchKeyword.getData().getUser().getTotal() + "）");
        informationAdapter.refreshData(searchKeyword.getData().getNews().getNewsList(), searchEditText.getText().toString());
        userAdapter.updateData(searchKeyword.getData().getUser().getUserList(), searchEditText.getText().toString());
    }

    @Override
    public void setLoadingVisible(boolean isLoading) {
        super.setLoadingVisible(isLoading);
    }

    @Override
    public void showSearchResult(SearchKeyword searchKeyword) {
        // searchResult is replaced before the null check, so a null response also clears what the
        // item taps will read.
        searchResult = searchKeyword;
        if (searchKeyword == null || searchKeyword.getData() == null) {
            return;
        }
        runOnUiThread(() -> {
            bindSearchResult(searchKeyword);
        });

    }

    @Override
    public void showHistory(String[] historyArray) {
        runOnUiThread(() -> {
           showSearchHistory(historyArray);
        });
    }

    @Override
    public void showPopularKeywords(PopularSearchKeyword popularSearchKeyword) {
        // Schedules the keyboard to appear after 200 ms whenever popular keywords arrive, whether
        // or not any keywords are shown.
        ScreenUtils.showSoftInputDelayed(this,200, searchEditText);
        // A null response, null data or empty data all hide the popular section.
        if (popularSearchKeyword == null || popularSearchKeyword.getData() == null || popularSearchKeyword.getData().size() == 0) {
            runOnUiThread(() -> { hidePopularSection(); });
        } else {
            // Copies the keyword list into an array of the same size for the chip layout and the
            // chip click handler.
            String[] searchKeywords = popularSearchKeyword.getData().toArray(new String[popularSearchKeyword.getData().size()]);
            if (searchKeywords != null && searchKeywords.length != 0) {
                runOnUiThread(() -> { renderPopularKeywords(searchKeywords); });
            } else {
                runOnUiThread(() -> { hideEmptyPopularSection(); });
            }

        }
    }

    @Override
    public void navigateTo(Class activity) {

    }

    @Override
    protected SearchContract.SearchPresenter createPresenter() {
        return new SearchHistoryPresenter();
    }

    @Override
    public void showToast5(String message) {
        super.showToast5(message);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.id_img_left:
                // While results are showing, the first press hides them and returns to history; a
                // press with no results showing closes the screen.
                if (resultContainer.getVisibility() == View.VISIBLE) {
                    resultContainer.setVisibility(View.GONE);
                } else {
                    finish();
                }
                break;
            case R.id.id_iv_delete:
                String userId = "";
                try {
                    userId = UserInfoStore.getInstance().getUser().getUserId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Clears the stored history for this user (an empty id if the user can't be read)
                // and hides the section without asking the presenter to reload.
                AppPrefs.clearBbsSearchHistory(this, userId);
                historyContainer.setVisibility(View.GONE);
                break;
            case R.id.id_rl_news:
                Bundle newsBundle = new Bundle();
                // The detail screens receive the current edit text as "keyword", which may be
                // empty if nothing has been typed.
                newsBundle.putString("keyword", searchEditText.getText().toString());
                jumpToActivityWithBundle(BBSSearchNewsActivity.class, newsBundle);
                break;
            case R.id.id_rl_user:
                Bundle userBundle = new Bundle();
                userBundle.putString("keyword", searchEditText.getText().toString());
                jumpToActivityWithBundle(BBSSearchUserActivity.class, userBundle);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses the soft keyboard before the activity is torn down, so it doesn't stay on
        // screen after leaving.
        ScreenUtils.hideSoftInput(searchEditText);
        super.onDestroy();
    }
}
