/*
 * Collects a phone number and a six-character SMS code, then hands them to a LoginCodePresenter.
 * Which presenter call is made depends on the "type" extra: QQ/WeChat login, password recovery,
 * car control password, the email flow, or checking the old number when changing it. For the car
 * control, email and old-number types, the number comes from the "mobile" extra and the phone
 * field is filled and locked; other types read the typed number. The presenter reports back
 * through the LoginCodeView methods, each posted to the main thread. hideLoading starts the resend
 * countdown, showToast fills the tip line, openPageWithBundle either returns a result or opens the
 * next page, and onVerifyResult routes the car control password flow.
 */
package com.zalvolio.sitech.module.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.base.BaseMvpActivity;
import com.zalvolio.sitech.module.login.LoginCodeContract.LoginCodePresenter;
import com.zalvolio.sitech.module.login.LoginCodeContract.LoginCodeView;
import com.zalvolio.sitech.module.setting.CarNumberOldPasswordActivity;
import com.zalvolio.sitech.module.setting.CarNumberPasswordActivity;
import com.zalvolio.sitech.presenter.LoginVerifyPresenter2;
import com.zalvolio.sitech.util.StatusBarUtils;
import com.zalvolio.sitech.util.DateUtils;
import com.zalvolio.sitech.view.CustomPhoneEditText;
import com.zalvolio.sitech.view.ValidCodeView;

import cn.talririx.library.common.view.ToastUtils;

import login.ILoginView;

import common.StringUtils;
import common.ThreadUtils;

import app.flags.FlagValues;

/**
 * --------------------------------------------------------------------
 * 验证码界面
 * 根据传递过来的type，分不同类型调用不同API
 * --------------------------------------------------------------------
 */
