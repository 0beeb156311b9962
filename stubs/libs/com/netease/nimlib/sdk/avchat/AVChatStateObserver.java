// Stand-in for the NIM SDK (com.netease.nimlib): calls need a camera, microphone and media server, so they are accepted without media.
package com.netease.nimlib.sdk.avchat;

import com.netease.nimlib.sdk.avchat.model.AVChatAudioFrame;
import com.netease.nimlib.sdk.avchat.model.AVChatNetworkStats;
import com.netease.nimlib.sdk.avchat.model.AVChatSessionStats;
import com.netease.nimlib.sdk.avchat.model.AVChatVideoFrame;
import com.netease.nrtc.sdk.common.VideoFilterParameter;
import com.netease.nrtc.sdk.video.VideoFrame;

import java.util.Map;
import java.util.Set;

/** Call state callbacks; each does nothing unless overridden. */
public interface AVChatStateObserver {
    /**
     * This stub gives every callback an empty default body, so an implementer may override only
     * some of them; the SDK's own interface declares these methods abstract, so implementers there
     * must define each one.
     */
    default void onUserJoined(String account) {
    }

    default void onUserLeave(String account, int event) {
    }

    default void onJoinedChannel(int code, String audioFile, String videoFile, int elapsed) {
    }

    default void onLeaveChannel() {
    }

    default void onProtocolIncompatible(int status) {
    }

    default void onDisconnectServer(int code) {
    }

    default void onNetworkQuality(String account, int quality, AVChatNetworkStats stats) {
    }

    default void onCallEstablished() {
    }

    default void onDeviceEvent(int code, String desc) {
    }

    default void onLowStorageSpaceWarning(long availableSize) {
    }

    default void onConnectionTypeChanged(int netType) {
    }

    default void onAVRecordingCompletion(String account, String filePath) {
    }

    default void onAudioRecordingCompletion(String filePath) {
    }

    default void onLiveEvent(int result) {
    }

    default void onFirstVideoFrameAvailable(String account) {
    }

    default void onFirstVideoFrameRendered(String user) {
    }

    default void onVideoFrameResolutionChanged(String user, int width, int height, int rotate) {
    }

    default void onVideoFpsReported(String account, int fps) {
    }

    default void onAudioDeviceChanged(int device, Set<Integer> availables, boolean systemEvent) {
    }

    default void onReportSpeaker(Map<String, Integer> speakerMap, int mixedEnergy) {
    }

    default void onSessionStats(AVChatSessionStats sessionStats) {
    }

    default void onTakeSnapshotResult(String account, boolean success, String file) {
    }

    default void onSubscribeAudioResult(int code) {
    }

    default void onUnsubscribeAudioResult(int code) {
    }

    default boolean onVideoFrameFilter(AVChatVideoFrame frame, boolean maybeDualInput) {
        return false;
    }

    default boolean onAudioFrameFilter(AVChatAudioFrame frame) {
        return false;
    }

    default void onPublishVideoResult(int code) {
    }

    default void onUnpublishVideoResult(int code) {
    }

    default void onRemoteUnpublishVideo(String account) {
    }

    default void onAudioEffectPreload(int effectId, int error) {
    }

    default void onAudioEffectPlayEvent(int effectId, int event) {
    }

    default void onAudioMixingEvent(int event) {
    }

    default void onAudioMixingProgressUpdated(long currentTime, long totalTime) {
    }

    default void onAVRecordingStart(String s, String s1) {
    }

    default void onAudioRecordingStart(String s) {
    }

    default void onRemotePublishVideo(String s, int[] ints) {
    }

    default void onSubscribeVideoResult(String s, int i, int i1) {
    }

    default void onUnsubscribeVideoResult(String s, int i, int i1) {
    }

    default boolean onVideoFrameFilter(VideoFrame videoFrame, VideoFrame[] videoFrames, VideoFilterParameter videoFilterParameter) {
        return false;
    }
}
