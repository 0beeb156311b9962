/*
 * Collects a real name and a card id, and enables the submit button only while both are non-empty
 * and the id has exactly 18 characters. Text watchers on both fields store the trimmed text and
 * re-run that check on every edit; a tap disables the button and sends both values to
 * SecurityApi.verifyRealName. On a 200 reply the stored user is marked certified and saved, and
 * the result screen opens. Any other code shows the server message and re-runs the check, so the
 * button can be tapped again.
 */
package com.zalvolio.sitech.module.setting;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;

import cn.talririx.library.common.view.ToastUtils;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.BaseBean;
import com.zalvolio.sitech.model.bean.UserBeanV1;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.util.GsonUtils;
import com.zalvolio.sitech.util.StatusBarUtils;

import app.api.SecurityApi;
import app.http.HttpResult;
import app.session.UserInfoStore;

import app.util2.Logger2;

import common.ResultCallback;
import common.StringUtils;

/**
 * 实名认证
 *
 */
public class AccountCertificationActivity extends BaseActivity {

	/**
	 * Trimmed contents of the two inputs. They start as empty strings rather than null, so
	 * updateSubmitState can call length() before any text is typed.
	 */
	private String realName = "";
	private String cardId = "";
	/**
	 * Set in initViews; onResume checks it for null before use.
	 */
	private Button submitButton = null;
	
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.id_btn_account_cert_submit:
            	// Disabled on tap so repeated taps can't act twice. It is re-enabled in onResume or after a refused reply.
            	submitButton.setEnabled(false);
            	submitCertification(realName, cardId);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the button that a tap disabled, once the screen is back in front. This
        // re-runs the length and emptiness checks.
        if (submitButton != null) {
        	updateSubmitState();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.initStatusBar(this);
        setContentView(R.layout.activity_account_certification);
        initTitleBar();
        initViews();
    }

    private void initViews() {
        EditText editRealName = findViewById(R.id.id_edt_cert_realName_content);
        EditText editCardId = findViewById(R.id.id_edt_cert_user_cardID);
        
        editRealName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable edt) {
            	// Because of the trim, a name made only of spaces counts as empty and keeps the
            	// button disabled.
            	realName = edt.toString().trim();
            	updateSubmitState();
            }
        });
        
        editCardId.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable edt) {
            	// Surrounding spaces are dropped before counting, so 18 characters plus a trailing
            	// space still count as 18.
            	cardId = edt.toString().trim();
            	updateSubmitState();
            }
        });
        
        submitButton = findViewById(R.id.id_btn_account_cert_submit);
        submitButton.setOnClickListener(this);
    }

    private void initTitleBar() {
        titleBar.setTitleRes(R.string.string_AccountCertification_Title);
        titleBar.setLeftBackListener((View view) -> onBackClick(view));
    }
    
    /**
     * Enables the button only when both inputs pass. The enabled state and the background drawable
     * always switch together, so the look matches whether taps work. Example: name "Li" with a
     * 17-character id fails the length test, so the button stays disabled.
     */
    private void updateSubmitState() {
    	boolean enabled = true;
    	
    	if (StringUtils.isEmpty(realName)) {
    		enabled = false;
    	}
    	if (StringUtils.isEmpty(cardId)) {
    		enabled = false;
    	}
    	// This length test alone also rejects an empty id; only the number of characters is
    	// checked, not which characters they are.
    	if (cardId.length() != 18) {
    		enabled = false;
    	}
    	
    	if (enabled) {
    		submitButton.setEnabled(true);
    		submitButton.setBackgroundResource(R.drawable.btn_normal);
    	} else {
    		submitButton.setEnabled(false);
    		submitButton.setBackgroundResource(R.drawable.btn_disabled);
    	}
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * 提交实名认证请求
     *
     */
    private void submitCertification(String mUserRealName, String mUserCardID) {
        // The values sent are the ones stored at tap time; the same values are written to the user
        // only after a 200 reply.
        SecurityApi.verifyRealName(mUserRealName, mUserCardID, new ResultCallback() {
            @Override
            public void onSuccess(Object successObj) {
                HttpResult response = (HttpResult) successObj;

                // The body is parsed before the code check because the error branch needs its
                // message.
                BaseBean baseBean = GsonUtils.fromJson(response.getResponseText(), com.zalvolio.sitech.model.bean.BaseBean.class);

                if (response.getCode() != 200) {
                    Logger2.e("服务器返回信息", "HTTPRESPONSE=>" + response.getCode());
                    // The toast and button changes go through runOnUiThread; calling
                    // updateSubmitState again re-enables the button the tap disabled, as long as
                    // the inputs still pass.
                    runOnUiThread(() -> {
                        showMessage(baseBean);
                        updateSubmitState();
                    });
                    return;
                }
                // The result screen shows the certified name and card id from the stored user.
                UserBeanV1 user = UserInfoStore.getInstance().getUser();
                user.setRealName(mUserRealName);
                user.setCardId(mUserCardID);
                // setAuthInit(true) is the flag AccountMainActivity reads in onResume to show the
                // certified state and to send later taps to the result screen.
                user.setAuthInit(true);
                UserInfoStore.getInstance().saveCurrentUser();
                runOnUiThread(() -> jumpToActivityPlain(AccountCertificationResultActivity.class));
            }

            private void showMessage(com.zalvolio.sitech.model.bean.BaseBean baseBean) {
                ToastUtils.showText(AccountCertificationActivity.this, baseBean.getMessage());
            }
        });
    }
    

}
