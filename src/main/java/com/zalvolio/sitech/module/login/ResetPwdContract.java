/*
 * Declares the view and presenter pair for resetting a password by mobile, either with a confirmed
 * new password or with a verification code; results reach the view as a Bundle.
 */
package com.zalvolio.sitech.module.login;

import android.os.Bundle;

import com.zalvolio.sitech.presenter.PresenterContract;

import mvp.BaseView;

public class ResetPwdContract {
    public interface ResetPwdView extends BaseView {
        void onPwdResult(Bundle argBundle);

        void openPage(Class page);

        void openPageWithBundle(Class page, Bundle bundle);

        void showToast(String msg);
    }

    public interface ResetPwdPresenter extends PresenterContract<ResetPwdView> {
        void resetPwdByMobile(String mobile, String confirmPwd);

        void changePwdByCode(String mobile, String newPwd, String verifyCode);
    }
}
