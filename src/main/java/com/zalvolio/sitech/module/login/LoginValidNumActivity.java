/*
 * Shows the phone number from the "mobile" extra, requests an SMS code for it as soon as the
 * screen is created, and lets the user type a six-character code to sign in. sendCaptcha and
 * verifyCode each call AccountApi with a ResultCallback and post all view work back with
 * runOnUiThread. On a successful sign-in the user is stored and LoginCheckManager is asked to
 * check the login. This activity is registered as that manager's listener, so navigation to the
 * home class happens in onLoginSuccess. The fields code and mobile are shared state: mobile is set
 * once from the intent, and code is rewritten on every edit.
 */
package com.zalvolio.sitech.module.login;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.BaseBean;
import com.zalvolio.sitech.model.bean.UserBean;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.util.DateUtils;
import com.zalvolio.sitech.util.GsonUtils;
import com.zalvolio.sitech.view.ValidCodeView;

import app.api.AccountApi;
import app.flags.FlagValues;
import app.http.HttpResult;
import app.session.UserInfoStore;

import cn.talririx.library.common.view.ToastUtils;

import login.ILoginView;

import app.util2.Logger2;

import common.ResultCallback;
import common.StringUtils;

/**
 * --------------------------------------------------------------------
 * 登录验证界面
 * --------------------------------------------------------------------
 */
public class LoginValidNumActivity extends BaseActivity implements ILoginView {

    private EditText editText = null;
    private TextView phoneTextView = null;
    private ValidCodeView validCodeView = null;
    private Button nextButton = null;

    /**
     * Holds the latest text of the code field, updated by the TextWatcher; verifyCode sends
     * whatever it holds when the next button is pressed.
     */
    private String code = "";
    /**
     * Set from the intent in readIntentExtras and used for display, sending and signing in; it
     * stays empty only when the intent carries no extras at all.
     */
    private String mobile = "";

    /**
     * 解析Intent中传递过来的参数
     */
    private void readIntentExtras() {

        // Failures while reading extras are logged and swallowed, leaving mobile as it was so that
        // onCreate carries on.
        try {
            Bundle extras = this.getIntent().getExtras();
            if (extras != null) {
                mobile = extras.getString("mobile");
            }

        } catch (Exception e) {
            Logger2.logError(e);
        }
    }

