/*
 * Declares the two halves of the chat screen's MVP pair: the presenter reads the launching intent
 * and loads a title, and the view displays that title and message lists.
 */
package com.zalvolio.sitech.module.chat.chat;

import android.content.Intent;

import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zalvolio.sitech.presenter.PresenterContract;

import java.util.List;

// 该类包括View接口和Presenter接口
class ChatContract {
    /**
     * Bound to View2 through PresenterContract; parseIntent must run before loadTitle, because
     * loadTitle branches on the session type that parseIntent stores.
     */
    public interface Presenter extends PresenterContract<View2> {

        void parseIntent(Intent intent);

        void loadTitle();
    }
    
    public interface View2 extends mvp.BaseView {

        void showTitle(String title);

        void showMessages(List<IMMessage> messages, boolean showNotice);
    }
}
