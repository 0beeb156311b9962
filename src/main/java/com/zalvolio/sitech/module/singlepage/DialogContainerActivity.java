/*
 * Hosts a single prompt whose text comes from the launch intent's "data" extra, together with an
 * "account" extra. Cancel clears the session and returns to login. The re-login button opens the
 * code-validation screen with a kick check type, the account and the message, then closes this
 * container. The prompt is hidden on pause and shown again on resume.
 */
package com.zalvolio.sitech.module.singlepage;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import cn.talririx.library.common.view.CommonDialog;

import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.login.MessageValidateCodeActivity;

import app.account.AccountKickHelper;

public class DialogContainerActivity extends BaseActivity {
    /**
     * Each screen's own prompt: onPause dismisses it and onResume shows it again.
     */
    private CommonDialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String data = getIntent().getStringExtra("data");
        final String account = getIntent().getStringExtra("account");
        dialog = new CommonDialog(this);
        dialog.setTitleText("提示");
        dialog.setContentText(data);
        dialog.setCancelButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                AccountKickHelper.logoutAndNavigateToLogin();
                finish();
            }
        });
        dialog.setOkButton("重新登录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                Bundle bundle = new Bundle();
                bundle.putString("checktype", "checktype_kick");
                bundle.putString("account", account);
                bundle.putString("message", data);
                ((BaseActivity) AccountKickHelper.getCurrentActivity()).jumpToActivityWithBundle(MessageValidateCodeActivity.class, bundle);

                finish();
            }
        });
        dialog.show();
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Pending requests are cleared on every pause, whether or not the dialog was showing.
        AccountKickHelper.clearPendingRequests();
    }
}
