/*
 * Shows an AMap map with the phone's position and the car's position, and lets the user pick a
 * place by keyword search, by tapping the map or by tapping a marker; the chosen place appears in
 * a bottom panel that offers navigation or sending it to the car. onCreate wires the views and
 * checks GPS, and onResume calls initMap, which registers this class as the map's location source,
 * search listener and geocode listener. The first successful location fix calls onCarLocated,
 * which draws the GPS and car markers and fits the camera around them. Map taps and marker clicks
 * add or swap a selected marker and start reverse geocoding, and onRegeocodeSearched fills the
 * panel while awaitingRegeocode is set. Markers are told apart by their period value, and
 * carLat/carLng plus the static currentLocation are shared state read by the drawing and camera
 * methods.
 */
package com.zalvolio.sitech.module.map;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.geocoder.BusinessArea;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.CarBeanV2;
import com.zalvolio.sitech.model.bean.DestinationToCar;
import com.zalvolio.sitech.model.bean.DestinationToCarResponse;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.main.MainActivity;
import com.zalvolio.sitech.util.StatusBarUtils;
import com.zalvolio.sitech.util.GsonUtils;
import com.zalvolio.sitech.util.ToastUtils;
import com.zalvolio.sitech.util.ScreenUtils;
import com.zalvolio.sitech.util.AnimationUtils2;
import com.zalvolio.sitech.util.MapUtils;
import com.zalvolio.sitech.view.CustomBottomForMapFragmentView;
import com.zalvolio.sitech.view.CustomButton;
import com.zalvolio.sitech.view.CustomCarInfoView;
import com.zalvolio.sitech.view.CustomDestinationMapView;
import com.zalvolio.sitech.view.CustomSearchButtonMapView;

import app.api.ChargeApi;
import app.carcontrol.CarInfoManager;
import app.http.HttpResult;

import common.ResultCallback;
import common.StringUtils;

import java.util.ArrayList;
import java.util.List;

/*
查询POI信息
AMap类用来操作amap的，定义了很多地图操作的方法供你使用
UiSettings类用于操作地图上的ui控件，缩放按钮，指南针等等

AMapLocationClient是声明的一个定位类。AMapLocationClientOption是声明的一个定位类的参数

服务介绍：
1、	逆地理编码 RegeocodeSearch 指定的经纬度到对应的地址的变换
2、	地理编码 GeocodeSearch 将地址抽象描述信息转换为经纬度值
 */
