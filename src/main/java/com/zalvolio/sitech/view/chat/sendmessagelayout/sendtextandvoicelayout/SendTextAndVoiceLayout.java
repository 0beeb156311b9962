/*
 * Chat input row that switches between a text field and a RecordButton for voice. The constructors
 * inflate the row and find its views, and setup must then be called to store the listeners, attach
 * the text watcher and wire the toggle and record buttons; until then neither button reacts.
 * Sending text hands the field's content to the listener and clears the field.
 */
package com.zalvolio.sitech.view.chat.sendmessagelayout.sendtextandvoicelayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.util.ScreenUtils;
import com.zalvolio.sitech.view.chat.sendmessagelayout.SendMessageLayout;

import cn.talririx.library.common.view.ToastUtils;

public class SendTextAndVoiceLayout extends LinearLayout {

    public interface SendTextListener {
        void onSendText(String message);
    }

    private ImageView changeButton;
    private EditText editText;
    private RecordButton recordButton;
    private SendTextListener textListener;
    private boolean isCustomService;
    private SendMessageLayout sendMessageLayout;

    public SendTextAndVoiceLayout(Context context) {
        super(context);

        initViews(context);
    }

    public SendTextAndVoiceLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    public SendTextAndVoiceLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    /**
     * All three constructors run this, so the inflated layout must hold a RecordButton under
     * tv_send_message_record for the assignment to succeed.
     */
    private void initViews(Context context) {
        inflate(context, R.layout.layout_send_text_and_voice, this);
        changeButton = findViewById(R.id.iv_send_message_change);
        editText = findViewById(R.id.et_send_message_edit);
        recordButton = findViewById(R.id.tv_send_message_record);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initRecordButton(AppCompatActivity activity, RecordButton.SendRecordListener recordListener
            , LinearLayout recordLayout) {
        // The lambda captures the activity for toasts and for showing the keyboard.
        changeButton.setOnClickListener(view -> onChangeClick(activity, view));

        recordButton.init(activity, recordListener, recordLayout);
    }

    private void onChangeClick(AppCompatActivity activity, View v) {

        // The field's visibility is the mode flag: visible means text mode, so a tap switches to
        // voice, and otherwise switches back to text.
        if (editText.getVisibility() == View.VISIBLE) {
            // 切换到语音
            if (isCustomService) {
                // With the custom-service flag set, voice is refused with a toast and the row
                // stays in text mode.
                ToastUtils.showText(activity, "\u6682\u4e0d\u652f\u6301\u5411\u5ba2\u670d\u53d1\u9001\u8bed\u97f3\u6d88\u606f");
                return;
            }
            showVoiceInput();
            ScreenUtils.hideKeyboard(SendTextAndVoiceLayout.this);
            // Relies on the SendMessageLayout passed to setup being non-null.
            sendMessageLayout.hidePanels();
        } else {
            // 切换到文本
            showTextInput();
            ScreenUtils.showKeyboard(activity, editText);
        }
    }

    public void showTextInput() {
        editText.setVisibility(VISIBLE);
        recordButton.setVisibility(GONE);
        changeButton.setBackgroundResource(R.mipmap.png_chat_change_voice);
    }

    public void showVoiceInput() {
        editText.setVisibility(GONE);
        recordButton.setVisibility(VISIBLE);
        changeButton.setBackgroundResource(R.mipmap.png_chat_change_text);
    }

    public void setup(AppCompatActivity activity, boolean isCustomService, SendMessageLayout sendMessageLayout, SendTextListener textListener
            , RecordButton.SendRecordListener recordListener, TextWatcher textWatcher, LinearLayout recordLayout) {

        this.textListener = textListener;
        this.isCustomService = isCustomService;
        this.sendMessageLayout = sendMessageLayout;
        // Each call adds another watcher, and earlier ones stay attached.
        editText.addTextChangedListener(textWatcher);
        initRecordButton(activity, recordListener, recordLayout);
    }

    /**
     * 获取输入框
     */
    public EditText getMessageEditText() {
        return editText;
    }

    /**
     * 发送文字
     */
    public void sendText() {
        // Only an exactly empty string is rejected; whitespace-only text passes and is sent.
        if (editText.getText().toString().isEmpty()) {
            Toast.makeText(getContext(), "\u5185\u5bb9\u4e3a\u7a7a\uff0c\u8bf7\u8f93\u5165\u5185\u5bb9\u518d\u53d1\u9001", Toast.LENGTH_SHORT).show();
            return;
        }

        // With no listener, the text is neither sent nor cleared.
        if (textListener != null) {
            String text = editText.getText().toString();
            // The text is read before the field is cleared, so the listener gets the typed message
            // while the field is already empty.
            editText.setText("");
            textListener.onSendText(text);
        }
    }
}
