/*
 * Login screen that accepts a phone number and password or a QQ/WeChat authorization, then sends
 * either one to the account API with one shared result callback. Text watchers keep the
 * phoneNumber and password fields in step with the inputs and enable the login button only when
 * both pass validation. A successful response stores the user and hands control to
 * LoginCheckManager, which got this activity as its listener in onCreate. onLoginSuccess then
 * opens the home screen and closes this one. Platform authorization needs onActivityResult to
 * forward results to UMShareAPI, and onDestroy releases it.
 */
package com.zalvolio.sitech.module.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.UserBean;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.net.config.ApiConfig;
import com.zalvolio.sitech.util.DateUtils;
import com.zalvolio.sitech.util.GsonUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import app.api.AccountApi;
import app.flags.FlagValues;
import app.http.HttpResult;
import app.session.UserInfoStore;
import cn.talririx.library.common.view.ToastUtils;
import login.ILoginView;
import app.util2.Logger2;
import common.PhoneUtils;
import common.ResultCallback;
import common.StringUtils;

import java.util.Map;

/**
 * <pre>
 *     desc   : 登录页面
 * </pre>
 */
@Deprecated
public class LoginActivity extends BaseActivity implements ILoginView {

    private EditText phoneEditText = null;
    private EditText pwdEditText = null;
    private Button loginButton = null;
    private boolean pwdVisible = false;
    /**
     * Mirrors the phone input as typed, so it can hold the grouping spaces ("138 0013 8000") until
     * the login click strips them.
     */
    private String phoneNumber = "";
    private String password = "";

    /**
     * Spaces are removed only for the mobile-number check, so a formatted "138 0013 8000" is
     * checked as "13800138000"; the password must be non-empty and also pass
     * PhoneUtils.isValidPassword.
     */
    private boolean isInputValid() {
        return !StringUtils.isEmpty(phoneNumber)
                && PhoneUtils.isMobileNumber(phoneNumber.replaceAll(" ", ""))
                && !StringUtils.isEmpty(password)
                && PhoneUtils.isValidPassword(password);
    }

