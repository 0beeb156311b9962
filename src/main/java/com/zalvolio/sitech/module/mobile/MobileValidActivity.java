/*
 * Verifies a phone number by SMS code and returns the outcome to the calling screen. onCreate
 * reads the number, SMS template id and input hint from the intent extras, wires the views and at
 * once asks AccountApi to send a code; the ValidCodeView button sends it again. Each edit of the
 * code field is copied into captchaCode, and the submit button is enabled only at exactly six
 * characters. Submitting sends number, template id and code to AccountApi.verifySmsCode. A 200
 * answer finishes with result code 1010 carrying the check result and the entered code, while
 * other answers only show a toast and keep the screen open.
 */
package com.zalvolio.sitech.module.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.api.AccountApi;
import app.http.HttpResult;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.BaseBean;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.util.DateUtils;
import com.zalvolio.sitech.util.GsonUtils;
import com.zalvolio.sitech.util.StatusBarUtils;
import com.zalvolio.sitech.view.ValidCodeView;

import cn.talririx.library.common.view.ToastUtils;
import app.util2.Logger2;
import common.ResultCallback;
import common.StringUtils;

/**
 * 手机号验证
 */
public class MobileValidActivity extends BaseActivity {

    private EditText validCodeEdit = null;
    private ValidCodeView validCodeView = null;
    /**
     * Mirrors the current text of validCodeEdit, written by the TextWatcher on every edit;
     * submitBind sends it and finishWithResult hands it back to the caller.
     */
    private String captchaCode = "";//验证码
    /**
     * These values keep their empty defaults when the intent has no extras; an empty mobileNumber
     * makes requestValidCode stop at the empty-phone toast without calling the server.
     */
    private String smsTemplateId = "";
    private String mobileNumber = "";
    private String validHint = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_valid);
        StatusBarUtils.initStatusBar(this);
        // readArguments must run before initViews and requestValidCode, since both read
        // mobileNumber, validHint and smsTemplateId.
        readArguments();
        initTitleBar();
        initViews();
        // A code is requested as soon as the screen opens, so the user does not have to tap the
        // send button first.
        requestValidCode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ValidCodeView countdown started after a successful send so it does not keep
        // running after the screen is destroyed.
        validCodeView.cancelCountDown();
    }

    /**
     * 返回结果
     */
    private void finishWithResult(boolean isSuccess) {
        // The caller reads check_result, which is "success" or "false", and captchaCode from the
        // returned intent; the result code is the fixed value 1010, so the caller must match that
        // value rather than RESULT_OK.
        Intent resultIntent = new Intent();
        String result = isSuccess ? "success" : "false";
        resultIntent.putExtra("check_result", result);
        resultIntent.putExtra("captchaCode", captchaCode);
        setResult(1010, resultIntent);
        finish();
    }

    private void initViews() {
        TextView hintTextView = findViewById(R.id.id_tv_check_userMobilePhone);
        validCodeEdit = findViewById(R.id.id_edt_check_mobile_vn);
        // The label shows mobileNumber passed through DateUtils.formatPhone; the unformatted value
        // is what the API calls receive.
        hintTextView.setText(DateUtils.formatPhone(mobileNumber));
        // The layout's own hint stays unless the caller passed a non-empty valid_hint.
        if (!StringUtils.isEmpty(validHint)) {
            validCodeEdit.setHint(validHint);
        }
        validCodeView = findViewById(R.id.id_btn_check_userMobilePhone_Valid);
        // Both clickable views route to this activity's onClick, which dispatches on their ids.
        validCodeView.setOnClickListener(this);
        final Button button = findViewById(R.id.id_btn_check_mobile_input);
        button.setOnClickListener(this);
        validCodeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so captchaCode and the button state match the field:
                // "12345" leaves the button disabled with the disabled background, "123456"
                // enables it, and a seventh digit disables it again.
                captchaCode = s.toString();
                if (StringUtils.isEmpty(captchaCode) || captchaCode.length() != 6) {
                    button.setEnabled(false);
                    button.setBackgroundResource(R.drawable.btn_disabled);
                } else {
                    button.setEnabled(true);
                    button.setBackgroundResource(R.drawable.btn_normal);
                }
            }
        });
    }

    private void initTitleBar() {
        toolbarHelper.setTitleRes(R.string.string_MobileValid_Title);
        // The back arrow finishes without calling setResult, so the caller gets no check result on
        // this path.
        toolbarHelper.setLeftBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void readArguments() {
        try {
            // Any exception while reading the extras is logged, and the fields keep whatever
            // values they had reached.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                mobileNumber = bundle.getString("mobile_number");
                validHint = bundle.getString("valid_hint");
                smsTemplateId = bundle.getString("sms_template_id");
            }
        } catch (Exception e) {
            Logger2.error(e);
        }
    }

    /**
     * 验证手机号
     */
    private void submitBind() {
        // Each callback path below hides the loader again.
        showLoading2();
        // Every UI change in these callbacks is posted through runOnUiThread, so it runs on the
        // main thread whichever thread the callback arrives on.
        AccountApi.verifySmsCode(mobileNumber, smsTemplateId, captchaCode, new
                ResultCallback() {
                    @Override
                    public void onSuccess(Object successObj) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading2();
                            }
                        });
                        // A success object that is not an HttpResult only hides the loader; the
                        // screen stays open with no message.
                        if (successObj instanceof HttpResult) {
                            HttpResult httpResult = (HttpResult) successObj;
                            // Any code other than 200 shows the response's message field and keeps
                            // the screen open, so the user can correct the code and submit again.
                            if (httpResult.getCode() != 200) {
                                final String result = httpResult.optString("message");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showText(MobileValidActivity.this, result);
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Only a 200 response finishes the activity, returning
                                        // success together with the code that was verified.
                                        finishWithResult(true);
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onFailure(Object failObj) {
                        super.onFailure(failObj);
                        // A transport failure shows a fixed server-error toast; the entered code
                        // stays in the field.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading2();
                                ToastUtils.showText(MobileValidActivity.this, "服务器异常");
                            }
                        });
                    }
                });
    }

    private void stopCountdown() {
        // Starts the resend countdown on validCodeView; it is called only after the server
        // accepted a send request.
        validCodeView.startCountDown();
    }

    /**
     * 请求验证码
     */
    private void requestValidCode() {
        // Without a number no request is made and no loader is shown.
        if (StringUtils.isEmpty(mobileNumber)) {
            ToastUtils.showText(this, getString(R.string.phone_cant_null));
            return;
        }
        showLoading2();
        AccountApi.sendSmsCaptcha(mobileNumber, smsTemplateId, new ResultCallback() {
            @Override
            public void onSuccess(Object successObj) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading2();
                    }
                });
                if (successObj instanceof HttpResult) {
                    HttpResult httpResult = (HttpResult) successObj;
                    // The body is parsed into BaseBean before the status code is checked, because
                    // both branches toast its message.
                    final BaseBean baseBean = GsonUtils.fromJson(httpResult.getResponseText()
                            , BaseBean.class);
                    // On a non-200 answer the countdown is not started; only the server's message
                    // is shown.
                    if (httpResult.getCode() != 200) {
                        try {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showText(MobileValidActivity.this, baseBean.getMessage());
                                }
                            });
                        } catch (Exception e) {
                            Logger2.error(e);
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A successful send starts the countdown and then shows the
                                // server's message.
                                stopCountdown();
                                ToastUtils.showText(MobileValidActivity.this, baseBean.getMessage());
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Object failObj) {
                super.onFailure(failObj);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading2();
                        ToastUtils.showText(MobileValidActivity.this, "服务器异常");
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first for any click the base class handles, then the ids below are
        // handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.id_btn_check_userMobilePhone_Valid:
                // Resend button: requests a new code with the same number and template id.
                requestValidCode();
                break;
            case R.id.id_btn_check_mobile_input:
                // Submit button: it can only be tapped once the field holds six characters, as set
                // by the TextWatcher.
                submitBind();
                break;
            default:
                break;
        }
    }
}
