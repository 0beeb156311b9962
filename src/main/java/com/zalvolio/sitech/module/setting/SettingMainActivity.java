/*
 * Settings screen that sends taps on its rows to sub-screens or web pages, and handles sign-out
 * and account cancellation. onCreate builds the layout and registers this activity as the shared
 * click listener in initViews, and onClick then branches on the view id. onResume shows the
 * sign-out and cancellation entries only while the stored user has a non-empty access token. Both
 * sign-out and a confirmed cancellation end in logout. logout opens the login screen, clears the
 * session, resets the stored agreement status and closes this screen.
 */
package com.zalvolio.sitech.module.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.talririx.library.common.view.CommonDialog;
import cn.talririx.library.common.view.ToastUtils;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.ble.BleMainActivity;
import com.zalvolio.sitech.net.config.ApiConfig;
import com.zalvolio.sitech.util.AppPrefs;
import com.zalvolio.sitech.util.StatusBarUtils;
import com.zalvolio.sitech.view.dialog.AppDialog;

import app.account.AccountKickHelper;
import common.StringUtils;
import app.flags.FlagValues;
import app.util2.Logger2;
import app.session.UserInfoStore;

/**
 * desc: 设置主界面
 */
public class SettingMainActivity extends BaseActivity {
    /**
     * Sign-out entry, assigned in initViews during onCreate, which runs before onResume first
     * reads it.
     */
    private TextView logoutView = null;
    private RelativeLayout containerLayout = null;

    /**
     * Shared end point of sign-out and confirmed cancellation. The login screen is started with
     * the default flags before the session is cleared. The stored agreement status is then set to
     * false, and this screen finishes last.
     */
    private void logout() {
        jumpToActivityWithFlags(AccountKickHelper.getLoginActivityClass(), FlagValues.getDefaultFlags());

        // 登出
        AccountKickHelper.logoutAndNavigateToLogin();

        AppPrefs.saveAgreementStatus(this, false);
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarStyle(this);
        setContentView(R.layout.activity_setting_main);
        initTitleBar();
        initViews();
    }

    // 根据登录状态显示或隐藏退出登录与注销入口
    @Override
    protected void onResume() {
        super.onResume();
        // Any exception while reading the user, credential or token is logged, and both entries
        // then keep whatever visibility they already had.
        try {
            if (!StringUtils.isEmpty(UserInfoStore.getInstance().getUser().getCredential().getAccessToken())) {
                // 显示
                logoutView.setVisibility(View.VISIBLE);
                findViewById(R.id.unRegisterRv).setVisibility(View.VISIBLE);
            } else {
                // 隐藏
                logoutView.setVisibility(View.GONE);
                findViewById(R.id.unRegisterRv).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger2.error(e);
        }

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Each branch maps one view id to a destination. A tap on an id without a branch does
        // nothing here beyond the base class handling.
        int id = view.getId();
        if (id == R.id.id_tv_setting_Logout) {
            logout();
        } else if (id == R.id.user_relative) {
            // The user row opens the same agreement address as the legal-and-privacy row further
            // down.
            openUrl(ApiConfig.USER_AGREEMENT_URL);
        } else if (id == R.id.private_relative) {
            openUrl(ApiConfig.PRIVACY_POLICY_URL);
        } else if (id == R.id.id_relative_setting_ble_key) {
            // The key screen needs the security password to be set up first. Until then a toast
            // asks for it and nothing opens.
            if (!UserInfoStore.getInstance().getUser().isSecurityInit()) {
                ToastUtils.showText(this, getString(R.string.ble_need_pwd_pls_set));
                return;
            }
            jumpToActivityPlain(BleMainActivity.class);
        } else if (id == R.id.id_relative_setting_AccountAndSafe) {
            // 账户与安全
            jumpToActivityPlain(AccountMainActivity.class);
        } else if (id == R.id.id_relative_setting_version_intr) {
            // 版本说明
            jumpToActivityPlain(AboutActivity.class);
        } else if (id == R.id.id_relative_setting_CarControlPassword) {
            // 远程控车密码管理
            jumpToActivityPlain(CarControlMainActivity.class);
        } else if (id == R.id.id_relative_setting_ModifyUserPhone) {
            // 修改手机号
            jumpToActivityPlain(ChangeMobileActivity.class);
        } else if (id == R.id.id_relative_setting_LegalPrivacy) {
            // 法律与隐私协议
            openUrl(ApiConfig.USER_AGREEMENT_URL);
        } else if (id == R.id.id_relative_setting_help) {
            //帮助与反馈
            openUrl("https://help.vendor.example/index");
        } else if (id == R.id.id_relative_setting_About) {
            // 关于
            openUrl("https://www.company.example/company/introduct");
        }
    }

    private void initTitleBar() {
        titleBar.setTitleRes(R.string.string_Setting_Title);
        // The back arrow only finishes this screen; it does not sign out.
        titleBar.setLeftClickListener(this::finishOnBack);
    }

    private void initViews() {
        RelativeLayout accountAndSafeLayout = findViewById(R.id.id_relative_setting_AccountAndSafe);
        RelativeLayout carControlPasswordLayout = findViewById(R.id.id_relative_setting_CarControlPassword);
        RelativeLayout changeMobileLayout = findViewById(R.id.id_relative_setting_ModifyUserPhone);
        RelativeLayout userLayout = findViewById(R.id.user_relative);
        RelativeLayout privateLayout = findViewById(R.id.private_relative);
        RelativeLayout legalPrivacyLayout = findViewById(R.id.id_relative_setting_LegalPrivacy);
        RelativeLayout aboutLayout = findViewById(R.id.id_relative_setting_About);
        RelativeLayout versionIntrLayout = findViewById(R.id.id_relative_setting_version_intr);
        RelativeLayout helpLayout = findViewById(R.id.id_relative_setting_help);

        // All rows share this activity as their listener, so onClick needs a branch for each id
        // registered here.
        accountAndSafeLayout.setOnClickListener(this);
        carControlPasswordLayout.setOnClickListener(this);
        changeMobileLayout.setOnClickListener(this);
        userLayout.setOnClickListener(this);
        privateLayout.setOnClickListener(this);
        legalPrivacyLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        versionIntrLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
        // The change-number row is hidden on every start even though its listener stays set, so it
        // cannot be tapped while hidden.
        changeMobileLayout.setVisibility(View.GONE);

        logoutView = findViewById(R.id.id_tv_setting_Logout);
        logoutView.setOnClickListener(this);
        // The cancellation row bypasses onClick and opens a confirmation dialog instead. Its
        // confirm path reaches logout through onLogoutConfirmed.
        findViewById(R.id.unRegisterRv).setOnClickListener(this::showLogoutDialog);
    }

    private void finishOnBack(View v) {
        finish();
    }

    private void onLogoutConfirmed(View v) {
        logout();
    }


    /**
     * 展示账户注销确认对话框
     */
    private void showLogoutDialog(View view) {
        // Tapping outside closes the dialog with no action. The confirm button dismisses the
        // dialog first, so it does not outlive the finishing activity, and then runs logout.
        AppDialog dialog = new AppDialog(this);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setTitleText("您正在执行账户注销操作，是否继续？");
        dialog.getConfirmView().setOnClickListener(v -> {
            dialog.dismiss();
            onLogoutConfirmed(v);
        });
        dialog.show();
    }

    private void showExitLoginDialog() {
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setIconResource(R.drawable.ico_exit_login);
        dialog.setContentResource(R.string.string_Setting_Dialog_Content);
        dialog.showCancelButton();
        dialog.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissIfShowing();
                logout();
            }
        });
        dialog.show();
    }
}
