/*
 * Backs the mall search screen with four features: a search history kept as JSON in AppPrefs, a
 * forum keyword search, a product key lookup and a station search through ChargeApi.
 * saveSearchHistory appends the newest keyword at the end of the list, and loadSearchHistory
 * reverses that list for display, so the two must keep that order in step. The network methods
 * share one pattern: set loading, call an API, parse the body with GsonUtils, then show the result
 * on code 200 or the server message otherwise. loadProductKey also writes each parsed reply into a
 * static field shared by every instance.
 */
package com.zalvolio.sitech.presenter;

import android.content.Context;

import cn.talririx.library.common.base.XTBaseApplication;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.BBSSearchHistory;
import com.zalvolio.sitech.model.bean.ProductKey;
import com.zalvolio.sitech.model.bean.SearchKeyword;
import com.zalvolio.sitech.model.bean.Stations;
import com.zalvolio.sitech.module.mall.MallContract;
import com.zalvolio.sitech.util.GsonUtils;
import com.zalvolio.sitech.util.AppPrefs;

import app.api.ForumApi;
import app.api.ProductApi;
import app.api.ChargeApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.http.HttpResult;

import common.ResultCallback;

import common.StringUtils;

public class MallSearchPresenter extends BasePresenter<MallContract.View2> implements MallContract.Presenter {

    /**
     * Static, so it outlives any one presenter. Each loadProductKey reply overwrites it with
     * whatever the parse returns, including non-200 replies.
     */
    public static ProductKey productKey;

    @Override
    public void loadSearchHistory(Context context) {
        BBSSearchHistory bbsKeyword = null;
        // The stored string is the JSON written by saveSearchHistory. When it is empty, the
        // history view is given null.
        String lastSearchWord = AppPrefs.getMallSearchHistory(context);
        if (!StringUtils.isEmpty(lastSearchWord)) {
            bbsKeyword = GsonUtils.fromJson(lastSearchWord, BBSSearchHistory.class);
        } else {
            getView().showHistory(null);

        }
        if (bbsKeyword == null || bbsKeyword.getTagList() == null) {
            getView().showHistory(null);
        } else {
            // Reverses the parsed list in place so the newest entry comes first. For example, a
            // stored [a, b, c] is shown as [c, b, a].
            Collections.reverse(bbsKeyword.getTagList());
            String[] arr = new String[]{};
            // toArray fills the correctly sized array it is given and returns it, so the empty
            // array assigned on the line above is simply replaced.
            arr = bbsKeyword.getTagList().toArray(new String[bbsKeyword.getTagList().size()]);
            getView().showHistory(arr);
        }
    }

    @Override
    public void saveSearchHistory(Context context, String keyword, String userId) {
        // Empty keywords are never stored and leave the saved history unchanged.
        if (StringUtils.isEmpty(keyword)) {
            return;
        }
        // 读取原先历史记录
        BBSSearchHistory bbsSearchHistory = null;
        String lastSearchWord = AppPrefs.getMallSearchHistory(context);
        if (!StringUtils.isEmpty(lastSearchWord)) {
            bbsSearchHistory = GsonUtils.fromJson(lastSearchWord, BBSSearchHistory.class);
        }
        if (bbsSearchHistory != null && bbsSearchHistory.getTagList() != null
            && bbsSearchHistory.getTagList().size() != 0) {
            // 遍历和新增的相同的值，存在则删除
            if (bbsSearchHistory.getTagList().contains(keyword)) {
                // Removing a repeat before appending moves it to the newest position instead of
                // keeping two copies. For example, [a, b, c] plus a becomes [b, c, a].
                bbsSearchHistory.getTagList().remove(keyword);
            }
        }
        if (bbsSearchHistory == null) {
            bbsSearchHistory = new BBSSearchHistory();
        }
        // When nothing is stored, or the stored object has no tag list, the history starts from a
        // new empty list.
        List<String> list = bbsSearchHistory.getTagList();
        if (list == null) {
            list = new ArrayList<>();
        }
        // 满10条，删除最早一条
        if (list.size() >= 10) {
            // One entry is removed per save, the oldest one at index 0. With 10 stored this gives 9,
            // and then 10 after the add below. This keeps the cap only while the list never holds
            // more than 10.
            list.remove(0);
        }
        // 把新增的放在末尾，读取时倒序展示
        list.add(keyword);
        // The list is set back because a new list may have been created above. userId is stored
        // inside the object and is also passed to AppPrefs.
        bbsSearchHistory.setTagList(list);
        bbsSearchHistory.setUserId(userId);
        AppPrefs.saveMallSearchHistory(context, GsonUtils.toJson(bbsSearchHistory), userId);
    }

