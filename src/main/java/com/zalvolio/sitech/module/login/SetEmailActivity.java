/*
 * Binds an email address to the stored user in a three-step flow tracked by step: 1 enter the
 * email, 2 enter the emailed code, 3 success. The next button drives each step. Step 1 validates
 * the address, switches to the code view, starts the countdown and requests a captcha. Step 2
 * checks the code, shows loading and submits it, and a verified code chains into a user-info
 * update. When that update succeeds, the cached user is changed and the success view is shown.
 * Network callbacks hop to the UI thread before touching views. Back from step 2 returns to step
 * 1, while back from the other steps finishes, and step 3 attaches a result.
 */
package com.zalvolio.sitech.module.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.AccountApi;
import app.api.MainApi;
import app.http.HttpResult;
import app.session.UserInfoStore;

import cn.talririx.library.common.view.ToastUtils;
import cn.talririx.library.net.model.XTHTTPBaseBribery;
import cn.talririx.library.net.model.XTHttpResponse;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.util.DateUtils;
import com.zalvolio.sitech.view.ValidCodeView;

import java.util.HashMap;

import common.ResultCallback;
import common.StringUtils;

public class SetEmailActivity extends BaseActivity implements View.OnClickListener {
    private EditText emailInput;
    private EditText codeInput;
    private Button nextButton;
    private TextView sendTipView;
    private ValidCodeView validCodeView;
    private View codeFrame;
    private ImageView statusIcon;
    private TextView emailTipView;
    private View emailTipFrame;
    /**
     * Current step, always 1, 2 or 3. It is assigned by showEmailInput, showCodeInput and
     * showSuccess, and it selects what the next button and back navigation do.
     */
    private int step = 1;
    private String pageCode = "SID028";

    /**
     * From step 3 the caller gets RESULT_OK with "check_result"="success" and the email under
     * "set_email". From step 1 the screen finishes without setting a result.
     */
    private void onBackNavigate() {
        if (step == 2) {
            showEmailInput();
            step = 1;
        } else {
            if (step == 3) {
                Intent intent = new Intent();
                intent.putExtra("check_result", "success");
                intent.putExtra("set_email", emailInput.getText().toString());
                setResult(RESULT_OK, intent);
            }
            finish();
        }
    }

    /**
     * Verifies the code first, and only a successful reply leads on to bindEmail. The loading
     * indicator shown before this call stays up on success and is hidden by bindEmail's own
     * outcome, while errors here hide it at once.
     */
    private void submitEmailCode(String a, String code) {
        AccountApi.sendEmailCaptchaWithCode(a, code, new XTHTTPBaseBribery() {
            @Override
            public void onErrorData(int httpcode, XTHttpResponse successObj) {
                SetEmailActivity.this.runOnUiThread(() -> showErrorMessage(successObj));
            }

            @Override
            public void onFailure(Object failObj) {
                super.onFailure(failObj);
                SetEmailActivity.this.runOnUiThread(() -> showNetworkError());
            }

            @Override
            public void onSuccessData(int httpcode, String msg, Object successObj) {

                SetEmailActivity.this.runOnUiThread(() -> onCodeVerified(a));
            }

            private void showErrorMessage(XTHttpResponse response) {
                ToastUtils.showText(SetEmailActivity.this, response.getMessage());
                hideLoading2();
            }

            private void showNetworkError() {
                ToastUtils.showText(SetEmailActivity.this, getString(R.string.network_error1));
                hideLoading2();
            }

            private void onCodeVerified(String s) {
                bindEmail(s);
            }
        });
    }

