/*
 * Runs the mall product search screen: a search box, history and popular-keyword chips, result
 * lists for news and users, and a station list. onCreate inflates the layout and wires every view
 * and listener in initViews, then asks the presenter for the saved history and the popular product
 * keys. The presenter answers through showHistory, onProductKeyLoaded, showStations and
 * showSearchResult, each of which posts its UI work with runOnUiThread. Typed searches, popular
 * chips and history chips all open ProductForKeyActivity with the keyword under "key"; the first
 * two also save the keyword to history and reload it first. setSearchHistoryVisible switches
 * between the history area and the station list.
 */
package com.zalvolio.sitech.module.mall;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.talririx.library.common.view.CommonDialog;
import cn.talririx.library.common.view.ToastUtils;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.adapter.NewsInfoAdapter;
import com.zalvolio.sitech.adapter.StationAdapter;
import com.zalvolio.sitech.adapter.UserSearchAdapter;
import com.zalvolio.sitech.model.bean.ProductKey;
import com.zalvolio.sitech.model.bean.SearchKeyword;
import com.zalvolio.sitech.model.bean.Stations;
import com.zalvolio.sitech.module.base.BaseMvpActivity;
import com.zalvolio.sitech.module.bbs.BBSSearchNewsActivity;
import com.zalvolio.sitech.module.bbs.BBSSearchUserActivity;
import com.zalvolio.sitech.module.bbs.PersonalHomepageActivity;
import com.zalvolio.sitech.module.bbs.PostInfoActivity;
import com.zalvolio.sitech.net.config.EnvironmentConfig;
import com.zalvolio.sitech.presenter.MallSearchPresenter;
import com.zalvolio.sitech.util.ScreenUtils;
import com.zalvolio.sitech.util.AppPrefs;
import com.zalvolio.sitech.view.WrapLayout;

import java.util.List;

import app.session.UserInfoStore;
import app.util2.Logger2;
import common.StringUtils;

/**
 * 商城搜索页
 */
