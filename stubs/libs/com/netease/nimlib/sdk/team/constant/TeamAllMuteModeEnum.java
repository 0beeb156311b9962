// Stand-in for the NIM SDK (com.netease.nimlib): in-process, no server.
package com.netease.nimlib.sdk.team.constant;

/** A team's all-members mute: lifted, or on. */
public enum TeamAllMuteModeEnum {
    Cancel, MuteAll
}
