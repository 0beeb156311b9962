/*
 * Shows recharge entries in an UltimateViewAdapter and reports row clicks with the row's position.
 * onBindViewHolder stores the position in the row's tag, and the holder's click handler reads it
 * back. Rows are inflated in onCreateViewHolder and wrapped in RechargeViewHolderImpl. The header
 * and footer hooks return null or 0. Ids are stable and equal to the position.
 */
package com.zalvolio.sitech.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.RechargeList;

import java.util.List;

public class RechargeAdapter extends UltimateViewAdapter<RechargeAdapter.RechargeViewHolder> {

  private Activity activity;
  private List<RechargeList.Data> dataList;
  private RechargeItemClickListener listener = null;

  public interface RechargeItemClickListener {

    void onItemClick(View view, int position);
  }

  public RechargeAdapter(Context context, List<RechargeList.Data> list) {
    // The context must be an Activity, or this cast throws; it is then used to inflate rows.
    this.activity = (Activity) context;
    this.dataList = list;
    setHasStableIds(true);
  }

  @Override
  public int getAdapterItemCount() {
    // The list must not be null here; the constructor and setData store it without a check.
    return this.dataList.size();
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public void onBindViewHolder(final RechargeViewHolder holder, final int position) {
    // The tag is the only link from a clicked view back to its position; onClick casts it back to
    // int.
    holder.itemView.setTag(position);
    final RechargeList.Data data = this.dataList.get(position);
    if (data == null) {
      return;
    }
  }

  @Override
  public RechargeViewHolder onCreateViewHolder(ViewGroup parent) {
    View view = LayoutInflater.from(activity).inflate(R.layout.item_service_station, parent, false);
    return new RechargeViewHolderImpl(this, view);
  }

  public class RechargeViewHolder extends UltimateRecyclerviewViewHolder implements View.OnClickListener {

    public RechargeViewHolder(View view) {
      super(view);
      view.setOnClickListener(this);
    }

    @Override
    public void onClick(View ct) {
      if (listener != null) {
        // Reads the position from the tag set during binding, so a tap on a row that was never
        // bound would find no Integer tag.
        listener.onItemClick(ct, (int)ct.getTag());
      }
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
    return null;
  }

  @Override
  public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

  }

  @Override
  public RechargeViewHolder newFooterHolder(View view) {
    return null;
  }

  @Override
  public RechargeViewHolder newHeaderHolder(View view) {
    return null;
  }

  @Override
  public long generateHeaderId(int position) {
    return 0L;
  }

  public void setOnItemClickListener(RechargeItemClickListener clickListener) {
    this.listener = clickListener;
  }

  /**
   * Replaces the list without notifying; the caller must trigger a refresh.
   */
  public void setData(List<RechargeList.Data> data) {
    this.dataList = data;
  }
}
