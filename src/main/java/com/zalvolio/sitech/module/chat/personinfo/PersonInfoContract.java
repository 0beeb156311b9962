/*
 * Declares the view and presenter interfaces for the person-info screen. The presenter runs
 * follow, blacklist, pin-to-top and report requests for one user. It reports results back through
 * the view's state and loading callbacks.
 */
package com.zalvolio.sitech.module.chat.personinfo;

import com.zalvolio.sitech.presenter.PresenterContract;

import mvp.BaseView;

import listener.ActionListener;

class PersonInfoContract {

    public interface PersonInfoView extends BaseView {

        void onRequestStart();

        /**
         * The presenter passes the same listener it later gives to dismissLoading for that
         * request.
         */
        void showLoading(final ActionListener actionListener);

        void dismissLoading(final ActionListener actionListener);

        void hideLoading();

        void showFollowState(int state);

        void showBlackState(boolean isBlack);

        void showTopState(boolean isTop);

    }

    public interface PersonInfoPresenter extends PresenterContract<PersonInfoView> {

        void loadUserInfo();

        void loadBlackState();

        void toggleFollow(ActionListener actionListener);

        void toggleBlack();

        void toggleTop(ActionListener actionListener);

        void loadTopState();

        void reportUser(ActionListener actionListener);

    }

}
