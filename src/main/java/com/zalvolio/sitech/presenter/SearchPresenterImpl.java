/*
 * Runs a combined forum search and passes the parsed SearchKeyword result to the view. The page
 * number and the two page sizes are sent as strings, along with the keyword and type. A 200 reply
 * shows the bean. Other codes toast the bean's message if it has one, and a network failure shows
 * the generic error string.
 */
package com.zalvolio.sitech.presenter;

import cn.talririx.library.common.base.XTBaseApplication;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.SearchKeyword;
import com.zalvolio.sitech.module.bbs.SearchMessageContract;
import com.zalvolio.sitech.util.GsonUtils;

import app.api.ForumApi;

import app.http.HttpResult;

import common.ResultCallback;

import common.StringUtils;

public class SearchPresenterImpl extends BasePresenter<SearchMessageContract.SearchMessageView> implements SearchMessageContract.SearchMessagePresenter {
    @Override
    public void searchMessages(int pageNo, int newsPageSize, int userPageSize, String keyword, String type, boolean isShowDialog) {
        // Loading is shown only when isShowDialog is true, but both callbacks hide it regardless.
        if (isShowDialog) {
            getView().setLoadingVisible(true);
        }
        // Concatenating with "" turns each int into its decimal string, so pageNo 3 is sent as
        // "3".
        ForumApi.searchAll(
                "" + pageNo,
                "" + newsPageSize,
                "" + userPageSize,
                keyword,
                type,
                new ResultCallback() {
                    @Override
                    public void onFailure(Object failObj) {
                        super.onFailure(failObj);
                        getView().setLoadingVisible(false);
                        getView().showToast5(XTBaseApplication.getInstance().getString(R.string.network_error1));
                    }

                    @Override
                    public void onSuccess(Object data) {
                        getView().setLoadingVisible(false);
                        if (data instanceof HttpResult) {
                            HttpResult httpResult = (HttpResult) data;
                            SearchKeyword bean = GsonUtils.fromJson(httpResult.getResponseText(), SearchKeyword.class);
                            switch (httpResult.getCode()) {
                                case 200:
                                    getView().showSearchResult(bean);
                                    break;
                                default:
                                    // A non-200 reply whose body does not parse or has an empty
                                    // message ends with loading hidden and no feedback.
                                    if (bean != null && !StringUtils.isEmpty(bean.getMessage())) {
                                        getView().showToast5(bean.getMessage());
                                    }
                                    break;
                            }
                        }
                    }
                }
        );
    }
}
