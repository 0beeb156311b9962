/*
 * Declares the view and presenter pair for a captcha-based password reset. The presenter verifies
 * a code, resets with a code, or sets a password by mobile, and the view receives the outcome
 * through onResetResult along with navigation, toast and loading hooks.
 */
package com.zalvolio.sitech.module.login;

import android.os.Bundle;

import com.zalvolio.sitech.presenter.PresenterContract;

import mvp.BaseView;

public class PwdResetContract {
    public interface PwdResetView extends BaseView {
        void onResetResult(boolean isResetSuccess, String mobile, String reason);

        void openPage(Class page);

        void openPageWithBundle(Class page, Bundle bundle);

        void showToast(String msg);

        void hideLoading();
    }

    public interface PwdResetPresenter extends PresenterContract<PwdResetView> {
        /**
         * 修改、新设密码
         */
        void resetByMobile(String mobile, String newPwd);

        /**
         * 校验验证码是否正确
         */
        void verifyResetCode(String phone, String code, String isRegister);

        /**
         * 重置密码
         */

        void resetWithCode(String phone, String code, String newPassword, String isRegister);
    }
}
