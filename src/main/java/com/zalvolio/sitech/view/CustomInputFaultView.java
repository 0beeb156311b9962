/*
 * A fault description input made from an inflated layout whose single counter label shows how many
 * of 100 characters remain. Every constructor runs initView, which binds the field and counter,
 * writes the starting value from the field's current length and attaches a watcher that recomputes
 * the value after every edit. The text is read back only through getContent; no change callback is
 * offered.
 */
package com.zalvolio.sitech.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.zalvolio.sitech.R;

import common.StringUtils;

/**
 * 自定义故障描述输入view
 **/
public class CustomInputFaultView extends LinearLayout {

    /**
     * Used only to compute the counter text; this class sets no length filter on the field.
     */
    private static final int maxLength = 100;
    private AppCompatEditText editText;
    private AppCompatTextView countView;

    public CustomInputFaultView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.custom_input_fault_view, this);
        editText = findViewById(R.id.id_et_input);
        countView = findViewById(R.id.id_tv_count);

        // Initial text before any edit. The left number is the remaining
        // count.
        countView.setText((maxLength - editText.length()) + "/" + maxLength);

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
                StringUtils.isEmpty(content);
                // Example: with 30 characters typed, 100 - 30 = 70, shown as 70/100.
                int count = maxLength - content.length();
                countView.setText(count + "" + "/" + maxLength);
            }
        });
    }

    /**
     * 获取输入内容
     */
    public String getContent() {
        // Returns the text as it is at the moment of the call.
        return editText.getText().toString();
    }

    public CustomInputFaultView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomInputFaultView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public CustomInputFaultView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

}
