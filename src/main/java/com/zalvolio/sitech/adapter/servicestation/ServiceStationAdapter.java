/*
 * Binds a list of BeanServiceGroup entries, each wrapping a ServiceStationBean, into station cards
 * with phone, navigation and send-to-car actions. The groups come from consecutive entries that
 * share a province name. isGroupHeader and getProvinceName expose these groups to
 * StickHeaderDecoration, which draws the province headers. A phone tap confirms in a dialog and
 * then opens the dialer. A navigation tap passes the station's coordinates to the MapUtils
 * chooser. A send-to-car tap posts a DestinationToCar through ChargeApi, with a loading dialog
 * open until a callback arrives. The activity given to the constructor supplies the context for
 * dialogs, the map chooser and toasts.
 */
package com.zalvolio.sitech.adapter.servicestation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import analytics.events.TraceReporter;

import app.api.ChargeApi;
import app.carcontrol.CarInfoManager;
import app.http.HttpResult;

import cn.talririx.library.common.view.CommonDialog;
import cn.talririx.library.common.view.ToastUtils;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.BeanServiceGroup;
import com.zalvolio.sitech.model.bean.CarBeanV2;
import com.zalvolio.sitech.model.bean.DestinationToCar;
import com.zalvolio.sitech.model.bean.DestinationToCarResponse;
import com.zalvolio.sitech.model.bean.ServiceStationBean;
import com.zalvolio.sitech.module.service.ServiceStationActivity;
import com.zalvolio.sitech.util.GsonUtils;
import com.zalvolio.sitech.util.MapUtils;
import com.zalvolio.sitech.view.ProgressDialogManager;

import java.util.List;

import common.ResultCallback;
import common.StringUtils;
import common.ThreadUtils;

public class ServiceStationAdapter extends RecyclerView.Adapter<ServiceStationAdapter.StationViewHolder> {
    private Context context;
    private List<BeanServiceGroup> groups;
    /**
     * A value of exactly 0 means no user location, and the distance is then left out of the info
     * line.
     */
    private double longitude = 0;

    private ServiceStationActivity activity;
    /**
     * The pressed and normal text colors are read once in the constructor and used by both touch
     * handlers.
     */
    private int thirdTextColor;
    private int firstTextColor;

    public ServiceStationAdapter(ServiceStationActivity activity, List<BeanServiceGroup> groupedList, double longitude) {
        this.context = activity;
        this.activity = activity;
        this.groups = groupedList;
        this.longitude = longitude;
        thirdTextColor = activity.getResources().getColor(R.color.colorPrimary_light_text_thr);
        firstTextColor = context.getResources().getColor(R.color.colorPrimary_light_text_first);
    }

