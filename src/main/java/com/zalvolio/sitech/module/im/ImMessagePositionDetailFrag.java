/*
 * Shows a collected location message on an AMap MapView. onCreateView inflates the layout and
 * creates the map, and the lifecycle overrides forward resume, pause, state saving and destruction
 * to the MapView, as that view requires. loadCollectMessage disables rotate and tilt gestures and
 * builds a GeocodeSearch with this fragment as its listener. It then resolves the stored IM
 * message, splits its address into a title and snippet, and places a marker. onRegeocodeSearched
 * can replace the marker snippet with a reverse-geocoded address. loadCollectMessage reads aMap,
 * so it needs the view to exist first.
 */
package com.zalvolio.sitech.module.im;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import common.ResultCallback;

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
import com.netease.nimlib.sdk.msg.attachment.LocationAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.ImCollectMessageBean;

public class ImMessagePositionDetailFrag extends BaseCollectFragment
        implements GeocodeSearch.OnGeocodeSearchListener {
    View rootView;
    GeocodeSearch geocodeSearch;
    MapView mapView;
    AMap aMap;
    Marker marker;
    private LatLng location;
    /**
     * Title and snippet start empty and are filled from the attachment address. showMarker reads
     * both, and onRegeocodeSearched reads the title again.
     */
    private String title = "";
    private String snippet = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_im_pos_on_map, null);
        initMap(savedInstanceState);
        return rootView;
    }

    private void initMap(Bundle savedInstanceState) {
        mapView = rootView.findViewById(R.id.map);
        // MapView.onCreate must receive the saved state before getMap is called, so the map can
        // restore itself.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
    }

    /**
     * 响应逆地理编码
     */
    private void searchAddress() {
        // 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(location.latitude, location.longitude)
                , 400
                , GeocodeSearch.AMAP);
        // This needs both location and geocodeSearch, which exist only after loadCollectMessage
        // and a successful message lookup. The answer arrives in onRegeocodeSearched.
        geocodeSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

    @Override
    public void onResume() {
        super.onResume();
        // mapView is set to null in onDestroyView, so lifecycle callbacks after that point skip
        // the map.
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mapView != null) {
            mapView.onDestroy();
            // Dropping the reference stops later callbacks, such as onSaveInstanceState, from
            // reaching a destroyed map.
            mapView = null;
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        // 1000 is AMap's success code for search results. Any other code leaves the marker as it
        // is.
        if (i == 1000) {
            if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
                    && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                RegeocodeAddress result = regeocodeResult.getRegeocodeAddress();
                String addressName = result.getFormatAddress();
                // Every occurrence of the city name is removed from the formatted address. For
                // example, "CityA Road 5" with city "CityA" becomes " Road 5".
                String address = addressName.replace(result.getCity(), "");
                // Relies on showMarker having created the marker before the reverse-geocode answer
                // arrives.
                marker.setTitle(title);
                marker.setSnippet(address);
                marker.showInfoWindow();
            }
        }
    }

    @Override
    void loadCollectMessage(Bundle bundle) {
        UiSettings uiSettings = aMap.getUiSettings();
        //禁用旋转手势
        uiSettings.setRotateGesturesEnabled(false);
        //禁用倾斜手势
        uiSettings.setTiltGesturesEnabled(false);

        // 构造GeocodeSearch对象，并设置监听
        try {
            // The GeocodeSearch constructor declares AMapException; if it is thrown, it is printed
            // and execution continues.
            geocodeSearch = new GeocodeSearch(getActivity());
        } catch (AMapException e) {
            e.printStackTrace();
        }
        geocodeSearch.setOnGeocodeSearchListener(this);

        ImCollectMessageBean.Message message = (ImCollectMessageBean.Message) bundle.getSerializable("data");
        if (message != null) {
            ImManager.findMessageByUuid(message.getCollectMsgId(), message.getSessionId(),
                    message.getMessageType(), message.getPublishTime(), new ResultCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            IMMessage property = (IMMessage) data;//获取到消息体
                            LocationAttachment locationAttachment = (LocationAttachment) property.getAttachment();
                            String address = locationAttachment.getAddress();
                            String[] addressSplit = null;
                            // An address of the form "title_snippet" is split on the underscore,
                            // so "Mall_Gate 3" gives title "Mall" and snippet "Gate 3". "Mall_"
                            // splits to a single element, because trailing empty strings are
                            // dropped, so both fields keep their earlier values. An address
                            // without an underscore becomes the whole title.
                            if (address.contains("_")) {
                                addressSplit = address.split("_");
                                if (addressSplit.length > 1) {
                                    title = addressSplit[0];
                                    snippet = addressSplit[1];
                                }
                            } else {
                                title = address;
                            }
                            // Stored in the field so showMarker and searchAddress can both use the
                            // same point.
                            location = new LatLng(locationAttachment.getLatitude(), locationAttachment.getLongitude());
                            showMarker();
                        }
                    });
        }
    }

    /**
     * 显示位置标志
     */
    void showMarker() {
        // Each call adds a new marker; the field keeps only the latest one for
        // onRegeocodeSearched.
        marker = aMap.addMarker(new MarkerOptions().position(location)
                .title(title).snippet(snippet)
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                        .decodeResource(getResources(), // 屏幕中心位置的icon
                                R.drawable.map_marker_default_icon))));
        // 移动地图到该位置，并缩放到16.1级
        aMap.moveCamera(new CameraUpdateFactory().changeLatLng(location));
        // The zoom is applied as a separate camera update after the move, so the map ends centred
        // on the point at zoom 16.1.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(16.1f));
        // Opens the info window at once, showing the title and snippet without waiting for a tap.
        marker.showInfoWindow();
    }
}
