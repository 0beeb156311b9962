/*
 * Drives the group settings screen by loading team data from the NIM SDK and helper getters, and
 * by running the top, mute, quit and dismiss actions. loadGroupName stores the group id from the
 * activity's intent, so the other loads and actions depend on it having run first. loadMembers
 * also sets the creator id and owner flag, which later choose between quitting and dismissing.
 * Async replies reach the view only through guard helpers that check the activity is still alive.
 * Successful top and mute changes are posted as EventBus events, which the activity and other
 * screens use to sync their switches.
 */
package com.zalvolio.sitech.module.chat.groupinfo;

import android.os.Bundle;
import android.view.View;

import cn.talririx.library.common.view.CommonDialog;

import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.zalvolio.sitech.model.nim.event.NIMRelationEvent;
import com.zalvolio.sitech.model.nim.groupinfo.NIMTeamInfoGetter;
import com.zalvolio.sitech.model.nim.groupmember.GroupMemberConverter;
import com.zalvolio.sitech.model.nim.groupmember.GroupMemberModel;
import com.zalvolio.sitech.model.nim.groupmember.NIMMemberInfoGetter;
import com.zalvolio.sitech.model.nim.message.contentgetter.notificationmessage.NIMNameStringGetter;
import com.zalvolio.sitech.module.im.ImManager;
import com.zalvolio.sitech.presenter.BasePresenter;
import com.zalvolio.sitech.util.ToastUtils;

import app.session.UserInfoStore;

import listener.ActionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import app.util2.Logger2;

import common.ResultCallback;
import common.StringUtils;
import common.ThreadUtils;

