/*
 * Login screen with two modes and a registration flow built on top of them. In password mode the
 * phone and password fields feed presenter.loginByPassword. In SMS-code mode the phone and a
 * six-character code feed presenter.bindAccount. Registration is SMS-code mode with isRegistering
 * set. The fields isPhoneLogin and isRegistering drive switchLoginType, which redraws the layout,
 * and updateLoginButtonState, which each text watcher calls. onCreate must run readIntentExtras
 * before initViews, because initViews reads account and isPhoneLogin to prefill and choose the
 * first mode. Presenter callbacks post their work to the UI thread, and onLoginSuccess() sends the
 * user to either password setup or the home class.
 */
package com.zalvolio.sitech.module.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.base.BaseMvpActivity;
import com.zalvolio.sitech.module.status.CarControlExperienceActivity;
import com.zalvolio.sitech.net.config.ApiConfig;
import com.zalvolio.sitech.presenter.IloginPresenterImpl;
import com.zalvolio.sitech.util.AppPrefs;
import com.zalvolio.sitech.util.SdkInitializer;
import com.zalvolio.sitech.util.ShareUtil;
import com.zalvolio.sitech.util.StatusBarUtils;
import com.zalvolio.sitech.view.CustomPhoneEditText;
import com.zalvolio.sitech.view.ValidCodeView;
import com.umeng.socialize.bean.SHARE_MEDIA;

import login.ILoginView;
import cn.talririx.library.common.view.ToastUtils;
import common.StringUtils;
import common.ThreadUtils;
import app.util2.Logger2;
import app.flags.FlagValues;

/**
 * 新设计登录页面
 */
