/*
 * Lists a user's favorited chat messages in a swipeable RecyclerView, drawing each row from the IM
 * message that ImManager.findMessageByUuid returns for the entry's collect id. onBindViewHolder
 * tags the row views, starts that lookup and hands a found message to bindMessageContent, which
 * picks the layout by message type. Swiping a row open closes any other open row and records it in
 * swipeLayouts, which getOpenedPosition and hasOpenedLayout read. The remove button calls
 * cancelFavorite, which on a 200 reply closes open rows, drops the matching entry from messages
 * and reports an empty list to emptyListener.
 */
package com.zalvolio.sitech.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ForumApi2;
import app.http.HttpResult;

import cn.talririx.library.common.base.XTBaseApplication;
import cn.talririx.library.common.view.ToastUtils;

import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.LocationAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.ImCollectMessageBean;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.im.ImManager;
import com.zalvolio.sitech.util.DateUtils;
import com.zalvolio.sitech.util.chat.ChatUtils;
import com.zalvolio.sitech.view.SwipeItemLayout;
import com.zalvolio.sitech.view.chat.common.emojilayout.EmojiSpanHelper;

import common.ResultCallback;
import common.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FavoriteMessageAdapter extends UltimateViewAdapter<FavoriteMessageAdapter.MessageViewHolder> {

    private List<ImCollectMessageBean.Message> messages;
    /**
     * The constructor casts the context, so it must be an Activity; cancelFavorite further casts
     * it to BaseActivity.
     */
    private Activity activity;
    private ItemClickListener itemListener = null;
    EmptyStateListener emptyListener;
    /**
     * Swipe rows recorded as open; the only add, in onOpened, follows a clear, so this holds at
     * most one layout, and onClosed and the close methods remove entries.
     */
    private List<SwipeItemLayout> swipeLayouts = new ArrayList<>();

    public FavoriteMessageAdapter(Context context, List<ImCollectMessageBean.Message> listData) {
        activity = (Activity) context;
        messages = listData;
        // The ids come from getItemId, which returns the position itself.
        setHasStableIds(true);
    }

    /**
     * The visibility calls below reset a recycled holder to the image-tag layout before the type
     * branch changes them. Image messages and text with a teddy emoji show the large image, plain
     * text hides the image area and shows emoji spans, audio shows an icon with its length, and
     * location shows an icon with the address; other types get only the tip line and the reset
     * visibility.
     */
    private void bindMessageContent(IMMessage message, MessageViewHolder holder) {
        if (message != null) {
            holder.tipText.setText(message.getFromNick() + " " + DateUtils.formatTime(message.getTime()));
            holder.imageLayout.setVisibility(View.VISIBLE);
            holder.image.setVisibility(View.GONE);
            holder.imageTag.setVisibility(View.VISIBLE);
            holder.messageText2.setVisibility(View.GONE);
            if (message.getMsgType() == MsgTypeEnum.image || (message.getMsgType() == MsgTypeEnum.text && EmojiSpanHelper.containsTdEmoji(message.getContent()))) {
                holder.image.setVisibility(View.VISIBLE);
                holder.imageTag.setVisibility(View.GONE);
                holder.messageText.setText("");
                if (message.getMsgType() == MsgTypeEnum.image) {
                    String url = ((ImageAttachment) message.getAttachment()).getUrl();
                    com.bumptech.glide.Glide.with(activity).load(url).centerCrop().placeholder(R.drawable.default_img).dontAnimate().into(holder.image);
                } else {
                    // -1 means no sticker resource was found, and then nothing is loaded into the
                    // image view made visible above.
                    int resId = -1;
                    String content = message.getContent();
                    // Only content containing "teddy" is looked up in the tdEmoji set; other emoji
                    // content leaves resId at -1.
                    if (content.contains("teddy")) {
                        resId = EmojiSpanHelper.getEmojiResId("tdEmoji", content);
                    }
                    int finalResId = resId;
                    if (finalResId != -1) {
                        ChatUtils.loadImageResRaw(activity,finalResId,holder.image);
                        holder.image.setVisibility(View.VISIBLE);
                    }
                }
            } else if (message.getMsgType() == MsgTypeEnum.text) {
                holder.imageLayout.setVisibility(View.GONE);
                String content = message.getContent();
                // The view's text size in pixels, truncated to int, is passed to the span builder
                // together with the circleEmoji set.
                SpannableString spannable = EmojiSpanHelper.buildEmojiSpannable("circleEmoji", activity, (int) holder.messageText.getTextSize(), content);
                holder.messageText.setText(spannable);
            } else if (message.getMsgType() == MsgTypeEnum.audio) {
                com.bumptech.glide.Glide.with(activity).load(R.drawable.fav_icon_local_audio).placeholder(R.drawable.default_img).dontAnimate().into(holder.imageTag);
                // Integer division by 1000 drops the remainder, so a duration of 4500 shows as 4
                // before the suffix.
                long seconds = ((AudioAttachment) message.getAttachment()).getDuration() / 1000;
                holder.messageText.setText(seconds + "秒");
            } else if (message.getMsgType() == MsgTypeEnum.location) {
                LocationAttachment attachment = (LocationAttachment) message.getAttachment();
                if (attachment != null) {
                    ChatUtils.buildMapUrl(attachment.getLongitude(), attachment.getLatitude());
                    com.bumptech.glide.Glide.with(activity).load(R.drawable.fav_icon_local_positon).placeholder(R.drawable.default_img).dontAnimate().into(holder.imageTag);
                    // the address is stored as "name_detail"
                    String[] address = attachment.getAddress().split("_");
                    // Only the first two parts are used: "Park_Gate 3" gives name "Park" and
                    // detail "Gate 3", "A_B_C" drops "C", and an address with no underscore
                    // becomes the name with an empty detail.
                    String addressName = "";
                    String pos = "";
                    if (address != null) {
                        addressName = address[0];
                        if (address.length > 1) {
                            pos = address[1];
                        }
                    }
                    holder.messageText.setText(addressName);
                    holder.messageText2.setText(pos);
                    holder.messageText2.setVisibility(View.VISIBLE);
                } else {
                    com.bumptech.glide.Glide.with(activity).load(R.drawable.map_marker_default_icon).placeholder(R.drawable.default_img).dontAnimate().into(holder.imageTag);
                    holder.messageText.setText("位置信息");
                }
            }
        }
    }

    /**
     * Cancels by the entry's collect id, the same id that findMessageByUuid is queried with.
     */
    private void onRemoveClick(ImCollectMessageBean.Message message, View view) {
        cancelFavorite(message.getCollectMsgId(), true);
    }

    @Override
    public int getAdapterItemCount() {
        return messages.size();
    }

    /**
     * No header or footer holders are built by this adapter.
     */
    @Override
    public MessageViewHolder newHeaderHolder(View view) {
        return null;
    }

    @Override
    public MessageViewHolder newFooterHolder(View view) {
        return null;
    }

    @Override
    public void onBindViewHolder(final MessageViewHolder holder, final int position) {
        SwipeItemLayout swipeLayout = holder.swipeLayout;
        // Each clickable view carries the position so MessageViewHolder.onClick can report it; the
        // tags are rewritten on every bind because holders are reused.
        holder.topFrame.setTag(position);
        holder.removeButton.setTag(position);
        holder.setTopButton.setTag(position);
        // 将当前position作为viewHolder的tag
        holder.itemView.setTag(position);
        holder.tipText.setTag(position);
        ImCollectMessageBean.Message message = messages.get(position);
        // This message object is the identity token the lookup callbacks compare against; it is
        // set before the null check, so a null entry also turns away any lookup still pending for
        // this holder.
        holder.contentFrame.setTag(message);
        if (message == null) {
            return;
        }
        // sessionTypeEnum keeps the P2P default when typeOfValue throws for the stored
        // messageType.
        SessionTypeEnum sessionTypeEnum = SessionTypeEnum.P2P;
        try {
            sessionTypeEnum = SessionTypeEnum.typeOfValue(message.getMessageType());
        } catch (Exception e) {
        }
        // Content arrives asynchronously, and a row rebound meanwhile is left as it is. On
        // failure the entry is marked missing and the empty
        // frame replaces the content frame. On success the message is stored on the entry and
        // drawn.
        ImManager.findMessageByUuid(message.getCollectMsgId(), message.getSessionId(), message.getMessageType(), message.getPublishTime(), new ResultCallback() {
            @Override
            public void onFailure(Object failObj) {
                super.onFailure(failObj);
                // The entry is flagged before the tag check, so it is marked missing even when its
                // holder has moved on to another row.
                message.isMissing = true;
                if (holder.contentFrame.getTag() != message) {
                    return;
                }
                holder.emptyFrame.setVisibility(View.VISIBLE);
                holder.contentFrame.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(Object successObj) {
                // Stored before the tag check for the same reason, so the entry keeps its message
                // after its row has been rebound.
                message.setImMsg((IMMessage) successObj);
                if (holder.contentFrame.getTag() != message) {
                    return;
                }
                bindMessageContent((IMMessage) successObj, holder);
                holder.contentFrame.setVisibility(View.VISIBLE);
                holder.emptyFrame.setVisibility(View.GONE);
            }
        });

        swipeLayout.setSwipeAble(true);
        // Each bind installs a new delegate capturing this bind's position, which onOpened writes
        // as the layout's tag for getOpenedPosition to read.
        swipeLayout.setDelegate(new SwipeItemLayout.SwipeDelegate() {
            @Override
            public void onOpened(SwipeItemLayout swipeItemLayout) {
                // keep only this item open
                collapseAllLayouts();
                int tag = position;
                swipeItemLayout.setTag(tag);
                swipeLayouts.add(swipeItemLayout);
            }

            @Override
            public void onStartOpen(SwipeItemLayout swipeItemLayout) {
                // Other rows close as soon as a swipe begins, and again in onOpened before this
                // layout is recorded.
                collapseAllLayouts();
            }

            @Override
            public void onClosed(SwipeItemLayout swipeItemLayout) {
                swipeLayouts.remove(swipeItemLayout);
            }
        });
        // This replaces the holder listener that the constructor set on removeButton, so a remove
        // tap goes to onRemoveClick and not to itemListener.
        holder.removeButton.setOnClickListener(view -> onRemoveClick(message, view));
    }

    /**
     * The header hooks return null or 0, as no headers are used.
     */
    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int i) {

    }

    @Override
    public long generateHeaderId(int i) {
        return 0;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent) {
        // Every row inflates item_my_favorite and uses SimpleMessageViewHolder, which only
        // forwards to this inner holder's constructor.
        View v = LayoutInflater.from(activity).inflate(R.layout.item_my_favorite, parent, false);
        return new SimpleMessageViewHolder(this, v);
    }

    public void setItemListener(ItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setEmptyListener(EmptyStateListener showEmpty) {
        this.emptyListener = showEmpty;
    }

    /**
     * The constructor routes clicks from five views to onClick, which forwards the Integer
     * position tag that onBindViewHolder put on the clicked view.
     */
    public class MessageViewHolder extends com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder implements View.OnClickListener {

        private AppCompatImageView image;
        private AppCompatImageView imageTag;
        private View imageLayout;
        private View extraFrame;
        private View topFrame;
        private TextView setTopButton;
        private AppCompatTextView messageText;
        private AppCompatTextView messageText2;
        private SwipeItemLayout swipeLayout;
        private View removeButton;
        private TextView tipText;
        private View emptyFrame;
        private View contentFrame;

        public MessageViewHolder(View itemView) {
            super(itemView);
            emptyFrame = itemView.findViewById(R.id.empty_frame);
            contentFrame = itemView.findViewById(R.id.content_frame);
            image = itemView.findViewById(R.id.id_iv_img);
            imageTag = itemView.findViewById(R.id.id_iv_img_tag);
            imageLayout = itemView.findViewById(R.id.id_rl_img);
            messageText = itemView.findViewById(R.id.id_tv_message);
            messageText2 = itemView.findViewById(R.id.id_tv_message2);
            removeButton = itemView.findViewById(R.id.remove);
            setTopButton = itemView.findViewById(R.id.set_top);
            topFrame = itemView.findViewById(R.id.top_frame);
            swipeLayout = itemView.findViewById(R.id.swipe_frame);
            tipText = itemView.findViewById(R.id.tip);
            topFrame.setOnClickListener(this);
            removeButton.setOnClickListener(this);
            setTopButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
            tipText.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The listener is optional; the cast relies on onBindViewHolder having set an Integer
            // tag on the clicked view.
            if (itemListener != null) {
                itemListener.onItemClick(view, (Integer) view.getTag());
            }
        }
    }

    /**
     * Sends the cancel request for one collect id; the isMessage flag is not read. Both outcomes
     * return to the UI thread through the activity, which must be a BaseActivity.
     */
    public void cancelFavorite(String messageId, boolean isMessage) {

        ForumApi2.cancelMessageCollect(messageId, new ResultCallback() {
            @Override
            public void onFailure(Object failObj) {
                super.onFailure(failObj);
                ((BaseActivity) activity).runOnUiThread(() -> showNetworkError());
            }

            @Override
            public void onSuccess(final Object successObj) {
                // A success object that is not an HttpResult is ignored, with no toast.
                if (successObj instanceof HttpResult) {
                    ((BaseActivity) activity).runOnUiThread(() -> handleCancelResult((HttpResult) successObj, messageId));
                }
            }

            // Handles the reply inside ThreadUtils.post: code 200 removes the entry, 400 shows the
            // server's message field, and any other code the generic network error.
            private void handleCancelResult(HttpResult result, String messageId) {
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result.getCode() == 200) {
                            // Open swipe rows are shut without animation before the list is
                            // redrawn.
                            closeAllLayouts();
                            if (messages != null) {
                                // Only the first entry with a matching collect id is removed, and
                                // the break stops the loop before indexes shift after remove(i).
                                for (int i = 0; i < messages.size(); i++) {
                                    ImCollectMessageBean.Message p = messages.get(i);
                                    if (p != null && Objects.equals(p.getCollectMsgId(), messageId)) {
                                        messages.remove(i);
                                        break;
                                    }
                                }
                            }
                            // A full refresh rebinds every row so its position tags match the
                            // shortened list.
                            notifyDataSetChanged();
                            ToastUtils.showText(activity, "取消成功");
                            // The empty callback fires here only when the list ends up empty; a
                            // nonempty list sends nothing.
                            if (messages == null || messages.size() == 0) {
                                if (emptyListener != null) {
                                    emptyListener.onEmptyStateChanged(true);
                                }
                            }
                        } else if (result.getCode() == 400) {
                            ToastUtils.showText(activity, result.optString("message"));
                        } else {
                            ToastUtils.showText(activity, activity.getString(R.string.network_error1));
                        }
                    }
                });
            }

            private void showNetworkError() {
                ToastUtils.showText(activity, XTBaseApplication.getInstance().getString(R.string.network_error1));
            }
        });

    }

    public interface EmptyStateListener {
        void onEmptyStateChanged(boolean isEmpty);
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Replaces the list and redraws; open swipe rows are left as they are.
     */
    public void setMessages(List<ImCollectMessageBean.Message> listData) {
        this.messages = listData;
        notifyDataSetChanged();
    }

    /**
     * Snaps every recorded layout shut and forgets them; collapseAllLayouts does the same with
     * animation.
     */
    public void closeAllLayouts() {
        for (SwipeItemLayout layout : swipeLayouts) {
            layout.close();
        }
        swipeLayouts.clear();
    }

    public void collapseAllLayouts() {
        for (SwipeItemLayout layout : swipeLayouts) {
            layout.closeWithAnimation();
        }
        swipeLayouts.clear();
    }

    public EmptyStateListener getEmptyListener() {
        return emptyListener;
    }

    /**
     * Returns the position recorded by onOpened for the open row, or -100 when none is open or its
     * tag is not an Integer.
     */
    public int getOpenedPosition() {
        if (swipeLayouts.size() == 0
                || swipeLayouts.get(0).getTag() == null
                || !(swipeLayouts.get(0).getTag() instanceof Integer)) {
            return -100;
        }
        return (int) swipeLayouts.get(0).getTag();
    }

    public boolean hasOpenedLayout() {
        return swipeLayouts.size() > 0;
    }

    /**
     * The id equals the position, so an entry's id changes when an earlier entry is removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
