/*
 * Shows a contact list grouped under sticky letter headers, with an optional selection checkbox
 * and a jump-to-letter lookup. Each row's first sort letter sets its header id, and rows that
 * share a letter share one header. onBindHeaderViewHolder draws that letter as the header text.
 * The type string passed to the constructor decides whether rows show a checkbox and, in
 * create-group mode, whether disabled rows are dimmed. Names and avatars are filled in by
 * asynchronous lookups keyed by user id. updateContacts swaps the list and redraws everything.
 */
package com.zalvolio.sitech.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.IMConvsInfoEx;
import com.zalvolio.sitech.model.bean.IMUserBean;
import com.zalvolio.sitech.model.bean.IMUserBeanExGroupSelect;
import com.zalvolio.sitech.model.nim.userinfo.NIMUserInfoGetter;
import com.zalvolio.sitech.model.nim.userinfo.NIMUserNameGetter;
import com.zalvolio.sitech.view.CustomHeadView;
import com.zalvolio.sitech.view.IndexedItem;
import com.zalvolio.sitech.view.ItemProvider;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

import common.StringUtils;

public class ContactSortAdapter extends RecyclerView.Adapter<ContactSortAdapter.ContactViewHolder>
    implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder>, ItemProvider {

  /**
   * Used to pass a context to the avatar view when the info lookup answers.
   */
  private Context context;
  private List<? extends IMUserBean> contacts;
  ContactItemClickListener clickListener;
  /**
   * Mode string compared against fixed type constants in onBindViewHolder; in the four selection
   * modes every element must be an IMUserBeanExGroupSelect, or the casts there throw.
   */
  private String type;

  public interface ContactItemClickListener {

    void onItemClick(View itemView);

     void onItemCheckChanged(int position, boolean isChecked);
  }

  public class ContactViewHolder extends RecyclerView.ViewHolder {

    public TextView deleteButton;
    public TextView nameView;
    public CustomHeadView headIcon;
    public CheckBox selectBox;

    public ContactViewHolder(View itemView) {
      super(itemView);
      deleteButton = itemView.findViewById(R.id.item_contact_delete);
      nameView = itemView.findViewById(R.id.name);
      headIcon = itemView.findViewById(R.id.head_icon);
      selectBox = itemView.findViewById(R.id.select_st);
    }
  }

  public ContactSortAdapter(Context context, String type, List<? extends IMUserBean> mLists) {
    this.context = context;
    this.type = type;
    setContacts(mLists);
  }

  /**
   * A null list becomes an empty one, so getItemCount and the lookups never see null. A non-null
   * list is kept by reference, so the caller's later edits appear after a notify.
   */
  private void setContacts(List<? extends IMUserBean> mLists) {
    this.contacts = mLists == null ? new ArrayList<>() : mLists;
  }

  @Override
  public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_header, parent, false);
    return new RecyclerView.ViewHolder(view) {};
  }

  @Override
  public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {
    TextView textView = (TextView) viewholder.itemView;
    // Maps the first sort character to header text: "$" and "%" each get a fixed label with the
    // symbol kept in front, and any other character is shown as it is.
    String key = String.valueOf(contacts.get(position).getSortLetters().charAt(0));
    if("$".equals(key)) {
      textView.setText("$收藏");
    } else if("%".equals(key)) {
      textView.setText("%管理员");
    }else {
      textView.setText(key);
    }
  }

  @Override
  public long getHeaderId(int position) {
    // Uses the first char's code as the id, so "Bob" and "Beth" both give 66 ('B') and share one
    // header. An empty or null sort string gives -1.
    return StringUtils.isNotEmpty(contacts.get(position).getSortLetters()) ? contacts.get(position).getSortLetters().charAt(0) : -1;
  }

  @Override
  public IndexedItem getItem(int position) {
    return contacts.get(position);
  }

  @Override
  public int getItemCount() {
    return contacts.size();
  }

  /**
   * Returns the first row whose sort string starts with section, or -1 if none does. Unlike
   * getHeaderId, it upper-cases the first letter first, so "anna" matches 'A'.
   */
  public int getPositionForSection(char section) {
    for (int i = 0; i < getItemCount(); i++) {
      String sortLetters = contacts.get(i).getSortLetters();
      if (StringUtils.isNotEmpty(sortLetters) && sortLetters.toUpperCase().charAt(0) == section) {
        return i;
      }
    }
    return -1;
  }

  public void updateContacts(List<? extends IMUserBean> mLists) {
    setContacts(mLists);
    notifyDataSetChanged();
  }

  @Override
  public void onBindViewHolder(ContactViewHolder holder, final int position) {
    IMUserBean userInfo = contacts.get(position);
    // The name arrives through a callback and may come after binding; on failure the field is
    // blanked so a recycled row does not keep an old name.
    NIMUserNameGetter.getShowName(userInfo.getUserId(), SessionTypeEnum.P2P, "",
            new NIMUserNameGetter.OnNameAwarded() {
      @Override
      public void onAwarded(String name) {
        holder.nameView.setText(name);
      }

      @Override
      public void onFailed() {
        holder.nameView.setText("");
      }
    });
    NIMUserInfoGetter.getUserAndExInfo(userInfo.getUserId(), new NIMUserInfoGetter.OnUserAndExInfoAwarded() {
      @Override
      public void onAwarded(NimUserInfo user, IMConvsInfoEx convsInfo) {
        // The avatar badge combines member type and level from the extended info with the user
        // level.
        holder.headIcon.setHeadWithTagLevel(context, user.getAvatar(), holder.headIcon.combineTypeLevel(convsInfo.getMemberType(), convsInfo.getMemberLevel()), convsInfo.getUserLevel(), -1);
      }

      @Override
      public void onFailed() {
      }
    });

    // The checkbox shows only in the four selection modes and is hidden in every other mode; its
    // state comes from the element's checked flag.
    if (!"type_create_group".equals(this.type) && !"type_group_member_add".equals(this.type) &&
            !"type_create_group_video_chat".equals(this.type) && !"type_group_member_del".equals(this.type)) {
      holder.selectBox.setVisibility(View.GONE);
    } else {
      holder.selectBox.setVisibility(View.VISIBLE);
      holder.selectBox.setChecked(((IMUserBeanExGroupSelect)contacts.get(position)).isChecked());
    }

    // Only in create-group mode, a disabled element makes the row unclickable and half
    // transparent; enabled rows are reset to full opacity.
    if ("type_create_group".equals(this.type)) {
      holder.itemView.setEnabled(!((IMUserBeanExGroupSelect)contacts.get(position)).isDisable());
      if (((IMUserBeanExGroupSelect)contacts.get(position)).isDisable()) {
        holder.itemView.setAlpha(0.5f);
      } else {
        holder.itemView.setAlpha(1.0f);
      }
    }
  }

  @Override
  public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact, parent, false);
    // The listener reads the clickListener field at click time, so one set after the holders exist
    // still receives clicks. It gets the row view, not a position.
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if(clickListener != null) {
          clickListener.onItemClick(view);
        }
      }
    });
    return new ContactViewHolder(view);
  }

  public void setOnItemClickListener(ContactItemClickListener listener) {
    this.clickListener = listener;
  }
}
