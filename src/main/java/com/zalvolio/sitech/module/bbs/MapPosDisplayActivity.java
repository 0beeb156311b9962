/*
 * Shows one fixed location on an AMap map with a custom marker, then labels it with a looked-up
 * address. start packs latitude, longitude and a title into the intent. onCreate reads them, sets
 * up the map, centres and zooms on the point, and fires an asynchronous reverse-geocode request.
 * onRegeocodeSearched later fills the marker's info window with the title and the formatted
 * address. The activity's own lifecycle callbacks are forwarded to the MapView.
 */
package com.zalvolio.sitech.module.bbs;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.base.BaseActivity;

/**
 * Acts as its own geocode listener, so lookup results arrive in onRegeocodeSearched of this
 * instance.
 */
public class MapPosDisplayActivity extends BaseActivity implements GeocodeSearch.OnGeocodeSearchListener {

    private MapView mapView;
    private AMap aMap;
    private LatLng latLng;
    private Marker marker;

    /**
     * Stays null if its construction in init throws; requestRegeocode then does nothing.
     */
    GeocodeSearch geocodeSearch;
    private TextView titleView;
    private View centerMarker;
    /**
     * Read from the intent in onCreate and shown only once an address result arrives.
     */
    private String title;

    /**
     * 请求逆地理编码
     */
    private void requestRegeocode() {
        // Both are set in onCreate before this call. The null check skips the lookup when
        // GeocodeSearch could not be built.
        if (latLng == null || geocodeSearch == null) {
            return;
        }
        LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
        // Searches within 400 metres of the point, given in AMap's own coordinate system. The
        // result comes back through onRegeocodeSearched, not as a return value.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 400, "autonavi");
        geocodeSearch.getFromLocationAsyn(query);
    }

    /**
     * Required by the listener interface; this screen only requests reverse lookups, never forward
     * geocoding.
     */
    @Override
    public void onGeocodeSearched(final GeocodeResult geocodeResult, final int rCode) {

    }

    /**
     * 逆地理编码回调
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // Only code 1000 is handled. Any other code leaves the marker's title and snippet empty,
        // and no info window opens.
        if (rCode == 1000) {
            if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
                    && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                RegeocodeAddress address = regeocodeResult.getRegeocodeAddress();
                // Every occurrence of the city name is cut out of the full address, and the rest
                // becomes the snippet.
                String formatAddress = address.getFormatAddress().replace(address.getCity(), "");
                marker.setTitle(title);
                marker.setSnippet(formatAddress);
                // The info window is opened in code because the marker was added with an empty
                // title and snippet and showed nothing before.
                marker.showInfoWindow();
            }
        }
    }

    /**
     * The extra keys lat, lon and title must match those read in onCreate.
     */
    public static void start(Context context, double lat, double lon, String title) {
        Intent intent = new Intent(context, MapPosDisplayActivity.class);
        intent.putExtra("lat", lat);
        intent.putExtra("lon", lon);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }


    private void init() {
        centerMarker = findViewById(R.id.center_marker);
        titleView = findViewById(R.id.title);
        // The layout's centre marker and title view are hidden; this screen marks the point with a
        // map marker instead.
        centerMarker.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);

        /*地址解析*/
        try {
            geocodeSearch = new GeocodeSearch(this);
            geocodeSearch.setOnGeocodeSearchListener(this);
        } catch (AMapException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_pos_on_map);
        // Missing extras default to 0.0, which puts the marker at latitude 0, longitude 0.
        double lat=getIntent().getDoubleExtra("lat",0.0D);
        double lon=getIntent().getDoubleExtra("lon",0.0D);
        title = getIntent().getStringExtra("title");
        latLng = new LatLng(lat, lon);
        initToolbar();
        toolbarHelper.setBackgroundRes(R.color.colorMainBlueBg);
        toolbarHelper.setTitle("位置");
        toolbarHelper.setLeftBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mapView = findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);// 此方法必须调用
        // getMap is read only after mapView.onCreate has run.
        aMap = mapView.getMap();
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        // init must run before requestRegeocode because it creates geocodeSearch.
        init();

        // 地图中心点标示
        marker = aMap.addMarker(new MarkerOptions().position(latLng)
                .title(("")).snippet("")
                .icon(BitmapDescriptorFactory
                        .fromBitmap(BitmapFactory.decodeResource(getResources(),
                                R.drawable.map_marker_default_icon))));

        //设置地图的中心区域
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));

        //设置地图缩放级别（图区，城市，省份。。。）
        aMap.moveCamera(CameraUpdateFactory.zoomTo(16.1f));


        // Fired last, after the marker exists, because the callback writes to marker.
        requestRegeocode();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Forwards to the MapView only once it has been found in onCreate.
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }
}