    /**
     * The page number and the two page sizes are passed as strings straight to ForumApi; none of
     * the arguments is checked here.
     */
    @Override
    public void searchKeywords(String currentPage, String newsPageSize, String userPageSize,
                               final String searchKey, String type) {
        getView().setLoading(true);
        ForumApi.searchAll(currentPage, newsPageSize, userPageSize, searchKey, type,
            new ResultCallback() {
                @Override
                public void onFailure(Object obj) {
                    super.onFailure(obj);
                    getView().setLoading(false);
                    getView().showMessage(
                        XTBaseApplication.getInstance().getString(
                            R.string.network_error1));
                }

                @Override
                public void onSuccess(Object obj) {
                    getView().setLoading(false);
                    if (obj instanceof HttpResult) {
                        HttpResult result = (HttpResult) obj;
                        SearchKeyword searchKeyword = GsonUtils.fromJson(result.getResponseText(),
                            SearchKeyword.class);
                        // On 200, the parsed object goes to showSearchResult even if parsing gave
                        // null.
                        if (result.getCode() == 200) {
                            getView().showSearchResult(searchKeyword);
                        } else {
                            if (searchKeyword != null
                                && !StringUtils.isEmpty(searchKeyword.getMessage())) {
                                getView().showMessage(searchKeyword.getMessage());
                            }
                        }
                    }
                }
            });
    }

    @Override
    public void loadProductKey() {
        // Every view call in this method goes through withView with a lambda, while the other
        // methods call getView directly.
        withView(view -> view.setLoading(true));
        ProductApi.fetchProductByKey(new ResultCallback() {
            @Override
            public void onFailure(Object obj) {
                super.onFailure(obj);
                withView(view -> {
                    view.setLoading(false);
                    view.showMessage(XTBaseApplication.getInstance().getString(R.string.network_error1));
                });
            }

            @Override
            public void onSuccess(Object obj) {
                withView(view -> view.setLoading(false));
                if (obj instanceof HttpResult) {
                    HttpResult result = (HttpResult) obj;
                    // Assigned before the code is checked, so the static field holds the latest
                    // reply whether or not it succeeded.
                    productKey = GsonUtils.fromJson(result.getResponseText(), ProductKey.class);
                    if (result.getCode() == 200) {
                        withView(view -> view.onProductKeyLoaded(productKey));
                    } else {
                        if (productKey != null && !StringUtils.isEmpty(productKey.getMessage())) {
                            withView(view -> view.showMessage(productKey.getMessage()));
                        }
                    }
                }
            }
        });
    }

    @Override
    public void searchStations(String kw) {
        // Every search uses these fixed coordinates and passes 3000 as the fourth argument; the
        // caller's own location is not used. Note that ChargeApi takes longitude before latitude.
        String latitude = "39.993167";
        String longitude = "116.473274";
        // No loading indicator is turned on here, yet both callbacks set it to false.
        ChargeApi.searchStations(kw, longitude, latitude, 3000, new ResultCallback() {
            @Override
            public void onFailure(Object obj) {
                super.onFailure(obj);
                getView().setLoading(false);
                getView().showMessage(
                    XTBaseApplication.getInstance().getString(
                        R.string.network_error1));
            }

            @Override
            public void onSuccess(Object obj) {
                getView().setLoading(false);
                if (obj instanceof HttpResult) {
                    HttpResult result = (HttpResult) obj;
                    Stations stations = GsonUtils.fromJson(result.getResponseText(), Stations.class);
                    // An unparsable body returns quietly, showing no message.
                    if (stations == null) {
                        return;
                    }
                    // Success is read from the body's string code, not from HttpResult.getCode().
                    // Only "200" shows the stations; any other value shows the server message as
                    // it is.
                    switch (stations.getCode()) {
                        case "200":
                            getView().showStations(stations);
                            break;
                        default:
                            getView().showMessage(stations.getMessage());
                            break;
                    }
                }
            }
        });
    }
}
