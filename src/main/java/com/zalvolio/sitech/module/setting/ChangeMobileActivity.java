/*
 * Starting screen for changing the account's mobile number, with two verification routes. One
 * checks an SMS code sent to the current number. The other checks vehicle information.
 * Request-for-result handling forwards a verified result's extras to ChangeMobileInputActivity,
 * tagged with which route produced them, and shows the success screen once that input step returns
 * OK.
 */
package com.zalvolio.sitech.module.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import analytics.events.TraceReporter;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.login.CarInfoCheckActivity2;
import com.zalvolio.sitech.module.login.MessageValidateActivity2;
import com.zalvolio.sitech.util.StatusBarUtils;

import app.session.UserInfoStore;

public class ChangeMobileActivity extends BaseActivity {
    /**
     * Request codes matched in onActivityResult; the first two mark which verification route
     * produced a result.
     */
    private static final int REQUEST_MOBILE_VALIDATE = 1010;
    private static final int REQUEST_INFO_VALIDATE = 1011;
    private static final int REQUEST_CHANGE_MOBILE = 1012;

    private void initClickListeners() {
        findViewById(R.id.id_btn_change_mobile).setOnClickListener(this);
        findViewById(R.id.id_btn_change_mobile_by_info).setOnClickListener(this);
    }

    private void initTitleBar() {
        titleBar.setTitleRes(R.string.string_ChangeMobile_Title);
        titleBar.setLeftBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so no route advances.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_MOBILE_VALIDATE:
            case REQUEST_INFO_VALIDATE:
                // The verification extras are forwarded with reset_type 0 for the SMS route or 1
                // for the info route; the input screen sends "mobile" for 0 and "dmsinfo" for
                // anything else.
                if (data.getExtras() != null) {
                    Intent intent = new Intent(this, ChangeMobileInputActivity.class);
                    Bundle bundle = data.getExtras();
                    if (requestCode == REQUEST_MOBILE_VALIDATE) {
                        bundle.putInt("reset_type", 0);
                    } else if (requestCode == REQUEST_INFO_VALIDATE) {
                        bundle.putInt("reset_type", 1);
                    }
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_CHANGE_MOBILE);
                }
                break;
            // An OK result from the input screen leads to the success screen.
            case REQUEST_CHANGE_MOBILE:
                jumpToActivityPlain(ShowChangePhoneSuccessActivity.class);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.id_btn_change_mobile:
                // SMS route: passes the current mobile from the stored user, a type key for the
                // old-number check, and ChangeMobileInputActivity as the class to open after this
                // step.
                Intent intent = new Intent(this, MessageValidateActivity2.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", "type_change_mobel_old_mobel_check");
                bundle.putString("mobile", UserInfoStore.getInstance().getUser().getMobile());
                bundle.putBoolean("finish_this_step_to_next", false);
                bundle.putSerializable("finish_this_step_to_next_class", ChangeMobileInputActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                TraceReporter.reportClick(ChangeMobileActivity.class, "setting_account_alter phone_own oldphone");
                break;
            case R.id.id_btn_change_mobile_by_info:
                // Vehicle-info route: names the next class under "next_class" rather than the key
                // used by the SMS route.
                Intent intent2 = new Intent(this, CarInfoCheckActivity2.class);
                Bundle bundle2 = new Bundle();
                bundle2.putBoolean("finish_this_step_to_next", false);
                bundle2.putSerializable("next_class", ChangeMobileInputActivity.class);
                intent2.putExtras(bundle2);
                startActivity(intent2);
                TraceReporter.reportClick(ChangeMobileActivity.class, "setting_account_alter phone_no oldphone");
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.init(this);
        setContentView(R.layout.activity_change_mobile);
        initTitleBar();
        initClickListeners();
    }
}
