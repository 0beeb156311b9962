// Stand-in for the NIM SDK (com.netease.nimlib): in-process, no server.
package com.netease.nimlib.sdk.avchat.model;

public class AVChatChannelInfo {
}
