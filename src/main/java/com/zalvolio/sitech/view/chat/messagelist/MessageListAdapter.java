/*
 * Drives a chat RecyclerView in which each message's view type is itself a layout resource id.
 * onCreateViewHolder inflates that id directly, and bindItem uses it to choose between a
 * system-text row and a bubble row with avatar, name, date header, content and send state. A
 * scroll listener records the last visible position for scrollToNextMessage. Long-pressing a
 * bubble opens a MultiButtonPopup with collect, delete or revoke buttons, and delete and revoke
 * report through EventBus events that carry the session id. The flag set by setCustomService swaps
 * received avatars for a fixed icon and removes collect and delete from the popup.
 */
package com.zalvolio.sitech.view.chat.messagelist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ForumApi2;
import app.http.HttpResult;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.IMConvsInfoEx;
import com.zalvolio.sitech.model.nim.InvalidTypeException;
import com.zalvolio.sitech.model.nim.event.NIMMessageEvent;
import com.zalvolio.sitech.model.nim.message.contentgetter.NIMCustomGetter;
import com.zalvolio.sitech.model.nim.message.contentgetter.NIMTipGetter;
import com.zalvolio.sitech.model.nim.message.contentgetter.notificationmessage.NIMNotificationGetter;
import com.zalvolio.sitech.model.nim.tipmessage.TipMessageCreater;
import com.zalvolio.sitech.model.nim.userinfo.NIMUserInfoGetter;
import com.zalvolio.sitech.model.nim.userinfo.NIMUserNameGetter;
import com.zalvolio.sitech.module.base.BaseMvpActivity;
import com.zalvolio.sitech.module.im.ImManager;
import com.zalvolio.sitech.util.TimeUtils;
import com.zalvolio.sitech.util.ToastUtils;
import com.zalvolio.sitech.util.chat.ChatUtils;
import com.zalvolio.sitech.view.chat.common.BaseListAdapter;
import com.zalvolio.sitech.view.chat.messagelist.itemlayout.MessageItemLayout;
import com.zalvolio.sitech.view.chat.sendmessagelayout.SendMessageLayout;

import org.greenrobot.eventbus.EventBus;

import app.util2.Logger2;

import common.ResultCallback;
import common.ThreadUtils;

import java.util.HashMap;

public class MessageListAdapter extends BaseListAdapter<MessageListAdapter.MessageViewHolder, IMMessage> {

    private BaseMvpActivity activity;
    private RecyclerView recyclerView;
    private RecentContact conversation;
    /**
     * Refreshed from the LinearLayoutManager on each scroll callback and read only by
     * scrollToNextMessage; it stays 0 until the first scroll.
     */
    private int lastVisiblePosition;
    private OnAvatarClickListener avatarClickListener;
    private SendMessageLayout sendMessageLayout;
    /**
     * When true, received messages show a fixed service avatar and the popup can offer only
     * revoke.
     */
    private boolean isCustomService = false;

