/*
 * Sends text, voice, image and location messages to one session, held as a target id and session
 * type, through the NIM message service. Every public send goes through the private three-argument
 * sendMessage. It adds a workId extension or runs the friendship check for single chats, sends,
 * and then reports through EventBus events, tip messages and click tracing. A non-null callback
 * marks a message as one item of a batch. sendMessages caches each image message in
 * NIMSendingMessages, and sendMessageOneByOne sends them in order, starting the next only after
 * the previous one's callback.
 */
package com.zalvolio.sitech.model.nim.message;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.zalvolio.sitech.model.nim.event.NIMMessageEvent;
import com.zalvolio.sitech.model.nim.tipmessage.TipMessageCreater;
import com.zalvolio.sitech.module.chat.chat.ChatActivity;
import com.zalvolio.sitech.util.chat.MessageIdGenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import analytics.events.TraceReporter;

import app.util2.Logger2;

import common.ResultCallback;
import common.StringUtils;

/**
 * 云信--消息发送
 */

public class NIMMessageSender {
    /**
     * id and type name the session that every message and event of this sender is tied to.
     */
    private String id;//目标id
    private SessionTypeEnum type;//聊天类型
    /**
     * When set, messages skip the friendship check and carry this value as the workId remote
     * extension.
     */
    private String workid;

    /**
     * Failure codes from the send callback that lead to local tip messages; the blacklist code
     * also saves the message locally again as sent.
     */
    public final static int CODE_SEND_FAILED_NOT_FRIEND = 403;//对方拒收-不是好友
    public final static int CODE_SEND_FAILED_BLACK = 7101;//对方拒收-拉黑

    public NIMMessageSender(String id, SessionTypeEnum type) {
        this.type = type;
        this.id = id;
    }

    /**
     * Takes the target and session type from a recent-contact entry; workid stays null.
     */
    public NIMMessageSender(RecentContact contact) {
        this.type = contact.getSessionType();
        this.id = contact.getContactId();
    }

    public NIMMessageSender(String id, SessionTypeEnum type, String workid) {
        this.type = type;
        this.id = id;
        this.workid = workid;
    }

    /**
     * 文字消息
     *
     * @param content
     */
    public void sendTextMessage(String content) {
        IMMessage textMessage = MessageBuilder.createTextMessage(id, type, content);
        sendMessage(textMessage);
    }

    /**
     * 语音消息
     *
     * @param voiceFileUrl
     * @param length       语音长度
     */
    public void sendVoiceMessage(String voiceFileUrl, int length) {
        // A path that does not exist drops the message with no event and no callback.
        if (!new File(voiceFileUrl).exists()) {
            return;
        }
        // length is given in seconds and passed in milliseconds; for example, 3 becomes 3000.
        IMMessage voiceMessage = MessageBuilder.createAudioMessage(id, type, new File(voiceFileUrl), length * 1000);
        sendMessage(voiceMessage);
    }

    /**
     * 图片消息
     *
     * @param imageFileUrl
     */
    public void sendImageMessage(String imageFileUrl) {
        IMMessage imageMessage = MessageBuilder.createImageMessage(id, type, new File(imageFileUrl));
        sendMessage(imageMessage);
    }

    /**
     * 位置消息
     *
     * @param tid
     * @param sessionType
     * @param latitude    纬度
     * @param longitude   经度
     * @param title       位置标题，如XXX路XXX弄
     * @param address     位置详情
     */
    public void sendLocationMessage(String tid, SessionTypeEnum sessionType, double latitude, double longitude, String title, String address) {
        // The message goes to tid and sessionType, while the friendship check and events in
        // sendMessage use this sender's own id and type. Title and address are joined with an
        // underscore, so "A" and "B" give "A_B"; a null title throws NullPointerException.
        IMMessage message = MessageBuilder.createLocationMessage(tid, sessionType, latitude, longitude, title.concat("_").concat(address));
        sendMessage(message);
    }

    /**
     * 发送消息
     *
     * @param message
     */
    private void sendMessage(IMMessage message) {
        sendMessage(false, message, null);
    }


    /**
     * 失败后重发消息
     *
     * @param message
     */
    public void resendMessage(IMMessage message) {
        // The true flag tells the SDK's sendMessage that this is a resend of an existing message.
        sendMessage(true, message, null);
    }

    /**
     * 有回调时为批量发送中的单条消息，结束后（无论成败）回调 onSuccess
     */
    private void sendMessage(boolean isResend, IMMessage message, ResultCallback successCallback) {
        // With workid, the friendship check is skipped. Otherwise a P2P message to a non-friend is
        // not sent; only a local tip is inserted. On that early return a batch item is marked
        // failed and successCallback is called, so a batch moves on to its next image.
        if (StringUtils.isNotEmpty(workid)) {
            Map<String, Object> extension = new HashMap<>();
            extension.put("workId", workid);
            message.setRemoteExtension(extension);
        } else {
            if (type == SessionTypeEnum.P2P) {
                if (!NIMSDK.getFriendService().isMyFriend(id)) {
                    TipMessageCreater.createTipMessage("\u53cc\u65b9\u6ca1\u6709\u4e92\u76f8\u5173\u6ce8\uff0c\u65e0\u6cd5\u53d1\u9001\u4fe1\u606f", id, type);
                    if (successCallback != null) {
                        message.setStatus(MsgStatusEnum.fail);
                        EventBus.getDefault().post(new NIMMessageEvent("com.zalvolio.sitech.chat.message.get.one", message));
                        successCallback.onSuccess(null);
                    }
                    return;
                }
            }
        }
        // The callback's behaviour depends on successCallback. A batch item gets its status set
        // and a get.one event carrying the message, while a single send gets a send event carrying
        // the session id.
        NIMSDK.getMsgService().sendMessage(message, isResend).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                if (successCallback != null) {
                    Logger2.log("sendMessage", "one ");
                    message.setStatus(MsgStatusEnum.success);
                    EventBus.getDefault().post(new NIMMessageEvent("com.zalvolio.sitech.chat.message.get.one", message));
                } else {
                    Logger2.log("sendMessage", "all ");
                    EventBus.getDefault().post(new NIMMessageEvent("com.zalvolio.sitech.chat.message.send", id));
                    // This local type hides the field and encodes the message kind for tracing:
                    // "1" for audio, "2" for image and "0" for anything else.
                    String type = "0";
                    if (message.getMsgType() == MsgTypeEnum.audio) {
                        type = "1";
                    } else if (message.getMsgType() == MsgTypeEnum.image) {
                        type = "2";
                    }
                    TraceReporter.reportClickWithParams(ChatActivity.class, "select friends_content_send", "friendId", message.getSessionId(), "textType", type);
                }
                // The batch callback runs last, so the next image starts only after this one's
                // event is posted.
                if (successCallback != null) {
                    successCallback.onSuccess(null);
                }
            }

