// Stand-in for the NIM SDK (com.netease.nimlib): calls need a camera, microphone and media server, so they are accepted without media.
package com.netease.nimlib.sdk.avchat;

import com.netease.nimlib.sdk.NIMStandIn;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.constant.AVChatRecordState;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatAttachment;
import com.netease.nimlib.sdk.avchat.model.AVChatChannelInfo;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatNotifyOption;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Every call is answered at once: the state observers see the channel joined, the peer joined and
 * the call established. When RTC is disabled the call ends and its record message is stored.
 */
public class AVChatManager {
    private static final AVChatManager INSTANCE = new AVChatManager();
    private final List<AVChatStateObserver> stateObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<AVChatData>> callObservers = new CopyOnWriteArrayList<>();
    private final Set<String> rooms = ConcurrentHashMap.newKeySet();
    private final Map<Long, AVChatData> incoming = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(1);
    private volatile boolean rtc;
    private volatile AVChatData current;
    private volatile long startTime;

    public static AVChatManager getInstance() {
        return INSTANCE;
    }

    public boolean enableRtc() {
        rtc = true;
        return true;
    }

    public boolean disableRtc() {
        rtc = false;
        AVChatData call = current;
        current = null;
        if (call != null) {
            IMMessage record = new IMMessage(call.getAccount(), SessionTypeEnum.P2P, MsgTypeEnum.avchat);
            record.setAttachment(new AVChatAttachment(call.getChatType(), AVChatRecordState.Success,
                    (int) ((System.currentTimeMillis() - startTime) / 1000)));
            record.setStatus(MsgStatusEnum.success);
            NIMStandIn.receive(record, false);
            for (AVChatStateObserver o : stateObservers) {
                NIMStandIn.post(o::onLeaveChannel);
            }
        }
        return true;
    }

    public boolean disableVideo() {
        return true;
    }

    public boolean stopVideoPreview() {
        return true;
    }

    public long getCurrentChatId() {
        AVChatData call = current;
        return call == null ? 0 : call.getChatId();
    }

    /** Fails with 408 when not logged in or RTC is off, 11001 without a peer. */
    public void call2(String account, AVChatType type, AVChatNotifyOption option, AVChatCallback<AVChatData> callback) {
        int code = NIMStandIn.account() == null || !rtc ? 408 : account == null ? 11001 : 200;
        if (code != 200) {
            NIMStandIn.post(() -> callback.onFailed(code));
            return;
        }
        AVChatData call = new AVChatData(ids.incrementAndGet(), account, type, option == null ? null : option.extendMessage);
        current = call;
        startTime = System.currentTimeMillis();
        NIMStandIn.post(() -> callback.onSuccess(call));
        for (AVChatStateObserver o : stateObservers) {
            NIMStandIn.post(() -> {
                o.onJoinedChannel(200, null, null, 0);
                o.onUserJoined(account);
                o.onCallEstablished();
            });
        }
    }

    /** Takes an incoming call, which becomes the current call; an unknown or ended one fails with 404. */
    public void accept2(long chatId, AVChatCallback<Void> callback) {
        AVChatData call = incoming.remove(chatId);
        if (call == null) {
            NIMStandIn.post(() -> callback.onFailed(404));
            return;
        }
        current = call;
        startTime = System.currentTimeMillis();
        NIMStandIn.post(() -> callback.onSuccess(null));
        for (AVChatStateObserver o : stateObservers) {
            NIMStandIn.post(o::onCallEstablished);
        }
    }

    /** An unanswered incoming call is dropped; a current call ends when RTC is disabled. */
    public void hangUp2(long chatId, AVChatCallback<Void> callback) {
        incoming.remove(chatId);
        NIMStandIn.post(() -> callback.onSuccess(null));
    }

    /** A room name is taken once; creating it again fails with 417. */
    public void createRoom(String roomName, String extraMessage, AVChatCallback<AVChatChannelInfo> callback) {
        boolean created = rooms.add(roomName);
        NIMStandIn.post(() -> {
            if (created) {
                callback.onSuccess(new AVChatChannelInfo());
            } else {
                callback.onFailed(417);
            }
        });
    }

    public void sendControlCommand(long chatId, byte command, AVChatCallback<Void> callback) {
        if (callback != null) {
            NIMStandIn.post(() -> callback.onSuccess(null));
        }
    }

    public void observeAVChatState(AVChatStateObserver observer, boolean register) {
        stateObservers.remove(observer);
        if (register) {
            stateObservers.add(observer);
        }
    }

    public void observeIncomingCall(Observer<AVChatData> observer, boolean register) {
        callObservers.remove(observer);
        if (register) {
            callObservers.add(observer);
        }
    }

    /** Entry for another account calling this client: the incoming-call observers get the call. */
    public AVChatData receiveCall(String fromAccount, AVChatType type) {
        AVChatData call = new AVChatData(ids.incrementAndGet(), fromAccount, type, null);
        incoming.put(call.getChatId(), call);
        for (Observer<AVChatData> o : callObservers) {
            NIMStandIn.post(() -> o.onEvent(call));
        }
        return call;
    }
}
