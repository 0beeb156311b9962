/*
 * Inflates the audio detail layout. When the base fragment supplies a bundle, it looks up the
 * collected IM message through ImManager using its collect id, session id, type and publish time.
 * The lookup answers asynchronously, handing the message to the callback as an IMMessage.
 */
package com.zalvolio.sitech.module.im;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import common.ResultCallback;

import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.ImCollectMessageBean;

public class ImMessageAudioDetailFrag extends BaseCollectFragment {
    private  View contentView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout_ attributes on the layout's root element are not applied.
        contentView = inflater.inflate(R.layout.layout_im_msg_audio_detail, null);
        return contentView;
    }

    @Override
    void loadCollectMessage(Bundle bundle) {
        // The "data" entry must be a serialized ImCollectMessageBean.Message. A missing entry
        // skips the lookup, and a value of another type throws ClassCastException.
        ImCollectMessageBean.Message message = (ImCollectMessageBean.Message) bundle.getSerializable("data");
        if (message != null) {
            ImManager.findMessageByUuid(message.getCollectMsgId(), message.getSessionId(),
                    message.getMessageType(), message.getPublishTime(), new ResultCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            IMMessage audioMessage = (IMMessage) data;//获取到消息体
                        }
                    });
        }
    }
}
