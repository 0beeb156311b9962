/*
 * Shows charging stations on an AMap map as clusters built from one shared list, and drives the
 * search, filter, station-detail, car and location panels around that map. The first successful
 * location update requests nearby stations; the response replaces stationInfos, and onMapLoaded
 * clears the map and builds a fresh ClusterManager from that list, which then calls back
 * getClusterDrawable and onClusterClick. Selecting a station flips its selected flag and redraws,
 * then fetchStationDetail fills the info panel and a reservation request follows. Filter choices
 * live in a working list and a confirmed deep copy, and confirming sends a condition query whose
 * result replaces stationInfos the same way. Network callbacks post their view work to the UI
 * thread, except the car-position callback, which posts only its loading-indicator call.
 */
package com.zalvolio.sitech.module.map;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.google.gson.Gson;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.adapter.StationAdapter2;
import com.zalvolio.sitech.model.bean.CarBeanV2;
import com.zalvolio.sitech.model.bean.CarInfo;
import com.zalvolio.sitech.model.bean.Condition;
import com.zalvolio.sitech.model.bean.DestinationToCar;
import com.zalvolio.sitech.model.bean.DestinationToCarResponse;
import com.zalvolio.sitech.model.bean.Detail;
import com.zalvolio.sitech.model.bean.ReservationStatus;
import com.zalvolio.sitech.model.bean.Simple;
import com.zalvolio.sitech.model.bean.Stations;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.util.GsonUtils;
import com.zalvolio.sitech.util.ToastUtils;
import com.zalvolio.sitech.util.ScreenUtils;
import com.zalvolio.sitech.util.MapUtils;
import com.zalvolio.sitech.view.CustomButton;
import com.zalvolio.sitech.view.CustomCarInfoView;
import com.zalvolio.sitech.view.CustomChargeStationInfoView;
import com.zalvolio.sitech.view.CustomChargeStationMapView;
import com.zalvolio.sitech.view.CustomFilterView;
import com.zalvolio.sitech.view.CustomSearchStationMapView;

import app.api.ChargeApi;
import app.carcontrol.CarInfoManager;
import app.http.HttpResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import common.ResultCallback;
import common.StringUtils;

import cluster.Cluster;
import cluster.ClusterEventListener;
import cluster.ClusterItem;
import cluster.ClusterItemImpl;
import cluster.ClusterManager;
import cluster.ClusterRenderListener;

/**
 * The activity registers itself as the map's click, long-click, marker-click, info-window, load
 * and location source listener, as the POI search listener, as the location client's listener, and
 * as the render and event listener of each ClusterManager it creates.
 */
public class ChargeStationMapActivity extends BaseActivity implements View.OnClickListener, AMap.OnMapClickListener, AMap.InfoWindowAdapter, AMap.OnMarkerClickListener, PoiSearch.OnPoiSearchListener, ClusterRenderListener, AMap.OnMapLoadedListener, ClusterEventListener, AMap.OnMapLongClickListener, LocationSource, AMapLocationListener {
    /**
     * PoiItem tags stored in the email field tell marker kinds apart: TYPE_CAR marks the car item
     * that showCarPoi replaces, and TYPE_SEARCH is the tag removed before search markers are
     * redrawn; TYPE_DEFAULT serves as the car item's id.
     */
    private static final String TYPE_DEFAULT = "1";
    private static final String TYPE_CAR = "2";

