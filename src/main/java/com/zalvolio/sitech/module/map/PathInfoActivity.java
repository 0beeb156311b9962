/*
 * Shows one trip's details and its route on an AMap map. The trip summary arrives as the
 * Serializable extra "trip" from the list screen and fills the text views at once. Meanwhile
 * loadTripInfo fetches the trip's position list by id, and drawRoute draws it as a textured
 * polyline with start and end markers, then fits the camera. The MapView is created in onCreate,
 * and the activity forwards its pause, resume, save and destroy calls to it.
 */
package com.zalvolio.sitech.module.map;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.talririx.library.common.view.ToastUtils;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.MapTrip;
import com.zalvolio.sitech.model.bean.TripInfo;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.util.CalendarUtil;
import com.zalvolio.sitech.util.TimeUtils;
import com.zalvolio.sitech.util.GsonUtils;
import com.zalvolio.sitech.util.MapUtils;
import com.zalvolio.sitech.util.StatusBarUtils;

import app.api.VehicleApi;
import app.http.HttpResult;
import common.ResultCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 行程详情
 */
public class PathInfoActivity extends BaseActivity {

    private static final int COLOR_ALPHA = 50;
    private static final int COLOR_RED = 255;
    private static final int COLOR_GREEN = 255;

    private MapView mapView;

    /**
     * Set once by init from mapView. drawRoute and addStartEndMarkers assume it is non-null, so
     * init must run before any route is drawn.
     */
    private AMap aMap;

    /**
     * Summary passed in by the list screen. It may be null, in which case the text views are left
     * unset and the detail request is sent with an empty id.
     */
    private MapTrip.Trip trip;

    private TextView tvDateTime;
    private TextView tvStartAddr;
    private TextView tvEndAddr;
    private TextView tvDistance;
    private TextView tvTime;
    private TextView tvSpeed;

    private Polyline polyline;

    /**
     * Detail answer holding the position list; it is written in the network callback and read by
     * drawRoute on the main thread.
     */
    private TripInfo tripInfo;

    private double startLatitude = 35.909736; //起点位置
    private double startLongitude = 80.947266;
    private double endLatitude = 35.909736; //终点位置
    private double endLongitude = 89.947266;

    private double southLatitude = 31.909736; //地图范围左下角
    private double southLongitude = 89.947266;

    private double northLatitude = 31.909736; //地图范围右上角
    private double northLongitude = 99.947266;

