/*
 * Binds system message entries to rows in one of two layouts chosen by viewType, where 10 means a
 * compact BBS-style row. For other types each row shows a title and a text, and a "more" label
 * appears in two cases: the entry has a web URL, or the text was cut off with an ellipsis. The
 * ellipsis can only be measured after layout, so that check is posted to the content view. Every
 * click path, whether plain, BBS or "more", ends in the same MessageClickListener.onItemClick call
 * with the bean.
 */
package com.zalvolio.sitech.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.MessageListBean;
import com.zalvolio.sitech.util.GlideHelper;
import com.zalvolio.sitech.util.TimeUtils;

import java.util.List;

import app.util2.Logger2;
import common.StringUtils;

public class MessageAdapter extends UltimateViewAdapter<MessageAdapter.MessageViewHolder> {

    private List<MessageListBean.MsgItemBean.ListBean> listData;
    private Activity activity;
    /**
     * The value 10 selects the item_message_bbs layout and the BBS binding branch; other values
     * use item_message.
     */
    private int viewType;
    private MessageClickListener clickListener = null;

    public class MessageViewHolder extends UltimateRecyclerviewViewHolder {

        private ImageView logoView;
        private TextView titleView;
        private TextView timeView;
        private TextView contentView;
        private TextView moreView;
        private View dividerView;

        public MessageViewHolder(View itemView) {
            super(itemView);
            logoView = itemView.findViewById(R.id.img_message_logo);
            titleView = itemView.findViewById(R.id.tv_message_title);
            timeView = itemView.findViewById(R.id.tv_message_time);
            contentView = itemView.findViewById(R.id.tv_message_text);
            moreView = itemView.findViewById(R.id.tv_message_more);
            dividerView = itemView.findViewById(R.id.divider);
        }

    }

    /**
     * The context must be an Activity, or the cast throws ClassCastException.
     */
    public MessageAdapter(Context context, int viewType, List<MessageListBean.MsgItemBean.ListBean> listData) {
        this.activity = (Activity) context;
        this.listData = listData;
        this.viewType = viewType;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent) {
        View view;
        if (viewType == 10) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_message_bbs, parent, false);
        } else {
            view = LayoutInflater.from(activity).inflate(R.layout.item_message, parent, false);
        }
        return new MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MessageViewHolder holder, final int position) {
        final MessageListBean.MsgItemBean.ListBean bean = listData.get(position);
        // thumbnail is read as a public field: empty or null hides the logo, and any other value
        // is loaded through Glide.
        if (StringUtils.isEmpty(bean.thumbnail)) {
            holder.logoView.setVisibility(View.GONE);
        } else {
            holder.logoView.setVisibility(View.VISIBLE);
            GlideHelper.getInstance().loadHeadImage(activity, bean.thumbnail, holder.logoView);
        }
        holder.timeView.setText("" + TimeUtils.formatDateTime(bean.createTime));
        // bean.content is dereferenced here for every row, so it must be non-null whatever the
        // viewType.
        Logger2.log("meesageList", bean.content.appPath);
        if (viewType == 10) {
            holder.titleView.setText("" + bean.text);
            holder.contentView.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(v -> notifyBbsItemClick(bean, v));
        } else {
            holder.titleView.setText("" + bean.title);
            holder.contentView.setVisibility(View.VISIBLE);
            holder.contentView.setText("" + bean.text);
            // A web URL makes the row clickable and shows the "more" label at once, without
            // measuring the text.
            if (!StringUtils.isEmpty(bean.content.webUrl)) {
                holder.moreView.setVisibility(View.VISIBLE);
                holder.itemView.setOnClickListener(v -> notifyItemClick(bean, v));
            } else {
                // This clears any click handler left by an earlier binding of this recycled
                // holder; showMoreIfEllipsized may install one again.
                holder.itemView.setOnClickListener(null);
                // the text layout is only known after the view has been laid out
                holder.contentView.post(() -> showMoreIfEllipsized(holder, bean));
            }
        }

    }

    @Override
    public int getAdapterItemCount() {
        return listData == null ? 0 : listData.size();
    }

    /**
     * The adapter builds no header or footer holders, and the header bind hook does nothing.
     */
    @Override
    public MessageViewHolder newHeaderHolder(View view) {
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public long generateHeaderId(int position) {
        return 0;
    }

    @Override
    public MessageViewHolder newFooterHolder(View view) {
        return null;
    }

    public interface MessageClickListener {
        void onItemClick(MessageListBean.MsgItemBean.ListBean item);
    }

    public void setOnMessageClickListener(MessageClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The three notify methods behave the same: each passes only the bean to the listener when one
     * is set, so the listener cannot tell which path fired.
     */
    private void notifyItemClick(MessageListBean.MsgItemBean.ListBean item, View view) {
        if (clickListener != null) {
            clickListener.onItemClick(item);
        }
    }

    private void notifyBbsItemClick(MessageListBean.MsgItemBean.ListBean item, View view) {
        if (clickListener != null) {
            clickListener.onItemClick(item);
        }
    }

    private void notifyMoreClick(MessageListBean.MsgItemBean.ListBean item, View view) {
        if (clickListener != null) {
            clickListener.onItemClick(item);
        }
    }

    /**
     * This runs after layout through post, once getLayout is available. It checks the last
     * displayed line, where a positive ellipsis count means the text was truncated. For example, a
     * text shown in three lines and cut off has a count above zero on line index 2, so "more" and
     * the divider are shown and a tap reports the item. Otherwise both are hidden and the row
     * keeps the null click handler set during bind.
     */
    private void showMoreIfEllipsized(MessageViewHolder holder, MessageListBean.MsgItemBean.ListBean item) {
        Layout layout = holder.contentView.getLayout();
        if (layout.getEllipsisCount(holder.contentView.getLineCount() - 1) > 0) {
            holder.moreView.setVisibility(View.VISIBLE);
            holder.dividerView.setVisibility(View.VISIBLE);
            holder.itemView.setOnClickListener(v -> notifyMoreClick(item, v));
        } else {
            holder.moreView.setVisibility(View.GONE);
            holder.dividerView.setVisibility(View.GONE);
        }
    }

}
