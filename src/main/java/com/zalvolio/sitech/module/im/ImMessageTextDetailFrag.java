/*
 * Shows a collected text message. onCreateView inflates a layout holding a TextView, and
 * loadCollectMessage resolves the stored IM message through ImManager from the bundle's "data"
 * entry. It then writes the message content into that TextView.
 */
package com.zalvolio.sitech.module.im;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import common.ResultCallback;

import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.ImCollectMessageBean;

public class ImMessageTextDetailFrag extends BaseCollectFragment {
    private View contentView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.layout_im_msg_text_detail, null);
        return contentView;
    }

    @Override
    void loadCollectMessage(Bundle bundle) {
        // A missing "data" entry skips the lookup entirely, leaving the TextView with its layout
        // default.
        ImCollectMessageBean.Message message = (ImCollectMessageBean.Message) bundle.getSerializable("data");
        if (message != null) {
            ImManager.findMessageByUuid(message.getCollectMsgId(), message.getSessionId(),
                    message.getMessageType(), message.getPublishTime(), new ResultCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            IMMessage textMessage = (IMMessage) data;
                            // contentView is assigned in onCreateView, so the callback depends on
                            // that view having been created before the lookup answers.
                            TextView textView = contentView.findViewById(R.id.content);
                            textView.setText(textMessage.getContent());
                        }
                    });
        }
    }
}
