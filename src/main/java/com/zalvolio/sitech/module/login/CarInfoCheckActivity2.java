/*
 * Runs an identity check that collects a card ID and a VIN, each capped by an input length filter,
 * and sends them to a ResetPasswordPresenter through resetPwdByMobile. The launching intent
 * decides where the flow goes next: onPwdResult either returns the presenter's bundle to the
 * caller as an activity result or opens the class passed under NEXT_CLASS_KEY. Text watchers
 * enable the next button only when both fields are filled to their caps. Every view callback is
 * posted to the UI thread through ThreadUtils.
 */
package com.zalvolio.sitech.module.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.base.BaseMvpActivity;
import com.zalvolio.sitech.presenter.ResetPasswordPresenter;
import com.zalvolio.sitech.util.StatusBarUtils;

import common.StringUtils;
import common.ThreadUtils;
import cn.talririx.library.common.view.ToastUtils;

public class CarInfoCheckActivity2 extends BaseMvpActivity<ResetPwdContract.ResetPwdPresenter>
        implements View.OnClickListener, ResetPwdContract.ResetPwdView {

    /**
     * These extra keys are read in onCreate. A caller sets FINISH_THIS_STEP_KEY to true to get the
     * result back instead of moving forward, and otherwise supplies a Class under NEXT_CLASS_KEY.
     */
    public static final String FINISH_THIS_STEP_KEY = "finish_this_step_to_next";
    public static final String NEXT_CLASS_KEY = "next_class";

    private EditText idCardEdit, vinEdit;
    private Button nextButton;
    /**
     * These values serve both as the input filter caps and as the exact lengths updateNextButton
     * requires, so changing one value changes both limits.
     */
    private int cardIdMaxLength = 18;
    private int vinMaxLength = 6;
    private Class nextClass;

    /**
     * Stays false when there are no extras or the key is absent, because Bundle.getBoolean returns
     * false for a missing key.
     */
    private boolean finishThisStepToNext = false;

    @Override
    protected ResetPwdContract.ResetPwdPresenter createPresenter() {
        return new ResetPasswordPresenter();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_info2);
        StatusBarUtils.initStatusBar(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            finishThisStepToNext = bundle.getBoolean(FINISH_THIS_STEP_KEY);
            // nextClass is read only on the forward path of onPwdResult, the one taken when
            // finishThisStepToNext is false.
            nextClass = (Class) bundle.getSerializable(NEXT_CLASS_KEY);
        }
        setupTitleBar();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void setupTitleBar() {
        initToolbar();
        toolbarHelper.setTitle("身份验证");
        toolbarHelper.setLeftBackListener(this::onBackClick);
    }

    private void initViews() {
        idCardEdit = findViewById(R.id.id_card);
        vinEdit = findViewById(R.id.id_vin);
        // The filters stop input at the cap; for example, a 19th card ID character is dropped. A
        // full field therefore has exactly the length updateNextButton checks for.
        idCardEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(cardIdMaxLength)});
        vinEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(vinMaxLength)});
        nextButton = findViewById(R.id.id_btn);
        nextButton.setOnClickListener(this);
        idCardEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence characterSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateNextButton();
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
                updateNextButton();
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
            case R.id.id_btn: {
                // Both values go to the presenter exactly as typed, with no trimming.
                presenter.resetPwdByMobile(idCardEdit.getText().toString(), vinEdit.getText().toString());
                break;
            }
            default:
                break;
        }
    }

    /**
     * Enables the button only when the card ID has exactly cardIdMaxLength (18) characters and the
     * VIN exactly vinMaxLength (6). With the length filters in place, that means both fields are
     * full. An empty VIN, for instance, fails the second branch and disables the button.
     */
    private void updateNextButton() {
        String cardIdText = idCardEdit.getText().toString();
        String vinText = vinEdit.getText().toString();
        if (StringUtils.isEmpty(cardIdText) || cardIdText.length() != cardIdMaxLength) {
            nextButton.setEnabled(false);
        } else if (StringUtils.isEmpty(vinText) || vinText.length() != vinMaxLength) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
    }

    @Override
    public void openPage(Class c) {
        ThreadUtils.runOnUiThread(() -> startPage(c));
    }

    @Override
    public void openPageWithBundle(Class c, Bundle bundle) {
        ThreadUtils.runOnUiThread(() -> startPageWithBundle(c, bundle));
    }

    @Override
    public void onPwdResult(Bundle bundle) {
        // The bundle received here is changed in place: reset_type 1 is added before the bundle is
        // either returned or forwarded.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                bundle.putInt("reset_type", 1);
                intent.putExtras(bundle);
                // With the flag set, the bundle goes back to the caller through setResult and this
                // screen finishes. Otherwise the same bundle is used to open nextClass.
                if (finishThisStepToNext) {
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    jumpToActivityWithBundle(nextClass, bundle);
                }
            }
        });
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

    @Override
    public void showToast(String text) {
        ThreadUtils.runOnUiThread(() -> showText(text));
    }
}
