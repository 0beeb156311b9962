/*
 * Verifies a user's identity against dealer records before a password reset and moves the user to
 * the next step. changePwdByCode checks mobile, card id and VIN, then opens SetPasswordActivity
 * with those values. resetPwdByMobile checks card id and VIN only and hands them back to the view
 * in a Bundle. Both show a loading indicator while the request runs and, on a rejected check,
 * toast the message from the response body.
 */
package com.zalvolio.sitech.presenter;

import android.os.Bundle;

import cn.talririx.library.common.base.XTBaseApplication;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.DMSInfoCheck;
import com.zalvolio.sitech.module.login.LoginNewActivity;
import com.zalvolio.sitech.module.login.ResetPwdContract;
import com.zalvolio.sitech.module.login.SetPasswordActivity;
import com.zalvolio.sitech.util.GsonUtils;

import app.api.AccountApi;
import app.http.HttpResult;

import common.ResultCallback;
import common.StringUtils;

public class ResetPasswordPresenter extends BasePresenter<ResetPwdContract.ResetPwdView> implements ResetPwdContract.ResetPwdPresenter {


    @Override
    public void changePwdByCode(final String mobile, final String cardId, final String vin) {
        getView().setLoadingVisible(true);
        // Success with a non-HttpResult object, or a non-200 body with no message, only hides the
        // loading indicator.
        AccountApi.checkDmsInfo(mobile, cardId, vin, new ResultCallback() {
            @Override
            public void onFailure(Object failObj) {
                super.onFailure(failObj);
                getView().setLoadingVisible(false);
                getView().showToast(XTBaseApplication.getInstance().getString(R.string.network_error1));
            }

            @Override
            public void onSuccess(Object successObj) {
                getView().setLoadingVisible(false);
                if (successObj instanceof HttpResult) {
                    HttpResult result = (HttpResult) successObj;
                    if (result == null) {
                        return;
                    }
                    // The body is parsed before the status check, but its message is used only on
                    // a non-200 status.
                    DMSInfoCheck bean = GsonUtils.fromJson(result.getResponseText(), DMSInfoCheck.class);
                    if (result.getCode() == 200) {
                        // Besides the three verified values, the bundle carries the fixed "type"
                        // and "type_reset" markers and the class name of LoginNewActivity under
                        // "class_name".
                        Bundle mBundle = new Bundle();
                        mBundle.putString("type", "type_set_pwd");
                        mBundle.putString("type_reset", "type_action_pwd_reset_car");
                        mBundle.putString("mobile", mobile);
                        mBundle.putString("cardId", cardId);
                        mBundle.putString("vin", vin);
                        mBundle.putString("class_name", LoginNewActivity.class.getName());
                        getView().openPageWithBundle(SetPasswordActivity.class, mBundle);
                    } else {
                        if (bean != null && !StringUtils.isEmpty(bean.getMessage())) {
                            getView().showToast(bean.getMessage());
                        }
                    }

                }
            }
        });
    }

    @Override
    public void resetPwdByMobile(final String cardId, final String vin) {
        getView().setLoadingVisible(true);
        // Unlike changePwdByCode, this opens no page. On status 200 the view receives the card id
        // and VIN through onPwdResult and decides the next step.
        AccountApi.checkMobileResetDmsInfo(cardId, vin, new ResultCallback() {
            @Override
            public void onFailure(Object failObj) {
                super.onFailure(failObj);
                getView().setLoadingVisible(false);
                getView().showToast(XTBaseApplication.getInstance().getString(R.string.network_error1));
            }

            @Override
            public void onSuccess(Object successObj) {
                getView().setLoadingVisible(false);
                if (successObj instanceof HttpResult) {
                    HttpResult result = (HttpResult) successObj;
                    if (result == null) {
                        return;
                    }
                    if (result.getCode() == 200) {

                        Bundle mBundle = new Bundle();
                        mBundle.putString("cardId", cardId);
                        mBundle.putString("vin", vin);
                        getView().onPwdResult(mBundle);
                    } else {
                        // The body is parsed only on a rejected check, and a blank or missing
                        // message shows nothing.
                        DMSInfoCheck bean = GsonUtils.fromJson(result.getResponseText(), DMSInfoCheck.class);
                        if (bean != null && !StringUtils.isEmpty(bean.getMessage())) {
                            getView().showToast(bean.getMessage());
                        }
                    }
                }
            }
        });
    }
}
