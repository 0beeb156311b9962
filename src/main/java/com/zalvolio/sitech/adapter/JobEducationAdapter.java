/*
 * Shows JobEdu.Data entries as one text row each, filled from the entry's name, and sends row taps
 * to an OnItemClickListener with the tapped position. The adapter keeps the caller's list by
 * reference. updateJobs swaps it for a full redraw, while removeItem and notifyItemAdded keep the
 * RecyclerView in step with single edits. The class also holds a ResultCallback that reads a
 * Reservation reply and acts on ChargeStationInfoActivity, handling it the same way as the charger
 * adapters.
 */
package com.zalvolio.sitech.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.JobEdu;
import com.zalvolio.sitech.model.bean.Reservation;
import com.zalvolio.sitech.module.map.ChargeStationInfoActivity;
import com.zalvolio.sitech.util.GsonUtils;
import com.zalvolio.sitech.util.ToastUtils;
import com.zalvolio.sitech.view.ProgressDialogManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import app.http.HttpResult;
import common.ResultCallback;
import common.StringUtils;

public class JobEducationAdapter extends RecyclerView.Adapter<JobEducationAdapter.EducationViewHolder> {

    private Context context;
    /**
     * Not copied, so removeItem changes the caller's list; a null list gives zero rows.
     */
    private List<JobEdu.Data> jobs;
    private OnItemClickListener listener;
    private LayoutInflater inflater;

    public JobEducationAdapter(Context context, List<JobEdu.Data> datas) {
        this.context = context;
        this.jobs = datas;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Holds the single content view of item_job_education; the whole row is the click target.
     */
    class EducationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        AppCompatTextView contentView;

        public EducationViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            contentView = itemView.findViewById(R.id.id_tv_content);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The adapter's listener field is read when the tap happens, so a listener set later
            // still works.
            if (null != listener) {
                listener.onItemClick(v, getLayoutPosition());
            }
        }
    }

    /**
     * Receives the tapped view and its layout position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int pos);

        void onButtonClick();
    }

    @Override
    public int getItemCount() {
        return null == jobs ? 0 : jobs.size();
    }

    /**
     * Only notifies. The entry must already have been inserted at pos into the list held here.
     */
    public void notifyItemAdded(int pos) {
        notifyItemInserted(pos);
    }

    /**
     * Removes from the held list and animates the removal; a null list or bad index throws.
     */
    public void removeItem(int pos) {
        jobs.remove(pos);
        notifyItemRemoved(pos);
    }

    public Object getItem(int position) {
        // Null when no list is set, but an out-of-range position still throws.
        return null == jobs ? null : jobs.get(position);
    }

    @Override
    public void onBindViewHolder(final EducationViewHolder holder, int position) {
        final JobEdu.Data data = jobs.get(position);
        // A null entry returns early and leaves the recycled row's old text in place.
        if (null == data) {
            return;
        }

        holder.contentView.setText(data.getName());

    }

    @Override
    public EducationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_job_education, parent, false);
        return new EducationViewHolder(view, listener);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the list reference and redraws every row.
     */
    public void updateJobs(List<JobEdu.Data> datas) {
        this.jobs = datas;
        notifyDataSetChanged();
    }

    /**
     * Parses an HttpResult reply as a Reservation and acts on the static ChargeStationInfoActivity
     * instance, doing nothing if there is none.
     */
    private ResultCallback callback = new ResultCallback() {
        @Override
        public void onFailure(Object failObj) {
            super.onFailure(failObj);
        }

        @Override
        public void onSuccess(Object result) {

            final ChargeStationInfoActivity ctx = ChargeStationInfoActivity.getInstance();
            if (ctx == null)
                return;

            // Dialog dismissal, toasts and finish are posted to the activity's UI thread.
            ctx.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProgressDialogManager.getInstance().dismiss();

                    if (result instanceof HttpResult) {
                        HttpResult response = (HttpResult) result;
                        Reservation bean = GsonUtils.fromJson(response.getResponseText(), Reservation.class);
                        if (bean == null)
                            return;

                        // A non-empty reservation number leads to a toast, an empty-string
                        // EventBus post and finish.
                        if (!StringUtils.isEmpty(bean.getReservationNumber())) {

                            ToastUtils.showToastMessage(ctx, "预约成功");
                            EventBus.getDefault().post("");
                            ctx.finish();
                        }

                        try {
                            // Only "200" is left alone. Any other code finishes the activity and
                            // shows the server message, and a null code throws in the switch and
                            // is caught.
                            String resultCode = bean.getCode();
                            switch (resultCode) {
                                case "200":
                                    // 操作正常
                                    break;
                                default:
                                    ctx.finish();
                                    cn.talririx.library.common.view.ToastUtils.showText(ctx, bean.getMessage());
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        }

    };
}
