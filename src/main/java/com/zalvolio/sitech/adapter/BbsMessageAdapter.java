/*
 * Binds forum message entries to rows, and viewType 10 selects a layout that has a custom head
 * view. For that type, a row with a thumbnail looks up the sender's user and extra info by user id
 * without blocking the bind. When the lookup returns, the row shows the avatar with a member tag,
 * or the thumbnail image if the lookup failed. The lookup can finish after the holder has been
 * recycled for another entry, so each holder records the bean it was last bound to and drops
 * callbacks for an older bean. Row taps for viewType 10 go to the optional
 * BbsMessageClickListener.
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

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.IMConvsInfoEx;
import com.zalvolio.sitech.model.bean.MessageList4BBSBean;
import com.zalvolio.sitech.model.nim.userinfo.NIMUserInfoGetter;
import com.zalvolio.sitech.util.GlideHelper;
import com.zalvolio.sitech.util.TimeUtils;
import com.zalvolio.sitech.view.CustomHeadView;

import java.util.List;

import common.StringUtils;

public class BbsMessageAdapter extends UltimateViewAdapter<BbsMessageAdapter.BbsMessageViewHolder> {

    private List<MessageList4BBSBean.MsgItemBean.ListBean> listData;
    private Activity activity;
    /**
     * The value 10 selects the BBS behaviour in onCreateViewHolder, in the holder constructor and
     * in onBindViewHolder; any other value uses the item_message layout.
     */
    private int viewType;
    private BbsMessageClickListener clickListener = null;

    public class BbsMessageViewHolder extends UltimateRecyclerviewViewHolder {

        private ImageView logoView;
        private TextView titleView;
        private TextView timeView;
        private TextView contentView;
        private TextView moreView;
        private View dividerView;
        private CustomHeadView headView;
        /**
         * The bean most recently bound to this holder; the async callbacks compare it by identity
         * to tell whether the holder has been recycled.
         */
        private MessageList4BBSBean.MsgItemBean.ListBean boundBean;

        public BbsMessageViewHolder(View itemView) {
            super(itemView);
            logoView = itemView.findViewById(R.id.img_message_logo);
            titleView = itemView.findViewById(R.id.tv_message_title);
            timeView = itemView.findViewById(R.id.tv_message_time);
            contentView = itemView.findViewById(R.id.tv_message_text);
            moreView = itemView.findViewById(R.id.tv_message_more);
            dividerView = itemView.findViewById(R.id.divider);
            headView = itemView.findViewById(R.id.img_message_customheadview);
            // This reads the outer adapter's viewType, which an inner holder class can reach.
            if (viewType == 10) {
                headView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * The context is cast to Activity, so passing any other Context throws ClassCastException
     * here.
     */
    public BbsMessageAdapter(Context context, int viewType, List<MessageList4BBSBean.MsgItemBean.ListBean> listData) {
        this.activity = (Activity) context;
        this.listData = listData;
        this.viewType = viewType;
    }

    @Override
    public BbsMessageViewHolder onCreateViewHolder(ViewGroup parent) {
        View view;
        if (viewType == 10) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_message_bbs, parent, false);
        } else {
            view = LayoutInflater.from(activity).inflate(R.layout.item_message, parent, false);
        }
        return new BbsMessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final BbsMessageViewHolder holder, final int position) {
        final MessageList4BBSBean.MsgItemBean.ListBean bean = listData.get(position);
        // The bean is recorded before the async request starts, so a later rebind of this holder
        // replaces it and makes the pending callback stale.
        holder.boundBean = bean;
        // An empty thumbnail hides both image views and skips the user lookup completely.
        if (StringUtils.isEmpty(bean.getThumbnail())) {
            holder.logoView.setVisibility(View.GONE);
            holder.headView.setVisibility(View.GONE);
        } else {
            if(viewType == 10){
                NIMUserInfoGetter.getUserAndExInfo(String.valueOf(bean.getUserId()), new NIMUserInfoGetter.OnUserAndExInfoAwarded() {
                    @Override
                    public void onAwarded(NimUserInfo userInfo, IMConvsInfoEx info) {
                        // Identity check: if the holder now shows a different bean, this result
                        // belongs to a row that was scrolled away and must not overwrite the
                        // current one.
                        if (holder.boundBean != bean) {
                            return;
                        }
                        holder.headView.setVisibility(View.VISIBLE);
                        holder.logoView.setVisibility(View.GONE);
                        // The tag comes from the head view combining the member type and member
                        // level, plus the user level from the extra info.
                        holder.headView.setHeadWithTag(holder.headView.getContext(), userInfo.getAvatar(), holder.headView.combineTypeLevel(info.getMemberType(), info.getMemberLevel()), info.getUserLevel());
                    }

                    @Override
                    public void onFailed() {
                        if (holder.boundBean != bean) {
                            return;
                        }
                        holder.headView.setVisibility(View.GONE);
                        holder.logoView.setVisibility(View.VISIBLE);
                        // Fallback path: the plain thumbnail is loaded into the logo view and the
                        // head view stays hidden.
                        GlideHelper.getInstance().loadHeadImage(activity, bean.getThumbnail(), holder.logoView);
                    }
                });
            }else{
                holder.logoView.setVisibility(View.VISIBLE);
                holder.headView.setVisibility(View.GONE);
                GlideHelper.getInstance().loadHeadImage(activity, bean.getThumbnail(), holder.logoView);
            }
        }
        // Concatenating with an empty string turns a null result into the text "null" instead of
        // throwing.
        holder.timeView.setText("" + TimeUtils.formatDateTime(bean.getCreateTime()));
        // Only viewType 10 puts the content into the title, hides the separate content line and
        // installs the click handler.
        if (viewType == 10) {
            holder.titleView.setText("" + bean.getContent());
            holder.contentView.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(v -> notifyItemClick(bean, v));
        }
    }

    @Override
    public int getAdapterItemCount() {
        return listData == null ? 0 : listData.size();
    }

    @Override
    public BbsMessageViewHolder newHeaderHolder(View view) {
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
    public BbsMessageViewHolder newFooterHolder(View view) {
        return null;
    }

    public interface BbsMessageClickListener {
        void onItemClick(MessageList4BBSBean.MsgItemBean.ListBean item);
    }

    public void setOnItemClickListener(BbsMessageClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Only the bean reaches the listener, and nothing happens when no listener is set.
     */
    private void notifyItemClick(MessageList4BBSBean.MsgItemBean.ListBean item, View view) {
        if (clickListener != null) {
            clickListener.onItemClick(item);
        }
    }


}