    /**
     * 初始化界面
     */
    private void initViews() {

        titleBar.setBackgroundColor(Color.WHITE);
        titleBar.setLeftClickListener(v -> onBackClick(v));
        /* 注册手机登录界面 */
        LoginCheckManager.getInstance().setListener(this);

        phoneTextView = findViewById(R.id.id_tv_loginphone);
        // Runs after readIntentExtras, so mobile is already known here.
        phoneTextView.setText(DateUtils.formatMobile(mobile));

        /* 设置验证码按钮事件 */
        validCodeView = findViewById(R.id.id_btn_LoginValid);
        // Clicks on the code view go to onClick, which sends a new code.
        validCodeView.setOnClickListener(this);

        /* 验证码输入框 */
        editText = findViewById(R.id.id_edt_login_vn);
        editText.requestFocus();// 获取焦点
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                code = s.toString();

                // Only exactly six characters enable the next button: "12345" leaves it disabled
                // with the disabled background, and "123456" enables it with the normal one.
                if (StringUtils.isNullOrEmpty(code) || code.length() != 6) {
                    nextButton.setEnabled(false);
                    nextButton.setBackgroundResource(R.drawable.btn_disabled);
                } else {
                    nextButton.setEnabled(true);
                    nextButton.setBackgroundResource(R.drawable.btn_normal);
                }
            }
        });

        /* 下一步按钮 */
        nextButton = findViewById(R.id.id_btn_login_valid);
        nextButton.setOnClickListener(this);
    }

    /**
     * 返回按钮
     */
    private void onBackClick(View v) {
        finish();
    }

    /**
     * 登录成功后，关闭当前页面，跳转至首页
     */
    private void goHome() {

        // Clears the loading indicator that verifyCode leaves showing on its success path.
        hideLoading2();

        jumpToActivityWithFlags(LoginCheckManager.getInstance().getHomeClass(),
                FlagValues.getDefaultFlags());

        // Closing this screen keeps it off the back stack behind the home screen.
        finish();
    }

    /**
     * 开始倒计时
     */
    private void startCountDown() {
        validCodeView.startCountDown();
    }

    /* ---------------------------------------------------------------------- */

    /**
     * 校验验证码
     */
    private void verifyCode() {

        // The indicator is hidden on the error paths below; on success it stays up until goHome
        // runs.
        showLoading2();

        // Signs in with the typed code, as the SMS-code login does.
        AccountApi.loginWithCaptcha(mobile, code, new ResultCallback() {

            @Override
            public void onSuccess(Object object) {

                /* 回调成功后，进行界面调整 */
                if (object instanceof HttpResult) {

                    String body = ((HttpResult) object).getResponseText();
                    UserBean result = GsonUtils.fromJson(body, UserBean.class);

                    // The server status is compared as a string; only "200" counts as success, and
                    // any other value shows the server's message.
                    switch (result.getCode()) {
                        case "200": /* 登录成功 */
                            // Saves the returned user data, then asks LoginCheckManager to check
                            // the login; this activity is registered as its listener in initViews,
                            // so onLoginSuccess is where navigation happens.
                            UserInfoStore.getInstance().saveUser(result.getData());
                            LoginCheckManager.getInstance().checkLogin();
                            break;

                        default:
                            // View work is posted with runOnUiThread because the callback is not
                            // assumed to run on the UI thread.
                            runOnUiThread(() -> showServerMessage(result));
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Object object) {
                super.onFailure(object);
                // A network failure hides the loading indicator and shows the generic network
                // error toast.
                runOnUiThread(() -> showNetworkError());
            }

            /**
             * 界面提示网络错误
             */
            private void showNetworkError() {
                hideLoading2();
                ToastUtils.showText(LoginValidNumActivity.this, getString(R.string.network_error1));
            }

            /**
             * 界面提示服务器传递回的提示信息
             * @param result 提示信息
             */
            private void showServerMessage(UserBean result) {
                hideLoading2();
                ToastUtils.showText(LoginValidNumActivity.this, result.getMessage());
            }
        });
    }

    /**
     * 发送验证码
     */
    private void sendCaptcha(String mobile) {

        // A number that is blank after trimming shows a toast and sends nothing.
        if (StringUtils.isNullOrEmpty(mobile.trim())) {
            ToastUtils.showText(LoginValidNumActivity.this, getString(R.string.phone_cant_null));
            return;
        }

        showLoading2();

        // Spaces are removed before sending, so "12 34" goes out as "1234"; "SID001" is passed
        // through as the template id.
        AccountApi.sendSmsCaptcha(mobile.replaceAll(" ", ""), "SID001", new ResultCallback() {

            @Override
            public void onSuccess(Object object) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Loading is hidden for every successful response, before the status is
                        // checked.
                        hideLoading2();
                    }
                });

                /* 回调成功后，进行界面调整 */
                if (object instanceof HttpResult) {
                    HttpResult result = (HttpResult) object;
                    BaseBean bean = GsonUtils.fromJson(result.getResponseText(), BaseBean.class);
                    // The status here is the int on HttpResult, not the parsed body: a non-200
                    // status only shows the message, while 200 also starts the resend countdown.
                    if (result.getCode() != 200) {
                        runOnUiThread(() -> showMessage(bean));
                    } else {
                        runOnUiThread(() -> showServerMessage(bean));
                    }
                }
            }

            @Override
            public void onFailure(Object object) {
                super.onFailure(object);
                runOnUiThread(() -> showNetworkError());
            }

            /**
             * 界面提示网络错误
             */
            private void showNetworkError() {
                hideLoading2();
                ToastUtils.showText(LoginValidNumActivity.this, getString(R.string.network_error1));
            }

            /**
             * 界面提示服务器传递回的提示信息
             * @param result 提示信息
             */
            private void showServerMessage(BaseBean result) {
                startCountDown();
                ToastUtils.showText(LoginValidNumActivity.this, result.getMessage());
            }

            private void showMessage(BaseBean result) {
                ToastUtils.showText(LoginValidNumActivity.this, result.getMessage());
            }
        });
    }

    /* ---------------------------------------------------------------------- */

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The two ids differ only in letter case: id_btn_LoginValid is the code view, which
            // sends a new code, and id_btn_login_valid is the next button.
            case R.id.id_btn_LoginValid: /* 重新发送验证码 */
                sendCaptcha(mobile);
                break;

            case R.id.id_btn_login_valid: /* 下一步 */
                verifyCode();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_valid);

        // Extras must be read before initViews, which displays mobile, and before the first
        // sendCaptcha.
        this.readIntentExtras();

        this.initViews();

        // A code is requested as soon as the screen opens, without waiting for a click.
        sendCaptcha(mobile);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // validCodeView is set only in initViews, so this check covers a destroy that happens
        // before that point; cancelling stops the countdown along with the screen.
        if (validCodeView != null) {
            validCodeView.cancelCountDown();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onLoginSuccess() {
        // goHome touches views and starts an activity, so it is posted to the UI thread.
        runOnUiThread(() -> goHome());

    }

    @Override
    public void onLoginCancel() {

    }

    /**
     * 登录错误
     */
    @Override
    public void onLoginError() {

    }
}
