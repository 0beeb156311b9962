/*
 * Screen for entering a new mobile number and its SMS code and submitting the change. Two text
 * watchers mirror the fields into mobile and code and enable the submit button only for an
 * 11-character number with a 6-character code. The code button first checks the mirrored number,
 * then requests an SMS code and starts its countdown on success. Submitting sends the new number
 * and code together with the proof read from the intent extras: reset type, VIN, card id, old
 * mobile and old captcha. A 200 reply opens the success screen.
 */
package com.zalvolio.sitech.module.setting;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;

import cn.talririx.library.common.base.XTBaseApplication;
import cn.talririx.library.common.view.ToastUtils;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.BaseBean;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.util.GsonUtils;
import com.zalvolio.sitech.util.StatusBarUtils;
import com.zalvolio.sitech.view.ValidCodeView;

import app.api.AccountApi;
import app.http.HttpResult;

import common.ResultCallback;
import common.StringUtils;
import common.ThreadUtils;

public class ChangeMobileInputActivity extends BaseActivity {
    private EditText mobileEditText = null;
    private EditText codeEditText = null;
    private ValidCodeView validCodeView = null;

    /**
     * Mirrors of the two fields, updated after every edit; the button rule and the code-request
     * check read these rather than the views.
     */
    private String mobile = "";
    private String code = "";
    /**
     * 0 when extras are absent or lack the key; 0 submits the "mobile" reset type, any other value
     * "dmsinfo".
     */
    private int resetType;
    /**
     * Proof from the previous verification step, passed unchanged to resetMobile; each stays null
     * when the extras do not carry it.
     */
    private String vin;
    private String cardId;
    private String oldMobile;
    private String oldCaptchaCode;

    /**
     * Must run after setContentView, since every view here is looked up in the inflated layout.
     */
    private void initViews() {
        mobileEditText = findViewById(R.id.id_edt_userMobilePhone);
        codeEditText = findViewById(R.id.id_edt_change_mobile_vn);
        validCodeView = findViewById(R.id.id_btn_userMobilePhone_Valid);
        validCodeView.setOnClickListener(this);
        Button button = findViewById(R.id.id_btn_change_mobile_input);
        button.setOnClickListener(this);
        mobileEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mobile = s.toString();
                // Both watchers apply the same rule, so whichever field changes last decides the
                // button state. For example, an 11-character number with code "12345" stays
                // disabled, and typing a sixth digit enables it.
                if (StringUtils.isEmpty(code) || code.length() != 6
                        || StringUtils.isEmpty(mobile) || mobile.length() != 11) {
                    button.setEnabled(false);

                } else {
                    button.setEnabled(true);
                }
            }
        });
        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                code = s.toString();
                if (StringUtils.isEmpty(code) || code.length() != 6
                        || StringUtils.isEmpty(mobile) || mobile.length() != 11) {
                    button.setEnabled(false);
                } else {
                    button.setEnabled(true);
                }
            }
        });
    }

    private void initTitleBar() {
        titleBar.setTitleText("设置新手机号");
        titleBar.setLeftBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            resetType = bundle.getInt("reset_type", 0);
            oldCaptchaCode = bundle.getString("oldCaptchaCode");
            oldMobile = bundle.getString("oldMobile");
            oldMobile = bundle.getString("oldMobile");
            vin = bundle.getString("vin");
            cardId = bundle.getString("cardId");
        }
    }

    /**
     * Reads the fields directly rather than the mirrors, and rejects an empty or whitespace-only
     * number first, then an empty or whitespace-only code, each with its own toast.
     */
    private void submitChange() {
        final String phone = mobileEditText.getText().toString();
        final String validCode = codeEditText.getText().toString();

        if (!StringUtils.isEmpty(phone) && !StringUtils.isEmpty(phone.trim())) {
            if (!StringUtils.isEmpty(validCode) && !StringUtils.isEmpty(validCode.trim())) {
                AccountApi.resetMobile(resetType == 0 ? "mobile" : "dmsinfo", phone, validCode, cardId, vin, oldMobile, oldCaptchaCode, new ResultCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading2();
                            }
                        });
                        if (obj instanceof HttpResult) {
                            final HttpResult httpResult = (HttpResult) obj;
                            // The body is parsed before the status check; non-200 replies show its
                            // message, and 200 replies open the success screen.
                            final BaseBean baseBean = GsonUtils.fromJson(httpResult.getResponseText(), BaseBean.class);
                            if (httpResult.getCode() != 200) {
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showText(ChangeMobileInputActivity.this, baseBean.getMessage());
                                    }
                                });
                            } else {
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        jumpToActivityPlain(ShowChangePhoneSuccessActivity.class);
                                    }
                                });
                            }
                        }
                    }
                });
            } else {
                ToastUtils.showText(this, XTBaseApplication.getInstance().getString(R.string.validate_cant_null));
            }
        } else {
            ToastUtils.showText(this, XTBaseApplication.getInstance().getString(R.string.phone_cant_null));
        }
    }

    private void startValidCountdown() {
        validCodeView.startCountDown();
    }

    /**
     * Spaces are stripped from the number before sending. Success hides loading and starts the
     * countdown only on a 200 reply, otherwise it shows the parsed message; a network failure
     * shows the network-error toast.
     */
    private void requestValidCode(final String mNewMobilePhone) {
        showLoading2();
        AccountApi.sendSmsCaptcha(mNewMobilePhone.replaceAll(" ", ""), "SID006", new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading2();
                    }
                });
                if (obj instanceof HttpResult) {
                    final HttpResult httpResult = (HttpResult) obj;
                    final BaseBean baseBean = GsonUtils.fromJson(httpResult.getResponseText(), BaseBean.class);
                    if (httpResult.getCode() != 200) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showText(ChangeMobileInputActivity.this, baseBean.getMessage());
                            }
                        });
                    } else {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startValidCountdown();
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Object failObj) {
                super.onFailure(failObj);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading2();
                        ToastUtils.showText(ChangeMobileInputActivity.this, getString(R.string.network_error1));
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.id_btn_change_mobile_input:
                submitChange();
                break;
            case R.id.id_btn_userMobilePhone_Valid:
                // Uses the mirrored mobile, so only an 11-character number triggers a code
                // request.
                if (StringUtils.isEmpty(mobile) || mobile.length() != 11) {
                    ToastUtils.showText(this, "请输入正确的手机号码");
                } else {
                    requestValidCode(mobile);
                }
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_mobile_input);
        StatusBarUtils.init(this);
        // Extras are read before the views are set up, so the fields used by submitChange are set
        // before any click.
        readIntentExtras();
        initTitleBar();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the code button's countdown when the screen is destroyed, so it does not keep
        // running after the view is gone.
        validCodeView.cancelCountDown();
    }
}
