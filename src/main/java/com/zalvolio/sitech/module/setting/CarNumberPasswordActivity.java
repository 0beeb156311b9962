/*
 * Collects a new six-digit numeric car-control password and hands it to
 * CarNumberPasswordConfirmActivity together with the old password. readOldPassword runs before
 * initInputView so the forwarded oldPassword is the one received from
 * CarNumberOldPasswordActivity. When CarControlMainActivity opens this screen directly for
 * first-time setup, no bundle is passed, and oldPassword keeps its empty default.
 */
package com.zalvolio.sitech.module.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;

import androidx.annotation.Nullable;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.util.StatusBarUtils;
import com.zalvolio.sitech.view.CustomInputView;

import app.util2.Logger2;
import common.StringUtils;

public class CarNumberPasswordActivity extends BaseActivity {

    private String password = "";
    private String oldPassword = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_numberpassword);
        StatusBarUtils.initStatusBar(this);
        initTitleBar();
        readOldPassword();
        initInputView();
    }

    private void initTitleBar() {
        titleBar.setTitle(R.string.string_CarNumberPwd_Title);
        titleBar.setLeftBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void readOldPassword() {
        //拿数据
        try {
            Intent srcIntent = getIntent();
            Bundle args = srcIntent.getExtras();
            if (args != null) {
                // If extras exist but lack this key, Bundle.getString returns null, so the
                // forwarded oldPassword can be null rather than empty.
                oldPassword = args.getString("oldPassword");
            }
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    private void initInputView() {
        CustomInputView inputView = findViewById(R.id.id_civ_frame_custom_input);
        inputView.bindActivity(this);
        inputView.setInputPasswordModel(true);
        inputView.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        inputView.setOnInputListener(new CustomInputView.InputListener() {
            @Override
            public void onInputChanged(String value) {
                password = value;
                if (!StringUtils.isEmpty(password)) {
                    // As on the old-password screen, forwarding happens only at exactly six
                    // characters. In the setup path, the next screen receives "password" as the
                    // six digits and "oldPassword" as the empty default.
                    if (password.length() == 6) {
                        Bundle args = new Bundle();
                        args.putString("password", password);
                        args.putString("oldPassword", oldPassword);
                        jumpToActivityWithBundle(CarNumberPasswordConfirmActivity.class, args);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                }
            }
        });
        toggleKeyboard();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


}
