// Stand-in for the NIM SDK (com.netease.nimlib): in-process, no server.
package com.netease.nimlib.sdk.team.constant;

public enum TeamFieldEnum {
    undefined, Name, ICON, Introduce, Announcement, Extension, Ext_Server_Only, VerifyType, BeInviteMode, InviteMode,
    TeamUpdateMode, TeamExtensionUpdateMode, MaxMemberCount, AllMute;

    public int getValue() {
        return ordinal();
    }
}
