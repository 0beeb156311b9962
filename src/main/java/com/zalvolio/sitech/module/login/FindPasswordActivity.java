/*
 * Offers two ways to recover a password: one option opens MessageValidateActivity tagged with the
 * find-password type, the other opens CarInfoCheckActivity with no extras.
 */
package com.zalvolio.sitech.module.login;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.util.StatusBarUtils;

public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {

    private AppCompatTextView messageButton, carValidateButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);
        StatusBarUtils.initStatusBar(this);
        setupTitleBar();
        initViews();
    }

    private void setupTitleBar() {
        toolbarHelper.setBackgroundRes(R.color.white);
        toolbarHelper.setLeftBackListener(this::onBackClick);
    }

    private void initViews() {
        messageButton = findViewById(R.id.id_tv_message);
        messageButton.setOnClickListener(this);
        carValidateButton = findViewById(R.id.id_tv_car_validate);
        carValidateButton.setOnClickListener(this);
    }

    /**
     * 返回按钮点击：关闭页面
     */
    private void onBackClick(View view) {
        finish();
    }

    @Override
    public void onClick(View view) {
        // The base class handles the click first. The view id then picks the target screen, and
        // any other id does nothing.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.id_tv_message: {
                Bundle bundle = new Bundle();
                // EmailInfoActivity also opens MessageValidateActivity, with type_email. Here it
                // gets type_find_password instead, with no mobile extra and no request code.
                bundle.putString("type", "type_find_password");
                jumpToActivityWithBundle(MessageValidateActivity.class, bundle);
                break;
            }
            case R.id.id_tv_car_validate: {
                jumpToActivityPlain(CarInfoCheckActivity.class);
                break;
            }
            default:
                break;
        }
    }
}
