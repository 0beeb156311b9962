// Stand-in for the NIM SDK (com.netease.nrtc): a camera and microphone are devices, so nothing renders here.
package com.netease.nrtc.video.render;

/** A surface that call video is drawn on. */
public interface IVideoRender {
}
