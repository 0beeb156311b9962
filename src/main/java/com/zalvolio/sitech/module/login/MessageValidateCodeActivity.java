/*
 * Screen where the user enters an SMS verification code for an account handed over in the
 * launching intent. On entry it shows the account, clicks its own send-code control so a code is
 * requested right away, and keeps the submit button enabled only while the input is exactly six
 * characters long. Both the send and the submit requests go through the presenter. Presenter and
 * LoginCheckManager callbacks arrive through the view interfaces and are moved onto the UI thread.
 * A login success opens the home class and closes this screen. The intent extras must be read
 * before the views are set up, because setup uses the account and check type.
 */
package com.zalvolio.sitech.module.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import app.account.AccountKickHelper;
import app.flags.FlagValues;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.base.BaseMvpActivity;
import com.zalvolio.sitech.presenter.LoginVerifyPresenter;
import com.zalvolio.sitech.util.TextHighlighter;
import com.zalvolio.sitech.view.ValidCodeView;

import login.ILoginView;
import app.util2.Logger2;
import common.StringUtils;
import common.ThreadUtils;

/**
 * 验证码登录
 */
public class MessageValidateCodeActivity extends BaseMvpActivity<PwdResetContract.PwdResetPresenter> implements ILoginView, View.OnClickListener, PwdResetContract.PwdResetView, View.OnFocusChangeListener {
    public static final String ACCOUNT_KEY = "account";
    public static final String MESSAGE_KEY = "message";
    public static final String CHECK_TYPE = "checktype";
    public static final String CHECK_TYPE_KICK = "checktype_kick";
    public static final String CHECK_TYPE_NEW_DEVICE = "checktype_new_device";
    private AppCompatTextView phoneNumber;
    private String sentNumber;
    private EditText codeInput;
    private Button sureButton;
    private ValidCodeView validCodeView;
    private String account;
    private String checkType;
    private String phoneNumberTip;
    private int pendingState = 0;
    private TextView tipTextView;
    private TextView accountTip;
    private TextView pwdTip;

    /**
     * Recomputed after every edit. "12345" keeps the button disabled and "123456" enables it, so
     * the presenter never receives a code of another length from this button.
     */
    private void updateSubmitState() {
        String s = codeInput.getText().toString();
        if (StringUtils.isBlank(s) || s.length() != 6) {
            sureButton.setEnabled(false);
        } else {
            sureButton.setEnabled(true);
        }
    }

    private void initStatusBar() {
        toolbarHelper.setBackgroundRes(R.color.colorMainBlueBg);
        // The toolbar back arrow does not just finish this screen. It hands off to
        // AccountKickHelper, so leaving here also leaves the current login attempt.
        toolbarHelper.setLeftBackListener(v -> AccountKickHelper.logoutAndNavigateToLogin());
    }

    /**
     * The launching intent must carry extras, because getExtras() is dereferenced without a check.
     * The account and check type stored here drive the view setup and every presenter call.
     */
    private void readIntentExtras() {
        account = getIntent().getExtras().getString(ACCOUNT_KEY);
        getIntent().getExtras().getString(MESSAGE_KEY);
        checkType = getIntent().getExtras().getString(CHECK_TYPE);
    }