public class LoginNewActivity extends BaseMvpActivity<ThirdPartyLoginContract.ThirdPartyLoginPresenter>
        implements ILoginView, View.OnFocusChangeListener, ThirdPartyLoginContract.ThirdPartyLoginView {

    private final String TAG = LoginNewActivity.class.getSimpleName();
    private EditText verifyCodeEditText = null;
    private TextView registerText;
    private ValidCodeView validCodeView = null;
    private CustomPhoneEditText phoneEditText;
    private EditText pwdEditText;
    private Button loginButton = null;
    /**
     * True while the SMS-code form is shown; read by updateLoginButtonState, the password watcher
     * and the login click to choose which second field counts.
     */
    private boolean isPhoneLogin = false;
    /**
     * True once the register link was tapped; it makes SMS-code success continue to
     * SetPasswordActivity and makes back or the account-login link return to password login
     * instead of leaving.
     */
    private boolean isRegistering = false;
    /**
     * Prefilled into the phone field by initViews; readIntentExtras may set it to null when the
     * "account" extra is absent.
     */
    private String account = "";
    private TextView smsLoginTitle;
    private TextView pwdTipText;
    private View accountTipText;
    private View pwdFrame;
    private View validCodeFrame;
    private LinearLayout qqWxLayout;
    private View phoneLoginTextFrame;
    private View accountLoginTextFrame;
    private View signUpFrame;
    private View agreementFrame;
    private View clearPwdButton;
    private View accountLogoTitle;
    private AppCompatCheckBox agreeCheckBox;
    private TextView userAgreementText;
    private LinearLayout thirdPartyAgreementLayout;

    /**
     * 恢复账户登录，重置相关状态
     */
    private void resetToAccountLogin() {
        // Clears both flags before calling switchLoginType(false) so the password layout and
        // button label are rebuilt from a non-registering state; the phone field is emptied last.
        accountLogoTitle.setVisibility(View.INVISIBLE);
        smsLoginTitle.setVisibility(View.GONE);
        smsLoginTitle.setText(getResources().getString(R.string.login_regeister_account));
        isRegistering = false;
        isPhoneLogin = false;
        switchLoginType(isPhoneLogin);
        agreementFrame.setVisibility(View.VISIBLE);
        phoneEditText.setText("");
    }

    /**
     * 读取intent传递的参数
     */
    private void readIntentExtras() {
        // Any exception while reading extras is logged and the defaults kept, so a bad launch
        // intent still opens the screen in password mode.
        try {
            final Bundle params = getIntent().getExtras();
            if (params != null) {
                account = params.getString("account");
                isPhoneLogin = params.getBoolean("phone_login");
            }
        } catch (final Exception e) {
            Logger2.logException(e);
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        registerText = findViewById(R.id.id_tv_register);
        registerText.setOnClickListener(this);
        userAgreementText = findViewById(R.id.id_tv_user_agreement);
        // The 12-character lead-in puts 《用户协议》 at indices 12..17 and 及 at 18, so the privacy link
        // starts at 19 and runs to the end (length 25); changing this text means changing the span
        // offsets below.
        String agreementString = "登录表示您已经阅读并同意" + "《"
                + "用户协议"
                + "》" + "及" + "《"
                + "隐私协议"
                + "》";
        // A transparent highlight stops the TextView from painting a background behind a tapped
        // link.
        userAgreementText.setHighlightColor(getResources().getColor(android.R.color.transparent));
        SpannableStringBuilder builder = new SpannableStringBuilder(agreementString);
        ClickableSpan userAgreementSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                openUrl(ApiConfig.USER_AGREEMENT_URL);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the span's default link drawing but removes the underline; the colour
                // comes from the ForegroundColorSpan set below.
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan privacyAgreementSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                openUrl(ApiConfig.PRIVACY_AGREEMENT_URL);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        // Each link range gets both a click span and a colour span over the same offsets, so text
        // colour and tap area match.
        builder.setSpan(userAgreementSpan, 12, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(privacyAgreementSpan, 19, agreementString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.fee_info_item_price)),
                12, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.fee_info_item_price)),
                19, agreementString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is needed for the ClickableSpans to receive taps at all.
        userAgreementText.setMovementMethod(LinkMovementMethod.getInstance());
        userAgreementText.setText(builder);

        thirdPartyAgreementLayout = findViewById(R.id.id_llayout_qqwx_agreement);
        smsLoginTitle = findViewById(R.id.sms_login_title);
        accountLogoTitle = findViewById(R.id.account_logo_title);
        accountTipText = findViewById(R.id.account_string_tip);
        loginButton = findViewById(R.id.id_btn_login);
        validCodeView = findViewById(R.id.id_btn_login_valid);
        verifyCodeEditText = findViewById(R.id.id_edt_login_vn);
        phoneEditText = findViewById(R.id.id_edt_login_phone);
        // The field's own clear icon is turned off here; only the password field has a separate
        // clear button.
        phoneEditText.disableClearIcon();
        pwdEditText = findViewById(R.id.id_edt_login_pwd);
        pwdTipText = findViewById(R.id.pwd_string_tip);
        validCodeFrame = findViewById(R.id.loginValid_frame);
        pwdFrame = findViewById(R.id.pwd_frame);
        phoneLoginTextFrame = findViewById(R.id.phone_login_text_frame);
        accountLoginTextFrame = findViewById(R.id.account_login_text_frame);
        qqWxLayout = findViewById(R.id.id_llayout_qqwx);
        clearPwdButton = findViewById(R.id.clear_pwd);
        agreementFrame = findViewById(R.id.frame_agreement);
        agreementFrame.invalidate();
        signUpFrame = findViewById(R.id.sign_up_frame);
        agreeCheckBox = findViewById(R.id.accept_checkbox);
        loginButton.setOnClickListener(this);
        clearPwdButton.setOnClickListener(this);
        validCodeView.setOnClickListener(this);
        // Both the stored validCodeView and the lookup of the same id below register this activity
        // as the click listener; onClick handles the id once.
        validCodeView.resetColors();

        accountLoginTextFrame.setOnClickListener(this);
        phoneLoginTextFrame.setOnClickListener(this);

        findViewById(R.id.go_exp).setOnClickListener(this);
        findViewById(R.id.sms_login).setOnClickListener(this);
        findViewById(R.id.id_btn_login_valid).setOnClickListener(this);
        findViewById(R.id.pwd_forget).setOnClickListener(this);
        findViewById(R.id.id_iv_qq).setOnClickListener(this);
        findViewById(R.id.id_iv_wx).setOnClickListener(this);
        phoneEditText.setOnFocusChangeListener(this);
        pwdEditText.setOnFocusChangeListener(this);
        verifyCodeEditText.setOnFocusChangeListener(this);
        // Every change in the phone, password or code field recomputes whether the login button is
        // enabled.
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButtonState();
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
                updateLoginButtonState();
                // The clear-password button only shows in password mode and only while the field
                // has text.
                if (!isPhoneLogin) {
                    clearPwdButton.setVisibility(StringUtils.isEmpty(pwdEditText.getText().toString()) ? View.GONE : View.VISIBLE);
                }
            }
        });
        verifyCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButtonState();
            }
        });

        // A passed-in account is prefilled and focus goes to the field the user must fill next:
        // the code in SMS mode, the password otherwise.
        if (!StringUtils.isEmpty(account)) {
            phoneEditText.setText(account);
            if (isPhoneLogin) {
                verifyCodeEditText.requestFocus();
            } else {
                pwdEditText.requestFocus();
            }
        }
        // Applied after all views are bound, so the first layout and button state match the mode
        // read from the intent.
        switchLoginType(isPhoneLogin);
    }

    private void startActivityOnUi(Class<?> class1) {
        launchActivity(class1);
    }

    private void startActivityWithBundleOnUi(Class<?> class1, Bundle param) {
        launchActivity(class1, param);
    }

    /**
     * 更新登录按钮状态
     */
    private void updateLoginButtonState() {
        // The button stays disabled unless a phone number exists and the second field is valid for
        // the mode: in SMS mode the code must be exactly 6 characters ("12345" disables, "123456"
        // enables); in password mode any non-empty password enables it.
        boolean enable = false;
        if (!StringUtils.isEmpty(phoneEditText.getMTextWithoutSpace())) {
            if (isPhoneLogin) {
                if (!StringUtils.isEmpty(verifyCodeEditText.getText().toString()) &&
                        verifyCodeEditText.getText().toString().length() == 6) {
                    enable = true;
                }
            } else {
                if (!StringUtils.isEmpty(pwdEditText.getText().toString())) {
                    enable = true;
                }
            }
        }
        loginButton.setEnabled(enable);
    }

    /**
     * 切换登录类型
     */
    private void switchLoginType(boolean isPhoneLogin) {
        // Toggles visibility between the code frame and password frame, hides the QQ/WeChat row
        // and register link in SMS mode, and picks the button label; the label "下一步" only appears
        // when isRegistering is already true at call time.
        if (isPhoneLogin) {
            smsLoginTitle.setVisibility(View.VISIBLE);
            smsLoginTitle.setText("验证码登录");
            pwdTipText.setText("验证码");
            accountLogoTitle.setVisibility(View.GONE);
            registerText.setVisibility(View.GONE);
            validCodeFrame.setVisibility(View.VISIBLE);
            pwdFrame.setVisibility(View.GONE);
            phoneLoginTextFrame.setVisibility(View.GONE);
            accountLoginTextFrame.setVisibility(View.VISIBLE);
            qqWxLayout.setVisibility(View.GONE);
            if (isRegistering) {
                loginButton.setText("下一步");
            } else {
                loginButton.setText("登录");
            }
        } else {
            accountLogoTitle.setVisibility(View.INVISIBLE);
            smsLoginTitle.setVisibility(View.GONE);
            smsLoginTitle.setText("账号登录");
            registerText.setVisibility(View.VISIBLE);
            loginButton.setText("登录");
            pwdTipText.setText("密码");
            validCodeFrame.setVisibility(View.GONE);
            pwdFrame.setVisibility(View.VISIBLE);
            phoneLoginTextFrame.setVisibility(View.VISIBLE);
            accountLoginTextFrame.setVisibility(View.GONE);
            qqWxLayout.setVisibility(View.VISIBLE);
        }
        // The button state depends on the mode, so it is refreshed after every switch.
        updateLoginButtonState();
    }

    @Override
    public void showError(String error) {
        if (!StringUtils.isEmpty(error)) {
            showMessage(error);
        }
    }

    @Override
    public void onLoginSuccess(final String message, final String account) {
        // Sends the returned message and account to MessageValidateCodeActivity with check type
        // "checktype_new_device", on the UI thread since the callback may arrive elsewhere.
        ThreadUtils.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putString("message", message);
                bundle.putString("account", account);
                bundle.putString("checktype", "checktype_new_device");
                launchActivity(MessageValidateCodeActivity.class, bundle);
            }
        });
    }

    @Override
    public void onLoginError() {
        // A failed login only dismisses the loading indicator; any message is shown through
        // showError or showToast.
        showLoading(false);
    }

    @Override
    public void openPage(Class activity) {
        runOnUiThread(() -> startActivityOnUi(activity));
    }

    @Override
    public void openPageWithTitle(Class activity, String relationId) {
        // Third-party pages receive type "type_qq_wx" plus the relation id from the presenter.
        Bundle bundle = new Bundle();
        bundle.putString("type", "type_qq_wx");
        bundle.putString("relation_id", relationId);
        runOnUiThread(() -> startActivityWithBundleOnUi(activity, bundle));
    }

    @Override
    public void hideLoading() {
        // The presenter's hideLoading callback is what starts the code countdown on the validation
        // button, posted to the UI thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                validCodeView.startCountDown();
            }
        });
    }

    @Override
    public void onLoginCancel() {
    }

    @Override
    protected ThirdPartyLoginContract.ThirdPartyLoginPresenter createPresenter() {
        return new IloginPresenterImpl(this);
    }

    @Override
    public void showToast(String msg) {
        // An empty message falls back to the generic network error string, so the user always sees
        // some text.
        showMessage(StringUtils.isEmpty(msg) ? getResources().getString(R.string.network_error1) : msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // While registering, back returns to password login rather than closing the screen.
        if (isRegistering) {
            resetToAccountLogin();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.clear_pwd:
                pwdEditText.setText("");
                break;
            case R.id.id_btn_login:
                // The phone number must be exactly 11 characters once spaces are removed; the
                // agreement checkbox is checked only after that, and a checked box is saved
                // through AppPrefs before the request goes out.
                if (phoneEditText.getMTextWithoutSpace() != null
                        && phoneEditText.getMTextWithoutSpace().length() == 11) {
                    // 隐藏键盘
                    hideKeyboard(this);
                    // 检查用户是否同意了服务条款
                    if (!agreeCheckBox.isChecked()) {
                        showMessage("请同意服务条款");
                        return;
                    } else {
                        AppPrefs.saveAgreementStatus(this, true);
                    }
                    // SMS mode sends the trimmed code; password mode sends the password untrimmed,
                    // so leading or trailing spaces are part of it.
                    if (isPhoneLogin) {
                        presenter.bindAccount(
                                phoneEditText.getMTextWithoutSpace(),
                                verifyCodeEditText.getEditableText().toString().trim());
                    } else {
                        presenter.loginByPassword(
                                phoneEditText.getMTextWithoutSpace(),
                                pwdEditText.getEditableText().toString());
                    }
                } else {
                    showMessage("请输入正确的手机号");
                }
                break;
            case R.id.go_exp:
                hideKeyboard(this);
                launchActivity(CarControlExperienceActivity.class);
                break;
            case R.id.id_iv_qq:
                // The app-installed check runs before the agreement check, so a missing QQ is
                // reported first; QQ then triggers both authorize and fetchUserInfo.
                if (!ShareUtil.isQqInstalled(this)) {
                    ToastUtils.showText(this, "请先安装QQ");
                    return;
                }
                hideKeyboard(this);
                if (!agreeCheckBox.isChecked()) {
                    showMessage("请同意服务条款");
                    return;
                }
                presenter.authorize(SHARE_MEDIA.QQ, this);
                presenter.fetchUserInfo(this, SHARE_MEDIA.QQ);
                break;
            case R.id.id_iv_wx:
                if (!ShareUtil.isWeChatInstalled(this)) {
                    ToastUtils.showText(this, "请先安装微信");
                    return;
                }
                hideKeyboard(this);
                if (!agreeCheckBox.isChecked()) {
                    showMessage("请同意服务条款");
                    return;
                }

                // WeChat needs SdkInitializer.initSdks before authorize; unlike QQ, no
                // fetchUserInfo call follows here.
                SdkInitializer.initSdks(this);
                presenter.authorize(SHARE_MEDIA.WEIXIN, this);
                break;
            case R.id.id_btn_login_valid:
                // Requesting a code passes the phone number as-is, without the 11-character check
                // used by the login button.
                presenter.checkAccount(phoneEditText.getMTextWithoutSpace());
                break;
            case R.id.pwd_forget:
                launchActivity(FindPasswordActivity.class);
                break;
            case R.id.sms_login:
                isPhoneLogin = true;
                switchLoginType(isPhoneLogin);
                break;
            case R.id.account_login_text_frame:
                if (isRegistering) {
                    resetToAccountLogin();
                } else {
                    isPhoneLogin = false;
                    switchLoginType(isPhoneLogin);
                }
                break;
            case R.id.id_tv_register:
                // Clicking sms_login first switches to SMS mode while isRegistering is still
                // false, which sets the label to "登录"; the lines after it set the registering flag
                // and overwrite the label and title.
                findViewById(R.id.sms_login).performClick();
                accountLogoTitle.setVisibility(View.GONE);
                registerText.setVisibility(View.GONE);
                isRegistering = true;
                loginButton.setText("下一步");
                phoneEditText.setText("");
                smsLoginTitle.setVisibility(View.VISIBLE);
                smsLoginTitle.setText(getString(R.string.login_regeister_account));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registers this activity with LoginCheckManager before initViews, so it is listening
        // before any input can trigger a request.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_login_new);
        StatusBarUtils.init(this);
        readIntentExtras();
        LoginCheckManager.getInstance().setListener(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy before initViews assigned the view; cancelling stops the
        // countdown from running after the screen is gone.
        if (validCodeView != null) {
            validCodeView.cancelCountDown();
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // The phone field animates its own tip label, while the password and code fields share
        // pwdTipText, whose wording switchLoginType sets per mode.
        if (view instanceof EditText) {
            if (view.getId() == phoneEditText.getId()) {
                PwdTipAnimator.animateTip((EditText) view, accountTipText);
            } else if (view.getId() == pwdEditText.getId()) {
                PwdTipAnimator.animateTip((EditText) view, pwdTipText);
            } else if (view.getId() == verifyCodeEditText.getId()) {
                PwdTipAnimator.animateTip((EditText) view, pwdTipText);
            }
        }
    }

    @Override
    public void onLoginSuccess() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                showLoading(false);
                // 注册和登录操作一样，只是之后跳转设置密码页面做进一步注册操作
                if (isRegistering) {
                    final Bundle bundle = new Bundle();
                    bundle.putBoolean("is_init", true);
                    bundle.putString("type", "type_set_pwd");
                    jumpToActivity(SetPasswordActivity.class, FlagValues.getDefaultFlags(), bundle);
                } else { // 直接登录成功，跳转主页
                    jumpToActivityWithFlags(LoginCheckManager.getInstance().getHomeClass(), FlagValues.getDefaultFlags());
                }
                finish();
            }
        });
    }
}
