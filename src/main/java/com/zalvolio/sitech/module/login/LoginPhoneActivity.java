/*
 * Phone-number entry screen that formats input as groups and forwards the number to
 * LoginValidNumActivity. The text watcher stores each edit in phoneNumber, inserts or removes
 * group spaces, and enables the button only when the number without spaces passes
 * PhoneUtils.isMobileNumber. On click, phoneNumber is stripped of spaces and passed as the
 * "mobile" extra. The agreement text is made tappable through DateUtils.makeClickableText.
 */
package com.zalvolio.sitech.module.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.status.CarControlExperienceActivity;
import com.zalvolio.sitech.net.config.ApiConfig;
import com.zalvolio.sitech.util.DateUtils;

import common.PhoneUtils;
import common.StringUtils;

/**
 * 登录页面
 */
public class LoginPhoneActivity extends BaseActivity {

    private EditText phoneEditText = null;
    private Button loginButton = null;// 登录按钮
    /**
     * Holds the field text including spaces; the click handler strips the spaces before use.
     */
    private String phoneNumber = "";

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.id_btn_login_phone:// 进入短信验证界面
                // Spaces added by the watcher are removed, so for example "138 1234 5678" is sent
                // as "13812345678".
                phoneNumber = phoneNumber.replaceAll(" ", "");
                if (StringUtils.isEmpty(phoneNumber)) {
                    Toast.makeText(this, R.string.string_login_tip_input_phone,
                            Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("mobile", phoneNumber);
                    launchActivity(LoginValidNumActivity.class,bundle);
                }
                break;
            case R.id.go_exp:
                startActivity(new Intent(this, CarControlExperienceActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_login_phone);
        TextView userDocument = findViewById(R.id.id_tv_userDocument);
        // 使TextView可以对超链接进行点击
        userDocument.setMovementMethod(LinkMovementMethod.getInstance());
        // 点击超链接后不出现背景色
        userDocument.setHighlightColor(Color.TRANSPARENT);
        // The link covers offsets 14 to 22 of the string resource, coloured with color_tip, with
        // no underline.
        userDocument.setText(DateUtils.makeClickableText(getString(R.string.string_User_Agreement_Tip), new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
            @Override
            public void onClick(View widget) {
                openUrl(ApiConfig.USER_AGREEMENT_URL);
            }
        }, 14, 22, getResources().getColor(R.color.color_tip)));
        loginButton = findViewById(R.id.id_btn_login_phone);
        loginButton.setOnClickListener(this);
        findViewById(R.id.go_exp).setOnClickListener(this);
        phoneEditText = findViewById(R.id.id_edt_login_phone);
        phoneEditText.requestFocus();
        phoneEditText.addTextChangedListener(new TextWatcher() {
            // Set in beforeTextChanged and read in afterTextChanged, so it describes the edit that
            // is in progress.
            boolean isDeleting = false;

            @Override
            public void afterTextChanged(Editable s) {
                phoneNumber = s.toString();
                if (!isDeleting) {
                    // Typing the 3rd or 8th character appends a space. setText re-enters this
                    // watcher, which stores the spaced text in phoneNumber, so the selection lands
                    // at the end, e.g. "138" becomes "138 " with the cursor at 4.
                    if (phoneNumber.length() == 3 || phoneNumber.length() == 8) {
                        phoneEditText.setText(phoneNumber + " ");
                        phoneEditText.setSelection(phoneNumber.length());
                    }
                } else if (!phoneNumber.isEmpty()) {
                    // When a deletion removes a trailing space, the character before it is removed
                    // too, e.g. backspace on "138 " leaves "13".
                    phoneEditText.setText(phoneNumber.substring(0, phoneNumber.length() - 1));
                    phoneEditText.setSelection(phoneNumber.length());
                }
                if (StringUtils.isEmpty(phoneNumber)) {
                    loginButton.setEnabled(false);
                    loginButton.setBackgroundResource(R.drawable.btn_disabled);
                } else if (PhoneUtils.isMobileNumber(phoneNumber.replaceAll(" ", ""))) {
                    loginButton.setEnabled(true);
                    loginButton.setBackgroundResource(R.drawable.btn_normal);
                } else {
                    loginButton.setEnabled(false);
                    loginButton.setBackgroundResource(R.drawable.btn_disabled);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // A deletion counts only when nothing is inserted (after == 0) and the text before
                // the change ends with a space.
                isDeleting = (after == 0 && String.valueOf(s).endsWith(" "));
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