    /**
     * An empty phone number shows no dialog. Otherwise the dialog shows the number, and its OK
     * button opens the dial pad through ACTION_DIAL, so nothing is called straight away. It then
     * closes the dialog and reports the click with the dealer name.
     */
    private void onPhoneClick(ServiceStationBean station, View v) {
        String phone = station.getLinkPhone();

        if (StringUtils.isEmpty(phone)) {
            return;
        }

        CommonDialog commonDialog = new CommonDialog(context);
        commonDialog.setContentText(station.getLinkPhone());
        commonDialog.showCancelButton();
        commonDialog.setOkButton("呼叫", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(String.format("tel:%s", station.getLinkPhone())));
                // NEW_TASK lets the dialer start from any Context, not just from an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                commonDialog.dismissIfShowing();
                TraceReporter.reportClickWithParam(ServiceStationActivity.class, "service station_phone", "siteName", station.getDealerName());
            }
        });
        commonDialog.show();

    }

    @Override
    public void onBindViewHolder(@NonNull StationViewHolder holder, int position) {
        // A null group or station leaves the holder as it is, keeping its texts and listeners from
        // the last bind.
        if (groups.get(position) == null) {
            return;
        }
        final ServiceStationBean station = groups.get(position).getServiceStationBean();
        if (station == null) {
            return;
        }
        // The title reads city name, then " | ", then dealer name. A station in city C with dealer
        // D shows "C | D".
        holder.cityDealerText.setText(station.getCityName() + " | " + station.getDealerName());
        StringBuffer info = new StringBuffer();
        // With longitude 0 the line is "电话：" plus the phone. Otherwise the distance string comes
        // first, for example "距您" + distance + " | 电话：" + phone.
        if (longitude == 0) {
            info.append("电话：" + station.getLinkPhone());
        } else {
            info.append("距您" + station.getDistanceStr() + " | " + "电话：" + station.getLinkPhone());
        }
        holder.infoText.setText(info.toString());

        holder.addrText.setText(station.getLinkAddr());

        // Listeners are set again on every bind so that a recycled holder acts on the station it
        // now shows.
        holder.telIcon.setOnClickListener(view -> {
            onPhoneClick(station, view);
        });
        // Returning true consumes every touch event, so this code alone draws the pressed look.
        // DOWN switches to the pressed icon and color, CANCEL restores them, and UP restores them
        // and then opens the map chooser.
        holder.naviLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        holder.naviIcon.setImageResource(R.drawable.service_station_navi_press);
                        holder.naviText.setTextColor(thirdTextColor);
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        holder.naviIcon.setImageResource(R.drawable.service_station_navi_normal);
                        holder.naviText.setTextColor(firstTextColor);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        holder.naviIcon.setImageResource(R.drawable.service_station_navi_normal);
                        holder.naviText.setTextColor(firstTextColor);
                        // The station's latitude and longitude must be numeric strings, because
                        // Double.parseDouble throws otherwise. The cast holds because context is
                        // the ServiceStationActivity passed to the constructor.
                        MapUtils.showMapChooser((Activity) context, station.getDealerName(), Double.parseDouble(station.getLatitude()), Double.parseDouble(station.getLongitude()));
                        TraceReporter.reportClickWithParam(ServiceStationActivity.class, "service station_navigate", "siteName", station.getDealerName());
                        break;
                    }
                    default:
                        break;
                }
                return true;
            }
        });

        // The send-to-car button uses the same press pattern as navigation. The request is sent
        // only on ACTION_UP.
        holder.sendCarLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        holder.sendCarIcon.setImageResource(R.drawable.service_station_car_press);
                        holder.sendCarText.setTextColor(thirdTextColor);
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        holder.sendCarIcon.setImageResource(R.drawable.service_station_car_normal);
                        holder.sendCarText.setTextColor(firstTextColor);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        holder.sendCarIcon.setImageResource(R.drawable.service_station_car_normal);
                        holder.sendCarText.setTextColor(firstTextColor);
                        //发送到车
                        DestinationToCar dest = new DestinationToCar();
                        // Without loaded car info the control id stays unset, but the destination
                        // is still built and sent.
                        CarBeanV2 carBeanV2 = CarInfoManager.getInstance().getCarInfo();
                        if (carBeanV2 != null)
                            dest.setControlId(carBeanV2.getControlId());
                        // Destination is an inner class of DestinationToCar, so it is created
                        // through that instance.
                        DestinationToCar.Destination destination = dest.new Destination();
                        destination.setName(station.getDealerName());
                        destination.setAddress(station.getLinkAddr());
                        // The "" prefix turns the coordinate into a string for the request fields.
                        destination.setGlat("" + station.getLatitude());
                        destination.setGlng("" + station.getLongitude());
                        dest.setDestination(destination);

                        // The loading dialog opens before the request starts. Each callback then
                        // closes it through ThreadUtils.runOnUiThread.
                        ProgressDialogManager.getInstance().showLoading(context);
                        ChargeApi.sendDestinationToCar(dest, new ResultCallback() {
                            @Override
                            public void onFailure(Object response) {
                                // On failure the loading dialog is only closed, and no message is
                                // shown.
                                super.onFailure(response);
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ProgressDialogManager.getInstance().dismiss();
                                    }
                                });
                            }

                            @Override
                            public void onSuccess(Object response) {
                                // The success response is expected to be an HttpResult, because
                                // the cast throws otherwise.
                                HttpResult httpResult = (HttpResult) response;
                                // The send-to-car event is only reported when the response code is
                                // 200 and car info was loaded.
                                if (httpResult.getCode() == 200 && carBeanV2 != null) {
                                    TraceReporter.reportClickWithParams(ServiceStationActivity.class,
                                            "service station_sendcar", "vin",
                                            carBeanV2.getVin(), "siteName", station.getDealerName());
                                }
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ProgressDialogManager.getInstance().dismiss();
                                        // The response text is parsed as JSON, and its message is
                                        // shown whenever parsing gives an object, whatever the
                                        // HTTP code was.
                                        DestinationToCarResponse destinationToCarResponse = GsonUtils.fromJson(httpResult.getResponseText(), DestinationToCarResponse.class);
                                        if (destinationToCarResponse != null)
                                            ToastUtils.showText(activity, destinationToCarResponse.getMessage());
                                    }
                                });
                            }
                        });
                        break;
                    }
                    default:
                        break;
                }
                return true;
            }
        });

    }

    @NonNull
    @Override
    public StationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false, so the RecyclerView attaches the card itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_service_station, parent, false);
        return new StationViewHolder(view);
    }

    class StationViewHolder extends RecyclerView.ViewHolder {

        AppCompatTextView cityDealerText;
        AppCompatTextView infoText;
        AppCompatTextView addrText;
        AppCompatImageView telIcon;
        RelativeLayout naviLayout, sendCarLayout;
        AppCompatImageView sendCarIcon;
        AppCompatTextView sendCarText;
        AppCompatImageView naviIcon;
        AppCompatTextView naviText;

        public StationViewHolder(View itemView) {
            super(itemView);
            cityDealerText = itemView.findViewById(R.id.title);
            infoText = itemView.findViewById(R.id.info);
            addrText = itemView.findViewById(R.id.addr);
            telIcon = itemView.findViewById(R.id.tel);
            naviLayout = itemView.findViewById(R.id.id_rl_navigation);
            sendCarLayout = itemView.findViewById(R.id.id_rl_send_car);
            sendCarIcon = itemView.findViewById(R.id.id_iv_send_car_icon);
            sendCarText = itemView.findViewById(R.id.id_tv_send_car_text);
            naviIcon = itemView.findViewById(R.id.id_iv_navi);
            naviText = itemView.findViewById(R.id.id_tv_navi);
        }
    }

    /**
     * Only the reference changes here, so the caller must notify the adapter for the list to
     * redraw.
     */
    public void setGroups(List<BeanServiceGroup> list) {
        groups = list;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return groups == null ? 0 : groups.size();
    }

    /**
     * 获取省份名称
     */
    public String getProvinceName(int position) {
        // The position must be in range, because the group list is read without checks.
        return groups.get(position).getProvinceName();
    }

    /**
     * 判断该位置是否为省份分组的第一条
     */
    public boolean isGroupHeader(int position) {
        // For provinces [A, A, B], positions 0 and 2 start groups and position 1 does not.
        // Position 0 always starts one, and the others compare with their neighbour, so province
        // names must not be null.
        if (position == 0) {
            return true;
        }
        return !groups.get(position - 1).getProvinceName().equals(groups.get(position).getProvinceName());
    }
}
