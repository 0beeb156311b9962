/*
 * Assembles the chat input area from an inflated layout; setup must run after construction before
 * any button does anything. Text changes swap the send and extend buttons. The emoji and extend
 * buttons toggle their panels so that at most one is open, and opening one switches the row to
 * text input and hides the keyboard. The send callbacks are handed down to the text/voice row and
 * the emoji panel.
 */
package com.zalvolio.sitech.view.chat.sendmessagelayout;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.util.ScreenUtils;
import com.zalvolio.sitech.view.chat.common.emojilayout.EmojiFragmentsLayout;
import com.zalvolio.sitech.view.chat.sendmessagelayout.extendmodule.ExtendItem;
import com.zalvolio.sitech.view.chat.sendmessagelayout.extendmodule.ExtendLayout;
import com.zalvolio.sitech.view.chat.sendmessagelayout.sendtextandvoicelayout.SendTextAndVoiceLayout;

import java.io.File;
import java.util.ArrayList;

/**
 * The chat input area: the text/voice row, the emoji panel, the extend panel (album, camera,
 * call, location, favourites) and the send button, which replaces the extend button while the
 * text field holds text.
 */
public class SendMessageLayout extends LinearLayout {

    /**
     * Callback for a typed text message; setup passes it to SendTextAndVoiceLayout as a method
     * reference.
     */
    public interface TextSend {
        void onTextSend(String msgContent);
    }

    /**
     * Callback for a finished voice recording with its file and length, as reported by
     * SendTextAndVoiceLayout.
     */
    public interface RecordSend {
        void onRecordSend(File voiceFile, int voiceTime);
    }

    /**
     * Callback for a quick-chat text picked in the emoji panel.
     */
    public interface QuickChatSend {
        void onQuickTextSend(String msgContent);
    }

    private SendTextAndVoiceLayout textAndVoiceLayout;
    private EmojiFragmentsLayout emojiLayout;
    private ExtendLayout extendLayout;
    private View emojiButton;
    private View extendButton;
    private View sendButton;

    public SendMessageLayout(Context context) {
        super(context);
        init(context);
    }

    public SendMessageLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        inflate(context, R.layout.layout_send_message, this);
        textAndVoiceLayout = findViewById(R.id.layout_send_text_and_voice);
        emojiLayout = findViewById(R.id.layout_send_message_emoji);
        extendLayout = findViewById(R.id.layout_send_message_extend);
        emojiButton = findViewById(R.id.iv_send_message_emoji);
        extendButton = findViewById(R.id.iv_send_message_extend);
        sendButton = findViewById(R.id.tv_send_message_send);
        // panels open on demand; the send button shows while there is text
        hidePanels();
        sendButton.setVisibility(GONE);
    }

    /**
     * Wires the child views, and recordLayout is passed straight through to the text/voice row.
     * Each send callback is forwarded by method reference, so a null callback throws here.
     */
    public void setup(AppCompatActivity activity, boolean isCustomService, ArrayList<ExtendItem> extendItems,
                      LinearLayout recordLayout, TextSend textSend, RecordSend recordSend, QuickChatSend quickChatSend) {
        textAndVoiceLayout.setup(activity, isCustomService, this, textSend::onTextSend,
                recordSend::onRecordSend, new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Any text at all, even a single space, shows send and hides extend.
                        // Clearing the field swaps them back.
                        sendButton.setVisibility(s.length() > 0 ? VISIBLE : GONE);
                        extendButton.setVisibility(s.length() > 0 ? GONE : VISIBLE);
                    }
                }, recordLayout);
        emojiLayout.initEmojiPages(activity, textAndVoiceLayout.getMessageEditText(), quickChatSend::onQuickTextSend);
        extendLayout.setItems(extendItems);
        // Sending is delegated to the row, which holds the text field and the text callback.
        sendButton.setOnClickListener(v -> textAndVoiceLayout.sendText());
        emojiButton.setOnClickListener(v -> togglePanel(emojiLayout, extendLayout));
        extendButton.setOnClickListener(v -> togglePanel(extendLayout, emojiLayout));
    }

    /**
     * Always closes the other panel first. Tapping emoji while extend is open hides extend and
     * shows emoji; tapping emoji again hides it and leaves the keyboard alone.
     */
    private void togglePanel(View panel, View other) {
        boolean show = panel.getVisibility() != VISIBLE;
        other.setVisibility(GONE);
        panel.setVisibility(show ? VISIBLE : GONE);
        if (show) {
            // A panel replaces the keyboard and the voice button.
            textAndVoiceLayout.showTextInput();
            ScreenUtils.hideKeyboard(textAndVoiceLayout.getMessageEditText());
        }
    }

    public void hidePanels() {
        emojiLayout.setVisibility(GONE);
        extendLayout.setVisibility(GONE);
    }

    /** Closes the panels and the keyboard. */
    public void resetInput() {
        hidePanels();
        ScreenUtils.hideKeyboard(textAndVoiceLayout.getMessageEditText());
    }
}