public class MessageValidateActivity extends BaseMvpActivity<LoginCodePresenter>
        implements ILoginView, View.OnClickListener, LoginCodeView, View.OnFocusChangeListener {
    /**
     * These are the extra keys and the accepted values of the TYPE extra; the type value decides
     * which presenter call each button makes.
     */
    public static final String RELATION_ID = "relation_id";
    public static final String MOBILE = "mobile";
    public static final String TYPE = "type";                //当前界面用于的类型
    public static final String TYPE_FIND_PASSWORD = "type_find_password";//找回密码
    public static final String TYPE_EMAIL = "type_email";//邮箱修改手机
    public static final String TYPE_CHANGE_MOBEL_OLD_MOBEL_CHECK = "type_change_mobel_old_mobel_check";//验证原手机号
    public static final String TYPE_CHANGE_MOBEL_SET_NEW_MOBEL_CHECK = "type_change_mobel_set_new_mobel_check";//验证新手机号
    public static final String TYPE_QQ_WX = "type_qq_wx";//QQ微信登录
    public static final String TYPE_CAR_CONTROL_NUMBER_PASSWORD = "type_car_control_number_password";/*车联网-车控密码*/
    private ValidCodeView validCodeView;
    private CustomPhoneEditText phoneEditText;
    private AppCompatTextView        tipTextView;
    private EditText            codeEditText;

    private Button     submitButton;
    private String     relationId;
    private String     type;
    private String     mobile;
    /**
     * Template id from the "sms_template_id" extra, used only by the car control password type,
     * both when sending and when verifying.
     */
    private String smsTemplateId;
    private TextView accountStringTip, pwdStringTip;
    /**
     * 车控密码类型：1100 / 1101 决定验证成功后跳转的界面
     */
    private int                 passwordType = 0;

    /**
     * 更新确定按钮状态
     */
    private void updateSubmitButtonState() {

        // Submit is enabled only for an 11-character phone and a 6-character code, so an
        // 11-character phone with code "12345" stays disabled. For prefilled types the phone is
        // the mobile extra, so edits to the field cannot change this check.
        String phone = getPhoneNumber();
        String code = codeEditText.getText().toString();


        if (StringUtils.isEmpty(phone) || phone.length() != 11) {
            submitButton.setEnabled(false);
        } else if (StringUtils.isEmpty(code) || code.length() != 6) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }

    private String getPhoneNumber() {
        // For prefilled types the field may show a masked number, so the extra is returned instead
        // of this text.
        String inputText = phoneEditText.getMTextWithoutSpace();
        // 如果是预填充模式，使用原始手机号；否则使用输入框的内容
        return isPrefilledType() ? mobile : inputText;
    }

    private void initTitleBar() {
        titleBar.setBackgroundRes(R.color.white);
        titleBar.setLeftClickListener(v -> onBackClick(v));
    }

    /**
     * 获取参数
     */
    private void readIntentExtras() {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            type = bundle.getString(TYPE);
            // The password kind is read from an int extra whose key is the type constant itself,
            // and only for the car control type; if that key is absent, Bundle.getInt gives 0,
            // which matches neither 1100 nor 1101.
            if (TYPE_CAR_CONTROL_NUMBER_PASSWORD.equals(type)) {//车控密码
                passwordType = bundle.getInt(TYPE_CAR_CONTROL_NUMBER_PASSWORD);
            }
            relationId = bundle.getString(RELATION_ID);
            mobile = bundle.getString(MOBILE);
            smsTemplateId = bundle.getString("sms_template_id");
        }
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        accountStringTip = findViewById(R.id.account_string_tip);
        pwdStringTip = findViewById(R.id.pwd_string_tip);
        validCodeView = findViewById(R.id.id_btn_login_valid);
        validCodeView.setOnClickListener(this);
        phoneEditText = findViewById(R.id.id_edt_login_phone);
        phoneEditText.setOnFocusChangeListener(this);

        codeEditText = findViewById(R.id.id_edt_login_vn);
        codeEditText.setOnFocusChangeListener(this);

        submitButton = findViewById(R.id.id_btn_sure);
        submitButton.setOnClickListener(this);

        // 判断是否需要预填充手机号
        if (isPrefilledType()) {
            // Car control fills in the real number, while the email and old-number types fill in
            // the masked form. These fills happen before the TextWatchers below are added, so they
            // do not run updateSubmitButtonState.
            if (TYPE_CAR_CONTROL_NUMBER_PASSWORD.equals(type)) {
                // 车控密码类型：直接填充用户手机号
                fillMobile(mobile);//填充手机号
            } else if (TYPE_EMAIL.equals(type) || TYPE_CHANGE_MOBEL_OLD_MOBEL_CHECK.equals(type)) {
                // 邮箱修改或修改手机号：填充掩码手机号
                fillMobile(DateUtils.maskMobile(mobile));
            }
        }

        tipTextView = findViewById(R.id.id_tv_tip);

        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

                updateSubmitButtonState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitButtonState();
            }
        });
    }


    /* ---------------------------------------------------------------------- */

    /**
     * 判断是否为预填充类型（有type参数且符合特定类型）
     * @return true=使用原始手机号，false=使用输入框内容
     */
    private boolean isPrefilledType() {
        // A type of "type_qq_wx", or a null type, gives false, so the typed number is used.
        return StringUtils.isNotEmpty(type) &&
                (TYPE_CAR_CONTROL_NUMBER_PASSWORD.equals(type) || 
                 TYPE_EMAIL.equals(type) || 
                 TYPE_CHANGE_MOBEL_OLD_MOBEL_CHECK.equals(type));
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * 跳转到下一个界面
     * @param cls 新界面类名
     */
    private void handleResult(Bundle bundle, Class cls) {
        // The email type hands only the "success" flag back to the caller with RESULT_OK and then
        // closes; a missing flag reads as false. Every other type opens cls with the whole bundle.
        if (TYPE_EMAIL.equals(type)) {//邮箱类型：将结果返回给调用界面
            Intent intent = new Intent();
            intent.putExtra("success", bundle.getBoolean("success"));
            setResult(Activity.RESULT_OK, intent);
            this.finish();
        } else {
            jumpToActivityWithBundle(cls, bundle);
        }

    }

    /**
     * 跳转到下一个界面
     * @param cls 新界面类名
     */
    private void jumpTo(Class cls) {
        jumpToActivityPlain(cls);
    }

    /**
     * 登录成功后，关闭当前页面，跳转至首页
     */
    private void goHome() {

        // Clears the loading state before leaving; the screen is finished after the home class has
        // been started with the default flags.
        updateLoadingOnUiThread(false);

        jumpToActivityWithFlags(LoginCheckManager.getInstance().getHomeClass(),
                FlagValues.getDefaultFlags());

        this.finish();
    }

    /**
     * 开始倒计时
     */
    private void startCountDownNow() {
        validCodeView.startCountDown();
    }

    /**
     * 填充手机号，并将焦点移到验证码输入框
     * @param defaultMob 要填充的手机号
     */
    private void fillMobile(String defaultMob) {
        phoneEditText.setText(defaultMob);
        // disable() locks the custom phone field so the filled number cannot be edited, and focus
        // then moves to the code field.
        phoneEditText.disable();
        codeEditText.setFocusable(true);
        codeEditText.setFocusableInTouchMode(true);
        codeEditText.requestFocus();
    }

    /* ---------------------------------------------------------------------- */

    @Override
    public void openPage(Class cls) {
        // Presenter callbacks are posted to the main thread because they open activities and touch
        // views.
        ThreadUtils.runOnMainThread(() -> jumpTo(cls));
    }

    @Override
    public void openPageWithBundle(Class cls, Bundle bundle) {
        ThreadUtils.runOnMainThread(() -> handleResult(bundle, cls));
    }

    @Override
    protected LoginCodePresenter createPresenter() {
        return new LoginVerifyPresenter2();
    }

    @Override
    public void showToast(String a) {
        // Despite its name, this writes the sent-to line under the fields rather than showing a
        // toast; prefilled types show the masked number even when the field holds the real one.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {

                // 对于预填充类型，显示掩码后的手机号
                String displayMobile = isPrefilledType() ?
                        DateUtils.maskMobile(a) : a;
                tipTextView.setText("已向" + displayMobile + "发送验证码");
            }
        });
    }

    @Override
    public void showToast5(String message) {
        ThreadUtils.runOnMainThread(() -> showToastMessage(message));
    }

    /**
     * 显示提示信息
     * @param message 提示信息
     */
    private void showToastMessage(String message) {
        ToastUtils.showText(MessageValidateActivity.this, message);
    }

    @Override
    public void hideLoading() {
        // hideLoading is used here to start the resend countdown on the main thread.
        ThreadUtils.runOnMainThread(() -> startCountDownNow());
    }

    @Override
    public void onCodeResult(Bundle a) {
        // Only logs; the bundle is not used.
        Log.e("TAG", "-----checkSuccess---->");
    }

    @Override
    public void onVerifyResult(boolean success, String account, String code) {
        //-----------车控密码部分-------------
        if (success) {
            // Only the car control type reacts. passwordType 1100 opens CarNumberPasswordActivity
            // and 1101 opens CarNumberOldPasswordActivity, and in both cases this screen closes.
            // Any other value, or a failed verification, leaves the screen as it is.
            if (type.equals(MessageValidateActivity.TYPE_CAR_CONTROL_NUMBER_PASSWORD)) {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (passwordType == 1100) {
                            jumpToActivityPlain(CarNumberPasswordActivity.class);
                            finish();
                        } else if (passwordType == 1101) {
                            jumpToActivityPlain(CarNumberOldPasswordActivity.class);
                            finish();
                        }
                    }
                });
            }
            //-----------车控密码部分-------------
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The countdown view sends a code. QQ/WeChat and password recovery use fixed template
            // ids, and car control uses the extra. Email and the old-number check go through other
            // presenter calls and return early. Any other type, such as the new-number check,
            // falls through with an empty template.
            case R.id.id_btn_login_valid: {
                String smsTemplate = "";
                if (type.equals(TYPE_QQ_WX)) {// QQ微信登录
                    smsTemplate = "SID001";
                } else if (type.equals(TYPE_FIND_PASSWORD)) {//找回密码
                    smsTemplate = "SID008";
                } else if (type.equals(TYPE_CAR_CONTROL_NUMBER_PASSWORD)) {//车联网账号密码
                    smsTemplate = smsTemplateId;
                } else if (type.equals(TYPE_EMAIL)) {// 邮箱
                    presenter.loginWithPassword(mobile,"SID028");
                    return;
                } else if (type.equals(TYPE_CHANGE_MOBEL_OLD_MOBEL_CHECK)) {//修改手机  验证旧手机号
                    // 使用原始手机号发送验证码
                    presenter.sendCaptcha(mobile);
                    return;
                }
                // 使用统一的 getPhoneNumber() 方法获取手机号
                String phone = getPhoneNumber();
                presenter.loginWithPassword(phone, smsTemplate);
            }
            break;
            case R.id.id_btn_sure:
                // A local copy shadows the field, and nothing is sent when type is empty.
                String type = this.type;
                if (!StringUtils.isEmpty(type)) {
                    // 使用统一的 getPhoneNumber() 方法获取手机号
                    String phone = getPhoneNumber();
                    if (type.equals(TYPE_QQ_WX)) {// 登录验证
                        // Each type sends the phone from getPhoneNumber together with the current
                        // code text; recovery, car control and email also pass their template id
                        // and type constant.
                        presenter.loginWithCode(phone, codeEditText.getText().toString(), relationId);
                    } else if (type.equals(TYPE_FIND_PASSWORD)) {//找回密码
                        presenter.registerWithCode(phone, codeEditText.getText().toString(), "SID008", TYPE_FIND_PASSWORD);
                    } else if (type.equals(TYPE_CAR_CONTROL_NUMBER_PASSWORD)) {//车联网账号密码
                        presenter.registerWithCode(phone, codeEditText.getText().toString(), smsTemplateId, TYPE_CAR_CONTROL_NUMBER_PASSWORD);
                    } else if (type.equals(TYPE_EMAIL)) {// 邮箱
                        presenter.registerWithCode(phone, codeEditText.getText().toString(), "SID028", TYPE_EMAIL);
                    } else if (type.equals(TYPE_CHANGE_MOBEL_OLD_MOBEL_CHECK)) {//修改手机号
                        // The old-number check verifies through verifyAccount instead of
                        // registerWithCode.
                        presenter.verifyAccount(phone, codeEditText.getText().toString());
                    } else if (type.equals(TYPE_CHANGE_MOBEL_SET_NEW_MOBEL_CHECK)) {//修改手机
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.applyStatusBar(this);
        setContentView(R.layout.activity_message_validate);
        findViewById(R.id.root_toolbar).setBackgroundColor(Color.WHITE);
        // Extras are read before initViews, which needs type and mobile to decide on prefilling;
        // no code is sent until the countdown view is clicked.
        this.readIntentExtras();
        this.initTitleBar();
        this.initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (validCodeView != null) {
            validCodeView.cancelCountDown();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Animates the label that belongs to the field whose focus changed, on both gain and loss
        // of focus.
        if (v instanceof EditText) {
            if (v.getId() == phoneEditText.getId()) {
                PwdTipAnimator.animateTip((EditText) v,accountStringTip);
            } else if (v.getId() == codeEditText.getId()) {
                PwdTipAnimator.animateTip((EditText) v,pwdStringTip);
            }
        }
    }

    @Override
    public void onLoginSuccess() {
        // goHome touches views and starts an activity, so it is posted to the main thread.
        ThreadUtils.runOnMainThread(() -> goHome());
    }

    @Override
    public void onLoginCancel() {

    }

    @Override
    public void onLoginError() {

    }


}
