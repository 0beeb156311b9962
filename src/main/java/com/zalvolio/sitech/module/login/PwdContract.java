/*
 * Declares the view and presenter pair for setting, changing and resetting a password. The view
 * constants choose set or change mode. The presenter constants choose whether a reset is proved by
 * a phone captcha or by card and VIN details. SetPasswordActivity reads both from its intent
 * extras and calls the matching presenter method.
 */
package com.zalvolio.sitech.module.login;

import com.zalvolio.sitech.presenter.PresenterContract;

import mvp.BaseView;

public class PwdContract {
    /**
     * 登录侧密码的修改、重置
     *
     */
    public interface PwdView extends BaseView {
        String TYPE_SET_PWD = "type_set_pwd";
        String TYPE_CHANGE_PWD = "type_change_pwd";

        void onResetSuccess(String str);

        void showError(String msg);

        /**
         * True when the screen is running one of the two reset kinds rather than a plain set or
         * change.
         */
        boolean isResetFlow();

    }

    public interface PwdPresenter extends PresenterContract<PwdView> {
        String RESET_BY_PHONE = "type_action_pwd_reset_phone";
        String RESET_BY_CAR = "type_action_pwd_reset_car";

        /**
         * 重置密码
         *
         * @param mobile 手机号
         * @param newPwd 新密码
         */
        void resetPasswordByCar(String mobile, String cardId, String vin, String newPwd);

        /**
         * 重置密码
         *
         * @param mobile      手机号
         * @param captchaCode 验证码
         * @param newPwd      新密码
         */
        void resetPasswordByPhone(String mobile, String captchaCode, String newPwd);

        /**
         * 设置
         *
         * @param newPwd 新密码
         */
        void setPassword(String newPwd);

        /**
         * 修改
         */
        void changePassword(String oldPwd, String newPwd);
    }
}
