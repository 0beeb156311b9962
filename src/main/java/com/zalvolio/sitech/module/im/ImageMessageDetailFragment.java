/*
 * Detail fragment for a collected image message. It reads the message bean from the "data"
 * argument and looks up the IM message by collect id, session id, type and publish time. It then
 * loads the attachment's URL into the content image with Glide, but only while the host activity
 * is still alive.
 */
package com.zalvolio.sitech.module.im;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.ImCollectMessageBean;

import common.ResultCallback;

/**
 * 图片消息
 */
public class ImageMessageDetailFragment extends BaseCollectFragment {
    private View contentView;

    @Override
    void loadCollectMessage(Bundle bundle) {
        // The "data" entry must hold an ImCollectMessageBean.Message; when it is absent no lookup
        // is made.
        ImCollectMessageBean.Message messageBean = (ImCollectMessageBean.Message) bundle.getSerializable("data");
        if (messageBean != null) {
            ImManager.findMessageByUuid(messageBean.getCollectMsgId(), messageBean.getSessionId(), messageBean.getMessageType(), messageBean.getPublishTime(), new ResultCallback() {
                @Override
                public void onSuccess(Object successObj) {
                    IMMessage message = (IMMessage) successObj;
                    // The cast assumes an image attachment; the container activity picks this
                    // fragment only for image-type messages.
                    ImageAttachment imageAttachment = (ImageAttachment) message.getAttachment();
                    // The page may be gone by the time the lookup answers.
                    Activity activity = getActivity();
                    if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                        return;
                    }
                    // Glide refuses to start a load for a destroyed activity, which is why the
                    // check above returns first. The image view is looked up in the contentView
                    // created by onCreateView.
                    com.bumptech.glide.Glide.with(activity).load(imageAttachment.getUrl()).into((ImageView) contentView.findViewById(R.id.content));
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, and the view is kept for the lookup callback above.
        contentView = inflater.inflate(R.layout.layout_im_msg_image_detail, null);
        return contentView;
    }
}
