/*
 * Runs a paged forum search for the topic screen and hands the parsed result or the server's
 * message to the view.
 */
package com.zalvolio.sitech.presenter;

import app.api.ForumApi;
import app.http.HttpResult;

import cn.talririx.library.common.base.XTBaseApplication;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.SearchKeyword;
import com.zalvolio.sitech.module.bbs.SearchTopicContract;
import com.zalvolio.sitech.util.GsonUtils;

import common.ResultCallback;
import common.StringUtils;

public class SearchResultPresenter extends BasePresenter<SearchTopicContract.SearchTopicView> implements SearchTopicContract.SearchTopicPresenter {
    @Override
    public void searchTopics(int page, int pageSizeTopic, int pageSizeContent, String topic, String type, boolean dialog) {
        if (dialog) {
            getView().setLoadingVisible(true);
        }
        ForumApi.searchAll(page + "", pageSizeTopic + "", pageSizeContent + "", topic, type, new ResultCallback() {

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
                    // Parsed before the code check, so that a non-200 body can still supply its
                    // message. Empty messages show nothing.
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
