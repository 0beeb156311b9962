// Stand-in for the NIM SDK (com.netease.nimlib): in-process, no server.
package com.netease.nimlib.sdk.msg.constant;

public enum NotificationType {
    InviteMember, KickMember, LeaveTeam, UpdateTeam, DismissTeam, PassTeamApply, TransferOwner, AddTeamManager,
    RemoveTeamManager, AcceptInvite, MuteTeamMember
}
