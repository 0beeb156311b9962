/*
 * Flattens four string lists into one RecyclerView sequence: a header, the top items, a second
 * header, the bottom items, then the charge status items and the order charge items, which have no
 * header of their own. getItemViewType marks the two header positions. onBindViewHolder maps every
 * other position back to its list by subtracting the sizes of the sections before it. Every item
 * row gets the single click listener passed to the constructor.
 */
package com.zalvolio.sitech.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class MultiSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type 0 is a header row and 1 is a data row; onCreateViewHolder builds a TitleViewHolder
     * or a FilterItemViewHolder from them.
     */
    private static final int HEADER_TYPE = 0;
    private static final int ITEM_TYPE = 1;

    private Context context;
    private List<String> topGridData;
    private List<String> bottomGridData;
    private List<String> chargeStatusData;
    private List<String> orderChargeData;
    private View.OnClickListener listener;

    public MultiSectionAdapter(
            Context context,
            List<String> topGridList,
            List<String> bottomGridList,
            List<String> chargeStationStatusList,
            List<String> orderChargeList,
            View.OnClickListener listener
    ) {
        this.context = context;
        this.topGridData = topGridList;
        this.bottomGridData = bottomGridList;
        this.chargeStatusData = chargeStationStatusList;
        this.orderChargeData = orderChargeList;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // All four lists must be non-null. The count adds two header positions beyond the data.
        return topGridData.size() + bottomGridData.size() + 2 + chargeStatusData.size() + orderChargeData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Headers sit at 0 and just after the top section; for example, with 3 top items the
        // headers are at positions 0 and 4.
        if (position == 0 || position == topGridData.size() + 1) {
            return HEADER_TYPE;
        } else {
            return ITEM_TYPE;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case HEADER_TYPE:
                TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
                if (position == 0) {
                    titleViewHolder.setTitle("Top");
                } else {
                    titleViewHolder.setTitle("Bottom");
                }
                break;

            case ITEM_TYPE:
                FilterItemViewHolder itemViewHolder = (FilterItemViewHolder) holder;
                // Worked example with 3 top, 2 bottom, 2 charge and 1 order items (10 rows):
                // positions 1-3 map to top 0-2, 5-6 map to bottom 0-1 (5-3-2=0), 7-8 map to charge
                // 0-1 (7-3-2-2=0), and 9 maps to order 0 (9-3-2-2-2=0).
                if (position < topGridData.size() + 1) {
                    itemViewHolder.bind(topGridData.get(position - 1));
                } else if (position < topGridData.size() + 1 + bottomGridData.size() + 1) {
                    itemViewHolder.bind(bottomGridData.get(position - topGridData.size() - 2));
                } else if (position < topGridData.size() + 1 + bottomGridData.size() + 1 + chargeStatusData.size()) {
                    itemViewHolder.bind(chargeStatusData.get(position - topGridData.size() - bottomGridData.size() - 2));
                } else {
                    itemViewHolder.bind(orderChargeData.get(position - topGridData.size() - bottomGridData.size() - chargeStatusData.size() - 2));
                }

                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case HEADER_TYPE:
                return new TitleViewHolder(context, parent);
            case ITEM_TYPE:
                return new FilterItemViewHolder(context, parent, listener);
            // getItemViewType returns only the two types above, so this branch is not reached for
            // the adapter's own rows.
            default:
                break;
        }
        return null;
    }
}
