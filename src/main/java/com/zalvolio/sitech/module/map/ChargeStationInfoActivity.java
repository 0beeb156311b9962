/*
 * Shows one charging station's details and its charger lists, built from a station JSON passed in
 * the launching intent under KEY_STATION_INFO. onCreate decodes that JSON into stationDetail and
 * requests the station's chargers. chargerCallback then stores the parsed ChargersInfo and redraws
 * the header, the distance and the fast and slow lists through updateChargerInfo. The switch
 * button toggles which list is visible, using the chargers field that updateChargerInfo sets. From
 * stationDetail the screen also offers navigation and a fee page, and on high-config cars it can
 * send the station to the car as a destination, whose reply updateCallback handles.
 */
package com.zalvolio.sitech.module.map;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.google.gson.Gson;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.adapter.AlternateChargerAdapter;
import com.zalvolio.sitech.adapter.DirectChargerAdapter;
import com.zalvolio.sitech.model.bean.CarBeanV2;
import com.zalvolio.sitech.model.bean.ChargersInfo;
import com.zalvolio.sitech.model.bean.DestinationToCar;
import com.zalvolio.sitech.model.bean.DestinationToCarResponse;
import com.zalvolio.sitech.model.bean.Detail;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.util.CarUtils;
import com.zalvolio.sitech.util.GsonUtils;
import com.zalvolio.sitech.util.MapUtils;
import com.zalvolio.sitech.util.StatusBarUtils;
import com.zalvolio.sitech.view.CustomChargeStationSendToCarView;
import com.zalvolio.sitech.view.CustomSwitchBtn;

import app.api.ChargeApi;
import app.carcontrol.CarInfoManager;
import app.http.HttpResult;
import cn.talririx.library.common.view.ToastUtils;
import common.ResultCallback;

