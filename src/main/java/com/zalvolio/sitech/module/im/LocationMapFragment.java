/*
 * Shows a collected location message on an AMap map. onCreateView inflates the layout and creates
 * the MapView, and the fragment's lifecycle callbacks are then forwarded to it. loadCollectMessage
 * looks up the stored IM message, splits its address into a title and snippet, and places a
 * centred marker. aMap and marker are shared across these steps, so the map must exist before a
 * message loads and a marker must exist before a geocode result arrives.
 */
package com.zalvolio.sitech.module.im;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.netease.nimlib.sdk.msg.attachment.LocationAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.ImCollectMessageBean;

import common.ResultCallback;

/**
 * 地图定位
 */
public class LocationMapFragment extends BaseCollectFragment implements GeocodeSearch.OnGeocodeSearchListener {
    MapView mapView;
    AMap aMap;
    View rootView;
    GeocodeSearch geocodeSearch;
    private String title = "";

    /**
     * Must run before anything uses aMap; handing savedInstanceState to MapView.onCreate lets the
     * map restore what onSaveInstanceState stored.
     */
    private void initMapView(Bundle savedInstanceState) {
        mapView = rootView.findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
    }

    /**
     * Stays null until a message lookup succeeds, and addMarkerAndMoveCamera reads it.
     */
    private LatLng position;//坐标
    /**
     * Starts empty, so an address without a detail part gives a marker with no snippet.
     */
    private String snippet = "";//标记显示的内容

    Marker marker;

    @Override
    void loadCollectMessage(Bundle bundle) {
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        try {
            geocodeSearch = new GeocodeSearch(this.getActivity());
        } catch (AMapException e) {
            e.printStackTrace();
        }
        geocodeSearch.setOnGeocodeSearchListener(this);
        // The message arrives as a Serializable under "data"; if it is absent, no lookup runs and
        // the map stays without a marker.
        ImCollectMessageBean.Message collectMsg = (ImCollectMessageBean.Message) bundle.getSerializable("data");
        if (collectMsg != null) {
            // Looks the message up by its collected id, session, type and publish time; only
            // onSuccess is handled, and the marker is placed from inside it.
            ImManager.findMessageByUuid(collectMsg.getCollectMsgId(), collectMsg.getSessionId(),
                    collectMsg.getMessageType(), collectMsg.getPublishTime(), new ResultCallback() {
                        @Override
                        public void onSuccess(Object imMsg) {
                            IMMessage im = (IMMessage) imMsg;
                            LocationAttachment lat = (LocationAttachment) im.getAttachment();
                            String address = lat.getAddress();
                            // 地址格式为 "标题_详情"
                            if (address.contains("_")) {
                                // "A_B" gives title A and snippet B, and "A_B_C" drops C. For
                                // "A_", split discards the trailing empty part and leaves one
                                // element, so title and snippet keep their earlier values.
                                String[] split = address.split("_");
                                if (split.length > 1) {
                                    title = split[0];
                                    snippet = split[1];
                                }
                            } else {
                                // Without a separator, the whole address becomes the title and the
                                // snippet keeps its earlier value.
                                title = address;
                            }
                            position = new LatLng(lat.getLatitude(), lat.getLongitude());
                            // position must be set before this call, because both the marker and
                            // the camera read it.
                            addMarkerAndMoveCamera();
                        }
                    });
        }
    }


    void addMarkerAndMoveCamera() {
        // Keeps the marker reference so the reverse-geocode callback can update the same marker.
        marker = aMap.addMarker(new MarkerOptions()
                .position(position)
                .title(title)
                .snippet(snippet)
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(),
                        R.drawable.map_marker_default_icon))));
        aMap.moveCamera(new CameraUpdateFactory().changeLatLng(position));
        aMap.moveCamera(CameraUpdateFactory.zoomTo(16.1f));
        // Opens the info window so the title and snippet show without a tap.
        marker.showInfoWindow();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_im_pos_on_map, null);
        initMapView(savedInstanceState);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        //在fragment执行onPause时执行mapView.onPause()，实现地图生命周期管理
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    /**
     * Receives asynchronous reverse-geocode results from geocodeSearch. A non-success code, or a
     * result without a formatted address, is ignored.
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        if (i == AMapException.CODE_AMAP_SUCCESS) {
            if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
                    && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
                // Removes every occurrence of the city name, so a formatted address of city plus
                // district plus street leaves district plus street as the snippet.
                String formatAddress = regeocodeAddress.getFormatAddress().
                        replace(regeocodeAddress.getCity(), "");
                // Keeps the title taken from the message and needs the marker already added.
                marker.setTitle(title);
                marker.setSnippet(formatAddress);
                marker.showInfoWindow();
            }
        }
    }

    private void reverseGeocode() {
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(position.latitude,
                position.longitude), 400, GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(query);
    }

    @Override
    public void onResume() {
        super.onResume();
        //在fragment执行onResume时执行mapView.onResume()，实现地图生命周期管理
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在fragment执行onSaveInstanceState时执行mapView.onSaveInstanceState(outState)，实现地图生命周期管理
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //在fragment执行onDestroyView时执行mapView.onDestroy()，实现地图生命周期管理
        if (mapView != null) {
            // Nulling mapView makes the null checks in the other lifecycle methods skip any later
            // forwarding.
            mapView.onDestroy();
            mapView = null;
        }
    }

}
