/*
 * Forwards each click unchanged to the listener given at construction, and keeps the message it
 * was built for in a field.
 */
package com.zalvolio.sitech.view.chat.messagelist;

import android.view.View;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public class MessageClickListener implements View.OnClickListener{

    private IMMessage message;
    private View.OnClickListener listener;

    public MessageClickListener(IMMessage message, View.OnClickListener onClickListener) {
        this.message = message;
        this.listener = onClickListener;
    }

    @Override
    public void onClick(View view) {
        listener.onClick(view);
    }
}
