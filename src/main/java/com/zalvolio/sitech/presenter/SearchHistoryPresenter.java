/*
 * Backs the forum search screen: it fetches popular keywords, runs keyword searches, and keeps a
 * local search history. The history is stored as JSON in app preferences, oldest entry first and
 * at most ten entries. saveSearch appends to it and loadSearchHistory reads it back reversed, so
 * the newest entry comes first. The network methods show a spinner, hide it when a response
 * arrives, and then either show the parsed body or its error message.
 */
package com.zalvolio.sitech.presenter;

import android.content.Context;

import app.api.ForumApi;
import app.http.HttpResult;

import cn.talririx.library.common.base.XTBaseApplication;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.BBSSearchHistory;
import com.zalvolio.sitech.model.bean.PopularSearchKeyword;
import com.zalvolio.sitech.model.bean.SearchKeyword;
import com.zalvolio.sitech.module.bbs.SearchContract;
import com.zalvolio.sitech.util.AppPrefs;
import com.zalvolio.sitech.util.GsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import common.ResultCallback;
import common.StringUtils;

public class SearchHistoryPresenter extends BasePresenter<SearchContract.SearchView> implements SearchContract.SearchPresenter {

    @Override
    public void clearSearchHistory() {
        getView().setLoadingVisible(true);
        ForumApi.getHotSearchKeywords(new ResultCallback() {

            @Override
            public void onFailure(Object t) {
                super.onFailure(t);
                getView().setLoadingVisible(false);
                getView().showToast5(XTBaseApplication.getInstance().getString(R.string.network_error1));
            }

            @Override
            public void onSuccess(Object t) {
                getView().setLoadingVisible(false);
                if (t instanceof HttpResult) {
                    HttpResult o = (HttpResult) t;
                    // The body is parsed before the code is checked, so that a non-200 response
                    // can still supply its message. Empty messages produce no toast.
                    PopularSearchKeyword k = GsonUtils.fromJson(o.getResponseText(), PopularSearchKeyword.class);
                    if (o.getCode() != 200) {
                        if (!StringUtils.isEmpty(k.getMessage())) {
                            getView().showToast5(k.getMessage());
                        }
                    } else {
                        getView().showPopularKeywords(k);
                    }
                }
            }
        });

    }

    @Override
    public void loadSearchHistory(Context context) {
        String bbsSearchHistory = AppPrefs.getBbsSearchHistory(context);
        BBSSearchHistory history = null;
        if (!StringUtils.isEmpty(bbsSearchHistory)) {
            history = GsonUtils.fromJson(bbsSearchHistory, BBSSearchHistory.class);
        } else {
            getView().showHistory(null);
        }
        if (history == null || history.getTagList() == null) {
            getView().showHistory(null);
        } else {
            // Only the parsed copy is reversed, and the stored preference keeps oldest-first
            // order. For example, a stored ["a", "b", "c"] is shown as ["c", "b", "a"].
            Collections.reverse(history.getTagList());
            String[] s = history.getTagList().toArray(new String[history.getTagList().size()]);
            getView().showHistory(s);
        }
    }

    @Override
    public void saveSearch(Context context, String text, String userId) {
        if (StringUtils.isEmpty(text)) {
            return;
        }
        String bbsSearchHistory = AppPrefs.getBbsSearchHistory(context);
        BBSSearchHistory bbsSearchH = null;
        if (!StringUtils.isEmpty(bbsSearchHistory)) {
            bbsSearchH = GsonUtils.fromJson(bbsSearchHistory, BBSSearchHistory.class);
        }
        if (bbsSearchH != null && bbsSearchH.getTagList() != null && bbsSearchH.getTagList().size() != 0 && bbsSearchH.getTagList().contains(text)) {
            // List.remove(Object) drops the earlier copy, so re-searching "b" in ["a", "b", "c"]
            // gives ["a", "c", "b"]. The removal happens before the size check, so the repeat does
            // not cost an extra eviction.
            bbsSearchH.getTagList().remove(text);
        }
        if (bbsSearchH == null) {
            bbsSearchH = new BBSSearchHistory();
        }
        List<String> tagList = bbsSearchH.getTagList();
        if (tagList == null) {
            tagList = new ArrayList<>();
        }
        // entries are stored oldest first; drop the oldest when full
        if (tagList.size() >= 10) {
            // With ten entries k1 to k10, saving k11 removes k1 first, which leaves ten entries.
            tagList.remove(0);
        }
        tagList.add(text);
        bbsSearchH.setTagList(tagList);
        bbsSearchH.setUserId(userId);
        // The user id is written into the object and also passed to the preference save.
        AppPrefs.saveBbsSearchHistory(context, GsonUtils.toJson(bbsSearchH), userId);
    }

    @Override
    public void search(String pageNo, String pageSizeTopic, String pageSize, String key, String mKeyType) {
        getView().setLoadingVisible(true);
        ForumApi.searchAll(pageNo, pageSizeTopic, pageSize, key, mKeyType, new ResultCallback() {

            @Override
            public void onFailure(Object t) {
                super.onFailure(t);
                getView().setLoadingVisible(false);
                getView().showToast5(XTBaseApplication.getInstance().getString(R.string.network_error1));
            }

            @Override
            public void onSuccess(Object t) {
                getView().setLoadingVisible(false);
                if (t instanceof HttpResult) {
                    HttpResult o = (HttpResult) t;
                    SearchKeyword searchKeyword = GsonUtils.fromJson(o.getResponseText(), SearchKeyword.class);
                    if (o.getCode() != 200) {
                        if (!StringUtils.isEmpty(searchKeyword.getMessage())) {
                            getView().showToast5(searchKeyword.getMessage());
                        }
                    } else {
                        getView().showSearchResult(searchKeyword);

                    }
                }
            }
        });
    }
}
