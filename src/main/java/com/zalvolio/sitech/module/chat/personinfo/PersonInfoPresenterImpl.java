/*
 * Drives the person-info screen for the user whose id comes in the intent extra person_id. Each
 * action sends one request to the forum follow API, the NIM friend service or the IM manager. The
 * cached flags isAttention, isBlack and isTop change only when that request succeeds, and the
 * presenter then posts an EventBus event so other screens can pick up the change. Loading is shown
 * before a request and hidden in its callbacks. The follow and top toggles read their flag to
 * choose the request, so loadUserInfo and loadTopState should run before the first toggle.
 */
package com.zalvolio.sitech.module.chat.personinfo;

import android.os.Bundle;

import cn.talririx.library.common.base.XTBaseApplication;
import cn.talririx.library.net.model.XTHttpResponse;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.IMUserBean;
import com.zalvolio.sitech.model.nim.event.NIMRelationEvent;
import com.zalvolio.sitech.module.MessageEvent.BBSMessageEvent;
import com.zalvolio.sitech.module.im.ImManager;
import com.zalvolio.sitech.presenter.BasePresenter;
import com.zalvolio.sitech.util.ToastUtils;

import app.api.ForumFollowApi;
import app.http.HttpResult;

import listener.ActionListener;

import org.greenrobot.eventbus.EventBus;

import app.util2.Logger2;

import common.ResultCallback;
import common.ThreadUtils;

