/*
 * Serves a user profile screen with follow counts, that user's forum posts, and follow or unfollow
 * actions. updateFollow asks MainApi for the counts and loadUserPosts fetches a page of ForumApi
 * posts. openFollowers and openFans call ForumApi.unfollowUser and followUser and write the new
 * follow status into the UserAllNum.Data object the caller passed in. A 200 reply code picks the
 * success path, and other codes toast the server message.
 */
package com.zalvolio.sitech.presenter;

import android.content.Context;
import android.text.TextUtils;

import cn.talririx.library.common.base.XTBaseApplication;
import cn.talririx.library.net.model.XTHttpResponse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.BBSListBean;
import com.zalvolio.sitech.model.bean.UserAllNum;
import com.zalvolio.sitech.module.bbs.PersonalHomepageActivity;
import com.zalvolio.sitech.module.bbs.UserStatsContract;
import com.zalvolio.sitech.util.GsonUtils;
import com.zalvolio.sitech.util.JsonUtils;

import analytics.events.TraceReporter;

import app.api.ForumApi;
import app.api.MainApi;

import app.http.HttpResult;

import java.util.ArrayList;

import common.ResultCallback;

import common.StringUtils;

public class UserFollowPresenter extends BasePresenter<UserStatsContract.UserStatsView>
        implements UserStatsContract.UserStatsPresenter {
    /**
     * Loading is turned on only when isShowloading is true and, on success, turned off only in
     * that case, so a silent refresh leaves the indicator alone; a failure always clears it.
     */
    @Override
    public void updateFollow(String userId, final boolean isShowloading) {
        this.withView((v) -> {
            if (isShowloading) {
                v.setLoadingVisible(true);
            }
        });
        MainApi.getUserAllNum(userId, new ResultCallback() {
            @Override
            public void onFailure(Object o) {
                super.onFailure(o);
                UserFollowPresenter.this.withView((v) -> {
                    v.setLoadingVisible(false);
                    v.showToast5(XTBaseApplication.getInstance().getString(R.string.network_error1));
                });
            }

            @Override
            public void onSuccess(Object result) {
                UserFollowPresenter.this.withView((v) -> {
                    if (isShowloading) {
                        v.setLoadingVisible(false);
                    }
                });

                if (result instanceof HttpResult) {
                    HttpResult httpResult = (HttpResult) result;
                    UserAllNum userAllNum = GsonUtils.fromJson(httpResult.getResponseText(), UserAllNum.class);
                    if (httpResult.getCode() == 200) {
                        UserFollowPresenter.this.withView((view) -> view.showUserStats(userAllNum));
                    } else {
                        if (userAllNum != null && !StringUtils.isEmpty(userAllNum.getMessage())) {
                            UserFollowPresenter.this.withView((view) -> view.showToast5(userAllNum.getMessage()));
                        }
                    }
                }
            }
        });
    }

    /**
     * page and perpage are forwarded to getUserPosts unchanged. Loading is shown only when
     * isShowLoading is true, but both callbacks clear it regardless.
     */
    @Override
    public void loadUserPosts(final String userId, final int page, int perpage, boolean isShowLoading) {
        if (isShowLoading) {
            getView().setLoadingVisible(true);
        }
        ForumApi.getUserPosts(userId, page, perpage, new ResultCallback() {
            @Override
            public void onFailure(Object o) {
                super.onFailure(o);
                getView().setLoadingVisible(false);
                getView().showToast5(XTBaseApplication.getInstance().getString(R.string.network_error1));
            }

            @Override
            public void onSuccess(Object object) {
                getView().setLoadingVisible(false);
                if (object instanceof HttpResult) {
                    HttpResult httpResult = (HttpResult) object;
                    if (httpResult.getCode() == 200) {
                        ArrayList messageBeans;
                        // An empty "data" value yields an empty list, so showUserPosts receives a
                        // list on every 200 reply.
                        if (!TextUtils.isEmpty(httpResult.optString("data"))) {
                            GsonBuilder gsonBuilder;
                            gsonBuilder = new GsonBuilder();

                            Gson gson = gsonBuilder.create();

                            // The anonymous TypeToken subclass keeps the generic argument
                            // BBSListBean at runtime, so Gson builds the data field as a
                            // BBSListBean rather than a map and the cast below holds.
                            XTHttpResponse xtHttpResponse = gson.fromJson(httpResult.getResponseText(),
                                    new TypeToken<XTHttpResponse<BBSListBean>>() {
                                    }.getType());

                            BBSListBean bbsListBean = (BBSListBean) xtHttpResponse.getData();
                            // The raw ArrayList cast passes the message list on without checking
                            // its element type.
                            messageBeans = (ArrayList) bbsListBean.getMessageList();
                        } else {
                            messageBeans = new ArrayList<>();
                        }
                        getView().showUserPosts(messageBeans);
                    } else {
                        getView().showToast5(httpResult.optString("message"));
                    }
                }
            }
        });
    }

    /**
     * Calls unfollowUser for data's user. On 200 it toasts the follow-cancel text and sets the
     * status on the caller's data object to 0 in place, so anyone holding that object sees the
     * change without another request.
     */
    @Override
    public void openFollowers(final Context context, UserAllNum.Data data) {
        getView().setLoadingVisible(true);
        ForumApi.unfollowUser(data.getUserId(), new ResultCallback() {
            @Override
            public void onFailure(Object o) {
                super.onFailure(o);
                getView().setLoadingVisible(false);
                getView().showToast5(XTBaseApplication.getInstance().getString(R.string.network_error1));
            }

            @Override
            public void onSuccess(final Object object) {
                getView().setLoadingVisible(false);
                if (object instanceof HttpResult) {
                    HttpResult httpResult = (HttpResult) object;
                    if (httpResult.getCode() == 200) {
                        // context supplies the string resource here, while the error toasts use
                        // the application instance.
                        getView().showToast5(context.getResources().getString(R.string.text_follow_cancel));
                        data.setStatus(0);
                        getView().hideLoading();
                    } else {
                        getView().showToast5(httpResult.optString("message"));
                    }
                }
            }
        });
    }

    /**
     * Calls followUser for item's user. On 200 the new status is read from the reply rather than
     * set to a fixed value.
     */
    @Override
    public void openFans(final Context context, final UserAllNum.Data item) {
        getView().setLoadingVisible(true);
        ForumApi.followUser(item.getUserId(), new ResultCallback() {
            @Override
            public void onFailure(Object o) {
                super.onFailure(o);
                getView().setLoadingVisible(false);
                getView().showToast5(XTBaseApplication.getInstance().getString(R.string.network_error1));
            }

            @Override
            public void onSuccess(final Object object) {
                getView().setLoadingVisible(false);
                if (object instanceof HttpResult) {
                    HttpResult httpResult = (HttpResult) object;
                    if (httpResult.getCode() == 200) {
                        getView().showToast5(context.getResources().getString(R.string.text_follow_success));

                        String json = httpResult.optString("data");
                        if (!TextUtils.isEmpty(json)) {
                            // For example, a "data" of {"status":1} sets item's status to 1. The
                            // value 3 is passed to getValue as its fallback argument, and the
                            // Integer cast requires the result to be an integer.
                            JSONObject jsonObject = JSON.parseObject(json);
                            int status = (Integer) JsonUtils.getValue(jsonObject, "status", 3);
                            item.setStatus(status);
                            // hideLoading runs only when data was present; the loading state was
                            // already cleared at the top of onSuccess.
                            getView().hideLoading();
                        }

                        // The click is reported for every 200 reply, whether or not the status
                        // could be read.
                        TraceReporter.reportClickWithParam(PersonalHomepageActivity.class, "friends_follow", "friendId", item.getUserId());
                    } else {
                        getView().showToast5(httpResult.optString("message"));
                    }
                }
            }
        });

    }

}