public class GroupInfoPresenter extends BasePresenter<GroupInfoContract.View2>
        implements GroupInfoContract.Presenter {
    /**
     * Set only by loadGroupName.
     */
    private String groupId;
    private String creatorId;
    /**
     * Cached top and mute states; each toggle sends the opposite of this value and flips it only
     * after the request succeeds.
     */
    private boolean isTop;
    private boolean isMute;
    /**
     * False until loadMembers finds the team; it decides the dialog shown by showLeaveDialog.
     */
    private boolean isOwner;
    /**
     * Kept so callbacks can check isDestroyed before touching the view, and so the activity can be
     * finished after leaving the group.
     */
    private GroupInfoActivity activity;

    GroupInfoPresenter(GroupInfoActivity activity) {
        this.activity = activity;
    }

    /**
     * Each guard helper returns early once the activity is gone, so late SDK replies do not call
     * into a dead view.
     */
    private void notifyTopState() {
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        getView().showTopSwitch(isTop);
    }

    /**
     * On success the screen closes and a leave.group event carrying the group id is posted for
     * other screens; on failure the dialog stays open and a toast shows the error code.
     */
    private void quitGroup(CommonDialog commonDialog, View view) {
        NIMSDK.getTeamService().quitTeam(groupId).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                activity.finish();
                Bundle bundle = new Bundle();
                bundle.putString("groupId", groupId);
                EventBus.getDefault().post(new NIMRelationEvent("com.zalvolio.sitech.chat.leave.group", bundle));
                commonDialog.dismissIfShowing();
            }

            @Override
            public void onFailed(int code) {
                getView().showToast5("退出群聊失败" + code);
            }

            @Override
            public void onException(Throwable exception) {
                getView().showToast5("退出群聊失败");
            }
        });
    }

    private void dismissGroup(CommonDialog commonDialog, View view) {
        NIMSDK.getTeamService().dismissTeam(groupId).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                activity.finish();
                Bundle bundle = new Bundle();
                bundle.putString("groupId", groupId);
                EventBus.getDefault().post(new NIMRelationEvent("com.zalvolio.sitech.chat.leave.group", bundle));
                commonDialog.dismissIfShowing();
            }

            @Override
            public void onFailed(int code) {
                getView().showToast5("解散群聊失败" + code);
            }

            @Override
            public void onException(Throwable exception) {
                getView().showToast5("解散群聊失败");
            }
        });
    }

    /**
     * Pairs with showLoading; the guard skips both once the activity is destroyed, which keeps the
     * view's counter from changing after teardown.
     */
    private void hideLoading() {
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        getView().hideLoading();
    }

    private void notifyActionFailed(ActionListener l) {
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        getView().onActionFailed(l);
    }

    private void showLoading() {
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        getView().onRequestStart();
    }

    private void notifyActionStart(ActionListener l) {
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        getView().onActionStart(l);
    }

    @Override
    public void loadMuteState() {
        NIMTeamInfoGetter.getTeamInfo(groupId, new NIMTeamInfoGetter.OnTeamInfoAwarded() {
            @Override
            public void onAwarded(Team team) {
                // Only the Mute notify type counts as muted; any other type shows the switch off.
                isMute = team.getMessageNotifyType() == TeamMessageNotifyTypeEnum.Mute;
                getView().showMuteSwitch(isMute);
            }

            // On failure no mute row is added at all.
            @Override
            public void onFailed() {

            }
        });
    }

    @Override
    public void loadGroupName() {
        // Reads the same "group_id" extra that GroupInfoActivity.start writes.
        groupId = activity.getIntent().getStringExtra("group_id");
        String teamName = NIMNameStringGetter.getTeamName(groupId);
        getView().showGroupName(teamName);
    }

    @Override
    public void toggleTop(ActionListener l) {
        notifyActionStart(l);
        // Requests the opposite of the cached state; the cache is only flipped in onSuccess.
        ImManager.setConversationTop(groupId, !isTop, new ResultCallback() {
            @Override
            public void onFailure(Object o) {
                notifyActionFailed(l);
                super.onFailure(o);
            }

            @Override
            public void onSuccess(Object o) {
                // The new state is posted under "istop.change" with the chat id, which the
                // activity matches against its own group id.
                isTop = !isTop;

                notifyActionFailed(l);
                Bundle bundle = new Bundle();
                bundle.putString("chatId", groupId);
                bundle.putBoolean("isTop", isTop);
                EventBus.getDefault().post(
                        new NIMRelationEvent("com.zalvolio.sitech.chat.istop.change", bundle));
            }
        });
    }

    @Override
    public void toggleMute(ActionListener l) {
        notifyActionStart(l);
        // Example: when isMute is true the request sets All, and when it is false it sets Mute;
        // isMute is flipped after the request succeeds.
        NIMSDK.getTeamService().muteTeam(groupId, isMute ? TeamMessageNotifyTypeEnum.All
                : TeamMessageNotifyTypeEnum.Mute).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                isMute = !isMute;
                if (isMute) {
                    ToastUtils.showToastMessage(activity, "设置消息免打扰成功");
                } else {
                    ToastUtils.showToastMessage(activity, "取消消息免打扰成功");
                }
                Bundle bundle = new Bundle();
                bundle.putString("chatId", groupId);
                bundle.putBoolean("isMute", isMute);
                // Posted so the activity's event handler, and any other subscriber, can set the
                // mute switch to the confirmed state.
                EventBus.getDefault().post(
                        new NIMRelationEvent("com.zalvolio.sitech.chat.ismute.change", bundle));

                notifyActionFailed(l);
            }

            @Override
            public void onFailed(int code) {
                notifyActionFailed(l);
            }

            @Override
            public void onException(Throwable exception) {
                notifyActionFailed(l);
            }
        });
    }

    @Override
    public void showLeaveDialog() {
        CommonDialog commonDialog = new CommonDialog(activity);
        commonDialog.showCancelButton();
        // isOwner comes from the last successful loadMembers, so the dialog matches the leave
        // button text shown then.
        if (!isOwner) {
            commonDialog.setTitleText("退出群聊");
            commonDialog.setContentText("退出后不会通知群聊中其他成员，且不会再接收此群聊消息");
            commonDialog.setOkButton("确认", (view) -> {
                quitGroup(commonDialog, view);
            });
        } else {
            commonDialog.setTitleText("解散群聊");
            commonDialog.setContentText("是否要解散群聊");
            commonDialog.setOkButton("确认", (view) -> {
                dismissGroup(commonDialog, view);
            });
        }
        commonDialog.show();
    }

    @Override
    public String getCreatorId() {
        return creatorId;
    }

    @Override
    public void loadMembers() {
        // Counted loading: every path in the callback below calls hideLoading exactly once.
        showLoading();
        NIMSDK.getTeamService().queryMemberList(groupId).setCallback(new RequestCallback<List<TeamMember>>() {
            @Override
            public void onSuccess(List<TeamMember> members) {
                hideLoading();
                Logger2.info("xt_log","members.size = "+members.size());
                // Reads the team from local data after the member query; when it returns null,
                // creatorId and isOwner keep their previous values.
                Team team = NIMSDK.getTeamService().queryTeamBlock(groupId);
                if (team != null) {
                    creatorId = team.getCreator();
                    // The owner is the team creator compared with the logged-in user's id.
                    if (team.getCreator().equals(UserInfoStore.getInstance().getUser().getUserId())) {
                        isOwner = true;
                    } else {
                        isOwner = false;
                    }
                }
                // 根据member列表构建accounts
                List<String> accounts = new ArrayList<>();
                // Keyed by account, so a repeated account keeps only the last member in the map,
                // while the accounts list keeps every entry.
                Map<String, TeamMember> memberMap = new HashMap<>();
                for (TeamMember member : members) {
                    accounts.add(member.getAccount());
                    memberMap.put(member.getAccount(), member);
                }

                // 根据memberMap构建GroupMemberModels
                List<GroupMemberModel> models = GroupMemberConverter
                        .createMemberModels(memberMap, creatorId, true);
                // The guard is checked after the state fields are updated, so a destroyed activity
                // still leaves creatorId and isOwner current.
                if (activity != null && !activity.isDestroyed()) {
                    getView().showMembers(models, members.size());
                    getView().showLeaveButton(isOwner);
                    // Example: 7 members gives the title "群聊信息(7)", and the QR row receives 7 as
                    // the member count.
                    getView().showTitle("群聊信息(" + accounts.size() + ")");
                    getView().showQrCode(accounts.size());
                }
            }

            @Override
            public void onFailed(int code) {
                hideLoading();
                Logger2.error("group_chat", "获取信息失败:" + code);
            }

            @Override
            public void onException(Throwable exception) {
                hideLoading();
                Logger2.error("group_chat", "获取信息失败:" + exception);
            }
        });
    }

    @Override
    public void loadSelfName() {
        showLoading();
        NIMMemberInfoGetter.getMemberInfo(groupId,
                UserInfoStore.getInstance().getUser().getUserId(),
                new NIMMemberInfoGetter.OnGroupMemberAwarded() {
                    @Override
                    public void onAwarded(TeamMember member) {
                        hideLoading();
                        if (activity == null || activity.isDestroyed()) {
                            return;
                        }
                        // An empty or missing team nickname shows the "not set" text instead.
                        if (!StringUtils.isEmpty(member.getTeamNick())) {
                            getView().showSelfName(member.getTeamNick());
                        } else {
                            getView().showSelfName("未设置");
                        }
                    }

                    @Override
                    public void onFailed() {
                        hideLoading();
                        // Failure also shows the "not set" text, so the row is always added.
                        getView().showSelfName("未设置");
                    }
                });
    }

    @Override
    public void loadTopState() {
        // Read synchronously, then the view update is handed to the main thread through
        // ThreadUtils.
        isTop = ImManager.isTopSession(groupId);
        ThreadUtils.runOnMainThread(() -> notifyTopState());
    }
}
