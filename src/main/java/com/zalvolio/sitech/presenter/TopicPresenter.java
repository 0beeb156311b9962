/*
 * Queries forum topics and creates new ones, passing each parsed result on to the view. Each
 * request gets its own callback. The callback hides the spinner, shows a toast on network failure,
 * and shows the response's "message" field when the code is not 200. The topic string is passed
 * back to the view together with the parsed body.
 */
package com.zalvolio.sitech.presenter;

import app.api.ForumApi;
import app.http.HttpResult;

import cn.talririx.library.common.base.XTBaseApplication;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.CreateTopic;
import com.zalvolio.sitech.model.bean.GetTopic;
import com.zalvolio.sitech.module.bbs.TopicContract;
import com.zalvolio.sitech.util.GsonUtils;

import common.ResultCallback;
import common.StringUtils;

public class TopicPresenter extends BasePresenter<TopicContract.TopicView> implements TopicContract.TopicPresenter {
    @Override
    public void queryTopic(String topic) {
        if (StringUtils.isEmpty(topic)) {
            getView().setLoadingVisible(true);
        }
        ForumApi.getTopicList(topic, new ResultCallback() {

            @Override
            public void onFailure(Object t) {
                super.onFailure(t);
                getView().setLoadingVisible(false);
                getView().showToast5(XTBaseApplication.getInstance().getString(R.string.network_error1));
            }

            @Override
            public void onSuccess(Object success) {
                getView().setLoadingVisible(false);
                if (success instanceof HttpResult) {
                    HttpResult response = (HttpResult) success;
                    if (response.getCode() != 200) {
                        // A non-200 error is read directly from the response's "message" field,
                        // not from a parsed bean.
                        String errorMsg = response.optString("message");
                        getView().showToast5(errorMsg);
                    } else {
                        GetTopic topics = GsonUtils.fromJson(response.getResponseText(), GetTopic.class);
                        // The queried topic goes along with the result so the view can match the
                        // result to the query.
                        getView().showTopic(topics, topic);
                    }
                }
            }
        });
    }

    @Override
    public void joinTopic(String topic) {
        getView().setLoadingVisible(true);
        ForumApi.createTopic(topic, new ResultCallback() {

            @Override
            public void onFailure(Object t) {
                super.onFailure(t);
                getView().setLoadingVisible(false);
                getView().showToast5(XTBaseApplication.getInstance().getString(R.string.network_error1));
            }

            @Override
            public void onSuccess(Object success) {
                getView().setLoadingVisible(false);
                if (success instanceof HttpResult) {
                    HttpResult response = (HttpResult) success;
                    if (response.getCode() != 200) {
                        String errorMsg = response.optString("message");
                        getView().showToast5(errorMsg);
                    } else {
                        CreateTopic createTopic = GsonUtils.fromJson(response.getResponseText(), CreateTopic.class);
                        // The created topic bean is passed to the view together with the topic
                        // text that was submitted.
                        getView().showCreatedTopic(createTopic, topic);
                    }
                }
            }
        });
    }
}
