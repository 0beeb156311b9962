/*
 * Shows a list of users with a display name, a decorated avatar and a follow-state button. Binding
 * prefers the user's remark over the nickname. It then fetches NIM user info and extra info, which
 * add member type and level to the avatar, and uses a bean tag on the head view to ignore results
 * meant for a recycled row. Status 2 means mutual follow and status 1 means followed; any other
 * status shows a tappable follow button. A successful follow updates the bean's status, posts a
 * BBSMessageEvent on EventBus and records a click trace, but does not redraw the list itself.
 */
package com.zalvolio.sitech.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.request.RequestOptions;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.IMConvsInfoEx;
import com.zalvolio.sitech.model.bean.IMUserBean;
import com.zalvolio.sitech.model.nim.userinfo.NIMUserInfoGetter;
import com.zalvolio.sitech.module.MessageEvent.BBSMessageEvent;
import com.zalvolio.sitech.module.bbs.FollowOrFansActivity;
import com.zalvolio.sitech.util.JsonUtils;
import com.zalvolio.sitech.view.CustomHeadView;

import java.util.List;

import app.api.ForumApi;
import app.http.HttpResult;
import analytics.events.TraceReporter;
import cn.talririx.library.common.view.ToastUtils;
import common.ResultCallback;
import common.StringUtils;

public class FollowUserAdapter extends UltimateViewAdapter<FollowUserAdapter.FollowUserViewHolder> {

    private List<IMUserBean> userList;
    private Activity activity;
    private RequestOptions requestOptions = RequestOptions.circleCropTransform();
    private String type;

    public FollowUserAdapter(Context context, String type, List<IMUserBean> listData) {
        activity = (Activity) context;
        this.userList = listData;
        this.type = type;
    }

    private FollowUserItemClickListener itemClickListener = null;

    public interface FollowUserItemClickListener {
        public void onItemClick(View view, int position);
    }

    @Override
    public FollowUserViewHolder onCreateViewHolder(final ViewGroup parent) {
        final View view;
        view = LayoutInflater.from(activity).inflate(R.layout.item_bbs_person, parent, false);
        return new FollowUserItemHolder(this, view);
    }

    @Override
    public int getAdapterItemCount() {
        return userList.size();
    }

