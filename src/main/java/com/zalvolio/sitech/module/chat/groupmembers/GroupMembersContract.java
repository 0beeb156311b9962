/*
 * Pairs the group members screen with its presenter: the view receives the title, the member list
 * and loading start and end signals, while the presenter exposes the group id and starts the
 * member query.
 */
package com.zalvolio.sitech.module.chat.groupmembers;

import com.zalvolio.sitech.model.nim.groupmember.GroupMemberModel;
import com.zalvolio.sitech.presenter.PresenterContract;

import java.util.List;

import mvp.BaseView;

class GroupMembersContract {

    public interface GroupMembersView extends BaseView {
        void showTitle(String title);

        void showMembers(List<GroupMemberModel> accounts);

        void onRequestStart();

        void hideLoading();
    }

    public interface GroupMembersPresenter extends PresenterContract<GroupMembersView> {

        String getGroupId();

        void loadMembers();
    }
}
