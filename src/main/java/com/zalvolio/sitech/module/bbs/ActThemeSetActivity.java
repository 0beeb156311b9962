/*
 * Collects an activity theme as free text and returns it under "data" with RESULT_OK. A theme
 * passed in under "data" is prefilled. The OK button's enabled state only reflects whether the
 * text is empty, while the minimum length is checked on confirm.
 */
package com.zalvolio.sitech.module.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.annotation.Nullable;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.view.CustomInputWithCountView;

import common.StringUtils;

import cn.talririx.library.common.view.ToastUtils;

public class ActThemeSetActivity extends BaseActivity {
    private CustomInputWithCountView inputView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbs_activity_theme_set);
        initToolbar();
        toolbarHelper.setBackgroundColor(R.color.colorMainBlueBg);
        toolbarHelper.setTitle("活动主题");
        inputView = findViewById(R.id.edit);
        inputView.setHint("请输入活动主题");
        // The input is configured with a count limit of 15.
        inputView.setMaxCount(15);
        inputView.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Called on every edit so OK is enabled only while the text is non-empty.
                updateConfirmEnabled(s.toString());
            }
        });
        toolbarHelper.setLeftBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbarHelper.setRightButton(R.string.text_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any non-empty text enables OK, but fewer than five characters are still rejected
                // here. For example, three characters show the toast and keep the screen open.
                if (inputView.getContent().length() < 5) {
                    ToastUtils.showText(ActThemeSetActivity.this, "字数不得少于5个");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("data", inputView.getContent());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        if (getIntent().getExtras() != null) {
            String content = getIntent().getExtras().getString("data");
            if (StringUtils.isNotEmpty(content)) {
                inputView.setContent(content);
            }
        }
        toggleKeyboard();
        // Runs after the prefill so OK starts enabled when a previous theme was passed in and
        // disabled otherwise.
        updateConfirmEnabled(inputView.getContent());
    }

    private void updateConfirmEnabled(String text) {
        toolbarHelper.setRightEnabled(StringUtils.isNotEmpty(text));
    }
}
