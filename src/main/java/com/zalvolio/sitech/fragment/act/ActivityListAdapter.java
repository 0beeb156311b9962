/*
 * Binds a list of forum activity entries to card views, one card per BBSActBean. For each
 * position, bindItem runs a fixed set of small binders: the user's avatar, name, badge and follow
 * button from the item's user info, then the time, title, a square cover, a status label, the card
 * click and the last-item bottom spacer. Tapping the avatar or name opens that user's homepage,
 * and tapping the card opens the activity detail. Tapping Follow sends a request whose reply
 * updates the user info and rebinds the whole list. setItemWidth must be called before binding,
 * because the cover size is derived from it.
 */
package com.zalvolio.sitech.fragment.act;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.BaseListAdapter;
import app.api.ForumApi;

import cn.talririx.library.common.view.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.gcssloop.widget.RCRelativeLayout;
import com.google.firebase.database.annotations.NotNull;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.act.ActUserInfo;
import com.zalvolio.sitech.model.bean.act.actbean.ActBeanOperator;
import com.zalvolio.sitech.model.bean.act.actbean.BBSActBean;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.bbs.PersonalHomepageActivity;
import com.zalvolio.sitech.module.bbs.act.actdetail.BBSActActivity;
import com.zalvolio.sitech.util.JsonUtils;
import com.zalvolio.sitech.util.BbsConstants;
import com.zalvolio.sitech.view.CustomHeadView;

import app.http.HttpResult;

import app.session.UserInfoStore;

import common.ResultCallback;

import common.StringUtils;

public class ActivityListAdapter extends BaseListAdapter<ActivityListAdapter.ActivityViewHolder, BBSActBean> {
    /**
     * Host activity, used for Glide loads, for starting screens and for posting follow replies
     * onto the UI thread.
     */
    private BaseActivity activity;
    /**
     * Full width available to one card, in pixels; it stays 0 until setItemWidth is called.
     */
    private int itemWidth;

    ActivityListAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void bindItem(ActivityViewHolder holder, BBSActBean bbsActBean, int i) {
        ActUserInfo userInfo = bbsActBean.getUserInfo();
        // Items without user info skip only the user's avatar, name, badge and follow button; the
        // activity's own texts, cover, status and click listener are always bound.
        if (userInfo != null) {
            bindAvatar(holder, userInfo);
            bindNickname(holder, userInfo);
            bindOwnerBadge(holder, userInfo);
        }
        bindCreateTime(holder, bbsActBean);
        if (userInfo != null) {
            bindFollowButton(holder, userInfo);
        }
        bindTitle(holder, bbsActBean);
        bindCover(holder, bbsActBean);
        bindStatus(holder, bbsActBean);
        bindItemClick(holder, bbsActBean);
        bindBottomView(holder,i);
        bindHeaderView(holder,i);
    }

