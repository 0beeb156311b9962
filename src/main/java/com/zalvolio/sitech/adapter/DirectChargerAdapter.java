/*
 * Lists ChargersInfo.Direct chargers in a RecyclerView, one item_station_fast row each. A row
 * shows the serial number, a status label and color from the charger's first port, and a reserve
 * button. On each bind, that first port is stored in the shared selectedPort field. Its status
 * code picks the label and color, and the button gets the active background only when
 * reserveCharge is 1 and the status is 0. Pressing the button checks the car's production config,
 * shows a loading dialog and calls ChargeApi.makeReservation; reserveCallback then parses the
 * Reservation reply and acts on the current ChargeStationInfoActivity.
 */
package com.zalvolio.sitech.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.ChargersInfo;
import com.zalvolio.sitech.model.bean.FaultTypes;
import com.zalvolio.sitech.model.bean.Reservation;
import com.zalvolio.sitech.module.map.ChargeStationInfoActivity;
import com.zalvolio.sitech.util.CarUtils;
import com.zalvolio.sitech.util.GsonUtils;
import com.zalvolio.sitech.util.ToastUtils;
import com.zalvolio.sitech.view.ProgressDialogManager;

import app.api.ChargeApi;
import app.carcontrol.CarInfoManager;
import app.http.HttpResult;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import common.ResultCallback;
import common.StringUtils;

public class DirectChargerAdapter extends RecyclerView.Adapter<DirectChargerAdapter.DirectChargerViewHolder> {

    private Context context;
    /**
     * The caller's list itself, not a copy; removeItem changes it, and a null list shows no rows.
     */
    private List<ChargersInfo.Direct> chargers;
    private OnItemClickListener listener;
    private LayoutInflater inflater;
    private final int initialIndex = 0;
    private FaultTypes.Data faultTypes;
    /**
     * One field for all rows: every bind writes the bound charger's first port here, then reads it
     * for status and button state.
     */
    private ChargersInfo.ChargerPorts selectedPort = null;

