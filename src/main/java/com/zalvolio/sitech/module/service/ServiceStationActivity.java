/*
 * Shows service stations from a location-based query, grouped under sticky province headers.
 * initViews picks the coordinates: when GPS is off, or when neither location permission is held,
 * it queries with 0, 0 at once. Otherwise it takes the last known GPS fix, then the network fix,
 * and falls back to 0, 0 if both are null. loadServiceStations sends the query, parses the
 * response into ServiceStation, flattens it with buildServiceGroups and hands it to showStations,
 * doing all view work through runOnUiThread.
 */
package com.zalvolio.sitech.module.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.adapter.servicestation.ServiceStationAdapter;
import com.zalvolio.sitech.adapter.servicestation.StickHeaderDecoration;
import com.zalvolio.sitech.model.bean.BeanServiceGroup;
import com.zalvolio.sitech.model.bean.RechargeList;
import com.zalvolio.sitech.model.bean.ServiceStation;
import com.zalvolio.sitech.model.bean.ServiceStationBean;
import com.zalvolio.sitech.model.bean.StationListInfoBean;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.util.GsonUtils;
import com.zalvolio.sitech.util.StatusBarUtils;

import app.api.ChargeApi;
import app.http.HttpResult;

import common.ResultCallback;

import cn.talririx.library.common.view.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ServiceStationActivity extends BaseActivity {


    private RecyclerView recyclerView;
    private ServiceStationAdapter adapter;
    private Context context;
    private LinearLayout emptyView;
    private LocationManager locationManager;
    /**
     * Requested together only when both location permissions are missing; the request does not
     * hold back the load that follows it.
     */
    private static final String[] LOCATION_PERMISSIONS =
            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE};

    private List<RechargeList.Data> dataList = new ArrayList<>();
    private int pageNum = 1;
    private int pageSize = 20;
    private boolean isFetching = false;
    private boolean isLoading;
    private Handler handler11;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.initStatusBar(this);
        setContentView(R.layout.activity_service_station);
        context = this;
        initTitleBar();
        initViews();
    }

    private ServiceStationActivity getActivity() {
        return this;
    }

    private void initTitleBar() {
        titleBar.setTitleRes(R.string.service_station_title);
        titleBar.setLeftBackListener(v -> onBackClick(v));
        titleBar.setBackgroundRes(R.color.colorMainBlueBg);
    }

    @SuppressLint("MissingPermission")
    private void initViews() {
        emptyView = findViewById(R.id.id_ll_no_data);
        recyclerView = findViewById(R.id.rv_list);

        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean isGpsOn = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!isGpsOn) {
            ToastUtils.showText(getActivity(), "请打开GPS定位以获取更好的服务");

            loadServiceStations(0, 0);
            return;
        }
        // The request runs only when fine and coarse location are both denied; holding either one
        // is enough to go on and read a position.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, LOCATION_PERMISSIONS, 104);
            // Loads with 0, 0 right away instead of waiting for the permission answer.
            loadServiceStations(0, 0);
            return;
        }

        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            // If there is no GPS fix, the network provider's last fix is used instead.
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        double latitude = 0.0;
        if (location != null) {
            // This writes the longitude field rather than a local, so showStations can pass it to
            // the adapter; latitude stays local.
            longitude = location.getLongitude();
            latitude = location.getLatitude();
        }
        loadServiceStations(longitude, latitude);
    }

    /**
     * 返回
     */
    private void onBackClick(View v) {
        finish();
    }

    /**
     * Stays 0 when GPS is off, location permission is missing or no fix is known.
     */
    double longitude = 0;

    private void loadServiceStations(double longitude, double latitude) {
        showLoading2();
        // Coordinates go as strings in Java's double formatting, so 0 is sent as "0.0"; the third
        // argument is fixed at 1.
        ChargeApi.queryServiceStations("" + longitude, "" + latitude, 1, new ResultCallback() {
            @Override
            public void onFailure(Object e) {
                super.onFailure(e);
                runOnUiThread(() -> {
                    hideLoading2();
                    // A failed request hides the loading view and shows the network error toast;
                    // the empty view is not shown.
                    ToastUtils.showText(getActivity(), getString(R.string.network_error));
                });
            }

            @Override
            public void onSuccess(Object s) {
                runOnUiThread(() -> {
                    // The loading view is hidden before the result is checked; if s is not an
                    // HttpResult nothing else happens, and the list and empty view keep their
                    // current state.
                    hideLoading2();
                });
                if (s instanceof HttpResult) {
                    if (((HttpResult) s).getCode() == 200) {

                        ServiceStation serviceStation = null;
                        // Parse errors and a null result are caught and logged, and the empty
                        // view is then shown.
                        try {
                            serviceStation = GsonUtils.fromJson(((HttpResult) s).getResponseText(), ServiceStation.class);
                            List<BeanServiceGroup> beanServiceGroups = buildServiceGroups(serviceStation.getData());
                            runOnUiThread(() -> {
                                showStations(beanServiceGroups);
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            runOnUiThread(() -> {
                                showStations(null);
                            });
                        }

                    } else {
                        // Any code other than 200 shows the server's message field as a toast and
                        // leaves the list as it was.
                        runOnUiThread(() -> {
                            ToastUtils.showText(ServiceStationActivity.this, ((HttpResult) s).optString("message"));
                        });
                    }

                }
            }
        });
    }

    /**
     * 构建服务站列表数据
     */
    private List<BeanServiceGroup> buildServiceGroups(List<StationListInfoBean> data) {
        // Null or empty input returns null, which showStations treats as an empty result.
        if (data == null || data.size() == 0) {
            return null;
        }
        List<BeanServiceGroup> beanServiceGroupList = new ArrayList<>();
        BeanServiceGroup beanServiceGroup;
        // Flattens provinces into one entry per station, each carrying its province id and name.
        // For example, two provinces with 3 and 1 stations give 4 entries. Null provinces, null
        // station lists and null stations are skipped.
        for (StationListInfoBean stationListInfoBean : data) {
            if (stationListInfoBean == null || stationListInfoBean.getServiceStationList() == null) {
                continue;
            }
            for (ServiceStationBean serviceStationBean : stationListInfoBean.getServiceStationList()) {
                if (serviceStationBean == null) {
                    continue;
                }
                beanServiceGroup = new BeanServiceGroup();
                beanServiceGroup.setProvinceId(stationListInfoBean.getProvinceId());
                beanServiceGroup.setProvinceName(stationListInfoBean.getProvinceName());
                beanServiceGroup.setServiceStationBean(serviceStationBean);
                beanServiceGroupList.add(beanServiceGroup);
            }
        }
        // If every province or station was skipped, the result is an empty list, which also shows
        // the empty view.
        return beanServiceGroupList;
    }

    private void showStations(List<BeanServiceGroup> serviceGroups) {
        if (serviceGroups == null || serviceGroups.size() == 0) {
            // Null or empty groups hide the list and show the empty view.
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        // The adapter gets the groups and the longitude field set in initViews, and
        // StickHeaderDecoration draws the province headers over the list.
        adapter = new ServiceStationAdapter(this, serviceGroups, longitude);
        recyclerView.addItemDecoration(new StickHeaderDecoration(this));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

}
