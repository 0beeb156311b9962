/*
 * Resolves the title for a chat screen from the chat id and session type carried by the launching
 * intent. The constructor parses the activity's intent at once, so both fields are set before any
 * title request. loadTitle then builds a team title synchronously, or asks for a peer's display
 * name asynchronously and pushes the result to the view.
 */
package com.zalvolio.sitech.module.chat.chat;

import android.content.Intent;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.zalvolio.sitech.model.nim.message.contentgetter.notificationmessage.NIMNameStringGetter;
import com.zalvolio.sitech.model.nim.userinfo.NIMUserNameGetter;
import com.zalvolio.sitech.presenter.BasePresenter;

public class ChatPresenter extends BasePresenter<ChatContract.View2> implements ChatContract.Presenter {

    private String chatId;
    /**
     * Read from a serializable extra; stays null when the intent lacks "chatType".
     */
    private SessionTypeEnum chatType;

    ChatPresenter(ChatActivity activity) {
        Intent intent = activity.getIntent();
        parseIntent(intent);
    }

    @Override
    public void loadTitle() {
        // A null chatType makes this enum switch throw NullPointerException; session types other
        // than Team and P2P leave the title untouched.
        switch (chatType) {
            case Team:
                String teamTitle = NIMNameStringGetter.getTeamTitle(chatId);
                getView().showTitle(teamTitle);
                break;
            case P2P:
                // The name arrives through a callback, so the title may be set after this method
                // has returned.
                NIMUserNameGetter.getShowName(chatId, chatType, "", new NIMUserNameGetter.OnNameAwarded() {
                    @Override
                    public void onAwarded(String showName) {
                        getView().showTitle(showName);
                    }

                    // On failure the title keeps whatever the view showed before.
                    @Override
                    public void onFailed() {
                    	
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void parseIntent(Intent intent) {
        chatId = intent.getStringExtra("chatId");
        chatType = (SessionTypeEnum) intent.getSerializableExtra("chatType");
    }
}
