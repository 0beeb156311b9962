/*
 * Shows typed text one character per slot in a row of TextViews while the real typing happens in
 * an EditText found in the host layout. bindActivity or bindView must run first: they look up the
 * EditText and the slot container and call initWatcher, which creates the buffer and attaches a
 * TextWatcher. The watcher compares text lengths before and after each edit and replays the
 * difference through appendChar and deleteChar, which keep a buffer that also holds dashes
 * inserted after the third and ninth typed characters, each slot mirroring one buffer character.
 * After each edit that leaves at most 17 characters, the listener gets the buffer, dashes
 * included.
 */
package com.zalvolio.sitech.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zalvolio.sitech.R;

import common.ResultCallback;
import common.StringUtils;

public class BottomLineCustomInputView extends FrameLayout {

    /**
     * Displayed content including auto-inserted dashes; created by initWatcher.
     */
    private StringBuilder inputBuffer = null;
    private EditText editText = null;
    private LinearLayout inputContainer = null;


    private InputListener inputListener = null;

    private boolean passwordMode = false;
    private boolean upperCase = false;

    public interface InputListener {
        void onInput(String input);
    }

    public BottomLineCustomInputView(Context context) {
        super(context);
    }


    public BottomLineCustomInputView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomLineCustomInputView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Maps one character for display: empty stays empty, password mode turns anything, dashes
     * included, into a single bullet, otherwise the text is upper-cased when that flag is set.
     */
    private String displayText(String text) {

        if (StringUtils.isEmpty(text)) {
            return "";
        }
        if (passwordMode) {
            return "●";
        } else {
            return upperCase ? text.toUpperCase() : text;
        }
    }


    /**
     * add char
     */
    private void appendChar(String input) {
        inputBuffer.append(input);
        int position = inputBuffer.length();
        // Slots sit at even child indices, as in showCharAt; with 2k + 1 children this gives k + 1
        // and the position is clamped to at most k, so input past the last slot keeps overwriting
        // it.
        int cnt = inputContainer.getChildCount() / 2 + 1;

        if (position > cnt) {
            position = cnt - 1;
        } else {
            position -= 1;
        }
        showCharAt(position, displayText(input));

        // The buffer reaches length 3 after the 3rd typed character and 10 after the 9th; a dash
        // is appended then and shown in the next slot, e.g. typing "ABC" gives "ABC-" with the
        // dash in slot 3.
        if (inputBuffer.length() == 3 || inputBuffer.length() == 10) {
            inputBuffer.append("-");
        } else {
            return;
        }

        position = inputBuffer.length();
        cnt = inputContainer.getChildCount() / 2 + 1;// 输入框
        if (position > cnt) {
            position = cnt - 1;
        } else {
            position -= 1;
        }
        String sss = "-";
        showCharAt(position, displayText(sss));

    }

    /**
     * delete char
     */
    private void deleteChar() {
        // One typed character is removed per call.
        // A length of 4 or 11 means the trailing char is an auto-inserted dash, so it goes first,
        // together with the character before it.
        if (inputBuffer.length() == 4 || inputBuffer.length() == 11) {
            inputBuffer.delete(inputBuffer.length() - 1, inputBuffer.length());
            showCharAt(inputBuffer.length(), "");
        }
        if (inputBuffer.length() > 0) {
            inputBuffer.delete(inputBuffer.length() - 1, inputBuffer.length());
        }
        // Clears the slot that held the removed character; on an empty buffer this only clears
        // slot 0.
        showCharAt(inputBuffer.length(), "");

    }


    @SuppressLint("UseCompatLoadingForDrawables")
    private void showCharAt(int position, String input) {

        // Only even-indexed children are slots, and each of them must be a TextView for this cast.
        TextView textView = (TextView) inputContainer.getChildAt(position * 2);

        textView.setText(displayText(input));
    }


    /**
     * Both binders look the views up by id in the host, not inside this layout, and must run
     * before any method that touches editText or the buffer.
     */
    public void bindActivity(Activity activity) {
        editText = activity.findViewById(R.id.id_edt_custom_edit);
        inputContainer = activity.findViewById(R.id.id_linear_input_top_view);
        initWatcher();
    }

    public void bindView(View view) {
        editText = view.findViewById(R.id.id_edt_custom_edit);
        inputContainer = view.findViewById(R.id.id_linear_input_top_view);
        initWatcher();
    }

    public EditText getEditText() {
        return editText;
    }


    public void initWatcher() {

        // Each call starts an empty buffer and adds one more watcher to the EditText.
        inputBuffer = new StringBuilder();


        editText.addTextChangedListener(new TextWatcher() {
            // Text before the current edit, captured in beforeTextChanged.
            String preText = "";
            String newText = "";

            @SuppressLint("SetTextI18n")
            @Override
            public void afterTextChanged(Editable s) {
                newText = s.toString();

                // Edits leaving more than 17 characters update nothing and notify no one.
                if (newText.length() <= 17) {
                    if (preText.length() > newText.length()) {
                        Log.e("facescan==input", "====>正在删除输入的字符");
                        // One deleteChar per removed character; since only lengths are compared,
                        // the buffer is always trimmed from its end wherever the EditText lost
                        // characters.
                        for (int i = newText.length(); i < preText.length(); i++) {
                            deleteChar();
                        }
                    } else if (preText.length() < newText.length()) {
                        Log.e("facescan==input", "====>正在输入新字符");
                        // Each character of a longer insertion is taken. Edits that keep the
                        // length unchanged are ignored.
                        for (int i = preText.length(); i < newText.length(); i++) {
                            appendChar(String.valueOf(newText.charAt(i)));
                        }
                    }

                    Log.e("验证码","输入的验证码长度=>"+inputBuffer.length());
                    if (inputListener != null) {
                        // Reports the buffer with its dashes, e.g. "ABC-D".
                        inputListener.onInput(inputBuffer.toString());
                    }
                }


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                preText = s.toString();
            }


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
    }

    public void setEditOnTouchListener(OnTouchListener listener) {
        editText.setOnTouchListener(listener);
    }

    /**
     * Both display flags apply to characters shown after the call; slots already filled keep their
     * text.
     */
    public void setInputPasswordModel(boolean isPasswordModel) {
        this.passwordMode = isPasswordModel;
    }

    public void setInputUpperChar(boolean upper) {
        this.upperCase = upper;
    }


    /**
     * Forwards each focus change of the EditText as the callback's success value; needs a bound
     * EditText.
     */
    public void setOnFocusChangeListener(final ResultCallback callback) {
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (callback != null) {
                    callback.onSuccess(hasFocus);
                }
            }
        });
    }

    public void setOnInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }
}
