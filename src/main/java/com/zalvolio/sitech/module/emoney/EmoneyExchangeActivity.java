/*
 * Redeems a card by sending its number and password to ShopApi.recharge. The submit handler trims
 * and validates both fields, shows a loader and passes the shared callback. The callback always
 * hides the loader on the UI thread; code "200" shows a toast and closes the screen, and any other
 * code shows the server's message.
 */
package com.zalvolio.sitech.module.emoney;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.Recharge;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.util.StatusBarUtils;
import com.zalvolio.sitech.util.GsonUtils;
import com.zalvolio.sitech.util.ToastUtils;

import app.api.ShopApi;
import app.http.HttpResult;
import common.ResultCallback;
import common.StringUtils;

public class EmoneyExchangeActivity extends BaseActivity implements View.OnClickListener {
    private AppCompatTextView sureButton;
    private EditText cardNumberEdit, passwordEdit;
    /**
     * Holds the activity itself so the anonymous callbacks can reach its loader and toast methods.
     */
    private EmoneyExchangeActivity activity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emoney_exchange);
        StatusBarUtils.initStatusBar(this);
        activity = this;
        initTitleBar();
        initViews();
    }

    private void initTitleBar() {
        toolbarHelper.setTitle(R.string.emoney_exchange_title);
        toolbarHelper.setLeftBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        sureButton = findViewById(R.id.id_tv_sure);
        cardNumberEdit = findViewById(R.id.id_et_number);
        passwordEdit = findViewById(R.id.id_et_pw);
        sureButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.id_tv_sure) {
            // Both values are trimmed first, so input made only of spaces counts as empty and no
            // request is sent.
            String cardNumber = cardNumberEdit.getText().toString().trim();
            String pw = passwordEdit.getText().toString().trim();
            if (StringUtils.isEmpty(cardNumber) || StringUtils.isEmpty(pw)) {
                ToastUtils.showToastMessage(this, "卡号或卡密不能为空");
                return;
            }
            activity.showLoading2();
            ShopApi.recharge(cardNumber, pw, callback);
        }
    }
    private ResultCallback callback = new ResultCallback() {
        @Override
        public void onSuccess(final Object obj) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.hideLoading2();
                    if (obj instanceof HttpResult) {
                        // A response that does not parse leaves the screen open with only the
                        // loader hidden.
                        final Recharge data = GsonUtils.fromJson(((HttpResult) obj).getResponseText(), Recharge.class);
                        if (data == null) return;
                        // Only code "200" closes the screen; any other code keeps the input so the
                        // user can correct it and try again.
                        switch (data.getCode()) {
                            case "200":
                                ToastUtils.showToastMessage(activity, "");
                                finish();
                                return;
                            default:
                                ToastUtils.showToastMessage(activity, data.getMessage());
                                return;
                        }
                    }
                }
            });
        }

        @Override
        public void onFailure(Object obj) {
            // A transport failure only hides the loader; no message is shown here, so any feedback
            // must come from the base ResultCallback.
            super.onFailure(obj);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.hideLoading2();
                }
            });
        }
    };
}