public class ChargeStationInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set in onCreate to the most recently created instance and cleared when that instance is
     * destroyed.
     */
    private static ChargeStationInfoActivity instance = null;

    public static ChargeStationInfoActivity getInstance() {
        return instance;
    }

    /**
     * Extras key for the station JSON; onClick forwards stationDetail to FeeInfoActivity under
     * this same key, and FeeInfoActivity reads it from there.
     */
    public static final String KEY_STATION_INFO = "bundle_station_info";

    private AppCompatTextView stationNameView, addressView, fastIdleView, slowIdleView, fastTotalView, slowTotalView, distanceView,
            troubleView, exclusiveView, feeInfoView, noDataView;

    private AppCompatImageView naviView;
    private CustomSwitchBtn switchButton;
    private RecyclerView fastRecyclerView, slowRecyclerView;
    private DirectChargerAdapter fastAdapter;
    private AlternateChargerAdapter slowAdapter;
    /**
     * Charger lists from the last successful fetch; while this is null, the switch listeners show
     * the no-data view for either tab.
     */
    private ChargersInfo.Chargers chargers;
    /**
     * Decoded from the intent in onCreate; supplies the station code and coordinates for fetches,
     * navigation, fees and send-to-car.
     */
    private Detail.Data stationDetail;
    private CustomChargeStationSendToCarView sendToCarView;
    /**
     * Last parsed reply of chargerCallback; it is assigned before its code is checked, so it can
     * hold a non-200 reply.
     */
    private ChargersInfo chargersInfo;

    private void initTitleBar() {
        toolbarHelper.setTitle(R.string.station_info_title);
        toolbarHelper.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Opens FeeInfoActivity with the station JSON, as the fee-info text view below does.
        toolbarHelper.setRightText(R.string.fee_info_title);
        toolbarHelper.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feeInfoView.performClick();
            }
        });
    }

    private void initViews() {
        feeInfoView = findViewById(R.id.id_tv_fee_info);
        feeInfoView.setOnClickListener(this);

        sendToCarView = findViewById(R.id.id_custom_send_car);

        // Builds the request from stationDetail and the current car's control id; when
        // CarInfoManager has no car info, the control id is left unset.
        sendToCarView.setOnMyClickListener(new CustomChargeStationSendToCarView.OnSendToCarListener() {
            @Override
            public void onSendToCar() {
                DestinationToCar destinationToCar = new DestinationToCar();
                final CarBeanV2 carInfo = CarInfoManager.getInstance().getCarInfo();
                if (carInfo != null) {
                    destinationToCar.setControlId(carInfo.getControlId());
                }
                DestinationToCar.Destination destination = destinationToCar.new Destination();
                destination.setName(stationDetail.getStationName());
                destination.setAddress(stationDetail.getAddress());
                // Latitude comes from coordinateY and longitude from coordinateX, the same mapping
                // used for the distance and navigation.
                destination.setGlat(stationDetail.getCoordinateY());
                destination.setGlng(stationDetail.getCoordinateX());

                destinationToCar.setDestination(destination);
                ChargeApi.sendDestinationToCar(destinationToCar, updateCallback);
            }
        });

        distanceView = findViewById(R.id.id_tv_distance);
        troubleView = findViewById(R.id.id_tv_trouble);
        exclusiveView = findViewById(R.id.id_tv_exclusive);

        stationNameView = findViewById(R.id.id_tv_station_name);
        addressView = findViewById(R.id.id_tv_address);
        fastIdleView = findViewById(R.id.id_tv_fast);
        slowIdleView = findViewById(R.id.id_tv_slow);
        fastTotalView = findViewById(R.id.id_tv_fast_idle);
        slowTotalView = findViewById(R.id.id_tv_slow_idle);
        naviView = findViewById(R.id.id_iv_navi);
        naviView = findViewById(R.id.id_iv_navi);
        noDataView = findViewById(R.id.id_tv_no_data);

        // Send-to-car is offered only when CarUtils.isHighConfig() is true.
        if (CarUtils.isHighConfig()) {
            sendToCarView.setVisibility(View.VISIBLE);
        } else {
            sendToCarView.setVisibility(View.GONE);
        }

        naviView.setOnClickListener(this);
        fastRecyclerView = findViewById(R.id.id_rv_fast);

        // Both adapters start with null data and are filled by updateChargerInfo.
        fastAdapter = new DirectChargerAdapter(this, null);
        fastRecyclerView.setAdapter(fastAdapter);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        fastRecyclerView.setLayoutManager(linearLayoutManager);

        slowRecyclerView = findViewById(R.id.id_rv_slow);
        // The slow list starts hidden; the switch listeners decide afterwards which list shows.
        slowRecyclerView.setVisibility(View.GONE);
        slowAdapter = new AlternateChargerAdapter(this, null);
        slowRecyclerView.setAdapter(slowAdapter);
        final LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        slowRecyclerView.setLayoutManager(linearLayoutManager2);

        // The adapter's button requests the station's chargers again; the reply goes through
        // chargerCallback and redraws the whole screen.
        slowAdapter.setOnItemClickListener(new AlternateChargerAdapter.OnItemClickListener() {
            @Override
            public void onButtonClick() {
                ChargeApi.fetchChargers(stationDetail.getStationCode(), stationDetail.getCoordinateX(),
                        stationDetail.getCoordinateY(), chargerCallback);
            }

            @Override
            public void onItemClick(View view, int postion) {

            }
        });

        switchButton = findViewById(R.id.id_custom_switch);
        // Each tab shows its own list only when chargers holds a non-empty list of that kind, and
        // otherwise shows the no-data view; either way it hides the other tab's list.
        switchButton.setmOnMyClickListener(new CustomSwitchBtn.SwitchListener() {
            @Override
            public void onSlowSelected() {
                if (chargers != null && chargers.getAlternate() != null && chargers.getAlternate().size() != 0) {
                    noDataView.setVisibility(View.GONE);
                    slowRecyclerView.setVisibility(View.VISIBLE);
                } else {
                    noDataView.setVisibility(View.VISIBLE);
                    slowRecyclerView.setVisibility(View.GONE);
                }
                fastRecyclerView.setVisibility(View.GONE);
            }

            @Override
            public void onFastSelected() {
                if (chargers != null && chargers.getDirect() != null && chargers.getDirect().size() != 0) {
                    noDataView.setVisibility(View.GONE);
                    fastRecyclerView.setVisibility(View.VISIBLE);
                } else {
                    noDataView.setVisibility(View.VISIBLE);
                    fastRecyclerView.setVisibility(View.GONE);
                }
                slowRecyclerView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Handles a null chargersInfo, as in onCreate before any reply: the header views are left
     * untouched and the fast tab is selected.
     */
    private void updateChargerInfo() {
        ChargersInfo.Station station = chargersInfo != null && chargersInfo.getData() != null && chargersInfo.getData().getStation() != null ?
                chargersInfo.getData().getStation() : null;

        if (station != null) {
            stationNameView.setText(station.getStationName());
            addressView.setText(station.getAddress());
            // With 3 idle out of 8 direct chargers, the texts become 空3 and /共8; the alternate
            // counts are built the same way.
            int idle = station.getDirectIdleNumber();
            String idleString = "空" + idle;
            fastIdleView.setText(idleString);
            String totalString = "/" + "共" + station.getDirectNumber();
            fastTotalView.setText(totalString);

            String idleString2 = "空" + station.getAlternateIdleNumber();
            slowIdleView.setText(idleString2);
            String totalString2 = "/" + "共" + station.getAlternateNumber();
            slowTotalView.setText(totalString2);

            String distanceString = "";

            // Distance uses the location last stored in ChargeStationMapActivity.currentLocation;
            // without one, the field is set to an empty string. Station coordinates go through
            // Double.parseDouble, which throws NumberFormatException on non-numeric text.
            AMapLocation location = ChargeStationMapActivity.currentLocation;
            if (location != null) {
                distanceString = MapUtils.calculateDistanceText(location.getLatitude(),
                        ChargeStationMapActivity.currentLocation.getLongitude()
                        , Double.parseDouble(station.getCoordinateY())
                        , Double.parseDouble(station.getCoordinateX()));
            }

            distanceView.setText(distanceString);

            // When station.getBelongSitech() is 1, the exclusive label replaces the trouble label;
            // any other value does the reverse.
            if (station.getBelongSitech() == 1) {
                exclusiveView.setVisibility(View.VISIBLE);
                troubleView.setVisibility(View.GONE);
            } else {
                exclusiveView.setVisibility(View.GONE);
                troubleView.setVisibility(View.VISIBLE);
            }
        }

        if (chargersInfo != null && chargersInfo.getData() != null && chargersInfo.getData().getChargers() != null) {
            chargers = chargersInfo.getData().getChargers();
            // The slow tab is preselected when there are no direct chargers and an alternate list
            // exists; every other case selects the fast tab.
            if (chargers != null &&
                    (chargers.getDirect() == null || chargers.getDirect().size() == 0)
                    && chargers.getAlternate() != null && chargers.getAlternate().size() >= 0) {
                switchButton.selectSlow();
            } else {
                switchButton.selectFast();
            }

            // Adapters are refreshed after the tab choice, and each list is passed to its adapter
            // as it came in the reply.
            slowAdapter.updateAlternates(chargers.getAlternate());
            fastAdapter.updateChargers(chargers.getDirect());
        } else {
            switchButton.selectFast();
        }
    }

    /**
     * Both cases read stationDetail; any exception raised inside them, including a null
     * stationDetail or coordinates that cannot be parsed, is caught and only logged.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.id_iv_navi: {
                try {
                    MapUtils.showMapChooser(ChargeStationInfoActivity.this, stationDetail.getStationName(),
                            Double.parseDouble(stationDetail.getCoordinateY()),
                            Double.parseDouble(stationDetail.getCoordinateX()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;

            case R.id.id_tv_fee_info: {
                try {
                    Bundle bundle = new Bundle();
                    Gson gson = new Gson();
                    // The detail is serialized again so that FeeInfoActivity can rebuild it from
                    // the same key.
                    String jsonString = gson.toJson(stationDetail);
                    bundle.putString(KEY_STATION_INFO, jsonString);
                    jumpToActivityWithBundle(FeeInfoActivity.class, bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_station_info);
        StatusBarUtils.applyStatusBar(this);
        // Set before the fetch below.
        instance = this;
        initTitleBar();
        initViews();

        Bundle bundle = getIntent().getExtras();
        try {
            final Gson gson = new Gson();
            stationDetail = gson.fromJson(bundle.getString(KEY_STATION_INFO), Detail.Data.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The fetch is asynchronous, so updateChargerInfo runs at once with no chargersInfo yet;
        // the fast tab stays selected until chargerCallback redraws with the reply.
        ChargeApi.fetchChargers(stationDetail.getStationCode(), stationDetail.getCoordinateX(),
                stationDetail.getCoordinateY(), chargerCallback);
        updateChargerInfo();
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only if no newer instance has replaced it.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Handles the send-to-car reply on the UI thread: the server message is toasted for every
     * code, and a null parse result ends the handler without a message.
     */
    private ResultCallback updateCallback = new ResultCallback() {
        @Override
        public void onSuccess(final Object result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading2();
                    if (result instanceof HttpResult) {
                        DestinationToCarResponse destinationToCarResponse = GsonUtils.fromJson(((HttpResult) result).getResponseText(), DestinationToCarResponse.class);
                        if (destinationToCarResponse == null) {
                            return;
                        }
                        switch (String.valueOf(destinationToCarResponse.getCode())) {
                            case "200":
                                break;

                            default:
                                break;
                        }
                        ToastUtils.showText(ChargeStationInfoActivity.this,
                                destinationToCarResponse.getMessage());
                    }
                }
            });
        }

        @Override
        public void onFailure(Object result) {
            // On failure only the loading indicator is hidden; no message is shown here.
            super.onFailure(result);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading2();
                }
            });
        }
    };

    /**
     * Runs on the UI thread: code 200 redraws the screen, and any other code toasts the server
     * message. A null parse result leaves chargersInfo null and returns.
     */
    private ResultCallback chargerCallback = new ResultCallback() {
        @Override
        public void onSuccess(final Object result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading2();
                    if (result instanceof HttpResult) {
                        final HttpResult httpResult = (HttpResult) result;
                        ChargeStationInfoActivity.this.chargersInfo = GsonUtils.fromJson(httpResult.getResponseText(), ChargersInfo.class);
                        if (chargersInfo == null) {
                            return;
                        }
                        switch (chargersInfo.getCode()) {
                            case "200":
                                updateChargerInfo();
                                break;
                            default:
                                ToastUtils.showText(ChargeStationInfoActivity.this, chargersInfo.getMessage());
                                break;
                        }
                    }
                }
            });
        }

        @Override
        public void onFailure(Object result) {
            super.onFailure(result);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading2();
                }
            });
        }
    };
}
