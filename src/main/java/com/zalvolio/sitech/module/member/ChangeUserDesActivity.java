/*
 * Lets the user edit their profile introduction. The field is prefilled from the cached user held
 * by UserInfoStore, and a counter tracks the typed length against 20. The toolbar's save button
 * sends non-empty text to MainApi.updateUserInfo under the key "introduction". On a 200 reply the
 * cached user is updated and saved, RESULT_OK is set and the screen closes; other replies only
 * show the server's message, and failures show a network error toast.
 */
package com.zalvolio.sitech.module.member;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.util.StatusBarUtils;

import app.api.MainApi;
import app.session.UserInfoStore;
import cn.talririx.library.common.view.ToastUtils;
import common.ResultCallback;
import common.StringUtils;
import app.http.HttpResult;

import java.util.HashMap;

public class ChangeUserDesActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both views are looked up in initDescriptionViews, so they are null until onCreate has run
     * it.
     */
    EditText descriptionEdit;
    TextView lengthText;


    private void initDescriptionViews() {
        descriptionEdit = findViewById(R.id.des_content);
        lengthText = findViewById(R.id.des_length);
        String des = UserInfoStore.getInstance().getUser().getIntroduction();

        descriptionEdit.setText(des);
        // Puts the cursor after the existing text: "hello" places it at 5, and a null or empty
        // introduction gives 0.
        descriptionEdit.setSelection(StringUtils.isEmpty(des) ? 0 : des.length());
        // Seeds the counter by hand because the watcher is attached only after setText, so the
        // prefill does not trigger it; a 7-character introduction shows "7/20".
        lengthText.setText((StringUtils.isEmpty(des) ? 0 : des.length()) + "/20");


        descriptionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputed from the whole text after every change, so pasting and deleting
                // update it too; the counter only displays the length and does not itself limit
                // input.
                lengthText.setText(s.length() + "/20");
            }
        });

    }

    private void submitDescription(final String des) {
        showLoadingWithMessage(getString(R.string.uploading_pls_wait));
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("introduction", des);
        MainApi.updateUserInfo(hashMap, new ResultCallback() {
            @Override
            public void onSuccess(final Object obj) {
                // Moves to the main thread before touching the loading dialog, toasts or the
                // activity lifecycle.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The server's message is shown for any HttpResult, whatever its code.
                        if (obj instanceof HttpResult) {
                            hideLoading2();
                            ToastUtils.showText(ChangeUserDesActivity.this, ((HttpResult) obj).optString("message"));
                            if (((HttpResult) obj).getCode() == 200) {
                                // The cache changes only after the server accepts the value, and
                                // it is saved so the new text persists; RESULT_OK tells the
                                // launching screen to refresh.
                                UserInfoStore.getInstance().getUser().setIntroduction(des);
                                UserInfoStore.getInstance().saveCurrentUser();
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(Object obj) {
                super.onFailure(obj);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading2();
                        ToastUtils.showText(ChangeUserDesActivity.this, getString(R.string.network_error1));
                    }
                });
            }
        });
    }

    private void initTitleBar() {
        toolbarHelper.setTitle("修改签名");
        toolbarHelper.setLeftBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbarHelper.setRightButton(R.string.save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text is ignored without feedback, so an introduction cannot be cleared
                // from this screen.
                if (!StringUtils.isEmpty(descriptionEdit.getText().toString())) {
                    submitDescription(descriptionEdit.getText().toString());
                }
            }
        });
    }

    /**
     * The layout must be set before initTitleBar and initDescriptionViews, because both look up
     * views from it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_user_info_des);
        StatusBarUtils.applyStatusBarStyle(this);
        initTitleBar();
        initDescriptionViews();


    }

}