            @Override
            public void onFailed(int i) {
                if (successCallback != null) {
                    message.setStatus(MsgStatusEnum.fail);
                    EventBus.getDefault().post(new NIMMessageEvent("com.zalvolio.sitech.chat.message.get.one", message));
                } else {
                    EventBus.getDefault().post(new NIMMessageEvent("com.zalvolio.sitech.chat.message.send", id));
                }
                Logger2.log("sendMessage", "onFailed " + i);
                // For the blacklist code, the failed message is deleted from history and saved
                // back locally with success status, so it shows as sent, and a tip is then
                // inserted.
                if (i == CODE_SEND_FAILED_BLACK) {
                    NIMClient.getService(MsgService.class).deleteChattingHistory(message);
                    message.setStatus(MsgStatusEnum.success);
                    NIMClient.getService(MsgService.class).saveMessageToLocal(message, true);
                    TipMessageCreater.createTipMessage("\u6d88\u606f\u5df2\u53d1\u9001\uff0c\u4f46\u5bf9\u65b9\u62d2\u6536", id, type);
                } else if (i == CODE_SEND_FAILED_NOT_FRIEND) {
                    TipMessageCreater.createTipMessage("\u53cc\u65b9\u6ca1\u6709\u4e92\u76f8\u5173\u6ce8\uff0c\u65e0\u6cd5\u53d1\u9001\u4fe1\u606f", id, type);
                }
                // Every outcome calls successCallback, which keeps sendMessageOneByOne moving
                // through the list after failures.
                if (successCallback != null) {
                    successCallback.onSuccess(null);
                }
            }

            @Override
            public void onException(Throwable throwable) {
                Logger2.log("sendMessage", "onException " + throwable.getMessage());
                if (successCallback != null) {
                    message.setStatus(MsgStatusEnum.fail);
                    EventBus.getDefault().post(new NIMMessageEvent("com.zalvolio.sitech.chat.message.get.one", message));
                } else {
                    EventBus.getDefault().post(new NIMMessageEvent("com.zalvolio.sitech.chat.message.send", id));
                }
                if (successCallback != null) {
                    successCallback.onSuccess(null);
                }
            }
        });

        // A single send posts a send event right after handing the message to the SDK, before any
        // result, so listeners can refresh with the pending message; the callback posts another
        // one when the result arrives.
        if (successCallback == null) {
            Logger2.log("sendMessage", "onSuccess ");
            EventBus.getDefault().post(new NIMMessageEvent("com.zalvolio.sitech.chat.message.send", id));
        }
    }

    /**
     * 批量发送图片
     *
     * @param images
     */
    public void sendMessages(List<String> images) {
        // Each image gets a sending key made of the current millis plus a MessageIdGenerator id,
        // its index, and one messageTime shared by the batch, all in its local extension.
        List<IMMessage> ids = new ArrayList<>();
        long messageTime = System.currentTimeMillis();
        for (int i = 0; i < images.size(); i++) {
            IMMessage message = MessageBuilder.createImageMessage(id, type, new File(images.get(i)));
            Map<String, Object> sendingMap = new HashMap<>();
            String key = String.valueOf(System.currentTimeMillis()) + MessageIdGenerator.nextId();
            sendingMap.put("messageSendingId", key);
            sendingMap.put("messagePosition", i);
            sendingMap.put("messageTime", messageTime);
            message.setLocalExtension(sendingMap);
            // Caching before sending lets NIMMessagesGetter show these messages while they are
            // pending, and drop each one once fetched history carries the same key.
            NIMSendingMessages.getInstance().addMessageCache(key, message);
            ids.add(message);
        }
        // One send event covers the whole batch, so listeners can reload with the cached messages
        // before any of them is sent.
        EventBus.getDefault().post(new NIMMessageEvent("com.zalvolio.sitech.chat.message.send", id));
        sendMessageOneByOne(ids);
    }

    /**
     * Sends the head of the list, removes it in the callback and recurses; the list is changed in
     * place, and an empty list ends the chain. Because sendMessage calls back on every path, one
     * failed image does not stop the rest.
     */
    private void sendMessageOneByOne(final List<IMMessage> messages) {
        if (messages.size() > 0) {
            final IMMessage message = messages.get(0);
            sendMessage(false, message, new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    messages.remove(message);
                    sendMessageOneByOne(messages);
                }
            });
        }
    }
}
