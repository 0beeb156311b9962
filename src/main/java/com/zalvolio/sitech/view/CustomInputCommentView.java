/*
 * A comment input made from an inflated layout that shows how many characters are typed next to a
 * fixed limit label. Every constructor runs initView, which binds the field and both labels and
 * attaches a watcher. After each edit the watcher first refreshes the count and then passes the
 * whole text to the optional ContentListener. getContent and setEditText read and write the same
 * field, so setEditText also fires the watcher and the listener.
 */
package com.zalvolio.sitech.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.zalvolio.sitech.R;

/**
 * 带字数统计的评论输入view
 **/
public class CustomInputCommentView extends LinearLayout {

    /**
     * Only feeds the limit label; nothing in this class limits how many characters the field
     * accepts.
     */
    private static final int maxLength = 200;
    private AppCompatEditText editText;
    private AppCompatTextView countView;
    private AppCompatTextView maxCountView;
    private ContentListener listener;

    public CustomInputCommentView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.custom_input_comment_view, this);
        editText = findViewById(R.id.id_et_input);
        countView = findViewById(R.id.id_tv_count);
        maxCountView = findViewById(R.id.id_tv_count_max);

        // Starts at 0 and changes only when the watcher below runs after an edit.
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
                // String.length counts UTF-16 units, so a character that needs a surrogate pair,
                // such as many emoji, adds 2.
                int count = content.length();
                countView.setText(count + "");

                // The listener may be null; when set, it is called after the count label is
                // updated and receives the full text, not just the change.
                if (listener != null) {
                    listener.onContentChanged(content);
                }
            }
        });
    }

    /**
     * 获取输入内容
     */
    public String getContent() {
        return editText.getText().toString();
    }

    public EditText getEditText() {
        return editText;
    }

    public void setEditText(String editText) {
        this.editText.setText(editText);
    }

    /**
     * 设置监听
     */
    public void setMyOnClickListener(ContentListener myOnClickListener) {
        // Replaces any earlier listener; passing null stops notifications.
        this.listener = myOnClickListener;
    }

    public CustomInputCommentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomInputCommentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public CustomInputCommentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Receives the entire current text after each edit, including edits made through setEditText.
     */
    public interface ContentListener {
        void onContentChanged(String content);
    }
}
