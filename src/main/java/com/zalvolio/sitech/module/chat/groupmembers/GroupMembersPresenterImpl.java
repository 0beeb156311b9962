/*
 * Loads a group's members from the NIM team service and hands them to the group members view.
 * loadMembers signals the view that a request started. On success it reads the group's creator,
 * converts the members into display models, and sets the list and a counted title. On failure or
 * exception it only ends the loading state and logs the code or exception. Each call into the view
 * from the callbacks first checks that the activity exists and is not destroyed.
 */
package com.zalvolio.sitech.module.chat.groupmembers;

import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.zalvolio.sitech.model.nim.groupmember.GroupMemberConverter;
import com.zalvolio.sitech.model.nim.groupmember.GroupMemberModel;
import com.zalvolio.sitech.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util2.Logger2;

public class GroupMembersPresenterImpl extends BasePresenter<GroupMembersContract.GroupMembersView> implements GroupMembersContract.GroupMembersPresenter {

    /**
     * Request counter for beginLoading and endLoading; the indicator is hidden on the UI thread
     * only when it returns to zero.
     */
    private int pendingCount = 0;

    private void beginLoading() {
        activity.runOnUiThread(() -> {
            showLoadingOnUi();

        });

        pendingCount++;
    }

    private void endLoading() {
        pendingCount--;
        if (pendingCount == 0) {
            activity.runOnUiThread(() -> {
                hideLoadingOnUi();
            });
        }
    }

    private void hideLoadingOnUi() {
        getView().setLoadingVisible(false);
    }

    private void showLoadingOnUi() {
        getView().setLoadingVisible(true);

    }

    /**
     * Skipped when the activity is gone, so a callback arriving after the screen closed does not
     * touch its view.
     */
    private void hideLoadingIfAlive() {

        if (activity != null && !activity.isDestroyed()) {
            getView().hideLoading();
        }
    }

    private void showLoadingIfAlive() {
        if (activity != null && !activity.isDestroyed()) {
            getView().onRequestStart();
        }
    }

    private GroupMembersActivity activity;

    private String groupId;

    private String creatorId;

    private boolean isLoaded;

    GroupMembersPresenterImpl(GroupMembersActivity activity) {
        this.activity = activity;
        // Reads the same group_id extra the activity reads, so both hold the same id.
        this.groupId = activity.getIntent().getStringExtra("group_id");
    }

    @Override
    public String getGroupId() {
        return groupId;
    }

    @Override
    public void loadMembers() {
        showLoadingIfAlive();
        NIMSDK.getTeamService().queryMemberList(groupId).setCallback(new RequestCallback<List<TeamMember>>() {
            @Override
            public void onSuccess(List<TeamMember> members) {
                hideLoadingIfAlive();
                //其次获取群主ID
                Team team = NIMSDK.getTeamService().queryTeamBlock(groupId);
                if (team != null) {
                    creatorId = team.getCreator();
                }
                List<String> accounts = new ArrayList<>();

                // Keyed by account, so repeated accounts collapse into one entry while the
                // accounts list still counts each; three members give the title 群聊消息(3).
                Map<String, TeamMember> teams = new HashMap<>();

                for (TeamMember member : members) {
                    accounts.add(member.getAccount());
                    teams.put(member.getAccount(), member);
                }

                List<GroupMemberModel> models = GroupMemberConverter.createMemberModels(teams, creatorId, false);
                if (activity != null && !activity.isDestroyed()) {
                    getView().showMembers(models);
                    getView().showTitle("群聊消息(" + accounts.size() + ")");

                }
            }

            @Override
            public void onFailed(int code) {
                hideLoadingIfAlive();
                Logger2.e("group_chat", "获取信息失败:" + code);
            }

            @Override
            public void onException(Throwable exception) {
                hideLoadingIfAlive();
                Logger2.e("group_chat", "获取信息失败:" + exception);
            }
        });


    }
}
