/*
 * Provides a no-op base for the audio/video call SDK's state observer interface, so that a
 * listener can extend it and override only the callbacks it needs. Every event callback has an
 * empty body. The two frame-filter hooks return false. The class keeps no state, so instances do
 * not depend on the order in which the SDK invokes callbacks.
 */
package app.avchat;

import com.netease.nimlib.sdk.avchat.AVChatStateObserver;
import com.netease.nimlib.sdk.avchat.model.AVChatAudioFrame;
import com.netease.nimlib.sdk.avchat.model.AVChatNetworkStats;
import com.netease.nimlib.sdk.avchat.model.AVChatSessionStats;
import com.netease.nimlib.sdk.avchat.model.AVChatVideoFrame;

import java.util.Map;
import java.util.Set;

/**
 * Subclasses can be registered wherever an AVChatStateObserver is expected. Any callback they do
 * not override is silently ignored.
 */
public class AVChatObserverAdapter implements AVChatStateObserver {
    @Override
    public void onUserJoined(String account) {

    }

    @Override
    public void onUserLeave(String account, int event) {

    }

    @Override
    public void onJoinedChannel(int code, String audioFile, String videoFile, int elapsed) {

    }

    @Override
    public void onLeaveChannel() {

    }

    @Override
    public void onProtocolIncompatible(int status) {

    }

    @Override
    public void onDisconnectServer(int code) {

    }

    @Override
    public void onNetworkQuality(String account, int quality, AVChatNetworkStats stats) {

    }

    @Override
    public void onCallEstablished() {

    }

    @Override
    public void onDeviceEvent(int code, String desc) {

    }

    @Override
    public void onLowStorageSpaceWarning(long availableSize) {

    }

    @Override
    public void onConnectionTypeChanged(int netType) {

    }

    @Override
    public void onAVRecordingCompletion(String account, String filePath) {

    }

    @Override
    public void onAudioRecordingCompletion(String filePath) {

    }

    @Override
    public void onLiveEvent(int result) {

    }

    @Override
    public void onFirstVideoFrameAvailable(String account) {

    }

    @Override
    public void onFirstVideoFrameRendered(String user) {

    }

    @Override
    public void onVideoFrameResolutionChanged(String user, int width, int height, int rotate) {

    }

    @Override
    public void onVideoFpsReported(String account, int fps) {

    }

    @Override
    public void onAudioDeviceChanged(int device, Set<Integer> availables, boolean systemEvent) {

    }
    @Override
    public void onReportSpeaker(Map<String, Integer> speakerMap, int mixedEnergy) {

    }

    @Override
    public void onSessionStats(AVChatSessionStats sessionStats) {

    }

    @Override
    public void onTakeSnapshotResult(String account, boolean success, String file) {

    }

    @Override
    public void onSubscribeAudioResult(int code) {

    }
    @Override
    public void onUnsubscribeAudioResult(int code) {

    }

    /**
     * Returns false for every frame and ignores both arguments. Override this hook to give a
     * different answer per frame.
     */
    @Override
    public boolean onVideoFrameFilter(AVChatVideoFrame frame, boolean maybeDualInput) {
        // A constant result: the frame is neither inspected nor modified here.
        return false;
    }

    /**
     * Like the video filter, this answers false for every audio frame unless a subclass overrides
     * it.
     */
    @Override
    public boolean onAudioFrameFilter(AVChatAudioFrame frame) {
        return false;
    }

    @Override
    public void onPublishVideoResult(int code) {

    }

    @Override
    public void onUnpublishVideoResult(int code) {

    }

    @Override
    public void onRemoteUnpublishVideo(String account) {

    }

    @Override
    public void onAudioEffectPreload(int effectId, int error) {

    }
    @Override
    public void onAudioEffectPlayEvent(int effectId, int event) {

    }

    @Override
    public void onAudioMixingEvent(int event) {

    }
    @Override
    public void onAudioMixingProgressUpdated(long currentTime, long totalTime) {

    }

    public void onAccountOnline(String account) {

    }

    public void onAccountResult(String account, int code) {

    }

    public void onAccountStatus(String account, int status) {

    }
}
