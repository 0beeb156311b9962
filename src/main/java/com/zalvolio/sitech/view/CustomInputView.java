/*
 * Mirrors text typed into an external EditText onto a row of character slots and keeps its own
 * copy of the typed characters in a StringBuilder. It inflates no layout itself. bindActivity or
 * bindView must run first: they find the field and the slot row by id in the given host and attach
 * the watcher, and every method that touches editText or topView depends on that. The watcher
 * compares text lengths before and after each edit, calls appendText or deleteLastText once per
 * character, and then hands the buffered text to the optional InputListener. The password and
 * uppercase flags change only how the slots display characters.
 */
package com.zalvolio.sitech.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zalvolio.sitech.R;

import app.util2.Logger2;
import common.ResultCallback;
import common.StringUtils;

/**
 * 自定义输入view
 */
public class CustomInputView extends FrameLayout {

    /**
     * Created in addTextWatcher, so it stays null until a bind method runs.
     */
    private StringBuilder inputBuilder = null;
    private EditText editText = null;
    /**
     * Slot n is child 2n and is cast to TextView; the number of slots used is derived from
     * getChildCount() / 2.
     */
    private LinearLayout topView = null;
    private InputListener listener = null;
    //标记是否为密码模式
    private boolean isPassword = false;
    //标记是否需要大写字母
    private boolean isUpper = false;

    public CustomInputView(Context context) {
        super(context);
    }

    /**
     * 格式转换
     */
    private String formatText(String text) {
        // Null or empty text clears the slot. Password mode replaces any text with one dot, and
        // uppercase is applied only when password mode is off.
        if (StringUtils.isEmpty(text)) {
            return "";
        }
        if (isPassword) {
            return "●";
        }
        if (isUpper) {
            text = text.toUpperCase();
        }
        return text;
    }

    /**
     * 添加文本
     */
    private void appendText(String text) {
        inputBuilder.append(text);
        int length = inputBuilder.length();//总长度
        int viewCount = topView.getChildCount() / 2;//总显示个数
        int showIndex = viewCount + 1;//中间位置的index
        // Example with 9 children: viewCount is 4 and showIndex is 5. Characters 1 to 5 go to
        // slots 0 to 4; from the 6th on, each new character overwrites slot 4, so that slot always
        // shows the newest one.
        int bindIndex = length > showIndex ? showIndex - 1 : length - 1;//长度与中间位置比较
        setCharView(bindIndex, formatText(text));
    }

    /**
     * 删除最后一个文本
     */
    private void deleteLastText() {
        if (inputBuilder.length() > 0) {
            inputBuilder.delete(inputBuilder.length() - 1, inputBuilder.length());
        }
        // After removal, the old last slot equals the new length; an empty buffer clears slot 0.
        // While the buffer still reaches the middle slot, that slot shows the new last character.
        int showIndex = topView.getChildCount() / 2 + 1;//中间位置的index
        // Example with 9 children (showIndex 5): going from 3 to 2 characters clears slot 2, while
        // going from 7 to 6 rewrites slot 4 with the 6th character.
        int deleteIndex = inputBuilder.length();
        if (deleteIndex >= showIndex) {
            // The raw character goes through formatText inside setCharView, so the password and
            // uppercase display still apply.
            setCharView(showIndex - 1, String.valueOf(inputBuilder.charAt(deleteIndex - 1)));
            return;
        }
        setCharView(deleteIndex, "");
    }

    /**
     * 设置布局文字
     */
    private void setCharView(int position, String text) {
        // formatText runs here, so every write to a slot follows the current display mode.
        TextView charView = (TextView) topView.getChildAt(position * 2);
        charView.setText(formatText(text));
    }

    /**
     * 绑定布局
     */
    public void bindActivity(Activity activity) {
        // Both ids are looked up in the activity's view tree, not inside this view, and the
        // watcher is attached right away, so both views must be found.
        this.editText = activity.findViewById(R.id.id_edt_custom_edit);
        this.topView = activity.findViewById(R.id.id_linear_input_top_view);
        addTextWatcher();
    }

    /**
     * 绑定布局
     */
    public void bindView(View view) {
        this.editText = view.findViewById(R.id.id_edt_custom_edit);
        this.topView = view.findViewById(R.id.id_linear_input_top_view);
        addTextWatcher();
    }

    public EditText getEditText() {
        return this.editText;
    }

    /**
     * 添加文本监听
     */
    public void addTextWatcher() {
        // Each call starts a new buffer and adds another watcher. Binding more than once leaves
        // several watchers, all updating the same buffer field and the same slots.
        inputBuilder = new StringBuilder();
        editText.addTextChangedListener(new TextWatcher() {
            // Per-watcher state: previousText is taken before each change so that afterTextChanged
            // can compare lengths.
            String previousText = "";
            String currentText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                currentText = s.toString();
                // Only lengths are compared. A shrink drops as many buffered characters as were
                // removed, a growth appends the trailing new characters, and an equal-length
                // replacement leaves the buffer unchanged.
                if (previousText.length() > currentText.length()) {
                    Logger2.e("facescan==input", "====>正在删除输入的字符");
                    for (int i = currentText.length(); i < previousText.length(); i++) {
                        deleteLastText();
                    }
                } else if (previousText.length() < currentText.length()) {
                    Logger2.e("facescan==input", "====>正在输入新字符");
                    // A length of 1 here means the field went from empty to one character, so the
                    // whole text is the new character.
                    if (currentText.length() == 1) {
                        //全新输入
                        appendText(currentText);
                    } else {
                        //输入过程中
                        for (int i = previousText.length(); i < currentText.length(); i++) {
                            appendText(String.valueOf(currentText.charAt(i)));
                        }
                    }
                }

                // The listener receives the buffered copy, which is what the slots reflect, after
                // every change, including equal-length replacements.
                if (listener != null) {
                    listener.onInputChanged(inputBuilder.toString());
                }
            }
        });
    }

    /**
     * 设置点击
     */
    public void setEditOnTouchListener(OnTouchListener touchListener) {
        this.editText.setOnTouchListener(touchListener);
    }

    /**
     * 设置密码模型
     * 大写模式和密码模式为互斥模型
     */
    public void setInputPasswordModel(boolean password) {
        // Applies only to characters written afterwards; slots that are already filled keep their
        // current display.
        this.isPassword = password;
    }

    /**
     * 设置输入内容大写
     * 大写模式和密码模式为互斥模型
     */
    public void setInputUpperChar(boolean upper) {
        this.isUpper = upper;
    }

    /**
     * 设置焦点监听
     */
    public void setOnFocusChangeListener(final ResultCallback resultCallback) {
        // Replaces any focus listener already set on the bound field; the callback receives
        // hasFocus on every focus change.
        this.editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (resultCallback != null) {
                    resultCallback.onSuccess(hasFocus);
                }
            }
        });
    }

    /**
     * 设置输入内容监听
     *
     * @param listener 监听
     */
    public void setOnInputListener(InputListener listener) {
        this.listener = listener;
    }

    public interface InputListener {
        void onInputChanged(String content);
    }

    /**
     * The constructors only call super; nothing works until a bind method has run.
     */
    public CustomInputView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomInputView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
