/*
 * Shows an image message as a rounded thumbnail and opens it in the full-screen viewer on tap.
 * bind stores the activity and message, sets the long-click and click listeners, then loads the
 * picture. The picture comes from the local file when there is one, else from the thumbnail URL.
 */
package com.zalvolio.sitech.view.chat.messagelist.itemlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.gcssloop.widget.RCImageView;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.nim.InvalidTypeException;
import com.zalvolio.sitech.model.nim.message.contentgetter.NIMImageGetter;
import com.zalvolio.sitech.module.base.BaseMvpActivity;
import com.zalvolio.sitech.util.chat.ChatUtils;
import com.zalvolio.sitech.view.chat.messagelist.MessageClickListener;

import java.util.ArrayList;
import java.util.List;

import common.StringUtils;

public class MessageImageLayout extends RelativeLayout {

    private RCImageView imageView;
    private BaseMvpActivity activity;
    private IMMessage message;

    public MessageImageLayout(Context context) {
        super(context);
        init(context);
    }

    public MessageImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MessageImageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.s_message_item_image_content, this);
        imageView = findViewById(R.id.iv_item_message_image);
        imageView.setRadius(15);
    }

    /**
     * Passes a one-element list with position -1. The viewer therefore shows only this image,
     * stays on its first page, and offers no swiping to neighbours.
     */
    private void openImage(IMMessage message, View view) {
        List<IMMessage> messages = new ArrayList<>();
        messages.add(message);
        ChatUtils.showImages(activity, messages, -1);
    }

    private void loadImage() {
        try {
            NIMImageGetter getter = new NIMImageGetter(message);
            // A null or empty path falls back to the thumbnail URL.
            if (!StringUtils.isEmpty(getter.getPath())) {
                ChatUtils.loadImageFile(activity, getter.getPath(), imageView);
            } else {
                ChatUtils.loadImageUrlWithListener(activity, getter.getThumbUrl(), imageView);
            }
        } catch (InvalidTypeException e) {
            e.printStackTrace();
        }
    }

    private void setClickListener(IMMessage message) {
        setOnClickListener(new MessageClickListener(message, view -> {
            openImage(message, view);
        }));
    }

    public void bind(IMMessage message, BaseMvpActivity activity, OnLongClickListener longClickListener) {
        this.activity = activity;
        // Both fields are set before loadImage, which reads them rather than taking arguments.
        this.message = message;
        setOnLongClickListener(longClickListener);
        setClickListener(message);
        loadImage();
    }
}
