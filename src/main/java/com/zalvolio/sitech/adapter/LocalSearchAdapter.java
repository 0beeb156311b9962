/*
 * Lists map points of interest (PoiItem) in a RecyclerView with an optional selection mode. In
 * TYPE_SELECT the first row is a fixed entry with an add icon and a submit caption. Other rows
 * show the title and snippet, plus a checkbox only on selectedPosition. Each bind stores the row
 * position as the view's tag, and the click handler installed by LocationViewHolder reads it back
 * to tell the registered listener.
 */
package com.zalvolio.sitech.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.core.PoiItem;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.zalvolio.sitech.R;

import java.util.ArrayList;
import java.util.List;

import common.StringUtils;

public class LocalSearchAdapter extends UltimateViewAdapter<LocalSearchAdapter.LocationViewHolder> {

    /**
     * These values are compared with mode; TYPE_NORMAL is the default for the two-argument
     * constructor.
     */
    public static int TYPE_NORMAL = 1;
    public static int TYPE_SELECT = 2;

    private List<PoiItem> poiItems;
    private Context mContext;
    private int mode = TYPE_NORMAL;

    public LocalSearchAdapter(Context context, List<PoiItem> items) {
        mContext = context;
        setItems(items);
    }

    /**
     * A null list becomes an empty one, so poiItems is never null and the count methods need no
     * check. A non-null list is kept by reference.
     */
    private void setItems(List<PoiItem> items) {
        if (items == null) {
            poiItems = new ArrayList<>();
        } else {
            poiItems = items;
        }
    }

    /**
     * type is stored unchecked. Any value other than TYPE_NORMAL shows the add icon on row 0, but
     * only TYPE_SELECT replaces that row's caption.
     */
    public LocalSearchAdapter(Context context, List<PoiItem> items, int type) {
        mContext = context;
        setItems(items);
        this.mode = type;
    }


    @Override
    public int getAdapterItemCount() {
        return poiItems.size();
    }

    @Override
    public LocationViewHolder onCreateViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public LocationViewHolder newFooterHolder(View view) {
        return null;
    }

    @Override
    public LocationViewHolder newHeaderHolder(View view) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public long generateHeaderId(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public int getItemCount() {
        return poiItems.size();
    }

    /**
     * Accepts null like the constructors do, and rebinds every row.
     */
    public void updateItems(List<PoiItem> items) {
        setItems(items);
        notifyDataSetChanged();
    }


    //  对外提供，更改选择位置
    private int selectedPosition = 0;

    @Override
    public void onBindViewHolder(LocationViewHolder holder, final int position) {
        // The tag is rewritten on every bind so a recycled view reports its current position when
        // clicked.
        holder.itemView.setTag(position);
        // Other rows hide the icon explicitly because holders are recycled.
        if (position == 0) {
            holder.addButton.setVisibility(mode != TYPE_NORMAL ? View.VISIBLE : View.GONE);
        } else {
            holder.addButton.setVisibility(View.GONE);
        }

        PoiItem item = poiItems.get(position);
        if (position == 0 && mode == TYPE_SELECT) {
            holder.name.setText(item.getTitle());
            holder.description.setText("使用此地点提交");
        } else {
            holder.name.setText(item.getTitle());
            String tips = "";
            if (StringUtils.isNotEmpty(item.getAdName())) {
                if (!tips.contains(item.getAdName())) {
                }
            }

            holder.description.setText(tips.concat(item.getSnippet()));
            if (selectedPosition == position) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
        }

    }


    @Override
    public LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_local_search, parent, false);
        return new LocationViewHolder(view);
    }

    /**
     * Only stores the index and does not rebind, so the checkbox moves once the caller refreshes
     * the rows, for example through updateItems.
     */
    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
    }

    /**
     * Read at click time, so it may be set after holders exist; while it is null, clicks are
     * ignored.
     */
    LocalSearchItemClickListener itemClickListener;

    public void setOnItemClickListener(LocalSearchItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public interface LocalSearchItemClickListener {
        void onItemClick(View v, int pos);
    }

    public class LocationViewHolder extends RecyclerView.ViewHolder {
        public ImageView addButton;
        public TextView name;
        public TextView description;
        public CheckBox checkBox;

        public LocationViewHolder(View itemView) {
            super(itemView);
            addButton = itemView.findViewById(R.id.add);
            name = itemView.findViewById(R.id.location_name);
            checkBox = itemView.findViewById(R.id.checkbox_all);
            description = itemView.findViewById(R.id.location_des);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        // The cast relies on onBindViewHolder having stored an Integer position as
                        // the tag.
                        itemClickListener.onItemClick(view, (Integer) view.getTag());
                    }
                }
            });
        }
    }
}
