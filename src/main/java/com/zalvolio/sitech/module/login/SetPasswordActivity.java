/*
 * Screen that sets a new password or changes the current one, driven by intent extras read in
 * onCreate. readIntentExtras fixes the mode and, for reset flows, the mobile plus either a captcha
 * or card and VIN details. initViews then shapes the layout for that mode and wires the clear
 * buttons, focus tips and text watchers. A submit click validates the fields locally and hands off
 * to the presenter, whose onResetSuccess callback either logs out after a change, opens the target
 * class, or returns RESULT_OK; on first-run screens, skip goes straight to that success path.
 */
package com.zalvolio.sitech.module.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.base.BaseMvpActivity;
import com.zalvolio.sitech.module.login.PwdContract.PwdPresenter;
import com.zalvolio.sitech.module.login.PwdContract.PwdView;
import com.zalvolio.sitech.module.main.MainActivity;
import com.zalvolio.sitech.presenter.ISetPwdPresenterImpl;
import com.zalvolio.sitech.util.StatusBarUtils;

import app.account.AccountKickHelper;
import common.StringUtils;

public class SetPasswordActivity extends BaseMvpActivity<PwdPresenter> implements PwdView,
        View.OnClickListener, View.OnFocusChangeListener {
    /**
     * Comes from the is_init extra. When true, the target is forced to MainActivity and the title
     * bar shows a skip action instead of a back handler.
     */
    private boolean isInit;
    private Bundle bundle;
    /**
     * 新密码
     */
    private EditText edtPwd;
    /**
     * 再次输入新密码
     */
    private EditText edtPwdConfirm;

    /**
     * 原密码
     */
    private EditText edtPwdOld;
    private View pwdRuleTip;
    private View pwdFrameOld;
    private View pwdTipOld;
    private View clearPwdOld;
    private View clearPwd;
    private View clearPwdConfirm;

    private TextView funTitle;
    private TextView pwdTip;
    private TextView pwdTipConfirm;
    private Button btnSet;


    /**
     * These start empty, but a missing extra replaces them with null through Bundle.getString; a
     * null resetType simply matches neither reset kind.
     */
    private String type = "";
    private String className = "";
    private String resetType = "";
    private String mobile = "";
    private String cardId = "";
    private String vin = "";
    private String captchaCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_setpwd);
        StatusBarUtils.setStatusBar(this);
        readIntentExtras();
        initViews();
    }

    /**
     * Returning here only leaves this method, so onCreate still goes on to initViews after finish
     * is called.
     */
    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
            return;
        }
        isInit = extras.getBoolean("is_init");
        className = extras.getString("class_name");
        type = extras.getString("type");
        resetType = extras.getString("type_reset");

        // Only the credentials for the chosen reset kind are read; for a plain set or change they
        // keep their empty defaults.
        if (PwdPresenter.RESET_BY_PHONE.equals(resetType)) {
            mobile = extras.getString("mobile");
            captchaCode = extras.getString("captchaCode");
        } else if (PwdPresenter.RESET_BY_CAR.equals(resetType)) {
            mobile = extras.getString("mobile");
            cardId = extras.getString("cardId");
            vin = extras.getString("vin");
        }
        // A first-run flow always lands on MainActivity after success, overriding any class_name
        // extra.
        if (isInit) {
            className = MainActivity.class.getName();
        }
        // Only the two PwdView modes are accepted; any other type shows a toast and finishes.
        if (!PwdView.TYPE_SET_PWD.equals(type)
                && !PwdView.TYPE_CHANGE_PWD.equals(type)) {
            toast("not support type");
            finish();
            return;
        }

    }

    /**
     * updateViewsByType must run after all the view lookups, since it writes their text and
     * visibility.
     */
    private void initViews() {
        initToolbar();
        titleBar.setBackgroundRes(R.color.colorMainBlueBg);
        titleBar.getRightText()
                .setTextColor(getResources().getColor(R.color.colorPrimary_light_text_sec));
        edtPwd = findViewById(R.id.id_edt_login_pwd);
        funTitle = findViewById(R.id.fun_title);
        edtPwdConfirm = findViewById(R.id.id_edt_login_pwd_confirm);
        pwdRuleTip = findViewById(R.id.pwd_rul_tip);
        clearPwd = findViewById(R.id.clear_pwd);
        clearPwdConfirm = findViewById(R.id.clear_pwd_confirm);
        btnSet = findViewById(R.id.id_btn_set);
        pwdTip = findViewById(R.id.pwd_string_tip);
        pwdTipConfirm = findViewById(R.id.pwd_string_tip_confirm);
        pwdTipOld = findViewById(R.id.pwd_string_tip_old);
        clearPwdOld = findViewById(R.id.clear_pwd_old);
        edtPwdOld = findViewById(R.id.id_edt_login_pwd_old);
        pwdFrameOld = findViewById(R.id.pwd_frame_old);
        updateViewsByType();
        btnSet.setOnClickListener(this);
        clearPwdOld.setOnClickListener(this);
        clearPwd.setOnClickListener(this);
        clearPwdConfirm.setOnClickListener(this);
        edtPwd.setOnFocusChangeListener(this);
        edtPwdOld.setOnFocusChangeListener(this);
        edtPwdConfirm.setOnFocusChangeListener(this);
        // Each of the three watchers shows its clear button only while its field has text, then
        // refreshes the submit button.
        edtPwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (StringUtils.isEmpty(edtPwd.getText().toString())) {
                    clearPwd.setVisibility(View.GONE);
                } else {
                    clearPwd.setVisibility(View.VISIBLE);
                }
                updateSubmitState();
            }
        });
        edtPwdConfirm.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (StringUtils.isEmpty(edtPwdConfirm.getText().toString())) {
                    clearPwdConfirm.setVisibility(View.GONE);
                } else {
                    clearPwdConfirm.setVisibility(View.VISIBLE);
                }
                updateSubmitState();
            }
        });
        edtPwdOld.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (StringUtils.isEmpty(edtPwdOld.getText().toString())) {
                    clearPwdOld.setVisibility(View.GONE);
                } else {
                    clearPwdOld.setVisibility(View.VISIBLE);
                }
                updateSubmitState();
            }
        });
    }

    /**
     * Submit is enabled once any one of the three fields has text, including the old-password
     * field hidden in set mode; for example, filling only the confirm field enables it. Full
     * checks wait for the click.
     */
    private void updateSubmitState() {
        boolean clickable;
        if (StringUtils.isEmpty(edtPwdOld.getText().toString()) && StringUtils.isEmpty(edtPwd.getText().toString()) && StringUtils.isEmpty(edtPwdConfirm.getText().toString())) {
            clickable = false;
        } else {
            clickable = true;
        }
        btnSet.setEnabled(clickable);
    }

    /**
     * Set mode hides the old-password row and its tip. Change mode keeps that row, relabels the
     * new-password fields and hides the rule tip.
     */
    private void updateViewsByType() {
        if (PwdView.TYPE_SET_PWD.equals(type)) {
            pwdFrameOld.setVisibility(View.GONE);
            pwdTipOld.setVisibility(View.GONE);
            pwdTip.setText("输入密码");
            pwdTipConfirm.setText("确认密码");
            funTitle.setText(getString(R.string.set_pwd));
        } else {
            edtPwd.setHint("输入新密码");
            edtPwdConfirm.setHint("确认新密码");
            pwdTip.setText("输入新密码");
            pwdTipConfirm.setText("确认新密码");
            pwdRuleTip.setVisibility(View.GONE);
            funTitle.setText(getString(R.string.change_pwd));
        }
        // First-run screens get a skip action on the right instead of a back handler on the left.
        if (!isInit) {
            titleBar.setLeftClickListener(this);
        } else {
            titleBar
                    .setRightText(R.string.skip, this);
        }
    }

    @Override
    protected PwdPresenter createPresenter() {
        return new ISetPwdPresenterImpl(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The back arrow closes the screen without setting a result.
            case R.id.id_img_left:
                finish();
                break;
            case R.id.id_text_right:
                // 跳过
                onResetSuccess("");
                break;
            case R.id.id_btn_set:
                if (StringUtils.isEmpty(edtPwd.getText().toString())) {
                    toast("密码不能为空");
                    return;
                } else {
                    // The new password must be 8 to 16 characters inclusive; for example, 7 or 17
                    // characters is rejected.
                    if (edtPwd.getText().toString().length() < 8 || edtPwd.getText().toString().length() > 16) {
                        toast("密码长度不对");
                        return;
                    }
                }
                if (StringUtils.isEmpty(edtPwdConfirm.getText().toString())) {
                    toast("确认密码不能为空");
                    return;
                }

                // The confirmation must match exactly, case and whitespace included.
                if (!edtPwd.getText().toString().equals(edtPwdConfirm.getText().toString())) {
                    toast("密码和确认密码不一致");
                    return;
                }
                // In set mode the reset kind picks the presenter call: a phone reset sends mobile
                // and captcha, a car reset sends mobile, card id and VIN, and anything else is a
                // plain setPassword.
                if (PwdView.TYPE_SET_PWD.equals(type)) {
                    if (PwdPresenter.RESET_BY_PHONE.equals(resetType)) {
                        presenter.resetPasswordByPhone(mobile, captchaCode,
                                edtPwd.getText().toString());
                    } else if (PwdPresenter.RESET_BY_CAR.equals(resetType)) {
                        presenter.resetPasswordByCar(
                                mobile, cardId,
                                vin,
                                edtPwd.getText().toString());
                    } else {
                        presenter.setPassword(edtPwd.getText().toString());
                    }

                } else {
                    // Change mode also rejects a new password equal to the old one; the old field
                    // is not checked for emptiness here.
                    if (edtPwd.getText().toString().equals(edtPwdOld.getText().toString())) {
                        toast("新旧密码不能一致");
                        return;
                    }
                    presenter.changePassword(
                            edtPwdOld.getText().toString(),
                            edtPwd.getText().toString());
                }
                break;
            // Setting empty text also triggers the watcher, which re-evaluates the submit button.
            case R.id.clear_pwd:
                edtPwd.setText("");
                clearPwd.setVisibility(View.GONE);
                break;
            case R.id.clear_pwd_confirm:
                edtPwdConfirm.setText("");
                clearPwdConfirm.setVisibility(View.GONE);
                break;
            case R.id.clear_pwd_old:
                edtPwdOld.setText("");
                clearPwdOld.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }


    /**
     * A focus change on any of the three fields re-runs the tip animation for that field's label,
     * so the label fades out when the field is left empty.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v instanceof EditText) {
            if (v.getId() == edtPwd.getId()) {
                // 新密码
                PwdTipAnimator.animateTip((EditText) v, pwdTip);
            } else if (v.getId() == edtPwdOld.getId()) {
                // 旧密码
                PwdTipAnimator.animateTip((EditText) v, pwdTipOld);
            } else if (v.getId() == edtPwdConfirm.getId()) {
                // 再输入一次
                PwdTipAnimator.animateTip((EditText) v, pwdTipConfirm);
            }
        }

    }

    @Override
    public void showError(String msg) {
        // An empty or missing message falls back to the generic network-error string.
        if (StringUtils.isEmpty(msg)) {
            toast(getString(R.string.network_error1));
        } else {
            toast(msg);
        }
    }

    @Override
    public void onResetSuccess(String msg) {
        toast(msg);
        // Navigation is posted through runOnUiThread so it runs on the main thread, whichever
        // thread the callback arrived on. The toast before it shows whatever message arrives,
        // which is empty for skip.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // After a change, the session is ended and the user is sent to the login screen.
                if (TYPE_CHANGE_PWD.equals(type)) {
                    AccountKickHelper.logoutAndNavigateToLogin();
                    finish();
                } else {
                    // Otherwise the named class is opened with CLEAR_TOP and this screen closes.
                    // An unknown class name is only logged and the screen stays open; with no
                    // name, the caller receives RESULT_OK.
                    if (!StringUtils.isEmpty(className)) {
                        try {
                            openActivity(Class.forName(className),
                                    new int[]{Intent.FLAG_ACTIVITY_CLEAR_TOP});
                            finish();
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        setResult(RESULT_OK);
                        finish();
                    }

                }


            }
        });
    }

    @Override
    public boolean isResetFlow() {
        return PwdPresenter.RESET_BY_CAR.equals(resetType) || PwdPresenter.RESET_BY_PHONE.equals(resetType);
    }


}
