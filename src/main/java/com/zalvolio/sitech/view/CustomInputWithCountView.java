/*
 * A text input with a live character count and an adjustable limit, made from an inflated layout.
 * Every constructor runs initView, which binds the field and two labels and attaches a watcher
 * that rewrites the count after every edit. setMaxCount keeps the stored limit, the field's length
 * filter and the limit label in step. Callers can also read or replace the text, set a hint and
 * add their own watchers.
 */
package com.zalvolio.sitech.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.zalvolio.sitech.R;

/**
 * 带字数统计的输入view
 **/
public class CustomInputWithCountView extends LinearLayout {

    /**
     * Defaults to 200 for the label only; the field has no length filter from this class until
     * setMaxCount runs.
     */
    private int maxCount = 200;
    private AppCompatEditText editText;
    private AppCompatTextView countView;
    private AppCompatTextView maxCountView;


    public CustomInputWithCountView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.custom_input_with_count_view, this);
        editText = findViewById(R.id.id_et_input);
        countView = findViewById(R.id.id_tv_count);
        maxCountView = findViewById(R.id.id_tv_count_max);

        countView.setText("0");
        maxCountView.setText("/" + maxCount);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                int count = content.length();
                // Counts UTF-16 units of the full text, so a surrogate pair adds 2.
                countView.setText(count + "");
            }
        });
    }

    private void setMaxLenght(int maxLenght) {
        // setFilters replaces the whole filter array, so a maxLength from the layout or any other
        // filter on the field is dropped.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLenght)});
    }

    public void addTextWatcher(TextWatcher textWatcher) {
        // Runs in addition to the counting watcher that initView attached, not instead of it.
        editText.addTextChangedListener(textWatcher);
    }

    /**
     * 获取输入内容
     */
    public String getContent() {
        return editText.getText().toString();
    }

    /**
     * 设置输入内容
     */
    public void setContent(String content) {
        // setText also fires the watchers, so the count label follows the new content; once a
        // limit is set, the length filter trims longer content to maxCount characters.
        editText.setText(content);
    }


    public void setHint(String content) {
        editText.setHint(content);
    }

    /**
     * 设置最大值
     */
    public void setMaxCount(int maxCount) {
        // Example: setMaxCount(50) changes the label to /50 and limits further input to 50
        // characters.
        this.maxCount = maxCount;
        setMaxLenght(maxCount);
        maxCountView.setText("/" + maxCount);
    }

    public CustomInputWithCountView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomInputWithCountView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public CustomInputWithCountView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

}
