/*
 * Shows a custom sticker message as an image. bind stores the activity used for loading, resolves
 * and shows the sticker, and sets the long-click listener plus a MessageClickListener whose inner
 * action is empty.
 */
package com.zalvolio.sitech.view.chat.messagelist.itemlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.base.BaseMvpActivity;
import com.zalvolio.sitech.util.chat.ChatUtils;
import com.zalvolio.sitech.view.chat.common.emojilayout.EmojiSpanHelper;
import com.zalvolio.sitech.view.chat.messagelist.MessageClickListener;

public class MessageFaceLayout extends RelativeLayout {

    private BaseMvpActivity activity;
    private ImageView faceView;

    public MessageFaceLayout(Context context) {
        super(context);
        init(context);
    }

    public MessageFaceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MessageFaceLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.s_message_item_face_content, this);
        faceView = findViewById(R.id.iv_item_message_face);
    }

    /**
     * Only content containing "teddy" is looked up in the tdEmoji set. Otherwise, or when the
     * lookup returns -1, the image view is left with its inflated state.
     */
    private void showFace(IMMessage message) {
        // 自定义贴图消息
        int resId = -1;
        String content = message.getContent();
        if (content.contains("teddy")) {
            resId = EmojiSpanHelper.getEmojiResId("tdEmoji", content);
        }
        if (resId != -1) {
            ChatUtils.loadImageResRaw(activity, resId, faceView);
            faceView.setVisibility(VISIBLE);
        }
    }

    public void bind(IMMessage message, BaseMvpActivity activity, OnLongClickListener longClickListener) {
        // Set before showFace, which passes the activity to the image loader.
        this.activity = activity;
        showFace(message);
        setOnLongClickListener(longClickListener);
        setOnClickListener(new MessageClickListener(message, new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }));
    }
}
