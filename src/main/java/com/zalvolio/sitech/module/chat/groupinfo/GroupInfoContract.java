/*
 * Declares the contract between the group settings screen and its presenter: the presenter loads
 * group data and performs top, mute and leave actions, and the view renders rows and reports
 * loading state. Loads use onRequestStart and hideLoading as a counted pair, while toggles use
 * onActionStart and onActionFailed with the switch's ActionListener.
 */
package com.zalvolio.sitech.module.chat.groupinfo;

import com.zalvolio.sitech.model.nim.groupmember.GroupMemberModel;
import com.zalvolio.sitech.presenter.PresenterContract;

import listener.ActionListener;

import java.util.List;

class GroupInfoContract {

    public interface View2 extends mvp.BaseView {
        void showLeaveButton(boolean isOwner);
        
        void showQrCode(int numberOfMembers);

        void showTitle(String title);

        void showGroupName(String groupName);

        void showSelfName(String selfName);

        void showTopSwitch(boolean topState);

        void showMuteSwitch(boolean isMute);

        /**
         * Each call must match an earlier onRequestStart, because the view counts these to decide
         * when to hide the overlay.
         */
        void hideLoading();

        /**
         * Ends an action started with onActionStart on the same listener.
         */
        void onActionFailed(ActionListener l);

        void onRequestStart();

        void onActionStart(ActionListener l);

        void showMembers(List<GroupMemberModel> members, int memberCount);
    }

    public interface Presenter extends PresenterContract<View2> {


        /**
         * Must be called before the other load methods, because the implementation stores the
         * group id here.
         */
        void loadGroupName();

        void toggleTop(ActionListener l);

        void toggleMute(ActionListener l);

        void showLeaveDialog();

        /**
         * Null until a member load has found the team.
         */
        String getCreatorId();

        void loadMembers();

        void loadSelfName();

        void loadTopState();

        void loadMuteState();
    }
}
