/*
 * Feeds a RecyclerView with a list of user entries, grouped under sticky headers keyed by the
 * first character of each entry's sort letters, and shows each row's nickname. The list is held by
 * reference and is never null, because setContacts swaps a null for an empty list, so counts and
 * lookups also work on an empty adapter. getPositionForSection lets an index bar jump to the first
 * row of a section, and updateContacts swaps the data and redraws everything. Row clicks go to an
 * optional listener, which is read at click time.
 */
package com.zalvolio.sitech.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.GetFollowerByGroup;
import com.zalvolio.sitech.view.CustomHeadView;
import com.zalvolio.sitech.view.SwipeItemLayout;
import com.zalvolio.sitech.view.ItemProvider;
import com.zalvolio.sitech.view.IndexedItem;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

import app.util2.Logger2;

public class ContactListAdapter extends RecyclerView.Adapter<ContactListAdapter.ContactViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder>, ItemProvider {

    private List<? extends GetFollowerByGroup.UserInfo> contacts;
    private List<SwipeItemLayout> openLayouts = new ArrayList<>();
    private Context context;
    private String type;

    /**
     * Logs the incoming list when there is one, then stores it through setContacts, so a null
     * argument still leaves an empty list.
     */
    public ContactListAdapter(Context context, String type, List<? extends GetFollowerByGroup.UserInfo> contacts) {
        this.context = context;
        this.type = type;
        if (contacts != null) {
            Logger2.log("sort", contacts.toString());
        }
        setContacts(contacts);
    }

    private void setContacts(List<? extends GetFollowerByGroup.UserInfo> contacts) {
        this.contacts = contacts == null ? new ArrayList<>() : contacts;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // The header layout's root must be a TextView, because onBindHeaderViewHolder casts
        // itemView to it. The empty anonymous subclass is needed because RecyclerView.ViewHolder
        // is abstract.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_header, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView textView = (TextView) holder.itemView;
        // Every entry needs at least one sort letter, or charAt(0) throws. The two marker
        // characters get fixed labels, and any other character is shown as it is.
        String name = String.valueOf(contacts.get(position).getSortLetters().charAt(0));
        if ("$".equals(name)) {
            textView.setText("$收藏");
        } else if ("%".equals(name)) {
            textView.setText("%管理员");
        } else {
            textView.setText(name);
        }

    }

    @Override
    public long getHeaderId(int position) {
        // The char widens to a long, so rows whose sort letters begin with the same character
        // share one header; sort letters "Amy" and "Alan" both give 65 ('A'). No uppercasing
        // happens here, unlike in getPositionForSection.
        return contacts.get(position).getSortLetters().charAt(0);
    }

    /**
     * 返回下标位的数据
     * @param position 下标
     */
    @Override
    public IndexedItem getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    public void closeAllLayouts() {
        for (SwipeItemLayout layout : openLayouts) {
            layout.close();
        }
        openLayouts.clear();
    }

    /**
     * Scans from the top and returns the first index whose uppercased first sort letter equals
     * section, or -1 if none matches; for sort letters "$", "a", "B" and section 'A' it returns 1.
     */
    public int getPositionForSection(char section) {
        for (int i = 0; i < getItemCount(); i++) {
            String sortStr = contacts.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    public void updateContacts(List<? extends GetFollowerByGroup.UserInfo> contacts) {
        setContacts(contacts);
        // Full refresh, because the new list may differ in length and order.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ContactViewHolder holder, final int position) {
        SwipeItemLayout layout = holder.swipeLayout;
        GetFollowerByGroup.UserInfo mContact = contacts.get(position);
        // Only the nickname is bound here; the other views in the holder are left as the layout
        // sets them.
        holder.nameView.setText(mContact.getUserNickName());
    }

    @Override
    public ContactViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_bbs, parent, false);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked on each click, so a listener set after the rows were created still
                // receives clicks.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v);
                }
            }
        });
        return new ContactViewHolder(view);
    }

    public class ContactViewHolder extends RecyclerView.ViewHolder {
        public SwipeItemLayout swipeLayout;
        public TextView deleteView;
        public TextView nameView;
        public CustomHeadView headIcon;
        public CheckBox selectBox;

        public ContactViewHolder(View itemView) {
            super(itemView);
            swipeLayout = itemView.findViewById(R.id.item_contact_swipe_root);
            deleteView = itemView.findViewById(R.id.item_contact_delete);
            nameView = itemView.findViewById(R.id.name);
            headIcon = itemView.findViewById(R.id.head_icon);
            selectBox = itemView.findViewById(R.id.select_st);
        }
    }

    // 点击事件
    public interface OnItemClickListener {
        void onItemClick(View v);
        void onItemCheckChanged(int pos, boolean isChecked);
    }

    OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        itemClickListener = onItemClickListener;
    }
}
