/*
 * Shows feedback types as selectable text chips and tracks the chosen one through each item's
 * selected flag. onBindViewHolder colours every row from that flag. When the adapter was built
 * with defaultId -1, a tap on a row clears all flags, sets the tapped one and redraws the list, so
 * taps leave at most one row selected. Callers read the result through hasSelection or getItems,
 * and plain row clicks go separately to the FeedbackTypeListener.
 */
package com.zalvolio.sitech.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.FaultTypes;
import com.zalvolio.sitech.model.bean.FeedbackType;

import java.util.List;

public class FeedbackTypeAdapter extends RecyclerView.Adapter<FeedbackTypeAdapter.FeedbackViewHolder> {

    private Context context;
    private FeedbackTypeListener listener;
    private List<FeedbackType.Content> items;
    private LayoutInflater inflater;
    /**
     * A value of -1 turns on tap-to-select in onBindViewHolder; any other value leaves selection
     * to whatever flags the items already hold.
     */
    private int defaultId;
    private FaultTypes.Data faultData;

    public FeedbackTypeAdapter(Context context, List<FeedbackType.Content> datas, int defaultId) {
        this.context = context;
        this.items = datas;
        this.defaultId = defaultId;
        inflater = LayoutInflater.from(context);
    }

    class FeedbackViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        AppCompatTextView typeText;
        LinearLayout rootLayout;

        public FeedbackViewHolder(View itemView, FeedbackTypeListener listener) {
            super(itemView);
            typeText = itemView.findViewById(R.id.id_feedback_type);
            rootLayout = itemView.findViewById(R.id.id_llayout_root);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Reads the adapter's listener field at click time, so a listener set after this
            // holder was created is still used.
            if (listener != null) {
                listener.onItemClick(view, getLayoutPosition());
            }
        }
    }

    public Object getItem(int i){
        // Returns null only when no list is set; an index outside the list still throws from
        // List.get.
        return items == null ? null : items.get(i);
    }

    @Override
    public void onBindViewHolder(final FeedbackViewHolder holder, int position) {
        final FeedbackType.Content content = items.get(position);

        if (content == null) {
            return;
        }

        holder.typeText.setText(content.getName());
        if (content.isSelected()) {
            holder.typeText.setTextColor(context.getResources().getColor(R.color.colorPrimary_light_text_first));
            holder.typeText.setBackgroundResource(R.drawable.bg_feedback_selected_item);
        } else {
            holder.typeText.setTextColor(context.getResources().getColor(R.color.colorPrimary_light50));
            holder.typeText.setBackgroundResource(R.drawable.bg_feedback_item);
        }
        // The handler is attached on every bind and reads the holder's current adapter position
        // when tapped, because the bound position can be stale after inserts or removals.
        // NO_POSITION means the row is leaving the list, so the tap is ignored.
        if (defaultId == -1) {
            holder.rootLayout.setOnClickListener(view -> {
                int current = holder.getAdapterPosition();
                if (current == RecyclerView.NO_POSITION) {
                    return;
                }
                clearSelection();
                items.get(current).setSelected(true);
                // A full refresh is needed because the previously selected row, wherever it is,
                // must be rebound with the unselected colours.
                notifyDataSetChanged();
            });
        }
    }

    private void clearSelection() {
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected(false);
        }
    }

    @Override
    public FeedbackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_feedback_type, parent, false);
        return new FeedbackViewHolder(view, listener);
    }

    public void setOnItemClickListener(FeedbackTypeListener listener) {
        this.listener = listener;
    }

    public void setItems(List<FeedbackType.Content> datas) {
        items = datas;
        notifyDataSetChanged();
    }

    public interface FeedbackTypeListener {
        void onItemClick(View view, int position);
        void onReset();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Only notifies, so the caller must already have put the new item into the same list at pos,
     * or the count and the views disagree.
     */
    public void insertItem(int pos) {
        notifyItemInserted(pos);
    }

    public void removeItem(int pos) {
        // The item is removed from the backing list before notifying, so getItemCount already
        // reflects the removal.
        items.remove(pos);
        notifyItemRemoved(pos);
    }

    /**
     * 获取全部选项
     */
    public List<FeedbackType.Content> getItems() {
        // Returns the adapter's own list, so changes the caller makes show up on the next bind.
        return items;
    }


    /**
     * 判断是否有选中项
     */
    public boolean hasSelection() {
        if (items == null) {
            return false;
        }
        // Null entries are skipped, and the first selected item ends the scan with true.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) != null && items.get(i).isSelected()) {
                return true;
            }
        }
        return  false;
    }

}
