/*
 * Collects a phone number, a card ID and a VIN from three input fields and sends them to a
 * ResetPasswordPresenter through changePwdByCode. Each field's text watcher calls
 * updateLoginButton, which enables the login button only while all three values have their exact
 * required lengths. Gaining or losing focus on a field animates the tip label paired with it. The
 * view methods that show toasts or open pages first move onto the UI thread.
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

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.base.BaseMvpActivity;
import com.zalvolio.sitech.presenter.ResetPasswordPresenter;
import com.zalvolio.sitech.util.StatusBarUtils;
import com.zalvolio.sitech.view.CustomEditTextClear;
import com.zalvolio.sitech.view.CustomPhoneEditText;

import common.StringUtils;
import cn.talririx.library.common.view.ToastUtils;

/**
 * 车主信息验证
 */
public class CarInfoCheckActivity extends BaseMvpActivity<ResetPwdContract.ResetPwdPresenter>
        implements View.OnClickListener, ResetPwdContract.ResetPwdView, View.OnFocusChangeListener {

    private CustomEditTextClear cardIdEdit, vinEdit;
    private CustomPhoneEditText phoneEdit;
    private Button loginButton;
    /**
     * Each tip label is paired with one input in onFocusChange: accountTip with the phone field,
     * pwdTip with the card ID field, and vinTip with the VIN field.
     */
    private TextView accountTip, pwdTip, vinTip;


    @Override
    protected ResetPwdContract.ResetPwdPresenter createPresenter() {
        // Supplies the presenter that onClick calls changePwdByCode on.
        return new ResetPasswordPresenter();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_info_check);
        StatusBarUtils.initStatusBar(this);
        setupTitleBar();
        // Views are looked up only after setContentView, because initViews calls findViewById
        // against this layout.
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void setupTitleBar() {
        toolbarHelper.setBackgroundRes(R.color.white);
        toolbarHelper.setLeftBackListener(this::onBackClick);
    }

    private void initViews() {
        accountTip = findViewById(R.id.account_string_tip);
        pwdTip = findViewById(R.id.pwd_string_tip);
        vinTip = findViewById(R.id.vin_string_tip);
        phoneEdit = findViewById(R.id.id_edt_phone);
        cardIdEdit = findViewById(R.id.id_edt_cardid);
        vinEdit = findViewById(R.id.id_edt_vin);
        loginButton = findViewById(R.id.id_btn_login);
        // All three fields share this activity as their focus listener, and onFocusChange tells
        // them apart by view id.
        phoneEdit.setOnFocusChangeListener(this);
        cardIdEdit.setOnFocusChangeListener(this);
        vinEdit.setOnFocusChangeListener(this);

        loginButton.setOnClickListener(this);
        // Only afterTextChanged does work in each watcher, so every edit, including a delete or a
        // paste, re-checks the button once the new text is in place.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence characterSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateLoginButton();
            }
        });
        cardIdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence characterSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateLoginButton();
            }
        });
        vinEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence characterSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateLoginButton();
            }
        });
    }

    /**
     * 返回按钮点击：关闭页面
     */
    private void onBackClick(View view) {
        finish();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.id_btn_login: {
                // The phone number is sent as returned by getMTextWithoutSpace, the same value
                // updateLoginButton measured. The card ID and VIN are sent as typed.
                presenter.changePwdByCode(phoneEdit.getMTextWithoutSpace(), cardIdEdit.getText().toString(), vinEdit.getText().toString());
                break;
            }
            default:
                break;
        }
    }

    /**
     * Checks the fields in order and disables the button at the first one that fails. The button
     * is enabled only when the phone text is exactly 11 characters, the card ID exactly 18 and the
     * VIN exactly 6. For example, a valid phone and VIN with a 17-character card ID stops at the
     * second branch and leaves the button disabled. This method does not run until the first edit,
     * so the button starts in whatever state the layout gives it.
     */
    private void updateLoginButton() {
        String accountText = phoneEdit.getMTextWithoutSpace();
        String pwdText = cardIdEdit.getText().toString();
        String vinText = vinEdit.getText().toString();
        if (StringUtils.isEmpty(accountText) || accountText.length() != 11) {
            loginButton.setEnabled(false);
        } else if (StringUtils.isEmpty(pwdText) || pwdText.length() != 18) {
            loginButton.setEnabled(false);
        } else if (StringUtils.isEmpty(vinText) || vinText.length() != 6) {
            loginButton.setEnabled(false);
        } else {
            loginButton.setEnabled(true);
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // The instanceof check guards the cast. The animator receives the field and its tip on
        // both focus gain and focus loss, since hasFocus is not passed on.
        if (view instanceof EditText) {
            if (view.getId() == phoneEdit.getId()) {
                PwdTipAnimator.animateTip((EditText) view, accountTip);
            } else if (view.getId() == cardIdEdit.getId()) {
                PwdTipAnimator.animateTip((EditText) view, pwdTip);
            } else if (view.getId() == vinEdit.getId()) {
                PwdTipAnimator.animateTip((EditText) view, vinTip);
            }
        }
    }

    @Override
    public void showToast(String text) {
        // Activity.runOnUiThread runs the action at once when called on the main thread and
        // otherwise posts it, so these view methods can be called from a background thread.
        runOnUiThread(() -> showText(text));
    }

    @Override
    public void onPwdResult(Bundle bundle) {
    }

    @Override
    public void openPage(Class c) {
        runOnUiThread(() -> startPage(c));
    }

    @Override
    public void openPageWithBundle(Class c, Bundle bundle) {
        runOnUiThread(() -> startPageWithBundle(c, bundle));
    }

    private void startPage(Class c) {
        jumpToActivityPlain(c);
    }

    private void startPageWithBundle(Class c, Bundle bundle) {
        jumpToActivityWithBundle(c, bundle);
    }

    private void showText(String err) {
        ToastUtils.showText(this, err);
    }
}
