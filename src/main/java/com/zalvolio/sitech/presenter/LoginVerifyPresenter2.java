/*
 * Drives captcha-based phone flows: sending SMS codes, checking a code against the server, and
 * logging in with one. Two private helpers do the shared work. checkAndRequestCode validates phone
 * and code, then calls AccountApi.verifyCaptcha with the caller's callback; requestSmsCode
 * validates the phone format before AccountApi.sendSmsCaptcha. Each public method shows the
 * loading state only after its input checks pass, and every callback clears it before reading the
 * reply, whose 200 code selects the success path.
 */
package com.zalvolio.sitech.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import cn.talririx.library.common.base.XTBaseApplication;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.BaseBean;
import com.zalvolio.sitech.model.bean.CheckValidate;
import com.zalvolio.sitech.model.bean.UserBean;
import com.zalvolio.sitech.module.login.EmailInfoActivity;
import com.zalvolio.sitech.module.login.LoginCheckManager;
import com.zalvolio.sitech.module.login.LoginCodeContract;
import com.zalvolio.sitech.module.login.LoginNewActivity;
import com.zalvolio.sitech.module.login.SetPasswordActivity;
import com.zalvolio.sitech.util.GsonUtils;

import app.api.AccountApi;

import app.http.HttpResult;

import app.session.UserInfoStore;

import common.ResultCallback;

import common.StringUtils;

