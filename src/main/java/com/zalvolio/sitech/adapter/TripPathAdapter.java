/*
 * Lists trips as swipeable rows showing an end time, a start address and a stop address, with a
 * remove action behind the swipe. Opening a row first closes the rows tracked in swipeLayouts, so
 * that list normally holds just the one open row, which getOpenedSwipePosition and
 * hasOpenSwipeItem read. Tapping remove on a bound trip shows the activity's loading state and
 * sends the trip id through VehicleApi. On a 200 reply the matching trip is dropped from tripList
 * and the list redraws; other replies and network failures only show a toast. Other taps reach
 * ItemClickListener with the position stored as a view tag during binding.
 */
package com.zalvolio.sitech.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.GetTopicInfo;
import com.zalvolio.sitech.model.bean.MapTrip;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.util.CalendarUtil;
import com.zalvolio.sitech.view.SwipeItemLayout;

import java.util.ArrayList;
import java.util.List;

import cn.talririx.library.common.view.ToastUtils;
import app.api.VehicleApi;
import app.http.HttpResult;
import common.ResultCallback;
import common.StringUtils;
import common.ThreadUtils;

public class TripPathAdapter extends UltimateViewAdapter<TripPathAdapter.TripViewHolder> {

    private Activity activity;
    /**
     * The caller's list, kept by reference and possibly null; getAdapterItemCount then reports
     * zero. Deletions remove from this same list.
     */
    private ArrayList<MapTrip.Trip> tripList;
    private String type;
    private GetTopicInfo.Data topicInfo;
    private RequestOptions requestOptions = RequestOptions.circleCropTransform();
    private boolean showDelete = false;//是否显示删除按钮
    private boolean showReadNum = true;//是否显示阅读条数
    /**
     * Rows whose swipe delegate reported them open: added in onOpened, removed in onClosed, and
     * emptied by both close-all methods.
     */
    private List<SwipeItemLayout> swipeLayouts = new ArrayList<>();
    private int itemWidth = 0;
    private int showType;
    private ItemClickListener itemClickListener = null;

    public TripPathAdapter(Context context, String type, ArrayList<MapTrip.Trip> tripList) {
        // The context must be an Activity for this cast, and deleteTrip further needs it to be a
        // BaseActivity.
        activity = (Activity) context;
        this.tripList = tripList;
        this.type = type;
        setHasStableIds(true);
    }

    public TripPathAdapter(Context context, String type, ArrayList<MapTrip.Trip> tripList, boolean showDelete) {
        activity = (Activity) context;
        this.tripList = tripList;
        this.type = type;
        setHasStableIds(true);
        this.showDelete = showDelete;
    }

    public TripPathAdapter(Context context, String type, ArrayList<MapTrip.Trip> tripList, boolean showDelete, boolean showReadNum) {
        activity = (Activity) context;
        this.tripList = tripList;
        this.type = type;
        setHasStableIds(true);
        this.showDelete = showDelete;
        this.showReadNum = showReadNum;
    }

    public TripPathAdapter(Context context, String type, ArrayList<MapTrip.Trip> tripList, int showType) {
        activity = (Activity) context;
        this.tripList = tripList;
        this.type = type;
        this.showType = showType;
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so the ids of later rows shift when deleteTrip removes an earlier
        // one.
        return position;
    }

    @Override
    public TripPathAdapter.TripViewHolder newFooterHolder(View view) {
        // The footer is built from the library's custom load-more view, not from the view passed
        // in.
        return new TripViewHolder(getCustomLoadMoreView());
    }

    @Override
    public TripViewHolder newHeaderHolder(View view) {
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int i) {

    }

    @Override
    public int getAdapterItemCount() {
        return tripList == null ? 0 : tripList.size();
    }

