/*
 * Runs the account login flows and reports every outcome to the login view. Third-party sign-in
 * starts at authorize, which calls deleteOauth for the platform and, for WeChat, continues to
 * fetchUserInfo; that reads the platform token and hands it to loginByPhone (QQ, via
 * authorizeTencent) or loginByCaptcha (WeChat, via authorizeWeixin). Password and SMS-code logins
 * first pass the phone number through VerifyUtils.checkAccount and send the request only when it
 * answers true. The third-party replies run the same check on the returned mobile before saving.
 * Successful replies are parsed into a UserBean and stored by saveUserInfo, and error replies go
 * through showResponseError.
 */
package com.zalvolio.sitech.presenter;

import android.app.Activity;
import android.content.Context;

import cn.talririx.library.common.base.XTBaseApplication;
import cn.talririx.library.net.model.XTBaseHttpResponse;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.BaseBean;
import com.zalvolio.sitech.model.bean.UserBean;
import com.zalvolio.sitech.module.login.LoginCheckManager;
import com.zalvolio.sitech.module.login.ThirdPartyLoginContract;
import com.zalvolio.sitech.util.GsonUtils;
import com.zalvolio.sitech.util.ToastUtils;
import com.zalvolio.sitech.util.VerifyUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import app.api.AccountApi;

import analytics.events.TraceReporter;

import app.http.HttpResult;

import app.session.UserInfoStore;

import im.session.ImSessionHolder;

import java.util.Map;

import app.util2.Logger2;

import common.ResultCallback;

import common.StringUtils;

public class IloginPresenterImpl extends BasePresenter<ThirdPartyLoginContract.ThirdPartyLoginView> implements ThirdPartyLoginContract.ThirdPartyLoginPresenter {
    /**
     * Tag for every Logger2 call in the authorization listeners.
     */
    private final String TAG = "IloginPresenterImpl";

    /**
     * Kept for the life of the presenter and passed to VerifyUtils.checkAccount and to the
     * encrypted-password login request.
     */
    private Context context;

    public IloginPresenterImpl(Context context) {
        this.context = context;
    }

    /**
     * Reached from fetchUserInfo with a QQ access token, which is sent to
     * AccountApi.authorizeTencent. Loading is shown here, and both callbacks hide it before any
     * branching.
     */
    @Override
    public void loginByPhone(String appId, String accessToken) {
        getView().setLoadingVisible(true);
        AccountApi.authorizeTencent(appId, accessToken, new ResultCallback() {
            @Override
            public void onFailure(Object failObj) {
                super.onFailure(failObj);
                getView().setLoadingVisible(false);
                getView().showToast("");
            }

            @Override
            public void onSuccess(Object data) {
                getView().setLoadingVisible(false);
                if (data instanceof HttpResult) {
                    HttpResult res = (HttpResult) data;
                    if (res == null) {
                        return;
                    }
                    // On 200 the user is stored only after the account check on the returned
                    // mobile passes. On 202 a fixed toast is shown. Any other code, such as 401,
                    // shows the server's message through showResponseError.
                    switch (res.getCode()) {
                        case 200:
                            UserBean userBean = GsonUtils.fromJson(res.getResponseText(), UserBean.class);
                            if (userBean != null && userBean.getData() != null) {
                                // saveUserInfo runs later, inside the checkAccount callback, and
                                // only when it reports true. A reply without user data stores
                                // nothing and shows nothing.
                                VerifyUtils.INSTANCE.checkAccount(context, userBean.getData().getMobile(), verified -> onVerified(userBean, verified));
                            }
                            getView().setLoadingVisible(false);
                            break;
                        case 202:
                            // registration is closed for this app
                            ToastUtils.showToastMessage(XTBaseApplication.getInstance(), "本App已关闭注册，请前往应用市场下载新电动屋App");
                            getView().setLoadingVisible(false);
                            break;
                        default:
                            getView().setLoadingVisible(false);
                            showResponseError(res);
                            break;
                    }
                }
            }

            // verified is unboxed here, so the check must deliver a non-null Boolean. A false
            // answer leaves the stored session untouched.
            private void onVerified(UserBean bean, Boolean verified) {
                if (verified) saveUserInfo(bean);
            }
        });

    }

