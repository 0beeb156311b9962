/*
 * Shows message-box categories on UltimateViewAdapter: each row has an icon loaded by GlideHelper,
 * a type name and an unread badge. The context passed in must be an Activity, since it is cast
 * once in the constructor and then used to inflate rows, load images and read the badge colour.
 * setMessages empties the old list, swaps in the new one and refreshes. A row click hands the
 * whole message entry to the registered OnMessageClickListener.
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

import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.MessageBean;
import com.zalvolio.sitech.util.BadgeUtils;
import com.zalvolio.sitech.util.GlideHelper;
import com.zalvolio.sitech.view.BadgeView;

import java.util.List;

public class MessageBoxAdapter extends UltimateViewAdapter<MessageBoxAdapter.MessageViewHolder> {

    private List<MessageBean.MessageBoxBean.DetailsBean> messages;
    /**
     * Set from the constructor's context by a cast, so a context that is not an Activity throws
     * ClassCastException there.
     */
    private Activity activity;
    /**
     * Null until setOnMessageClickListener is called, and clicks before that do nothing.
     */
    private OnMessageClickListener listener = null;

    public class MessageViewHolder extends com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder {

        private ImageView icon;
        private TextView title;
        private BadgeView unreadBadge;

        public MessageViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.img_message_type);
            title = itemView.findViewById(R.id.tv_message_title);
            unreadBadge = itemView.findViewById(R.id.tv_message_unread);
            // Runs once when the holder is created, not on each bind, so every badge gets the
            // primary colour a single time.
            unreadBadge.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
        }
    }

    public MessageBoxAdapter(Context context, List<MessageBean.MessageBoxBean.DetailsBean> listData) {
        // The holder constructor reads this field, so it must be set before any row is created.
        this.activity = (Activity) context;
        messages = listData;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_message_box, viewGroup, false);
        return new MessageViewHolder(view);
    }

    @Override
    public MessageViewHolder newFooterHolder(View view) {
        return null;
    }

    @Override
    public MessageViewHolder newHeaderHolder(View view) {
        return null;
    }

    @Override
    public int getAdapterItemCount() {
        // A null list is reported as zero rows.
        return messages == null?0:messages.size();
    }

    @Override
    public long generateHeaderId(int i) {
        return 0;
    }

    @Override
    public void onBindViewHolder(MessageViewHolder messageViewHolder, int i) {
        MessageBean.MessageBoxBean.DetailsBean message = messages.get(i);
        // The icon comes from the entry's pic field. How an empty or missing pic is shown is left
        // to GlideHelper.
        GlideHelper.getInstance().loadHeadImage(activity, message.pic, messageViewHolder.icon);
        messageViewHolder.title.setText(message.msgTypeName);
        // Only a positive count is passed to BadgeUtils. Zero or a negative count hides the badge.
        if(message.count>0){
            BadgeUtils.setBadgeCount(messageViewHolder.unreadBadge,message.count);
        }else{
            messageViewHolder.unreadBadge.setVisibility(View.GONE);
        }
        // The lambda captures this row's entry, so the click reports the message bound at that
        // moment, not an index.
        messageViewHolder.itemView.setOnClickListener(view -> dispatchClick(message, view));
    }

    private void dispatchClick(MessageBean.MessageBoxBean.DetailsBean message, View view) {
        if(listener!=null){
            listener.onMessageClick(message);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int i) {

    }

    public void setMessages(List<MessageBean.MessageBoxBean.DetailsBean> details) {
        // The old list is cleared in place before the swap, so any outside reference to it is
        // emptied too. The null check lets the first call run when no list was set yet.
        if(messages!=null){
            messages.clear();
        }
        this.messages = details;
        // Refreshes every row, because the new list may differ in size and content.
        notifyDataSetChanged();
    }

    public void setOnMessageClickListener(OnMessageClickListener l) {
        listener = l;
    }

    public interface OnMessageClickListener {
        void onMessageClick(MessageBean.MessageBoxBean.DetailsBean d);
    }
}
