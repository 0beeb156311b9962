package com.zalvolio.sitech.module.im.avchat;

/**
 * What the call screen is doing: an audio call, a video call, or a video call still ringing out.
 */
public enum CallStateEnum {
    AUDIO,
    VIDEO,
    OUTGOING_VIDEO_CALLING
}
