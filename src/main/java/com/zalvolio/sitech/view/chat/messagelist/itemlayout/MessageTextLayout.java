/*
 * Fills a text bubble from a chat message. Incoming messages get the white background and dark
 * text, outgoing ones the own background and white text. The content is turned into a spannable
 * with emoji images, and a null content is treated as empty.
 */
package com.zalvolio.sitech.view.chat.messagelist.itemlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.view.chat.common.emojilayout.EmojiKeys;
import com.zalvolio.sitech.view.chat.common.emojilayout.EmojiSpanHelper;

/**
 * Bubble of a text message; emoji keys in the text are drawn as their images.
 */
public class MessageTextLayout extends RelativeLayout {
    private TextView textView;

    public MessageTextLayout(Context context) {
        super(context);
        init(context);
    }

    public MessageTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.s_message_item_text_content, this);
        textView = findViewById(R.id.tv_item_message_text);
    }

    public void setMessage(IMMessage message, OnLongClickListener longClickListener) {
        boolean in = message.getDirect() == MsgDirectionEnum.In;
        textView.setBackgroundResource(in ? R.drawable.shape_chat_circle_bg_white : R.drawable.shape_chat_circle_bg_own);
        textView.setTextColor(getResources().getColor(in ? R.color.C3C4350 : R.color.white));
        String content = message.getContent() == null ? "" : message.getContent();
        // Emoji images are sized from the TextView's current text size in pixels, truncated to an
        // int.
        textView.setText(EmojiSpanHelper.buildEmojiSpannable(EmojiKeys.CIRCLE_EMOJI_KEY, getContext(),
                (int) textView.getTextSize(), content));
        // The same listener goes on the inner TextView as well, so a long press on either the text
        // or the rest of the layout reaches it.
        setOnLongClickListener(longClickListener);
        textView.setOnLongClickListener(longClickListener);
    }
}
