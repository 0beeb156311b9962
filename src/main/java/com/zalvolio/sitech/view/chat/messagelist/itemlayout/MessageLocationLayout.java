/*
 * Shows a location message as a rounded map snapshot with a description and an address line, and
 * opens the map screen on tap. bind stores the activity and message, sets the listeners, then
 * fills the texts and loads the map image. The map image URL is built from the attachment's
 * longitude and latitude.
 */
package com.zalvolio.sitech.view.chat.messagelist.itemlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gcssloop.widget.RCImageView;
import com.netease.nimlib.sdk.msg.attachment.LocationAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.base.BaseMvpActivity;
import com.zalvolio.sitech.module.bbs.MapPosDisplayActivity;
import com.zalvolio.sitech.util.chat.ChatUtils;
import com.zalvolio.sitech.view.chat.messagelist.MessageClickListener;

public class MessageLocationLayout extends RelativeLayout {

    private RCImageView imageView;
    private TextView descText;
    private TextView addressText;
    private BaseMvpActivity activity;
    private IMMessage message;

    public MessageLocationLayout(Context context) {
        super(context);
        init(context);
    }

    public MessageLocationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MessageLocationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.s_message_item_location_content, this);
        imageView = findViewById(R.id.iv_item_message_image);
        descText = findViewById(R.id.des);
        addressText = findViewById(R.id.addr);
        imageView.setRadius(15);
    }

    private void openMap(IMMessage message, View view) {
        // Passes latitude, longitude and the full, unsplit address string to
        // MapPosDisplayActivity.
        LocationAttachment location = (LocationAttachment) message.getAttachment();
        MapPosDisplayActivity.start(activity, location.getLatitude(), location.getLongitude(), location.getAddress());
    }

    private void loadLocation() {
        try {
            LocationAttachment location = (LocationAttachment) message.getAttachment();
            // The address is split on "_". For example, "A_B" shows A as the description and B as
            // the address, "A" alone hides the address line, and in "A_B_C" the C is not shown.
            String[] split = location.getAddress().split("_");
            if (split != null && split.length > 0) {
                descText.setText(split[0]);
                descText.setVisibility(VISIBLE);
                if (split.length > 1) {
                    addressText.setVisibility(VISIBLE);
                    addressText.setText(split[1]);
                } else {
                    addressText.setVisibility(GONE);
                }
            }
            // 加载图片
            String url = ChatUtils.buildMapUrl(location.getLongitude(), location.getLatitude());
            ChatUtils.loadImageUrlSimple(activity, url, imageView);
        } catch (Exception e) {
            // Any exception, such as a non-location attachment or a null address, is only logged.
            // The texts and map image then stay as inflated.
            e.printStackTrace();
        }
    }

    private void setClickListener(IMMessage message) {
        setOnClickListener(new MessageClickListener(message, view -> {
            openMap(message, view);
        }));
    }

    public void bind(IMMessage message, BaseMvpActivity activity, OnLongClickListener longClickListener) {
        this.activity = activity;
        // loadLocation and openMap read these fields, so they are set before loadLocation runs.
        this.message = message;
        setOnLongClickListener(longClickListener);
        setClickListener(message);
        loadLocation();
    }
}
