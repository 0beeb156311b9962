/*
 * Renders an audio or video call record as a text bubble and turns a tap into a call request. bind
 * takes the text from the call attachment's state and styles the bubble. The call icon goes on the
 * left for received messages and on the right for sent ones, using the video icon when the call
 * type is VIDEO. Taps go through MessageClickListener, whose inner listener posts an event on the
 * default EventBus naming either a video or an audio call.
 */
package com.zalvolio.sitech.view.chat.messagelist.itemlayout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.nim.event.NIMOtherEvent;
import com.zalvolio.sitech.module.im.ImManager;
import com.zalvolio.sitech.util.chat.ChatUtils;
import com.zalvolio.sitech.view.chat.messagelist.MessageClickListener;

import org.greenrobot.eventbus.EventBus;

public class MessageAvChatLayout extends RelativeLayout {

    private TextView textView;

    public MessageAvChatLayout(Context context) {
        super(context);
        init(context);
    }

    public MessageAvChatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MessageAvChatLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.s_message_item_text_content, this);
        textView = findViewById(R.id.tv_item_message_text);
    }

    public void bind(IMMessage message, OnLongClickListener longClickListener) {
        // Without an attachment, the push content is shown unchanged. State value 0 shows the
        // formatted call duration, and any other state gets a status text from ChatUtils that also
        // depends on the direction.
        String text = message.getPushContent();
        AVChatAttachment attachment = (AVChatAttachment) message.getAttachment();
        if (attachment != null) {
            if (attachment.getState().getValue() == 0) {
                text = "通话时长：" + ImManager.formatDuration(attachment.getDuration());
            } else {
                text = ChatUtils.getCallStatusText(attachment.getState().getValue(), message.getDirect());
            }
        }
        textView.setText(text);

        if (message.getDirect() == MsgDirectionEnum.In) {
            // 接收
            textView.setBackgroundResource(R.drawable.shape_chat_circle_bg_white);
            textView.setTextColor(getResources().getColor(R.color.C3C4350));
            Drawable drawable = getResources().getDrawable(R.drawable.ic_avchat_msg_tag_other);
            if (attachment != null && attachment.getType() == AVChatType.VIDEO) {
                drawable = getResources().getDrawable(R.drawable.ic_avchat_video_msg_tag_other);
            }
            // setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum
            // width and height first; otherwise the icon would not be sized.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            textView.setCompoundDrawables(drawable, null, null, null);
        } else {
            // 发送
            textView.setBackgroundResource(R.drawable.shape_chat_circle_bg_own);
            textView.setTextColor(getResources().getColor(R.color.white));
            Drawable drawable = getResources().getDrawable(R.drawable.ic_avchat_msg_tag_my);
            if (attachment != null && attachment.getType() == AVChatType.VIDEO) {
                drawable = getResources().getDrawable(R.drawable.ic_avchat_video_msg_tag_my);
            }
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            textView.setCompoundDrawables(null, null, drawable, null);
        }
        setOnLongClickListener(longClickListener);
        setOnClickListener(new MessageClickListener(message, new OnClickListener() {
            @Override
            public void onClick(View v) {
                NIMOtherEvent event;
                // The event is chosen at click time from the attachment captured by bind. VIDEO
                // sends the video-call event; any other type, or no attachment, sends the
                // audio-call event.
                if (attachment != null && attachment.getType() == AVChatType.VIDEO) {
                    event = new NIMOtherEvent("com.zalvolio.sitech.chat.send.video_avchat");
                } else {
                    event = new NIMOtherEvent("com.zalvolio.sitech.chat.send.audio_avchat");
                }
                EventBus.getDefault().post(event);
            }
        }));
    }
}
