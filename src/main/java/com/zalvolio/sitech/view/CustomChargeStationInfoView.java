/*
 * Shows one charging station's detail card: its name, price, distance, idle and total counts for
 * two charger groups, and an optional reservation with a countdown. setData fills the card from a
 * Detail.Data and keeps that record in stationData. setReservation compares a reservation's
 * station code with the stored record, so it must run after setData to show anything. The
 * send-to-car, navigation and report controls forward their taps to one
 * OnChargeStationActionListener, and taps are dropped while no listener is set. Every constructor
 * calls initView, which binds all views once.
 */
package com.zalvolio.sitech.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.Detail;
import com.zalvolio.sitech.model.bean.ReservationStatus;
import com.zalvolio.sitech.module.map.ChargeStationMapActivity;
import com.zalvolio.sitech.util.CalendarUtil;
import com.zalvolio.sitech.util.MapUtils;
import common.StringUtils;

public class CustomChargeStationInfoView extends LinearLayout {
    private AppCompatImageView naviButton;
    private AppCompatTextView nameView;
    private LinearLayout priceLayout;
    private AppCompatTextView priceView;
    private AppCompatTextView reportButton;
    private AppCompatTextView reservationNameView;
    private AppCompatTextView reservationView;
    private AppCompatTextView slowIdleView;
    private AppCompatTextView slowTotalView;
    /**
     * Holds the last non-null record passed to setData. getData returns it, and setReservation
     * checks its station code.
     */
    private Detail.Data stationData;
    private AppCompatTextView typeView;
    private AppCompatTextView unitView;
    private CustomCountdownView countdownView;
    private AppCompatTextView distanceView;
    private AppCompatTextView fastIdleView;
    private AppCompatTextView fastTotalView;
    private LinearLayout problemLayout;
    private CustomCountdownView reservationCountdownView;
    private RelativeLayout reservationCountdownLayout;
    private CustomChargeStationSendToCarView sendToCarView;
    private OnChargeStationActionListener listener;

    /**
     * Each callback takes no argument, so a listener that needs the station can read it back
     * through getData.
     */
    public interface OnChargeStationActionListener {
        void onSendToCarClick();

        void onNaviClick();

        void onReportClick();
    }

    public CustomChargeStationInfoView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Uses GONE, so the send button also gives up its space in the layout.
     */
    public void hideSendToCar() {
        this.sendToCarView.setVisibility(View.GONE);
    }