    private void bindFollowButton(ActivityViewHolder holder, ActUserInfo userInfo) {
        // The button is hidden when no user is logged in (empty user id) or when the card belongs
        // to the current user.
        if (StringUtils.isEmpty(UserInfoStore.getInstance().getUser().getUserId()) || UserInfoStore.getInstance().getUser().getUserId().equals(userInfo.getUserId())) {
            holder.followText.setVisibility(View.GONE);
            return;
        }
        holder.followText.setVisibility(View.VISIBLE);
        holder.followText.setCompoundDrawablePadding(3);
        // isFollow 2 shows the mutual-follow state and 1 shows the followed state. Both drop the
        // listener and clickability, because a reused holder may still carry a Follow listener
        // from another card; any other value shows an active Follow button.
        if (userInfo.getIsFollow() == 2){
            holder.followText.setSelected(true);
            holder.followText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_follow_check_etch,0,0,0);
            holder.followText.setOnClickListener(null);
            holder.followText.setText(R.string.follow_each);
            holder.followText.setClickable(false);
        }else if (userInfo.getIsFollow() == 1) {
            holder.followText.setSelected(true);
            holder.followText.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            holder.followText.setOnClickListener(null);
            holder.followText.setText(R.string.text_followed);
            holder.followText.setClickable(false);
        } else {
            holder.followText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_follow_uncheck,0,0,0);
            holder.followText.setText(R.string.text_follow);
            holder.followText.setSelected(false);
            holder.followText.setClickable(true);
            holder.followText.setOnClickListener(view -> onFollowClick(userInfo, view));
        }
    }

    private void bindHeaderView(ActivityViewHolder holder, int i) {
        //默认隐藏头部间距
        if (getItems()!=null && getItems().size()!=0 && i==0){
            holder.headerView.setVisibility(View.GONE);
        }else{
            holder.headerView.setVisibility(View.GONE);
        }
    }

    private void bindBottomView(ActivityViewHolder holder, int i) {
        // Only the last position shows the bottom spacer: with 5 items, position 4 shows it and
        // positions 0 to 3 hide it. Hiding it explicitly matters because holders are reused.
        if (getItems()!=null &&getItems().size()!=0 && i==getItems().size()-1){
            holder.bottomSubview.setVisibility(View.VISIBLE);
        }else{
            holder.bottomSubview.setVisibility(View.GONE);
        }
    }

    private void bindItemClick(ActivityViewHolder holder, BBSActBean bbsActBean) {
        // Each bind replaces the listener, so a reused holder opens the activity of its current
        // item.
        holder.itemView.setOnClickListener(view -> onCardClick(bbsActBean, view));
    }

    private void bindStatus(ActivityViewHolder holder, BBSActBean actBean) {
        // Codes 0 to 10 each set a fixed label; only 1 and 5 use the entry background and the rest
        // use the finish background. Any other code changes neither text nor background, so the
        // view keeps what the holder last displayed.
        switch (ActBeanOperator.getActStatus(actBean)) {
            case 0:
                holder.statusText.setText("报名未开始");
                holder.statusText.setBackgroundResource(R.drawable.shape_act_status_finish);
                break;
            case 1:
                holder.statusText.setText("立即报名");
                holder.statusText.setBackgroundResource(R.drawable.shape_act_status_entry);
                break;
            case 2:
                holder.statusText.setText("报名已满");
                holder.statusText.setBackgroundResource(R.drawable.shape_act_status_finish);
                break;
            case 3:
                holder.statusText.setText("报名已结束");
                holder.statusText.setBackgroundResource(R.drawable.shape_act_status_finish);
                break;
            case 4:
                holder.statusText.setText("已报名");
                holder.statusText.setBackgroundResource(R.drawable.shape_act_status_finish);
                break;
            case 5:
                holder.statusText.setText("晒图");
                holder.statusText.setBackgroundResource(R.drawable.shape_act_status_entry);
                break;
            case 6:
                holder.statusText.setText("已结束");
                holder.statusText.setBackgroundResource(R.drawable.shape_act_status_finish);
                break;
            case 7:
                holder.statusText.setText("活动未开始");
                holder.statusText.setBackgroundResource(R.drawable.shape_act_status_finish);
                break;
            case 8:
                holder.statusText.setText("晒图");
                holder.statusText.setBackgroundResource(R.drawable.shape_act_status_finish);
                break;
            case 9:
                holder.statusText.setText("审核中");
                holder.statusText.setBackgroundResource(R.drawable.shape_act_status_finish);
                break;
            case 10:
                holder.statusText.setText("审核未通过");
                holder.statusText.setBackgroundResource(R.drawable.shape_act_status_finish);
                break;
            default:
                break;
        }
    }

    private void bindCreateTime(ActivityViewHolder holder, BBSActBean actBean) {
        holder.startTimeText.setText(actBean.getCreateTimeStr());
    }

    private void bindNickname(ActivityViewHolder holder, ActUserInfo userInfo) {
        holder.originatorName.setText(userInfo.getUserNickName());
        holder.originatorName.setOnClickListener(view -> onNicknameClick(userInfo, view));
    }

    private void bindCover(ActivityViewHolder holder, BBSActBean actBean) {
        // The cast needs RecyclerView layout params, which onCreateViewHolder provides by
        // inflating against the parent.
        ViewGroup.MarginLayoutParams mp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        // Cover side is the card width minus the card's start padding twice and the item's start
        // margin twice. Example: 540 − 2×12 − 2×16 = 484, so both cover views become 484×484.
        int coverSize = itemWidth - holder.cardLayout.getPaddingStart() * 2 - mp.getMarginStart() *2;
        setViewSize(holder.coverImage, coverSize, coverSize);
        setViewSize(holder.coverLayout, coverSize, coverSize);
        // Glide shows the placeholder while loading, skips the crossfade and decodes at exactly
        // the cover size.
        Glide.with(activity)
                .load(actBean.getActivityCover())
                .placeholder(R.drawable.default_img)
                .dontAnimate()
                .override(coverSize, coverSize)
                .into(holder.coverImage);
    }

    private void bindTitle(ActivityViewHolder holder, BBSActBean actBean) {
        holder.titleText.setText(actBean.getActivityName());
    }

    private void bindAvatar(ActivityViewHolder holder, ActUserInfo userInfo) {
        // Users with member info get a tag that combines their member type and level; users
        // without it get 0.
        if (userInfo.getMemberInfo() != null) {
            holder.originatorAvatar.setHeadWithTag(activity, userInfo.getUserHeadImg(), holder.originatorAvatar
                    .combineTypeLevel(userInfo.getMemberInfo().
                            getMemberType(), userInfo.getMemberInfo().getLevel()), userInfo.getUserLevel());
        }
        else{
            holder.originatorAvatar.setHeadWithTag(activity, userInfo.getUserHeadImg(), 0, userInfo.getUserLevel());
        }
        holder.originatorAvatar.setOnClickListener(view -> onAvatarClick(userInfo, view));
    }

    private void bindOwnerBadge(ActivityViewHolder holder, ActUserInfo userInfo) {
        // The badge shows only for vehicle owners and is hidden explicitly otherwise, for reused
        // holders.
        if (userInfo.isVehicleOwner())
            holder.originatorBadge.setVisibility(View.VISIBLE);
        else
            holder.originatorBadge.setVisibility(View.GONE);
    }

    @Override
    public ActivityViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        // Passing the parent with attachToRoot false gives the item RecyclerView layout params
        // without adding the view to the parent yet.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_bbs_act, viewGroup, false);
        return new ActivityViewHolder(view);
    }

    private void onAvatarClick(ActUserInfo userInfo, View view) {
        openHomepage(userInfo.getUserId());
    }

    private void onNicknameClick(ActUserInfo userInfo, View view) {
        openHomepage(userInfo.getUserId());
    }

    private void onFollowClick(ActUserInfo userInfo, View view) {
        toggleFollow(userInfo);
    }

    private void onCardClick(BBSActBean actBean, View view) {
        // Passes the item's user info along with its id to the detail screen.
        BBSActActivity.start(activity, actBean.getActivityId(), actBean.getUserInfo());
    }

    private void openHomepage(String id) {
        Bundle bundle = new Bundle();
        bundle.putString("userId", id);
        // The homepage receives the user id under the "userId" extra.
        activity.launchActivity(PersonalHomepageActivity.class, bundle);
    }

    /**
     * Sends the follow request. The reply's data.status becomes the new isFollow, with 3 when
     * absent, is saved through BbsConstants and the cards are bound again.
     */
    private void toggleFollow(@NotNull ActUserInfo userInfo) {
        ForumApi.followUser(userInfo.getUserId(), new ResultCallback() {
            @Override
            public void onSuccess(final Object successObj) {
                // The reply is handled on the UI thread, because it changes the bean the cards are
                // bound from and calls notifyDataSetChanged.
                activity.runOnUiThread(() -> {
                    if (successObj instanceof HttpResult) {
                        HttpResult httpResult = (HttpResult) successObj;
                        // A non-200 HTTP code shows the server's message field and leaves the
                        // follow state unchanged; a 200 reply with empty data is dropped silently.
                        if (httpResult.getCode() != 200) {
                            ToastUtils.showText(activity, httpResult.optString("message"));
                            return;
                        }
                        String data = httpResult.optString("data");
                        if (TextUtils.isEmpty(data)) return;
                        // The default 3 is neither 1 nor 2, so after such a reply bindFollowButton
                        // shows the active Follow button again.
                        userInfo.setIsFollow((Integer) JsonUtils.getValue(JSON.parseObject(data), "status", 3));
                        BbsConstants.saveFollowState(userInfo.getUserId(), userInfo.getIsFollow());
                        // Rebinds every card so the follow button reflects the new isFollow.
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onFailure(Object failObj) {
                super.onFailure(failObj);
                // A failure only shows a network error toast; isFollow keeps its old value.
                activity.runOnUiThread(() -> onNetworkError());
            }

            private void onNetworkError() {
                ToastUtils.showText(activity, activity.getString(R.string.network_error));
            }
        });
    }

    /**
     * The owner calls this before items are bound; bindCover derives the cover size from this
     * value.
     */
    void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    private void setViewSize(View view, int w, int h) {
        // Only views whose parent is a LinearLayout or FrameLayout are resized; a view under any
        // other parent keeps its size. setLayoutParams then requests a new layout with the new
        // width and height.
        if (view.getParent() instanceof LinearLayout) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
            lp.width = w;
            lp.height = h;
            view.setLayoutParams(lp);
        } else if (view.getParent() instanceof FrameLayout) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
            lp.width = w;
            lp.height = h;
            view.setLayoutParams(lp);
        }
    }

    /**
     * Holds one card's views, looked up once per inflated item so binding needs no findViewById
     * calls.
     */
    class ActivityViewHolder extends UltimateRecyclerviewViewHolder {
        private View headerView;
        private View bottomSubview;
        private LinearLayout cardLayout;
        private CustomHeadView originatorAvatar;
        private TextView titleText;
        private TextView startTimeText;
        private TextView followText;
        private RCRelativeLayout coverLayout;
        private ImageView coverImage;
        private TextView statusText;
        private TextView originatorName;
        private AppCompatImageView originatorBadge;


        ActivityViewHolder(View view) {
            super(view);
            cardLayout = view.findViewById(R.id.layout_item_act_card);
            originatorAvatar = view.findViewById(R.id.chv_item_act_originator_avatar);
            originatorName = view.findViewById(R.id.tv_item_act_originator_name);
            originatorBadge = view.findViewById(R.id.iv_item_act_originator_dev1);
            startTimeText = view.findViewById(R.id.tv_item_act_start_time);
            followText = view.findViewById(R.id.tv_item_act_follow);
            titleText = view.findViewById(R.id.tv_item_act_title);
            coverLayout = view.findViewById(R.id.layout_item_act_cover);
            coverImage = view.findViewById(R.id.iv_item_act_cover);
            statusText = view.findViewById(R.id.tv_item_act_status);
            bottomSubview = view.findViewById(R.id.bottom_subview);
            headerView = view.findViewById(R.id.view_header);
        }
    }
}