    /**
     * Shared by phone login and platform authorization, so both paths end the same way: loading is
     * hidden and, on code 200, the user is saved.
     */
    private ResultCallback loginCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object o) {
            // runOnUiThread queues the hide on the main thread, whichever thread the callback is
            // called on.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading2();
                }
            });
            if (o instanceof HttpResult) {
                HttpResult httpResult = (HttpResult) o;
                // The body is parsed before the code is checked, but the parsed user is only used
                // when the code is 200.
                UserBean userBean = GsonUtils.fromJson(httpResult.getResponseText(), UserBean.class);
                if (httpResult.getCode() == 200) {
                    UserInfoStore.getInstance().saveUser(userBean.getData());
                    // Hands off to LoginCheckManager, which was given this activity as its
                    // ILoginView listener in onCreate.
                    LoginCheckManager.getInstance().checkLogin();
                }
            }
        }

        @Override
        public void onFailure(Object o) {
            // The base handling runs first; this activity only adds hiding the loading indicator.
            super.onFailure(o);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading2();
                }
            });
        }
    };

    private void showBindPhoneTip() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showText(LoginActivity.this, "TODO：需要补充手机号码，将跳往补充手机号页面，待完善。");
            }
        });
    }

    /**
     * Receives the result of UMShareAPI.getPlatformInfo, started from the QQ and WeChat buttons in
     * onClick; only onComplete continues the login.
     */
    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            Logger2.e("umAuthListener", "===>" + platform.toString());
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            Logger2.e("umAuthListener", "onComplete===>" + platform.toString() + ",,,i=" + action);
            // Adds the platform name and its app id to the SDK's result map, which is then sent as
            // the authorization request. For QQ the map gains platformType "QQ" and the QQ appId;
            // a platform not listed gets platformType but no appId.
            data.put("platformType", platform.toString());
            switch (platform.toString()) {
                case "WEIXIN":
                    data.put("appId", "YOUR_WEIXIN_APP_ID");
                    break;
                case "QQ":
                    data.put("appId", "YOUR_QQ_APP_ID");
                    break;
                case "SINA":
                    data.put("appId", "YOUR_SINA_APP_ID");
                    break;
                default:
                    break;
            }
            // Loading is shown before the request, and loginCallback hides it on success or
            // failure.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoading2();
                }
            });
            AccountApi.authorizeByPlatform(data, loginCallback);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Logger2.e("umAuthListener", "onError===>" + platform.toString() + ",,,i=" + action);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Logger2.e("umAuthListener", "onCancel===>" + platform.toString() + ",,,i=" + action);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result of the third-party authorization screen to the Umeng SDK, which then
        // calls authListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.id_btn_login_phone:
                // Overwrites the shared field with the space-free number, so the request receives
                // "13800138000" rather than the displayed "138 0013 8000".
                phoneNumber = phoneNumber.replaceAll(" ", "");
                if (StringUtils.isEmpty(phoneNumber)) {
                    Toast.makeText(this, R.string.string_login_tip_input_phone, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (StringUtils.isEmpty(password)) {
                    Toast.makeText(this, R.string.string_login_tip_input_password, Toast.LENGTH_SHORT).show();
                    return;
                }
                AccountApi.loginByPhonePassword(phoneNumber, password, loginCallback);
                break;
            case R.id.id_tv_login_valid:
                ToastUtils.showText(this, "跳往验证码登录页面");
                break;
            case R.id.id_tv_forgot_pwd:
                ToastUtils.showText(this, "跳往忘记密码页面");
                break;
            case R.id.id_img_login_qq:
                UMShareAPI.get(LoginActivity.this).getPlatformInfo(LoginActivity.this, SHARE_MEDIA.QQ, authListener);
                break;
            case R.id.id_img_login_weixin:
                // WeChat authorization is started only when the app is installed; otherwise a
                // toast is shown. QQ is started without this check.
                if (!UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.WEIXIN)) {
                    ToastUtils.showText(this, "未安装微信");
                } else {
                    UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, authListener);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindowStyle();
        setContentView(R.layout.activity_login);
        // Must run before any login request completes, so that checkLogin has this activity to
        // report back to.
        LoginCheckManager.getInstance().setListener(this);
        TextView registerBtn = findViewById(R.id.id_tv_login_register);
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchActivity(LoginPhoneActivity.class);
                ToastUtils.showText(LoginActivity.this, "跳往注册页面");
            }
        });
        pwdEditText = findViewById(R.id.id_edt_login_pwd);
        ImageView pwdVisibleImageView = findViewById(R.id.id_img_pwd_look);
        pwdVisibleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching between the hide-returns and password transformations shows or masks
                // the characters, and the eye icon changes to match.
                pwdVisible = !pwdVisible;
                if (pwdVisible) {
                    pwdEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    pwdVisibleImageView.setImageResource(R.drawable.ico_pwd_open);
                } else {
                    pwdEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    pwdVisibleImageView.setImageResource(R.drawable.ico_pwd_hide);
                }
                // Puts the cursor back at the end after the transformation changes, so typing
                // continues after the last character.
                Editable etable = pwdEditText.getText();
                if (etable instanceof Spannable) {
                    Selection.setSelection(etable, etable.length());
                }
            }
        });
        TextView loginBtn = findViewById(R.id.id_tv_login_valid);
        loginBtn.setOnClickListener(this);
        TextView forgotPwdBtn = findViewById(R.id.id_tv_forgot_pwd);
        forgotPwdBtn.setOnClickListener(this);
        //QQ登录按钮
        ImageView qqLoginBtn = findViewById(R.id.id_img_login_qq);
        qqLoginBtn.setOnClickListener(this);
        //微信登录按钮
        ImageView weixinLoginBtn = findViewById(R.id.id_img_login_weixin);
        weixinLoginBtn.setOnClickListener(this);
        //用户协议、隐私协议
        TextView documentTv = findViewById(R.id.id_tv_userDocument);
        // LinkMovementMethod is what delivers taps to the ClickableSpan; a highlight color of 0
        // makes the tap highlight transparent.
        documentTv.setMovementMethod(LinkMovementMethod.getInstance());
        documentTv.setHighlightColor(0);
        // Characters 14 to 22 of the agreement tip become a clickable, non-underlined span in
        // color_tip that opens the user agreement URL.
        documentTv.setText(DateUtils.createClickableText(getString(R.string.string_User_Agreement_Tip), new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                LoginActivity.this.openUrl(ApiConfig.USER_AGREEMENT_URL);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, 14, 22, getResources().getColor(R.color.color_tip)));

        loginButton = findViewById(R.id.id_btn_login_phone);
        loginButton.setOnClickListener(this);
        phoneEditText = findViewById(R.id.id_edt_login_phone);
        phoneEditText.requestFocus();
        // Formats the phone number as "xxx xxxx xxxx" while typing
        phoneEditText.addTextChangedListener(new TextWatcher() {
            // True when the edit about to happen deletes text (after == 0) and the current text
            // ends with a space; read by afterTextChanged.
            boolean deleting = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (after == 0 && String.valueOf(s).endsWith(" ")) {
                    deleting = true;
                } else {
                    deleting = false;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText below runs this watcher again; the nested call updates phoneNumber and
                // the button state before the outer call reaches setSelection.
                phoneNumber = s.toString();
                if (!deleting) {
                    // Adds a space after the 3rd and 8th characters. Typing the third digit gives
                    // "138", which becomes "138 "; in the nested call, beforeTextChanged sees
                    // after = 4, so deleting is false, and length 4 adds nothing. The cursor is
                    // then set to 4.
                    if (phoneNumber.length() == 3 || phoneNumber.length() == 8) {
                        phoneEditText.setText(phoneNumber + " ");
                        phoneEditText.setSelection(phoneNumber.length());
                    }
                } else if (phoneNumber.length() > 0) {
                    phoneEditText.setText(phoneNumber.substring(0, phoneNumber.length() - 1));
                    phoneEditText.setSelection(phoneNumber.length());
                }
                // Re-evaluated on every edit, so the button is enabled only while both fields are
                // valid.
                if (isInputValid()) {
                    loginButton.setEnabled(true);
                    loginButton.setBackgroundResource(R.drawable.btn_normal);
                } else {
                    loginButton.setEnabled(false);
                    loginButton.setBackgroundResource(R.drawable.btn_disabled);
                }
            }
        });
        pwdEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The password watcher does no formatting; it only refreshes the button state,
                // which depends on both fields.
                password = s.toString();
                if (isInputValid()) {
                    loginButton.setEnabled(true);
                    loginButton.setBackgroundResource(R.drawable.btn_normal);
                } else {
                    loginButton.setEnabled(false);
                    loginButton.setBackgroundResource(R.drawable.btn_disabled);
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the Umeng SDK instance obtained with UMShareAPI.get(this).
        UMShareAPI.get(this).release();
    }

    @Override
    public void onLoginSuccess() {
        // Runs the navigation on the main thread, hiding loading first, whichever thread called
        // this listener method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading2();
                // The home class comes from LoginCheckManager, and the default flags from
                // FlagValues; finish() then closes the login screen.
                jumpToActivityWithFlags(LoginCheckManager.getInstance().getHomeClass(), FlagValues.getDefaultFlags());
                finish();
            }
        });
    }

    @Override
    public void onLoginError() {

    }

    @Override
    public void onLoginCancel() {

    }
}
