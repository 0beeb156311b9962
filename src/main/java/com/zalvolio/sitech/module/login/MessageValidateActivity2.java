/*
 * Verifies the user's phone with an SMS code; when a "mobile" extra is present, a code is
 * requested as soon as the screen opens. After that first automatic send, the countdown view sends
 * new codes through presenter.sendCaptcha and the next button calls presenter.verifyAccount, but
 * both do so only when the type is the old-number check. hideLoading starts the resend countdown.
 * onCodeResult decides where the result goes: back to the caller when the FINISH_THIS_STEP_TO_NEXT
 * extra is true, otherwise to the page class passed in the extras.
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

import androidx.annotation.Nullable;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.base.BaseMvpActivity;
import com.zalvolio.sitech.module.login.LoginCodeContract.LoginCodePresenter;
import com.zalvolio.sitech.module.login.LoginCodeContract.LoginCodeView;
import com.zalvolio.sitech.presenter.LoginVerifyPresenter2;
import com.zalvolio.sitech.util.StatusBarUtils;
import com.zalvolio.sitech.util.DateUtils;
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
public class MessageValidateActivity2 extends BaseMvpActivity<LoginCodePresenter>
        implements ILoginView, View.OnClickListener, LoginCodeView {
    /**
     * These are the extra keys and type values; FINISH_THIS_STEP_TO_NEXT and
     * FINISH_THIS_STEP_TO_NEXT_CLASS choose between returning a result and opening the next page
     * in onCodeResult.
     */
    public static final String RELATION_ID = "relation_id";
    public static final String MOBILE = "mobile";
    public static final String FINISH_THIS_STEP_TO_NEXT = "finish_this_step_to_next";//当前步骤结束后,去下一步
    public static final String FINISH_THIS_STEP_TO_NEXT_CLASS = "finish_this_step_to_next_class";//下一步界面
    public static final String TYPE = "type";            //当前界面用于的类型
    public static final String TYPE_FIND_PASSWORD = "type_find_password";//找回密码
    public static final String TYPE_EMAIL = "type_email";//邮箱修改手机
    public static final String TYPE_CHANGE_MOBEL_OLD_MOBEL_CHECK = "type_change_mobel_old_mobel_check";//验证原手机号
    public static final String TYPE_CHANGE_MOBEL_SET_NEW_MOBEL_CHECK = "type_change_mobel_set_new_mobel_check";//验证新手机号
    public static final String TYPE_QQ_WX = "type_qq_wx";                //QQ微信登录
    public static final String TYPE_CAR_CONTROL_NUMBER_PASSWORD = "type_car_control_number_password";/*车联网-车控密码*/
    private EditText mobileEditText;
    private ValidCodeView validCodeView;
    private EditText codeEditText;
    private Button nextButton;
    private String relationId;
    private String type;
    private String mobile;
    private String smsTemplateId;
    /**
     * Page opened by onCodeResult when finishThisStepToNext is false; it is read from the extras
     * as a Serializable Class.
     */
    private Class nextPageClass;
    private boolean finishThisStepToNext = false;
    /**
     * 车控密码类型
     */
    private int         passwordType = 0;

    /**
     * 更新下一步按钮状态
     */
    private void updateNextButton() {

        // Only a non-empty phone is required, with no length check, while the code must be exactly
        // 6 characters, so a 5-character code keeps the button off.
        String phone = getPhoneNumber();
        String code = codeEditText.getText().toString();

        if (StringUtils.isEmpty(phone)) {
            nextButton.setEnabled(false);
        } else if (StringUtils.isEmpty(code) || code.length() != 6) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
    }

    private String getPhoneNumber() {
        // For prefilled types the field holds a masked number or the sent message, so the extra is
        // returned instead.
        String inputText = mobileEditText.getText().toString();
        // 如果是预填充模式，使用原始手机号；否则使用输入框的内容
        return isPrefilledType() ? mobile : inputText;
    }

    private void autoFillMobile() {
        // Nothing is filled or sent when the extra is missing or empty. Prefilled types show the
        // masked number. Other types get an empty field, so the user must type a number before
        // next is enabled, even though the code has already gone to the number from the extra.
        if (StringUtils.isNotEmpty(mobile)) {
            // 对于预填充类型（如邮箱修改、修改手机号），显示掩码手机号；否则清空输入框
            String displayMobile = isPrefilledType() ?
                    DateUtils.maskMobile(mobile) : "";
            mobileEditText.setText(displayMobile);
            // Runs after initViews, so the watchers fire on this setText, and the presenter is
            // asked for a code right away.
            presenter.sendCaptcha(mobile);
            codeEditText.requestFocus();
        }
    }


    private void initTitleBar() {
        titleBar.setTitle("验证手机号");
        titleBar.setLeftClickListener(v -> onBackClick(v));
    }

    /**
     * 获取参数
     */
    private void readIntentExtras() {

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            type = bundle.getString(TYPE);
            relationId = bundle.getString(RELATION_ID);
            mobile = bundle.getString(MOBILE);
            smsTemplateId = bundle.getString("sms_template_id");
            // A missing flag reads as false, which makes onCodeResult open nextPageClass.
            finishThisStepToNext = bundle.getBoolean(FINISH_THIS_STEP_TO_NEXT);
            nextPageClass = (Class) bundle.getSerializable(FINISH_THIS_STEP_TO_NEXT_CLASS);
        }
    }

    /**
     * 初始化界面
     */
    private void initViews() {

        mobileEditText = findViewById(R.id.id_tv_check_userMobilePhone);
        validCodeView = findViewById(R.id.id_btn_check_userMobilePhone_Valid);
        codeEditText = findViewById(R.id.id_edt_check_mobile_vn);

        validCodeView.setOnClickListener(this);
        nextButton = findViewById(R.id.id_btn_check_mobile_input);
        nextButton.setOnClickListener(this);

        // 判断是否需要预填充手机号
        if (isPrefilledType() && TYPE_CHANGE_MOBEL_OLD_MOBEL_CHECK.equals(type)) {
            // 修改手机号：填充掩码手机号并禁用输入框
            fillMobile(DateUtils.maskMobile(mobile));
        }

        mobileEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

                updateNextButton();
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
                updateNextButton();
            }
        });
    }

    /* ---------------------------------------------------------------------- */

    /**
     * 判断是否为预填充类型（有type参数且符合特定类型）
     * @return true=使用原始手机号，false=使用输入框内容
     */
    private boolean isPrefilledType() {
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
    private void jumpTo(Class cls) {
        jumpToActivityPlain(cls);
    }

    /**
     * 登录成功后，关闭当前页面，跳转至首页
     */
    private void goHome() {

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
     * 填充手机号并禁用输入框，将焦点移到验证码输入框
     * @param defaultMob 要填充的手机号
     */
    private void fillMobile(String defaultMob) {
        mobileEditText.setText(defaultMob);
        // setEnabled(false) keeps the masked number from being edited.
        mobileEditText.setEnabled(false);
        codeEditText.setFocusable(true);
        codeEditText.setFocusableInTouchMode(true);
        codeEditText.requestFocus();
    }

    /* ---------------------------------------------------------------------- */

    @Override
    public void openPage(Class cls) {
        // Posted to the main thread because starting an activity is view work.
        ThreadUtils.runOnMainThread(() -> jumpTo(cls));
    }

    @Override
    public void openPageWithBundle(Class cls, Bundle bundle) {
    }

    @Override
    protected LoginCodePresenter createPresenter() {
        return new LoginVerifyPresenter2();
    }

    @Override
    public void showToast(String phone) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {

                // 对于预填充类型，显示掩码后的手机号
                String displayMobile = isPrefilledType() ?
                        DateUtils.maskMobile(phone) : phone;
                // Prefilled types show the message in the mobile field, because getPhoneNumber
                // ignores the field for them. Other types keep the typed number and get a toast.
                String message = "已向您的手机" + displayMobile + "发送了验证码";
                if (isPrefilledType()) {
                    // Setting this text runs updateNextButton, but for prefilled types
                    // getPhoneNumber returns the extra, so the message text does not affect the
                    // button.
                    mobileEditText.setText(message);
                } else {
                    showToastMessage(message);
                }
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
        ToastUtils.showText(MessageValidateActivity2.this, message);
    }

    @Override
    public void hideLoading() {
        // hideLoading starts the resend countdown here.
        ThreadUtils.runOnMainThread(() -> startCountDownNow());
    }

    @Override
    public void onCodeResult(Bundle bundle) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                // Marks the incoming bundle with reset_type 0 before it is passed on, whether as
                // the result extras or to the next page.
                bundle.putInt("reset_type", 0);
                intent.putExtras(bundle);
                // When finishThisStepToNext is true, the bundle goes back to the caller with
                // RESULT_OK and this screen closes; otherwise nextPageClass opens and this screen
                // is not finished.
                if (finishThisStepToNext) {
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    jumpToActivityWithBundle(nextPageClass, bundle);
                }
            }
        });
    }

    @Override
    public void onVerifyResult(boolean success, String account, String code) {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.id_btn_check_userMobilePhone_Valid:
                // Only the old-number check sends a new code, always to the number from the extra;
                // other types ignore the click.
                if (TYPE_CHANGE_MOBEL_OLD_MOBEL_CHECK.equals(type)) {//修改手机  验证旧手机号
                    // 使用原始手机号发送验证码
                    presenter.sendCaptcha(mobile);
                    return;
                }
                break;
            case R.id.id_btn_check_mobile_input:
                if (!StringUtils.isEmpty(type)) {
                    // 使用统一的 getPhoneNumber() 方法获取手机号
                    String phone = getPhoneNumber();
                    // Verifies the number from the extra together with the typed code; other types
                    // do nothing on this button.
                    if (type.equals(TYPE_CHANGE_MOBEL_OLD_MOBEL_CHECK)) {//修改手机号
                        presenter.verifyAccount(phone, codeEditText.getText().toString());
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

        setContentView(R.layout.activity_mobile_valid2);
        StatusBarUtils.applyStatusBar(this);

        // Extras, the title bar and the views are set up before autoFillMobile, which needs
        // mobile, both fields and the presenter.
        this.readIntentExtras();
        this.initTitleBar();
        this.initViews();
        this.autoFillMobile();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        if (validCodeView != null) {
            // validCodeView is set only in initViews, so this check covers a destroy that happens
            // before that point.
            validCodeView.cancelCountDown();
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

    /**
     * 登录错误
     */
    @Override
    public void onLoginError() {

    }


}