    /**
     * Reached from fetchUserInfo for WeChat, and sends the token and openid to
     * AccountApi.authorizeWeixin. The reply is handled as in loginByPhone, except that an
     * unparsable body returns early.
     */
    @Override
    public void loginByCaptcha(String appId, String accessToken, String openId) {
        getView().setLoadingVisible(true);
        AccountApi.authorizeWeixin(appId, accessToken, openId, new ResultCallback() {
            @Override
            public void onFailure(Object failObj) {
                super.onFailure(failObj);
                getView().setLoadingVisible(false);
                getView().showToast("");
            }

            @Override
            public void onSuccess(Object data) {
                getView().setLoadingVisible(false);
                if (data instanceof HttpResult) {
                    HttpResult res = (HttpResult) data;
                    if (res == null) {
                        return;
                    }
                    switch (res.getCode()) {
                        case 200:
                            UserBean userBean = GsonUtils.fromJson(res.getResponseText(), UserBean.class);
                            // A body that does not parse ends the callback here. Loading was
                            // already hidden above, so nothing is left showing.
                            if (userBean == null) {
                                return;
                            }
                            if (userBean.getData() != null) {
                                VerifyUtils.INSTANCE.checkAccount(context, userBean.getData().getMobile(), verified -> onVerified(userBean, verified));
                            }
                            getView().setLoadingVisible(false);
                            break;
                        case 202:
                            // registration is closed for this app
                            ToastUtils.showToastMessage(XTBaseApplication.getInstance(), "本App已关闭注册，请前往应用市场下载新电动屋App");
                            getView().setLoadingVisible(false);
                            break;
                        default:
                            getView().setLoadingVisible(false);
                            showResponseError(res);
                            break;
                    }
                }
            }

            private void onVerified(UserBean bean, Boolean verified) {
                if (verified) saveUserInfo(bean);
            }
        });
    }

