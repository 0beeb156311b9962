/*
 * Declares the view and presenter pair for phone-based login. The presenter takes password,
 * captcha, registration and account-verification requests. It reports back through the view's
 * result, navigation, toast and loading callbacks, and PresenterContract binds it to this view
 * type.
 */
package com.zalvolio.sitech.module.login;

import android.os.Bundle;

import com.zalvolio.sitech.presenter.PresenterContract;

import mvp.BaseView;

public class LoginCodeContract {
    public interface LoginCodeView extends BaseView {
        void onCodeResult(Bundle argBundle);

        void openPage(Class page);

        void showToast(String toast);

        void openPageWithBundle(Class page, Bundle bundle);

        void hideLoading();

        /**
         * Tells the view whether the mobile must go through a password reset, and passes on the
         * mobile and code so the view can carry them to the next step.
         */
        void onVerifyResult(boolean isResetPwd, String resetPwdMobile, String code);
    }

    /**
     * 登录认证相关接口
     */
    public interface LoginCodePresenter extends PresenterContract<LoginCodeView> {
        /**
         * 账号登录
         *
         * @param mobile   手机号
         * @param password 密码
         */
        void loginWithPassword(String mobile, String password);

        /**
         * 短信验证码登录
         *
         * @param inviteCode 邀请码
         */
        void loginWithCode(String mobile, String captcha, String inviteCode);

        void sendCaptcha(String mobile);

        /**
         * 注册
         */
        void registerWithCode(String mobile, String captcha, String password, String inviteCode);

        /**
         * 判断手机号是否需要重置密码
         */
        void verifyAccount(String mobile, String captcha);


    }
}