    private static final int DEFAULT_REQUEST_CODE = 1315;
    /**
     * Both colors have alpha 0, so the location accuracy circle that setLocationStyle draws with
     * them is fully transparent in stroke and fill.
     */
    private static final int CIRCLE_FILL_COLOR = Color.argb(0, 3, 145, 255);
    private static final int CIRCLE_STROKE_COLOR = Color.argb(0, 0, 0, 180);
    private static final String TYPE_SEARCH = "3";
    /**
     * Static, so the last good location outlives this activity instance within the process.
     * onLocationChanged writes it only for results with error code 0; the text search, the nearby
     * query and moveToMyLocation read it and do nothing while it is null.
     */
    public static AMapLocation currentLocation;
    /**
     * All three are requested together by checkGpsAndPermission, but the check that triggers the
     * request looks only at fine location, and onRequestPermissionsResult inspects only the first
     * entry.
     */
    static final String[] LOCATION_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE
    };
    private TextView poiAddressView;
    /**
     * 输入框
     */
    private AutoCompleteTextView keyWordInput;
    /**
     * 充电站搜索条头
     */
    private CustomChargeStationMapView chargeStationMapView;
    private CustomSearchStationMapView searchStationMapView;
    private CustomFilterView filterView;
    /**
     * 筛选父布局
     */
    private RelativeLayout filterLayout;
    /**
     * 筛选背景
     */
    private View filterBackground;
    /**
     * 充电站信息view
     */
    private CustomChargeStationInfoView chargeStationInfoView;
    private RelativeLayout infoLayout;
    /**
     * The single source of station markers: onMapLoaded turns each non-null entry into a cluster
     * item. The nearby and filter callbacks replace it wholesale, and the per-station selected
     * flag set by setStationSelected and selectStationByLatLng lives on these entries, so a
     * selection is lost when the list is replaced.
     */
    private List<Simple.Info> stationInfos;
    /**
     * Set by activate and cleared by deactivate; onLocationChanged ignores location results while
     * it is null, so nothing reaches the map between those calls.
     */
    private LocationSource.OnLocationChangedListener locationChangedListener;
    /**
     * 车机位置按钮
     */
    private CustomButton carButton;
    private AMapLocationClient locationClient;
    /**
     * 定位按钮
     */
    private CustomButton locationButton;
    private AMapLocationClientOption locationOption;
    /**
     * 放大按钮
     */
    private CustomButton addZoomButton;
    /**
     * 缩小按钮
     */
    private CustomButton reduceZoomButton;
    /**
     * Holds the car PoiItem built by showCarPoi. PoiMarkerManager.addMarkers iterates this list
     * rather than the list the manager was built with, so the markers drawn depend on what is here
     * at that moment.
     */
    private List<PoiItem> poiItems;
    /**
     * Rebuilt by every onMapLoaded call and destroyed in onDestroy; methods that use it check for
     * null because it does not exist until the first rebuild.
     */
    private ClusterManager clusterManager;
    private Marker exclusiveMarker;
    private Marker stationMarker;
    /**
     * Set to the marker passed to onClusterClick, which is null when the click is replayed from
     * the search list, and to the re-added marker in updateMarkerIcon.
     */
    private Marker selectedMarker;
    /**
     * The last station item opened through onClusterClick. Its info code is used to clear the
     * selection when a panel closes; it is null until the first station is opened, and most of its
     * uses sit inside a try/catch that absorbs the resulting exception.
     */
    private ClusterItem selectedCluster;
    private ChargeStationMapActivity activity;
    /**
     * Detail of the station shown in the info panel, set by detailCallback. Navigation and the
     * detail-page click skip their work while it is null, while send-to-car then sends an empty
     * destination.
     */
    private Detail.Data stationDetail;
    private MapView mapView;
    private AMap aMap;
    /**
     * Working filter state that filterView edits directly. savedConditions holds the last
     * confirmed or cleared state; onFilter copies it back here, so edits abandoned with onClose
     * are discarded when the panel next opens.
     */
    private List<Condition.Data> conditions;
    private PoiResult poiResult;
    private List<Condition.Data> savedConditions;
    /**
     * The most recent POI query; onPoiSearched drops results whose query does not equal it, so a
     * slower earlier search cannot overwrite a later one.
     */
    private PoiSearch.Query poiQuery;
    /**
     * Search center: set from the first location result and by addLocationMarker. searchPoi sends
     * nothing while it is null, and onPoiSearched draws the location marker here.
     */
    private LatLonPoint centerPoint;
    private Marker locationMarker;
    /**
     * Records the last cluster passed to getClusterDrawable.
     */
    private Cluster lastCluster;
    private CustomCarInfoView carInfoView;
    private View placeholderView;
    private PoiSearch poiSearch;
    /**
     * Replaced by showCarPoi and by onPoiSearched; the old instance's car or search markers are
     * removed first so they do not pile up on the map.
     */
    private PoiMarkerManager poiMarkerManager;
    private List<PoiItem> searchPoiItems;
    private RelativeLayout searchLayout;
    private RelativeLayout poiDetailLayout;
    private TextView poiNameView;
    /**
     * Position of the station picked in onClusterClick; detailCallback centers on it at zoom 18
     * once the details arrive.
     */
    private LatLng selectedLatLng;

    /**
     * Draws a white disc at alpha 229 filling a square bitmap of twice the given pixel size, then
     * a dark gray 5 px ring inset by 5 px. Example: a 40 dp bucket at density 2 gives size 80 and
     * a 160 by 160 bitmap.
     */
    private Bitmap createCircleBitmap(int size, int color) {
        int width = size * 2;
        int height = size * 2;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        RectF rectF = new RectF(0, 0, width, height);
        Paint paint = new Paint();
        paint.setColor(Color.argb(229, 255, 255, 255));
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        canvas.drawArc(rectF, 0, 360, true, paint);

        // A stroke is centered on the rectangle edge, so with width 5 and inset 5 the ring covers
        // 2.5 to 7.5 px from the bitmap border and is not clipped.
        RectF rectFBorder = new RectF(5, 5, width - 5, height - 5);
        Paint paintBorder = new Paint();
        paintBorder.setColor(Color.argb(255, 72, 79, 91));
        paintBorder.setStyle(Paint.Style.STROKE);
        paintBorder.setAntiAlias(true);
        paintBorder.setStrokeWidth(5);
        canvas.drawArc(rectFBorder, 0, 360, false, paintBorder);

        return bitmap;
    }

    /**
     * Page index for searchPoi, reset to 0 on each search.
     */
    private int pageNum = 0;
    /**
     * searchPoi builds its query from this field; it starts empty.
     */
    private String keyword = "";
    /**
     * City passed to each PoiSearch.Query.
     */
    private String cityName = "北京市";
    /**
     * 北京坐标点
     */
    private double defaultLatitude = 39.909470;
    private double defaultLongitude = 116.517693;

    /**
     * Returns an item's val when its selected flag is 1 and "0" otherwise, including when no
     * conditions are loaded; callers treat "0" as not selected. Indices are not checked, so an
     * index beyond the lists throws from get.
     */
    private String getSelectedValue(int parentIndex, int childIndex) {
        if (conditions == null) {
            return "0";
        }
        if (conditions.get(parentIndex).getList().get(childIndex).getSelected() == 1) {
            return conditions.get(parentIndex).getList().get(childIndex).getVal();
        } else {
            return "0";
        }
    }

    /**
     * Joins the selected vals of condition group 2, each followed by a comma: selected vals A and
     * C give "A,C,". With no conditions loaded the get throws, the catch logs it and "" is
     * returned; a selected item whose val is "0" is left out as well.
     */
    private String getSelectedCategory2() {
        String selected = "";
        try {
            for (int i = 0; i < conditions.get(2).getList().size(); i++) {
                if (!getSelectedValue(2, i).equals("0")) {
                    selected = selected + getSelectedValue(2, i) + ",";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return selected;
    }

    /**
     * Same as getSelectedCategory2, for condition group 1.
     */
    private String getSelectedCategory1() {
        String selected = "";
        try {
            for (int i = 0; i < conditions.get(1).getList().size(); i++) {
                if (!getSelectedValue(1, i).equals("0")) {
                    selected = selected + getSelectedValue(1, i) + ",";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return selected;
    }

    /**
     * Looks up the panels and buttons and wires their listeners, so it needs setContentView to
     * have run. The car and location buttons re-center on the car or the device position, and the
     * zoom buttons step the camera one level.
     */
    private void initViews() {
        placeholderView = findViewById(R.id.id_view);
        carInfoView = findViewById(R.id.id_custom_car_info);
        searchStationMapView = findViewById(R.id.id_custom_search);
        chargeStationMapView = findViewById(R.id.id_custom_charge_station);
        filterView = findViewById(R.id.id_custom_filter_view);
        filterBackground = findViewById(R.id.id_view_bg);
        filterLayout = findViewById(R.id.id_rl_filter);
        chargeStationInfoView = findViewById(R.id.id_info_view);
        infoLayout = findViewById(R.id.id_rl_info);
        searchLayout = findViewById(R.id.id_rl_search);
        // searchLayout, filterBackground, carInfoView and chargeStationInfoView share onClick;
        // only the last two have branches there, so taps on the first two are taken and then
        // ignored.
        searchLayout.setOnClickListener(this);
        filterBackground.setOnClickListener(this);
        carInfoView.setOnClickListener(this);
        chargeStationInfoView.setOnClickListener(this);
        // 初始化车机button
        carButton = findViewById(R.id.id_btn_car);
        // Each custom button gets its pressed and normal drawables before its press listener is
        // set.
        carButton.setResIds(R.drawable.car_press, R.drawable.car_normal);
        // 定位
        locationButton = findViewById(R.id.id_btn_location);
        locationButton.setResIds(R.drawable.location_press, R.drawable.location_normal);
        // 放大
        addZoomButton = findViewById(R.id.id_btn_add);
        addZoomButton.setResIds(R.drawable.add_press, R.drawable.add_normal);
        // 缩小
        reduceZoomButton = findViewById(R.id.id_btn_reduce);
        reduceZoomButton.setResIds(R.drawable.reduce_press, R.drawable.reduce_normal);
        carButton.setOnMyClickListener(new CustomButton.OnPressListener() {
            @Override
            public void onPressed() {
                moveToCar(true);
            }
        });
        locationButton.setOnMyClickListener(new CustomButton.OnPressListener() {
            @Override
            public void onPressed() {
                moveToMyLocation(true);
            }
        });
        addZoomButton.setOnMyClickListener(new CustomButton.OnPressListener() {
            @Override
            public void onPressed() {
                zoomIn();
            }
        });
        reduceZoomButton.setOnMyClickListener(new CustomButton.OnPressListener() {
            @Override
            public void onPressed() {
                zoomOut();
            }
        });

        // Header actions: closing clears the search text, tapping the input opens the search
        // overlay with the keyboard, and back finishes the activity.
        chargeStationMapView.setMyOnClickListener(new CustomChargeStationMapView.OnMapActionListener() {
            @Override
            public void onClose() {
                searchStationMapView.setSearchContent("");
            }

            @Override
            public void onInputClick() {
                searchStationMapView.setVisibility(View.VISIBLE);
                searchStationMapView.showSoftKeyboard(ChargeStationMapActivity.this);
            }

            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onFilter() {
                // The first open fetches conditions and conditionCallback shows the panel; later
                // opens reuse the cached lists.
                if (conditions == null || conditions.size() == 0) {
                    activity.showLoading2();
                    ChargeApi.fetchStationConditions(conditionCallback);
                } else {
                    try {
                        // Restores the last confirmed state, so unconfirmed edits from a panel
                        // closed with onClose are thrown away. If the copy throws, the edited list
                        // stays in place.
                        conditions = MapUtils.deepCopyList(savedConditions);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    filterView.setData(conditions);
                    filterLayout.setVisibility(View.VISIBLE);
                    filterBackground.setVisibility(View.VISIBLE);
                    filterView.setVisibility(View.VISIBLE);
                }
            }
        });
        // Focusing the header input opens the same overlay as tapping it.
        chargeStationMapView.searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    searchStationMapView.setVisibility(View.VISIBLE);
                    searchStationMapView.showSoftKeyboard(ChargeStationMapActivity.this);
                }
            }
        });
        searchStationMapView.adapter.setOnStationClickListener(new StationAdapter2.StationClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // fromSearch is raised before onClusterClick runs, so that call closes any open
                // station panel and clears its selection before opening the new one.
                searchStationMapView.hideSoftKeyboard();
                fromSearch = true;
                searchStationMapView.setVisibility(View.GONE);
                Stations.Data item = (Stations.Data) searchStationMapView.adapter.getItem(position);
                if (item != null) {
                    searchStationMapView.setSearchContent(item.getStationName());
                    chargeStationMapView.setSearchContent(item.getStationName());
                    try {
                        // The station's CoordinateY is the latitude and CoordinateX the longitude;
                        // a parse failure skips the camera move but the cluster lookup below still
                        // runs.
                        moveCamera(Double.parseDouble(item.getCoordinateY()), Double.parseDouble(item.getCoordinateX()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only stations already on the map as cluster items can be opened this way;
                    // otherwise only the camera moves. The click is replayed with a null marker
                    // and cluster, so selectedMarker becomes null.
                    List<ClusterItem> items = clusterManager.getItemsByStationCode(item.getStationCode());
                    if (items != null && items.size() > 0) {
                        onClusterClick(null, items, null);
                    }
                }
            }
        });
        filterView.setOnMyClickListener(new CustomFilterView.OnFilterActionListener() {
            @Override
            public void onClear() {
                // Sets every item's selected flag to 0, saves that as the confirmed state and
                // hides the panel; no new station query is sent, so the markers stay as they were.
                // A null conditions list throws inside the try and the panel stays open.
                try {
                    for (int i = 0; i < conditions.size(); i++) {
                        for (int j = 0; j < conditions.get(i).getList().size(); j++) {
                            conditions.get(i).getList().get(j).setSelected(0);
                        }
                    }
                    filterView.setData(conditions);
                    savedConditions = MapUtils.deepCopyList(conditions);
                    filterLayout.setVisibility(View.GONE);
                    filterBackground.setVisibility(View.GONE);
                    filterView.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSure() {
                // Saves the current choices as confirmed and sends the whole conditions list to
                // the server; searchCallback then replaces the stations.
                filterLayout.setVisibility(View.GONE);
                filterBackground.setVisibility(View.GONE);
                filterView.setVisibility(View.GONE);
                try {
                    savedConditions = MapUtils.deepCopyList(conditions);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                activity.showLoading2();
                ChargeApi.queryStationsByCondition(conditions, searchCallback);
            }

            @Override
            public void onClose() {
                // Hides the panel without saving; the next onFilter restores savedConditions over
                // these edits.
                filterLayout.setVisibility(View.GONE);
                filterBackground.setVisibility(View.GONE);
                filterView.setVisibility(View.GONE);
            }
        });

        searchStationMapView.setOnMyClickListener(new CustomSearchStationMapView.SearchListener() {
            @Override
            public void onEvent(int position, String content) {

            }

            @Override
            public void onSearchText(String s) {
                // Empty text only clears the header. A search is sent only once a location fix
                // exists, within searchRadius.
                if (StringUtils.isEmpty(s)) {
                    chargeStationMapView.setSearchContent("");
                } else {
                    chargeStationMapView.setSearchContent(s);
                    if (currentLocation != null) {
                        // Longitude goes before latitude, each turned into a string, with
                        // searchRadius as the range; poiSearchCallback fills the overlay list.
                        ChargeApi.searchStations(s, currentLocation.getLongitude() + "", currentLocation.getLatitude() + "", searchRadius, poiSearchCallback);
                    }
                }
            }
        });
        chargeStationInfoView.setmOnMyClickListener(new CustomChargeStationInfoView.OnChargeStationActionListener() {
            @Override
            public void onSendToCarClick() {
                // Builds the destination request from the car's control id and the shown station.
                // No car info leaves the control id unset and no detail sends an empty
                // destination; the request is sent in both cases, and destinationCallback closes
                // the panel on code 200.
                DestinationToCar carRequest = new DestinationToCar();
                CarBeanV2 carBean = CarInfoManager.getInstance().getCarInfo();
                if (carBean != null) {
                    carRequest.setControlId(carBean.getControlId());
                }
                // Destination is an inner class, so it is created through the request instance.
                DestinationToCar.Destination destination = carRequest.new Destination();
                if (stationDetail != null) {
                    destination.setName(stationDetail.getStationName());
                    destination.setAddress(stationDetail.getAddress());
                    destination.setGlat(stationDetail.getCoordinateY());
                    destination.setGlng(stationDetail.getCoordinateX());
                }
                carRequest.setDestination(destination);
                ChargeApi.sendDestinationToCar(carRequest, destinationCallback);
            }

            @Override
            public void onNaviClick() {
                if (stationDetail != null) {
                    try {
                        // Passes latitude from CoordinateY and longitude from CoordinateX;
                        // unparsable coordinates are caught and no chooser opens.
                        MapUtils.showMapChooser(activity, stationDetail.getStationName(), Double.parseDouble(stationDetail.getCoordinateY()), Double.parseDouble(stationDetail.getCoordinateX()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onReportClick() {
                try {
                    Bundle bundle = new Bundle();
                    // The info view's current data goes to the report screen as JSON under
                    // "bundle_data".
                    bundle.putString("bundle_data", new Gson().toJson(chargeStationInfoView.getData()));
                    jumpToActivityWithBundle(FaultActivity.class, bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initMap() {
        // The block runs only on the first call, while aMap is unset. The map click listener set
        // after it is installed on every call and replaces the activity registered here, so map
        // taps go to that anonymous listener and not to this class's onMapClick.
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setOnMapClickListener(this);
            aMap.setOnMarkerClickListener(this);
            aMap.setInfoWindowAdapter(this);
            aMap.setOnMapLongClickListener(this);
            UiSettings uiSettings = aMap.getUiSettings();
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setMyLocationButtonEnabled(false);
            uiSettings.setRotateGesturesEnabled(false);
            uiSettings.setTiltGesturesEnabled(false);
            uiSettings.setScaleControlsEnabled(true);
            aMap.showBuildings(false);
            Button button = findViewById(R.id.searchButton);
            button.setOnClickListener(this);
            // setupLocation runs before the load listener is attached; enabling the location layer
            // there makes the map call activate and start locating.
            setupLocation();
            aMap.setOnMapLoadedListener(this);
        }
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // A tap on the map closes whichever panel is open and shows the placeholder
                // instead; deselecting the station redraws all clusters through
                // setStationSelected.
                if (carInfoView.getVisibility() == View.VISIBLE) {
                    carInfoView.setVisibility(View.GONE);
                    placeholderView.setVisibility(View.VISIBLE);
                }
                if (infoLayout.getVisibility() == View.VISIBLE) {
                    setStationSelected(false, selectedCluster.getInfo().getC());
                    infoLayout.setVisibility(View.GONE);
                    placeholderView.setVisibility(View.VISIBLE);
                }

            }
        });
        // initPoiViews looks up the search-result panel views, which exist because setContentView
        // runs before initMap in onCreate.
        initPoiViews();
    }

    /**
     * A null marker is ignored; after removal reloadMap makes the map redraw.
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
     * 显现周围充电站
     */
    private void searchNearbyStations() {
        // Reads the static location into a local so the null check and both coordinate reads use
        // one value; with no location yet no request is made.
        AMapLocation currentLocation = ChargeStationMapActivity.currentLocation;
        if (currentLocation != null) {
            activity.showLoading2();
            ChargeApi.fetchSimpleStations(currentLocation.getLongitude() + "", currentLocation.getLatitude() + "", 5, nearbyCallback);
        }
    }

    /**
     * Gives the exclusive marker back its default icon and forgets it; the caller checks that it
     * is non-null first.
     */
    private void resetExclusiveMarker() {
        poiMarkerManager.indexOfMarker(exclusiveMarker);
        exclusiveMarker.setIcon(BitmapDescriptorFactory
                .fromBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.map_icon_exclusive)));
        exclusiveMarker = null;
    }

    /**
     * An empty keyword only shows a toast. Any other value, null included, goes on to searchPoi,
     * which queries the keyword field.
     */
    private void searchByKeyWord(String keyWord) {
        if ("".equals(keyWord)) {
            ToastUtils.showToastMessage(this, "请输入搜索关键字");
            return;
        }
        searchPoi();
    }

    /**
     * The send-to-car button appears only when the car's configuration code is "HIGH". With no car
     * info the method returns and leaves the views alone; with car info but no production or code,
     * send-to-car is hidden and the car button is disabled.
     */
    private void updateProductionLevel() {
        if (CarInfoManager.getInstance().getCarInfo() == null) {
            return;
        }
        if (CarInfoManager.getInstance().getCarInfo() != null
                && CarInfoManager.getInstance().getCarInfo().getProduction() != null
                && !StringUtils.isEmpty(CarInfoManager.getInstance().getCarInfo().getProduction().getConfigurationCode())) {
            if ("HIGH".equals(CarInfoManager.getInstance().getCarInfo().getProduction().getConfigurationCode())) {
                chargeStationInfoView.showSendToCar();
            } else {
                chargeStationInfoView.hideSendToCar();
            }
        } else {
            chargeStationInfoView.hideSendToCar();
            carButton.setEnable(false);
        }
    }

    /**
     * 中心点移动动画
     */
    private void moveCamera(double latitude, double longitude) {
        // A coordinate of exactly 0 is taken as unset and the move is skipped. Otherwise the
        // camera animates to zoom 13 with tilt and bearing 0.
        if (latitude == 0 || longitude == 0) {
            return;
        }
        CameraPosition cameraPosition = new CameraPosition(
                new LatLng(latitude, longitude), 13, 0, 0);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
        aMap.animateCamera(cameraUpdate);
    }

    private void setStationSelected(boolean selected, String stationId) {
        // Changes only the first entry whose code equals stationId, then clears the map and
        // rebuilds all clusters through onMapLoaded, so getClusterDrawable picks the selected or
        // plain icon. Empty ids match nothing and nothing redraws.
        try {
            if (stationInfos == null) {
                return;
            }
            for (int i = 0; i < stationInfos.size(); i++) {
                Simple.Info info = stationInfos.get(i);
                if (!StringUtils.isEmpty(info.getC()) && !StringUtils.isEmpty(stationId)) {
                    if (info.getC().equals(stationId)) {
                        stationInfos.get(i).setSelected(selected);
                        aMap.clear();
                        onMapLoaded();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addLocationMarker() {
        // A current location overrides centerPoint; the marker is added only when a center exists,
        // and the next map clear removes it.
        if (currentLocation != null) {
            centerPoint = new LatLonPoint(currentLocation.getLatitude(), currentLocation.getLongitude());
        }
        if (centerPoint != null) {
            locationMarker = aMap.addMarker(new MarkerOptions()
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory
                            .fromBitmap(BitmapFactory.decodeResource(
                                    getResources(),
                                    R.drawable.map_icon_location)))
                    .position(new LatLng(centerPoint.getLatitude(), centerPoint.getLongitude())));
        }
    }

    private void showCarPoi(AMapLocation aMapLocation) {
        // Removes any previous car item, appends a new one at defaultLatitude and defaultLongitude
        // tagged TYPE_CAR, and redraws the POI markers over the whole poiItems list, then fits the
        // camera to them.
        if (poiItems == null) {
            poiItems = new ArrayList<>();
        }

        removePoiItemsByType(TYPE_CAR);
        LatLonPoint latLonPoint = new LatLonPoint(
                defaultLatitude, defaultLongitude);
        PoiItem item = new PoiItem(TYPE_DEFAULT,
                latLonPoint, TYPE_CAR, TYPE_SEARCH);
        item.setEmail(TYPE_CAR);
        poiItems.add(item);
        if (poiItems != null && poiItems.size() > 0) {
            // The previous manager's car markers are taken off the map before the manager is
            // replaced, so a single car marker remains.
            if (poiMarkerManager != null) {
                poiMarkerManager.removeMarkersByType(TYPE_CAR);
            }
            // 创建新的 PoiMarkerManager
            poiMarkerManager = new PoiMarkerManager(aMap, poiItems);
            // 移除指定类型的标记
            poiMarkerManager.removeMarkersByType(TYPE_CAR);
            // 添加标记
            poiMarkerManager.addMarkers();
            // 调整地图视野以适应所有标记的范围
            poiMarkerManager.zoomToFit();
        }
    }

    /**
     * Raised in onCreate; carCallback clears it on the first successful car response and centers
     * on the car that one time.
     */
    private boolean centerOnCarPending = false;

    /**
     * A null link in the car info chain or an unparsable position throws and is caught, so nothing
     * moves. With a valid position and production info, the cluster manager gets the car position
     * and, when asked, the camera goes there at zoom 15.
     */
    private void moveToCar(boolean isAutoZoom) {
        try {
            updateProductionLevel();
            CarBeanV2.VehicleStatBean.PositionBean position =
                    CarInfoManager.getInstance().getCarInfo().getVehicleStat().position;
            double latitude = Double.parseDouble(position.getGlat());
            double longitude = Double.parseDouble(position.getGlng());
            if (CarInfoManager.getInstance().getCarInfo() != null &&
                    CarInfoManager.getInstance().getCarInfo().getProduction() != null) {
                if (clusterManager != null) {
                    clusterManager.setCarPosition(new LatLng(latitude, longitude));
                }
                if (isAutoZoom) {
                    MapUtils.moveCameraTo(latitude, longitude, 15, aMap);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With no location the read throws and is caught, so nothing changes. Otherwise the cluster
     * manager gets the device position, and the camera moves only when isAutoZoom is true.
     */
    private void moveToMyLocation(boolean isAutoZoom) {
        try {
            double latitude = currentLocation.getLatitude();
            double longitude = currentLocation.getLongitude();
            if (clusterManager != null) {
                clusterManager.setMyLocation(new LatLng(latitude, longitude));
            }
            if (isAutoZoom) {
                moveCamera(latitude, longitude);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as moveToMyLocation with a caller-chosen zoom; onMapLoaded uses it once with the city
     * zoom.
     */
    private void moveToMyLocationWithZoom(boolean isAutoZoom, float zoomLevel) {
        try {
            double latitude = currentLocation.getLatitude();
            double longitude = currentLocation.getLongitude();
            if (clusterManager != null) {
                clusterManager.setMyLocation(new LatLng(latitude, longitude));
            }
            if (isAutoZoom) {
                moveCameraWithZoom(latitude, longitude, zoomLevel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same zero guard as moveCamera, with the zoom supplied by the caller.
     */
    private void moveCameraWithZoom(double latitude, double longitude, float zoomLevel) {
        if (latitude == 0 || longitude == 0) {
            return;
        }
        CameraPosition cameraPosition = new CameraPosition(
                new LatLng(latitude, longitude), zoomLevel, 0, 0);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
        aMap.animateCamera(cameraUpdate);
    }

    /**
     * 显示POI信息
     */
    private void showPoiInfo(final PoiItem mCurrentPoi) {
        // Fills the POI panel name and address from the item's title and snippet.
        poiNameView.setText(mCurrentPoi.getTitle());
        poiAddressView.setText(mCurrentPoi.getSnippet());
    }

    /**
     * 根据经纬度选中某个充电站
     */
    private void selectStationByLatLng(double lat, double lng) {
        // Marks every station whose parsed coordinates equal lat and lng exactly and unmarks all
        // others, then redraws; several stations at one point are all selected. An unparsable
        // coordinate aborts the loop partway and no redraw happens.
        if (stationInfos == null || lat == 0 || lng == 0) {
            return;
        }
        try {
            for (int i = 0; i < stationInfos.size(); i++) {
                if (Double.parseDouble(stationInfos.get(i).getLat()) == lat &&
                        Double.parseDouble(stationInfos.get(i).getLng()) == lng) {
                    stationInfos.get(i).setSelected(true);
                } else {
                    stationInfos.get(i).setSelected(false);
                }
            }
            onMapLoaded();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重新添加Marker并切换选中/默认图标
     */
    private void updateMarkerIcon(Marker marker, boolean isSelected, int resIdSelected, int resIdDefault) {
        // The icon is chosen by isSelected. The old marker is removed and a new one is added from
        // its rebuilt options; that new marker, not the argument, becomes selectedMarker.
        if (marker == null) {
            return;
        }
        int resId = !isSelected ? resIdDefault : resIdSelected;
        marker.remove();
        aMap.reloadMap();
        marker.setMarkerOptions(new MarkerOptions().position(marker.getPosition()).title(marker.getTitle())
                .snippet(marker.getSnippet())
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), resId))));
        selectedMarker = aMap.addMarker(marker.getOptions());
    }

    /**
     * 车辆图标点击回调
     */
    @Override
    public void onCarMarkerClick(Marker markerCar) {
        // Opening the car panel closes the station panel first and clears that station's
        // selection, then fills the car panel with the current car info.
        if (chargeStationInfoView.getVisibility() == View.VISIBLE) {
            chargeStationInfoView.setVisibility(View.GONE);
            try {
                setStationSelected(false, selectedCluster.getInfo().getC());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        carInfoView.setVisibility(View.VISIBLE);
        placeholderView.setVisibility(View.GONE);
        carInfoView.setData(CarInfoManager.getInstance().getCarInfo());
    }

    /**
     * 查询poi
     */
    protected void searchPoi() {
        // Requests page 0 of keyword matches in cityName, bounded to a radius of 20000 around
        // centerPoint; results arrive in onPoiSearched. With no center point, or when PoiSearch
        // creation fails, nothing is sent.
        pageNum = 0;
        poiQuery = new PoiSearch.Query(keyword, "", cityName);
        // 设置每页最多返回多少条poiItem
        poiQuery.setPageSize(9999999);
        // 设置查第一页
        poiQuery.setPageNum(pageNum);
        if (centerPoint != null) {
            try {
                poiSearch = new PoiSearch(this, poiQuery);
            } catch (AMapException e) {
                e.printStackTrace();
                return;
            }
            poiSearch.setOnPoiSearchListener(this);
            poiSearch.setBound(new PoiSearch.SearchBound(centerPoint,
                    20000, true));
            poiSearch.searchPOIAsyn();
        }
    }

    public int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5, plus 0.5 is 28.0, cast to
        // 28.
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * 定位SDK
     */

    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // The listener is stored before the client is created. A client is built only while none
        // exists; if construction throws, the method returns with no client, so a later activate
        // tries again. Results arrive in onLocationChanged in high accuracy mode.
        locationChangedListener = listener;
        if (locationClient == null) {
            try {
                locationClient = new AMapLocationClient(ChargeStationMapActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            locationOption = new AMapLocationClientOption();
            //设置定位监听
            locationClient.setLocationListener(this);
            //设置为高精度定位模式
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            locationClient.setLocationOption(locationOption);
            locationClient.startLocation();
        }
    }

    /**
     * CLUSTER回调
     */
    @Override
    public void onClusterClick(Marker marker, List<ClusterItem> selectedItems, Cluster cluster) {
        // Only a one-station click opens details; larger clusters only zoom to fit their items.
        if (selectedItems != null && selectedItems.size() == 1) {
            ClusterItem item = selectedItems.get(0);
            if (item == null) {
                return;
            }
            try {
                // A second tap on the station whose panel is open does nothing; with no earlier
                // selection the null access is caught and the click goes on.
                if (item.getStationCode().equals(selectedCluster.getStationCode()) && infoLayout.getVisibility() == View.VISIBLE) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            selectedLatLng = item.getPosition();
            String latitude = "";
            String longitude = "";
            if (selectedLatLng != null) {
                latitude = selectedLatLng.latitude + "";
                longitude = selectedLatLng.longitude + "";
            }
            selectedMarker = marker;
            if (carInfoView.getVisibility() == View.VISIBLE) {
                carInfoView.setVisibility(View.GONE);
            }
            // An open panel, or a click replayed from the search list, is closed and its station
            // unselected first.
            if (infoLayout.getVisibility() == View.VISIBLE || fromSearch) {
                if (fromSearch) {
                    fromSearch = false;
                }
                try {
                    setStationSelected(false, selectedCluster.getInfo().getC());
                    infoLayout.setVisibility(View.GONE);
                    placeholderView.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Selecting redraws the clusters at once, and the detail request carries the station
            // code and its position as strings; selectedCluster is updated only after the request
            // is sent.
            setStationSelected(true, item.getInfo().getC());
            ChargeApi.fetchStationDetail(item.getStationCode(), longitude, latitude, detailCallback);
            selectedCluster = item;

        }
        // 创建一个LatLngBounds.Builder对象
        LatLngBounds.Builder latLngBoundsBuilder = new LatLngBounds.Builder();
        for (ClusterItem item : selectedItems) {
            // 获取每个ClusterItem的LatLng
            LatLng latLng = item.getPosition();
            // 将LatLng添加到LatLngBounds.Builder中
            latLngBoundsBuilder.include(latLng);
        }
        LatLngBounds bounds = latLngBoundsBuilder.build();
        // 将地图的视角移动到包含所有标记的区域
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, ScreenUtils.dpToPx(this, 100)));
    }

    /**
     * Raised by a search-list click and cleared by onClusterClick when it handles that replayed
     * click.
     */
    private boolean fromSearch = false;
    /**
     * Result of a filter query. Code "200" replaces stationInfos, warns when nothing matched,
     * moves the camera to a fixed point at zoom 4.5 and redraws; other codes show the server
     * message. The whole handler is posted to the UI thread because it touches views and the map.
     */
    private ResultCallback searchCallback = new ResultCallback() {
        @Override
        public void onFailure(Object fail) {
            super.onFailure(fail);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.hideLoading2();
                }
            });
        }

        @Override
        public void onSuccess(Object errorMsg) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    activity.hideLoading2();
                    if (errorMsg instanceof HttpResult) {
                        Simple simple =
                                GsonUtils.fromJson(((HttpResult) errorMsg).getResponseText(), Simple.class);
                        if (simple == null) {
                            return;
                        }
                        switch (simple.getCode()) {
                            case "200":
                                stationInfos = simple.getData();
                                if (stationInfos == null || stationInfos.size() == 0) {
                                    cn.talririx.library.common.view.ToastUtils.showText(activity, "未找到符合条件的充电站");
                                }
                                MapUtils.moveCameraTo(32.175612, 108.457031, 4.5f, aMap);
                                onMapLoaded();
                                break;
                            default:
                                cn.talririx.library.common.view.ToastUtils.showText(activity, simple.getMessage());
                                break;
                        }
                    }
                }
            });
        }
    };

    /**
     * 检查GPS和权限
     */
    public void checkGpsAndPermission(ChargeStationMapActivity activity) {
        // With GPS off only a toast appears and no permission is requested. With GPS on, devices
        // at API 23 or higher request all three permissions under code 104 when fine location is
        // not granted; onRequestPermissionsResult handles that code.
        try {
            LocationManager locationManager = (LocationManager)
                    activity.getSystemService(Context.LOCATION_SERVICE);
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                cn.talririx.library.common.view.ToastUtils.showText(activity, "系统检测到未开启GPS定位服务,请开启");
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int access_fine_location = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
                    if (access_fine_location != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(activity, LOCATION_PERMISSIONS, 104);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 按类型移除PoiItem
     */
    public void removePoiItemsByType(String typeToRemove) {
        // Stepping i back after a removal keeps the element that slid into slot i from being
        // skipped: for [car, car, x] and type car, both car items go and [x] remains. An empty
        // type removes nothing.
        if (poiItems == null) {
            return;
        }
        for (int i = 0; i < poiItems.size(); i++) {
            PoiItem item = poiItems.get(i);
            if (item != null && !StringUtils.isEmpty(typeToRemove)
                    && typeToRemove.equals(item.getEmail())) {
                poiItems.remove(i);
                i--;
            }
        }
    }

    /**
     * Stops and destroys the location client and drops the listener, so the next activate builds a
     * new client.
     */
    @Override
    public void deactivate() {
        locationChangedListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    /**
     * Cluster grouping size given to each ClusterManager, converted to pixels first.
     */
    private int clusterSizeDp = 40;

    //生成ClusterItem的设定
    @Override
    public Drawable getClusterDrawable(int clusterNum, Cluster cluster, float radius) {
        // One-station clusters get a marker icon: the exclusive icon when the station's S value is
        // "1", the third icon otherwise, each in a selected variant when the station is selected.
        // Larger clusters get a white ring bitmap sized by count and built once per bucket.
        Simple.Info info = null;
        lastCluster = cluster;
        int clusterCardSize;
        Drawable drawable = null;
        clusterCardSize = dpToPx(getApplicationContext(),
                80);
        // A count of 1 whose cluster does not hold exactly one item returns null.
        if (clusterNum == 1) {
            if (cluster != null && cluster.getClusterItems() != null && cluster.getClusterItems().size() == 1) {
                info = cluster.getClusterItems().get(0).getInfo();
                if (info != null && !StringUtils.isEmpty(info.getS()) &&
                        "1".equals(info.getS())) {
                    // The cached drawable is read but then replaced from resources in both
                    // branches, since its look depends on the selected flag; the cache entry just
                    // holds the latest one.
                    drawable = drawableCache.get(101);
                    if (info.isSelected()) {
                        drawable = getApplication().getResources().getDrawable(R.drawable.map_icon_exclusive_selected);
                    } else {
                        drawable = getApplication().getResources().getDrawable(R.drawable.map_icon_exclusive);
                    }
                    drawableCache.put(101, drawable);
                    return drawable;
                }
                drawable = drawableCache.get(100);
                if (info.isSelected()) {
                    drawable = getApplication().getResources().getDrawable(R.drawable.map_icon_third_selected);
                } else {
                    drawable = getApplication().getResources().getDrawable(R.drawable.map_icon_third);
                }
                drawableCache.put(100, drawable);
            }
            return drawable;
        }

        // Buckets: under 10 uses a 40 dp circle, under 100 a 50 dp one, under 1000 55 dp,
        // otherwise 65 dp. Example: a cluster of 37 falls in the 50 dp bucket; at density 2 that
        // is size 100 and a 200 px bitmap.
        if (clusterNum < 10) {
            int size = dpToPx(getApplicationContext(), 40);
            drawable = drawableCache.get(2);
            if (drawable == null) {
                drawable = new BitmapDrawable(null, createCircleBitmap(size, Color.argb(199, 217, 114, 0)));
                drawableCache.put(2, drawable);
            }
        } else if (clusterNum < 100) {
            int size = dpToPx(getApplicationContext(), 50);
            drawable = drawableCache.get(3);
            if (drawable == null) {
                drawable = new BitmapDrawable(null, createCircleBitmap(size, Color.argb(199, 217, 114, 0)));
                drawableCache.put(3, drawable);
            }
        } else if (clusterNum < 1000) {
            int size = dpToPx(getApplicationContext(), 55);
            drawable = drawableCache.get(4);
            if (drawable == null) {
                drawable = new BitmapDrawable(null, createCircleBitmap(size, Color.argb(199, 217, 114, 0)));
                drawableCache.put(4, drawable);
            }
        } else {
            int size = dpToPx(getApplicationContext(), 65);
            drawable = drawableCache.get(5);
            if (drawable == null) {
                drawable = new BitmapDrawable(null, createCircleBitmap(size, Color.argb(235, 215, 66, 2)));
                drawableCache.put(5, drawable);
            }
        }
        return drawable;

    }


    // 缓存Drawable对象
    private Map<Integer, Drawable> drawableCache = new HashMap<Integer, Drawable>();

    private final String TYPE_NONE = "1";
    /**
     * Range sent with each station text search.
     */
    private final int searchRadius = 3000;

    @Override
    public void onClick(View v) {
        // A tap on the car panel hides it. A tap on the station panel opens the detail screen,
        // with the detail as JSON under "bundle_station_info", only when getBelongSitech returns
        // 1. Taps on the other views sharing this listener do nothing.
        int id = v.getId();
        if (id != R.id.id_custom_car_info) {
            if (id == R.id.id_info_view) {
                try {
                    if (stationDetail != null && stationDetail.getBelongSitech() == 1) {
                        Bundle bundle = new Bundle();
                        bundle.putString("bundle_station_info", new Gson().toJson(stationDetail));
                        jumpToActivityWithBundle(ChargeStationInfoActivity.class, bundle);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (carInfoView.getVisibility() == View.VISIBLE) {
            carInfoView.setVisibility(View.GONE);
            placeholderView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Zoom presets; onMapLoaded uses ZOOM_LEVEL_CITY for the first zoom and the first centering.
     */
    private final float ZOOM_LEVEL_DEFAULT = 16.0f;
    private final float ZOOM_LEVEL_NEAR = 15f;
    private final float ZOOM_LEVEL_CITY = 13f;
    private final float ZOOM_LEVEL_FAR = 6f;
    /**
     * Result of the nearby query sent after the first location result: code "200" replaces
     * stationInfos and redraws without moving the camera.
     */
    private ResultCallback nearbyCallback = new ResultCallback() {
        @Override
        public void onFailure(Object fail) {
            super.onFailure(fail);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.hideLoading2();
                }
            });
        }

        @Override
        public void onSuccess(Object errorMsg) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.hideLoading2();
                    if (errorMsg instanceof HttpResult) {
                        Simple simple =
                                GsonUtils.fromJson(((HttpResult) errorMsg).getResponseText(), Simple.class);
                        if (simple == null) {
                            return;
                        }
                        switch (simple.getCode()) {
                            case "200":
                                stationInfos = simple.getData();
                                onMapLoaded();
                                break;
                            default:
                                cn.talririx.library.common.view.ToastUtils.showText(activity, simple.getMessage());
                                break;
                        }
                    }
                }
            });
        }
    };
    /**
     * Result of a station text search; code "200" hands the list to the search overlay.
     */
    private ResultCallback poiSearchCallback = new ResultCallback() {
        @Override
        public void onFailure(Object fail) {
            super.onFailure(fail);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.hideLoading2();
                }
            });
        }

        @Override
        public void onSuccess(Object errorMsg) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    activity.hideLoading2();
                    if (errorMsg instanceof HttpResult) {
                        Stations stations =
                                GsonUtils.fromJson(((HttpResult) errorMsg).getResponseText(), Stations.class);
                        if (stations == null) {
                            return;
                        }
                        switch (stations.getCode()) {
                            case "200":
                                searchStationMapView.setStationData(stations.getData(), ChargeStationMapActivity.this);
                                break;
                            default:
                                cn.talririx.library.common.view.ToastUtils.showText(activity, stations.getMessage());
                                break;
                        }
                    }
                }
            });
        }
    };
    /**
     * Only the loading-indicator call is posted to the UI thread; parsing, showCarPoi and the
     * camera move run on the thread that delivers the callback. Code "200" takes the car position
     * as the default point, redraws the car marker and, if still pending from onCreate, centers on
     * it once.
     */
    private ResultCallback carCallback = new ResultCallback() {
        @Override
        public void onFailure(Object fail) {
            super.onFailure(fail);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading2();
                }
            });
        }

        @Override
        public void onSuccess(Object errorMsg) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading2();
                }
            });
            if (errorMsg instanceof HttpResult) {
                CarInfo carInfo =
                        GsonUtils.fromJson(((HttpResult) errorMsg).getResponseText(), CarInfo.class);
                switch (carInfo.getCode()) {
                    case "200": {
                        defaultLatitude = carInfo.getData().getVehicleStat().getPosition().getGlat();
                        defaultLongitude = carInfo.getData().getVehicleStat().getPosition().getGlng();
                        showCarPoi(null);
                        if (centerOnCarPending) {
                            centerOnCarPending = false;
                            moveCamera(defaultLatitude, defaultLongitude);
                        }
                        break;
                    }
                    default:
                        cn.talririx.library.common.view.ToastUtils.showText(ChargeStationMapActivity.this, carInfo.getMessage());
                        break;
                }

            }
        }
    };
    /**
     * Result of fetchStationDetail: code "200" stores the detail, shows the station panel, asks
     * for the reservation state and zooms to the selected station at 18. A failed move, such as a
     * null selected position, is caught after the panel is already shown.
     */
    private ResultCallback detailCallback = new ResultCallback() {
        @Override
        public void onFailure(Object fail) {
            super.onFailure(fail);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.hideLoading2();
                }
            });

        }

        @Override
        public void onSuccess(Object errorMsg) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.hideLoading2();
                    if (errorMsg instanceof HttpResult) {
                        Detail detail =
                                GsonUtils.fromJson(((HttpResult) errorMsg).getResponseText(), Detail.class);
                        if (detail == null) {
                            return;
                        }
                        switch (detail.getCode()) {
                            case "200":
                                stationDetail = detail.getData();
                                chargeStationInfoView.setData(detail.getData());
                                infoLayout.setVisibility(View.VISIBLE);
                                chargeStationInfoView.setVisibility(View.VISIBLE);
                                placeholderView.setVisibility(View.GONE);
                                ChargeApi.fetchReservation(reservationCallback);
                                try {
                                    MapUtils.moveCameraTo(selectedLatLng.latitude,
                                            selectedLatLng.longitude, 18, aMap);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            default:
                                cn.talririx.library.common.view.ToastUtils.showText(activity, detail.getMessage());
                                break;
                        }
                    }
                }
            });
        }
    };

    /**
     * Any String posted on EventBus refreshes the reservation state; the handler runs on a
     * background thread, and the callback posts its view update to the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void Event(String event) {
        ChargeApi.fetchReservation(reservationCallback);
    }

    private ResultCallback reservationCallback = new ResultCallback() {
        private void hideLoadingOnFailure() {
            activity.hideLoading2();
        }

        @Override
        public void onFailure(Object fail) {
            super.onFailure(fail);
            runOnUiThread(() -> hideLoadingOnFailure());
        }

        private void hideLoadingOnSuccess() {
            activity.hideLoading2();
        }

        @Override
        public void onSuccess(Object errorMsg) {
            // The parsed status is handed to the info view on the UI thread before the null check,
            // so an unparsable response passes null to setReservation.
            runOnUiThread(() -> hideLoadingOnSuccess());
            if (errorMsg instanceof HttpResult) {
                ReservationStatus reservationStatus =
                        GsonUtils.fromJson(((HttpResult) errorMsg).getResponseText(), ReservationStatus.class);
                runOnUiThread(() -> showReservation(reservationStatus));
                if (reservationStatus == null) {
                    return;
                }
                switch (reservationStatus.getCode()) {
                    case "200":

                        break;
                    default:

                        break;
                }
            }
        }

        private void showReservation(ReservationStatus reservationStatus) {
            chargeStationInfoView.setReservation(reservationStatus);
        }
    };
    /**
     * Result of sending a destination: code "200" closes the station panel and clears its
     * selection, and the server message is toasted for every parsed response.
     */
    private ResultCallback destinationCallback = new ResultCallback() {
        @Override
        public void onFailure(Object fail) {
            super.onFailure(fail);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.hideLoading2();
                }
            });
        }

        @Override
        public void onSuccess(Object errorMsg) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.hideLoading2();
                    if (errorMsg instanceof HttpResult) {
                        DestinationToCarResponse detail =
                                GsonUtils.fromJson(((HttpResult) errorMsg).getResponseText(), DestinationToCarResponse.class);
                        if (detail == null) {
                            return;
                        }
                        switch (detail.getCode()) {
                            case "200":
                                try {
                                    setStationSelected(false, selectedCluster.getInfo().getC());
                                    infoLayout.setVisibility(View.GONE);
                                    placeholderView.setVisibility(View.VISIBLE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            default:
                                break;
                        }
                        cn.talririx.library.common.view.ToastUtils.showText(activity, detail.getMessage());
                    }
                }
            });
        }
    };
    /**
     * Filter options: this checks the HTTP result's numeric code rather than a code in the body.
     * On 200 it stores the options, snapshots them as the confirmed state and opens the filter
     * panel.
     */
    private ResultCallback conditionCallback = new ResultCallback() {
        @Override
        public void onFailure(Object fail) {
            super.onFailure(fail);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.hideLoading2();
                }
            });

        }

        @Override
        public void onSuccess(Object errorMsg) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.hideLoading2();
                    if (errorMsg instanceof HttpResult) {
                        HttpResult result = (HttpResult) errorMsg;
                        if (result.getCode() != 200) {
                            ToastUtils.showToastMessage(activity, result.optString("message"));
                        } else {
                            Condition detail = GsonUtils.fromJson(result.getResponseText(), Condition.class);
                            conditions = detail.getData();
                            try {
                                savedConditions = MapUtils.deepCopyList(conditions);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            filterView.setData(conditions);
                            filterLayout.setVisibility(View.VISIBLE);
                            filterBackground.setVisibility(View.VISIBLE);
                            filterView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    };
    /**
     * Only the first successful location result sets centerPoint and triggers the nearby query.
     */
    private boolean firstLocation = true;//第一次定位
    /**
     * 地图默认缩放为城市级别
     */
    private boolean firstLoad = true;
    /**
     * 地图默认中心定位至城市级别
     */
    private boolean centerOnFirstLoad = true;
    /**
     * Disables zoom-in at the maximum level and zoom-out at the minimum, comparing floats exactly;
     * at either end only that one button changes, and any level in between enables both.
     */
    AMap.OnCameraChangeListener cameraChangeListener = new AMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {

        }

        @Override
        public void onCameraChangeFinish(CameraPosition cameraPosition) {
            if (cameraPosition.zoom == aMap.getMaxZoomLevel()) {
                addZoomButton.setEnable(false);
            } else if (cameraPosition.zoom == aMap.getMinZoomLevel()) {
                reduceZoomButton.setEnable(false);
            } else {
                addZoomButton.setEnable(true);
                reduceZoomButton.setEnable(true);
            }
        }
    };
    private int[] markerIconIds = {
            R.drawable.poi_marker_1,
            R.drawable.poi_marker_2,
            R.drawable.poi_marker_3,
            R.drawable.poi_marker_4,
            R.drawable.poi_marker_5,
            R.drawable.poi_marker_6,
            R.drawable.poi_marker_7,
            R.drawable.poi_marker_8,
            R.drawable.poi_marker_9,
            R.drawable.poi_marker_10
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setContentView precedes every findViewById, and mapView.onCreate receives the saved
        // state before initMap asks it for the map. initMap comes before initViews, and the
        // car-centering flag is raised before any car response can clear it.
        setupStatusBar();
        setContentView(R.layout.activity_charge_station_map);
        activity = this;
        Bundle bundle = getIntent().getExtras();
        mapView = findViewById(R.id.map);
        mapView.onCreate(savedInstanceState); // 此方法必须重写
        initMap();
        initViews();
        centerOnCarPending = true;

        // 注册EventBus
        EventBus.getDefault().register(this);
        checkGpsAndPermission(this);
    }


    private void initPoiViews() {
        poiDetailLayout = findViewById(R.id.poi_detail);
        // Registering an empty listener makes the POI panel clickable, so taps on it stop there
        // instead of reaching views beneath.
        poiDetailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        poiNameView = findViewById(R.id.poi_name);
        poiAddressView = findViewById(R.id.poi_address);
        keyWordInput = findViewById(R.id.keyWord);
    }


    private void setLocationStyle() {
        //初始化定位蓝点样式类
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_order));
        //设置定位蓝点精度圆圈的边框颜色的方法。
        myLocationStyle.strokeColor(CIRCLE_FILL_COLOR);
        //设置定位蓝点精度圆圈的边框宽度的方法。
        myLocationStyle.strokeWidth(5.0f);
        //设置定位蓝点精度圆圈的填充颜色的方法。
        myLocationStyle.radiusFillColor(CIRCLE_STROKE_COLOR);
        // With showMyLocation false the location layer draws no dot, while results still reach
        // onLocationChanged through activate.
        myLocationStyle.showMyLocation(false);
        myLocationStyle.myLocationType(6);
        //将自定义的 myLocationStyle 对象添加到地图上
        aMap.setMyLocationStyle(myLocationStyle);
    }


    @Override
    protected void onDestroy() {
        // The cluster manager, the map view and the EventBus registration are released in that
        // order; the isRegistered check avoids unregistering a second time.
        super.onDestroy();
        if (clusterManager != null) {
            clusterManager.onDestroy();
        }
        mapView.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Results are used only while the map has the source active and the error code is 0;
        // failed results leave currentLocation as it was.
        if (locationChangedListener != null && aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                currentLocation = aMapLocation;
                //显示系统小蓝点
                locationChangedListener.onLocationChanged(aMapLocation);
                if (firstLocation) {
                    firstLocation = false;
                    centerPoint = new LatLonPoint(currentLocation.getLatitude(), currentLocation.getLongitude());
                    searchNearbyStations();
                }
            }
        }

    }

    /**
     * The location source is set before the location layer is enabled, which makes the map call
     * activate; the camera listener keeps the zoom buttons in step with the level.
     */
    private void setupLocation() {
        //设置定位资源
        aMap.setLocationSource(this);
        //显示定位层并可触发定位
        aMap.setMyLocationEnabled(true);
        aMap.setOnCameraChangeListener(cameraChangeListener);
        //设置定位蓝点样式
        setLocationStyle();
    }

    @Override
    public void onMapLoaded() {
        // Called by the map once loaded and directly after every station-list or selection change.
        // Each call clears all markers, including the car, search and location markers, and builds
        // a new ClusterManager from stationInfos.
        try {
            if (aMap != null) {
                aMap.clear();
            }
            // Cluster items and a new ClusterManager are built through runOnUiThread, which runs
            // them at once when called on the UI thread, before the panel hiding and first-load
            // zoom below.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    List<ClusterItem> items = new ArrayList<ClusterItem>();
                    if (stationInfos != null) {
                        for (int i = 0; i < stationInfos.size(); i++) {
                            Simple.Info item = stationInfos.get(i);
                            if (item != null) {
                                double lat = 0;
                                double lng = 0;
                                try {
                                    // An unparsable coordinate leaves the item at 0,0 instead of
                                    // dropping it.
                                    lat = Double.parseDouble(item.getLat());
                                    lng = Double.parseDouble(item.getLng());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                LatLng latlng = new LatLng(lat, lng, false);
                                String name = "test" + i;
                                ClusterItem clusterItem = new ClusterItemImpl(latlng, name, item.getC(), item);

                                items.add(clusterItem);
                            }
                        }
                    }
                    clusterManager = new ClusterManager(aMap,
                            items,
                            dpToPx(getApplicationContext(), clusterSizeDp),
                            getApplicationContext());
                    clusterManager.setClusterRenderListener(ChargeStationMapActivity.this);
                    clusterManager.setClusterEventListener(ChargeStationMapActivity.this);
                    // Hands the car position to the new manager without moving the camera.
                    moveToCar(false);
                    // Trace: the map's own load call arrives with firstLoad true, so this passes
                    // the device position to the clusters and the code below zooms to 13. The next
                    // call, usually from a response, has firstLoad false and centerOnFirstLoad
                    // true, so it centers on the device at zoom 13 once; later calls leave the
                    // camera alone.
                    if (!firstLoad && centerOnFirstLoad) {
                        moveToMyLocationWithZoom(true, ZOOM_LEVEL_CITY);
                        centerOnFirstLoad = false;
                    } else {
                        moveToMyLocation(false);
                    }
                }
            });
            // onClusterClick redraws through setStationSelected before requesting details, so any
            // open panel is closed here and detailCallback reopens it.
            if (carInfoView.getVisibility() == View.VISIBLE) {
                carInfoView.setVisibility(View.GONE);
                placeholderView.setVisibility(View.VISIBLE);
            }
            if (infoLayout.getVisibility() == View.VISIBLE) {
                infoLayout.setVisibility(View.GONE);
                placeholderView.setVisibility(View.VISIBLE);
            }
            // Only the first call zooms to city level, without animation.
            if (firstLoad) {
                firstLoad = false;
                aMap.moveCamera(CameraUpdateFactory.zoomTo(ZOOM_LEVEL_CITY));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public View getInfoWindow(Marker arg0) {
        // Returning null from both info-window methods supplies no custom view.
        return null;
    }

    @Override
    public View getInfoContents(Marker arg0) {
        return null;
    }

    @Override
    public void onMapClick(LatLng arg0) {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Shows a toast with the marker's period and returns true, which tells the map the click
        // is handled so its default marker behavior does not run.
        ToastUtils.showToastMessage(this, marker.getPeriod() + "onMarkerClick");
        StringUtils.isEmpty("");

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // mapView follows the activity lifecycle through onPause, onResume, onSaveInstanceState
        // and onDestroy.
        mapView.onPause();
    }

    @Override
    public void onMapLongClick(LatLng latLng) {

    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int resultCode) {
        // Results count only when the code is success and the result's query equals poiQuery.
        if (resultCode == AMapException.CODE_AMAP_SUCCESS) {
            if (poiResult != null && poiResult.getQuery() != null) {
                if (poiResult.getQuery().equals(poiQuery)) {
                    this.poiResult = poiResult;
                    searchPoiItems = poiResult.getPois();
                    List<SuggestionCity> suggestionCities = this.poiResult
                            .getSearchSuggestionCitys();
                    if (searchPoiItems != null && searchPoiItems.size() > 0) {
                        // With results, the POI panel hides, the map is cleared, which also
                        // removes the station clusters, and a new manager draws the markers and
                        // fits the camera to searchPoiItems; the location marker is then re-added
                        // at centerPoint.
                        setPoiPanelVisible(false);
                        if (exclusiveMarker != null) {
                            resetExclusiveMarker();
                        }
                        if (poiMarkerManager != null) {
                            poiMarkerManager.removeMarkersByType(TYPE_SEARCH);
                        }
                        aMap.clear();
                        poiMarkerManager = new PoiMarkerManager(aMap, searchPoiItems);
                        poiMarkerManager.addMarkers();
                        poiMarkerManager.zoomToFit();
                        if (centerPoint != null) {
                            aMap.addMarker(new MarkerOptions()
                                    .anchor(0.5f, 0.5f)
                                    .icon(BitmapDescriptorFactory
                                            .fromBitmap(BitmapFactory.decodeResource(
                                                    getResources(),
                                                    R.drawable.map_icon_location)))
                                    .position(new LatLng(centerPoint.getLatitude(), centerPoint.getLongitude())));
                        }
                    } else if (suggestionCities != null && suggestionCities.size() > 0) {
                        // With no results but city suggestions, they are listed in a toast.
                        showSuggestionCities(suggestionCities);
                    } else {
                        ToastUtils.showToastResource(getApplicationContext(), R.string.no_result);
                    }
                }
            } else {
                ToastUtils.showToastResource(getApplicationContext(), R.string.no_result);
            }
        } else {
            ToastUtils.showCodeToast(getApplicationContext(), resultCode);
        }
    }

    private void showSuggestionCities(List<SuggestionCity> cities) {
        // One line per city with its name, city code and ad code.
        String infomation = "推荐城市\n";
        for (int i = 0; i < cities.size(); i++) {
            infomation += "城市名称:" + cities.get(i).getCityName() + "城市区号:"
                    + cities.get(i).getCityCode() + "城市编码:"
                    + cities.get(i).getAdCode() + "\n";
        }
        ToastUtils.showToastMessage(this, infomation);

    }

    @Override
    public void onPoiItemSearched(PoiItem poiitem, int i) {
    }

    /**
     * 显示或隐藏POI详情
     */
    private void setPoiPanelVisible(boolean visible) {
        if (visible) {
            poiDetailLayout.setVisibility(View.VISIBLE);
        } else {
            poiDetailLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }


    @Override
    public void onZoomChanged(CameraPosition cameraPosition) {
        // Same rule as the camera listener: exact float comparison, and at either end only that
        // one button changes.
        if (cameraPosition.zoom == aMap.getMaxZoomLevel()) {
            addZoomButton.setEnable(false);
        } else if (cameraPosition.zoom == aMap.getMinZoomLevel()) {
            reduceZoomButton.setEnable(false);
        } else {
            addZoomButton.setEnable(true);
            reduceZoomButton.setEnable(true);
        }
    }

    @Override
    public void onMyLocationMarkerClick(Marker markerMyLocation) {
    }

    private void zoomIn() {
        // One level per press, without animation.
        aMap.moveCamera(CameraUpdateFactory.zoomIn());
    }

    private void zoomOut() {
        aMap.moveCamera(CameraUpdateFactory.zoomOut());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The map view saves its own state into the same bundle.
        super.onSaveInstanceState(outState);
        // 保存地图信息
        mapView.onSaveInstanceState(outState);
    }

    /**
     * A denial of the first permission runs the check again, which asks again while GPS is on,
     * unless the user chose not to be asked again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only code 104 from checkGpsAndPermission is handled, and only the first grant result is
        // inspected, which is coarse location in LOCATION_PERMISSIONS order.
        if (requestCode == 104) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                checkGpsAndPermission(this);
                for (int grantResult : grantResults) {

                }
            }
        }

    }

    /**
     * Draws one marker per entry and keeps the markers it added so they can be removed by tag. The
     * entry's email field carries the tag, and each marker's object is its PoiItem.
     */
    private class PoiMarkerManager {
        private ArrayList<Marker> markers = new ArrayList<Marker>();


        private AMap aMap;

        /**
         * Stores the given list itself, so later changes to it show through.
         */
        public PoiMarkerManager(AMap aMap, List<PoiItem> pois) {
            this.aMap = aMap;
            this.pois = pois;
        }

        private List<PoiItem> pois;

        /**
         * Bounds over every entry; zoomToFit returns before calling this for a null or empty list.
         */
        private LatLngBounds buildBounds() {
            LatLngBounds.Builder builder = LatLngBounds.builder();
            for (int i = 0; i < pois.size(); i++) {
                builder.include(new LatLng(pois.get(i).getLatLonPoint().getLatitude(),
                        pois.get(i).getLatLonPoint().getLongitude()));
            }
            return builder.build();
        }

        /**
         * The int argument is an index into pois for position, title and snippet, and the string
         * picks the icon.
         */
        private MarkerOptions createMarkerOptions(int title, String email) {
            return new MarkerOptions()
                    .position(
                            new LatLng(pois.get(title).getLatLonPoint().getLatitude(),
                                    pois.get(title).getLatLonPoint().getLongitude()))
                    .title(getTitleAt(title)).snippet(getSnippetAt(title))
                    .icon(createIcon(title, email));
        }

        /**
         * Iterates the activity's poiItems, not pois, while createMarkerOptions reads pois at the
         * same index; both lists must line up and pois must be at least as long. Null entries are
         * skipped.
         */
        public void addMarkers() {
            if (poiItems == null) {
                return;
            }
            for (int i = 0; i < poiItems.size(); i++) {
                PoiItem item = poiItems.get(i);
                if (item != null) {
                    Marker marker = aMap.addMarker(createMarkerOptions(i, item.getEmail()));
                    marker.setObject(item);
                    markers.add(marker);
                }
            }
        }

        protected BitmapDescriptor createIcon(int title, String email) {
            // Car-tagged items get the car icon; every other tag, empty included, gets the
            // selected-location icon.
            if (StringUtils.isEmpty(email) || TYPE_SEARCH.equals(email)) {
                return BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.map_icon_location_selected));
            } else if (TYPE_CAR.equals(email)) {
                return BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.map_icon_car));
            } else {
                return BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.map_icon_location_selected));
            }
        }

        public int indexOfMarker(Marker mark) {
            // Returns the position in markers found by equals, or -1.
            for (int i = 0; i < markers.size(); i++) {
                if (markers.get(i).equals(mark)) {
                    return i;
                }
            }
            return -1;
        }

        public PoiItem getPoiItem(int index) {
            // Out-of-range indexes give null rather than throwing.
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

        public void removeMarkersByType(String typeToRemove) {
            // Tags come from the PoiItem stored on each marker by addMarkers; each match is
            // removed from the map and the list, with the index stepped back so the next marker is
            // not skipped.
            if (markers == null) {
                return;
            }
            for (int i = 0; i < markers.size(); i++) {
                Marker marker = markers.get(i);
                if (marker != null) {
                    PoiItem item = (PoiItem) marker.getObject();
                    if (item != null && !StringUtils.isEmpty(typeToRemove)
                            && typeToRemove.equals(item.getEmail())) {
                        marker.remove();
                        markers.remove(i);
                        i--;
                    }
                }
            }
        }

        public void zoomToFit() {
            // Padding here is 100 pixels, unlike the 100 dp in onClusterClick, and the camera
            // jumps without animation.
            if (pois == null || pois.size() <= 0) {
                return;
            }
            if (aMap == null) {
                return;
            }
            LatLngBounds bounds = buildBounds();
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
        }
    }
}