    /**
     * Converts each position's string latitude and longitude to a LatLng, skipping null entries
     * and entries that do not parse. Example: three positions whose second has an unparseable
     * latitude give two points, so the markers go on the first and third. With no usable points
     * the polyline is empty, no markers are added, and fitBounds is still called with the empty
     * list.
     */
    private void drawRoute() {
        if (tripInfo == null || tripInfo.getData() == null
                || tripInfo.getData().getPositionList() == null || tripInfo.getData().getPositionList().size() == 0) {
            return;
        }
        LatLng startPoint = new LatLng(startLatitude + 1.0, startLongitude + 1.0);
        LatLng endPoint = new LatLng(endLatitude + 1.0, endLongitude + 1.0);

        //绘制Polyline
        PolylineOptions polylineOptions = new PolylineOptions();
        // Line width is 40, drawn with the single texture at index 0.
        polylineOptions.width(40);
        List<LatLng> points = new ArrayList<>();

        for (int i = 0; i < tripInfo.getData().getPositionList().size(); i++) {
            TripInfo.Position p = (TripInfo.Position) tripInfo.getData().getPositionList().get(i);
            if (p != null) {
                try {
                    LatLng latLng = new LatLng(Double.parseDouble(p.getLatitude()), Double.parseDouble(p.getLongitude()));
                    points.add(latLng);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        polylineOptions.addAll(points);
        List<BitmapDescriptor> textures = new ArrayList<BitmapDescriptor>();
        textures.add(BitmapDescriptorFactory.fromResource(R.drawable.map_alr));
        List<Integer> texIndexList = new ArrayList<>();
        texIndexList.add(0);
        polylineOptions.setCustomTextureList(textures);
        polylineOptions.setCustomTextureIndex(texIndexList);
        aMap.addPolyline(polylineOptions);
        if (points.size() > 0) {
            addStartEndMarkers(points.get(0), points.get(points.size() - 1));
        }
        // MapUtils.fitBounds moves the camera to cover the drawn points, replacing the initial
        // view set in initMap.
        MapUtils.fitBounds(aMap, points);
    }


    /**
     * Shows loading and requests the detail by trip id. On a 200 answer with data, it draws the
     * route on the main thread because drawing touches the map. The loading state is cleared on
     * success and on failure; a non-200 code shows the server's message, and a failure shows the
     * generic network error.
     */
    private void loadTripInfo() {
        updateLoadingOnUiThread(true);
        VehicleApi.getTripDetail(trip != null ? trip.getTripId() : "", new ResultCallback() {
            @Override
            public void onSuccess(final Object data) {
                runOnUiThread(() -> {
                    updateLoadingOnUiThread(false);
                });
                if (data instanceof HttpResult) {
                    HttpResult httpResult = (HttpResult) data;
                    if (httpResult.getCode() == 200) {
                        tripInfo = GsonUtils.fromJson(((HttpResult) data).getResponseText(), TripInfo.class);
                        if (tripInfo != null && tripInfo.getData() != null) {
                            runOnUiThread(() -> {
                                drawRoute();
                            });

                        }
                    } else {
                        runOnUiThread(() -> {
                            ToastUtils.showText(PathInfoActivity.this, httpResult.optString("message"));
                        });
                    }
                }

            }

            @Override
            public void onFailure(Object data) {
                super.onFailure(data);
                runOnUiThread(() -> {
                    updateLoadingOnUiThread(false);
                    ToastUtils.showText(PathInfoActivity.this, getString(R.string.network_error));
                });
            }
        });
    }

    private void initTitleBar() {
        toolbarHelper.setTitle(R.string.path_info_title);
        toolbarHelper.setLeftBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    private void initViews() {
        tvDateTime = findViewById(R.id.id_tv_date_time);
        tvStartAddr = findViewById(R.id.id_tv_start_address);
        tvEndAddr = findViewById(R.id.id_tv_end_address);
        tvDistance = findViewById(R.id.id_tv_distance);
        tvTime = findViewById(R.id.id_tv_time);
        tvSpeed = findViewById(R.id.id_tv_speed);
    }


    /**
     * Fills the text views from the list's trip summary without a network call, so they appear
     * before the route arrives. Units are appended as text: distance in km, speed in km/h, and the
     * duration in minutes between start and end time, computed by CalendarUtil.
     */
    private void showTripDetail() {
        if (trip == null) {
            return;
        }
        tvDateTime.setText(TimeUtils.formatDateTime(trip.getStartTime()));
        tvStartAddr.setText(trip.getStartAdress());
        tvEndAddr.setText(trip.getStopAdress());
        tvDistance.setText(trip.getDistance() + "km");
        tvTime.setText(CalendarUtil.durationMinutes(trip.getStartTime(), trip.getEndTime()) + "分钟");
        tvSpeed.setText(trip.getAverageSpeed() + "km/h");
    }

    /**
     * 设置地图初始视角和交互
     */
    private void initMap() {
        // Starting view at zoom 4 before any route is drawn; drawRoute later refits the camera.
        LatLng center = new LatLng(39.300299, 106.347656);
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 4));
        aMap.setMapTextZIndex(2);
        UiSettings uiSettings = aMap.getUiSettings();
        // Turns off the zoom buttons, the location button, rotation and tilt, and hides buildings.
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        aMap.showBuildings(false);
    }


    /**
     * Adds the start and end icons; for a one-point route both sit on the same point.
     */
    private void addStartEndMarkers(LatLng start, LatLng end) {
        MarkerOptions startOptions = new MarkerOptions();
        startOptions.position(start);
        startOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.start));
        aMap.addMarker(startOptions);

        MarkerOptions endOptions = new MarkerOptions();
        endOptions.position(end);
        endOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.end));
        aMap.addMarker(endOptions);
    }

    /**
     * 初始化AMap对象
     */
    private void init() {
        // The null check makes repeated calls harmless: the map is fetched and configured only
        // once.
        if (aMap == null) {
            aMap = mapView.getMap();
            initMap();
        }
    }


    /**
     * mapView.onCreate must receive the saved state before init calls getMap. init must come
     * before loadTripInfo, because its callback draws on aMap.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_path_info);
        StatusBarUtils.applyImmersive(this);
        initTitleBar();
        Bundle bundle = getIntent().getExtras();
        // The intent must carry extras; the trip inside may be null, which showTripDetail and
        // loadTripInfo tolerate.
        trip = (MapTrip.Trip) bundle.getSerializable("trip");
        initViews();
        mapView = findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        init();
        loadTripInfo();
        showTripDetail();
    }


    /**
     * The MapView needs each of these activity lifecycle calls forwarded to it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * Lets the MapView save its state into the bundle that onCreate later passes to
     * mapView.onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }


}