    public MessageListAdapter(BaseMvpActivity activity, SendMessageLayout sendMessageLayout,
                              final RecyclerView recyclerView, RecentContact conversation, OnAvatarClickListener onAvatarClick) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.avatarClickListener = onAvatarClick;
        this.conversation = conversation;
        this.sendMessageLayout = sendMessageLayout;
        // The cast requires the RecyclerView to use a LinearLayoutManager; any other manager
        // throws ClassCastException on the first scroll.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                LinearLayoutManager layoutManager
                        = (LinearLayoutManager) rv.getLayoutManager();
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });

    }

    /**
     * Maps each SDK message type to a ForumApi2 constant, with TYPE_100 for any type not listed,
     * such as custom or avchat; file maps to TYPE_6 and notification to TYPE_5.
     */
    private int getMsgItemType(IMMessage iMessage) {
        if (iMessage.getMsgType() == MsgTypeEnum.text) {
            return ForumApi2.TYPE_0;
        } else if (iMessage.getMsgType() == MsgTypeEnum.image) {
            return ForumApi2.TYPE_1;
        } else if (iMessage.getMsgType() == MsgTypeEnum.audio) {
            return ForumApi2.TYPE_2;
        } else if (iMessage.getMsgType() == MsgTypeEnum.video) {
            return ForumApi2.TYPE_3;
        } else if (iMessage.getMsgType() == MsgTypeEnum.location) {
            return ForumApi2.TYPE_4;
        } else if (iMessage.getMsgType() == MsgTypeEnum.file) {
            return ForumApi2.TYPE_6;
        } else if (iMessage.getMsgType() == MsgTypeEnum.notification) {
            return ForumApi2.TYPE_5;
        } else if (iMessage.getMsgType() == MsgTypeEnum.tip) {
            return ForumApi2.TYPE_10;
        } else if (iMessage.getMsgType() == MsgTypeEnum.robot) {
            return ForumApi2.TYPE_11;
        } else {
            return ForumApi2.TYPE_100;
        }
    }

    /**
     * Placeholder rows get nothing. System rows get text from the getter for their type plus a
     * date header. Bubble rows get avatar, name, date, content and send state. Every
     * non-placeholder row then gets the row click handler.
     */
    @Override
    protected void bindItem(final MessageViewHolder myHolder, final IMMessage entry, int position) {
        // Null entries and unsupported types use the progress-bar layout, which has none of the
        // holder's views, so binding stops before any click handler is set.
        if (R.layout.empty_progressbar == getItemViewType(position)) {
            return;
        }
        if (R.layout.s_message_item_sys_content == getItemViewType(position)) {
            switch (entry.getMsgType()) {
                case notification:
                    try {
                        // The notification getter hands its text to a callback instead of
                        // returning it; if any getter throws InvalidTypeException, sysText keeps
                        // whatever a recycled holder showed before.
                        new NIMNotificationGetter(entry, new NIMNotificationGetter.OnContentAwarded() {
                            @Override
                            public void onAwarded(String content) {
                                myHolder.sysText.setText(content);
                            }
                        }).getMessageContent();
                    } catch (InvalidTypeException e) {
                        e.printStackTrace();
                    }
                    break;
                case custom:
                    try {
                        myHolder.sysText.setText(new NIMCustomGetter(entry).getMessageContent());
                    } catch (InvalidTypeException e) {
                        e.printStackTrace();
                    }
                    break;
                case tip:
                    try {
                        myHolder.sysText.setText(new NIMTipGetter(entry).getMessageContent());
                    } catch (InvalidTypeException e) {
                        e.printStackTrace();
                    }
                    break;
            }
            bindDateView(myHolder, entry, position);
        } else {
            bindAvatarAndName(myHolder, entry);
            bindDateView(myHolder, entry, position);

            myHolder.itemLayout.bind(entry, activity, myHolder, createLongClickListener(myHolder, entry));
            myHolder.sendStateLayout.setMessage(entry);
        }
        bindItemClick(myHolder);
    }

    private void bindItemClick(MessageViewHolder myHolder) {
        myHolder.itemView.setOnClickListener((v -> {
            onItemClick(v);
        }));
    }

    // The date header is shown on the first item or when the gap to the previous message is large enough
    private void bindDateView(MessageViewHolder myHolder, IMMessage entry, int position) {
        // A null previous item also shows the header, while a message whose time is 0 never shows
        // one, even at position 0.
        if ((position == 0 || items.get(position - 1) == null
                || TimeUtils.isGapOverFiveMinutes(items.get(position - 1).getTime(), entry.getTime()))
                && entry.getTime() != 0) {
            myHolder.dateText.setVisibility(View.VISIBLE);
            myHolder.dateText.setText(TimeUtils.formatChatTime(entry.getTime()));
        } else {
            myHolder.dateText.setVisibility(View.GONE);
        }
    }


    /**
     * Returns the popup's result, so the long click counts as consumed only when at least one
     * button was shown.
     */
    private View.OnLongClickListener createLongClickListener(final MessageViewHolder myHolder, final IMMessage entry) {
        return itemView -> {
            return showPopupMenu(entry, myHolder, itemView);
        };
    }

    /**
     * In customer-service mode, received messages get the fixed icon and no avatar click handler
     * is set here. Otherwise the sender's profile is looked up: success loads its avatar URL and
     * sets the click handler, and failure loads the default head icon.
     */
    private void bindAvatarAndName(final MessageViewHolder myHolder, final IMMessage entry) {
        if (isCustomService && ImManager.isReceivedMessage(entry)) {
            ChatUtils.loadImageRes(activity, R.drawable.ic_sys_msg_custom_service, myHolder.avatar);
        } else {
            NIMUserInfoGetter.getUserAndExInfo(entry.getFromAccount(), new NIMUserInfoGetter.OnUserAndExInfoAwarded() {
                @Override
                public void onAwarded(NimUserInfo userInfo, IMConvsInfoEx exInfo) {
                    bindAvatar(myHolder, userInfo.getAvatar(), entry.getFromAccount());
                }

                @Override
                public void onFailed() {
                    ChatUtils.loadImageRes(activity, R.drawable.defalut_head_icon, myHolder.avatar);
                }
            });
        }
        // Names appear only on messages in team sessions that are not outgoing. The view is made
        // visible before the lookup, and because onFailed does nothing, a failed lookup leaves the
        // old text.
        if (conversation.getSessionType().equals(SessionTypeEnum.Team) && !ImManager.isOutgoingMessage(entry)) {
            myHolder.nameText.setVisibility(View.VISIBLE);
            NIMUserNameGetter.getShowName(entry.getFromAccount(), SessionTypeEnum.Team, entry.getSessionId(), new NIMUserNameGetter.OnNameAwarded() {
                @Override
                public void onAwarded(String name) {
                    myHolder.nameText.setText(name);
                }

                @Override
                public void onFailed() {

                }
            });
        } else {
            myHolder.nameText.setVisibility(View.GONE);
        }

    }

    /**
     * A click on the avatar passes the sender's account id to the listener given to the
     * constructor.
     */
    private void bindAvatar(final MessageViewHolder myHolder, final String avatarUrl, String accountId) {
        ChatUtils.loadImageUrl(activity, avatarUrl, myHolder.avatar);
        myHolder.avatar.setOnClickListener(view -> onAvatarClick(accountId, view));
    }

    /**
     * Tapping any bound row resets the send layout's input.
     */
    private void onItemClick(View view) {
        sendMessageLayout.resetInput();
    }

    /**
     * Sends the message uuid, the conversation's session type value and contact id, and the
     * message time; the resulting toast is posted to the UI thread through ThreadUtils.
     */
    private void collectMessage(IMMessage entry, View view) {
        ForumApi2.addMessageCollect(entry.getUuid(), conversation.getSessionType().getValue(),
                conversation.getContactId(), entry.getTime(), new ResultCallback() {
                    @Override
                    public void onSuccess(final Object result) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A 200 response shows a collected toast. A 400 whose JSON code
                                // field matches the given server code shows an already-collected
                                // toast. Anything else shows a failure toast.
                                if (result instanceof HttpResult && ((HttpResult) result).getCode() == 200) {
                                    cn.talririx.library.common.view.ToastUtils.showText(activity, "收藏成功");
                                } else if (((HttpResult) result).getCode() == 400 && ((HttpResult) result).getResponseJson().optString("code").equals("520001001")) {
                                    cn.talririx.library.common.view.ToastUtils.showText(activity, "已收藏");
                                } else {
                                    cn.talririx.library.common.view.ToastUtils.showText(activity, "收藏失败");
                                }
                            }
                        });
                    }
                });
    }

    /**
     * On success, inserts a local tip message into this conversation and posts a revoke event with
     * the session id.
     */
    private void revokeMessage(IMMessage entry, View view) {
        NIMClient.getService(MsgService.class).revokeMessageEx(entry, "", null).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                TipMessageCreater.createTipMessage("你撤回了一条消息", conversation.getContactId(), conversation.getSessionType());
                EventBus.getDefault().post(new NIMMessageEvent("com.zalvolio.sitech.chat.message.revoke", entry.getSessionId()));
            }

            @Override
            public void onException(Throwable exception) {
                ToastUtils.showToastMessage(activity, "消息撤回失败");
            }

            @Override
            public void onFailed(int code) {
                // Code 508 gets the toast about messages older than two minutes, and every other
                // code and any exception get the generic failure toast.
                if (code == 508) {
                    ToastUtils.showToastMessage(activity, "超过两分钟的消息不能被撤回");
                } else {
                    ToastUtils.showToastMessage(activity, "消息撤回失败");
                }
            }

        });
    }

    /**
     * Collect applies to text, location, audio and image messages outside customer-service mode,
     * and delete applies to any message outside that mode. Revoke applies to outgoing non-avchat
     * messages less than 120 seconds old. With no button, no popup opens and false is returned.
     */
    private boolean showPopupMenu(final IMMessage entry, MessageViewHolder holder, View itemView) {
        // HashMap keeps no insertion order, so the popup's button order follows the map's
        // iteration order, not the order of the put calls.
        HashMap<String, View.OnClickListener> buttonModels = new HashMap<String, View.OnClickListener>();
        if (!isCustomService && (entry.getMsgType() == MsgTypeEnum.text ||
                entry.getMsgType() == MsgTypeEnum.location ||
                entry.getMsgType() == MsgTypeEnum.audio ||
                entry.getMsgType() == MsgTypeEnum.image)) {
            buttonModels.put("收藏", view -> collectMessage(entry, view));
        }
        if (!isCustomService) {
            buttonModels.put("删除", (view -> {
                // Removes the message from local history, then posts a delete event with the
                // session id for subscribers.
                NIMClient.getService(MsgService.class).deleteChattingHistory(entry);
                EventBus.getDefault().post(new NIMMessageEvent("com.zalvolio.sitech.chat.message.delete", entry.getSessionId()));
            }));
        }
        // Age is counted in whole seconds by integer division. A message 119999 ms old gives 119
        // and qualifies, while one 120000 ms old gives 120 and does not.
        if (entry.getMsgType() != MsgTypeEnum.avchat && ImManager.isOutgoingMessage(entry) &&
                ((System.currentTimeMillis() - entry.getTime()) / 1000) < 120) {
            buttonModels.put("撤回", view -> revokeMessage(entry, view));
        }
        if (buttonModels.size() <= 0) {
            return false;
        }
        // The popup is anchored to the message content layout, not the whole row.
        new MultiButtonPopup(activity, buttonModels).showAtAnchor(holder.itemLayout);
        return true;
    }


    private void onAvatarClick(String accountId, View view) {
        avatarClickListener.onAvatarClick(accountId);
    }


    /**
     * With 10 items and last visible position 8, this scrolls to 9; with last visible 9, nothing
     * happens.
     */
    public void scrollToNextMessage() {
        if (lastVisiblePosition <= getItemCount() - 2) {
            recyclerView.scrollToPosition(lastVisiblePosition + 1);
        }

    }

    /**
     * The view type is a layout id and is inflated as such. Bubble rows show the name view only in
     * team sessions, and the later check hides it for the own-message layout in every session.
     */
    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        MessageViewHolder myHolder = new MessageViewHolder(convertView);
        if (viewType == R.layout.item_sesson_message_own || viewType == R.layout.item_sesson_message_other) {
            if (conversation.getSessionType().equals(SessionTypeEnum.Team)) {
                myHolder.nameText.setVisibility(View.VISIBLE);
            } else {
                myHolder.nameText.setVisibility(View.GONE);
            }
        }
        if (viewType == R.layout.item_sesson_message_own) {
            myHolder.nameText.setVisibility(View.GONE);
        }
        return myHolder;
    }

    public void setCustomService(boolean customService) {
        isCustomService = customService;
    }

    /**
     * Holds every view any row layout may contain. Views missing from the inflated layout come
     * back null, so each row type touches only the fields its own layout provides.
     */
    final class MessageViewHolder extends RecyclerView.ViewHolder {

        MessageItemLayout itemLayout;
        TextView dateText;
        ImageView avatar;
        MessageSendStateLayout sendStateLayout;
        TextView sysText;
        TextView nameText;

        private MessageViewHolder(View convertView) {
            super(convertView);
            itemLayout = convertView.findViewById(R.id.item_message);
            dateText = convertView.findViewById(R.id.tv_item_message_date);
            avatar = convertView.findViewById(R.id.iv_item_message_sender_avatar);
            sendStateLayout = convertView.findViewById(R.id.layout_message_send_state);
            sysText = convertView.findViewById(R.id.tv_item_message_sys);
            nameText = convertView.findViewById(R.id.tv_group_member_name);
        }
    }

    public interface OnAvatarClickListener {
        void onAvatarClick(String userId);
    }

    /**
     * Finds the row whose messageSendingId local-extension value equals the given message's, then
     * replaces it and redraws that row. The loop runs to the end, so with duplicate ids the last
     * match wins; with no id or no match nothing changes.
     */
    public void updateMessage(IMMessage message) {
        Logger2.log("sendMessage", "update");
        int findPosition = -1;
        if (message.getLocalExtension() != null && message.getLocalExtension().get("messageSendingId") != null) {
            String messageSendingId = (String) message.getLocalExtension().get("messageSendingId");
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getLocalExtension() != null && items.get(i).getLocalExtension().get("messageSendingId") != null &&
                        ((String) items.get(i).getLocalExtension().get("messageSendingId")).equals(messageSendingId)) {
                    findPosition = i;
                    Logger2.log("sendMessage", "position = " + findPosition);
                }
            }
        }
        if (findPosition != -1) {
            items.set(findPosition, message);
            notifyItemChanged(findPosition);
        }
    }

    /**
     * Tip, notification and custom messages get the system layout. Audio, image, text, location
     * and avchat messages get the own or other bubble layout by direction. Null items and every
     * other type, including video and file, get the progress-bar placeholder.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.get(position) != null) {
            switch (items.get(position).getMsgType()) {
                case tip:
                case notification:
                case custom:
                    return R.layout.s_message_item_sys_content;
                case audio:
                case image:
                case text:
                case location:
                case avchat:
                    if (ImManager.isOutgoingMessage(items.get(position))) {
                        return R.layout.item_sesson_message_own;

                    } else {
                        return R.layout.item_sesson_message_other;
                    }
                default:
                    return R.layout.empty_progressbar;
            }
        }
        return R.layout.empty_progressbar;
    }
}
