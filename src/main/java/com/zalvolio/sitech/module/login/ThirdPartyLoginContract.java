/*
 * Declares the view and presenter pair for social-platform login using Umeng SHARE_MEDIA
 * platforms. The presenter authorizes with a platform, fetches the user's profile, checks or binds
 * the account by union id, and logs in by password, captcha or phone. On success the view receives
 * the linked phone and head picture; it also has toast, error, navigation and loading hooks.
 */
package com.zalvolio.sitech.module.login;

import android.app.Activity;

import com.zalvolio.sitech.presenter.PresenterContract;
import com.umeng.socialize.bean.SHARE_MEDIA;

import mvp.BaseView;

/**
 * 第三方登录的接口
 *
 */

public class ThirdPartyLoginContract {
    public interface ThirdPartyLoginView extends BaseView {
        void showToast(String msg);

        void showError(String msg);

        void openPage(Class page);

        void openPageWithTitle(Class page, String title);

        void hideLoading();

        void onLoginSuccess(String relatePhone, String headPic);
    }

    public interface ThirdPartyLoginPresenter extends PresenterContract<ThirdPartyLoginView> {

        void loginByPassword(String relatePhone, String pwd);

        void loginByCaptcha(String mobile, String captcha, String unionId);

        void checkAccount(String unionId);

        void authorize(SHARE_MEDIA platform, Activity activity);

        void fetchUserInfo(final Activity activity, SHARE_MEDIA share_media);

        void bindAccount(String relatePhone, String unionId);

        void loginByPhone(String mobile, String loginType);
    }
}
