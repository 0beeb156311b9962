/*
 * Hosts one chat message row. bind clears earlier content, aligns the row to the end for outgoing
 * messages and to the start otherwise, then adds a child layout chosen by message type. Text
 * containing a tdEmoji sticker goes to the sticker layout and other text to the plain text layout.
 * Call, image, location and audio messages each get their own layout, and any other type leaves
 * the row empty. The activity stored by bind is the context for each child, so bind must set it
 * before the add methods run.
 */
package com.zalvolio.sitech.view.chat.messagelist.itemlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zalvolio.sitech.module.base.BaseMvpActivity;
import com.zalvolio.sitech.view.chat.common.emojilayout.EmojiSpanHelper;

public class MessageItemLayout extends RelativeLayout {

    private BaseMvpActivity activity;

    public MessageItemLayout(Context context) {
        super(context);
    }

    public MessageItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The same row can be bound again for another message, so old children are removed first;
     * without that, views would pile up.
     */
    public void bind(IMMessage message, BaseMvpActivity activity, RecyclerView.ViewHolder holder, OnLongClickListener longClickListener) {
        this.activity = activity;
        removeAllViews();

        if (message.getDirect() == MsgDirectionEnum.Out) {
            setGravity(Gravity.END);
        } else {
            setGravity(Gravity.START);
        }

        switch (message.getMsgType()) {
            case avchat:
                addAvChatMessage(message, longClickListener);
                break;
            case text:
                if (EmojiSpanHelper.containsTdEmoji(message.getContent())) {
                    addFaceMessage(message, longClickListener);
                } else {
                    addTextMessage(message, longClickListener);
                }
                break;
            case image:
                addImageMessage(message, holder, longClickListener);
                break;
            case location:
                addLocationMessage(message, holder, longClickListener);
                break;
            case audio:
                addVoiceMessage(message, longClickListener);
                break;
        }
    }

    public void addAvChatMessage(IMMessage message, OnLongClickListener listener) {
        MessageAvChatLayout avChatLayout = new MessageAvChatLayout(activity);
        avChatLayout.bind(message, listener);
        addView(avChatLayout);
    }

    public void addFaceMessage(IMMessage message, OnLongClickListener listener) {
        MessageFaceLayout faceLayout = new MessageFaceLayout(activity);
        faceLayout.bind(message, activity, listener);
        removeAllViews();
        addView(faceLayout);
    }

    public void addImageMessage(IMMessage message, RecyclerView.ViewHolder holder, OnLongClickListener listener) {
        // With a null holder, nothing is added and the row stays empty for this image message.
        if (holder == null) {
            return;
        }
        MessageImageLayout imageLayout = new MessageImageLayout(activity);
        imageLayout.bind(message, activity, listener);
        removeAllViews();
        addView(imageLayout);
    }

    public void addLocationMessage(IMMessage message, RecyclerView.ViewHolder holder, OnLongClickListener listener) {
        // As with images, a null holder leaves the row empty for a location message.
        if (holder == null) {
            return;
        }
        MessageLocationLayout mapLayout = new MessageLocationLayout(activity);
        mapLayout.bind(message, activity, listener);
        removeAllViews();
        addView(mapLayout);
    }

    public void addVoiceMessage(IMMessage message, OnLongClickListener listener) {
        MessageVoiceLayout tvLayout = new MessageVoiceLayout(activity);
        tvLayout.setMessage(message, listener);
        addView(tvLayout);
    }

    public void addTextMessage(IMMessage message, OnLongClickListener listener) {
        MessageTextLayout mtLayout = new MessageTextLayout(activity);
        mtLayout.setMessage(message, listener);
        addView(mtLayout);
    }
}