    public DirectChargerAdapter(Context context, List<ChargersInfo.Direct> datas) {
        this.context = context;
        this.chargers = datas;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Caches the three text views of a row and makes the row itself clickable.
     */
    class DirectChargerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        AppCompatTextView nameView;
        AppCompatTextView statusView;
        AppCompatTextView orderView;

        public DirectChargerViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            nameView = itemView.findViewById(R.id.id_tv_charger_name);
            statusView = itemView.findViewById(R.id.id_tv_status);
            orderView = itemView.findViewById(R.id.id_tv_order);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Uses the adapter's current listener field, not the constructor argument, so
            // setOnItemClickListener works even after rows exist.
            if (null != listener) {
                listener.onItemClick(v, getLayoutPosition());
            }
        }
    }

    /**
     * Receives row taps with the view and its current layout position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int pos);

        void onButtonClick();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Swaps the whole list and triggers a full redraw.
     */
    public void updateChargers(List<ChargersInfo.Direct> datas) {
        this.chargers = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return null == chargers ? 0 : chargers.size();
    }

    /**
     * Notification only; the item must already sit at pos in the held list.
     */
    public void onItemInserted(int pos) {
        notifyItemInserted(pos);
    }

    /**
     * Mutates the held list and then notifies. Throws on a null list or an index outside the list.
     */
    public void removeItem(int pos) {
        chargers.remove(pos);
        notifyItemRemoved(pos);
    }

    public Object getItem(int position) {
        // A missing list yields null, but an index beyond the list still throws.
        return null == chargers ? null : chargers.get(position);
    }

    @Override
    public void onBindViewHolder(final DirectChargerViewHolder holder, int position) {
        final ChargersInfo.Direct charger = chargers.get(position);
        // A null entry returns before any view is touched, so the recycled row keeps its old
        // content.
        if (null == charger) {
            return;
        }

        holder.nameView.setText(charger.getSerialNumber() + "号电桩");
        // Later ports of the charger are never shown.
        if (charger.getChargerPorts() != null && charger.getChargerPorts().size() > 0) {
            selectedPort = charger.getChargerPorts().get(0);
        }
        // Status 0 to 4 selects the same index in both arrays; for instance, status 0 gives the
        // first label with charge_station_idle. Out-of-range codes use the last entry,
        // charge_station_offline.
        String[] portStates = {"空闲", "已预约", "充电中", "故障", "离线"};
        int[] colors = {R.color.charge_station_idle, R.color.charge_station_idle, R.color.charge_station_charging, R.color.charge_station_idle, R.color.charge_station_offline};
        try {
            String statusText = "";
            // If no port was found, the status text becomes empty and getColor(0) throws
            // Resources.NotFoundException, which is caught and printed.
            int color = 0;
            if (selectedPort != null) {
                if (selectedPort.getPortStatus() < 5 && selectedPort.getPortStatus() >= 0) {
                    statusText = portStates[selectedPort.getPortStatus()];
                    color = colors[selectedPort.getPortStatus()];
                } else {
                    statusText = portStates[4];
                    color = colors[4];
                }
            }
            holder.statusView.setText(statusText);
            holder.statusView.setTextColor(context.getResources().getColor(color));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The button is visible in both branches. Its background distinguishes the reservable
        // case, reserveCharge 1 and first-port status 0, from all others.
        if (charger.getReserveCharge() == 1 && selectedPort != null && selectedPort.getPortStatus() == 0) {
            holder.orderView.setVisibility(View.VISIBLE);
            holder.orderView.setBackgroundResource(R.drawable.bg_station_order);
        } else {
            holder.orderView.setVisibility(View.VISIBLE);
            holder.orderView.setBackgroundResource(R.drawable.bg_station_order_unable);
        }
        // A fresh listener per bind ties the click to this row's charger.
        holder.orderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reservation needs a production config; without one, the unbind-car message is
                // shown and nothing is sent.
                if (!CarUtils.hasProductionConfig()) {
                    ToastUtils.showToastMessage(context, context.getResources().getString(R.string.my_emoney_unbind_car));
                    return;
                }
                String vin = "";
                String qrCode = "";
                try {
                    // The condition is evaluated again from the charger's own first port. An empty
                    // or null port list throws here, and the outer catch ends the click silently.
                    if (charger.getReserveCharge() == 1 && charger.getChargerPorts().get(0).getPortStatus() == 0) {
                        // A failure reading car info or the QR code leaves the earlier values, and
                        // the request still goes out.
                        try {
                            vin = CarInfoManager.getInstance().getCarInfo().getVin();
                            qrCode = charger.getChargerPorts().get(0).getQrCode();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The loading dialog is closed in reserveCallback.onSuccess.
                        ProgressDialogManager.getInstance().showLoading(context);
                        ChargeApi.makeReservation(qrCode, vin, reserveCallback);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public DirectChargerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_station_fast, parent, false);
        return new DirectChargerViewHolder(view, listener);
    }

    /**
     * Shared by all reservation requests from this adapter.
     */
    private ResultCallback reserveCallback = new ResultCallback() {
        @Override
        public void onFailure(Object failObj) {
            super.onFailure(failObj);
        }

        @Override
        public void onSuccess(Object result) {

            // Acts on the static ChargeStationInfoActivity instance; when there is none, the reply
            // is ignored.
            final ChargeStationInfoActivity ctx = ChargeStationInfoActivity.getInstance();
            if (ctx == null)
                return;

            // The UI work is posted to the activity's UI thread, so it runs on the main thread
            // whatever thread calls onSuccess.
            ctx.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProgressDialogManager.getInstance().dismiss();

                    if (result instanceof HttpResult) {
                        HttpResult response = (HttpResult) result;
                        // Only an HttpResult is handled. Its text is parsed into a Reservation,
                        // and a null parse result stops here.
                        Reservation bean = GsonUtils.fromJson(response.getResponseText(), Reservation.class);
                        if (bean == null)
                            return;

                        // A non-empty reservation number means the booking went through: a toast,
                        // an empty-string EventBus post, then finish.
                        if (!StringUtils.isEmpty(bean.getReservationNumber())) {

                            ToastUtils.showToastMessage(ctx, "预约成功");
                            EventBus.getDefault().post("");
                            ctx.finish();
                        }

                        try {
                            // Any code other than "200" finishes the activity and shows
                            // bean.getMessage(). A null code throws in the string switch and is
                            // caught.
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
