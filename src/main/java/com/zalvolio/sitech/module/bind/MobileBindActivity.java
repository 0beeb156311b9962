/*
 * Collects an 11-digit phone number and a 6-digit SMS code, asks the server to send the code and
 * then to verify it, and hands the number and code back to the calling screen. Two text watchers
 * keep the mobile and captchaCode fields in step with the inputs and re-evaluate the submit button
 * after every edit. Tapping the code button checks the number and calls requestValidCode, which
 * starts the countdown when the server accepts. Tapping submit calls bindMobile, which finishes
 * with a result once the server answers 200. Every view change inside the network callbacks is
 * posted through runOnUiThread.
 */
package com.zalvolio.sitech.module.bind;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;

import app.api.AccountApi;
import app.http.HttpResult;

import cn.talririx.library.common.view.ToastUtils;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.BaseBean;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.util.GsonUtils;
import com.zalvolio.sitech.util.StatusBarUtils;
import com.zalvolio.sitech.view.ValidCodeView;

import app.util2.Logger2;

import common.ResultCallback;
import common.StringUtils;

public class MobileBindActivity extends BaseActivity {

    private EditText codeEdit = null;
    private ValidCodeView validCodeView = null;
    /**
     * Last text of the code input; it starts empty, so the submit button stays disabled until six
     * characters are typed.
     */
    private String captchaCode = "";
    /**
     * Holds the raw text of the number input, spaces included, until that text reaches 13
     * characters; from then on it holds the digits alone.
     */
    private String mobile = "";
    private EditText mobileEdit = null;

