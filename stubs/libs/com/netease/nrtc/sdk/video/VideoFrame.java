// Stand-in for the NIM SDK (com.netease.nrtc): a camera and microphone are devices, so nothing renders here.
package com.netease.nrtc.sdk.video;

public class VideoFrame {
}
