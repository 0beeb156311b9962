/*
 * Shows whether the current user has an email bound and starts the bind or change flow. Tapping
 * the action opens MessageValidateActivity for a result. A successful check then opens
 * SetEmailActivity for a second result. onResume redraws the icon, tip and action label from
 * UserInfoStore each time the screen comes back to the foreground.
 */
package com.zalvolio.sitech.module.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.util.StatusBarUtils;

import app.session.UserInfoStore;
import analytics.events.TraceReporter;
import common.StringUtils;

public class EmailInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Each request code ties a launched screen to its result, but only REQUEST_VALIDATE_CODE is
     * handled in onActivityResult.
     */
    public static final int REQUEST_VALIDATE_CODE = 7001;
    public static final int REQUEST_SET_EMAIL = 7002;

    private AppCompatImageView iconImage;
    private AppCompatTextView emailTipText, actionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_info);
        StatusBarUtils.initStatusBar(this);
        initViews();
    }

    private void initViews() {
        toolbarHelper.setTitleRes(R.string.email);
        toolbarHelper.setLeftBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        iconImage = findViewById(R.id.ic_st);
        emailTipText = findViewById(R.id.email_tip);
        actionText = findViewById(R.id.go_next);
        actionText.setOnClickListener(this);
    }

    private void updateEmailView() {
        // A blank address counts as unbound, which selects the empty icon, the unbound message and
        // the bind label.
        boolean setEmail = !StringUtils.isBlank(UserInfoStore.getInstance().getUser().getEmail());
        iconImage.setImageResource(setEmail ? R.drawable.ic_email_set : R.drawable.ic_email_empty);
        emailTipText.setText(setEmail ? "当前绑定邮箱：" + UserInfoStore.getInstance().getUser().getEmail() : "您当前未绑定邮箱");
        actionText.setText(setEmail ? "修改邮箱" : "立即绑定");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_VALIDATE_CODE) {
            // The flow moves on to SetEmailActivity only when the validation screen returned
            // RESULT_OK with success set to true. A missing extra reads as false.
            Boolean success = data.getBooleanExtra("success", false);
            if (success) {
                startActivityForResult(new Intent(EmailInfoActivity.this, SetEmailActivity.class), REQUEST_SET_EMAIL);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateEmailView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_next:
                Bundle bundle = new Bundle();
                bundle.putString("type", "type_email");
                // The current user's mobile is passed along with the email type so the validation
                // screen receives both.
                bundle.putString("mobile", UserInfoStore.getInstance().getUser().getMobile());
                Intent intent = new Intent(EmailInfoActivity.this, MessageValidateActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_VALIDATE_CODE);
                // The click event name depends on whether an email was bound at the moment of the
                // tap: the alter event when one is set, the plain event when none is.
                if (!StringUtils.isBlank(UserInfoStore.getInstance().getUser().getEmail())) {
                    TraceReporter.reportClick(EmailInfoActivity.class, "setting_account_mailbox_alter");
                } else {
                    TraceReporter.reportClick(EmailInfoActivity.class, "setting_account_mailbox");
                }
                break;
            default:
                break;
        }
    }
}
