/*
 * Declares the MVP pair for the chat history screen. The view renders adverts, the chat list,
 * loading state, swipe rows and toasts. The presenter is bound to that view through
 * PresenterContract; it loads or clears history, sends text and location, and saves and restores
 * its state through Bundles.
 */
package com.zalvolio.sitech.module.im;

import android.os.Bundle;

import com.zalvolio.sitech.model.bean.ChatExBean;
import com.zalvolio.sitech.model.bean.adv_recommend.AdvV2;
import com.zalvolio.sitech.presenter.PresenterContract;

import java.util.List;

/**
 * 与历史聊天相关的一个页面（view）
 */
public class ChatContract {

    public interface ChatView extends mvp.BaseView {
        void showAdvert(AdvV2 advV2);

        void showChatList(List<ChatExBean> beans);

        void showLoading(boolean show);

        void hideLoading();

        void closeSwipeItems();

        void showToast(String msg);
    }

    public interface ChatPresenter extends PresenterContract<ChatView> {
        /**
         * Tab indices 0, 1 and 2 for the all, recent and group tabs.
         */
        int TAB_ALL = 0;
        int TAB_RECENT = 1;
        int TAB_GROUP = 2;

        void loadChatHistory();

        void clearHistory();

        void saveState(Bundle outState);

        void setScrollPosition(int position);

        void onItemClick(int position);

        void sendText(String content);

        void sendLocation(String address);

        void setUnreadCount(int number);

        void setMessageType(int type);

        void onArguments(Bundle arguments);

        void restoreState(Bundle savedInstanceState);

        void setLoadMode(int loadMode);
    }

}