public class MapNewActivity extends BaseActivity implements LocationSource,
        AMapLocationListener, View.OnClickListener, AMap.OnMarkerClickListener,
        AMap.InfoWindowAdapter, TextWatcher,
        PoiSearch.OnPoiSearchListener,
        Inputtips.InputtipsListener,
        GeocodeSearch.OnGeocodeSearchListener, AMap.OnMapClickListener, AMap.OnMapLongClickListener {
    /**
     * Type tags written into a PoiItem's email field by addPoi and addCurrentLocationPoi, then
     * matched by removePoiByType, PoiMarkerOverlay.removeByType and getBitmapDescriptor to pick
     * and remove items by kind.
     */
    private static final String TYPE_DEFAULT = "1";
    private static final String TYPE_CAR = "2";
    private static final String TYPE_SELECTED = "3";
    /**
     * DEFAULT_ZOOM is used by moveCameraTo, by the first location fix and by zoomToAll when it has
     * a single point; CAR_ZOOM is used only by the car button.
     */
    private final float DEFAULT_ZOOM = 16;
    private final float CAR_ZOOM = 15;
    private MapView mapView;
    private AMap aMap;

    private View showPoi;
    private RadioGroup radioGroup;
    private AutoCompleteTextView keywordInput;
    private EditText cityInput;

    private CustomDestinationMapView destinationView;
    private CustomSearchButtonMapView searchView;
    private CustomBottomForMapFragmentView bottomView;
    private View overlayHint;
    private RelativeLayout bottomLayout, mapButtonsLayout;
    private CustomButton locationButton, zoomInButton, zoomOutButton, carButton;
    private CustomButton chargeButton;
    CustomCarInfoView carInfoView;
    private GeocodeSearch geocodeSearch;
    private String searchText = "";
    /**
     * Set to 1 by onSearchClicked (a list of result markers is on the map) and to 2 by
     * onItemSelected (one chosen result); onMapClick and onMarkerClick treat 1 differently from
     * any other value.
     */
    private int searchMode;
    /**
     * Applied to the map as its maximum zoom level in zoomToAll before the camera is fitted.
     */
    private float maxZoom = 19;
    /**
     * Zero means the car position is unknown: drawCarMarker and moveCameraTo do nothing while
     * either coordinate is 0, and a failed parse keeps the previous values.
     */
    private double carLat = 0, carLng = 0;
    //************位置定位信息相关元素***************************
    private boolean firstLoad = true;
    /**
     * Set by the car button just before the camera moves to the car, and cleared again right after
     * that move.
     */
    private boolean followCar = false;
    /**
     * Built by onSearchClicked from the result list and read back by zoomToSearchResults to fit
     * the camera.
     */
    private ArrayList<MarkerOptions> markerOptionsList;
    /**
     * Cleared by the first fix with error code 0 in onLocationChanged, so the initial zoom and
     * onCarLocated run once per activity instance.
     */
    private boolean firstLocation = true;//首次定位
    /**
     * Decides in onRegeocodeSearched whether the whole bottom panel is filled and shown, or only
     * its address line is refreshed.
     */
    private boolean awaitingRegeocode = false;//等待逆地理编码结果
    /**
     * Last location fix with error code 0; being static, it is shared by every instance and read
     * by drawGpsMarker, the location button, zoomToAll and searchPoisByKeyword.
     */
    public static AMapLocation currentLocation;
    /**
     * Handed in by the map through activate and set to null by deactivate; while it is null
     * onLocationChanged ignores fixes.
     */
    private LocationSource.OnLocationChangedListener locationListener;
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    /**
     * Each draw method removes the marker held here before adding a new one, so at most one
     * tracked GPS and one tracked car marker exist.
     */
    private Marker gpsMarker;
    private Marker carMarker;
    public static final String AMAP_LOCATION_KEY = "amaplocation";
    /**
     * The highlighted marker; set by addSelectedMarker, selectMarker and onMarkerClick, and
     * removed or restored by onMapClick.
     */
    private Marker selectedMarker;
    private ProgressDialog progressDialog = null;
    /**
     * Kept so that loadNextPage can change the page of the same query and search again, and so
     * that onPoiSearched can drop results that belong to an older query.
     */
    private PoiSearch.Query poiQuery;
    private PoiSearch poiSearch;

    /**
     * Zero-based result page; searchPoisByKeyword resets it and loadNextPage advances it.
     */
    private int pageIndex = 0;

    /**
     * Last accepted search result; loadNextPage reads its page count.
     */
    private PoiResult poiResult;

    /**
     * onActivityResult checks GPS again when a result comes back with this request code.
     */
    private static final int REQUEST_GPS_SETTINGS = 1315;
    /**
     * Color.argb takes alpha first, so the alpha of 0 here and in RADIUS_FILL_COLOR makes the
     * accuracy circle's border and fill fully transparent.
     */
    private static final int STROKE_COLOR = Color.argb(0,
            3, 145, 255);
    private static final int RADIUS_FILL_COLOR = Color.argb(0, 0,
            0, 180);
    /**
     * Requested together by checkGpsEnabled under request code 104, which
     * onRequestPermissionsResult matches.
     */
    static final String[] LOCATION_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE};

    /**
     * Rebuilt from scratch by addPoi and addCurrentLocationPoi over the shared poiItems list.
     */
    private PoiMarkerOverlay poiMarkers;
    /**
     * Holds typed items, at most one per tag, because each add first removes the earlier item with
     * the same tag.
     */
    private List<PoiItem> poiItems;// poi数据
    private List<Marker> selectedMarkers = new ArrayList<>();
    /**
     * Makes the first onCarLocated call fit both the car and the phone into view instead of
     * following the car.
     */
    private boolean initialCamera = true;
    /**
     * Latest page of search results, handed to searchView for its list.
     */
    private List<PoiItem> searchPois;// poi搜索数据

    /**
     * Period values are tags set with Marker.setPeriod so that the clear methods and the click
     * handlers can tell markers apart; onItemSelected uses period 0, which matches none of these
     * three.
     */
    private final int MARKER_PERIOD_SELECTED = 1;//选点
    private final int MARKER_PERIOD_CAR = 2;//车辆
    private final int MARKER_PERIOD_GPS = 3;//手机定位

    private int[] poiMarkerIcons = {R.drawable.poi_marker_1, R.drawable.poi_marker_2,
            R.drawable.poi_marker_3, R.drawable.poi_marker_4,
            R.drawable.poi_marker_5, R.drawable.poi_marker_6,
            R.drawable.poi_marker_7, R.drawable.poi_marker_8,
            R.drawable.poi_marker_9, R.drawable.poi_marker_10};

    private static MapNewActivity instance;
    private static MainActivity mainActivity;

    /**
     * Returns the static instance field, constructing one with new when it is null.
     */
    public static MapNewActivity getInstance() {
        if (instance == null) {
            instance = new MapNewActivity();
        }

        return instance;
    }

    /**
     * Removes every marker on screen and reloads the map, then redraws the GPS and car markers so
     * that those two stay visible after a search result is replaced.
     */
    private void clearMarkers(boolean isAddLocation) {
        List<Marker> markers = aMap.getMapScreenMarkers();
        for (int i = 0; i < markers.size(); i++) {
            markers.get(i).remove();
        }
        aMap.reloadMap();
        drawGpsMarker();
        drawCarMarker();
    }

    /**
     * Removes only markers tagged with the car period, which also catches car markers no longer
     * held in carMarker; returns early when the map reports no marker list.
     */
    private void clearCarMarkers() {
        List<Marker> markers = aMap.getMapScreenMarkers();
        if (markers == null) return;

        for (int i = 0; i < markers.size(); i++) {

            Marker marker = markers.get(i);
            if (marker.getPeriod() == MARKER_PERIOD_CAR) {
                marker.remove();
            }
        }
        aMap.reloadMap();
    }

    /**
     * Same sweep as clearCarMarkers, for markers tagged with the GPS period.
     */
    private void clearGpsMarkers() {
        List<Marker> markers = aMap.getMapScreenMarkers();
        if (markers == null) return;

        for (int i = 0; i < markers.size(); i++) {

            Marker marker = markers.get(i);
            if (marker.getPeriod() == MARKER_PERIOD_GPS) {
                marker.remove();
            }
        }
        aMap.reloadMap();
    }

    /**
     * Removes the on-screen markers whose getId() result compares equal with == to markerDel's,
     * then reloads; returns early on a null marker or a null list.
     */
    private void removeMarker(Marker markerDel) {
        if (markerDel == null) return;

        List<Marker> markers = aMap.getMapScreenMarkers();
        if (markers == null) return;

        for (int i = 0; i < markers.size(); i++) {

            if (markers.get(i).getId() == markerDel.getId()) {
                markers.get(i).remove();
            }
        }
        aMap.reloadMap();
    }

    /**
     * Safe to call before any dialog was created.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    // 将地图缩放到包含所有搜索结果点
    public void zoomToPois() {
        // Fits the camera to poiLatLngs, the list that zoomToSearchResults fills, with 50 pixels
        // of padding; does nothing when the list is empty or the map is not ready.
        if (poiLatLngs != null && poiLatLngs.size() > 0) {
            if (aMap == null) {
                return;
            }
            LatLngBounds bounds = boundsOf(poiLatLngs);
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
        }
    }

    // 计算出地图上的所有的marker点
    private List<LatLng> poiLatLngs = null;

    // 将给定的坐标点以及按中心对称的坐标点附加到点集并获取最小边界
    private LatLngBounds boundsWithMirror(LatLng centerpoint,
                                          List<LatLng> pointList) {

        // Example: with center (30, 120) and point (31, 121) the mirror point is (29, 119), so the
        // bounds run from 29 to 31 and from 119 to 121 and the center stays in the middle of the
        // view. When centerpoint is null, no point is included.
        LatLngBounds.Builder builder = LatLngBounds.builder();
        if (centerpoint != null) {
            // 中心对称
            for (int i = 0; i < pointList.size(); i++) {

                LatLng point = pointList.get(i);
                LatLng mirrorpoint = new LatLng(centerpoint.latitude * 2
                        - point.latitude,
                        centerpoint.longitude * 2 - point.longitude);
                builder.include(point);
                builder.include(mirrorpoint);
            }
        }
        return builder.build();
    }

    // 将给定的点集转换为最小边界
    private LatLngBounds boundsOf(List<LatLng> pointList) {

        // Grows the bounds to cover every point given; callers in this class check that the list
        // is non-empty first.
        LatLngBounds.Builder builder = LatLngBounds.builder();

        for (int i = 0; i < pointList.size(); i++) {
            LatLng point = pointList.get(i);
            builder.include(point);
        }
        return builder.build();
    }

    /**
     * 初始化UI
     */
    private void initViews() {
        // Looks up the views, hides the bottom panel until a place is chosen, gives each
        // CustomButton its pressed and normal drawables, and registers the press and search
        // listeners.
        destinationView = findViewById(R.id.id_custom_destination);
        searchView = findViewById(R.id.id_custom_search);
        overlayHint = findViewById(R.id.id_view);
        bottomLayout = findViewById(R.id.id_rl_bottom);
        mapButtonsLayout = findViewById(R.id.id_rl_map_btn);
        bottomLayout.setVisibility(View.GONE);
        carInfoView = findViewById(R.id.id_custom_car_info);
        carButton = findViewById(R.id.id_btn_car);
        carButton.setResIds(R.drawable.car_press, R.drawable.car_normal);
        locationButton = findViewById(R.id.id_btn_location);
        locationButton.setResIds(R.drawable.location_press, R.drawable.location_normal);
        zoomInButton = findViewById(R.id.id_btn_add);
        zoomInButton.setResIds(R.drawable.add_press, R.drawable.add_normal);
        zoomOutButton = findViewById(R.id.id_btn_reduce);
        zoomOutButton.setResIds(R.drawable.reduce_press, R.drawable.reduce_normal);
        chargeButton = findViewById(R.id.id_img_charge_station);
        chargeButton.setResIds(R.drawable.charge_press, R.drawable.charge_normal);

        chargeButton.setOnMyClickListener(new CustomButton.OnPressListener() {
            @Override
            public void onPressed() {
                // Ignores presses within 1000 ms of the last accepted one; for example, presses at
                // 5000 and 5600 ms open the charge-station screen once, since 600 is not greater
                // than 1000.
                long nowTime = System.currentTimeMillis();
                if (nowTime - lastChargeClick > 1000) {
                    lastChargeClick = nowTime;
                    mainActivity.jumpToActivityPlain(ChargeStationMapActivity.class);
                }
            }
        });

        carButton.setOnMyClickListener(new CustomButton.OnPressListener() {
            @Override
            public void onPressed() {
                // Reads the car position fresh from CarInfoManager; a missing or unparsable value
                // is printed and the last known coordinates are kept.
                followCar = true;
                try {
                    carLat = Double.parseDouble(CarInfoManager.getInstance().getCarInfo().getVehicleStat().position.getGlat());
                    carLng = Double.parseDouble(CarInfoManager.getInstance().getCarInfo().getVehicleStat().position.getGlng());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                drawCarMarker();
                if (followCar) {
                    followCar = false;
                    MapUtils.moveCameraTo(carLat, carLng, CAR_ZOOM, aMap);
                }
            }
        });

        locationButton.setOnMyClickListener(new CustomButton.OnPressListener() {
            @Override
            public void onPressed() {
                // Does nothing until the first successful location fix has set currentLocation.
                if (currentLocation != null) {
                    drawGpsMarker();
                    moveCameraTo(currentLocation.getLatitude(), currentLocation.getLongitude());
                }
            }
        });

        zoomInButton.setOnMyClickListener(new CustomButton.OnPressListener() {
            @Override
            public void onPressed() {
                // Zooms in while the current zoom is at most 18 and disables the button otherwise;
                // for example, at zoom 18.5 a press only disables it. Zoom out turns it back on.
                if (aMap.getCameraPosition().zoom <= 18) {
                    zoomIn();
                } else {
                    zoomInButton.setEnable(false);
                }
            }
        });

        zoomOutButton.setOnMyClickListener(new CustomButton.OnPressListener() {
            @Override
            public void onPressed() {
                zoomInButton.setEnable(true);
                zoomOut();
            }
        });

        searchView.setOnMyClickListener(new CustomSearchButtonMapView.OnSearchListener() {
            @Override
            public void onSearchTextChanged(String content) {
                // Mirrors the typed text into the destination bar, falling back to the hint string
                // when empty, then searches; searchPois ignores an empty string.
                if (!StringUtils.isEmpty(content)) {
                    destinationView.setSearchContent(content);
                } else {
                    destinationView.setSearchContent(getResources().getString(R.string.map_fragment_hint));
                }

                searchPois(content);
            }

            @Override
            public void onItemSelected(int index, String item) {
                // Clearing the markers keeps the GPS and car markers because clearMarkers redraws
                // them.
                searchMode = 2;
                clearMarkers(false);
                PoiItem poi = (PoiItem) searchView.adapter.getItem(index);
                if (poi == null) {
                    return;
                }

                destinationView.setSearchContent(poi.getTitle());
                searchView.setVisibility(View.GONE);

                // The camera move and reverse geocode only happen when the result has coordinates;
                // the marker added below gets period 0, so onMapClick removes it through its
                // non-selected branch.
                LatLonPoint point = poi.getLatLonPoint();
                LatLng searchLatlng = null;
                if (point != null) {
                    moveCameraTo(point.getLatitude(), point.getLongitude());
                    reverseGeocode(point);
                    searchLatlng = new LatLng(point.getLatitude(), point.getLongitude());
                }

                addSelectedMarker(searchLatlng, 0);

                bottomView.setData(poi);
                bottomLayout.setVisibility(View.VISIBLE);
                bottomView.setVisibility(View.VISIBLE);
                overlayHint.setVisibility(View.GONE);
            }

            @Override
            public void onSearchClicked(List<PoiItem> data) {
                // searchMode is set to 1 even when the list is empty and the method returns
                // without touching the map.
                searchMode = 1;

                if (data == null || data.size() == 0) {
                    return;
                }

                // One default-icon marker per result, added after the old markers are cleared,
                // then the camera is fitted over all of them by zoomToSearchResults.
                markerOptionsList = new ArrayList<>();
                for (PoiItem p : data) {
                    markerOptionsList.add(new MarkerOptions()
                            .position(new LatLng(p.getLatLonPoint().getLatitude(), p.getLatLonPoint().getLongitude()))
                            .title("")
                            .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_marker_default_icon))));
                }
                clearMarkers(false);

                aMap.addMarkers(markerOptionsList, false);
                zoomToSearchResults();
            }
        });

        destinationView.setOnMyClickListener(new CustomDestinationMapView.OnDestinationListener() {
            @Override
            public void onSearchClick() {
                // Opens the search box and asks the host activity to show the keyboard.
                searchView.setVisibility(View.VISIBLE);
                searchView.showKeyboard(mainActivity);
            }

            @Override
            public void onContentChanged(String value) {
            }
        });

        bottomView = findViewById(R.id.id_custom_bottom_for_map_fragment);
        bottomView.setOnMyClickListener(new CustomBottomForMapFragmentView.OnMapPanelListener() {
            @Override
            public void onNavigationClick() {
                // Passes the panel's current place title and coordinates to the map-app chooser.
                MapUtils.showMapChooser(MapNewActivity.this, bottomView.getData().getTitle(),
                        bottomView.getData().getLatLonPoint().getLatitude(),
                        bottomView.getData().getLatLonPoint().getLongitude());
            }

            @Override
            public void onSendToCarClick() {
                // The control id is copied only when car info exists; the coordinates are sent as
                // decimal strings built with "" + double, and the reply goes to sendCallback.
                DestinationToCar destinationToCar = new DestinationToCar();
                CarBeanV2 carInfo = CarInfoManager.getInstance().getCarInfo();
                if (carInfo != null) {
                    destinationToCar.setControlId(carInfo.getControlId());
                }
                DestinationToCar.Destination destination = destinationToCar.new Destination();
                destination.setName(bottomView.getData().getTitle());
                destination.setAddress(bottomView.getData().getAdName());
                destination.setGlat("" + bottomView.getData().getLatLonPoint().getLatitude());
                destination.setGlng("" + bottomView.getData().getLatLonPoint().getLongitude());
                destinationToCar.setDestination(destination);
                ChargeApi.sendDestinationToCar(destinationToCar, sendCallback);
            }

            @Override
            public void onDismiss() {
                // The slide-out animation is built from both layouts so it can hide the panel and
                // move the map buttons together.
                Animation a = AnimationUtils2.slideOutAnimation(bottomLayout, mapButtonsLayout);
                bottomView.startAnimation(a);
            }
        });
    }

    /**
     * 初始化地图
     */
    private void initMap() {
        // The map is fetched and its UI settings applied once, but because initMap runs on every
        // onResume, the listeners, location source and geocoder are registered again each time.
        if (aMap == null) {
            aMap = mapView.getMap();

            UiSettings uiSettings = aMap.getUiSettings();
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setMyLocationButtonEnabled(false);
            uiSettings.setRotateGesturesEnabled(false);
            uiSettings.setTiltGesturesEnabled(false);
            uiSettings.setScaleControlsEnabled(true);
            aMap.showBuildings(false);
        }

        aMap.setOnMapClickListener(this);
        aMap.setOnMapLongClickListener(this);
        setupLocation();
        setupSearch();
        // If the geocoder cannot be created, the error is printed and geocodeSearch keeps its
        // previous value.
        try {
            geocodeSearch = new GeocodeSearch(mainActivity);
            geocodeSearch.setOnGeocodeSearchListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both outcomes hop to the UI thread to hide the host's loading indicator. On success, the
     * response text is parsed; code "200" calls onMapClick(null), which closes the open panel and
     * removes the selected marker, and the server message is toasted for any response that parsed.
     */
    private ResultCallback sendCallback = new ResultCallback() {
        @Override
        public void onFailure(Object data) {
            super.onFailure(data);
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mainActivity.hideLoading2();
                }
            });
        }

        @Override
        public void onSuccess(final Object data) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mainActivity.hideLoading2();
                    if (data instanceof HttpResult) {
                        DestinationToCarResponse response = GsonUtils.fromJson(((HttpResult) data).getResponseText(), DestinationToCarResponse.class);
                        if (response == null) {
                            return;
                        }
                        switch (response.getCode()) {
                            case "200":
                                onMapClick(null);
                                break;
                        }
                        cn.talririx.library.common.view.ToastUtils.showText(mainActivity, response.getMessage());
                    }
                }
            });
        }
    };

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        // The back arrow simply finishes the activity.
        toolbarHelper.setTitle(R.string.map_new_activity_title);
        toolbarHelper.setLeftBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 判断是否是已选择的marker
     */
    private boolean isSelectedMarker(Marker m) {
        // Matches by id string with equals, skipping null entries and empty ids; a null marker or
        // list gives false.
        if (m == null || selectedMarkers == null) {
            return false;
        }
        for (int i = 0; i < selectedMarkers.size(); i++) {
            Marker selectedMarker = selectedMarkers.get(i);
            if (selectedMarker != null && !StringUtils.isEmpty(m.getId()) && !StringUtils.isEmpty(selectedMarker.getId())) {
                if (m.getId().equals(selectedMarker.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes one marker and reloads the map when the map exists; null is a no-op.
     */
    private void removeMarkerSafe(Marker marker) {
        if (marker == null) {
            return;
        }

        marker.remove();
        if (aMap != null) {
            aMap.reloadMap();
        }
    }

    /**
     * With no car info nothing changes. Send-to-car is shown only when the configuration code is
     * "HIGH"; a missing production or empty code hides it and disables the car button.
     */
    private void updateCarButtons() {
        if (CarInfoManager.getInstance().getCarInfo() == null) {
            return;
        }

        if (CarInfoManager.getInstance().getCarInfo() == null
                || CarInfoManager.getInstance().getCarInfo().getProduction() == null || StringUtils.isEmpty(CarInfoManager.getInstance().getCarInfo().getProduction().getConfigurationCode())) {
            bottomView.hideSendToCar();
            carButton.setEnable(false);
        } else {
            String code = CarInfoManager.getInstance().getCarInfo().getProduction().getConfigurationCode();
            if ("HIGH".equals(code)) {
                bottomView.showSendToCar();
            } else {
                bottomView.hideSendToCar();
            }
        }
    }

    /**
     * 读取车辆位置并刷新地图标记
     */
    private void onCarLocated() {
        //解析定位结果
        try {
            // Called from onLocationChanged on the first fix; parse failures are printed and the
            // previous coordinates remain.
            carLat = Double.parseDouble(CarInfoManager.getInstance().getCarInfo().getVehicleStat().position.getGlat());
            carLng = Double.parseDouble(CarInfoManager.getInstance().getCarInfo().getVehicleStat().position.getGlng());
        } catch (Exception e) {
            e.printStackTrace();
        }

        updateCarButtons();
        drawGpsMarker();
        drawCarMarker();
        // The first call fits the car and phone into view; later calls move the camera to the car
        // only when followCar is set.
        if (initialCamera) {
            initialCamera = false;
            zoomToAll();
        } else if ((CarInfoManager.getInstance().getCarInfo() != null
                || CarInfoManager.getInstance().getCarInfo().getProduction() != null) && followCar) {
            followCar = false;
            moveCameraTo(carLat, carLng);
        }
    }

    private void moveCameraTo(double lat, double lng) {
        // A zero latitude or longitude is treated as unknown and the camera is not moved;
        // otherwise it animates to DEFAULT_ZOOM with no tilt or bearing.
        if (lat == 0 || lng == 0) return;

        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(lat, lng), DEFAULT_ZOOM, 0, 0));
        aMap.animateCamera(cameraUpdate);
    }

    private void addCurrentLocationPoi(AMapLocation location) {
        // Builds a car-tagged PoiItem from carLat/carLng, replaces the earlier car item in
        // poiItems, drops the old overlay's car markers, draws every item in a new overlay and
        // fits the camera to them.
        try {
            if (poiItems == null) {
                poiItems = new ArrayList<PoiItem>();
            }
            removePoiByType(TYPE_CAR);
            LatLonPoint point = new LatLonPoint(carLat, carLng);
            PoiItem item = new PoiItem("1", point, TYPE_CAR, "3");
            item.setEmail(TYPE_CAR);
            poiItems.add(item);

            if (poiItems != null && poiItems.size() > 0) {
                if (poiMarkers != null) {
                    poiMarkers.removeByType(TYPE_CAR);
                }
                poiMarkers = new PoiMarkerOverlay(aMap, poiItems);
                poiMarkers.removeByType(TYPE_CAR);
                poiMarkers.addMarkers();
                poiMarkers.zoomToFit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addPoi(PoiItem item) {
        // Keeps one selected item in poiItems: the earlier TYPE_SELECTED item and its markers are
        // removed before the new overlay draws the whole list. A null item is ignored.
        if (item == null) {
            return;
        }
        item.setEmail(TYPE_SELECTED);
        if (poiItems == null) {
            poiItems = new ArrayList<PoiItem>();
        }
        removePoiByType(TYPE_SELECTED);
        poiItems.add(item);

        if (poiItems != null && poiItems.size() > 0) {
            if (poiMarkers != null) {
                poiMarkers.removeByType(TYPE_SELECTED);
            }
            poiMarkers = new PoiMarkerOverlay(aMap, poiItems);
            poiMarkers.removeByType(TYPE_SELECTED);
            poiMarkers.addMarkers();
        }
    }

    private void drawCarMarker() {
        // Skipped while either car coordinate is 0; otherwise it removes the tracked marker and
        // any other car-tagged marker, then adds a fresh one tagged with MARKER_PERIOD_CAR.
        if (carLat != 0 && carLng != 0) {
            removeMarkerSafe(carMarker);
            clearCarMarkers();
            LatLng pos = new LatLng(carLat, carLng);
            MarkerOptions markerOption = new MarkerOptions()
                    .position(pos)
                    .title("")
                    .snippet("")
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_icon_car)));
            carMarker = aMap.addMarker(markerOption);
            carMarker.setPeriod(MARKER_PERIOD_CAR);
        }
    }

    private void drawGpsMarker() {
        // Replaces the tracked GPS marker with one at the last fix, tagged with MARKER_PERIOD_GPS;
        // nothing is drawn before the first fix.
        if (currentLocation != null) {
            removeMarkerSafe(gpsMarker);
            LatLng pos = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            MarkerOptions markerOption = new MarkerOptions()
                    .position(pos)
                    .title("")
                    .snippet("")
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.gps_point_2)));
            gpsMarker = aMap.addMarker(markerOption);
            gpsMarker.setPeriod(MARKER_PERIOD_GPS);
        }

    }

    /**
     * Time of the last accepted charge-button press, used for the one-second debounce.
     */
    private long lastChargeClick = 0;

    /**
     * 定位、监听、点击事件
     */
    private void setupLocation() {
        // Registering as the location source lets the map call activate and deactivate; the camera
        // listener keeps the zoom buttons' enabled state in step with the zoom level.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.setMyLocationEnabled(true);// 启用定位图层
        aMap.setOnCameraChangeListener(cameraListener);
        setupLocationStyle();
    }

    /**
     * 搜索框、搜索按钮的监听
     */
    private void setupSearch() {
        // Both buttons route to onClick, typing in the keyword box triggers input tips, and marker
        // taps and info windows are handled by this class.
        Button searBtn = findViewById(R.id.searchButton);
        searBtn.setOnClickListener(this);
        Button nextButton = findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);// 搜索下一页

        keywordInput = findViewById(R.id.keyWord);
        keywordInput.addTextChangedListener(this);// 添加文本输入框监听事件
        cityInput = findViewById(R.id.city);
        aMap.setOnMarkerClickListener(this);// 添加点击marker监听事件
        aMap.setInfoWindowAdapter(this);// 添加显示infowindow监听事件
    }

    /**
     * The accuracy circle uses the transparent colors above and the map's own location icon is
     * hidden, so the visible phone position is the marker drawn by drawGpsMarker.
     */
    private void setupLocationStyle() {
        // 自定义系统定位蓝点
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // 自定义定位蓝点图标
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.
                fromResource(R.drawable.ic_order));
        // 自定义精度范围的圆形边框颜色
        myLocationStyle.strokeColor(STROKE_COLOR);
        //自定义精度范围的圆形边框宽度
        myLocationStyle.strokeWidth(5);
        // 设置圆形的填充颜色
        myLocationStyle.radiusFillColor(RADIUS_FILL_COLOR);
        // 设置定位蓝点的Style
        myLocationStyle.showMyLocation(false);
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_FOLLOW_NO_CENTER);
        aMap.setMyLocationStyle(myLocationStyle);
    }

    /**
     * 输入提示实时更新
     */
    @Override
    public void onGetInputtips(List<Tip> tipList, int rCode) {
        // On success, the tip names become the autocomplete list of the keyword box; any other
        // code is shown as a toast.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {// 正确返回
            List<String> listString = new ArrayList<String>();
            for (int i = 0; i < tipList.size(); i++) {
                listString.add(tipList.get(i).getName());
            }
            ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(
                    mainActivity,
                    R.layout.route_inputs, listString);
            keywordInput.setAdapter(aAdapter);
            aAdapter.notifyDataSetChanged();
        } else {
            ToastUtils.showCodeToast(mainActivity, rCode);
        }
    }

    /**
     * Draws a list of PoiItems as markers and keeps the markers it added; each marker carries its
     * PoiItem as its object, so removeByType can read the tag from the item's email field.
     */
    private class PoiMarkerOverlay {
        private AMap map;
        private List<PoiItem> pois;
        private ArrayList<Marker> markers = new ArrayList<Marker>();


        public PoiMarkerOverlay(AMap aMap, List<PoiItem> pois) {
            this.map = aMap;
            this.pois = pois;
        }

        /**
         * Covers every item's coordinates; used by zoomToFit, which checks for an empty list
         * first.
         */
        private LatLngBounds computeBounds() {
            LatLngBounds.Builder builder = LatLngBounds.builder();
            for (int i = 0; i < pois.size(); i++) {
                builder.include(new LatLng(pois.get(i).getLatLonPoint()
                        .getLatitude(), pois.get(i).getLatLonPoint()
                        .getLongitude()));
            }
            return builder.build();
        }

        /**
         * Title, snippet and icon are taken from the item at index i of the overlay's list.
         */
        private MarkerOptions buildMarkerOptions(int i, String email) {
            return new MarkerOptions()
                    .position(
                            new LatLng(pois.get(i).getLatLonPoint()
                                    .getLatitude(), pois.get(i).getLatLonPoint()
                                    .getLongitude())).title(getItemTitle(i))
                    .snippet(getItemSnippet(i)).icon(getBitmapDescriptor(i, email));
        }

        /**
         * Iterates the outer poiItems field, while buildMarkerOptions indexes the overlay's own
         * list; both callers build the overlay from poiItems, so the indices match. Null entries
         * are skipped.
         */
        public void addMarkers() {
            if (poiItems == null) return;
            for (int i = 0; i < poiItems.size(); i++) {
                PoiItem item = poiItems.get(i);
                if (item != null) {
                    Marker marker = map.addMarker(buildMarkerOptions(i, item.getEmail()));
                    marker.setObject(item);
                    markers.add(marker);
                }
            }
        }

        protected BitmapDescriptor getBitmapDescriptor(int arg0, String flag) {
            // The car tag gets the car icon; an empty tag, the selected tag and any other tag all
            // get the selected-location icon.
            if (StringUtils.isEmpty(flag) || TYPE_SELECTED.equals(flag)) {
                return BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_icon_location_selected));
            } else if (TYPE_CAR.equals(flag)) {
                return BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_icon_car));
            } else {
                return BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_icon_location_selected));
            }
        }

        /**
         * Returns the position of the marker in this overlay's list by equals, or -1 when absent.
         */
        public int indexOfMarker(Marker marker) {
            for (int i = 0; i < markers.size(); i++) {
                if (markers.get(i).equals(marker)) {
                    return i;
                }
            }
            return -1;
        }

        public PoiItem getPoi(int index) {
            // Out-of-range indices, including -1 from indexOfMarker, give null.
            if (index < 0 || index >= pois.size()) {
                return null;
            }
            return pois.get(index);
        }

        protected String getItemSnippet(int index) {
            return pois.get(index).getSnippet();
        }

        protected String getItemTitle(int index) {
            return pois.get(index).getTitle();
        }

        public void removeByType(String type) {
            if (markers == null) {
                return;
            }
            // After a removal, i is decremented so the element that shifted into slot i is checked
            // too; for example, with [car, car, selected] and type car, both car markers are
            // removed. An empty type removes nothing.
            for (int i = 0; i < markers.size(); i++) {
                Marker m = markers.get(i);
                if (m != null) {
                    PoiItem itm = (PoiItem) m.getObject();
                    if (itm != null) {
                        if (!StringUtils.isEmpty(type)) {
                            if (type.equals(itm.getEmail())) {
                                m.remove();
                                markers.remove(i);
                                i--;
                            }
                        }
                    }
                }
            }
        }

        /**
         * Moves the camera over all items with 100 pixels of padding; does nothing for an empty
         * list or a missing map.
         */
        public void zoomToFit() {
            if (pois == null || pois.size() <= 0) {
                return;
            }
            if (map == null) {
                return;
            }
            LatLngBounds bounds = computeBounds();
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
        }
    }

    /**
     * The marker is removed and added again with options holding the new icon. The copy returned
     * by addMarker becomes selectedMarker, and m no longer refers to a marker on the map.
     * awaitingRegeocode is set on select and cleared on deselect.
     */
    private void selectMarker(Marker m, boolean isSelected) {
        if (m == null) {
            return;
        }
        // When selecting, the reverse geocode and camera move start before the icon swap; an
        // exception from either is printed and the swap still happens.
        int resId = R.drawable.map_marker_default_icon;
        if (isSelected) {
            resId = R.drawable.map_icon_location_selected;
            try {
                reverseGeocode(new LatLonPoint(m.getPosition().latitude, m.getPosition().longitude));
                moveCameraTo(m.getPosition().latitude, m.getPosition().longitude);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        m.remove();
        aMap.reloadMap();
        m.setMarkerOptions(new MarkerOptions()
                .position(m.getPosition())
                .title(m.getTitle())
                .snippet(m.getSnippet()).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), resId))));
        selectedMarker = aMap.addMarker(m.getOptions());
        awaitingRegeocode = isSelected;
    }

    protected void searchPoisByKeyword(String keyWord) {
        // Each keyword search restarts at page 0, asks for 50 results per page, and is limited to
        // the city of the last fix, or an empty city when there is none.
        pageIndex = 0;
        String city = "";
        if (currentLocation != null) {
            city = currentLocation.getCity();
        }
        poiQuery = new PoiSearch.Query(keyWord, "", city);
        poiQuery.setPageSize(50);
        poiQuery.setPageNum(pageIndex);

        poiQuery.setCityLimit(true);
        // If the search object cannot be built, poiSearch is set to null so loadNextPage does
        // nothing; results arrive in onPoiSearched.
        try {
            poiSearch = new PoiSearch(mainActivity, poiQuery);
        } catch (AMapException e) {
            e.printStackTrace();
            poiSearch = null;
            return;
        }
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    private void showCities(List<SuggestionCity> cities) {
        // Joins each suggested city's name, area code and city code into one multi-line toast.
        String infomation = "推荐城市\n";
        for (int i = 0; i < cities.size(); i++) {
            infomation += "城市名称:" + cities.get(i).getCityName() + "城市区号:"
                    + cities.get(i).getCityCode() + "城市编码:"
                    + cities.get(i).getAdCode() + "\n";
        }
        ToastUtils.showToastMessage(mainActivity, infomation);

    }

    /**
     * POI搜索回调
     */
    @Override
    public void onPoiItemSearched(PoiItem items, int rCode) {

    }

    /**
     * POI搜索回调
     */
    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Only results whose query equals the current poiQuery are kept, so replies to an older
        // keyword are dropped; non-success codes show nothing.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getQuery() != null) {
                if (result.getQuery().equals(poiQuery)) {
                    poiResult = result;
                    searchPois = poiResult.getPois();
                    List<SuggestionCity> suggestionCities = poiResult
                            .getSearchSuggestionCitys();
                    // Results go to the search list; a no-result toast appears only when there are
                    // no results and no city suggestions either.
                    if (searchPois != null && searchPois.size() > 0) {
                        searchView.setData(searchPois);
                    } else if (suggestionCities == null
                            || suggestionCities.size() <= 0) {
                        ToastUtils.showToastResource(mainActivity, R.string.no_result);
                    }
                }
            } else {
                ToastUtils.showToastResource(mainActivity, R.string.no_result);
            }
        }
    }

    /**
     * The GPS and car markers are redrawn before each zoom step.
     */
    private void zoomIn() {
        drawGpsMarker();
        drawCarMarker();
        aMap.moveCamera(CameraUpdateFactory.zoomIn());
    }

    private void zoomOut() {
        drawGpsMarker();
        drawCarMarker();
        aMap.moveCamera(CameraUpdateFactory.zoomOut());
    }

    /**
     * 逆地理编码
     */
    public void reverseGeocode(final LatLonPoint point) {
        // Needs geocodeSearch from initMap; the reply arrives in onRegeocodeSearched, where
        // awaitingRegeocode decides how it is used.
        RegeocodeQuery query = new RegeocodeQuery(point, 1f,
                GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocodeSearch.getFromLocationAsyn(query);// 发起异步逆地理编码请求
    }

    /**
     * 地理编码结果
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
    }

    /**
     * 逆地理编码结果
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Ignored unless the code is success. While a selection is pending, the panel is shown and
        // filled from the first nearby POI, else from the first business area turned into a
        // PoiItem, else from a placeholder item at the queried point.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (awaitingRegeocode) {
                awaitingRegeocode = false;
                bottomLayout.setVisibility(View.VISIBLE);
                bottomView.setVisibility(View.VISIBLE);
                overlayHint.setVisibility(View.GONE);
                try {
                    if (result.getRegeocodeAddress().getPois() != null
                            && result.getRegeocodeAddress().getPois().size() > 0) {
                        PoiItem item = result.getRegeocodeAddress().getPois().get(0);
                        bottomView.setData(item);
                        bottomView.setAddress(result.getRegeocodeAddress().getFormatAddress());
                    } else if (result.getRegeocodeAddress().getBusinessAreas() != null
                            && result.getRegeocodeAddress().getBusinessAreas().size() > 0) {
                        BusinessArea businessArea = result.getRegeocodeAddress().getBusinessAreas().get(0);
                        PoiItem item = new PoiItem(businessArea.getName(), businessArea.getCenterPoint(), businessArea.getName(), "2");
                        bottomView.setData(item);
                        bottomView.setAddress(result.getRegeocodeAddress().getFormatAddress());
                    } else {
                        PoiItem item = new PoiItem("", result.getRegeocodeQuery().getPoint(), "暂无", "");
                        bottomView.setData(item);
                        bottomView.setAddress(result.getRegeocodeAddress().getFormatAddress());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    bottomLayout.setVisibility(View.GONE);
                    bottomView.setVisibility(View.GONE);
                    overlayHint.setVisibility(View.VISIBLE);
                }
            } else {
                // With no selection pending, only the panel's address line is updated, and only
                // when a formatted address exists.
                if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
                    String addressName = result.getRegeocodeAddress().getFormatAddress();
                    bottomView.setAddress(addressName);
                }
            }
        }
    }

    public boolean isAmapInstalled() {
        // The lookup throws NameNotFoundException when the package is absent, which leaves
        // packageInfo null and returns false.
        PackageInfo packageInfo = null;
        try {
            packageInfo = mainActivity
                    .getPackageManager().getPackageInfo("com.autonavi.minimap", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return packageInfo != null ? true : false;
    }

    public String getAppName() {
        // Reads the label of this app's own package through the host activity's package manager.
        ApplicationInfo applicationInfo = null;
        PackageManager packageManager = null;
        try {
            packageManager = mainActivity.getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {

        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    public void loadNextPage() {
        // Example: with a page count of 3, pageIndex moves 0 to 1 to 2, and at 2 the test 3 - 1 >
        // 2 fails, so a no-result toast is shown instead of another request.
        if (poiQuery != null && poiSearch != null && poiResult != null) {
            if (poiResult.getPageCount() - 1 > pageIndex) {
                pageIndex++;
                poiQuery.setPageNum(pageIndex);
                poiSearch.searchPOIAsyn();
            } else {
                ToastUtils.showToastResource(mainActivity, R.string.no_result);
            }
        }
    }

    public void removePoiByType(String type) {
        // Steps back after each removal so adjacent items with the same tag are all removed; an
        // empty type removes nothing.
        if (poiItems == null) {
            return;
        }
        for (int i = 0; i < poiItems.size(); i++) {
            PoiItem itm = poiItems.get(i);
            if (itm != null) {
                if (!StringUtils.isEmpty(type)) {
                    if (type.equals(itm.getEmail())) {
                        poiItems.remove(i);
                        i--;
                    }
                }
            }
        }
    }

    private void addSelectedMarker(LatLng latLng, int marker_period_selected) {
        // The period argument tags the marker so later clicks know how it was made; the camera
        // then centers on it, and any exception is printed.
        try {
            MarkerOptions markerOption = new MarkerOptions()
                    .position(latLng)
                    .title("")
                    .snippet("")
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_icon_location_selected)));
            selectedMarker = aMap.addMarker(markerOption);
            selectedMarker.setPeriod(marker_period_selected);
            moveCameraTo(selectedMarker.getPosition().latitude, selectedMarker.getPosition().longitude);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 搜索
     */
    public void searchPois(String text) {
        // Only the exact empty string is skipped; other text starts a new search from page 0.
        if ("".equals(text)) return;
        searchPoisByKeyword(text);
    }

    // 点击下一页按钮
    @Override
    public void onClick(View v) {
        // Only the next-page button is handled: it shows the bottom panel with a slide-in
        // animation and requests the following page.
        if (v.getId() == R.id.nextButton) {
            bottomLayout.setVisibility(View.VISIBLE);
            bottomView.setVisibility(View.VISIBLE);
            overlayHint.setVisibility(View.GONE);
            Animation enter = AnimationUtils2.slideInAnimation();
            bottomView.startAnimation(enter);
            loadNextPage();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // mapView.onCreate must receive the saved state before the map is used; mainActivity is
        // taken from the host before initViews, whose listeners use it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        StatusBarUtils.setStatusBar(this);
        mainActivity = MainActivity.instance;
        mapView = findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        initViews();
        initTitleBar();
        checkGpsEnabled(mainActivity);
    }

    @Override
    public void onResume() {
        // The map view resumes before initMap registers listeners and the location source.
        super.onResume();
        if (mapView != null)
            mapView.onResume();
        initMap();
    }

    @Override
    public void onPause() {
        // deactivate stops and destroys the location client, so no fixes arrive while paused.
        super.onPause();
        if (mapView != null)
            mapView.onPause();
        deactivate();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null)
            mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // Destroys the map view and any location client still held.
        super.onDestroy();
        if (mapView != null)
            mapView.onDestroy();
        if (null != locationClient) {
            locationClient.onDestroy();
        }
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // The listener is stored on every call, but a client is created and started only when none
        // exists; if creation fails, no client is kept and no fixes arrive.
        locationListener = listener;
        if (locationClient == null) {
            try {
                locationClient = new AMapLocationClient(this);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            locationOption = new AMapLocationClientOption();
            // 设置定位监听
            locationClient.setLocationListener(this);
            // 设置为高精度定位模式
            locationOption
                    .setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置定位参数
            locationClient.setLocationOption(locationOption);
            // 启动定位
            locationClient.startLocation();
        }
    }

    /**
     * Stops and destroys the client and drops it, so the next activate builds a new one.
     */
    @Override
    public void deactivate() {
        locationListener = null;
        //关闭定位
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from GPS settings re-runs the GPS and permission check.
        if (requestCode == REQUEST_GPS_SETTINGS) {
            checkGpsEnabled(mainActivity);
        }
    }

    /**
     * 检查是否开启了GPS
     */
    public void checkGpsEnabled(MainActivity mMainActivity) {
        // Replaces mainActivity with the argument. With GPS on and fine location not granted on
        // API 23 or later, all three permissions are requested; with GPS off, a toast asks the
        // user to enable it.
        try {
            mainActivity = mMainActivity;
            LocationManager locationManager = (LocationManager) mMainActivity.getSystemService(Context.LOCATION_SERVICE);
            // 判断GPS模块是否开启
            if (locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
                if (Build.VERSION.SDK_INT >= 23
                        && ContextCompat.checkSelfPermission(mMainActivity,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(mMainActivity, LOCATION_PERMISSIONS, 104);
                }
            } else {//定位服务未开启
                cn.talririx.library.common.view.ToastUtils.showText(mMainActivity, "系统检测到未开启GPS定位服务,请开启");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 定位
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Fixes are ignored after deactivate and when the error code is not 0; accepted fixes
        // update currentLocation and are passed to the map's location layer.
        if (locationListener != null && amapLocation != null) {
            if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                currentLocation = amapLocation;
                //显示系统小蓝点
                locationListener.onLocationChanged(amapLocation);

                // The first accepted fix zooms to DEFAULT_ZOOM and runs onCarLocated, which draws
                // the markers and fits the camera.
                if (firstLocation) {
                    firstLocation = false;
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(DEFAULT_ZOOM));
                    onCarLocated();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // When the first permission result is a denial, the check runs again and can prompt once
        // more.
        if (requestCode == 104) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                checkGpsEnabled(mainActivity);
                for (int gr : grantResults) {

                }
            }
        }
    }

    @Override
    public void onCarStatusRefresh() {
        // Only delegates to the base class; this screen does not redraw on car status updates.
        super.onCarStatusRefresh();
    }

    /**
     * 选择框中文字改变的回调
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    /**
     * 选择框中文字改变的回调
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Trimmed non-empty text starts an input-tips request limited to the city typed in the
        // city box; the tips arrive in onGetInputtips.
        String newText = s.toString().trim();
        //如果改变的内容不为空
        if (!StringUtils.isEmpty(newText)) {
            InputtipsQuery inputquery = new InputtipsQuery(newText, cityInput.getText().toString());
            Inputtips inputTips = new Inputtips(mainActivity, inputquery);
            inputTips.setInputtipsListener(this);
            inputTips.requestInputtipsAsyn();
        }
    }

    /**
     * 选择框中文字改变的回调
     */
    @Override
    public void afterTextChanged(final Editable s) {
    }

    /**
     * Disables zoom in at the map's maximum zoom and zoom out at its minimum, comparing floats
     * exactly, and enables both at any other level.
     */
    AMap.OnCameraChangeListener cameraListener = new AMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
        }

        @Override
        public void onCameraChangeFinish(CameraPosition cameraPosition) {
            if (cameraPosition.zoom == aMap.getMaxZoomLevel()) {
                zoomInButton.setEnable(false);
            } else if (cameraPosition.zoom == aMap.getMinZoomLevel()) {
                zoomOutButton.setEnable(false);
            } else {
                zoomInButton.setEnable(true);
                zoomOutButton.setEnable(true);
            }
        }
    };

    /**
     * Rebuilds poiLatLngs from the search marker options, skipping nulls, then fits the camera
     * with 50 pixels of padding.
     */
    public void zoomToSearchResults() {
        poiLatLngs = new ArrayList<LatLng>();
        if (markerOptionsList != null) {
            for (int i = 0; i < markerOptionsList.size(); i++) {
                MarkerOptions m = markerOptionsList.get(i);
                if (m != null) {
                    poiLatLngs.add(m.getPosition());
                }
            }

        }
        if (poiLatLngs != null && poiLatLngs.size() > 0) {
            if (aMap == null) {
                return;
            }
            LatLngBounds bounds = boundsOf(poiLatLngs);
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
        }
    }

    public void zoomToAll() {
        // The car is included when either coordinate is non-zero and the phone when a fix exists;
        // the padding is 100 dp converted to pixels.
        List<LatLng> latLngs = new ArrayList<LatLng>();
        if (carLat != 0 || carLng != 0) {
            latLngs.add(new LatLng(carLat, carLng));
        }
        if (currentLocation != null) {
            latLngs.add(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
        }
        if (latLngs.size() > 0) {
            if (aMap == null) {
                return;
            }
            aMap.setMaxZoomLevel(maxZoom);
            LatLngBounds bounds = boundsOf(latLngs);
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, ScreenUtils.dp2px(mainActivity, 100)));
            // A single point gives zero-size bounds, so the camera is then set to DEFAULT_ZOOM;
            // for example, with only the phone known, the view centers on it at zoom 16.
            if (latLngs.size() < 2) {
                aMap.moveCamera(CameraUpdateFactory.zoomTo(DEFAULT_ZOOM));
            }
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A first tap closes the car info card. With the panel closed, a tap adds a selected
        // marker and starts reverse geocoding. With the panel open, the tap closes it and removes
        // the selected marker, or restores its default icon after a list search.
        if (carInfoView.getVisibility() == View.VISIBLE) {
            carInfoView.setVisibility(View.GONE);
            overlayHint.setVisibility(View.VISIBLE);
        } else {
            if (bottomView.getVisibility() == View.GONE) {
                if (latLng != null) {
                    addSelectedMarker(latLng, MARKER_PERIOD_SELECTED);
                    awaitingRegeocode = true;
                    reverseGeocode(new LatLonPoint(latLng.latitude, latLng.longitude));
                }
            } else {
                bottomLayout.setVisibility(View.GONE);
                bottomView.setVisibility(View.GONE);
                overlayHint.setVisibility(View.VISIBLE);

                if (selectedMarker != null && selectedMarker.getPeriod() == MARKER_PERIOD_SELECTED) {
                    removeMarkerSafe(selectedMarker);
                } else {
                    if (searchMode == 1) {
                        selectMarker(selectedMarker, false);
                    } else {
                        removeMarkerSafe(selectedMarker);
                    }
                }
            }
        }
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        // Adds a selected marker only while the panel is closed; a long press on an open panel
        // does nothing.
        if (bottomView.getVisibility() == View.GONE) {
            if (latLng != null) {
                addSelectedMarker(latLng, MARKER_PERIOD_SELECTED);
                awaitingRegeocode = true;
                reverseGeocode(new LatLonPoint(latLng.latitude, latLng.longitude));
            }
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // A car marker opens the car info card unless the panel is open. In list-search mode the
        // earlier pick is reset to its default icon, or removed if it came from a map tap, before
        // the tapped marker is selected.
        if (MARKER_PERIOD_CAR == marker.getPeriod()) {
            if (bottomView.getVisibility() == View.VISIBLE) {
            } else {
                carInfoView.setVisibility(View.VISIBLE);
                overlayHint.setVisibility(View.GONE);
                carInfoView.setData(CarInfoManager.getInstance().getCarInfo());
            }
        } else if (searchMode == 1) {
            if (selectedMarker != null && selectedMarker.getPeriod() != MARKER_PERIOD_SELECTED) {
                selectMarker(selectedMarker, false);
            } else if (selectedMarker != null && selectedMarker.getPeriod() == MARKER_PERIOD_SELECTED) {
                removeMarkerSafe(selectedMarker);
            }
            selectMarker(marker, true);
        } else {
            selectedMarker = marker;
            selectMarker(marker, true);
        }
        // Returning true consumes the click, so the map does not run its own marker handling.
        return true;
    }

    /**
     * 信息窗口的布局
     */
    @Override
    public View getInfoWindow(final Marker arg0) {
        // Builds the info window from the marker's title and snippet using a layout inflated from
        // the host activity.
        View view = mainActivity.getLayoutInflater().inflate(
                R.layout.poikeywordsearch_uri, null);
        TextView title = view.findViewById(R.id.title);
        title.setText(arg0.getTitle());

        TextView snippet = view.findViewById(R.id.snippet);
        snippet.setText(arg0.getSnippet());
        ImageButton button = (ImageButton) view
                .findViewById(R.id.start_amap_app);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return view;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Returning null leaves the window to getInfoWindow above.
        return null;
    }

}
