/*
 * Lets the user change their nickname. The field is prefilled from UserInfoStore unless the stored
 * name looks like a masked phone number, and a clear button is visible only while the field has
 * text. Saving runs submitNickName, which rejects names longer than 12 characters or made only of
 * digits before calling MainApi.updateUserInfo with the key "nickName". A 200 reply updates and
 * saves the cached user, sets RESULT_OK and closes the screen; failures show a network error
 * toast.
 */
package com.zalvolio.sitech.module.member;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.google.firebase.database.annotations.NotNull;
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

public class ChangeUserNickNameActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Assigned in initNickNameViews, which onCreate runs after the layout is set.
     */
    private EditText nickNameEdit;
    private View clearButton;

    private void initNickNameViews() {
        nickNameEdit = findViewById(R.id.name_content);
        clearButton = findViewById(R.id.clear_text);
        String name = UserInfoStore.getInstance().getUser().getNickName();
        // A masked phone number (e.g. 138****0000) is not shown as a nickname
        if (!StringUtils.isEmpty(name) && (name.length() != 11 || !name.contains("****"))) {
            nickNameEdit.setText(name);
        }
        // Uses the stored length even when the field was left empty. A null name, or a skipped
        // masked name (offset 11 in an empty field), throws; the catch keeps the default cursor.
        try {
            nickNameEdit.setSelection(name.length());
        } catch (Exception e) {
            e.printStackTrace();
        }

        nickNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluated on every edit, so the button appears as soon as text exists and
                // hides when it is emptied.
                clearButton.setVisibility(StringUtils.isEmpty(s.toString()) ? View.GONE : View.VISIBLE);

            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nickNameEdit.setText("");
                // Hides the button directly as well; the watcher also hides it once the text
                // becomes empty.
                clearButton.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Validates locally first, so a rejected name shows a toast and never reaches the server or
     * the loading dialog.
     */
    private void submitNickName(@NotNull final String des) {
        if (!StringUtils.isEmpty(des)) {
            // Length counts Java chars: a 12-character name passes and 13 characters is rejected.
            if (des.length() > 12) {
                ToastUtils.showText(this, "昵称不能超过12个字哦");
                return;
            }

        }
        // A name of digits only is rejected: "12345" fails and "abc123" passes. The caller never
        // passes empty text, so this check does not see an empty string.
        if (TextUtils.isDigitsOnly(des)) {
            ToastUtils.showText(this, "昵称不能只使用数字");
            return;
        }

        showLoadingWithMessage(getString(R.string.updating_pls_wait));
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("nickName", des);
        MainApi.updateUserInfo(hashMap, new ResultCallback() {
            @Override
            public void onSuccess(final Object obj) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (obj instanceof HttpResult) {
                            hideLoading2();
                            ToastUtils.showText(ChangeUserNickNameActivity.this, ((HttpResult) obj).optString("message"));
                            if (((HttpResult) obj).getCode() == 200) {
                                // The cache changes only after the server accepts the name, and it
                                // is saved so it persists; RESULT_OK tells the caller to reload.
                                UserInfoStore.getInstance().getUser().setNickName(des);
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
                        ToastUtils.showText(ChangeUserNickNameActivity.this, getString(R.string.network_error1));
                    }
                });
            }
        });
    }

    private void initTitleBar() {
        toolbarHelper.setTitle("修改昵称");
        toolbarHelper.setLeftBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbarHelper.setRightButton(R.string.save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text is ignored, so a nickname cannot be cleared from this screen.
                if (!StringUtils.isEmpty(nickNameEdit.getText().toString())) {
                    submitNickName(nickNameEdit.getText().toString());
                }
            }
        });
    }

    /**
     * The layout must be set before initTitleBar and initNickNameViews, because both look up views
     * from it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_user_info_name);
        StatusBarUtils.applyStatusBarStyle(this);
        initTitleBar();
        initNickNameViews();


    }

}