    /**
     * Calls deleteOauth for the platform. Only that listener's onComplete continues the flow;
     * onStart, onError and onCancel just log.
     */
    @Override
    public void authorize(SHARE_MEDIA share_media, Activity activity) {
        UMShareAPI.get(activity).deleteOauth(activity, share_media, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                Logger2.log(TAG, "onStart: ");
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                Logger2.log(TAG, "onComplete: ");
                // Only WeChat moves on to fetchUserInfo. QQ and any other platform stop here after
                // logging.
                if (share_media == SHARE_MEDIA.WEIXIN) {
                    // The view is cast to Activity, so the attached view must be an Activity, or
                    // the cast throws ClassCastException.
                    fetchUserInfo((Activity) getView(), SHARE_MEDIA.WEIXIN);
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                Logger2.log(TAG, "onError: ");
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                Logger2.log(TAG, "onCancel: ");
            }
        });
    }

    /**
     * pn and validNum go to requestCodeLogin, which runs only once VerifyUtils.checkAccount calls
     * back.
     */
    @Override
    public void bindAccount(String pn, String validNum) {
        VerifyUtils.INSTANCE.checkAccount(context, pn, verified -> requestCodeLogin(pn, validNum, verified));
    }

    /**
     * Follows the same pattern as bindAccount, continuing to requestPasswordLogin once the account
     * check answers.
     */
    @Override
    public void loginByPassword(String pn, String pwd) {
        VerifyUtils.INSTANCE.checkAccount(context, pn, verified -> requestPasswordLogin(pn, pwd, verified));
    }

    private void requestPasswordLogin(String pn, String pwd, Boolean verified) {
        // When the check answers false, no request is sent and loading is never shown.
        if (!verified) return;
        getView().setLoadingVisible(true);
        AccountApi.loginWithEncryptedPassword(context, pn, pwd, new ResultCallback() {
            @Override
            public void onFailure(Object failObj) {
                super.onFailure(failObj);
                getView().setLoadingVisible(false);
                getView().showToast("");
            }

            @Override
            public void onSuccess(Object data) {
                if (data instanceof HttpResult) {
                    HttpResult res = (HttpResult) data;
                    // This callback does not hide loading before the switch, so each case hides it
                    // itself.
                    switch (res.getCode()) {
                        case 200:
                            getView().setLoadingVisible(false);
                            UserBean userBean = GsonUtils.fromJson(res.getResponseText(), UserBean.class);
                            // On 200 both steps can happen. The user is stored when data is
                            // present, and a non-empty message is still shown through showError.
                            if (userBean != null) {
                                if (userBean.getData() != null) {
                                    saveUserInfo(userBean);
                                }
                                if (!StringUtils.isEmpty(userBean.getMessage())) {
                                    getView().showError(userBean.getMessage());
                                }
                            }
                            break;
                        // A 400 whose JSON body carries code 10032015 goes to onLoginSuccess with
                        // the body's message and the phone number. Every other 400 is shown as an
                        // error.
                        case 400:
                            getView().setLoadingVisible(false);
                            XTBaseHttpResponse xtBaseHttpResponse = GsonUtils.fromJson(res.getResponseText(), XTBaseHttpResponse.class);
                            if (xtBaseHttpResponse != null && xtBaseHttpResponse.getCode() == 10032015) {
                                getView().onLoginSuccess(xtBaseHttpResponse.getMessage(), pn);
                            } else {
                                showResponseError(res);
                            }

                            break;
                        default:
                            getView().setLoadingVisible(false);
                            showResponseError(res);
                            break;
                    }
                }
            }
        });
    }

    private void requestCodeLogin(String pn, String validNum, Boolean verified) {
        if (!verified) return;
        getView().setLoadingVisible(true);
        AccountApi.loginWithCaptcha(pn, validNum, new ResultCallback() {
            @Override
            public void onFailure(Object failObj) {
                super.onFailure(failObj);
                getView().setLoadingVisible(false);
                getView().showToast("");
            }

            @Override
            public void onSuccess(Object data) {
                if (data instanceof HttpResult) {
                    HttpResult res = (HttpResult) data;
                    // The body is parsed before the switch but only read on 200. Other codes
                    // report through showResponseError instead.
                    UserBean userBean = GsonUtils.fromJson(res.getResponseText(), UserBean.class);
                    switch (res.getCode()) {
                        case 200:
                            if (userBean != null) {
                                if (userBean.getData() != null) {
                                    saveUserInfo(userBean);
                                }
                                if (!StringUtils.isEmpty(userBean.getMessage())) {
                                    getView().showError(userBean.getMessage());
                                }
                            }
                            // Loading is hidden only after saveUserInfo and any message have run.
                            getView().setLoadingVisible(false);
                            break;
                        default:
                            getView().setLoadingVisible(false);
                            showResponseError(res);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Requests the platform profile. Only the listener's onComplete leads to a login request.
     */
    @Override
    public void fetchUserInfo(final Activity activity, SHARE_MEDIA plat) {
        UMShareAPI.get(activity).getPlatformInfo(activity, plat, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                // Of these values, only access_token and openid reach a login call. The rest are
                // read for logging.
                String uid = data.get("uid");
                String openid = data.get("openid");
                String unionid = data.get("unionid");
                String accessToken = data.get("access_token");
                String refreshToken = data.get("refresh_token");
                String expiration = data.get("expires_in");
                String name = data.get("name");
                String gender = data.get("gender");
                String iconurl = data.get("iconurl");
                Logger2.log(TAG, "onStart授权完成: " + openid);
                Logger2.log(TAG, "onStart授权完成: " + unionid);
                // The two token values are not written to the log; fixed asterisks are logged in
                // their place.
                Logger2.log(TAG, "onStart授权完成: ***");
                Logger2.log(TAG, "onStart授权完成: ***");
                Logger2.log(TAG, "onStart授权完成: " + expiration);
                Logger2.log(TAG, "onStart授权完成: " + uid);
                Logger2.log(TAG, "onStart授权完成: " + name);
                Logger2.log(TAG, "onStart授权完成: " + gender);
                Logger2.log(TAG, "onStart授权完成: " + iconurl);
                // QQ goes to loginByPhone and WeChat to loginByCaptcha. Any other platform ends
                // here after logging.
                if (SHARE_MEDIA.QQ == platform) {
                    loginByPhone("YOUR_QQ_APP_ID", accessToken);
                } else if (SHARE_MEDIA.WEIXIN == platform) {
                    loginByCaptcha("YOUR_WECHAT_APP_ID", accessToken, openid);
                }

            }

            @Override
            public void onStart(SHARE_MEDIA platform) {
                Logger2.log(TAG, "onStart授权开始: ");
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                // Error and cancel both show a toast and start no login.
                getView().showToast5("授权失败");
                Logger2.log(TAG, "onError: 授权失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                getView().showToast5("授权取消");
                Logger2.log(TAG, "onError: 授权取消");
            }
        });
    }

    /**
     * phoneNumber must be non-null, since trim is called on it. Blank input such as "   " shows
     * the empty-phone message and sends nothing.
     */
    @Override
    public void checkAccount(String phoneNumber) {
        if (StringUtils.isEmpty(phoneNumber.trim())) {
            getView().showToast5(XTBaseApplication.getInstance().getString(R.string.phone_cant_null));
            return;
        }

        getView().setLoadingVisible(true);
        // All spaces are removed before sending, so "12 34 56" goes out as "123456". The trim
        // above only decides whether the input is empty.
        AccountApi.sendSmsCaptcha(phoneNumber.replaceAll(" ", ""), "SID001", new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                // Loading is hidden for every reply before the status check. A 200 reply also
                // calls hideLoading.
                getView().setLoadingVisible(false);
                if (data instanceof HttpResult) {
                    HttpResult res = (HttpResult) data;
                    BaseBean userBean = GsonUtils.fromJson(res.getResponseText(), BaseBean.class);
                    switch (res.getCode()) {
                        case 200:
                            getView().hideLoading();
                            if (userBean != null) {
                                if (!StringUtils.isEmpty(userBean.getMessage())) {
                                    getView().showError(userBean.getMessage());
                                }

                            }
                            break;
                        default:
                            showResponseError(res);
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Object failObj) {
                super.onFailure(failObj);
                getView().showToast("");
                getView().setLoadingVisible(false);
            }
        });
    }


    /**
     * Reads the "message" field of the reply. When it is null or empty, showToast("") is called
     * instead, so each call produces exactly one toast.
     */
    private void showResponseError(HttpResult xtResponse) {
        String errMsg = null;
        if (xtResponse != null) {
            errMsg = xtResponse.optString("message");
        }
        if (!StringUtils.isEmpty(errMsg)) {
            getView().showToast(errMsg);
        } else {
            getView().showToast("");
        }
    }

    /**
     * Order matters: the user is stored before LoginCheckManager.checkLogin runs, so the check sees
     * the new account. The IM account and the trace user id both use the same data userId.
     * Precondition: userBean.getData() is non-null, since every step dereferences it.
     */
    private void saveUserInfo(UserBean userBean) {
        UserInfoStore.getInstance().saveUser(userBean.getData());
        ImSessionHolder.setAccount(userBean.getData().getUserId());
        LoginCheckManager.getInstance().checkLogin();
        TraceReporter.setUserId(userBean.getData().getUserId());
    }
}
