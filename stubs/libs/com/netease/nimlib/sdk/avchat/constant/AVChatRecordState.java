// Stand-in for the NIM SDK (com.netease.nimlib): in-process, no server.
package com.netease.nimlib.sdk.avchat.constant;

/** How a call ended, as its record message shows it. */
public enum AVChatRecordState {
    Success, Missed, Rejected, Canceled;

    public int getValue() {
        return ordinal();
    }
}
