/*
 * Presenter for the verification-code screens of PwdResetContract. Each method checks its input,
 * turns on the view's loading indicator, calls one AccountApi endpoint and handles the reply in an
 * anonymous ResultCallback. resetWithCode verifies a code and then uses typeAction to pick the
 * next step: a reset result, the email info page or the set-password page. verifyResetCode logs in
 * with a code, stores the user and hands off to LoginCheckManager. resetByMobile requests an SMS
 * code. Every callback clears the indicator before doing anything else, and every failure shows
 * network_error1.
 */
package com.zalvolio.sitech.presenter;

import android.os.Bundle;

import cn.talririx.library.common.base.XTBaseApplication;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.BaseBean;
import com.zalvolio.sitech.model.bean.CheckValidate;
import com.zalvolio.sitech.model.bean.UserBean;
import com.zalvolio.sitech.module.login.EmailInfoActivity;
import com.zalvolio.sitech.module.login.LoginCheckManager;
import com.zalvolio.sitech.module.login.LoginNewActivity;
import com.zalvolio.sitech.module.login.SetPasswordActivity;
import com.zalvolio.sitech.module.login.PwdResetContract;
import com.zalvolio.sitech.util.GsonUtils;

import app.api.AccountApi;

import app.http.HttpResult;

import app.session.UserInfoStore;

import common.ResultCallback;

import common.StringUtils;

/**
 * Has no fields of its own. State travels only through method parameters captured by the
 * callbacks, which is why mobile, captchaCode and typeAction are declared final where a callback
 * reads them.
 */
public class LoginVerifyPresenter extends BasePresenter<PwdResetContract.PwdResetView> implements PwdResetContract.PwdResetPresenter {

    /**
     * 控车密码重置，验证码重置
     *
     * @param mobile           手机号
     * @param captchaCode      验证码
     * @param validateCodeType 获取验证码时的type值
     * @param typeAction       验证码用于何种操作
     */
    @Override
    public void resetWithCode(final String mobile, final String captchaCode, String validateCodeType, final String typeAction) {
        // Both checks return before setLoadingVisible is called, so a rejected input never sends a
        // request and never leaves the loading indicator on.
        if (StringUtils.isBlank(mobile)) {
            getView().showToast5(XTBaseApplication.getInstance().getString(R.string.phone_cant_null));
            return;
        }
        if (StringUtils.isBlank(captchaCode)) {
            getView().showToast5(XTBaseApplication.getInstance().getString(R.string.validate_cant_null));
            return;
        }

        // Turned on only after validation passes; each callback path below turns it off again.
        getView().setLoadingVisible(true);
        // typeAction is not sent to the server. It is only read locally after a 200 reply to
        // choose what happens next.
        AccountApi.verifyCaptcha(mobile, captchaCode, validateCodeType, new ResultCallback() {
            @Override
            public void onFailure(Object obj) {
                super.onFailure(obj);
                getView().setLoadingVisible(false);
                getView().showToast5(XTBaseApplication.getInstance().getString(R.string.network_error1));
            }

            @Override
            public void onSuccess(Object obj) {
                getView().setLoadingVisible(false);
                // A reply that is not an HttpResult is ignored, and the indicator is already off
                // at that point.
                if (obj instanceof HttpResult) {
                    HttpResult result = (HttpResult) obj;
                    // The body is parsed before the code is checked, so a body that does not parse
                    // ends here even on 200 and the user sees nothing.
                    CheckValidate checkValidate = GsonUtils.fromJson(result.getResponseText(), CheckValidate.class);
                    if (checkValidate == null) {
                        return;
                    }
                    // The HTTP-level code from HttpResult decides success; CheckValidate is only
                    // used for its message when the code is not 200.
                    if (result.getCode() == 200) {
                        // 登录状态,密码重置和验证邮件地址
                        if (!StringUtils.isEmpty(typeAction) && typeAction.equals("type_car_control_number_password")) {
                            // 控车密码页面重置
                            getView().onResetResult(true, mobile, captchaCode);
                        } else if (!StringUtils.isEmpty(typeAction) &&
                                typeAction.equals("type_email")) {
                            // 验证邮箱
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("success", true);
                            getView().openPageWithBundle(EmailInfoActivity.class, bundle);
                        } else {
                            // 密码设置
                            Bundle bundle = new Bundle();

                            // Any other typeAction, including null or empty, lands here. The phone
                            // number and the verified code are forwarded with the two type keys,
                            // and class_name is set to LoginNewActivity's class name.
                            bundle.putString("type", "type_set_pwd");
                            bundle.putString("type_reset", "type_action_pwd_reset_phone");
                            bundle.putString("mobile", mobile);
                            bundle.putString("captchaCode", captchaCode);
                            bundle.putString("class_name", LoginNewActivity.class.getName());
                            getView().openPageWithBundle(SetPasswordActivity.class, bundle);

                        }
                    } else {
                        // A non-200 reply with an empty message shows no toast at all.
                        if (!StringUtils.isEmpty(checkValidate.getMessage())) {
                            getView().showToast5(checkValidate.getMessage());
                        }
                    }
                }
            }
        });
    }