    private void initViews() {
        // TITLE
        toolbarHelper.setTitle(R.string.email_check);
        toolbarHelper.setLeftBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackNavigate();
            }
        });
        // Find Views
        emailInput = findViewById(R.id.email);
        nextButton = findViewById(R.id.next);
        sendTipView = findViewById(R.id.send_tip);
        validCodeView = findViewById(R.id.id_btn_valid);
        codeInput = findViewById(R.id.valid_codeinput);
        codeFrame = findViewById(R.id.valid_frame);
        statusIcon = findViewById(R.id.ic_st);
        emailTipView = findViewById(R.id.email_tip);
        emailTipFrame = findViewById(R.id.email_tip_frame);
        statusIcon.setImageResource(R.drawable.ic_email_set_success);
        emailTipView.setText("您已经成功绑定邮箱");
        nextButton.setOnClickListener(this);
        validCodeView.setOnClickListener(this);
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Calling setText inside afterTextChanged fires this watcher again, so saving
                // blocks that nested call.
                if (saving) return;
                if (s != null && !StringUtils.isEmpty(s.toString())) {
                    if (s.toString().contains("\n")) {
                        saving = true;
                        // 去掉输入中的换行
                        emailInput.setText(s.toString().replaceAll("\n", "").trim());
                        if (emailInput.getText().toString() != null && emailInput.getText().toString().length() > 0) {
                            emailInput.setSelection(emailInput.getText().toString().length());
                        }
                        saving = false;
                    }
                }
            }
        });
    }

    boolean saving = false;

    /**
     * A network failure cancels the countdown and re-enables the send button so the user can
     * retry. A reply always shows the server's "message", and any code other than 200 also resets
     * the button, while 200 leaves the countdown running.
     */
    private void sendEmailCode(String email) {
        AccountApi.requestEmailCaptcha(email, new ResultCallback() {
            @Override
            public void onFailure(Object failObj) {
                super.onFailure(failObj);
                SetEmailActivity.this.runOnUiThread(() -> showNetworkError());
            }

            @Override
            public void onSuccess(Object successObj) {

                SetEmailActivity.this.runOnUiThread(() -> onSendResult(successObj));

            }

            private void showNetworkError() {
                ToastUtils.showText(SetEmailActivity.this, getString(R.string.network_error1));
                validCodeView.cancelCountDown();
                validCodeView.setButtonEnabled(true);
            }

            private void onSendResult(Object result) {
                HttpResult httpResult = (HttpResult) result;
                ToastUtils.showText(SetEmailActivity.this, httpResult.getResponseJson().optString("message"));
                if (httpResult.getCode() != 200) {
                    validCodeView.cancelCountDown();
                    validCodeView.setButtonEnabled(true);
                }
            }
        });
    }

    private void showEmailInput() {
        sendTipView.setVisibility(View.GONE);
        codeFrame.setVisibility(View.GONE);
        emailInput.setVisibility(View.VISIBLE);
        step = 1;
    }

    /**
     * The tip is only filled in for a non-empty address. The code frame replaces the email field
     * and the flow moves to step 2.
     */
    private void showCodeInput(String emailStr) {
        if (!StringUtils.isEmpty(emailStr)) {
            sendTipView.setText("已向" + emailStr + "发送了验证邮件，请输入邮件中的验证码");
            sendTipView.setVisibility(View.VISIBLE);
        }
        codeFrame.setVisibility(View.VISIBLE);
        emailInput.setVisibility(View.GONE);
        step = 2;
    }

    /**
     * Hides all input views, shows the success frame and relabels the next button as done for step
     * 3.
     */
    private void showSuccess() {
        emailInput.setVisibility(View.GONE);
        sendTipView.setVisibility(View.GONE);
        codeFrame.setVisibility(View.GONE);
        emailTipFrame.setVisibility(View.VISIBLE);
        nextButton.setText(R.string.done);
        step = 3;
    }

    /**
     * Every outcome hides the loading indicator. The cached user gets the verified flag and the
     * new email only on success, before showSuccess switches the view.
     */
    private void bindEmail(String a) {

        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("email", a);
        MainApi.updateUserInfoQuiet(requestParams, new XTHTTPBaseBribery() {

            @Override
            public void onSuccessData(int httpcode, String msg, Object successObj) {

                SetEmailActivity.this.runOnUiThread(() -> onBindSuccess(a));
            }

            private void onBindSuccess(String a) {
                ToastUtils.showText(SetEmailActivity.this, "邮箱设置成功");
                hideLoading2();
                UserInfoStore.getInstance().getUser().setEmailVerified(true);
                UserInfoStore.getInstance().getUser().setEmail(a);
                showSuccess();
            }

            @Override
            public void onErrorData(int httpcode, XTHttpResponse getResponse) {
                SetEmailActivity.this.runOnUiThread(() -> showErrorMessage(getResponse));
            }

            @Override
            public void onFailure(Object failObj) {
                super.onFailure(failObj);
                SetEmailActivity.this.runOnUiThread(() -> showNetworkError());
            }

            private void showErrorMessage(XTHttpResponse response) {
                ToastUtils.showText(SetEmailActivity.this, response.getMessage());
                hideLoading2();
            }

            private void showNetworkError() {
                ToastUtils.showText(SetEmailActivity.this, getString(R.string.network_error1));
                hideLoading2();
            }
        });

    }

    @Override
    public void onBackPressed() {
        onBackNavigate();
    }

    @Override
    public void onClick(View v) {
        // The resend control starts the countdown before the request, and a failed send undoes
        // that in sendEmailCode.
        if (v.getId() == R.id.id_btn_valid) {
            validCodeView.startCountDown();
            sendEmailCode(emailInput.getText().toString());
        } else if (v.getId() == R.id.next) {
            if (step == 1) {
                if (StringUtils.isEmpty(emailInput.getText().toString())) {
                    ToastUtils.showText(this, "邮箱不能为空");
                    return;
                }
                if (!DateUtils.isEmail(emailInput.getText().toString())) {
                    ToastUtils.showText(this, "邮箱格式不正确");
                    return;
                }
                showCodeInput(emailInput.getText().toString());
                validCodeView.startCountDown();
                sendEmailCode(emailInput.getText().toString());
            } else if (step == 2) {
                if (StringUtils.isEmpty(codeInput.getText().toString())) {
                    ToastUtils.showText(this, "验证码不能为空");
                    return;
                }
                // Only codes shorter than six characters are rejected here: "12345" fails, while
                // "1234567" passes and is left for the server to judge.
                if (codeInput.getText().toString().length() < 6) {
                    ToastUtils.showText(this, "验证码格式不正确");
                    return;
                }
                showLoading2();
                submitEmailCode(emailInput.getText().toString(), codeInput.getText().toString());
            } else if (step == 3) {
                // Finishing with the done button returns RESULT_OK without the extras that back
                // navigation attaches from step 3.
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_email);
        initViews();
    }
}