public class LoginVerifyPresenter2 extends BasePresenter<LoginCodeContract.LoginCodeView>
        implements LoginCodeContract.LoginCodePresenter {

    /**
     * Checks the current phone and code with the "SID005" captcha type. On success the same two
     * values go back to the view in a Bundle under "oldMobile" and "oldCaptchaCode".
     */
    @Override
    public void verifyAccount(String oldMobile, String oldCaptchaCode) {
        checkAndRequestCode(oldMobile, oldCaptchaCode, "SID005", new ResultCallback() {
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
                    CheckValidate checkValidate = GsonUtils.fromJson(httpResult.getResponseText(), CheckValidate.class);
                    // A body that GsonUtils could not turn into CheckValidate is reported as a
                    // network error here, whereas registerWithCode drops it without a toast.
                    if (checkValidate != null) {
                        if (httpResult.getCode() == 200) {
                            Bundle bundle2 = new Bundle();
                            bundle2.putString("oldMobile", oldMobile);
                            bundle2.putString("oldCaptchaCode", oldCaptchaCode);
                            getView().onCodeResult(bundle2);
                        } else {
                            if (!StringUtils.isEmpty(checkValidate.getMessage())) {
                                getView().showToast5(checkValidate.getMessage());
                            }
                        }
                    } else {
                        getView().showToast5(XTBaseApplication.getInstance().getString(R.string.network_error1));
                    }
                }
            }
        });
    }

    /**
     * Passes the same "SID005" type string that verifyAccount verifies against.
     */
    @Override
    public void sendCaptcha(String mobile) {
        requestSmsCode(mobile, "SID005");
    }

    /**
     * codeType is the captcha type sent to the server, while type only picks where a verified code
     * leads. "type_car_control_number_password" returns phone and code through onVerifyResult,
     * "type_email" opens EmailInfoActivity with success=true, and any other value, including an
     * empty one, opens SetPasswordActivity in reset mode.
     */
    @Override
    public void registerWithCode(final String phoneNumber, final String code, String codeType, final String type) {
        checkAndRequestCode(phoneNumber, code, codeType, new ResultCallback() {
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
                    CheckValidate checkValidate = GsonUtils.fromJson(httpResult.getResponseText(), CheckValidate.class);
                    // Unparseable bodies end here with no toast; the loading state has already
                    // been cleared above.
                    if (checkValidate == null) return;
                    if (httpResult.getCode() == 200) {
                        // Values are compared exactly, so a different letter case or extra spaces
                        // leads to the password screen.
                        if (!StringUtils.isEmpty(type) && type.equals("type_car_control_number_password")) {
                            getView().onVerifyResult(true, phoneNumber, code);
                        } else if (!StringUtils.isEmpty(type) && type.equals("type_email")) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("success", true);
                            getView().openPageWithBundle(EmailInfoActivity.class, bundle);
                        } else {
                            // Carries the verified phone and code to SetPasswordActivity, together
                            // with the reset-mode keys and LoginNewActivity's class name under
                            // "class_name".
                            Bundle bundle = new Bundle();
                            bundle.putString("type", "type_set_pwd");
                            bundle.putString("type_reset", "type_action_pwd_reset_phone");
                            bundle.putString("mobile", phoneNumber);
                            bundle.putString("captchaCode", code);
                            bundle.putString("class_name", LoginNewActivity.class.getName());
                            getView().openPageWithBundle(SetPasswordActivity.class, bundle);
                        }
                    } else {
                        if (!StringUtils.isEmpty(checkValidate.getMessage())) {
                            getView().showToast5(checkValidate.getMessage());
                        }
                    }
                }
            }
        });
    }

    /**
     * Logs in with an SMS code through AccountApi.loginWithCaptchaAndRelation, passing loginType
     * through unchanged.
     */
    @Override
    public void loginWithCode(String phoneNumber, String code, String loginType) {
        // Both the raw and the trimmed value are tested, so input such as "   " is rejected with
        // the phone-empty toast before any request is made.
        if (StringUtils.isEmpty(phoneNumber) || StringUtils.isEmpty(phoneNumber.trim())) {
            getView().showToast5(XTBaseApplication.getInstance().getString(R.string.phone_cant_null));
            return;
        }
        if (StringUtils.isEmpty(code) || StringUtils.isEmpty(code.trim())) {
            getView().showToast5(XTBaseApplication.getInstance().getString(R.string.validate_cant_null));
            return;
        }
        getView().setLoadingVisible(true);
        AccountApi.loginWithCaptchaAndRelation(phoneNumber, code, loginType, new ResultCallback() {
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
                    UserBean userBean = GsonUtils.fromJson(httpResult.getResponseText(), UserBean.class);
                    // A parse failure is shown as a network error even when the HTTP code was 200.
                    if (userBean == null) {
                        getView().showToast5(XTBaseApplication.getInstance().getString(R.string.network_error1));
                        return;
                    }
                    if (httpResult.getCode() == 200) {
                        // The returned user data is stored in UserInfoStore before
                        // LoginCheckManager.checkLogin runs. On this path the presenter makes no
                        // further view call after hiding the loading state.
                        UserInfoStore.getInstance().saveUser(userBean.getData());

                        LoginCheckManager.getInstance().checkLogin();
                    } else {
                        if (!StringUtils.isEmpty(userBean.getMessage())) {
                            getView().showToast5(userBean.getMessage());
                        }
                    }
                }
            }
        });
    }

    /**
     * Only requests an SMS captcha, forwarding the caller's type string instead of the fixed
     * "SID005" that sendCaptcha uses.
     */
    @Override
    public void loginWithPassword(String phoneNumber, String type) {
        requestSmsCode(phoneNumber, type);
    }

    /**
     * Returns without calling resultCallback when either value is blank, so the callback runs only
     * for requests actually sent. The loading state is switched on only after both checks pass,
     * which leaves no spinner to clear on those early returns.
     */
    private void checkAndRequestCode(String oldMobile, String oldCaptchaCode, String registerType, ResultCallback resultCallback) {
        if (StringUtils.isBlank(oldMobile)) {
            getView().showToast5(XTBaseApplication.getInstance().getString(R.string.phone_cant_null));
            return;
        }
        // Phone is checked before code, so with both blank only the phone-empty toast appears.
        if (StringUtils.isBlank(oldCaptchaCode)) {
            getView().showToast5(XTBaseApplication.getInstance().getString(R.string.validate_cant_null));
            return;
        }
        getView().setLoadingVisible(true);
        AccountApi.verifyCaptcha(oldMobile, oldCaptchaCode, registerType, resultCallback);
    }

    /**
     * phone must be non-null, since trim is called on it directly.
     */
    private void requestSmsCode(String phone, String smsType) {
        if (StringUtils.isEmpty(phone.trim())) {
            getView().showToast5(XTBaseApplication.getInstance().getString(R.string.phone_cant_null));
            return;
        }

        // After trimming, the number must be exactly 11 digits: "12345678901" passes, while
        // "1234567890" (10 digits) or "123-4567-8901" fail with the format toast. Only the ends
        // are trimmed for this check, and the untrimmed value is what gets sent.
        if (!TextUtils.isDigitsOnly(phone.trim()) || phone.trim().length() != 11) {
            getView().showToast5("手机号格式不正确");
            return;
        }

        getView().setLoadingVisible(true);
        AccountApi.sendSmsCaptcha(phone, smsType, new ResultCallback() {
            @Override
            public void onFailure(Object o) {
                super.onFailure(o);
                getView().setLoadingVisible(false);
                getView().showToast5(XTBaseApplication.getInstance().getString(R.string.network_error1));
            }

            @Override
            public void onSuccess(Object result) {
                getView().setLoadingVisible(false);
                if (result instanceof HttpResult) {
                    HttpResult httpResult = (HttpResult) result;
                    BaseBean baseBean = GsonUtils.fromJson(httpResult.getResponseText(), BaseBean.class);
                    // On 200 the view gets the phone through showToast, then hideLoading, then the
                    // server message whenever the body parsed, even if that message is empty.
                    if (httpResult.getCode() == 200) {
                        getView().showToast(phone);
                        getView().hideLoading();
                        if (baseBean != null) {
                            getView().showToast5(baseBean.getMessage());
                        }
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
