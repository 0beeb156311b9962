/*
 * Shows an AMap map that marks the user's latest fix and the car, finds places by keyword or by
 * tapping the map, and fills a bottom panel from which a place can be opened for navigation or
 * sent to the car. onResume calls setupMap, which wires the listeners and the geocoder. Enabling
 * the location layer makes the map call activate, and the first fix in onLocationChanged triggers
 * refreshCarPosition, which draws both markers and frames them. Taps and marker clicks set
 * regeocodeRequested before calling regeocode, and onRegeocodeSearched opens the panel only while
 * that flag is set. The static mainActivity and lastLocation must be set before the map, search
 * and dialog code runs.
 */
package com.zalvolio.sitech.fragment;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.zalvolio.sitech.module.main.MainActivity;
import com.zalvolio.sitech.module.map.ChargeStationMapActivity;
import com.zalvolio.sitech.util.AnimationUtils2;
import com.zalvolio.sitech.util.GsonUtils;
import com.zalvolio.sitech.util.MapUtils;
import com.zalvolio.sitech.util.ScreenUtils;
import com.zalvolio.sitech.util.ToastUtils;
import com.zalvolio.sitech.view.CustomBottomForMapFragmentView;
import com.zalvolio.sitech.view.CustomButton;
import com.zalvolio.sitech.view.CustomCarInfoView;
import com.zalvolio.sitech.view.CustomDestinationMapView;
import com.zalvolio.sitech.view.CustomSearchButtonMapView;
import com.umeng.socialize.utils.ContextUtil;

import app.api.ChargeApi;


import java.util.ArrayList;
import java.util.List;

import app.carcontrol.CarInfoManager;

import app.http.HttpResult;

import common.ResultCallback;

import common.StringUtils;

/**
 * 地图Fragment
 */
