/*
 * Lists the conversation screen's rows, mixing system-message entries with chat sessions, under
 * sticky headers grouped by item type. Each bind tags views with the row position or the session
 * object. Click handlers read the position tags, and asynchronous user lookups compare the session
 * tag so they can drop results meant for a row the holder no longer shows. Chat rows can be swiped
 * open, and the adapter tracks the open swipe layouts so at most one stays open and callers can
 * ask which position it belongs to. Preview text for a chat row is built from the session's last
 * message type, unread count, mute flag and sender nickname.
 */
package com.zalvolio.sitech.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.ChatExBean;
import com.zalvolio.sitech.model.bean.IMConvsInfoEx;
import com.zalvolio.sitech.model.bean.MessageBean;
import com.zalvolio.sitech.model.nim.InvalidTypeException;
import com.zalvolio.sitech.model.nim.message.contentgetter.NIMCustomGetter;
import com.zalvolio.sitech.model.nim.message.contentgetter.NIMTipGetter;
import com.zalvolio.sitech.model.nim.message.contentgetter.notificationmessage.NIMNameStringGetter;
import com.zalvolio.sitech.model.nim.message.contentgetter.notificationmessage.NIMNotificationGetter;
import com.zalvolio.sitech.model.nim.userinfo.NIMUserInfoGetter;
import com.zalvolio.sitech.model.nim.userinfo.NIMUserNameGetter;
import com.zalvolio.sitech.util.TimeUtils;
import com.zalvolio.sitech.view.CustomHeadView;
import com.zalvolio.sitech.view.SwipeItemLayout;
import com.zalvolio.sitech.view.chat.common.emojilayout.EmojiRegistry;

import com.marshalchen.ultimaterecyclerview.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

import common.StringUtils;

