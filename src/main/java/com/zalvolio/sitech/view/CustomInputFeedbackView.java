/*
 * A feedback input made from an inflated layout that shows the number of typed characters beside a
 * fixed limit label. Every constructor runs initView, which binds the field and both labels, sets
 * the count to 0 and attaches a watcher that rewrites the count after each edit. Callers read the
 * text through getContent; there is no change callback.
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

/**
 * 自定义反馈输入view
 **/
public class CustomInputFeedbackView extends LinearLayout {

    /**
     * Shown only in the limit label; the length the field accepts is not set by this class.
     */
    private static final int maxLength = 200;
    private AppCompatEditText editText;
    private AppCompatTextView countView;
    private AppCompatTextView maxCountView;

    public CustomInputFeedbackView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.custom_input_feedback_view, this);
        editText = findViewById(R.id.id_et_input);
        countView = findViewById(R.id.id_tv_count);
        maxCountView = findViewById(R.id.id_tv_count_max);

        // The count starts at 0 and is changed only by the watcher below.
        countView.setText("0");
        maxCountView.setText("/" + maxLength);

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
                // Counts UTF-16 units, so a surrogate pair adds 2 to the shown count.
                int count = content.length();
                countView.setText(count + "");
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

    public CustomInputFeedbackView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomInputFeedbackView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public CustomInputFeedbackView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

}
