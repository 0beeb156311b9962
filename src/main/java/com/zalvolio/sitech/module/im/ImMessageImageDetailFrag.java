/*
 * Shows a collected image message. onCreateView inflates a layout holding an ImageView.
 * loadCollectMessage resolves the stored IM message through ImManager and loads its attachment URL
 * into that view with Glide. Because the lookup answers later, the callback first checks that the
 * host activity is still alive.
 */
package com.zalvolio.sitech.module.im;

import android.app.Activity;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import common.ResultCallback;

import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zalvolio.sitech.R;
import com.bumptech.glide.Glide;
import com.zalvolio.sitech.model.bean.ImCollectMessageBean;

public class ImMessageImageDetailFrag extends BaseCollectFragment {
    private View contentView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field so the asynchronous callback can later find the image view inside it.
        contentView = inflater.inflate(R.layout.layout_im_msg_image_detail, null);
        return contentView;
    }

    @Override
    void loadCollectMessage(Bundle bundle) {
        ImCollectMessageBean.Message message = (ImCollectMessageBean.Message) bundle.getSerializable("data");
        if (message != null) {
            ImManager.findMessageByUuid(message.getCollectMsgId(), message.getSessionId(),
                    message.getMessageType(), message.getPublishTime(), new ResultCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            // The attachment is cast to ImageAttachment below, so a message
                            // carrying any other attachment type throws ClassCastException.
                            IMMessage textMessage = (IMMessage) data;
                            // The page may be gone by the time the lookup answers.
                            Activity activity = getActivity();
                            // Glide refuses to start a load for a destroyed activity, and a
                            // finishing one would discard the image, so the callback stops in
                            // either case.
                            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                                return;
                            }
                            Glide.with(activity)
                                    .load(((ImageAttachment) textMessage.getAttachment()).getUrl())
                                    .into((ImageView) contentView.findViewById(R.id.content));
                        }
                    });
        }
    }
}
