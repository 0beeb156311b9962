/*
 * Shown after the phone number has been changed. Leaving it by the back key or by the next button
 * signs the user out through logout and returns to the login flow. The title is set only after
 * initToolbar has prepared the title bar.
 */
package com.zalvolio.sitech.module.setting;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.util.StatusBarUtils;

import app.account.AccountKickHelper;

public class ShowChangePhoneSuccessActivity extends BaseActivity {


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        logout();
    }

    private void logout() {
        // The session is cleared and the login flow opened before this screen finishes.
        AccountKickHelper.logoutAndNavigateToLogin();
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarStyle(this);
        setContentView(R.layout.activity_set_phone_success);
        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
        initToolbar();

        titleBar.setTitleText("修改手机号");
    }
}
