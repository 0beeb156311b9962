/*
 * Lists phone contacts with a follow-state button and an avatar. onBindViewHolder picks the
 * display name (remark before nickname) and the secondary line (mail name before phone). It then
 * styles the button from the follow status code. The avatar comes from an asynchronous lookup.
 * Because a holder can be rebound before that lookup answers, each holder remembers the item it
 * last bound, and callbacks for an older item are ignored. Button taps are sent to the listener
 * with the row's view.
 */
package com.zalvolio.sitech.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.IMConvsInfoEx;
import com.zalvolio.sitech.model.bean.LocalContactDataBean;
import com.zalvolio.sitech.model.nim.userinfo.NIMUserInfoGetter;
import com.zalvolio.sitech.view.CustomHeadView;

import java.util.ArrayList;
import java.util.List;

import common.StringUtils;

public class LocalContactAdapter extends RecyclerView.Adapter<LocalContactAdapter.LocalContactViewHolder> {

  private Context context;
  private List<LocalContactDataBean.InviteContactInfo> contacts;
  LocalContactClickListener clickListener;

  public interface LocalContactClickListener {

    void onItemClick(View itemView);
  }

  public class LocalContactViewHolder extends RecyclerView.ViewHolder {

    public TextView followButton;
    public TextView nicknameView;
    public TextView localNameView;
    public CustomHeadView headIcon;
    /**
     * The item this holder was bound to most recently; async callbacks compare against it by
     * identity to drop results meant for an earlier item.
     */
    private LocalContactDataBean.InviteContactInfo boundItem;

    public LocalContactViewHolder(View itemView) {
      super(itemView);
      nicknameView = itemView.findViewById(R.id.nickname);
      localNameView = itemView.findViewById(R.id.local_name);
      headIcon = itemView.findViewById(R.id.head_icon);
      followButton = itemView.findViewById(R.id.follow_st);
    }
  }

  public LocalContactAdapter(Context ct, List<LocalContactDataBean.InviteContactInfo> mLists) {
    this.context = ct;
    setContacts(mLists);
  }

  /**
   * A null list becomes an empty list, so getItemCount returns 0 instead of failing; a non-null
   * list is kept by reference.
   */
  private void setContacts(List<LocalContactDataBean.InviteContactInfo> mLists) {
    this.contacts = mLists == null ? new ArrayList<>() : mLists;
  }

  @Override
  public int getItemCount() {
    return contacts.size();
  }

  public void updateContacts(List<LocalContactDataBean.InviteContactInfo> mLists) {
    setContacts(mLists);
    notifyDataSetChanged();
  }

  @Override
  public void onBindViewHolder(LocalContactViewHolder holder, final int position) {
    LocalContactDataBean.InviteContactInfo item = contacts.get(position);
    final LocalContactDataBean.InviteContactInfo contactInfo = item;
    String name = StringUtils.isEmpty(item.getRemark()) ? item.getNickName() : item.getRemark();
    holder.localNameView.setText(StringUtils.isEmpty(item.getMailName()) ? item.getPhone() : item.getMailName());
    holder.nicknameView.setText(name);

    // An empty status means the contact has no account: the nickname line is replaced by fixed
    // text and the button switches to the unselected invite style.
    if (StringUtils.isEmpty(item.getFollowStatus())) {
      holder.nicknameView.setText("无EVH账号");
      holder.followButton.setSelected(false);
      holder.followButton.setTextColor(this.context.getResources().getColor(R.color.colorPrimary));
      holder.followButton.setText("邀请");
      holder.followButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_follow_uncheck, 0, 0, 0);
      holder.followButton.setVisibility(View.VISIBLE);
    } else if ("0".equals(item.getFollowStatus())) {
      holder.followButton.setText("关注");
      holder.followButton.setSelected(false);
      holder.followButton.setCompoundDrawablePadding(3);
      holder.followButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_follow_uncheck, 0, 0, 0);
      holder.followButton.setTextColor(this.context.getResources().getColor(R.color.colorPrimary));
      holder.followButton.setVisibility(View.VISIBLE);
    } else if ("1".equals(item.getFollowStatus())) {
      holder.followButton.setText("已关注");
      holder.followButton.setTextColor(this.context.getResources().getColor(R.color.bbs_follow_btn_checked));
      holder.followButton.setCompoundDrawablePadding(3);
      holder.followButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
      holder.followButton.setSelected(true);
      holder.followButton.setVisibility(View.VISIBLE);
    } else if ("2".equals(item.getFollowStatus())) {
      holder.followButton.setText("相互关注");
      holder.followButton.setSelected(true);
      holder.followButton.setTextColor(this.context.getResources().getColor(R.color.bbs_follow_btn_checked));
      holder.followButton.setCompoundDrawablePadding(3);
      holder.followButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
      holder.followButton.setVisibility(View.VISIBLE);
    } else {
      holder.followButton.setVisibility(View.GONE);
    }

    // A new listener is set on every bind, so the captured holder always matches the current row;
    // the listener receives itemView and must find the row itself.
    holder.followButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (clickListener != null) {
          clickListener.onItemClick(holder.itemView);
        }
      }
    });
    // Recorded before the lookup starts, so a quick answer already sees this item as current.
    holder.boundItem = contactInfo;
    NIMUserInfoGetter.getUserAndExInfo(item.getUserId(), new NIMUserInfoGetter.OnUserAndExInfoAwarded() {
      @Override
      public void onAwarded(NimUserInfo user, IMConvsInfoEx convsInfo) {
        // If the holder was rebound to another contact meanwhile, this result belongs to the old
        // one and is dropped.
        if (holder.boundItem != contactInfo) {
          return;
        }
        // The image always comes from the contact's own headImg; only the badge level comes from
        // the extended info.
        holder.headIcon.setHeadArrayWithTag(context,
                new String[]{contactInfo.getHeadImg()},
                holder.headIcon.combineTypeLevel(
                        convsInfo.getMemberType(),
                        convsInfo.getMemberLevel()), "", -1);
      }

      @Override
      public void onFailed() {
        if (holder.boundItem != contactInfo) {
          return;
        }
        // On failure the same image is shown with badge level 0, so the row still gets an avatar.
        holder.headIcon.setHeadArrayWithTag(context,
                new String[]{contactInfo.getHeadImg()},
                0, "", -1);
      }
    });
  }

  @Override
  public LocalContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_local, parent, false);
    return new LocalContactViewHolder(view);
  }

  public void setOnItemClickListener(LocalContactClickListener listener) {
    this.clickListener = listener;
  }
}
