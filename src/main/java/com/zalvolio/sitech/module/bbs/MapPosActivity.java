/*
 * Lets the user pick a point by moving the map under a fixed centre marker and returns it with the
 * title passed in. Each time the camera settles, its centre becomes currentLatLng and is
 * reverse-geocoded within 400 metres; the answer fills the label with title and address and keeps
 * the full address for the result. The first location fix seeds currentLatLng until the map is
 * moved. The confirm button returns la, lo, name and addr strings plus a PoiItem built from them.
 */
package com.zalvolio.sitech.module.bbs;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.base.BaseActivity;

public class MapPosActivity extends BaseActivity implements GeocodeSearch.OnGeocodeSearchListener,
		AMap.OnCameraChangeListener,
		AMap.OnMyLocationChangeListener {

	private MapView mapView;
	private AMap aMap;
	private Marker marker;
	/**
	 * Point the confirm button returns; null until the first location fix or camera settle.
	 */
	private LatLng currentLatLng;
	private View centerMarkerView;
	private TextView titleView;
	/**
	 * Title from the "title" extra, shown in the label and returned as the name.
	 */
	private String title;
    /**
     * Last formatted address; stays null until a reverse geocode succeeds.
     */
    private String address;

	private void reverseGeocodeCenter() {
		// Looks within 400 metres of the point in the map's own coordinate system; the answer
		// arrives in onRegeocodeSearched.
		RegeocodeQuery query = new RegeocodeQuery(
				new LatLonPoint(currentLatLng.latitude, currentLatLng.longitude),
				400,GeocodeSearch.AMAP);
		geocodeSearch.getFromLocationAsyn(query);
	}

	GeocodeSearch geocodeSearch;

	private void init(){
		centerMarkerView = findViewById(R.id.center_marker);
		titleView = findViewById(R.id.title);

		aMap.setOnCameraChangeListener(this);
		aMap.setOnMyLocationChangeListener(this);
		MyLocationStyle locationStyle = new MyLocationStyle();
		locationStyle.myLocationType(1);
		aMap.setMyLocationStyle(locationStyle);
		// Turning on the map's location layer is what makes onMyLocationChange receive fixes.
		aMap.setMyLocationEnabled(true);
		try {
			geocodeSearch = new GeocodeSearch(this);
		} catch (
				AMapException e) {
			e.printStackTrace();
		}
		geocodeSearch.setOnGeocodeSearchListener(this);
	}

	void finishWithLocation(String lat, String lng, String name, String addr) {
		Intent intent = new Intent();
		Bundle bd = new Bundle();
		bd.putString("la", lat);
		bd.putString("lo", lng);
		bd.putString("name", name);
		bd.putString("addr", addr);
		// Coordinates travel as strings and are parsed back for the PoiItem, so 31.2304 becomes
		// "31.2304" and then 31.2304 again; the PoiItem id is empty.
		bd.putParcelable("poi", new PoiItem("", new LatLonPoint(Double.parseDouble(lat), Double.parseDouble(lng)), name, addr));

		intent.putExtras(bd);

		setResult(RESULT_OK, intent);

		finish();
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		// The label is blanked while the map moves and refilled once the new centre is geocoded.
		titleView.setText("");
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // A settled camera always overrides the point taken from a location fix.
        currentLatLng = cameraPosition.target;
		reverseGeocodeCenter();
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_pos_on_map);
        initToolbar();
        toolbarHelper.setBackgroundRes(R.color.colorMainBlueBg);
        toolbarHelper.setTitleText("添加位置");
        toolbarHelper.setLeftBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
		toolbarHelper.setRightButton( R.string.text_ok, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns the centre from onCameraChangeFinish, or the fix from onMyLocationChange
				// when no centre has been chosen yet.
				finishWithLocation(
						String.valueOf(currentLatLng.latitude),
						String.valueOf(currentLatLng.longitude),
						title,
                        address);
			}
		});
		// aMap must exist before init registers listeners on it.
		mapView = findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();

		UiSettings uiSettings = aMap.getUiSettings();
		uiSettings.setRotateGesturesEnabled(false);
		uiSettings.setTiltGesturesEnabled(false);
		uiSettings.setZoomControlsEnabled(false);
		title = getIntent().getStringExtra("title");
		init();
        aMap.moveCamera(CameraUpdateFactory.zoomTo(16.1f));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//销毁地图
		if(mapView != null) {
			mapView.onDestroy();
		}
	}

	@Override
	public void onMyLocationChange(Location location) {
		// 定位回调监听
        aMap.clear();
        // A location fix only sets the point when no centre has been chosen yet, without moving
        // the camera.
        if (currentLatLng == null) {
            currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            reverseGeocodeCenter();
        }
	}

	@Override
	protected void onPause() {
		super.onPause();
        if(mapView != null) {
            mapView.onPause();
        }
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Only rCode 1000 is handled; any other code keeps the previous label and address.
		if (rCode == 1000) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
				// The label drops the city name from the address, so city "Springfield" and
				// "Springfield Main Street" show " Main Street"; address keeps the full text.
				titleView.setText(title + "\n" +  regeocodeAddress.getFormatAddress().replace(regeocodeAddress.getCity(), ""));
                address = regeocodeAddress.getFormatAddress();
			}
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

	}

	@Override
	protected void onResume() {
		super.onResume();
        if(mapView != null) {
            mapView.onResume();
        }
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        if(mapView != null) {
            // Map state is saved so mapView.onCreate in onCreate can restore it.
            mapView.onSaveInstanceState(outState);
        }
	}
}