    @Override
    public void onBindViewHolder(final FollowUserViewHolder holder, final int position) {
        // The entry is used without a null check.
        final IMUserBean imUser = userList.get(position);
        holder.itemView.setTag(position);
        // The remark wins when it is not empty, so remark "Bob" with nickname "bob_88" shows
        // "Bob".
        String name = !StringUtils.isEmpty(imUser.getUserRemark()) ? imUser.getUserRemark() : imUser.getUserNickName();
        holder.nameView.setText(name);
        // The bean is stored under the bbs_headicon key, and the callbacks compare it by identity
        // to drop results that arrive after the holder has been rebound to another user.
        holder.headView.setTag(R.id.bbs_headicon, imUser);
        NIMUserInfoGetter.getUserAndExInfo(imUser.getUserId(), new NIMUserInfoGetter.OnUserAndExInfoAwarded() {
            @Override
            public void onAwarded(NimUserInfo user, IMConvsInfoEx exInfo) {
                if (holder.headView.getTag(R.id.bbs_headicon) != imUser) return;
                // The member type and level from the extra info are combined into one value for
                // the avatar badge.
                holder.headView.setHeadWithTag(activity, imUser.getUserHeadImg(), holder.headView.combineTypeLevel(exInfo.getMemberType(), exInfo.getMemberLevel()), imUser.getUserLevel());
            }

            @Override
            public void onFailed() {
                if (holder.headView.getTag(R.id.bbs_headicon) != imUser) return;
                // When the lookup fails, the avatar is drawn with 0 in place of the combined type
                // and level.
                holder.headView.setHeadWithTag(activity, imUser.getUserHeadImg(), 0, imUser.getUserLevel());
            }
        });

        // The padding value is in pixels.
        holder.followStatusView.setCompoundDrawablePadding(3);
        if (imUser.getStatus() == 2) {
            //一个共同关注人
            holder.followStatusView.setSelected(true);
            holder.followStatusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_follow_check_etch,0,0,0);
            // A recycled holder may still carry the follow listener from an earlier status-0 bind,
            // so it is cleared here. setOnClickListener also makes the view clickable, which is
            // why setClickable(false) has to come after it.
            holder.followStatusView.setOnClickListener(null);
            holder.followStatusView.setText(R.string.follow_each);
            holder.followStatusView.setClickable(false);
        } else if (imUser.getStatus() == 1) {
            //一个关注人
            holder.followStatusView.setSelected(true);
            holder.followStatusView.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            holder.followStatusView.setOnClickListener(null);
            holder.followStatusView.setText(R.string.text_followed);
            holder.followStatusView.setClickable(false);
        } else {
            // Every status other than 1 and 2, for example 0, lands here and gets a live follow
            // button.
            holder.followStatusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_follow_uncheck,0,0,0);
            holder.followStatusView.setText(R.string.text_follow);
            holder.followStatusView.setSelected(false);
            holder.followStatusView.setClickable(true);
            holder.followStatusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //关注用户
                    followUser(imUser);
                }
            });
        }
    }


    /**
     * 关注用户
     *
     * @param imUser 要关注的用户
     */
    private void followUser(IMUserBean imUser) {
        //关注
        ForumApi.followUser(imUser.getUserId(), new ResultCallback() {

            // A failed request shows a generic network error toast on the UI thread.
            @Override
            public void onFailure(Object failObj) {
                super.onFailure(failObj);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showText(activity, activity.getString(R.string.network_error));
                    }
                });
            }

            @Override
            public void onSuccess(final Object successObj) {
                // The type check and all parsing run inside the posted Runnable, on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (successObj instanceof HttpResult) {
                            HttpResult res = (HttpResult) successObj;
                            if (res.getCode() == 200) {

                                // An empty "data" field skips the status update and the event, but
                                // the click trace below is still reported.
                                String data = res.optString("data");
                                if (!TextUtils.isEmpty(data)) {
                                    JSONObject jsonObject = JSON.parseObject(data);
                                    // The value 3 is passed as the default for a missing "status"
                                    // key. This local shadows the adapter's type field.
                                    int type = (Integer) JsonUtils.getValue(jsonObject, "status", 3);
                                    // The bean in userList is changed in place. The adapter does
                                    // not redraw, so the new state shows only when the event's
                                    // receiver or a later bind refreshes the row.
                                    imUser.setStatus(type);
                                    BBSMessageEvent event = new BBSMessageEvent();
                                    event.setUserBean(imUser);
                                    event.setType("type_user_list_follow_or_fans_change");
                                    org.greenrobot.eventbus.EventBus.getDefault().post(event);
                                }
                                // The trace is reported for every 200 response, whether or not
                                // "data" was present.
                                TraceReporter.reportClick(FollowOrFansActivity.class, "add forum_select topic_input topic");
                            } else {
                                ToastUtils.showText(activity, res.optString("message"));
                            }
                        }
                    }
                });
            }
        });
    }

    public void setOnItemClickListener(FollowUserItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * No header or footer holders are supplied; these hooks return null or 0.
     */
    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public FollowUserViewHolder newFooterHolder(View view) {
        return null;
    }

    @Override
    public FollowUserViewHolder newHeaderHolder(View view) {
        return null;
    }

    @Override
    public long generateHeaderId(int position) {
        return 0;
    }

    /**
     * Only the whole row forwards clicks to itemClickListener. The follow button gets its own
     * handler in onBindViewHolder.
     */
    public class FollowUserViewHolder extends UltimateRecyclerviewViewHolder implements View.OnClickListener {
        private TextView nameView;
        private CustomHeadView headView;
        private TextView followStatusView;

        public FollowUserViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.bbs_username);
            headView = itemView.findViewById(R.id.bbs_headicon);
            followStatusView = itemView.findViewById(R.id.follow_status);
            itemView.setOnClickListener(FollowUserAdapter.FollowUserViewHolder.this);
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                // The tag is the Integer position set in onBindViewHolder.
                itemClickListener.onItemClick(view, (Integer) view.getTag());
            }
        }
    }
}