public class PersonInfoPresenterImpl extends BasePresenter<PersonInfoContract.PersonInfoView>
        implements PersonInfoContract.PersonInfoPresenter {
    private PersonInfoActivity activity;
    /**
     * Last user data parsed from a server reply. It stays null until loadUserInfo or an add-follow
     * succeeds.
     */
    private IMUserBean userBean;
    private String personId;
    /**
     * Starts true, so a follow toggle made before loadUserInfo has set it sends a cancel-follow
     * request. It is set from the server status and flipped by notifyFollowChanged.
     */
    private boolean isAttention = true;
    /**
     * These mirror the NIM blacklist and pinned-session state. They change only in success
     * callbacks or in the load methods.
     */
    private boolean isBlack;
    private boolean isTop;

    PersonInfoPresenterImpl(PersonInfoActivity activity) {
        this.activity = activity;
        // Every request below uses this id, which is read once here.
        personId = activity.getIntent().getStringExtra("person_id");
    }

    private void syncTopState() {
        getView().showTopState(isTop);
    }

    /**
     * Each helper checks the activity first, so a callback that arrives after the screen is
     * destroyed does not touch its view. onRequestStart pairs with hideLoading, and showLoading
     * pairs with dismissLoading.
     */
    private void endRequest() {
        if (activity != null && !activity.isDestroyed()) {
            getView().hideLoading();
        }
    }

    private void dismissRequest(ActionListener listener) {
        if (activity != null && !activity.isDestroyed()) {
            getView().dismissLoading(listener);
        }
    }

    private void beginRequest() {
        if (activity != null && !activity.isDestroyed()) {
            getView().onRequestStart();
        }
    }

    private void showRequest(ActionListener listener) {
        if (activity != null && !activity.isDestroyed()) {
            getView().showLoading(listener);
        }
    }

    /**
     * Flips isAttention without reading the server reply, so it must run exactly once per
     * successful follow or unfollow. The event tells follow and fan lists to update with this
     * bean, which is null after a cancel if no user info was ever loaded.
     */
    private void notifyFollowChanged(IMUserBean userBean) {
        isAttention = !isAttention;
        BBSMessageEvent bbsMessageEvent = new BBSMessageEvent();
        bbsMessageEvent.setUserBean(userBean);
        bbsMessageEvent.setType("type_user_list_follow_or_fans_change");
        EventBus.getDefault().post(bbsMessageEvent);
    }

    @Override
    public void toggleFollow(final ActionListener listener) {
        showRequest(listener);
        if (isAttention) { //已关注，取消关注该人
            ForumFollowApi.cancelFollow(personId, new ResultCallback() {
                @Override
                public void onFailure(Object failObj) {
                    super.onFailure(failObj);
                    dismissRequest(listener);
                }

                @Override
                public void onSuccess(Object successObj) {
                    dismissRequest(listener);
                    notifyFollowChanged(userBean);
                    // The cached bean exists only after loadUserInfo or an earlier add-follow.
                    // Status 0 is the value loadUserInfo reads as not followed.
                    if (userBean != null) {
                        userBean.setStatus(0);
                    }
                    ToastUtils.showToastMessage(PersonInfoPresenterImpl.this.activity, "取消关注成功");
                }
            });
        } else {
            ForumFollowApi.addFollow(personId, new ResultCallback() {
                @Override
                public void onFailure(Object failObj) {
                    super.onFailure(failObj);
                    dismissRequest(listener);
                }

                @Override
                public void onSuccess(Object successObj) {
                    dismissRequest(listener);
                    HttpResult response = (HttpResult) successObj;
                    Gson gson = new GsonBuilder().create();
                    // The add-follow reply carries the updated user. It replaces the cached bean
                    // before the event is posted with it.
                    XTHttpResponse<IMUserBean> object = gson.fromJson(response.getResponseText(),
                            new TypeToken<XTHttpResponse<IMUserBean>>() {
                            }.getType());
                    userBean = object.getData();
                    notifyFollowChanged(userBean);
                    ToastUtils.showToastMessage(PersonInfoPresenterImpl.this.activity, "关注成功");
                }
            });
        }
    }

    @Override
    public void toggleBlack() {
        beginRequest();
        // The current flag picks the call: if the user is blacklisted the call removes them,
        // otherwise it adds them. The flag itself changes only in onSuccess.
        if (isBlack) {
            NIMClient.getService(FriendService.class).removeFromBlackList(personId).setCallback(new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    isBlack = false;
                    ToastUtils.showToastMessage(activity, "取消拉黑成功");
                    Bundle bundle = new Bundle();
                    bundle.putString("chatId", personId);
                    // Listeners get the new state under isBlack next to chatId. The event is
                    // posted before loading is hidden.
                    bundle.putBoolean("isBlack", isBlack);
                    EventBus.getDefault().post(new NIMRelationEvent("com.zalvolio.sitech.chat.black.change", bundle));
                    endRequest();
                }

                @Override
                public void onFailed(int i) {
                    endRequest();
                    // A failure leaves isBlack unchanged, so the next toggle retries the same
                    // request.
                    getView().showToast5(XTBaseApplication.getInstance().getString(R.string.network_error1));
                }

                @Override
                public void onException(Throwable throwable) {
                    endRequest();
                    getView().showToast5(XTBaseApplication.getInstance().getString(R.string.network_error1));
                }
            });
        } else {
            NIMClient.getService(FriendService.class).addToBlackList(personId).setCallback(new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    isBlack = true;
                    ToastUtils.showToastMessage(activity, "拉黑成功");
                    Bundle bundle = new Bundle();
                    bundle.putString("chatId", personId);
                    bundle.putBoolean("isBlack", isBlack);
                    EventBus.getDefault().post(new NIMRelationEvent("com.zalvolio.sitech.chat.black.change", bundle));
                    endRequest();
                }

                @Override
                public void onFailed(int i) {
                    endRequest();
                    getView().showToast5(XTBaseApplication.getInstance().getString(R.string.network_error1));
                }

                @Override
                public void onException(Throwable throwable) {
                    endRequest();
                    getView().showToast5(XTBaseApplication.getInstance().getString(R.string.network_error1));
                }
            });
        }
    }

    @Override
    public void toggleTop(final ActionListener listener) {
        showRequest(listener);
        // Requests the opposite of the cached flag. For example, with isTop false it asks to pin,
        // and only onSuccess flips isTop to true and posts the change with chatId.
        ImManager.setConversationTop(personId, !isTop, new ResultCallback() {
            @Override
            public void onFailure(Object failObj) {
                dismissRequest(listener);
                super.onFailure(failObj);
            }

            @Override
            public void onSuccess(Object successObj) {
                isTop = !isTop;
                dismissRequest(listener);
                Bundle bundle = new Bundle();
                bundle.putString("chatId", personId);
                bundle.putBoolean("isTop", isTop);
                EventBus.getDefault().post(new NIMRelationEvent("com.zalvolio.sitech.chat.istop.change", bundle));
            }
        });
    }

    @Override
    public void loadBlackState() {
        // This is a synchronous query of the local NIM blacklist, so the view is updated within
        // the same call.
        isBlack = NIMClient.getService(FriendService.class).isInBlackList(personId);
        getView().showBlackState(isBlack);
    }

    @Override
    public void reportUser(final ActionListener listener) {
        showRequest(listener);
        // Reports the user as a one-to-one session. Either result only produces a toast.
        ForumFollowApi.reportUser(personId, SessionTypeEnum.P2P, new ResultCallback() {
            @Override
            public void onFailure(Object failObj) {
                dismissRequest(listener);
                super.onFailure(failObj);
                getView().showToast5("举报失败");
            }

            @Override
            public void onSuccess(Object successObj) {
                dismissRequest(listener);
                getView().showToast5("举报成功");
            }
        });
    }

    @Override
    public void loadTopState() {
        beginRequest();
        // The session lookup is synchronous, but the view update is posted to the UI thread.
        // endRequest below can therefore run before showTopState does.
        isTop = ImManager.isTopSession(personId);
        if (activity != null && !activity.isDestroyed()) {
            ThreadUtils.runOnUiThread(this::syncTopState);
        }
        endRequest();
    }

    @Override
    public void loadUserInfo() {
        beginRequest();
        ForumFollowApi.getUserAllNum(personId, new ResultCallback() {
            @Override
            public void onFailure(Object failObj) {
                super.onFailure(failObj);
                endRequest();
            }

            @Override
            public void onSuccess(Object successObj) {
                // Loading ends first on the success path. The user is parsed only for an
                // HttpResult with code 200, and any other code ends without showing anything.
                endRequest();
                if (successObj instanceof HttpResult) {
                    HttpResult response = (HttpResult) successObj;
                    Logger2.debug("chat", "response.getResponseBody() = " + response.getResponseText());
                    Gson gson = new GsonBuilder().create();
                    if (response.getCode() == 200) {
                        XTHttpResponse<IMUserBean> object = gson.fromJson(response.getResponseText(),
                                new TypeToken<XTHttpResponse<IMUserBean>>() {
                                }.getType());
                        userBean = object.getData();
                        int status = userBean.getStatus();
                        // Any nonzero status counts as followed. For example, status 0 sets
                        // isAttention false so the next toggle adds a follow, while status 1 sets
                        // it true.
                        isAttention = (status != 0);
                        Logger2.debug("chat", "isAttention = " + status);
                        if (activity != null && !activity.isDestroyed()) {
                            // The view receives the raw status, not the boolean.
                            getView().showFollowState(status);
                        }
                    }
                } else {
                    endRequest();
                    getView().showToast5(XTBaseApplication.getInstance().getString(R.string.network_error1));
                }
            }
        });
    }
}
