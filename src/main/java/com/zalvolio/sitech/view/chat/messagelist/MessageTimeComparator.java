/*
 * Orders messages oldest first by the messageTime local-extension value when present, otherwise by
 * SDK time. Ties are broken by messagePosition, and plain messages count as position -1, so they
 * sort before tagged messages of the same time.
 */
package com.zalvolio.sitech.view.chat.messagelist;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Comparator;

public class MessageTimeComparator implements Comparator<IMMessage> {
    @Override
    public int compare(IMMessage o1, IMMessage o2) {
        long o1Time;
        int o1Position;
        if (o1.getLocalExtension() != null && o1.getLocalExtension().get("messageTime") != null) {
            o1Time = (Long) o1.getLocalExtension().get("messageTime");
            // When messageTime is set, messagePosition must be set too, or unboxing it throws
            // NullPointerException.
            o1Position = (int) o1.getLocalExtension().get("messagePosition");
        } else {
            o1Time = o1.getTime();
            o1Position = -1;
        }
        long o2Time;
        int o2Position;
        if (o2.getLocalExtension() != null && o2.getLocalExtension().get("messageTime") != null) {
            o2Time = (Long) o2.getLocalExtension().get("messageTime");
            o2Position = (int) o2.getLocalExtension().get("messagePosition");
        } else {
            o2Time = o2.getTime();
            o2Position = -1;
        }
        if (o1Time > o2Time) {
            return 1;
        } else if (o1Time < o2Time) {
            return -1;
        } else {
            return Integer.compare(o1Position, o2Position);
        }
    }
}
