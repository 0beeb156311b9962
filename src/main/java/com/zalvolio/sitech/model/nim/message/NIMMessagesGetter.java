/*
 * Loads a session's message history from the NIM message service and publishes it as one
 * com.zalvolio.sitech.chat.message.get event. For a customer service session, the constructor
 * first loads recent messages through ImManager, and getMessages does nothing until that load
 * finishes. It then queries only messages newer than the last loaded one and puts the loaded list
 * in front. Pending messages in NIMSendingMessages are dropped from the cache once the history
 * contains them; the rest for this session are appended so that unsent images stay visible.
 */
package com.zalvolio.sitech.model.nim.message;

import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.zalvolio.sitech.model.nim.event.NIMMessageEvent;
import com.zalvolio.sitech.module.im.ImManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import common.ResultCallback;

/**
 * NIMMessagesGetter
 *
 * @desc 消息获取
 */
public class NIMMessagesGetter {
    private SessionTypeEnum type;
    private String sessonId;
    private boolean isCustomService;
    /**
     * Messages loaded through ImManager; the list stays empty if that load fails.
     */
    private List<IMMessage> localmsgs = new ArrayList<>();
    /**
     * Becomes true after the ImManager load succeeds or fails, which lets getMessages run for
     * customer service sessions.
     */
    private boolean initCustomServiceHistory = false;
    /**
     * Anchor for customer service queries when no local messages exist; it starts at zero and
     * nothing in this class changes it.
     */
    long firstMsgTime = 0;

    public NIMMessagesGetter(String sessonId, SessionTypeEnum type, boolean isCustomService) {
        this.type = type;
        this.sessonId = sessonId;
        this.isCustomService = isCustomService;
        if (isCustomService) {
            initLocalHistory();
        }
    }

    /**
     * 获取历史客服消息
     */
    private void initLocalHistory() {
        // Both outcomes set the flag and fetch with isSend true, so the first history load for
        // customer service happens here.
        ImManager.loadRecentMessages(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                initCustomServiceHistory = true;
                localmsgs = (List<IMMessage>) result;
                getMessages(true);
            }

            @Override
            public void onFailure(Object result) {
                super.onFailure(result);
                initCustomServiceHistory = true;
                getMessages(true);
            }
        });
    }

    public void getMessages(final boolean isSend) {
        // Calls made before the local load completes are dropped, not queued.
        if (isCustomService && !initCustomServiceHistory) {
            return;
        }
        // The default anchor sits 50,000 ms ahead of now, so a query for older messages covers
        // everything up to the present.
        long startTime = System.currentTimeMillis() + 50000;
        if (isCustomService) {
            if (localmsgs.size() > 0) {
                // The anchor is one millisecond past the last loaded message's time; for example,
                // a time of 1000 gives 1001.
                startTime = localmsgs.get(localmsgs.size() - 1).getTime() + 1;
            } else {
                startTime = firstMsgTime;
            }
        }
        // At most 999 messages are fetched. Customer service sessions query messages newer than
        // the anchor, and other sessions query older ones.
        NIMSDK.getMsgService().queryMessageListEx(MessageBuilder.createEmptyMessage(sessonId,
                type, startTime), isCustomService ? QueryDirectionEnum.QUERY_NEW : QueryDirectionEnum.QUERY_OLD,
                999, true)
                .setCallback(new RequestCallback<List<IMMessage>>() {
                    @Override
                    public void onSuccess(List<IMMessage> imMessages) {
                        if (isCustomService) {
                            // The local list goes in front of the fetched messages and keeps its
                            // own order.
                            imMessages.addAll(0, localmsgs);
                        }
                        for (IMMessage message : imMessages) {
                            // A fetched message that carries a cached sending key has reached
                            // history, so its pending copy is removed and is not appended a second
                            // time.
                            if (message.getLocalExtension() != null) {
                                String key = (String) message.getLocalExtension().get("messageSendingId");
                                if (NIMSendingMessages.getInstance().sendingMessageMap.keySet().contains(key)) {
                                    NIMSendingMessages.getInstance().removeMessageCache(key);
                                }
                            }
                        }
                        //处理还没发送成功的消息
                        for (IMMessage message : NIMSendingMessages.getInstance().sendingMessageMap.values()) {
                            // Only pending messages of this session are appended, after the
                            // history.
                            if (message.getSessionId().equals(sessonId)) {
                                imMessages.add(message);
                            }
                        }
                        NIMMessageEvent event = new NIMMessageEvent("com.zalvolio.sitech.chat.message.get", sessonId);
                        // isSend is copied onto the event unchanged.
                        event.setSend(isSend);
                        event.setMessages(imMessages);
                        EventBus.getDefault().post(event);
                    }

                    // On failure or exception no event is posted, so listeners keep what they
                    // already show.
                    @Override
                    public void onFailed(int i) {

                    }

                    @Override
                    public void onException(Throwable throwable) {

                    }
                });
    }
}
