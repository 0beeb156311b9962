/*
 * Defines a user profile contract. The presenter pages the user's posts, changes the follow state,
 * and opens the follower or fan lists from a Context and the user's counts. The view shows the
 * posts and the UserAllNum stats, navigates and hides loading.
 */
package com.zalvolio.sitech.module.bbs;

import android.content.Context;

import mvp.BaseView;

import com.zalvolio.sitech.model.bean.BBSBean;
import com.zalvolio.sitech.model.bean.UserAllNum;
import com.zalvolio.sitech.presenter.PresenterContract;

import java.util.ArrayList;

public class UserStatsContract {
    public interface UserStatsPresenter extends PresenterContract<UserStatsView> {
        void loadUserPosts(String userId, int page, int pageSize, boolean canReplace);
        void updateFollow(String userId, boolean isFollowed);
        void openFollowers(Context context, UserAllNum.Data data);
        void openFans(Context context, UserAllNum.Data data);
    }

    public interface UserStatsView extends BaseView {
        void showUserPosts(ArrayList<BBSBean> bbsList);
        void showUserStats(UserAllNum entity);
        void navigateTo(Class target);
        void hideLoading();
    }
}
