/*
 * Lets the user write an activity summary with a 100-count limit, prefilled from the incoming
 * "data" extra. The OK button in the title bar is enabled whenever text is present, but confirming
 * still needs at least 15 characters; valid text goes back as the "data" extra with RESULT_OK.
 */
package com.zalvolio.sitech.module.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.annotation.Nullable;

import cn.talririx.library.common.view.ToastUtils;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.view.CustomInputWithCountView;

import common.StringUtils;

public class ActDesSetActivity extends BaseActivity {
    private CustomInputWithCountView contentInput;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbs_activity_des_set);
        initToolbar();
        titleBar.setBackgroundRes((R.color.colorMainBlueBg));
        titleBar.setTitle("活动简介");
        contentInput = findViewById(R.id.edit);
        contentInput.setHint("请用最简短明了的话介绍您的活动");
        contentInput.setMaxCount(100);
        contentInput.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Re-evaluates the OK button on every edit so it tracks the current content.
                updateSubmitEnabled(contentInput.getContent());
            }
        });
        titleBar.setLeftBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setRightText(R.string.text_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Counts characters, not words: 14 characters shows the toast and keeps the screen
                // open, while 15 returns the text.
                if (contentInput.getContent().length() < 15) {
                    ToastUtils.showText(ActDesSetActivity.this, "字数不得少于15个");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("data", contentInput.getContent());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // The prefill happens before the enable check below, so an incoming summary starts with OK
        // enabled.
        if (getIntent().getExtras() != null) {
            String des = getIntent().getExtras().getString("data");
            if (StringUtils.isNotEmpty(des)) {
                contentInput.setContent(des);
            }
        }
        toggleKeyboard();
        updateSubmitEnabled(contentInput.getContent());
    }

    private void updateSubmitEnabled(String text) {
        // Enabled only means non-empty; the 15-character minimum is checked on click.
        titleBar.setRightEnabled(StringUtils.isNotEmpty(text));
    }
}