public class MallSearchActivity extends BaseMvpActivity<MallContract.Presenter>
        implements MallContract.View2, View.OnClickListener {
    private AppCompatImageView deleteIcon;
    private LinearLayout historyLayout;
    private EditText searchEdit;
    private WrapLayout historyWrapLayout;
    private RelativeLayout searchHistoryLayout;
    private LinearLayout clearHistoryLayout;
    private TextView cancelView;
    private WrapLayout popularWrapLayout;
    private LinearLayout popularLayout;
    private LinearLayout resultLayout;
    private RecyclerView informationRecycler;
    private AppCompatTextView informationTitle;
    private RecyclerView userRecycler;
    private AppCompatTextView userTitle;
    private RecyclerView stationRecycler;
    private StationAdapter stationAdapter;
    private List<Stations.Data> stations;
    private NewsInfoAdapter newsAdapter;
    private UserSearchAdapter userAdapter;
    private RelativeLayout newsLayout;
    private RelativeLayout userLayout;
    /**
     * Latest result handed to showSearchResult, stored even when it is null or has no data; the
     * user and news click listeners look up their item in it by position.
     */
    private SearchKeyword searchResult;
    /**
     * Delay passed to ScreenUtils.showKeyboardDelayed each time the keyboard is brought back onto
     * the search box.
     */
    private final long delayMillis = 200L;

    private void setupToolbar() {
        initToolbar();
    }

    private void initViews() {
        cancelView = findViewById(R.id.id_tv_cancel);
        cancelView.setOnClickListener(this);
        clearHistoryLayout = findViewById(R.id.id_llayout_clear_history);
        clearHistoryLayout.setOnClickListener(this);
        searchHistoryLayout = findViewById(R.id.id_rlayout_search_history);
        newsLayout = findViewById(R.id.id_rl_news);
        newsLayout.setOnClickListener(this);
        userLayout = findViewById(R.id.id_rl_user);
        userLayout.setOnClickListener(this);

        deleteIcon = findViewById(R.id.id_iv_delete);
        deleteIcon.setOnClickListener(this);

        historyLayout = findViewById(R.id.id_llayout_search_history);
        historyWrapLayout = findViewById(R.id.id_wraplayout_history);
        historyWrapLayout.setStyle(historyWrapLayout.MODE_TEXT);
        // History is requested here and again from onCreate after initViews returns, so
        // showHistory can run twice during startup.
        presenter.loadSearchHistory(this);

        popularWrapLayout = findViewById(R.id.id_wraplayout_popular);
        popularLayout = findViewById(R.id.id_llayout_search_popular);
        popularLayout.setOnClickListener(this);
        // Both chip areas use the same text mode constant, read through historyWrapLayout.
        popularWrapLayout.setStyle(historyWrapLayout.MODE_TEXT);


        searchEdit = findViewById(R.id.id_et_search);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled; returning false for any other
                // action leaves it unconsumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // 如用户输入框内容为空，则取默认内容进行搜索
                    String key = searchEdit.getText().toString().trim();
                    // An empty box falls back to the hint, which showPopularKeywords sets to the
                    // first popular keyword, so pressing search with nothing typed searches that
                    // keyword.
                    if (StringUtils.isEmpty(key)) {
                        if (searchEdit.getHint() != null) {
                            key = searchEdit.getHint().toString().trim();
                        }
                    }
                    // The hint may itself be missing or blank; the user then gets a toast and no
                    // search runs.
                    if (StringUtils.isEmpty(key)) {
                        ToastUtils.show(MallSearchActivity.this, "请输入你要搜索的商品");
                        return false;
                    }
                    ScreenUtils.hideKeyboard(searchEdit);
                    // userId stays "" if the current-user lookup throws, and the history is then
                    // saved under that empty id.
                    String userId = "";
                    try {
                        userId = UserInfoStore.getInstance().getUser().getUserId();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    presenter.saveSearchHistory(MallSearchActivity.this, key, userId);
                    // Reloading straight after the save lets the history chips include the new
                    // keyword when the user comes back to this screen.
                    presenter.loadSearchHistory(MallSearchActivity.this);

                    Bundle args = new Bundle();
                    args.putString("key", key);
                    jumpToActivityWithBundle(ProductForKeyActivity.class, args);
                    return true;
                }
                return false;
            }
        });
        // Both chip areas start hidden; showHistory and onProductKeyLoaded make them visible only
        // when there is data.
        historyLayout.setVisibility(View.GONE);
        popularLayout.setVisibility(View.GONE);
        informationRecycler = findViewById(R.id.id_rv_information);
        // The news adapter starts with no items and the box text as it is at this point;
        // renderSearchResult later passes the current text with each result.
        newsAdapter = new NewsInfoAdapter(this, null, searchEdit.getText().toString());
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        informationRecycler.setLayoutManager(layoutManager);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        informationRecycler.setAdapter(newsAdapter);
        userRecycler = findViewById(R.id.id_rv_user);
        userAdapter = new UserSearchAdapter(this, null);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(this);
        userRecycler.setLayoutManager(layoutManager1);
        layoutManager1.setOrientation(RecyclerView.VERTICAL);
        userRecycler.setAdapter((userAdapter));
        userAdapter.setOnItemClickListener(new UserSearchAdapter.OnUserItemClickListener() {
            @Override
            public void onItemClick(View view, int postion) {
                try {
                    Bundle bundle = new Bundle();
                    // The position indexes the user list of the last searchResult; if that result
                    // or its list is null, or the index is out of range, the exception is caught
                    // and nothing opens.
                    bundle.putString("userId", searchResult.getData().getUser().getUserList().get(postion).getUserId());
                    jumpToActivityWithBundle(PersonalHomepageActivity.class, bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        newsAdapter.setOnItemClickListener(new NewsInfoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("openUrl", EnvironmentConfig.clubPostViewUrl);
                    // Opens the post view with the club post URL and the tapped news item's
                    // content id as "message_id"; a missing result or list is caught the same way
                    // as in the user listener.
                    bundle.putString("message_id", searchResult.getData().getNews().getNewsList().get(position).getContentId());
                    jumpToActivityWithBundle(PostInfoActivity.class, bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        resultLayout = findViewById(R.id.id_llayout_result);
        informationTitle = findViewById(R.id.id_tv_information);
        userTitle = findViewById(R.id.id_tv_user);

        stationRecycler = findViewById(R.id.recycler_view);
        // The station adapter starts with the stations field; showStationList later supplies the
        // real list through setData.
        stationAdapter = new StationAdapter(this, stations);
        stationRecycler.setAdapter(stationAdapter);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        stationRecycler.setLayoutManager(layoutManager2);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (null == editable) {
                    return;
                }
                String keyword = editable.toString();
            }
        });

        stationAdapter.setOnItemClickListener(new StationAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int postion) {
                // Tapping a station switches the screen back to the history area and hides the
                // station list.
                setSearchHistoryVisible(true);
            }
        });
    }

    /**
     * 清除搜索记录
     */
    private void clearSearchHistory(CommonDialog dialog, View view) {
        // The dialog is closed before the stored history is cleared for the current user id.
        dialog.dismiss();
        String userId = "";
        try {
            userId = UserInfoStore.getInstance().getUser().getUserId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppPrefs.clearMallSearchHistory(MallSearchActivity.this, userId);
        // Only the history area is hidden; its chips stay until showHistory rebuilds them.
        historyLayout.setVisibility(View.GONE);
    }

    /**
     * 隐藏推荐词区域
     */
    private void hidePopularLayout() {
        popularLayout.setVisibility(View.GONE);
    }

    private void clearPopularLayout() {
        popularLayout.setVisibility(View.GONE);
    }

    private void showPopularKeywords(String[] keywords) {
        // Expects at least one keyword; onProductKeyLoaded only calls this with a non-empty array.
        searchEdit.setHint(keywords[0]);
        popularLayout.setVisibility(View.VISIBLE);
        // Old chips are removed first so each call replaces the popular set instead of appending
        // to it.
        popularWrapLayout.removeAllViews();
        popularWrapLayout.setItemsArray(keywords, this, ScreenUtils.dpToPx(this, 5),
                ScreenUtils.dpToPx(this, 4), ScreenUtils.dpToPx(this, 3),
                ScreenUtils.dpToPx(this, 4), ScreenUtils.dpToPx(this, 3),
                ScreenUtils.dpToPx(this, 6), 1,
                ScreenUtils.dpToPx(this, 6), ScreenUtils.dpToPx(this, 7));
        // 设置标签点击监听
        popularWrapLayout.setMarkClickListener(new WrapLayout.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The listener keeps the keywords array, so the chip position indexes the same
                // array used to build the chips.
                searchEdit.setText(keywords[position]);
                // 设置光标和键盘到时候显示
                ScreenUtils.showKeyboardDelayed(MallSearchActivity.this, delayMillis, searchEdit);
                // 请求服务接口
                String userId = "";
                try {
                    userId = UserInfoStore.getInstance().getUser().getUserId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A popular chip is saved to history and the history reloaded, the same as a typed
                // search.
                presenter.saveSearchHistory(MallSearchActivity.this, keywords[position], userId);
                presenter.loadSearchHistory(MallSearchActivity.this);

                Bundle args = new Bundle();
                args.putString("key", keywords[position]);
                jumpToActivityWithBundle(ProductForKeyActivity.class, args);
            }
        });
    }

    private void showSearchHistory(String[] keywords) {
        // A null or empty array hides the history area rather than showing it with no chips.
        if (keywords == null || keywords.length == 0) {
            historyLayout.setVisibility(View.GONE);
            return;
        }
        Logger2.log("", "mLLayoutSearchHistory visible");
        historyLayout.setVisibility(View.VISIBLE);
        historyWrapLayout.removeAllViews();
        historyWrapLayout.setItemsArray(keywords, this, ScreenUtils.dpToPx(this, 5),
                ScreenUtils.dpToPx(this, 4), ScreenUtils.dpToPx(this, 3),
                ScreenUtils.dpToPx(this, 4), ScreenUtils.dpToPx(this, 3),
                ScreenUtils.dpToPx(this, 6), 0,
                ScreenUtils.dpToPx(this, 6), ScreenUtils.dpToPx(this, 7));
        // 设置标签点击监听
        historyWrapLayout.setMarkClickListener(new WrapLayout.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A history chip opens the search directly and is not saved again.
                searchEdit.setText(keywords[position]);
                // 设置光标和键盘到时候显示
                ScreenUtils.showKeyboardDelayed(MallSearchActivity.this, delayMillis, searchEdit);

                Bundle args = new Bundle();
                args.putString("key", keywords[position]);
                jumpToActivityWithBundle(ProductForKeyActivity.class, args);
            }
        });
    }

    private void renderSearchResult(SearchKeyword searchKeyword) {
        resultLayout.setVisibility(View.VISIBLE);
        // Totals come straight from the result, e.g. a news total of 12 gives "资讯（12）";
        // showSearchResult checks only getData for null, so getNews and getUser must be present.
        informationTitle.setText("资讯（" + searchKeyword.getData().getNews().getTotal() + "）");
        userTitle.setText("用户（" + searchKeyword.getData().getUser().getTotal() + "）");
        newsAdapter.refreshData(searchKeyword.getData().getNews().getNewsList(), searchEdit.getText().toString());
        userAdapter.updateData(searchKeyword.getData().getUser().getUserList(), searchEdit.getText().toString());
    }

    private void showStationList(Stations stationList) {
        // A null list leaves both the adapter and the current visibility as they were.
        if (null == stationList) {
            // 不更新UI
            return;
        }
        stationAdapter.setData(stationList.getData());
        // Showing stations hides the history area and reveals the list.
        setSearchHistoryVisible(false);
    }

    private void setSearchHistoryVisible(boolean visible) {
        if (visible) {
            searchHistoryLayout.setVisibility(View.VISIBLE);
            stationRecycler.setVisibility(View.GONE);
        } else {
            searchHistoryLayout.setVisibility(View.GONE);
            stationRecycler.setVisibility(View.VISIBLE);
        }
    }

    private void showClearHistoryDialog() {
        CommonDialog commonDialog = new CommonDialog(this);
        commonDialog.setContentText("是否清除历史记录？");
        // Cancel only closes the dialog; the OK button clears the history through
        // clearSearchHistory.
        commonDialog.setCancelButton("再想想", view -> commonDialog.dismissIfShowing());
        commonDialog.showCancelButton();
        commonDialog.setOkButton("确认", view ->
        {
            clearSearchHistory(commonDialog, view);
        });
        commonDialog.show();
    }


    @Override
    public void setLoadingVisible(boolean visible) {
        super.setLoadingVisible(visible);
    }

    @Override
    public void showStations(Stations stations) {
        // Posting to the UI thread keeps all view changes on the main thread, whatever thread
        // calls this.
        runOnUiThread(() -> {
            showStationList(stations);
        });
    }

    @Override
    public void showSearchResult(SearchKeyword keyword) {
        // The result is stored before the null check, so the click listeners always see the latest
        // one.
        searchResult = keyword;
        if (null == keyword || null == keyword.getData()) {
            return;
        }
        runOnUiThread(() -> {
            renderSearchResult(keyword);
        });
    }

    @Override
    protected MallContract.Presenter createPresenter() {
        return new MallSearchPresenter();
    }

    @Override
    public void openPage(Class activity) {
    }

    @Override
    public void showToast5(String tips) {
        super.showToast5(tips);
    }

    @Override
    public void showHistory(String[] historyArray) {
        runOnUiThread(() -> {
            showSearchHistory(historyArray);
        });
    }

    @Override
    public void onProductKeyLoaded(ProductKey productKey) {
        // 设置光标和键盘到时候显示
        ScreenUtils.showKeyboardDelayed(MallSearchActivity.this, delayMillis, searchEdit);
        // A null result, null data or an empty list hides the popular area.
        if (null == productKey || null == productKey.getData() || 0 == productKey.getData().size()) {
            runOnUiThread(() ->
            {
                hidePopularLayout();
            });
            return;
        }
        int keyCount = productKey.getData().size();
        // The array matches the list size and null items are skipped, so their slots stay null,
        // e.g. items [a, null, c] give ["a", null, "c"].
        String[] keyword = new String[keyCount];
        for (int i = 0; i < productKey.getData().size(); i++) {
            if (null == productKey.getData().get(i)) {
                continue;
            }
            keyword[i] = productKey.getData().get(i).getKey();
        }
        if (0 == keyCount) {
            runOnUiThread(() -> {
                clearPopularLayout();
            });
            return;
        }
        runOnUiThread(() -> {
            showPopularKeywords(keyword);
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.id_tv_cancel:
                this.finish();
                break;
            // The delete icon and the clear-history row both open the same confirmation dialog.
            case R.id.id_iv_delete:
            case R.id.id_llayout_clear_history:
                showClearHistoryDialog();
                break;
            // The back arrow first closes an open result panel, and only finishes the screen when
            // no panel is showing.
            case R.id.id_img_left:
                if (resultLayout.getVisibility() == View.VISIBLE) {
                    resultLayout.setVisibility(View.GONE);
                } else {
                    this.finish();
                }
                break;
            case R.id.id_rl_news:
                Bundle bundle1 = new Bundle();
                // The untrimmed box text is passed to the news search screen as "keyword".
                bundle1.putString("keyword", searchEdit.getText().toString());
                jumpToActivityWithBundle(BBSSearchNewsActivity.class, bundle1);
                break;
            case R.id.id_rl_user:
                Bundle bundle2 = new Bundle();
                bundle2.putString("keyword", searchEdit.getText().toString());
                jumpToActivityWithBundle(BBSSearchUserActivity.class, bundle2);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_search);
        setupToolbar();
        initViews();
        presenter.loadSearchHistory(this);
        presenter.loadProductKey();
        // The screen starts with the history area showing and the station list hidden.
        setSearchHistoryVisible(true);
    }

    @Override
    protected void onDestroy() {
        ScreenUtils.hideKeyboard(searchEdit);
        super.onDestroy();
    }
}
