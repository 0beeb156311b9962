/*
 * Collects the user's current six-digit numeric car-control password before a new one is chosen.
 * The input view is bound to the activity, masked, and set to numeric input. Its listener stores
 * each change and, once the value is exactly six characters long, forwards it under "oldPassword"
 * to CarNumberPasswordActivity with a slide transition. The entered value is not checked on this
 * screen.
 */
package com.zalvolio.sitech.module.setting;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;

import androidx.annotation.Nullable;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.util.StatusBarUtils;
import com.zalvolio.sitech.view.CustomInputView;

import common.StringUtils;

public class CarNumberOldPasswordActivity extends BaseActivity {

    private String oldPassword = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_old_numberpassword);
        StatusBarUtils.initStatusBar(this);
        initTitleBar();
        initInputView();
    }

    private void initTitleBar() {
        titleBar.setTitle(R.string.string_ModifyCarNumberPwd_Title);
        titleBar.setLeftBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    private void initInputView() {
        CustomInputView inputView = findViewById(R.id.id_civ_frame_custom_input);
        inputView.bindActivity(this);
        inputView.setInputPasswordModel(true);
        inputView.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        inputView.setOnInputListener(new CustomInputView.InputListener() {
            @Override
            public void onInputChanged(String value) {
                oldPassword = value;
                if (!StringUtils.isEmpty(oldPassword)) {
                    // Navigation fires only at exactly six characters; shorter input just updates
                    // the field, and editing back to six starts the next screen again.
                    if (oldPassword.length() == 6) {
                        Bundle args = new Bundle();
                        args.putString("oldPassword", oldPassword);
                        jumpToActivityWithBundle(CarNumberPasswordActivity.class, args);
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
