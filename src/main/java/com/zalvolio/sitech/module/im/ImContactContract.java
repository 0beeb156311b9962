/*
 * Declares the contracts for the contact list and its selection mode. ImContactPresenter is bound
 * to ImContactView through PresenterView and feeds it user lists, errors, load state and the page
 * index. ImContactView shows search results and recent users and opens sessions or chats.
 * ImContactSelectView extends ImContactPresenter, so an implementer must also supply every
 * presenter method.
 */
package com.zalvolio.sitech.module.im;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.zalvolio.sitech.model.bean.IMUserBean;
import com.zalvolio.sitech.model.bean.IMUserBeanExGroupSelect;
import com.zalvolio.sitech.presenter.PresenterView;

import java.util.List;

/**
 * 联系人列表契约类
 */
public class ImContactContract {

    public interface ImContactPresenter extends PresenterView<ImContactView> {
        void updateUsers(List<? extends IMUserBean> userInfos);

        void showUserList(List<? extends IMUserBean> data);

        void showError(String msg);

        void onLoadState(int loadState);

        void setPageIndex(int pageIndex);

        /**
         * Takes a user list and returns a filtered one; the wildcard types let lists of any
         * IMUserBean subtype pass in and out.
         */
        List<? extends IMUserBean> filterUsers(List<? extends IMUserBean> list);
    }

    public interface ImContactView extends mvp.BaseView {
        void showSearchResults(List<? extends IMUserBean> data);

        void showRecentUsers(List<? extends IMUserBean> data);

        void onSessionOpened(SessionTypeEnum sessionType, String userId);

        void startChatWith(String account);

        void showToast(String msg);

        void setMuted(String userId, boolean isMuted);

    }

    //--------------------------------------------------------------------与选择相关

    public interface ImContactSelectView extends ImContactPresenter {

        void showGroupSelect(List<IMUserBeanExGroupSelect> users);

        void setSelectedIndex(int selectedIndex);

        void showMembers(List members);

        int getSelectedCount();

        void onConfirm();

    }

}
