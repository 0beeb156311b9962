/*
 * Declares the MVP pair for the contact list. The presenter searches users by keyword and handles
 * a selected list position, while the view shows the IMUserBean list and restores its own Bundle
 * state.
 */
package com.zalvolio.sitech.module.im;

import android.os.Bundle;

import com.zalvolio.sitech.model.bean.IMUserBean;
import com.zalvolio.sitech.presenter.PresenterContract;

import java.util.List;

/**
 *  联系人列表
 */
public class FriendListContract {

    public interface FriendListView extends mvp.BaseView {

        void showFriends(List<IMUserBean> allIMUserBeans);

        void restoreFriendState(Bundle savedInstanceState);
    }

    public interface FriendListPresenter extends PresenterContract<FriendListView> {

        void searchUsers(String word);

        void onFriendSelected(int listPosition);
    }
}
