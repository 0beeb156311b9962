/*
 * Resolves the name to show for an account. getShowName works through callbacks: in a P2P session
 * it prefers the friend alias and then the profile name from NIMUserInfoGetter. In a Team session
 * it prefers the member's team nick and otherwise reruns itself as P2P. The Block methods answer
 * synchronously from SDK data, replacing the current user's own account with a fixed label and
 * otherwise trying alias, team nick, then profile name.
 */
package com.zalvolio.sitech.model.nim.userinfo;

import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.zalvolio.sitech.model.nim.groupmember.NIMMemberInfoGetter;

import app.session.UserInfoStore;

import common.StringUtils;

public class NIMUserNameGetter {


    /**
     * key is the team id and is read only for Team sessions; session types other than P2P and Team
     * get no callback.
     */
    public static void getShowName(String yxAccount, SessionTypeEnum sessionType, String key, OnNameAwarded onNameAwarded) {
        if (sessionType == SessionTypeEnum.P2P) {
            Friend friendByAccount = NIMSDK.getFriendService().getFriendByAccount(yxAccount);
            if (friendByAccount != null && StringUtils.isNotEmpty(friendByAccount.getAlias())) {
                onNameAwarded.onAwarded(friendByAccount.getAlias());
            } else {
                NIMUserInfoGetter.getUserInfo(yxAccount, new NIMUserInfoGetter.OnUserInfoAwarded() {
                    @Override
                    public void onAwarded(NimUserInfo userInfo) {
                        onNameAwarded.onAwarded(userInfo.getName());
                    }

                    @Override
                    public void onFailed() {
                        onNameAwarded.onFailed();
                    }
                });
            }
        } else if (sessionType == SessionTypeEnum.Team) {
            // Here a team nick wins over a friend alias, while getShowNameWithOutMeBlock checks
            // the alias first.
            NIMMemberInfoGetter.getMemberInfo(key, yxAccount, new NIMMemberInfoGetter.OnGroupMemberAwarded() {
                @Override
                public void onAwarded(TeamMember teamMember) {
                    if (teamMember != null && StringUtils.isNotEmpty(teamMember.getTeamNick())) {
                        onNameAwarded.onAwarded(teamMember.getTeamNick());
                    } else {
                        // Passing P2P with a null key makes the recursion stop after one level,
                        // since the P2P branch never reads key.
                        NIMUserNameGetter.getShowName(yxAccount, SessionTypeEnum.P2P, null, onNameAwarded);
                    }
                }

                @Override
                public void onFailed() {
                    NIMUserNameGetter.getShowName(yxAccount, SessionTypeEnum.P2P, null, onNameAwarded);
                }
            });
        }
    }

    public static String getShowNameBlock(String yxAccount, String teamId) {
        // The comparison uses the user id from UserInfoStore, so a logged-in user must be present
        // there.
        if (StringUtils.isNotEmpty(yxAccount) && yxAccount.equals(UserInfoStore.getInstance().getUser().getUserId())) {
            return "我";
        }
        return getShowNameWithOutMeBlock(yxAccount, teamId);
    }

    public static String getShowNameWithOutMeBlock(String yxAccount, String teamId) {
        Friend friendByAccount = NIMSDK.getFriendService().getFriendByAccount(yxAccount);
        if (friendByAccount != null && StringUtils.isNotEmpty(friendByAccount.getAlias())) {
            return friendByAccount.getAlias();
        }
        if (StringUtils.isNotEmpty(teamId)) {
            TeamMember teamMember = NIMSDK.getTeamService().queryTeamMemberBlock(teamId, yxAccount);
            if (teamMember != null && StringUtils.isNotEmpty(teamMember.getTeamNick())) {
                return teamMember.getTeamNick();
            }
        }
        UserInfo userInfo = NIMSDK.getUserService().getUserInfo(yxAccount);
        if (userInfo != null) {
            return userInfo.getName();
        } else {
            // An empty string, not null, comes back when no alias, team nick or profile is found.
            return "";
        }
    }

    public interface OnNameAwarded {
        void onAwarded(String name);

        void onFailed();
    }
}
