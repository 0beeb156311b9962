// Stand-in for the NIM SDK (com.netease.nimlib): in-process, no server.
package com.netease.nimlib.sdk.team.constant;

public enum TeamInviteModeEnum {
    All
}