    @Override
    public TripPathAdapter.TripViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_path, viewGroup, false);
        return new TripPathHolder(view);
    }

    /**
     * Empty hook for rows of view type 2, which onBindViewHolder hands here instead of doing its
     * regular binding; subclasses can override it.
     */
    protected void bindSpecialHolder(RecyclerView.ViewHolder holder, final int position) {
    }

    @Override
    public long generateHeaderId(int i) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(final TripViewHolder holder, final int position) {
        int viewType = holder.getItemViewType();
        if (viewType == 2) {
            bindSpecialHolder(holder, position);
            return;
        }
        final SwipeItemLayout swipeLayout = holder.swipeItemLayout;
        // Each clickable view gets the position as its tag because TripViewHolder.onClick reads
        // the tag to report which row was tapped.
        holder.removeView.setTag(position);
        holder.setTopView.setTag(position);
        holder.rootLayout.setTag(position);
        holder.itemView.setTag(position);
        final MapTrip.Trip trip = tripList.get(position);
        // A null entry clears the row's texts and gives removeView back to the holder's listener.
        if (trip == null) {
            holder.timeView.setText(null);
            holder.startAddressView.setText(null);
            holder.stopAddressView.setText(null);
            // Without this, a recycled holder would keep the delete action of the trip it showed
            // before.
            holder.removeView.setOnClickListener(holder);
            return;
        }
        holder.timeView.setText(CalendarUtil.formatTime(trip.getEndTime()));
        holder.startAddressView.setText(trip.getStartAdress());
        holder.stopAddressView.setText(trip.getStopAdress());
        swipeLayout.setSwipeAble(true);
        // The delegate captures the position at bind time; onOpened stores that number as the open
        // row's tag.
        swipeLayout.setDelegate(new SwipeItemLayout.SwipeDelegate() {
            @Override
            public void onOpened(SwipeItemLayout openSwipeItemLayout) {
                // Closing the tracked rows before recording this one leaves exactly this row in
                // swipeLayouts after an open.
                closeAllSwipeItems();
                openSwipeItemLayout.setTag(position);
                swipeLayouts.add(openSwipeItemLayout);
            }

            @Override
            public void onStartOpen(SwipeItemLayout openSwipeItemLayout) {
                // Other rows close as soon as a drag starts, not only once this row is fully open.
                closeAllSwipeItems();
            }

            @Override
            public void onClosed(SwipeItemLayout openSwipeItemLayout) {
                swipeLayouts.remove(openSwipeItemLayout);
            }
        });
        // This replaces the holder's own listener on removeView, so remove taps on a non-null trip
        // go to deletion and not to ItemClickListener.
        holder.removeView.setOnClickListener(v -> {
            onDeleteClicked(trip, v);
        });

    }

    private void onDeleteClicked(MapTrip.Trip trip, View v) {
        deleteTrip(trip.getTripId());
    }

    private void deleteTrip(final String tripId) {
        ((BaseActivity) activity).showLoading(true);
        VehicleApi.getTripDetailV2(tripId, new ResultCallback() {
            private void onDeleteSuccess(HttpResult httpResult, String tripId) {
                String msg = httpResult.optString("message");
                ToastUtils.showText(activity, msg);
                if (tripList == null) {
                    return;
                }
                // Trips are matched by id, skipping null entries and empty ids, so an empty tripId
                // removes nothing. The loop stops at the first match, so index shifting after the
                // removal never skips an element.
                for (int i = 0; i < tripList.size(); i++) {
                    MapTrip.Trip trip = tripList.get(i);
                    if (trip == null) {
                        continue;
                    }
                    if (StringUtils.isEmpty(trip.getTripId()) || StringUtils.isEmpty(tripId)) {
                        continue;
                    }
                    if (trip.getTripId().equals(tripId)) {
                        tripList.remove(i);
                        // Open rows are closed because positions after the removed trip shift, and
                        // a stored open position would then point at a different trip.
                        closeAllSwipeItems();
                        notifyDataSetChanged();
                        break;
                    }
                }

            }

            private void onDeleteFailed(HttpResult httpResult) {
                String msg = httpResult.optString("message");
                ToastUtils.showText(activity, msg);
            }

            private void onFailed() {
                ((BaseActivity) activity).showLoading(false);
                String msg = activity.getString(R.string.network_error);
                ToastUtils.showText(activity, msg);
            }

            private void hideLoading() {
                ((BaseActivity) activity).showLoading(false);
            }

            @Override
            public void onFailure(final Object obj) {
                super.onFailure(obj);
                // The failure handling is handed to ThreadUtils.runOnUiThread, like each UI step
                // in onSuccess.
                ThreadUtils.runOnUiThread(() -> onFailed());
            }

            @Override
            public void onSuccess(final Object obj) {
                // Loading is hidden for every success call. A reply that is not an HttpResult then
                // ends here with no toast and no change to the list.
                ThreadUtils.runOnUiThread(() -> hideLoading());
                if (obj instanceof HttpResult) {
                    HttpResult httpResult = (HttpResult) obj;
                    // Only code 200 counts as deleted. Any other code shows the server's message
                    // and leaves tripList untouched.
                    if (httpResult.getCode() == 200) {
                        ThreadUtils.runOnUiThread(() -> onDeleteSuccess(httpResult, tripId));
                    } else {
                        ThreadUtils.runOnUiThread(() -> onDeleteFailed(httpResult));
                    }
                }
            }
        });
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItemWidth(int width) {
        itemWidth = width;
        // A width of zero is stored without triggering a redraw.
        if (width != 0) {
            notifyDataSetChanged();
        }
    }

    public void setTripList(ArrayList<MapTrip.Trip> tripList) {
        // This replaces the reference and redraws, but rows tracked in swipeLayouts are not closed
        // here.
        this.tripList = tripList;
        notifyDataSetChanged();
    }

    public class  TripViewHolder extends UltimateRecyclerviewViewHolder implements View.OnClickListener {
        private TextView timeView;
        private TextView startAddressView;
        private TextView stopAddressView;
        private View removeView;
        private TextView setTopView;
        private SwipeItemLayout swipeItemLayout;
        private RelativeLayout rootLayout;

        public TripViewHolder(View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.id_tv_time);
            startAddressView = itemView.findViewById(R.id.id_tv_start_address);
            stopAddressView = itemView.findViewById(R.id.id_tv_stop_address);
            removeView = itemView.findViewById(R.id.remove);
            setTopView = itemView.findViewById(R.id.set_top);
            swipeItemLayout = itemView.findViewById(R.id.swipe_frame);

            removeView.setOnClickListener(this);
            setTopView.setOnClickListener(this);
            rootLayout = itemView.findViewById(R.id.id_rl_root);
            rootLayout.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // The cast relies on the position tag that onBindViewHolder sets on every view
                // that uses this listener.
                itemClickListener.onItemClick(v, (int) (v.getTag()));
            }
        }
    }

    public class TripPathHolder extends TripViewHolder {

        public TripPathHolder(View itemView) {
            super(itemView);
        }
    }

    public interface ItemClickListener {
        void onItemClick(View v, int pos);
    }

    public void closeAllSwipeItemsWithAnimation() {
        // Each tracked row is closed with animation, then the list is emptied right away rather
        // than waiting for onClosed.
        for (SwipeItemLayout swipeItemLayout : swipeLayouts) {
            swipeItemLayout.closeWithAnimation();
        }
        swipeLayouts.clear();
    }

    public void closeAllSwipeItems() {
        // Same as the animated version, but the rows close immediately.
        for (SwipeItemLayout swipeItemLayout : swipeLayouts) {
            swipeItemLayout.close();
        }
        swipeLayouts.clear();
    }

    public int getOpenedSwipePosition() {
        // Returns -100 when no row is tracked or the first tracked row has no Integer tag.
        // Otherwise it returns the position captured when that row was bound: a row bound at
        // position 3 and then opened gives 3.
        if (swipeLayouts.size() == 0 || swipeLayouts.get(0).getTag() == null) {
            return -100;
        }
        if (swipeLayouts.get(0).getTag() instanceof Integer) {
            return (Integer) swipeLayouts.get(0).getTag();
        }
        return -100;
    }

    public boolean hasOpenSwipeItem() {
        return swipeLayouts.size() > 0;
    }
}