public class ImConvsAdapter extends UltimateViewAdapter<ImConvsAdapter.ConvViewHolder>
        implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
    private List<ChatExBean> listData;
    private Activity activity;
    private RequestOptions requestOptions = RequestOptions.circleCropTransform();
    private OnConvClickListener clickListener = null;
    /**
     * Swipe layouts that are currently open; the swipe delegate's onOpened fills this list, and
     * onClosed or closeOpenedSwipes empties it.
     */
    private List<SwipeItemLayout> swipeLayouts = new ArrayList<>();

    public ImConvsAdapter(Context context, List<ChatExBean> datas) {
        // The context must be an Activity, or this cast throws; it is used for inflating layouts
        // and reading resource strings.
        this.activity = (Activity) context;
        listData = datas;
        // Stable ids come from getItemId, so the ids it returns must stay distinct across rows.
        setHasStableIds(true);
    }

    @Override
    public int getAdapterItemCount() {
        // Assumes listData is non-null; a null list throws here.
        return listData.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        final View view =
                LayoutInflater.from(activity).inflate(R.layout.convs_sys_msg_header, parent, false);
        return new RecyclerView.ViewHolder(view) {};
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView tipTv = holder.itemView.findViewById(R.id.conv_type_tip);
        // 1001：系统消息
        boolean isSystemType = listData.get(position).getItemType() == ChatExBean.TYPE_SYS;
        // The header text is chosen by item type: system rows get the system-message tip, and
        // every other type gets the chat tip.
        tipTv.setText(isSystemType
                ? activity.getString(R.string.im_conv_type_tip_system_message)
                : activity.getString(R.string.im_conv_type_tip_chat));
    }

    @Override
    public void onBindViewHolder(final ConvViewHolder holder, final int position) {
        SwipeItemLayout swipeItemLayout = holder.swipeLayout;
        // The position tags let the click listener, which only receives the clicked view, find
        // which row was tapped.
        holder.topFrame.setTag(position);
        holder.removeView.setTag(position);
        holder.setTopView.setTag(position);
        ChatExBean conv = listData.get(position);
        // The bindConvContent callbacks compare this stored session object by reference to skip
        // results meant for a recycled holder; for system rows it holds whatever getNimConvs
        // returns.
        holder.headView.setTag(R.id.icon, conv.getNimConvs());
        // Pinned rows get the light background and the label for undoing the pin; other rows get a
        // transparent background and the pin label, so a recycled holder never keeps the wrong
        // state.
        if (conv.isTop()) {
            holder.itemView.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary_bg_light));
            holder.setTopView.setText("取消置顶");
        } else {
            holder.itemView.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
            holder.setTopView.setText("置顶");
        }
        // 1002：聊天会话，可侧滑
        if (conv.getItemType() == ChatExBean.TYPE_CHAT) {
            swipeItemLayout.setSwipeAble(true);
            swipeItemLayout.setDelegate(new SwipeItemLayout.SwipeDelegate() {
                @Override
                public void onOpened(SwipeItemLayout swipeItemLayout) {
                    // Opening one row first closes any other, so swipeLayouts holds at most the
                    // layout that just opened, tagged with the position it was bound at.
                    closeOpenedSwipes();
                    swipeItemLayout.setTag(position);
                    swipeLayouts.add(swipeItemLayout);
                }

                @Override
                public void onStartOpen(SwipeItemLayout swipeItemLayout) {
                    closeOpenedSwipes();
                }

                @Override
                public void onClosed(SwipeItemLayout swipeItemLayout) {
                    swipeLayouts.remove(swipeItemLayout);
                }
            });
            bindConvContent(conv, holder);
        } else {
            // System rows cannot be swiped and never show the mute icon.
            swipeItemLayout.setSwipeAble(false);
            holder.remindView.setVisibility(View.INVISIBLE);
            bindSystemMessage(conv, holder);
        }
    }

    @Override
    public long getItemId(int position) {
        // System rows use their message type as the id, so system message types must be distinct
        // among rows; chat rows use the bean's hash code. For example, a system row with type 4
        // gets id 4.
        return listData.get(position).getItemType() == ChatExBean.TYPE_SYS
                ? listData.get(position).getSystemMessage().getMsgType()
                : listData.get(position).hashCode();
    }

    @Override
    public ConvViewHolder onCreateViewHolder(ViewGroup parent) {
        final View view = LayoutInflater.from(activity).inflate(R.layout.item_im_convs, parent, false);
        return new ImConvsItemHolder(this, view);
    }

    @Override
    public long generateHeaderId(int position) {
        // Adjacent rows with the same item type sit under one sticky header.
        return listData.get(position).getItemType();
    }

    @Override
    public ConvViewHolder newFooterHolder(View view) {
        // No custom footer or header holders are provided; both factories return null.
        return null;
    }

    @Override
    public ConvViewHolder newHeaderHolder(View view) {
        return null;
    }

    private void bindSystemMessage(ChatExBean bean, ConvViewHolder holder) {
        MessageBean.MessageBoxBean.DetailsBean extraInfo = bean.getSystemMessage();
        // The icon drawable's resource id is passed to the head view as a decimal string, with an
        // empty tag text.
        holder.headView.setHeadWithTagText(activity, String.valueOf(getSystemMessageIcon(extraInfo)), "");
        holder.nameView.setText(extraInfo.getMsgTypeName());
        // Without a message body, the title and date are cleared rather than left over from a
        // previous bind.
        if (extraInfo.getMsgBody() != null) {
            holder.messageView.setText(extraInfo.getMsgBody().getTitle());
            holder.dateView.setText(TimeUtils.formatSmartTime(extraInfo.getMsgBody().getCreateTime()));
        } else {
            holder.messageView.setText("");
            holder.dateView.setText("");
        }
    }

    private void bindConvContent(ChatExBean extraInfo, final ConvViewHolder holder) {
        final RecentContact recent = extraInfo.getNimConvs();
        // The unread count is read once, for display and for the head badge.
        final int unreadNumber = recent.getUnreadCount();
        // For one-to-one sessions, the avatar and display name arrive through callbacks, and the
        // holder is written when they fire, unless it has been rebound to another row meanwhile.
        if (recent.getSessionType() == SessionTypeEnum.P2P) {
            String userAccId = recent.getContactId();
            // Locally cached user info, read synchronously; only its avatar is used, as the
            // fallback in onFailed when the asynchronous lookup fails.
            final NimUserInfo userInfo = NIMSDK.getUserService().getUserInfo(userAccId);
            if (userInfo != null) {
                userInfo.getName();
                userInfo.getAvatar();
            }
            NIMUserInfoGetter.getUserAndExInfo(recent.getContactId(), new NIMUserInfoGetter.OnUserAndExInfoAwarded() {
                @Override
                public void onAwarded(NimUserInfo user, IMConvsInfoEx extraInfo) {
                    if (holder.headView.getTag(R.id.icon) != recent) return;
                    // The head shows the avatar, a tag combined from member type and level, the
                    // user level and the unread badge.
                    holder.headView.setHeadWithTagLevel(activity, user.getAvatar(),
                            holder.headView.combineTypeLevel(extraInfo.getMemberType(), extraInfo.getMemberLevel()),
                            extraInfo.getUserLevel(), unreadNumber);
                }

                @Override
                public void onFailed() {
                    if (holder.headView.getTag(R.id.icon) != recent) return;
                    holder.headView.setHeadWithTagLevel(activity, userInfo != null ? userInfo.getAvatar() : "", 0, "", unreadNumber);
                }
            });
            NIMUserNameGetter.getShowName(recent.getContactId(), SessionTypeEnum.P2P, "",
                    new NIMUserNameGetter.OnNameAwarded() {
                        @Override
                        public void onAwarded(String name) {
                            if (holder.headView.getTag(R.id.icon) != recent) return;
                            holder.nameView.setText(name);
                        }

                        // A failed name lookup leaves the name view unchanged.
                        @Override
                        public void onFailed() {
                        }
                    });
            // One-to-one rows never show the mute icon.
            holder.remindView.setVisibility(View.INVISIBLE);
        } else {
            // Team data is read synchronously. The name, head and mute icon are cleared when the
            // team is not found.
            Team team = NIMSDK.getTeamService().queryTeamBlock(recent.getContactId());
            if (team != null) {
                String teamName = NIMNameStringGetter.getTeamName(team);
                // Only a team whose notify type is Mute shows the mute icon.
                boolean doNotRemind = team.getMessageNotifyType() == TeamMessageNotifyTypeEnum.Mute;
                holder.remindView.setVisibility(doNotRemind ? View.VISIBLE : View.INVISIBLE);
                holder.nameView.setText(teamName);
                holder.headView.setTeamHead(activity, team, team.getMemberCount(), unreadNumber);
            } else {
                holder.remindView.setVisibility(View.INVISIBLE);
                holder.nameView.setText("");
                holder.headView.setHeadWithTagLevel(activity, "", 0, "", unreadNumber);
            }
        }
        // A session with no last-message content shows an empty preview and an empty date.
        if (recent.getContent() == null) {
            holder.messageView.setText("");
            holder.dateView.setText("");
        } else {
            holder.dateView.setText(TimeUtils.formatSmartTime(recent.getTime()));
            //接口返回未读条数为1时不打印
            String unreadNumberInfo = unreadNumber > 1 && extraInfo.isNotRemind() ? "[" + unreadNumber + "条]" : "";
            // Only team sessions with a non-empty sender nickname prefix the preview with the
            // nickname and a full-width colon.
            String showNick = (recent.getSessionType().equals(SessionTypeEnum.Team) &&
                    StringUtils.isNotEmpty(recent.getFromNick())) ? (recent.getFromNick() + "：") : "";
            if (recent.getMsgType() == MsgTypeEnum.text) {
                String content = recent.getContent();
                // Text that exactly matches a key of the animated emoji map is replaced by a
                // placeholder label instead of showing the raw key.
                if (EmojiRegistry.getTdEmojiMap().get(content) != null) {
                    content = "[动画表情]";
                }
                holder.messageView.setText(StringUtils.concat(showNick, unreadNumberInfo, content));
            } else if (recent.getMsgType() == MsgTypeEnum.image) {
                holder.messageView.setText(StringUtils.concat(showNick, unreadNumberInfo, "[图片]"));
            } else if (recent.getMsgType() == MsgTypeEnum.audio) {
                holder.messageView.setText(StringUtils.concat(showNick, unreadNumberInfo, "[语音]"));
            } else if (recent.getMsgType() == MsgTypeEnum.notification || recent.getMsgType() == MsgTypeEnum.tip) {
                List<String> uuids = new ArrayList<>();
                uuids.add(recent.getRecentMessageId());
                List<IMMessage> messages = NIMSDK.getMsgService().queryMessageListByUuidBlock(uuids);
                if (messages != null && messages.size() > 0) {
                    try {
                        new NIMNotificationGetter(messages.get(0), new NIMNotificationGetter.OnContentAwarded() {
                            @Override
                            public void onAwarded(String name) {
                                holder.messageView.setText(name);
                            }
                        }).getMessageContent();
                    } catch (InvalidTypeException e) {
                        e.printStackTrace();
                        holder.messageView.setText("");
                    }
                }
            } else if (recent.getMsgType() == MsgTypeEnum.custom) {
                List<String> uuids = new ArrayList<>();
                uuids.add(recent.getRecentMessageId());
                List<IMMessage> messages = NIMSDK.getMsgService().queryMessageListByUuidBlock(uuids);
                if (messages != null && messages.size() > 0) {
                    try {
                        // Custom messages are rendered synchronously from the same id lookup; an
                        // InvalidTypeException clears the preview.
                        holder.messageView.setText(new NIMCustomGetter(messages.get(0)).getMessageContent());
                    } catch (InvalidTypeException e) {
                        e.printStackTrace();
                        holder.messageView.setText("");
                    }
                }
            } else if (recent.getMsgType() == MsgTypeEnum.tip) {
                List<String> uuids = new ArrayList<>();
                uuids.add(recent.getRecentMessageId());
                List<IMMessage> messages = NIMSDK.getMsgService().queryMessageListByUuidBlock(uuids);
                if (messages != null && messages.size() > 0) {
                    try {
                        holder.messageView.setText(new NIMTipGetter(messages.get(0)).getMessageContent());
                    } catch (InvalidTypeException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Any other message type shows the unread prefix and the raw content, without the
                // sender nickname.
                holder.messageView.setText(StringUtils.concat(unreadNumberInfo, recent.getContent()));
            }
        }
    }

    private int getSystemMessageIcon(MessageBean.MessageBoxBean.DetailsBean extraInfo) {
        // Maps the system message type to a drawable; any type not listed here gets the group-chat
        // icon.
        if (extraInfo.getMsgType() == 3) {
            return R.drawable.ic_sys_msg_car;
        } else if (extraInfo.getMsgType() == 4) {
            return R.drawable.ic_sys_msg_activity;
        } else if (extraInfo.getMsgType() == 5) {
            return R.drawable.ic_sys_msg_sys;
        } else if (extraInfo.getMsgType() == 10) {
            return R.drawable.ic_sys_msg_bbs;
        } else if (extraInfo.getMsgType() == -100) {
            return R.drawable.ic_sys_msg_custom_service;
        }
        return R.drawable.ic_chat_group;
    }

    /**
     * Holds one conversation row's views. Clicks on the top frame, the remove button and the pin
     * button all go to the adapter's listener, which reads the row position from the view tag set
     * in onBindViewHolder.
     */
    public class ConvViewHolder extends UltimateRecyclerviewViewHolder implements View.OnClickListener {
        private CustomHeadView headView;
        private TextView nameView, messageView, dateView, setTopView;
        private ImageView remindView;
        private View topFrame, removeView, placeholderView, spareView;
        private SwipeItemLayout swipeLayout;

        public ConvViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            headView = itemView.findViewById(R.id.icon);
            messageView = itemView.findViewById(R.id.msg);
            dateView = itemView.findViewById(R.id.date);
            remindView = itemView.findViewById(R.id.remind_tip);
            removeView = itemView.findViewById(R.id.remove);
            setTopView = itemView.findViewById(R.id.set_top);
            topFrame = itemView.findViewById(R.id.top_frame);
            swipeLayout = itemView.findViewById(R.id.swipe_frame);

            topFrame.setOnClickListener(this);
            removeView.setOnClickListener(this);
            setTopView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        }
    }

    public interface OnConvClickListener {
        void onClick(View view);
    }

    public void setOnConvClickListener(OnConvClickListener listener) {
        clickListener = listener;
    }

    /**
     * Closes every tracked layout and then empties the list, so hasOpenedSwipe reports false
     * afterwards.
     */
    public void closeOpenedSwipes() {
        for (SwipeItemLayout layout : swipeLayouts) {
            layout.close();
        }
        swipeLayouts.clear();
    }

    public int getOpenedSwipePosition() {
        // Returns -100 when nothing is open or the first layout's tag is not an Integer; otherwise
        // it returns the position tagged in onOpened, for example 2 after the third row is swiped
        // open.
        return (swipeLayouts.size() == 0
                || swipeLayouts.get(0).getTag() == null
                || !(swipeLayouts.get(0).getTag() instanceof Integer))
                ? -100
                : (Integer) swipeLayouts.get(0).getTag();
    }

    public boolean hasOpenedSwipe() {
        return swipeLayouts.size() > 0;
    }

    public void updateData(List<ChatExBean> newData) {
        // Replaces the list reference and rebinds every row, which also refreshes the positions
        // captured by the swipe delegates and view tags.
        listData = newData;
        notifyDataSetChanged();
    }
}
