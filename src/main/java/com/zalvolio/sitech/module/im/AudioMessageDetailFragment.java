/*
 * Detail fragment for a collected audio message. It reads the serialized message bean from the
 * "data" argument, looks up the IM message through ImManager.findMessageByUuid using the collect
 * id, session id, type and publish time, and inflates the audio detail layout.
 */
package com.zalvolio.sitech.module.im;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.ImCollectMessageBean;

import common.ResultCallback;

/**
 * 音频消息
 */
public class AudioMessageDetailFragment extends BaseCollectFragment {
    private View contentView;

    @Override
    void loadCollectMessage(Bundle bundle) {
        // The "data" entry must hold an ImCollectMessageBean.Message; when it is absent the lookup
        // is skipped.
        ImCollectMessageBean.Message messageBean = (ImCollectMessageBean.Message) bundle.getSerializable("data");
        if (messageBean != null) {
            ImManager.findMessageByUuid(messageBean.getCollectMsgId(), messageBean.getSessionId(), messageBean.getMessageType(), messageBean.getPublishTime(), new ResultCallback() {
                @Override
                public void onSuccess(Object successObj) {
                    IMMessage message = (IMMessage) successObj;


                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root is not attached to the container here.
        contentView = inflater.inflate(R.layout.layout_im_msg_audio_detail, null);


        return contentView;
    }
}
