/*
 * Shows the text of a collected IM message. onCreateView inflates the layout into rootView, then
 * loadCollectMessage looks up the message and writes its content into the content TextView.
 */
package com.zalvolio.sitech.module.im;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.ImCollectMessageBean;

import common.ResultCallback;

/**
 * 文本消息显示
 */
public class MessageTextDetailFragment extends BaseCollectFragment {
    private View rootView;

    @Override
    void loadCollectMessage(Bundle data) {
        // When nothing is stored under "data", no lookup runs and the view stays empty.
        ImCollectMessageBean.Message collectMsg = (ImCollectMessageBean.Message) data.getSerializable("data");
        if (collectMsg != null)
            ImManager.findMessageByUuid(collectMsg.getCollectMsgId(), collectMsg.getSessionId(),
                    collectMsg.getMessageType(), collectMsg.getPublishTime(), new ResultCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            // Runs only on success and needs rootView from onCreateView, since the
                            // TextView is found through it.
                            IMMessage message = (IMMessage) data;
                            TextView tv = rootView.findViewById(R.id.content);
                            tv.setText(message.getContent());
                        }
                    });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_im_msg_text_detail, null);
        return rootView;
    }
}
