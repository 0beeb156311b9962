// Stand-in for the NIM SDK (com.netease.nimlib): in-process, no server.
package com.netease.nimlib.sdk.msg;

import android.net.Uri;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMStandIn;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MsgService {
    public static final String MSG_CHATTING_ACCOUNT_NONE = "";

    /**
     * Stores the message as sent (its file attachment keeps the local file as its url) and moves the
     * session's recent contact. Fails with 408 when not logged in, 803 for a team this account is not in.
     */
    public InvocationFuture<Void> sendMessage(IMMessage m, boolean resend) {
        String me = NIMStandIn.account();
        m.setDirect(MsgDirectionEnum.Out);
        m.setFromAccount(me);
        m.setFromNick(NIMStandIn.nick(me));
        int code = me == null ? 408 : m.getSessionType() == SessionTypeEnum.Team
                && !NIMStandIn.MEMBERS.getOrDefault(m.getSessionId(), Collections.emptyMap()).containsKey(me) ? 803 : 200;
        MsgAttachment a = m.getAttachment();
        if (code == 200 && a instanceof FileAttachment) {
            FileAttachment f = (FileAttachment) a;
            if (f.getUrl() == null) {
                f.setUrl(Uri.fromFile(new File(f.getPath())).toString());
            }
            m.setAttachStatus(AttachStatusEnum.transferred);
        }
        m.setStatus(code == 200 ? MsgStatusEnum.success : MsgStatusEnum.fail);
        RecentContact rc = NIMStandIn.store(m, false);
        NIMStandIn.fire(NIMStandIn.MSG_STATUS, m);
        NIMStandIn.fire(NIMStandIn.RECENT, NIMStandIn.list(rc));
        return code == 200 ? NIMStandIn.done(null) : NIMStandIn.failed(code);
    }

    /** Stores a message made on this device; with notify it also reaches the receive observers. */
    public InvocationFuture<Void> saveMessageToLocal(IMMessage m, boolean notify) {
        if (notify) {
            NIMStandIn.receive(m, false);
        } else {
            NIMStandIn.store(m, false);
        }
        return NIMStandIn.done(null);
    }

    public InvocationFuture<Void> revokeMessageEx(IMMessage m, String postscript, Map<String, Object> pushPayload) {
        IMMessage stored = NIMStandIn.find(m.getUuid());
        if (stored == null || stored.getDirect() != MsgDirectionEnum.Out) {
            return NIMStandIn.failed(404);
        }
        NIMStandIn.MESSAGES.remove(stored);
        return NIMStandIn.done(null);
    }

    public void deleteChattingHistory(IMMessage m) {
        NIMStandIn.MESSAGES.removeIf(x -> x.getUuid().equals(m.getUuid()));
    }

    public void clearChattingHistory(String sessionId, SessionTypeEnum type) {
        NIMStandIn.MESSAGES.removeAll(NIMStandIn.session(sessionId, type));
    }

    /** The attachment is on this device when its file exists; observers then see it transferred, else failed. */
    public AbortableFuture<Void> downloadAttachment(IMMessage m, boolean thumb) {
        MsgAttachment a = m.getAttachment();
        boolean ok = a instanceof FileAttachment && new File(((FileAttachment) a).getPath()).exists();
        m.setAttachStatus(ok ? AttachStatusEnum.transferred : AttachStatusEnum.fail);
        NIMStandIn.fire(NIMStandIn.MSG_STATUS, m);
        return ok ? NIMStandIn.done(null) : NIMStandIn.failed(404);
    }

    /**
     * This stub only checks that an account is logged in and then reports success, so the
     * notification reaches no one, and no custom-notification observer registered through
     * MsgServiceObserve is fired by this call; the NIM SDK instead sends the notification through
     * its server to the target session.
     */
    public InvocationFuture<Void> sendCustomNotification(CustomNotification notification) {
        return NIMStandIn.account() == null ? NIMStandIn.failed(408) : NIMStandIn.done(null);
    }

    public void setChattingAccount(String sessionId, SessionTypeEnum type) {
        NIMStandIn.setChatting(sessionId, type);
    }

    public InvocationFuture<List<RecentContact>> queryRecentContacts() {
        List<RecentContact> list = new ArrayList<>(NIMStandIn.RECENTS.values());
        Collections.sort(list, (a, b) -> Long.compare(b.getTime(), a.getTime()));
        return NIMStandIn.done(list);
    }

    public RecentContact queryRecentContact(String contactId, SessionTypeEnum type) {
        return NIMStandIn.RECENTS.get(NIMStandIn.key(contactId, type));
    }

    /**
     * The tag argument is ignored in this stub and never stored on the new contact, unlike the NIM
     * SDK, which keeps it as the recent contact's tag.
     */
    public RecentContact createEmptyRecentContact(String contactId, SessionTypeEnum type, long tag, long time, boolean save) {
        RecentContact rc = new RecentContact(contactId, type, time);
        if (save) {
            NIMStandIn.RECENTS.put(NIMStandIn.key(contactId, type), rc);
        }
        return rc;
    }

    public void deleteRecentContact2(String contactId, SessionTypeEnum type) {
        NIMStandIn.RECENTS.remove(NIMStandIn.key(contactId, type));
    }

    public void updateRecentByMessage(IMMessage m, boolean notify) {
        RecentContact rc = NIMStandIn.updateRecent(m, false);
        if (notify) {
            NIMStandIn.fire(NIMStandIn.RECENT, NIMStandIn.list(rc));
        }
    }

    public List<IMMessage> queryMessageListByUuidBlock(List<String> uuids) {
        List<IMMessage> result = new ArrayList<>();
        for (String uuid : uuids) {
            IMMessage m = NIMStandIn.find(uuid);
            if (m != null) {
                result.add(m);
            }
        }
        return result;
    }

    public InvocationFuture<List<IMMessage>> queryMessageListByUuid(List<String> uuids) {
        return NIMStandIn.done(queryMessageListByUuidBlock(uuids));
    }

    public InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction, int limit, boolean asc) {
        return NIMStandIn.done(range(anchor, 0, direction, limit, asc));
    }

    public InvocationFuture<List<IMMessage>> queryMessageListExTime(IMMessage anchor, long toTime, QueryDirectionEnum direction, int limit) {
        return NIMStandIn.done(range(anchor, toTime, direction, limit, true));
    }

    /** The server's history is the same store here; newest first when pulling older messages. */
    public InvocationFuture<List<IMMessage>> pullMessageHistoryEx(IMMessage anchor, long toTime, int limit, QueryDirectionEnum direction, boolean persist) {
        return NIMStandIn.done(range(anchor, toTime, direction, limit, direction == QueryDirectionEnum.QUERY_NEW));
    }

    /**
     * Up to limit messages of the anchor's session, going from the anchor's time towards older
     * (QUERY_OLD) or newer ones, not past toTime when it is set; sorted by time as asc asks.
     */
    private static List<IMMessage> range(IMMessage anchor, long toTime, QueryDirectionEnum direction, int limit, boolean asc) {
        boolean old = direction == QueryDirectionEnum.QUERY_OLD;
        List<IMMessage> all = NIMStandIn.session(anchor.getSessionId(), anchor.getSessionType());
        if (old) {
            Collections.reverse(all);
        }
        List<IMMessage> result = new ArrayList<>();
        for (IMMessage m : all) {
            long t = m.getTime();
            boolean inRange = old ? t < anchor.getTime() && (toTime <= 0 || t >= toTime)
                    : t > anchor.getTime() && (toTime <= 0 || t <= toTime);
            if (inRange && result.size() < limit) {
                result.add(m);
            }
        }
        if (old == asc) {
            Collections.reverse(result);
        }
        return result;
    }
}