    private void initViews() {
        tipTextView = findViewById(R.id.tip_text);
        accountTip = findViewById(R.id.account_string_tip);
        pwdTip = findViewById(R.id.pwd_string_tip);
        validCodeView = findViewById(R.id.id_btn_login_valid);
        validCodeView.setOnClickListener(this);
        codeInput = findViewById(R.id.id_edt_login_vn);
        sureButton = findViewById(R.id.id_btn_sure);
        sureButton.setOnClickListener(this);
        codeInput.setOnFocusChangeListener(this);
        // Focus goes to the input only when an account was passed, so the keyboard can open on the
        // code field.
        if (!StringUtils.isEmpty(account)) {
            codeInput.setFocusable(true);
            codeInput.setFocusableInTouchMode(true);
            codeInput.requestFocus();
        }
        phoneNumber = findViewById(R.id.id_tv_tip);
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }
        });
        String phoneNumTip = account;
        // In the kick flow the extra tip is hidden and the account is shown through
        // TextHighlighter instead of as plain text.
        if (CHECK_TYPE_KICK.equals(checkType)) {
            tipTextView.setVisibility(View.GONE);
            phoneNumTip = TextHighlighter.highlight(account);
        }
        phoneNumber.setText(phoneNumTip);
        Logger2.debug("", "-->jump mTvTip.setText(phoneNumTip)");
        // 进入页面即发送验证码
        validCodeView.performClick();
    }

    private void startActivityWithExtras(Class activityToStart, Bundle extras) {
        jumpToActivityWithBundle(activityToStart, extras);
    }

    private void jumpTo(Class activityToStart) {
        jumpToActivityPlain(activityToStart);
    }

    /**
     * Hides the loading state, opens whatever home class LoginCheckManager reports, and finishes
     * so the user cannot go back to this screen.
     */
    private void finishWithSuccess() {
        setLoadingVisible(false);
        jumpToActivityWithFlags(LoginCheckManager.getInstance().getHomeClass(), FlagValues.getDefaultFlags());
        finish();
    }

    /**
     * The presenter's message is used as the destination text in "已向…发送验证码", and it is highlighted
     * the same way as the account in the kick flow.
     */
    private void showSentTip(String msg) {
        {
            String phoneNumTip = msg;
            if (CHECK_TYPE_KICK.equals(checkType)) {
                phoneNumTip = TextHighlighter.highlight(phoneNumTip);
            }
            phoneNumber.setText("已向" + phoneNumTip + "发送验证码");
        }
    }

    private void resetValidCode() {
        validCodeView.startCountDown();
    }

    @Override
    protected PwdResetContract.PwdResetPresenter createPresenter() {
        return new LoginVerifyPresenter();
    }

    /**
     * Login callbacks may come from a background thread, so navigation is posted to the UI thread.
     */
    @Override
    public void onLoginSuccess() {
        runOnUiThread(() -> finishWithSuccess());
    }

    @Override
    public void onLoginError() {

    }

    @Override
    public void onLoginCancel() {

    }

    @Override
    public void onResetResult(boolean isSuccess, String mobileNumber, String mInputValidCode) {

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

    }

    @Override
    public void openPage(Class activityToStart) {
        runOnUiThread(() -> jumpTo(activityToStart));
    }

    /**
     * Here hideLoading restarts the resend countdown on the code button rather than hiding a
     * spinner.
     */
    @Override
    public void hideLoading() {
        runOnUiThread(() -> resetValidCode());
    }

    @Override
    public void openPageWithBundle(Class activityToStart, Bundle extras) {
        runOnUiThread(() -> startActivityWithExtras(activityToStart, extras));
    }

    /**
     * Messages meant as toasts replace the tip line under the title, telling the user where the
     * code was sent.
     */
    @Override
    public void showToast(String msg) {
        ThreadUtils.runOnMainThread(() -> showSentTip(msg));
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The send control requests a code for the stored account using the fixed page code
        // "SID001". Submit sends the trimmed input with an empty third argument.
        switch (v.getId()) {
            case R.id.id_btn_login_valid: {
                presenter.resetByMobile(account, "SID001");
                break;
            }
            case R.id.id_btn_sure: {
                presenter.verifyResetCode(account, codeInput.getEditableText().toString().trim(), "");
                break;
            }

        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Order matters: the layout must exist before any findViewById, the extras before
        // initViews, and this activity must be registered with LoginCheckManager before initViews
        // auto-clicks send.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_validate_code);
        readIntentExtras();
        LoginCheckManager.getInstance().setListener(this);
        initStatusBar();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it does not keep ticking after destruction. The null check covers
        // a destroy that happens before initViews ran.
        if (validCodeView != null) {
            validCodeView.cancelCountDown();
        }
    }
}
