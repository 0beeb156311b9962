/*
 * Shows the certified name and card id read from the stored user, each passed through a DateUtils
 * formatting helper, with an empty string when no user is stored. Both the title-bar back arrow
 * and the hardware back key go to returnToAccountMain instead of simply finishing, so leaving this
 * screen lands on the account screen rather than on the certification form.
 */
package com.zalvolio.sitech.module.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.util.DateUtils;
import com.zalvolio.sitech.util.StatusBarUtils;

import app.session.UserInfoStore;

/**
 * 实名认证结果
 *
 */
public class AccountCertificationResultActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_certification_result);
        StatusBarUtils.initStatusBar(this);
        initTitleBar();
        initViews();
    }


    private void initViews() {
        TextView mTextViewRealName = findViewById(R.id.id_tv_cert_userRealName);
        TextView mTextViewCert = findViewById(R.id.id_tv_cert_user_cardID);

        String realName = UserInfoStore.getInstance().getUser() != null ? UserInfoStore.getInstance().getUser().getRealName() : "";
        mTextViewRealName.setText(DateUtils.formatRealName(realName));

        String cert = UserInfoStore.getInstance().getUser() != null ? UserInfoStore.getInstance().getUser().getCardId() : "";
        mTextViewCert.setText(DateUtils.formatCardId(cert));

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of back is consumed; returning true stops the default back handling
        // from also running, and other keys fall through to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
        	returnToAccountMain();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initTitleBar() {
        titleBar.setTitleRes(R.string.string_AccountCertification_Title);
        titleBar.setLeftBackListener((View view) -> onBackClick(view));
    }

    private void onBackClick(View view) {
    	returnToAccountMain();
    }

    private void returnToAccountMain() {
        // FLAG_ACTIVITY_CLEAR_TOP makes Android clear the activities above an existing
        // AccountMainActivity in the task, which takes the certification form off the back stack.
        jumpToActivityWithFlags(AccountMainActivity.class
                , new int[]{Intent.FLAG_ACTIVITY_CLEAR_TOP});
        finish();
    }
}
