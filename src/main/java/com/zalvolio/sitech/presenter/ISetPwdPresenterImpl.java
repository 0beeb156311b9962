/*
 * Runs four password operations: initial set, change, reset by vehicle and reset by phone. Each
 * method shows loading and calls an AccountApi method with the shared requestCallback. The
 * callback hides loading and then either shows error text or handles a 200 response. On a 200 it
 * stores the returned credential and command token (outside the reset flow) and reports the
 * server's success message.
 */
package com.zalvolio.sitech.presenter;

import android.content.Context;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.CredentialBean;
import com.zalvolio.sitech.module.login.PwdContract;
import com.zalvolio.sitech.util.GsonUtils;

import app.api.AccountApi;

import app.carcontrol.CarInfoManager;

import app.http.HttpResult;

import app.session.UserInfoStore;

import common.ResultCallback;
import common.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class ISetPwdPresenterImpl extends BasePresenter<PwdContract.PwdView> implements PwdContract.PwdPresenter {

    /**
     * Shared by all four requests, so any change here affects every password flow.
     */
    private ResultCallback requestCallback = new ResultCallback() {
        @Override
        public void onFailure(Object object) {
            super.onFailure(object);
            getView().setLoadingVisible(false);
            // A transport failure passes an empty string, so the view gets no text to show.
            getView().showError("");
        }

        @Override
        public void onSuccess(Object object) {
            getView().setLoadingVisible(false);
            if (object instanceof HttpResult) {
                HttpResult result = (HttpResult) object;
                // Error text is chosen in this order: the first errors[].reason if non-empty, then
                // the top-level message, then excute_fail. A missing "message" or "reason" key is
                // treated as empty.
                if (result.getCode() != 200) {
                    try {
                        String msg = result.getResponseJson().has("message")
                                ? result.getResponseJson().getString("message") : "";
                        JSONArray array = result.getResponseJson().optJSONArray("errors");
                        if (array != null && array.length() > 0) {
                            String reason = array.optJSONObject(0).optString("reason");
                            if (!StringUtils.isEmpty(reason)) {
                                getView().showError(reason);
                                return;
                            }
                        }


                        if (!StringUtils.isEmpty(msg)) {
                            getView().showError(msg);
                        } else {
                            getView().showError(context.getString(R.string.excute_fail));
                        }
                    } catch (JSONException e) {
                        // A JSONException is only logged, and the view gets no error for that
                        // response.
                        e.printStackTrace();
                    }
                } else {
                    CredentialBean bean = GsonUtils.fromJson(result.getResponseText(), CredentialBean.class);
                    // In the reset flow nothing is stored. Otherwise the credential is set, the
                    // password-initialised flag is raised, the user is saved, and then the command
                    // token and its expiry go to CarInfoManager. This assumes getCmdTokenDTO is
                    // non-null.
                    if (!getView().isResetFlow() && bean != null && bean.getData() != null) {
                        UserInfoStore.getInstance().getUser().setCredential(bean.getData());
                        UserInfoStore.getInstance().getUser().setPasswordInit(true);
                        UserInfoStore.getInstance().saveCurrentUser();
                        CarInfoManager.getInstance().saveCmdToken(bean.getData().getCmdTokenDTO().getCmdToken(),
                                bean.getData().getCmdTokenDTO().getCmdExpiresIn());
                    }
                    // Success is reported only when the response has a non-empty message. This
                    // applies in both flows.
                    if (bean != null && !StringUtils.isEmpty(bean.getMessage())) {
                        getView().onResetSuccess(bean.getMessage());
                    }
                }
            }
        }
    };
    /**
     * Used by all four AccountApi calls and for the fallback error string.
     */
    private Context context;

    public ISetPwdPresenterImpl(Context context) {
        this.context = context;
    }


    @Override
    public void setPassword(String password) {

        getView().setLoadingVisible(true);
        AccountApi.initPasswordEncrypted(context, password, requestCallback);
    }

    @Override
    public void changePassword(String oldPwd, String newPwd) {
        getView().setLoadingVisible(true);
        AccountApi.modifyPassword(context, oldPwd, newPwd, requestCallback);
    }

    @Override
    public void resetPasswordByCar(String mobile, String xesCode, String vin, String newPwd) {
        getView().setLoadingVisible(true);
        AccountApi.modifyPasswordEncrypted(context, mobile, xesCode, vin, newPwd, requestCallback);
    }

    @Override
    public void resetPasswordByPhone(String mobile, String captcha, String newPwd) {
        getView().setLoadingVisible(true);
        AccountApi.resetPasswordWithCaptchaEncrypted(context, mobile, captcha, newPwd, requestCallback);
    }
}
