/*
 * Loads one page of a user's forum posts and gives the BbsContract.View2 either the parsed list or
 * a toast. The callback hides the loading indicator first. It then branches on the reply code: a
 * 200 with data is parsed with Gson into a BBSListBean.
 */
package com.zalvolio.sitech.presenter;

import android.text.TextUtils;

import cn.talririx.library.common.base.XTBaseApplication;
import cn.talririx.library.net.model.XTHttpResponse;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.BBSBean;
import com.zalvolio.sitech.model.bean.BBSListBean;
import com.zalvolio.sitech.module.bbs.BbsContract;

import app.api.ForumApi;
import app.http.HttpResult;

import java.util.ArrayList;
import java.util.List;

import common.ResultCallback;

/**
 * bbs论坛 Presenter
 */
public class BbsPresenter extends BasePresenter<BbsContract.View2> implements BbsContract.Presenter {

    @Override
    public void publishPost(String messageUserId, int page, int perpage) {
        // Turns loading on. Both the success and failure paths below turn it off again.
        getView().setLoadingVisible(true);
        ForumApi.getUserPosts(messageUserId, page, perpage, new ResultCallback() {
            @Override
            public void onSuccess(Object successObj) {
                getView().setLoadingVisible(false);
                // A success object that is not an HttpResult only hides loading; the view gets no
                // list and no message.
                if (successObj instanceof HttpResult) {
                    HttpResult result = (HttpResult) successObj;
                    if (result.getCode() == 200) {
                        List<BBSBean> list;
                        // An empty data value still counts as success and shows an empty list
                        // rather than an error.
                        if (!TextUtils.isEmpty(result.optString("data"))) {
                            Gson gson = new GsonBuilder().create();
                            // The anonymous TypeToken subclass keeps the generic type, so Gson
                            // fills XTHttpResponse with a BBSListBean; the whole response text is
                            // parsed, not only the data field.
                            XTHttpResponse<BBSListBean> httpResponse = gson.fromJson(result.getResponseText(),
                                    new TypeToken<XTHttpResponse<BBSListBean>>() {
                                    }.getType());
                            BBSListBean pageBean = httpResponse.getData();
                            list = pageBean.getMessageList();
                        } else {
                            list = new ArrayList<>();
                        }
                        getView().showUserPosts(list);
                    } else {
                        // Any non-200 code shows the reply's message field.
                        getView().showToast5(result.optString("message"));
                    }
                }
            }

            @Override
            public void onFailure(Object failObj) {
                super.onFailure(failObj);
                getView().setLoadingVisible(false);
                getView().showToast5(XTBaseApplication.getInstance().getString(R.string.network_error1));
            }
        });
    }

}