    private void initView(Context context) {
        // The layout is inflated into this view itself, so findViewById on this can find its
        // children below.
        LayoutInflater.from(context).inflate(R.layout.custom_charge_station_info_view, this);
        this.countdownView = findViewById(R.id.id_countdown_view);
        this.nameView = findViewById(R.id.id_tv_name);
        this.nameView.getPaint().setFakeBoldText(true);
        this.priceView = findViewById(R.id.id_tv_price);
        this.unitView = findViewById(R.id.id_tv_unit);

        this.typeView = findViewById(R.id.id_tv_type);
        this.problemLayout = findViewById(R.id.id_llayout_problem);
        this.fastIdleView = findViewById(R.id.id_tv_fast);
        this.fastTotalView = findViewById(R.id.id_tv_slow);
        this.slowIdleView = findViewById(R.id.id_tv_fast_idle);
        this.slowTotalView = findViewById(R.id.id_tv_slow_idle);
        this.sendToCarView = findViewById(R.id.id_tv_send_car);
        this.naviButton = findViewById(R.id.id_iv_navi);
        this.reportButton = findViewById(R.id.id_tv_report);
        this.distanceView = findViewById(R.id.id_tv_distance);
        this.priceLayout = findViewById(R.id.id_llayout_price);
        this.reservationView = findViewById(R.id.id_tv_reservation);
        this.reservationCountdownLayout = findViewById(R.id.id_rl_countdown);
        this.reservationNameView = findViewById(R.id.id_tv_reservation_name);
        // Looks up the same id as countdownView, so both fields hold the same view.
        this.reservationCountdownView = findViewById(R.id.id_countdown_view);
        // The send view handles its own touches and exposes its own listener type, so it is wired
        // through setOnMyClickListener rather than setOnClickListener.
        this.sendToCarView.setOnMyClickListener(new CustomChargeStationSendToCarView.OnSendToCarListener() {
            @Override
            public void onSendToCar() {
                if (CustomChargeStationInfoView.this.listener != null) {
                    CustomChargeStationInfoView.this.listener.onSendToCarClick();
                }
            }
        });
        this.naviButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CustomChargeStationInfoView.this.listener != null) {
                    CustomChargeStationInfoView.this.listener.onNaviClick();
                }
            }
        });
        this.reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CustomChargeStationInfoView.this.listener != null) {
                    CustomChargeStationInfoView.this.listener.onReportClick();
                }
            }
        });
    }

    public void showSendToCar() {
        this.sendToCarView.setVisibility(View.VISIBLE);
    }

    public Detail.Data getData() {
        return this.stationData;
    }

    public void setData(Detail.Data data) {
        // A null record changes nothing: the previous stationData and all shown texts stay.
        if (data == null) {
            return;
        }
        this.stationData = data;
        this.nameView.setText(data.getStationName());
        // When the belong flag is 1, the type label is shown and the problem layout is hidden, and
        // the price can appear. Any other value shows the problem layout and always hides the
        // price.
        if (data.getBelongSitech() == 1) {
            this.typeView.setVisibility(View.VISIBLE);
            this.problemLayout.setVisibility(View.GONE);
            if (data.getStandardDirectRate() == 1) {
                // With a direct rate of 1, the price stays hidden when the fee is empty or equals
                // the map_station_fee string resource. For example, an empty fee hides it, and any
                // other non-matching text is shown as it is.
                if (StringUtils.isEmpty(data.getChargeFeeAmount()) || getResources().getString(R.string.map_station_fee).equals(data.getChargeFeeAmount())) {
                    this.priceLayout.setVisibility(View.GONE);
                } else {
                    this.priceLayout.setVisibility(View.VISIBLE);
                    this.priceView.setText(data.getChargeFeeAmount());
                }
            } else {
                this.priceLayout.setVisibility(View.GONE);
            }
        } else {
            this.typeView.setVisibility(View.GONE);
            this.problemLayout.setVisibility(View.VISIBLE);
            this.priceLayout.setVisibility(View.GONE);
        }
        // Starts empty so that, with no current location, any distance left from an earlier
        // station is cleared.
        String distanceText = "";
        if (ChargeStationMapActivity.currentLocation != null) {
            // Y is passed as the latitude and X as the longitude, after the current location's
            // pair. Both coordinates must parse as doubles, because setData has no catch around
            // this call.
            distanceText = MapUtils.calculateDistanceText(ChargeStationMapActivity.currentLocation.getLatitude(), ChargeStationMapActivity.currentLocation
                    .getLongitude(), Double.parseDouble(data.getCoordinateY()), Double.parseDouble(data.getCoordinateX()));
        }
        this.distanceView.setText(distanceText);
        // The first pair of views shows the direct counts and the second pair shows the alternate
        // counts. For example, 2 idle of 6 direct gives "空2" and "/共6".
        int directIdleNumber = data.getDirectIdleNumber();
        this.fastIdleView.setText("空" + directIdleNumber);
        this.slowIdleView.setText("/共" + data.getDirectNumber());
        this.fastTotalView.setText("空" + data.getAlternateIdleNumber());
        this.slowTotalView.setText("/共" + data.getAlternateNumber());
    }

    /**
     * Before setData has run, any status hides the reservation, because the station comparison
     * reads stationData. Any
     * exception inside the try is only logged, and the views stay as they were. A null status
     * hides the reservation, and INVISIBLE keeps the countdown's space in the layout.
     */
    public void setReservation(ReservationStatus reservationStatus) {
        if (reservationStatus == null) {
            this.reservationView.setVisibility(View.GONE);
            this.reservationCountdownLayout.setVisibility(View.INVISIBLE);
            return;
        }
        try {
            // All four conditions must hold: code "200", non-null data, a stored station and equal
            // station codes. Any mismatch falls through to the hiding branch below.
            if ("200".equals(reservationStatus.getCode())
                    && reservationStatus.getData() != null && this.stationData != null
                    && reservationStatus.getData().getStationCode().equals(this.stationData.getStationCode())) {
                this.reservationView.setVisibility(View.VISIBLE);
                this.reservationCountdownLayout.setVisibility(View.VISIBLE);
                if (reservationStatus.getData() != null) {
                    String chargerType = reservationStatus.getData().getChargerType();
                    String chargerTypeName = "";
                    // charger type "0" is slow charging, anything else fast charging
                    if (!StringUtils.isEmpty(chargerType)) {
                        // An empty or null charger type leaves the prefix empty. For example, type
                        // "0" with serial number 3 gives "慢充3号充电桩", and type "1" gives "快充3号充电桩".
                        chargerTypeName = "0".equals(chargerType) ? "慢充" : "快充";
                    }
                    this.reservationNameView.setText(chargerTypeName + reservationStatus.getData().getSerialNumber() + "号充电桩");
                    // The remaining time goes through CalendarUtil.toMillis to get the
                    // milliseconds that setCountdown takes. Each call restarts the countdown.
                    this.reservationCountdownView.setCountdown(CalendarUtil.toMillis(reservationStatus.getData().getRemainTime()));
                    return;
                }
                return;
            }
            // On a non-matching status the name is cleared as well. The null-status branch above
            // does not clear it.
            this.reservationView.setVisibility(View.GONE);
            this.reservationCountdownLayout.setVisibility(View.INVISIBLE);
            this.reservationNameView.setText("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any earlier listener, and passing null turns every tap into a no-op.
     */
    public void setmOnMyClickListener(OnChargeStationActionListener onChargeStationActionListener) {
        this.listener = onChargeStationActionListener;
    }

    public CustomChargeStationInfoView(Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    public CustomChargeStationInfoView(Context context, @Nullable AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initView(context);
    }

    public CustomChargeStationInfoView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        initView(context);
    }
}