    /**
     * Always reports RESULT_OK; success or failure travels in the check_result extra as the string
     * success or false, next to the number and code.
     */
    private void finishWithResult(boolean res) {
        Intent intent = new Intent();
        intent.putExtra("check_result", res ? "success" : "false");
        intent.putExtra("mobile", mobile);
        intent.putExtra("captchaCode", captchaCode);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void initViews() {

        mobileEdit = findViewById(R.id.id_edt_check_userMobilePhone);
        codeEdit = findViewById(R.id.id_edt_check_mobile_vn);
        validCodeView = findViewById(R.id.id_btn_check_userMobilePhone_Valid);
        validCodeView.setOnClickListener(this);
        final Button button = findViewById(R.id.id_btn_check_mobile_input);
        button.setOnClickListener(this);
        // Formats the number as the user types by inserting a space after the 3rd and 8th
        // characters, and mirrors the text into mobile.
        mobileEdit.addTextChangedListener(new TextWatcher() {
            // Set before each change and read after it, so afterTextChanged knows whether the edit
            // was a backspace over a separator.
            boolean deleting;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // A change with after == 0 removes text, and a trailing space means the removed
                // character is a separator added by this watcher.
                deleting = after == 0 && String.valueOf(s).endsWith(" ");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null) {
                    return;
                }
                mobile = s.toString();
                if (!deleting) {
                    // Typing the 3rd or 8th character appends a space, giving 3-4-4 grouping:
                    // 13812345678 typed in becomes 138 1234 5678, which is 13 characters.
                    if (mobile.length() == 3
                            || mobile.length() == 8) {
                        // setText re-enters this watcher synchronously, so mobile already holds
                        // the new text, such as "138 ", when setSelection reads its length; the
                        // nested pass sees length 4 or 9 and changes nothing.
                        mobileEdit.setText(mobile + " ");
                        mobileEdit.setSelection(mobile.length());
                    }
                } else if (!mobile.isEmpty()) {
                    // Backspacing over a separator also drops the digit before it: removing the
                    // space of "138 " leaves "138", which is cut to "13" here, and the nested pass
                    // updates mobile to "13" before setSelection.
                    mobileEdit.setText(mobile.substring(0, mobile.length() - 1));
                    mobileEdit.setSelection(mobile.length());
                }
                // At the full 13-character form the separators are stripped, so mobile becomes the
                // 11 digits sent to the server.
                if (!StringUtils.isEmpty(mobile) && mobile.length() == 13) {
                    mobile = mobile.replaceAll(" ", "");
                }
                updateButtonState(button);
            }
        });
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null) {
                    return;
                }
                captchaCode = s.toString();
                updateButtonState(button);
            }
        });
    }

    /**
     * Starts the resend countdown on validCodeView; it is called only after the server has
     * accepted a send request.
     */
    private void resetValidCode() {
        validCodeView.startCountDown();
    }

    private void initTitleBar() {
        toolbarHelper.setTitle(R.string.string_MobileValid_Title);
        toolbarHelper.setLeftBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobileBindActivity.this.finish();
            }
        });
    }

    private void updateButtonState(Button button) {
        // The button turns on only for an 11-character number and a 6-character code; any other
        // combination disables it and swaps in the disabled background.
        if (!StringUtils.isEmpty(mobile) && mobile.length() == 11 &&
                !StringUtils.isEmpty(captchaCode) && captchaCode.length() == 6) {
            button.setEnabled(true);
            button.setBackgroundResource(R.drawable.btn_normal);
        } else {
            button.setEnabled(false);
            button.setBackgroundResource(R.drawable.btn_disabled);
        }
    }

    private void bindMobile() {
        // The loading indicator shown here is hidden in both callbacks; the check passes the same
        // SID007 argument that requestValidCode uses to send the code.
        showLoading2();
        AccountApi.verifySmsCode(mobile, "SID007", captchaCode, new ResultCallback() {
            @Override
            public void onFailure(Object failObj) {
                super.onFailure(failObj);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading2();
                        ToastUtils.showText(MobileBindActivity.this, "服务器异常");
                    }
                });

            }

            @Override
            public void onSuccess(Object successObj) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading2();
                    }
                });
                if (successObj instanceof HttpResult) {
                    HttpResult result = (HttpResult) successObj;
                    // A code other than 200 shows the server's message field and keeps the screen
                    // open; 200 closes it with a success result.
                    if (result.getCode() != 200) {
                        String message = result.optString("message");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showText(MobileBindActivity.this, message);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finishWithResult(true);
                            }
                        });

                    }
                }
            }
        });
    }

    private void requestValidCode() {
        showLoading2();
        AccountApi.sendSmsCaptcha(mobile, "SID007", new ResultCallback() {
            @Override
            public void onFailure(Object failObj) {
                super.onFailure(failObj);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading2();
                        ToastUtils.showText(MobileBindActivity.this, "服务器异常");
                    }
                });
            }

            @Override
            public void onSuccess(Object successObj) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading2();
                    }
                });
                if (successObj instanceof HttpResult) {
                    HttpResult result = (HttpResult) successObj;
                    // The body is parsed before the code check because both branches toast its
                    // message.
                    final BaseBean bean = GsonUtils.fromJson(result.getResponseText()
                            , BaseBean.class);
                    if (result.getCode() != 200) {
                        try {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showText(MobileBindActivity.this, bean.getMessage());
                                }
                            });

                        } catch (Exception e) {
                            Logger2.logException(e);
                        }
                    } else {
                        // On 200 the countdown starts and the server's message is shown in the
                        // same UI-thread step.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                resetValidCode();
                                ToastUtils.showText(MobileBindActivity.this, bean.getMessage());
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // A code is requested only for a non-empty number of exactly 11 characters, the
            // digits-only form that the watcher produces.
            case R.id.id_btn_check_userMobilePhone_Valid: {
                if (StringUtils.isEmpty(mobile)) {
                    ToastUtils.showText(this, getString(R.string.phone_cant_null));
                    return;
                } else if (mobile.length() != 11) {
                    ToastUtils.showText(this, "手机号长度不符");
                    return;
                }
                requestValidCode();
            }
            break;
            case R.id.id_btn_check_mobile_input: {
                // Nothing is checked here; the method depends on updateButtonState having enabled
                // the button for a full number and code.
                bindMobile();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_bind);
        StatusBarUtils.setStatusBar(this);
        initTitleBar();
        // initViews follows setContentView because it looks up views in the inflated layout.
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it does not keep running after the screen is gone.
        validCodeView.cancelCountDown();
    }
}