    @Override
    public void verifyResetCode(String mobile, String code, String relationId) {
        // The trimmed value is also tested, so a whitespace-only number such as "  " is rejected
        // the same way as an empty one.
        if (StringUtils.isEmpty(mobile) || StringUtils.isEmpty(mobile.trim())) {
            getView().showToast5(XTBaseApplication.getInstance().getString(R.string.phone_cant_null));
            return;
        }
        if (StringUtils.isEmpty(code) || StringUtils.isEmpty(code.trim())) {
            getView().showToast5(XTBaseApplication.getInstance().getString(R.string.validate_cant_null));
            return;
        }
        getView().setLoadingVisible(true);
        // relationId is forwarded as given; it is not checked, so null or empty values reach the
        // API.
        AccountApi.loginWithCaptchaAndRelation(mobile, code, relationId, new ResultCallback() {
            @Override
            public void onFailure(Object obj) {
                super.onFailure(obj);
                getView().setLoadingVisible(false);
                getView().showToast5(
                        XTBaseApplication.getInstance().getString(
                                R.string.network_error1));
            }

            @Override
            public void onSuccess(Object obj) {
                getView().setLoadingVisible(false);
                if (obj instanceof HttpResult) {
                    HttpResult result = (HttpResult) obj;
                    UserBean userBean = GsonUtils.fromJson(result.getResponseText(), UserBean.class);
                    // The user data is stored first and checkLogin runs only after that, so the
                    // check runs with the freshly saved user.
                    if (result.getCode() == 200) {
                        UserInfoStore.getInstance().saveUser(userBean.getData());
                        // 检查登录合法性
                        LoginCheckManager.getInstance().checkLogin();
                    } else {
                        // On the error path an unparsable body shows no message.
                        if (userBean != null && !StringUtils.isEmpty(userBean.getMessage())) {
                            getView().showToast5(userBean.getMessage());
                        }
                    }
                }
            }
        });
    }

    @Override
    public void resetByMobile(final String mobile, String validateType) {
        if (StringUtils.isEmpty(mobile)) {
            getView().showToast5(XTBaseApplication.getInstance().getString(R.string.phone_cant_null));
            return;
        }
        getView().setLoadingVisible(true);
        // Spaces are stripped only for the request. The success toast shows mobile as entered, so
        // "138 0000" is sent as "1380000" but shown with its space.
        AccountApi.sendSmsCaptcha(mobile.replaceAll(" ", ""), validateType, new ResultCallback() {
            @Override
            public void onFailure(Object obj) {
                super.onFailure(obj);
                getView().setLoadingVisible(false);
                getView().showToast5(XTBaseApplication.getInstance().getString(R.string.network_error1));
            }

            @Override
            public void onSuccess(Object obj) {
                getView().setLoadingVisible(false);
                if (obj instanceof HttpResult) {
                    HttpResult result = (HttpResult) obj;
                    BaseBean baseBean = GsonUtils.fromJson(result.getResponseText(), BaseBean.class);
                    int responseCode = result.getCode();
                    // A 400 is handled exactly like a 200: the number is shown, loading is hidden
                    // and the server message is toasted. Other codes toast only a non-empty
                    // message.
                    if (responseCode == 200 || responseCode == 400) {
                        getView().showToast(mobile);
                        // hideLoading is called here in addition to the setLoadingVisible(false)
                        // at the top of the callback.
                        getView().hideLoading();
                        getView().showToast5(baseBean.getMessage());
                    } else {
                        if (baseBean != null && !StringUtils.isEmpty(baseBean.getMessage())) {
                            getView().showToast5(baseBean.getMessage());
                        }
                    }
                }
            }
        });
    }
}