public class MapFragment extends BaseCarFragment implements LocationSource, AMapLocationListener, View.OnClickListener, AMap.OnMarkerClickListener, AMap.InfoWindowAdapter,
        TextWatcher, PoiSearch.OnPoiSearchListener, Inputtips.InputtipsListener, GeocodeSearch.OnGeocodeSearchListener
        , AMap.OnMapClickListener, AMap.OnMapLongClickListener {


    /**
     * Shared fragment handed out by getInstance; because it is static, the fragment and its cached
     * rootView outlive any single attach.
     */
    private static MapFragment instance;
    /* 请求定位权限列表 */
    static final String[] LOCATION_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE};


    /**
     * Static context set in onAttach and initLocation. The geocoder, searches, dialogs, toasts and
     * the send callback all use it, so it must be assigned before setupMap runs.
     */
    private static MainActivity mainActivity;
    private static final String TYPE_DESTINATION = "1";/* 目的地 */
    /**
     * Tag written into a PoiItem's email field for the car entry of overlayItems;
     * removeOverlaysByType, PoiOverlay.removeByType and buildIcon match on it.
     */
    private static final String TYPE_CAR = "2";/* 车 */
    /**
     * Tag written into the email field of a destination PoiItem by addDestinationOverlay.
     * buildIcon draws the selected-location icon for this tag and also for an empty one.
     */
    private static final String TYPE_LOCATION = "3";/* 定位 */

    /*GPS权限请求：1315/hex:523*/
    private static final int REQUEST_CODE_GPS = 1315;
    /**
     * An alpha of 0 makes this colour fully transparent, so the accuracy circle's border is drawn
     * invisibly.
     */
    private static final int STROKE_COLOR = Color.argb(0, 3, 145, 255);
    /**
     * Also alpha 0, so the accuracy circle's fill is transparent as well.
     */
    private static final int RADIUS_FILL_COLOR = Color.argb(0, 0, 0, 180);
    private View rootView;
    private MapView mapView;
    private AMap aMap;
    /**
     * Listener the map passes to activate. deactivate sets it to null, and onLocationChanged
     * checks it, so fixes that arrive after a pause are dropped.
     */
    private OnLocationChangedListener locationListener;
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    private AutoCompleteTextView keywordInput;
    private EditText cityInput;
    /**
     * 1 means markers from a nearby search (onSearchClicked) and 2 means a single item picked from
     * the result list. onMarkerClick and onMapClick branch on it to decide how the previous
     * selection is undone.
     */
    private int searchMode; // 1地图上搜索的按钮  2搜索框搜索

    /**
     * Last fix with error code 0. It is read by addLocationMarker, the camera framing, the
     * location button and searchPoi, which uses its city.
     */
    public static AMapLocation lastLocation;
    public static final String amapLocationKey = "amaplocation";

    private GeocodeSearch geocodeSearch;/* 逆地理编码  */

    private boolean autoLocate = true;/* 自动定位，默认开启 */
    /**
     * Set by the car button. It is consumed either right away by that handler or later by
     * refreshCarPosition, which then moves the camera to the car.
     */
    private boolean moveToCarPending = false;/* 是否需要移动到车 */
    /**
     * Set just before a reverse-geocode whose answer should open the bottom panel.
     * onRegeocodeSearched clears it and fills the panel; when it is false, only the address text
     * is updated.
     */
    private boolean regeocodeRequested = false;/* 点击地图逆地理编码 */

    /**
     * Time of the last accepted charge-button press, used for a 1000 ms debounce.
     */
    private long lastClickTime = 0;//上一次点击时间
    private float radiusValue = 3.0f;//定位针的气泡半径
    /**
     * Created in the constructor and registered by setupMapListeners; it keeps the zoom buttons'
     * enabled state in step with the camera.
     */
    AMap.OnCameraChangeListener cameraChangeListener;
    /**
     * Car markers drawn by addCarMarker. removeCarMarkers empties it before each redraw, so at
     * most one tracked car marker stays on the map.
     */
    private List<Marker> carMarkers = new ArrayList<Marker>();
    private Marker locationMarker; // 当前位置
    /**
     * Marker for the chosen point. Its period is 1 when it was placed by a tap or long press, 0
     * when it came from the search list, and it is whatever the old marker had when selectMarker
     * re-adds it.
     */
    private Marker selectedMarker; // 选中的点，表明搜索的目标位置
    /**
     * One options entry per nearby-search result. It is rebuilt on each search and is also the
     * source of the points fitBoundsToMarkers frames.
     */
    private ArrayList<MarkerOptions> poiMarkerOptions; // 搜索结果的所有点
    private View contentView;
    private RelativeLayout mapButtonLayout;//按钮布局
    private RelativeLayout bottomLayout;
    private CustomDestinationMapView destinationView;
    private CustomCarInfoView carInfoView;

    private CustomSearchButtonMapView searchButtonView;
    private CustomBottomForMapFragmentView bottomView;

    private CustomButton carButton;
    private CustomButton locationButton;
    private CustomButton addButton;
    private CustomButton reduceButton;
    private CustomButton chargeButton;
    private RadioGroup radioGroup;

    /**
     * POI
     */
    private PoiSearch.Query poiQuery;   //Poi查询条件类
    /**
     * Last result that matched poiQuery; searchNextPage reads its page count.
     */
    private PoiResult poiResult;        //poi返回的结果
    private PoiSearch poiSearch;
    /**
     * Rebuilt each time addLocationOverlay or addDestinationOverlay changes overlayItems.
     */
    private PoiOverlay poiOverlay;      //poi图层
    /**
     * poi数据
     */
    private List<PoiItem> searchPois;//搜索结果【两种相互切换】
    /**
     * Car and destination entries, told apart by the type tag in the email field. Each PoiOverlay
     * keeps a reference to this same list.
     */
    private List<PoiItem> overlayItems;//请求出的点和定位点

    /**
     * The first refreshCarPosition call frames both the car and the location; later calls only
     * move to the car when a move is pending.
     */
    private boolean initialCamera = true;//初始化镜头位置
    private boolean pending;
    private String searchText = "";// 要输入的poi搜索关键字
    /**
     * Created on first use by showSearchingDialog and reused after that.
     */
    private ProgressDialog progressDialog = null;// 搜索时进度条

    /**
     * The constructor only builds the camera listener; views and the map are bound later in
     * onCreateView and onResume.
     */
    public MapFragment() {
        cameraChangeListener = new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // Zoom levels are compared exactly. At the maximum only the add button is disabled
                // and at the minimum only the reduce button; any level in between re-enables both.
                if (cameraPosition.zoom == aMap.getMaxZoomLevel()) {
                    addButton.setEnable(false);
                } else if (cameraPosition.zoom == aMap.getMinZoomLevel()) {
                    reduceButton.setEnable(false);
                } else {
                    addButton.setEnable(true);
                    reduceButton.setEnable(true);
                }
            }

            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }
        };
    }

    /**
     * Creates the fragment on the first call and returns the same object on every later call.
     */
    public static MapFragment getInstance() {
        if (instance == null) {
            instance = new MapFragment();
        }
        return instance;
    }


    /**
     * Called once, from onCreateView when rootView is first inflated. It binds the overlay views
     * and map buttons to fields and attaches every panel and button handler.
     */
    private void initViews() {
        destinationView = rootView.findViewById(R.id.id_custom_destination);
        searchButtonView = rootView.findViewById(R.id.id_custom_search);
        contentView = rootView.findViewById(R.id.id_view);

        bottomLayout = rootView.findViewById(R.id.id_rl_bottom);
        mapButtonLayout = rootView.findViewById(R.id.id_rl_map_btn);
        // The bottom panel stays hidden until a point is chosen by search, tap or marker click.
        bottomLayout.setVisibility(View.GONE);

        carInfoView = rootView.findViewById(R.id.id_custom_car_info);//地图Marker部分

        carButton = rootView.findViewById(R.id.id_btn_car);
        // Each custom button receives its pressed and normal drawables.
        carButton.setResIds(R.drawable.car_press, R.drawable.car_normal);
        locationButton = rootView.findViewById(R.id.id_btn_location);
        locationButton.setResIds(R.drawable.location_press, R.drawable.location_normal);
        addButton = rootView.findViewById(R.id.id_btn_add);
        addButton.setResIds(R.drawable.add_press, R.drawable.add_normal);
        reduceButton = rootView.findViewById(R.id.id_btn_reduce);
        reduceButton.setResIds(R.drawable.reduce_press, R.drawable.reduce_normal);
        chargeButton = rootView.findViewById(R.id.id_img_charge_station);
        chargeButton.setResIds(R.drawable.charge_press, R.drawable.charge_normal);

        chargeButton.setOnMyClickListener(new CustomButton.OnPressListener() {
            @Override
            public void onPressed() {
                long curTime = System.currentTimeMillis();
                // Example: presses at 0 ms and 600 ms start only one activity, and a press at 1200
                // ms starts another, because the gap must be over 1000 ms.
                if (curTime - lastClickTime > 1000) {
                    lastClickTime = curTime;
                    mainActivity.launchActivity(ChargeStationMapActivity.class);
                }
            }
        });
        carButton.setOnMyClickListener(new CustomButton.OnPressListener() {
            @Override
            public void onPressed() {
                // 显示车辆marker
                moveToCarPending = true;
                /* 获取车端位置并刷新图标位置 */
                try {
                    // If the car info, its position or the strings are missing or not numbers, the
                    // exception is caught and the previous coordinates stay. They start at 0,
                    // which addCarMarker treats as no position.
                    carLatitude = Double.parseDouble(CarInfoManager.getInstance().getCarInfo().getVehicleStat().position.getGlat());
                    carLongitude = Double.parseDouble(CarInfoManager.getInstance().getCarInfo().getVehicleStat().position.getGlng());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                addCarMarker();
                // moveToCarPending was set just above and addCarMarker does not change it, so each
                // press moves the camera to the car at CAR_ZOOM (15) through MapUtils rather than
                // at moveCameraTo's 16.
                if (moveToCarPending) {
                    moveToCarPending = false;
                    MapUtils.moveCameraTo(carLatitude, carLongitude, CAR_ZOOM, aMap);
                }
            }
        });
        locationButton.setOnMyClickListener(new CustomButton.OnPressListener() {
            @Override
            public void onPressed() {
                // 添加定位标记，移动视角
                if (lastLocation != null) {
                    // Does nothing until a fix has arrived. Otherwise it redraws the location
                    // marker and animates to it at zoom 16.
                    addLocationMarker();
                    moveCameraTo(lastLocation.getLatitude(), lastLocation.getLongitude());
                }
            }
        });
        addButton.setOnMyClickListener(new CustomButton.OnPressListener() {
            @Override
            public void onPressed() {
                /* 放大地图 */
                if (aMap.getCameraPosition().zoom <= DEFAULT_MAX_ZOOM) {
                    zoomInMap();
                } else {
                    addButton.setEnable(false);
                }
            }
        });
        reduceButton.setOnMyClickListener(new CustomButton.OnPressListener() {
            @Override
            public void onPressed() {
                // Zooming out always brings the add button back, since it may have been disabled
                // at the top level.
                addButton.setEnable(true);
                zoomOutMap();
            }
        });

        searchButtonView.setOnMyClickListener(new CustomSearchButtonMapView.OnSearchListener() {
            @Override
            public void onSearchTextChanged(String content) {
                // An empty query shows the hint text in the destination bar, but searchKeyword
                // still receives the empty string and ignores it.
                if (StringUtils.isEmpty(content)) {
                    destinationView.setSearchContent(getResources().getString(R.string.map_fragment_hint));
                } else {
                    destinationView.setSearchContent(content);
                }
                searchKeyword(content);
            }

            @Override
            public void onItemSelected(int position, String searchContent) {
                // 在搜索框搜索的结果
                // 清除 所有marker 添加到镜头中心
                searchMode = 2;
                // Removes every on-screen marker, then redraws the location and car markers.
                clearMarkers(false);
                // The item is read by position from the search view's adapter. A null item ends
                // the handler after the markers have already been cleared.
                PoiItem poiItem = (PoiItem) searchButtonView.adapter.getItem(position);
                if (poiItem == null) {
                    return;
                }
                destinationView.setSearchContent(poiItem.getTitle());
                searchButtonView.setVisibility(View.GONE);
                LatLonPoint llp = poiItem.getLatLonPoint();
                LatLng latLng = null;
                // Without coordinates, latLng stays null and no camera move or geocode happens.
                if (llp!= null) {
                    moveCameraTo(llp.getLatitude(),llp.getLongitude());
                    // regeocodeRequested is not set here, so unless it was already set, the answer
                    // only updates the panel's address text.
                    regeocode(llp);
                    latLng = new LatLng(llp.getLatitude(),llp.getLongitude());
                }

                // Period 0 marks a marker that came from the list, unlike the 1 used for map taps.
                addSelectedMarker(latLng, 0);// 从 搜索框结果列表选则的点
                bottomView.setData(poiItem);
                bottomLayout.setVisibility(View.VISIBLE);
                bottomView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
            }

            @Override
            public void onSearchClicked(List<PoiItem> mData) {
                // Nearby-results mode: clicking one of these markers swaps icons instead of
                // removing the old selection.
                searchMode = 1;
                //mData为【搜索周边】搜索结果【不是搜索框结果】
                if (mData == null || mData.size() == 0) {
                    return;
                }
                // A fresh list for each search, so fitBoundsToMarkers frames only the current
                // results.
                poiMarkerOptions = new ArrayList<>();
                // 添加到多标记
                for (PoiItem poiItem : mData) {
                    // Each result gets the default icon and an empty title; the position is taken
                    // from the item's LatLonPoint.
                    poiMarkerOptions.add(new MarkerOptions()
                            .position(new LatLng(poiItem.getLatLonPoint().getLatitude(), poiItem
                                    .getLatLonPoint().getLongitude()))
                            .title("")
                            .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_marker_default_icon))));
                }
                // Old results are cleared before the new ones are added, while the location and
                // car markers are redrawn.
                clearMarkers(false); // 清除所有marker 【显示定位】
                // The camera is framed by fitBoundsToMarkers right after the markers are added.
                aMap.addMarkers(poiMarkerOptions, false);//显示搜索到的点标记
                fitBoundsToMarkers();
            }
        });
        destinationView.setOnMyClickListener(new CustomDestinationMapView.OnDestinationListener() {
            @Override
            public void onSearchClick() {
                // Opens the search overlay and raises the keyboard for typing a keyword.
                searchButtonView.setVisibility(View.VISIBLE);
                searchButtonView.showKeyboard(mainActivity);
            }

            @Override
            public void onContentChanged(String content) {
            }
        });

        bottomView = rootView.findViewById(R.id.id_custom_bottom_for_map_fragment);
        bottomView.setOnMyClickListener(new CustomBottomForMapFragmentView.OnMapPanelListener() {
            // Uses the item last stored by bottomView.setData, which comes from onItemSelected or
            // onRegeocodeSearched.
            @Override
            public void onNavigationClick() {
                //显示地图或者高德地图
                MapUtils.showMapChooser(
                        mainActivity,
                        bottomView.getData().getTitle(),
                        bottomView.getData().getLatLonPoint().getLatitude(),
                        bottomView.getData().getLatLonPoint().getLongitude()
                );
            }

            @Override
            public void onSendToCarClick() {
                // The control id is copied only when car info exists; the request is still sent
                // without it.
                DestinationToCar destinationToCar = new DestinationToCar();
                CarBeanV2 carBeanV2 = CarInfoManager.getInstance().getCarInfo();
                if (carBeanV2 != null) {
                    destinationToCar.setControlId(carBeanV2.getControlId());
                }
                // Destination is an inner class, so it is created through the outer
                // DestinationToCar instance.
                DestinationToCar.Destination destination = destinationToCar.new Destination();
                destination.setName(bottomView.getData().getTitle());
                // The area name of the item is sent as the address.
                destination.setAddress(bottomView.getData().getAdName());
                // Coordinates are sent as decimal strings built by concatenating with an empty
                // string.
                destination.setGlat(bottomView.getData().getLatLonPoint().getLatitude() + "");
                destination.setGlng(bottomView.getData().getLatLonPoint().getLongitude() + "");
                destinationToCar.setDestination(destination);
                // Asynchronous; sendCallback hides the loading view and shows the server's
                // message.
                ChargeApi.sendDestinationToCar(destinationToCar, sendCallback);
            }

            @Override
            public void onDismiss() {
                // The animation covers the bottom layout and the button layout, and it is started
                // on the panel itself.
                Animation hideAnimation = AnimationUtils2.createHideAnimation(bottomLayout, mapButtonLayout);
                bottomView.startAnimation(hideAnimation);
            }
        });
    }

    /**
     * Runs on every resume. UI settings are applied only when aMap is first fetched, but
     * listeners, the location style and the geocoder are set up again each time.
     */
    private void setupMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
            UiSettings settings = aMap.getUiSettings();
            settings.setZoomControlsEnabled(false);
            settings.setMyLocationButtonEnabled(false);//隐藏默认的定位按钮
            settings.setRotateGesturesEnabled(false);//禁止旋转手势
            settings.setTiltGesturesEnabled(false);//禁止倾斜手势
            // The scale bar is the only built-in control left visible; zoom, my-location, rotation
            // and tilt are disabled.
            settings.setScaleControlsEnabled(true);//绘制默认的比例尺控件 ， 默认为false
            aMap.showBuildings(false);
        }
        aMap.setOnMapClickListener(this);//设置地图单击事件回调
        aMap.setOnMapLongClickListener(this);
        setupMapListeners();
        setupSearchViews();
        // If GeocodeSearch cannot be created, the exception is caught and regeocode later returns
        // early while geocodeSearch is null.
        try {
            geocodeSearch = new GeocodeSearch(mainActivity);
            geocodeSearch.setOnGeocodeSearchListener(this);
        } catch (AMapException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registering this fragment as the location source and enabling the location layer makes the
     * map call activate, which starts the location client.
     */
    private void setupMapListeners() {
        aMap.setLocationSource(this);// 设置定位监听
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位图层，设置false表示隐藏定位图层并不可以进行定位，默认是false
        aMap.setOnCameraChangeListener(this.cameraChangeListener);// 对amap添加移动地图事件监听器
        setupLocationStyle();// 设置当前定位模式
    }

    private void setupSearchViews() {
        // Both buttons route to onClick, which only acts on nextButton.
        Button searchButton = rootView.findViewById(R.id.searchButton);
        searchButton.setOnClickListener(this);
        Button nextButton = rootView.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);
        keywordInput = rootView.findViewById(R.id.keyWord);
        keywordInput.addTextChangedListener(this);
        cityInput = rootView.findViewById(R.id.city);
        // This fragment also handles marker clicks and supplies info-window views.
        aMap.setOnMarkerClickListener(this);
        aMap.setInfoWindowAdapter(this);
    }

    /**
     * Configures the map's own location layer. The custom icon and the accuracy circle are set,
     * but the layer's dot is turned off below.
     */
    private void setupLocationStyle() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();

        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.ic_order));
        myLocationStyle.strokeColor(STROKE_COLOR);// 设置圆形的边框颜色
        myLocationStyle.strokeWidth(5.0f);// 设置圆形的边框粗细

        myLocationStyle.radiusFillColor(RADIUS_FILL_COLOR);// 设置圆形的填充颜色
        // The built-in dot is hidden; the position is shown through addLocationMarker's marker
        // instead.
        myLocationStyle.showMyLocation(false);

        // Follows the position without re-centering the camera on each fix.
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_FOLLOW_NO_CENTER);
        aMap.setMyLocationStyle(myLocationStyle);
    }


    /**
     * Compares by id against carMarkers; null markers and empty ids are skipped, and it returns
     * false for a null marker.
     */
    private boolean containsMarker(Marker marker) {
        if (marker == null || carMarkers == null) {
            return false;
        }
        for (int i = 0; i < carMarkers.size(); i++) {
            Marker m = carMarkers.get(i);
            if (m == null) {
                continue;
            }
            if (StringUtils.isEmpty(marker.getId())
                    || StringUtils.isEmpty(m.getId())) {
                continue;
            }
            if (marker.getId().equals(m.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null-safe removal that also reloads the map so the removal is redrawn.
     */
    private void removeMarker(Marker marker) {
        if (marker == null) {
            return;
        }

        marker.remove();
        if (aMap != null) {
            aMap.reloadMap();
        }
    }


    /**
     * Configuration code for which the send-to-car action is shown.
     */
    private static final String CAR_TYPE = "HIGH";// 高配车型
    /**
     * 0 means no known car position; addCarMarker and moveCameraTo skip it.
     */
    private double carLatitude = 0;
    private double carLongitude = 0;

    /**
     * 根据车端配置码显示车到家或呼叫车
     * 获取车辆当前位置并标记
     */
    private void updateCarState() {
        // With no car info at all, it returns without touching the send button or the car button.
        if (CarInfoManager.getInstance().getCarInfo() == null) {
            return;
        }

        // Missing production data or an empty configuration code hides the send action and
        // disables the car button.
        if (CarInfoManager.getInstance().getCarInfo() == null
                || CarInfoManager.getInstance().getCarInfo().getProduction() == null
                || StringUtils.isEmpty(CarInfoManager.getInstance().getCarInfo().getProduction().getConfigurationCode())) {
            bottomView.hideSendToCar();
            carButton.setEnable(false);
            return;
        }

        // Only the exact code "HIGH" shows the send action; any other code hides it.
        if (CAR_TYPE.equals(CarInfoManager.getInstance().getCarInfo().getProduction().getConfigurationCode())) {
            /* 显示发车按钮并显示 */
            bottomView.showSendToCar();
        } else {
            //隐藏发车
            bottomView.hideSendToCar();
        }
    }

    /**
     * Zoom used by moveCameraTo and after a one-point fit.
     */
    private final float DEFAULT_ZOOM = 16;/* 地图默认缩放平率 */
    private final float CAR_ZOOM = 15;/* 移动到车辆位置时的缩放级别 */
    /**
     * Cleared by the first good fix so that refreshCarPosition runs only once from
     * onLocationChanged.
     */
    private boolean firstLocationFix = true;//第一次固定位置

    /**
     * Reads the car position, updates the button states, redraws both markers, then frames them
     * the first time or moves to the car if a move is pending.
     */
    private void refreshCarPosition() {
        try {
            carLatitude = Double.parseDouble(CarInfoManager.getInstance().getCarInfo().getVehicleStat().position.getGlat());
            carLongitude = Double.parseDouble(CarInfoManager.getInstance().getCarInfo().getVehicleStat().position.getGlng());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Button states are updated before the markers are drawn, so a missing configuration
        // disables the car button even when a position exists.
        updateCarState();
        // 位置标志
        addLocationMarker();
        //车的标志
        addCarMarker();
        // 空闲状态时移动视角以显示当前位置和车辆位置
        if (initialCamera) {
            initialCamera = false;
            // The first call frames both the car and the current location.
            fitBoundsToCarAndLocation();
        } else if (CarInfoManager.getInstance().getCarInfo() != null
                && CarInfoManager.getInstance().getCarInfo().getProduction() != null) {
            // 空闲且取消切换到车辆位置时，视角切换到车辆位置
            if (moveToCarPending) {
                // The pending flag is cleared before moving, so one request causes one camera
                // move.
                moveToCarPending = false;
                moveCameraTo(carLatitude, carLongitude);
            }
        }

    }

    /**
     * Skips the move when either coordinate is 0, for example (0, 116.4). Otherwise it animates to
     * zoom 16 with no tilt or bearing.
     */
    private void moveCameraTo(double latitude, double latongitude) {
        if (latitude != 0 && latongitude != 0) {
            aMap.animateCamera(CameraUpdateFactory
                    .newCameraPosition(new CameraPosition(new LatLng(latitude, latongitude), DEFAULT_ZOOM, 0, 0)));
        }
    }


    /**
     * Replaces the car entry in overlayItems with one at the current car coordinates, rebuilds the
     * overlay, draws its markers and zooms to cover all entries.
     */
    private void addLocationOverlay(AMapLocation aMapLocation) {
        try {
            if (overlayItems == null) {
                overlayItems = new ArrayList<>();
            }
            /* 删除之前车端位置 */
            removeOverlaysByType(TYPE_CAR);
            //新增车端位置
            LatLonPoint llp = new LatLonPoint(carLatitude, carLongitude);//新定义的位置
            // Arguments are id "1", the point, title TYPE_CAR and snippet TYPE_LOCATION; the type
            // itself is carried in the email field.
            PoiItem poiItem = new PoiItem("1", llp, TYPE_CAR, TYPE_LOCATION);
            poiItem.setEmail(TYPE_CAR);
            overlayItems.add(poiItem);//新增搜索返回的定位点及车位置点 [之后再新增目的地点]
            if (overlayItems != null && overlayItems.size() > 0) {
                // Takes the old overlay's car markers off the map before the overlay object is
                // replaced.
                if (poiOverlay != null) {
                    poiOverlay.removeByType(TYPE_CAR);
                }
                // The new overlay shares the overlayItems list rather than copying it.
                poiOverlay = new PoiOverlay(aMap, overlayItems);
                poiOverlay.removeByType(TYPE_CAR);
                poiOverlay.addMarkers();
                // Frames every overlay entry with 100 px of padding.
                poiOverlay.zoomToPois();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Tags the item as a destination, swaps it in for any earlier destination in overlayItems and
     * redraws the overlay markers without moving the camera.
     */
    private void addDestinationOverlay(PoiItem poiItem) {
        if (poiItem == null) {
            return;
        }
        // Writes the tag into the caller's PoiItem, so that object keeps the tag afterwards.
        poiItem.setEmail(TYPE_LOCATION);
        if (overlayItems == null) {
            overlayItems = new ArrayList<>();
        }
        /*删除之前目的地*/
        removeOverlaysByType(TYPE_LOCATION);

        //更新新的目的地/添加车的点
        overlayItems.add(poiItem);//新增搜索返回的定位点及车位置点 [之前就添加好了]
        if (overlayItems != null && overlayItems.size() > 0) {
            if (poiOverlay != null) {
                poiOverlay.removeByType(TYPE_LOCATION);
            }
            poiOverlay = new PoiOverlay(aMap, overlayItems);
            poiOverlay.removeByType(TYPE_LOCATION);
            poiOverlay.addMarkers();
        }

    }


    /**
     * Returns when either coordinate is 0. Otherwise it clears the old car markers first, so
     * repeated calls leave one car marker.
     */
    private void addCarMarker() {
        if (carLatitude == 0 || carLongitude == 0) {
            return;
        }
        removeCarMarkers();
        LatLng latLng = new LatLng(carLatitude, carLongitude);
        MarkerOptions markerOptions = new MarkerOptions().position(latLng).title("").snippet("");
        //显示车位置的图标
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_icon_car)));
        Marker marker = aMap.addMarker(markerOptions);
        // The period value serves as a type tag; onMarkerClick and removeCarMarkers look for 2.
        marker.setPeriod(TYPE_CAR_FLAG);
        carMarkers.add(marker);
    }

    private void addLocationMarker() {
        if (lastLocation == null) {
            return;
        }
        // removeMarker accepts null, so the first call, before any marker exists, is fine.
        removeMarker(locationMarker);
        LatLng latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        MarkerOptions markerOptions = new MarkerOptions().position(latLng).title("").snippet("");
        //显示定为转为定位点的图标
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.gps_point_2)));
        locationMarker = aMap.addMarker(markerOptions);
        // Period 3 lets removeLocationMarkers find this marker.
        locationMarker.setPeriod(TYPE_LOCATION_FLAG);
    }

    /**
     * Swaps a marker's icon by removing it and adding a copy with the new icon. A selected marker
     * also triggers a reverse-geocode and a camera move, and the copy becomes selectedMarker in
     * both cases.
     */
    private void selectMarker(Marker marker, boolean selected) {
        if (marker == null) {
            return;
        }

        int resId = R.drawable.map_icon_location_selected;
        if (!selected) {
            resId = R.drawable.map_marker_default_icon;
        } else {
            try {
                regeocode(new LatLonPoint(marker.getPosition().latitude,
                        marker.getPosition().longitude));
                moveCameraTo(marker.getPosition().latitude, marker.getPosition().longitude);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // The old marker is removed first, so only the new copy stays visible.
        marker.remove();
        aMap.reloadMap();
        marker.setMarkerOptions(new MarkerOptions()
                .position(marker.getPosition())
                .title(marker.getTitle())
                .snippet(marker.getSnippet())
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), resId))));
        // The returned marker is a new object; the one passed in is no longer on the map.
        selectedMarker = aMap.addMarker(marker.getOptions());

        // Set after the request is sent so that the geocode answer opens the bottom panel.
        regeocodeRequested = true;
    }

    /**
     * 显示进度条对话框
     */
    private void showSearchingDialog(String keyWord) {
        // One dialog is reused. It cannot be cancelled by the user and stays until dismissDialog
        // is called.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mainActivity);
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("正在搜索:\n" + keyWord);
        progressDialog.show();
    }


    /**
     * 删除带类型的点
     */
    public void removeOverlaysByType(String type) {
        // Does nothing until an overlay entry has been added.
        if (overlayItems == null) {
            return;
        }
        // Stepping i back after a removal keeps the next item from being skipped. Example:
        // removing "2" from [car, car, dest] removes index 0, rechecks index 0, removes it too and
        // leaves [dest].
        for (int i = 0; i < overlayItems.size(); i++) {
            PoiItem poiItem = overlayItems.get(i);
            if (poiItem != null && !StringUtils.isEmpty(type) && type.equals(poiItem.getEmail())) {
                overlayItems.remove(i);
                i--;
            }
        }
    }

    // 查询poi
    public void searchKeyword(String word) {
        // Only the exact empty string is ignored; whitespace-only text is still searched.
        if ("".equals(word)) {
            return;
        }
        searchPoi(word);
    }

    /**
     * 初始化位置服务
     */
    public void initLocation(MainActivity mainActivity) {
        // Stores the activity and returns with a toast when the GPS provider is off. Otherwise, on
        // Android 6.0 and later without fine location, it asks for all three permissions with
        // request code 104.
        try {
            this.mainActivity = mainActivity;
            LocationManager locationManager = (LocationManager) mainActivity.getSystemService(Context.LOCATION_SERVICE);
            // The GPS check runs before the permission check, so permissions are not requested
            // while GPS is off.
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                cn.talririx.library.common.view.ToastUtils.showText(mainActivity, "系统检测到未开启GPS定位服务,请开启");
                return;
            }
            // gps权限至少需要两个 ACCESS_COARSE_LOCATION 和 ACCESS_FINE_LOCATION ， 另外READ_PHONE_STATE 权限也需要添加
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // 申请权限
                ActivityCompat.requestPermissions(mainActivity, LOCATION_PERMISSIONS, 104);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /*******************Marker******************************/

    private float MARKER_ZOOM = 19;
    /**
     * Upper limit checked by the add button before zooming in.
     */
    private static final float DEFAULT_MAX_ZOOM = 18;
    /* 车位置 */
    private static final int TYPE_CAR_FLAG = 2;
    /* 定位位置  */
    private static final int TYPE_LOCATION_FLAG = 3;
    private final int typeNormal = 1;
    private final int typeCarMarker = 2;
    private final int typeLocationMarker = 3;


    /**
     * 将视角调整到 East、West、North、South 的外侧
     */
    private LatLngBounds buildMirroredBounds(LatLng centerpoint, List<LatLng> pointList) {
        // With a null centre it returns the bounds of an empty builder without reading pointList.
        LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
        if (centerpoint == null) {
            return boundsBuilder.build();
        }
        for (int i = 0; i < pointList.size(); i++) {
            LatLng point = pointList.get(i);
            // Each point is mirrored through the centre. Example: centre (30, 120) and point
            // (30.1, 120.2) give the mirror (29.9, 119.8), so the bounds stay centred on the
            // centre point.
            LatLng mirroredPoint = new LatLng(2 * centerpoint.latitude - point.latitude,
                    2 * centerpoint.longitude - point.longitude);
            boundsBuilder.include(point);
            boundsBuilder.include(mirroredPoint);
        }
        return boundsBuilder.build();
    }

    /**
     * 构建包含所有点的bounds
     */
    private LatLngBounds buildBounds(List<LatLng> pointList) {
        // Callers check that the list is non-empty before calling this.
        LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
        for (int i = 0; i < pointList.size(); i++) {
            boundsBuilder.include(pointList.get(i));
        }
        return boundsBuilder.build();
    }

    /**
     * Points framed by fitBoundsToPoints; fitBoundsToMarkers rebuilds them from the search
     * markers.
     */
    private List<LatLng> boundsPoints = null;//自动调整镜头位置

    /**
     * 调整地图镜头以显示所有点
     */
    public void fitBoundsToPoints() {
        if (boundsPoints == null) {
            return;
        }
        if (boundsPoints.size() <= 0) {
            return;
        }
        if (aMap == null) {
            return;
        }
        LatLngBounds bounds = buildBounds(boundsPoints);
        // Fits the points with 50 px of padding, without animation.
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
    }

    /**
     * 调整地图镜头以显示所有标记
     */
    public void fitBoundsToMarkers() {
        // Rebuilt from the current nearby-search options, skipping null entries; with no results
        // the camera is left as it is.
        boundsPoints = new ArrayList<>();
        if (poiMarkerOptions != null) {
            for (int i = 0; i < poiMarkerOptions.size(); i++) {
                MarkerOptions markerOptions = poiMarkerOptions.get(i);
                if (markerOptions == null) {
                    continue;
                }
                boundsPoints.add(markerOptions.getPosition());
            }
        }

        if (boundsPoints == null) {
            return;
        }
        if (boundsPoints.size() <= 0) {
            return;
        }
        if (aMap == null) {
            return;
        }
        LatLngBounds bounds = buildBounds(boundsPoints);
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
    }

    /**
     * 调整地图镜头显示车辆位置及定位位置
     */
    public void fitBoundsToCarAndLocation() {
        // 地图初始显示车和当前位置
        List<LatLng> markers = new ArrayList<>();
        // The car is included when either coordinate is non-zero.
        if (carLatitude != 0 || carLongitude != 0) {
            markers.add(new LatLng(carLatitude, carLongitude));
        }
        if (lastLocation != null) {
            markers.add(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
        }

        if (markers.size() > 0) {
            if (aMap == null) {
                return;
            }
            LatLngBounds bounds = buildBounds(markers);
            // Padding of 100 dp is converted to pixels for the current screen.
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, ScreenUtils.dipToPx(mainActivity, 100)));
            // With a single point the bounds have no size, so the camera is then set to zoom 16.
            // Example: with only a fix known, it centres there at 16.
            if (markers.size() < 2) {
                aMap.moveCamera(CameraUpdateFactory.zoomTo(DEFAULT_ZOOM));
            }
        }
    }

    /**
     * poi没有搜索到数据，返回一些推荐城市的信息
     */
    private void showSuggestedCities(List<SuggestionCity> cities) {
        // Builds one line per city with its name, city code and area code; an empty list leaves
        // only the header.
        String information = "推荐城市\n";
        for (int i = 0; i < cities.size(); i++) {
            information += "城市名称:" + cities.get(i).getCityName() + "城市区号:"
                    + cities.get(i).getCityCode() + "城市编码:"
                    + cities.get(i).getAdCode() + "\n";
        }
        ToastUtils.showToastMessage(mainActivity, information);
    }

    /**
     * 输入提示结果的回调
     */
    @Override
    public void onGetInputtips(List<Tip> tipList, int rCode) {
        // On success the tip names become the keyword field's suggestions; any other code shows a
        // toast for that code.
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

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Code 104 matches the request in initLocation. When the first permission is refused,
        // initLocation runs again and asks again if GPS is on and fine location is still missing.
        if (requestCode == 104 && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            initLocation(mainActivity);
            for (int grantResult : grantResults) {
            }
        }
    }

    @Override
    public void onCarStatusRefresh() {
        super.onCarStatusRefresh();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity comes from MainActivity's static instance rather than the context argument.
        mainActivity = MainActivity.instance;
        initLocation(mainActivity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflator, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and cached. Later calls detach it from its old parent, because
        // an Android view can have only one parent.
        if (rootView == null) {
            rootView = inflator.inflate(R.layout.activity_map, null);
            mapView = rootView.findViewById(R.id.map);
            // The map view's lifecycle starts only on the first inflate; later onResume, onPause
            // and onDestroy calls are forwarded to it.
            mapView.onCreate(savedInstanceState);
            initViews();
        } else {
            //根据缓存的View去获取parent
            if (rootView.getParent() != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from the GPS settings request code, the GPS and permission checks run again.
        if (requestCode == REQUEST_CODE_GPS) {
            initLocation(mainActivity);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
        // Setting up on each resume re-enables the location layer, which reactivates the location
        // client that onPause stopped.
        setupMap();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
        // Stops and destroys the location client on each pause; the map calls activate again after
        // resume.
        deactivate();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
        // Normally already null after onPause's deactivate, so this only acts if no pause ran
        // first.
        if (locationClient != null) {
            locationClient.onDestroy();
        }
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        // A new client is built only when none exists, and location starts right away with
        // high-accuracy mode.
        locationListener = listener;
        if (locationClient == null) {
            try {
                // If the client cannot be constructed, the exception is caught and location stays
                // off until the next activate.
                locationClient = new AMapLocationClient(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            locationOption = new AMapLocationClientOption();
            // 设置定位监听
            locationClient.setLocationListener(this);
            // 设置为高精度定位模式
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置定位参数
            locationClient.setLocationOption(locationOption);
            locationClient.startLocation();
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Clears the listener first so late fixes are ignored, then stops and destroys the client
        // and drops the reference.
        locationListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }


    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Only fixes with error code 0 are stored and passed to the map.
        if (locationListener != null && amapLocation != null
                && amapLocation.getErrorCode() == 0) {
            lastLocation = amapLocation;
            locationListener.onLocationChanged(amapLocation);// 显示系统小蓝点
            // 首次定位成功后调整视角
            if (firstLocationFix) {
                // After the first good fix the zoom is set to 16, and refreshCarPosition then
                // frames the car and the location, which replaces that view.
                firstLocationFix = false;
                aMap.moveCamera(CameraUpdateFactory.zoomTo(DEFAULT_ZOOM));
                refreshCarPosition();
            }
        }
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Returning null here leaves getInfoWindow to supply the whole window.
        return null;
    }

    @Override
    public View getInfoWindow(final Marker marker) {
        // Inflates a fresh view per marker showing its title and snippet; most markers here have
        // empty ones.
        View view = mainActivity.getLayoutInflater().inflate(R.layout.poikeywordsearch_uri,
                null);
        TextView title = view.findViewById(R.id.title);
        title.setText(marker.getTitle());

        TextView snippet = view.findViewById(R.id.snippet);
        snippet.setText(marker.getSnippet());
        ImageButton button = (ImageButton) view
                .findViewById(R.id.start_amap_app);

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        return view;
    }


    /**
     * getPackageInfo throws NameNotFoundException when the named package is absent, which leaves
     * packageInfo null and returns false.
     */
    public boolean isAmapInstalled() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = mainActivity.getPackageManager().getPackageInfo("com.autonavi.minimap", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null ? true : false;
    }

    public String getAppName() {
        ApplicationInfo applicationInfo = null;
        PackageManager packageManager = null;
        try {
            packageManager = mainActivity.getPackageManager();
            // Looks up the label of the package ContextUtil reports.
            applicationInfo = packageManager.getApplicationInfo(ContextUtil.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    @Override
    public void onClick(View v) {
        // Only nextButton is handled; other registered views fall through.
        switch (v.getId()) {

            case R.id.nextButton:
                // Shows the panel with its show animation before asking for the next page of the
                // current search.
                bottomLayout.setVisibility(View.VISIBLE);
                bottomView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
                bottomView.startAnimation(AnimationUtils2.createShowAnimation());
                searchNextPage();
                break;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Trimmed non-empty text starts an asynchronous tip request limited to the city field's
        // text; results arrive in onGetInputtips.
        String newText = s.toString().trim();
        if (!StringUtils.isEmpty(newText)) {
            InputtipsQuery inputquery = new InputtipsQuery(newText, cityInput.getText().toString());
            Inputtips inputTips = new Inputtips(mainActivity, inputquery);
            inputTips.setInputtipsListener(this);
            inputTips.requestInputtipsAsyn();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }


    @Override
    public boolean onMarkerClick(Marker marker) {
        // Period 2 means a car marker. It opens the car info view unless the bottom panel is
        // visible, in which case the click is consumed with no change.
        if (TYPE_CAR_FLAG == marker.getPeriod()) {
            if (bottomView.getVisibility() == View.VISIBLE) {
                return true;
            }
            carInfoView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
            carInfoView.setData(CarInfoManager.getInstance().getCarInfo());
        } else {
            // In nearby mode the previous selection is reset: a non-tap marker goes back to the
            // default icon, a tap-placed one (period 1) is removed. Then the clicked marker is
            // selected.
            if (searchMode == 1) {// 点开搜索周边
                if (selectedMarker != null && selectedMarker.getPeriod() != 1) {
                    selectMarker(selectedMarker, false);
                } else if (selectedMarker != null && selectedMarker.getPeriod() == 1) {
                    removeMarker(selectedMarker);
                }
                selectMarker(marker, true);
            } else {// 点开搜索框结果
                // In list mode the clicked marker simply becomes the selection.
                selectedMarker = marker;
                selectMarker(selectedMarker, true);
            }
        }
        // Returning true consumes the click, so the map's default marker handling does not run.
        return true;
    }


    /*******************搜索框POI******************************/


    /**
     * POI搜索回调
     */
    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        // Results are used only on success and only when their query equals poiQuery, so answers
        // to an earlier keyword are ignored.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (poiResult == null || poiResult.getQuery() == null) {
                ToastUtils.showToastResource(mainActivity, R.string.no_result);
                return;
            }
            if (poiResult.getQuery().equals(poiQuery)) {
                this.poiResult = poiResult;
                searchPois = poiResult.getPois();
                List<SuggestionCity> suggestionCities = this.poiResult.getSearchSuggestionCitys();
                // Any POIs fill the result list. A toast appears only when there are neither POIs
                // nor suggested cities.
                if (searchPois != null && searchPois.size() > 0) {
                    searchButtonView.setData(searchPois);
                } else if (suggestionCities == null
                        || suggestionCities.size() <= 0) {
                    ToastUtils.showToastResource(mainActivity, R.string.no_result);
                }
            }
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {

    }

    /******************引入poiOverlay的内部类*****************************/
    private class PoiOverlay {
        /**
         * Draws one marker per overlay entry, with an icon chosen by type tag, and remembers the
         * markers so they can be removed by tag.
         */
        private AMap aMap;
        private List<PoiItem> pois;
        private ArrayList<Marker> markers;

        /**
         * Keeps the list reference it is given; both callers pass overlayItems.
         */
        public PoiOverlay(AMap aMap, List<PoiItem> pois) {
            this.markers = new ArrayList<Marker>();
            this.aMap = aMap;
            this.pois = pois;
        }

        /**
         * 计算包括所有POI点的Bounds
         */
        private LatLngBounds boundsOfPois() {
            // Includes every POI; zoomToPois makes sure the list is non-empty first.
            LatLngBounds.Builder b = LatLngBounds.builder();
            for (int i = 0; i < pois.size(); i++) {
                b.include(new LatLng(pois.get(i).getLatLonPoint().getLatitude(), pois
                        .get(i).getLatLonPoint().getLongitude()));
            }
            return b.build();
        }

        /**
         * 创建图层
         */
        private MarkerOptions buildMarkerOptions(int index, String email) {
            // Position, title and snippet are read from pois at the same index.
            return new MarkerOptions().position(
                    new LatLng(pois.get(index).getLatLonPoint().getLatitude(),
                            pois.get(index).getLatLonPoint().getLongitude()))
                    .title(getTitleAt(+index)).snippet(getSnippetAt(index))
                    .icon(buildIcon(index, email));
        }

        /**
         * Loops over the outer overlayItems but builds options from pois by index. Both are the
         * same list for overlays built by addLocationOverlay and addDestinationOverlay.
         */
        public void addMarkers() {
            if (overlayItems == null) {
                return;
            }
            for (int i = 0; i < overlayItems.size(); i++) {
                PoiItem item = overlayItems.get(i);
                if (item == null) {
                    continue;
                }
                Marker marker = aMap.addMarker(buildMarkerOptions(i, item.getEmail()));
                // Attaching the item lets removeByType read its type tag later.
                marker.setObject(item);
                markers.add(marker);
            }
        }

        /**
         * Car entries get the car icon; location, empty and any other tags get the
         * selected-location icon.
         */
        protected BitmapDescriptor buildIcon(int index, String type) {
            BitmapDescriptor bitmapDescriptor;
            if (StringUtils.isEmpty(type) || TYPE_LOCATION.equals(type)) {
                bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_icon_location_selected));
            } else if (TYPE_CAR.equals(type)) {
                bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_icon_car));
            } else {
                bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_icon_location_selected));
            }
            return bitmapDescriptor;
        }

        /**
         * Linear search by equals; returns -1 when the marker is not from this overlay.
         */
        public int getPoiIndex(Marker marker) {
            int i;
            for (i = 0; i < markers.size(); i++) {
                if (markers.get(i).equals(marker)) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Out-of-range indexes return null instead of throwing.
         */
        public PoiItem getPoiItem(int index) {
            if (index < 0 || index >= pois.size()) {
                return null;
            }
            return pois.get(index);
        }

        protected String getSnippetAt(int index) {
            return pois.get(index).getSnippet();
        }

        protected String getTitleAt(int index) {
            return pois.get(index).getTitle();
        }

        /**
         * 删除带类型的点标记
         **/
        public void removeByType(String type) {
            // Removes markers whose attached item carries the type tag, from both the map and the
            // list. An empty type removes nothing, and markers without an item are skipped.
            if (markers == null) {
                return;
            }
            Marker marker;
            PoiItem poiItem;
            for (int i = 0; i < markers.size(); i++) {
                marker = markers.get(i);
                if (marker == null) {
                    continue;
                }
                poiItem = (PoiItem) marker.getObject();
                if (poiItem == null) {
                    continue;
                }
                if (StringUtils.isEmpty(type)) {
                    continue;
                }
                if (type.equals(poiItem.getEmail())) {
                    marker.remove();
                    markers.remove(i);
                    i--;
                }
            }
        }

        public void zoomToPois() {
            if (pois == null) {
                return;
            }
            if (pois.size() <= 0) {
                return;
            }
            if (aMap == null) {
                return;
            }
            LatLngBounds bounds = boundsOfPois();
            // Fits all POIs with 100 px of padding, without animation.
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
        }
    }

    /**
     * Zero-based page index; searchPoi resets it and searchNextPage advances it.
     */
    private int currentPage = 0;// 当前页面，从0开始计数

    /**
     * Needs a prior result. Example: with 3 pages the last index is 2, so pages 1 and 2 are
     * fetched and a further press shows no_result.
     */
    public void searchNextPage() {
        if (poiQuery == null || poiSearch == null || poiResult == null) {
            return;
        }
        int page = poiResult.getPageCount() - 1;
        if (page > currentPage) {
            currentPage++;
            poiQuery.setPageNum(currentPage);
            // Reuses the same search object, whose query now carries the new page number; the
            // answer goes to onPoiSearched.
            poiSearch.searchPOIAsyn();
        } else {
            ToastUtils.showToastResource(mainActivity, R.string.no_result);
        }
    }

    /**
     * Starts a fresh search for the keyword in the last fix's city, or with an empty city when no
     * fix exists, limited to that city at 50 items per page.
     */
    protected void searchPoi(String keyWord){
        currentPage = 0;
        String city = lastLocation != null ? lastLocation.getCity() : "";
        poiQuery = new PoiSearch.Query(keyWord, "", city);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        poiQuery.setPageSize(50);// 设置每页最多返回多少条poiitem
        poiQuery.setPageNum(currentPage);// 设置查第一页
        poiQuery.setCityLimit(true);//设置只搜索指定城市
        try {
            poiSearch = new PoiSearch(mainActivity, poiQuery);
        } catch (AMapException e) {
            e.printStackTrace();
            // A failed construction clears poiSearch, so searchNextPage returns early.
            poiSearch = null;
            return;
        }
        poiSearch.setOnPoiSearchListener(this);// 设置数据返回的监听器
        poiSearch.searchPOIAsyn();// 开始搜索
    }

    /**
     * 放大地图
     */
    private void zoomInMap() {
        // Redraws the location and car markers, then zooms in by one level without animation.
        addLocationMarker();
        addCarMarker();
        aMap.moveCamera(CameraUpdateFactory.zoomIn());
    }

    /**
     * 缩小地图
     */
    private void zoomOutMap() {
        // Same redraw as zoomInMap, then zooms out by one level.
        addLocationMarker();
        addCarMarker();
        aMap.moveCamera(CameraUpdateFactory.zoomOut());
    }

    /**
     * 添加选中的标记
     */
    private void addSelectedMarker(LatLng latLng, int type) {
        // Adds a selected-icon marker, stores the type in its period (1 for map taps, 0 for list
        // picks) and moves the camera there. Exceptions from a bad position are caught.
        try {
            MarkerOptions markerOptions = new MarkerOptions().position(latLng).title("").snippet("");
            //显示定为转为定位点的图标
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_icon_location_selected)));
            selectedMarker = aMap.addMarker(markerOptions);
            selectedMarker.setPeriod(type);
            moveCameraTo(selectedMarker.getPosition().latitude, selectedMarker.getPosition().longitude);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private int[] poiMarkerIcons = {R.drawable.poi_marker_1, R.drawable.poi_marker_2,
            R.drawable.poi_marker_3, R.drawable.poi_marker_4,
            R.drawable.poi_marker_5, R.drawable.poi_marker_6,
            R.drawable.poi_marker_7, R.drawable.poi_marker_8,
            R.drawable.poi_marker_9, R.drawable.poi_marker_10};

    /**
     * 清除所有标记
     */
    private void clearMarkers(boolean showCar) {
        // Removes each marker returned by getMapScreenMarkers, reloads the map, then redraws the
        // location and car markers.
        List<Marker> markerList = aMap.getMapScreenMarkers();
        Marker marker;
        for (int i = 0; i < markerList.size(); i++) {
            marker = markerList.get(i);
            marker.remove();
        }
        aMap.reloadMap();
        addLocationMarker();
        addCarMarker();
    }

    /**
     * Removes the tracked car markers and also any marker whose period is 2, then reloads the map.
     */
    private void removeCarMarkers() {
        for (Marker carMarker : carMarkers) {
            carMarker.remove();
        }
        carMarkers.clear();
        List<Marker> markerList = aMap.getMapScreenMarkers();
        if (markerList == null) {
            return;
        }
        Marker marker;
        for (int i = 0; i < markerList.size(); i++) {
            marker = markerList.get(i);
            if (marker.getPeriod() == TYPE_CAR_FLAG) {
                marker.remove();
            }
        }
        aMap.reloadMap();
    }

    private void removeLocationMarkers() {
        // Removes every listed marker with period 3 and reloads the map.
        List<Marker> markerList = aMap.getMapScreenMarkers();
        if (markerList == null) {
            return;
        }
        Marker marker;
        for (int i = 0; i < markerList.size(); i++) {
            marker = markerList.get(i);
            if (marker.getPeriod() == TYPE_LOCATION_FLAG) {
                marker.remove();
            }
        }
        aMap.reloadMap();
    }

    /**
     * Removes the listed marker whose id matches the target's and reloads the map; a null target
     * or marker list does nothing.
     */
    private void removeMarkerById(Marker targetMarker) {
        if (targetMarker == null) {
            return;
        }
        List<Marker> markerList = aMap.getMapScreenMarkers();
        if (markerList == null) {
            return;
        }
        Marker marker;
        for (int i = 0; i < markerList.size(); i++) {
            marker = markerList.get(i);
            if(marker.getId()==targetMarker.getId()){
                marker.remove();
            }
        }
        aMap.reloadMap();
    }


    /**
     * 销毁Dialog
     */
    private void dismissDialog() {
        // Safe to call before any dialog exists.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * 逆地理编码/地址描述服务
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // When the flag is set, the panel opens and is filled from the first POI, else from the
        // first business area, else from a placeholder at the queried point. Without the flag only
        // the address is updated.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (regeocodeRequested) {
                regeocodeRequested = false;
                bottomLayout.setVisibility(View.VISIBLE);
                bottomView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
                try {
                    if (result.getRegeocodeAddress().getPois() != null && result.getRegeocodeAddress().getPois().size() > 0) {
                        PoiItem item = result.getRegeocodeAddress().getPois().get(0);
                        bottomView.setData(item);
                        bottomView.setAddress(result.getRegeocodeAddress().getFormatAddress());

                    } else if (result.getRegeocodeAddress().getBusinessAreas() != null && result.getRegeocodeAddress().getBusinessAreas().size() > 0) {
                        BusinessArea item = result.getRegeocodeAddress().getBusinessAreas().get(0);
                        // The area's name serves as both id and title, with the car tag as
                        // snippet.
                        PoiItem poiItem = new PoiItem(item.getName(), item.getCenterPoint(), item.getName(), TYPE_CAR);
                        bottomView.setData(poiItem);
                        bottomView.setAddress(result.getRegeocodeAddress().getFormatAddress());
                    } else {
                        // Placeholder item at the queried point when the address has no POIs or
                        // business areas.
                        PoiItem poiItem = new PoiItem("", result.getRegeocodeQuery().getPoint(), "暂无", "");
                        bottomView.setData(poiItem);
                        bottomView.setAddress(result.getRegeocodeAddress().getFormatAddress());
                    }
                } catch (Exception e) {
                    // Any failure while filling the panel hides it again and shows the main
                    // content.
                    e.printStackTrace();
                    bottomLayout.setVisibility(View.GONE);
                    bottomView.setVisibility(View.GONE);
                    contentView.setVisibility(View.VISIBLE);
                }
                // A flagged result never falls through to the address-only update.
                return;
            }
            // Address-only update, used for geocodes started without the flag, such as a pick from
            // the search list.
            if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
                String address = result.getRegeocodeAddress().getFormatAddress();
                bottomView.setAddress(address);
            }


        }
    }

    /**
     * 地理编码/地址查询服务回调
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {

    }

    /**
     * 异步获取逆地理编码结果
     */
    public void regeocode(final LatLonPoint latLngPoint) {
        if (geocodeSearch == null) {
            return;
        }
        // Queries within a 1 metre radius of the point, using AMap coordinates; the answer arrives
        // in onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(latLngPoint, 1, GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(query);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Three states: an open car-info view is closed; a hidden panel leads to a new tap marker
        // and a flagged geocode; an open panel is closed and the selection is removed or, in
        // nearby mode, reset.
        if ((carInfoView.getVisibility() == View.VISIBLE)) {
            carInfoView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
        } else if (bottomView.getVisibility() == View.GONE) {//显示第二个布局
            // A null point, as sent by sendCallback, does nothing while the panel is hidden, but
            // it still closes an open panel or car view.
            if (latLng == null) {
                return;
            }
            addSelectedMarker(latLng, 1);
            regeocodeRequested = true;
            regeocode(new LatLonPoint(latLng.latitude, latLng.longitude));
        }else {
            bottomLayout.setVisibility(View.GONE);
            bottomView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            // Tap-placed markers (period 1) are always removed; nearby results only lose their
            // selected icon.
            if (selectedMarker != null && selectedMarker.getPeriod() == 1) {
                removeMarker(selectedMarker);
            } else if (searchMode == 1) {// 点开搜索周边
                selectMarker(selectedMarker, false);
            } else {
                removeMarker(selectedMarker);
            }
        }

    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        // Places a point only while the panel is hidden; otherwise a long press is ignored.
        if (bottomView.getVisibility() == View.GONE) {
            if (latLng == null) {
                return;
            }
            addSelectedMarker(latLng, 1);
            regeocodeRequested = true;
            regeocode(new LatLonPoint(latLng.latitude, latLng.longitude));
        }

    }


    /******回调发车信息为了后续更新******/
    private ResultCallback sendCallback = new ResultCallback() {
        // Both outcomes switch to the UI thread before touching the activity.
        @Override
        public void onFailure(Object error) {
            super.onFailure(error);
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mainActivity.hideLoading2();
                }
            });
        }

        @Override
        public void onSuccess(final Object result) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mainActivity.hideLoading2();
                    if (result instanceof HttpResult) {
                        HttpResult httpResult = (HttpResult) result;
                        // The response text is parsed as JSON; if parsing gives null, it returns
                        // without a toast.
                        DestinationToCarResponse destinationToCarResponse = GsonUtils.fromJson(httpResult.getResponseText(),
                                DestinationToCarResponse.class);
                        if (destinationToCarResponse == null) {
                            return;
                        }
                        String code = destinationToCarResponse.getCode();
                        // Code "200" closes the panel through onMapClick(null).
                        switch (code) {
                            case "200":
                                //更新发车状态
                                onMapClick(null);
                                break;
                        }
                        // The server's message is shown for any parsed response, not only for
                        // success.
                        cn.talririx.library.common.view.ToastUtils.showText(mainActivity, destinationToCarResponse.getMessage());
                    }
                }
            });
        }
    };

}
