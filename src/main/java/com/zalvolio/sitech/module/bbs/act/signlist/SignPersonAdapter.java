/*
 * Binds each ActUserInfo into a row that shows the avatar, nickname, follow button and
 * vehicle-owner badge. The hosting BaseActivity serves as inflater context, UI-thread poster,
 * toast context and navigator. Tapping the avatar or nickname asks the activity to open
 * PersonalHomepageActivity with that user's id. Tapping follow on a row not yet followed calls
 * ForumApi.followUser. On a 200 result with data, the returned status is written into that item
 * and passed to BbsConstants.updateFollowState.
 */
package com.zalvolio.sitech.module.bbs.act.signlist;

import app.adapter.BaseListAdapter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ForumApi;

import common.ResultCallback;

import cn.talririx.library.common.view.ToastUtils;

import com.google.firebase.database.annotations.NotNull;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.act.ActUserInfo;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.bbs.PersonalHomepageActivity;
import com.zalvolio.sitech.util.BbsConstants;
import com.zalvolio.sitech.util.JsonUtils;
import com.zalvolio.sitech.view.CustomHeadView;

import app.http.HttpResult;

import app.session.UserInfoStore;

public class SignPersonAdapter extends BaseListAdapter<SignPersonAdapter.ViewHolder, ActUserInfo> {

    /**
     * Held for the adapter's whole life, because every click and network callback goes through it.
     */
    private BaseActivity activity;

    SignPersonAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View convertView = LayoutInflater.from(activity)
                .inflate(R.layout.item_bbs_act_sign_person, parent, false);
        return new ViewHolder(convertView);
    }

    @Override
    protected void bindItem(ViewHolder holder, ActUserInfo item, int position) {
        // Null items are not bound.
        if (item == null) {
            return;
        }
        //头像
        bindHead(holder, item);
        //昵称
        bindName(holder, item);
        //关注按钮
        bindFollowButton(holder, item);
        //车主+
        bindVehicleBadge(holder, item);
    }

    /**
     * With member info, the avatar tag comes from combineTypeLevel of the member type and level;
     * without it, the tag argument is 0. The click listener is rebound on each bind so that a
     * recycled view opens the current row's user.
     */
    private void bindHead(ViewHolder holder, ActUserInfo item) {
        if (item.getMemberInfo() != null) {
            holder.headView.setHeadWithTag(activity, item.getUserHeadImg(), holder.headView.combineTypeLevel
                            (item.getMemberInfo().getMemberType(), item.getMemberInfo().getLevel()),
                    item.getUserLevel());
        } else {
            holder.headView.setHeadWithTag(activity, item.getUserHeadImg(), 0,
                    item.getUserLevel());
        }
        holder.headView.setOnClickListener(view -> onHeadClick(item, view));
    }

    /**
     * 绑定“车主+”标志
     */
    private void bindVehicleBadge(ViewHolder holder, ActUserInfo item) {
        // GONE rather than INVISIBLE, so a row for a non-owner reserves no space for the badge.
        if (item.isVehicleOwner()) {
            holder.vehicleBadge.setVisibility(View.VISIBLE);
        } else {
            holder.vehicleBadge.setVisibility(View.GONE);
        }
    }

    private void bindName(ViewHolder holder, ActUserInfo item) {
        holder.nameView.setText(item.getUserNickName());
        holder.nameView.setOnClickListener(view -> onNameClick(item, view));
    }

    private void bindFollowButton(ViewHolder holder, ActUserInfo item) {
        // The signed-in user's own row has no follow button. This check reads the user from
        // UserInfoStore on every bind.
        if (UserInfoStore.getInstance().getUser().getUserId().equals(item.getUserId())) {
            holder.followView.setVisibility(View.GONE);
        } else {
            holder.followView.setVisibility(View.VISIBLE);

            // Sets the pixel gap between icon and label, shared by all three follow states.
            holder.followView.setCompoundDrawablePadding(3);
            // A value of 2 shows the mutual-follow label with a check icon, and 1 shows the
            // followed label with no icon. Both are selected and unclickable with no listener, so
            // only the other values offer a follow action.
            if (item.getIsFollow() == 2) {
                holder.followView.setSelected(true);
                holder.followView.setCompoundDrawablesWithIntrinsicBounds(R.drawable
                        .ic_follow_check_etch, 0, 0, 0);
                holder.followView.setOnClickListener(null);
                holder.followView.setText(R.string.follow_each);
                holder.followView.setClickable(false);
            } else if (item.getIsFollow() == 1) {
                holder.followView.setSelected(true);
                holder.followView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.followView.setOnClickListener(null);
                holder.followView.setText(R.string.text_followed);
                holder.followView.setClickable(false);
            } else {
                //未关注
                holder.followView.setCompoundDrawablesWithIntrinsicBounds(R.drawable
                        .ic_follow_uncheck, 0, 0, 0);
                holder.followView.setText(R.string.text_follow);
                holder.followView.setSelected(false);
                holder.followView.setClickable(true);
                // Bound to this row's item, so the response updates the entry that was tapped.
                holder.followView.setOnClickListener(view -> onFollowClick(item, view));
            }
        }
    }

    private void onHeadClick(ActUserInfo actUserInfo, View view) {
        openHomepage(actUserInfo.getUserId());
    }

    private void onNameClick(ActUserInfo actUserInfo, View view) {
        openHomepage(actUserInfo.getUserId());
    }

    private void onFollowClick(ActUserInfo item, View view) {
        followUser(item);
    }

    /**
     * Sends the follow request for this user, and both outcomes are posted to the UI thread
     * through the activity.
     */
    private void followUser(@NotNull final ActUserInfo actUserInfo) {
        ForumApi.followUser(actUserInfo.getUserId(), new ResultCallback() {
            @Override
            public void onSuccess(final Object obj) {
                activity.runOnUiThread(() -> handleFollowResponse(obj, actUserInfo));
            }

            @Override
            public void onFailure(Object failObj) {
                super.onFailure(failObj);
                activity.runOnUiThread(() -> showError());
            }

            private void showError() {
                ToastUtils.showText(activity, activity.getString(R.string.network_error));
            }

            // On a 200 result with non-empty data, parses the data with fastjson and stores its
            // status field as the item's follow state, then hands the same id and state to
            // BbsConstants.updateFollowState. A 200 result with empty data changes nothing, and
            // any other code shows the server message.
            private void handleFollowResponse(Object obj, ActUserInfo actUserInfo) {
                if (obj instanceof HttpResult) {
                    HttpResult result = (HttpResult) obj;
                    if (result.getCode() == 200) {
                        String data = result.optString("data");
                        if (!TextUtils.isEmpty(data)) {
                            actUserInfo.setIsFollow(JsonUtils.getValue(
                                    com.alibaba.fastjson.JSON.parseObject(data), "status", 3));
                            BbsConstants.updateFollowState(actUserInfo.getUserId(), actUserInfo.getIsFollow());
                        }
                    } else {
                        ToastUtils.showText(activity, result.optString("message"));
                    }
                }
            }
        });
    }

    /**
     * The bundle carries only the userId string for the homepage screen.
     */
    private void openHomepage(String userId) {
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        activity.jumpToActivityWithBundle(PersonalHomepageActivity.class, bundle);
    }

    /**
     * Looks up the four row views once from the item layout, so binding does not repeat
     * findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private CustomHeadView headView;
        private TextView nameView;
        private TextView followView;
        private AppCompatImageView vehicleBadge;

        ViewHolder(View itemView) {
            super(itemView);
            headView = itemView.findViewById(R.id.chv_act_sign_list_avatar);
            nameView = itemView.findViewById(R.id.tv_act_sign_list_name);
            followView = itemView.findViewById(R.id.tv_act_sign_list_attention);
            vehicleBadge = itemView.findViewById(R.id.iv_act_sign_list_dev1);
        }
    }

}
