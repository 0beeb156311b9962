/*
 * Shows a map with a list of places near the user and returns the chosen one to the caller. A
 * one-shot location fix, a place returned by the search screen, or the camera settling after a
 * drag each start an asynchronous search within 1000 metres of a point. onPoiSearched then feeds
 * the results through showPois into the list, with any place picked on the search screen pinned at
 * the top. Tapping a row recentres the map and clears searchOnCameraMove so that move starts no
 * new search. The toolbar button returns the selected row's coordinates, name and address as
 * string extras.
 */
package com.zalvolio.sitech.module.bbs;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.adapter.LocalSearchAdapter;
import com.zalvolio.sitech.module.base.BaseMvpActivity;
import com.zalvolio.sitech.presenter.ILocationAroundPresenterImpl;
import com.zalvolio.sitech.view.CustomLinearLayoutManager;
import com.zalvolio.sitech.view.XTPtrRecyclerView;

import java.util.ArrayList;

public class LocationAroundActivity extends BaseMvpActivity<EmptyContract.EmptyPresenter>
        implements EmptyContract.EmptyView, AMapLocationListener, PoiSearch.OnPoiSearchListener,AMap.OnCameraChangeListener,
        AMap.OnMyLocationChangeListener {

    /**
     * Request code for the search screen; onActivityResult only acts on results carrying this code
     * together with RESULT_OK.
     */
    private static final int REQUEST_CODE_SELECT_LOCATION = 1011;

	private XTPtrRecyclerView recyclerView;

	private View searchBar;

    private LocalSearchAdapter adapter;

    private MapView mapView;
    private AMap aMap;
    /**
     * Place returned by the search screen; once set, showPois puts it first in every later result
     * list.
     */
    private PoiItem selectedPoi;

    private View locationButton;
	private AMapLocation lastLocation;
    private int locationType;// 1:活动 2:目的地 3:发送

    /**
     * Centre of the most recent search, written by searchPoisNear just before the query is sent.
     */
    private double centerLat = 0;
    private double centerLon = 0;

    /**
     * Cleared by a list tap so the camera move it causes does not search again;
     * onCameraChangeFinish sets it back to true after every move.
     */
    private boolean searchOnCameraMove = true;
    /**
     * Index into poiItems of the highlighted row, which the toolbar button returns; reset to 0
     * whenever a new list is shown.
     */
    private int selectedIndex = 0;

    public AMapLocationClient locationClient = null;
    public AMapLocationClientOption locationOption = null;

    /**
     * Passed to the adapter on creation and on each update; showPois and onActivityResult clear
     * and refill this same list in place.
     */
    private ArrayList<PoiItem> poiItems = new ArrayList<>();


    /**
     * 初始化列表和搜索栏，并开始定位
     */
    private void init() {
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(this));
        searchBar = findViewById(R.id.search_bar);
        ((TextView)searchBar).setHint("搜索地点");

        searchBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the search screen with the same type, which there only picks the input
				// hint; its result comes back through onActivityResult.
				Intent intent = new Intent();

				intent.setClass(LocationAroundActivity.this, LocationSelectActivity.class);
                intent.putExtra("type", locationType);
                startActivityForResult(intent,REQUEST_CODE_SELECT_LOCATION);
			}
		});

        // initLocationClient leaves locationClient null when the client cannot be built, hence the
        // null check before starting.
        initLocationClient();
        if (locationClient != null) {
            locationClient.startLocation();
        }
    }

	/**
	 * 返回所选地点
	 */
	private void returnSelectedPoi(int pos) {
		// pos must be a valid index into poiItems; coordinates go out as decimal strings under
		// "la" and "lo", and the title and snippet become "name" and "addr".
		PoiItem d = poiItems.get(pos);
		Intent intent = new Intent();
		Bundle bd = new Bundle();

		bd.putString("la", String.valueOf(d.getLatLonPoint().getLatitude()));
		bd.putString("lo", String.valueOf(d.getLatLonPoint().getLongitude()));
		bd.putString("name", d.getTitle());
		bd.putString("addr", d.getSnippet());

		intent.putExtras(bd);
		finishWithResult(intent);
	}

    /**
     * 初始化定位client
     */
    private void initLocationClient() {
        // Any previous client is stopped and released first, so each call, including every tap on
        // the location button, works with a fresh client.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
        // If the client cannot be created the method returns with locationClient null and no
        // listener or options set.
        try {
            locationClient = new AMapLocationClient(this.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        //设置定位监听
        locationClient.setLocationListener(this);
        //初始化AMapLocationClientOption对象
        locationOption = new AMapLocationClientOption();

        //设置定位场景为签到
        AMapLocationClientOption option = new AMapLocationClientOption();
        // The sign-in purpose is applied and location restarted here, so the client is already
        // running before the high-accuracy options below are set; callers then start it again.
        option.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
        if (null != locationClient) {
            locationClient.setLocationOption(option);
            locationClient.stopLocation();
            locationClient.startLocation();
        }

        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Once-only mode with the latest fix: onLocationChanged gets a single result, which fits
        // it stopping and destroying the client there.
        locationOption.setOnceLocation(true);
        locationOption.setOnceLocationLatest(true);

        locationOption.setNeedAddress(true);
        //设置定位参数
        locationClient.setLocationOption(locationOption);
    }

    /**
     * 初始化AMap对象
     */
    private void initMapView(Bundle savedInstanceState) {
        mapView = findViewById(R.id.map);
        locationButton = findViewById(R.id.btn_location_my);
        // The MapView needs the saved state before getMap; the lifecycle overrides below forward
        // resume, pause and destroy in the same way.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();

        // Starting zoom; later moves use changeLatLng, which only shifts the centre, so this zoom
        // level stays.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(16.1f));
        // 地图基本配置
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMyLocationButtonEnabled(true);
        aMap.setOnCameraChangeListener(this);
        aMap.setOnMyLocationChangeListener(this);

        // The map's own location layer stays off; the user's position comes from locationClient
        // instead.
        aMap.setMyLocationEnabled(false);

        // Rebuilds the client and asks for a fresh single fix, which onLocationChanged turns into
        // a search and a recentred map.
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initLocationClient();
                if (locationClient != null) {
                    locationClient.startLocation();
                }
            }
        });
    }

	/**
	 * 搜索指定坐标周边1000米内的POI
	 */
	private void searchPoisNear(double mLat,double mLon) {
		// No keyword, category or city is given, so only the circular bound set below limits the
		// search; one page of up to 30 results is asked for.
		PoiSearch.Query query = new PoiSearch.Query("", "", "");
		query.setPageSize(30);
		PoiSearch poiSearch = null;
		query.setPageNum(1);
		try {
			// If the search object cannot be built the method returns before recording the centre,
			// so centerLat and centerLon keep the previous point.
			poiSearch = new PoiSearch(this, query);
		} catch (AMapException e) {
			e.printStackTrace();
			return;
		}
		poiSearch.setOnPoiSearchListener(this);
		centerLat = mLat;
		centerLon = mLon;
		// Radius is in metres: a point at 31.23, 121.47 searches within 1 km around it.
		poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(mLat, mLon), 1000));
		poiSearch.searchPOIAsyn();
	}

	@Override
    protected EmptyContract.EmptyPresenter createPresenter() {
        return new ILocationAroundPresenterImpl(this);
    }

	/**
	 * Hands the result to the caller as RESULT_OK and closes this screen.
	 */
	void finishWithResult(Intent data) {
		setResult(RESULT_OK, data);
		finish();
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked place becomes the only list entry and the map recentres on it; the nearby
        // search then refills the list with the place kept first.
        if (resultCode == RESULT_OK && requestCode==REQUEST_CODE_SELECT_LOCATION) {
            if (data.getExtras() != null) {
                selectedPoi = data.getParcelableExtra("poi");
                if (selectedPoi != null) {
                    poiItems.clear();
                    poiItems.add(selectedPoi);
                    selectedIndex = 0;
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(selectedPoi.getLatLonPoint().getLatitude(),selectedPoi.getLatLonPoint().getLongitude())));
                    searchPoisNear(selectedPoi.getLatLonPoint().getLatitude(),selectedPoi.getLatLonPoint().getLongitude());
                }
            }
        }
    }

    @Override
	public void onCameraChangeFinish(final CameraPosition cameraPosition) {
		// cameraPosition.target is the settled map centre; a search there replaces the list unless
		// the move came from a list tap.
		if (searchOnCameraMove) {
            LatLng latLng = cameraPosition.target;
            searchPoisNear(latLng.latitude, latLng.longitude);
        }
        // Reset after every move, so only the single move caused by a tap is skipped.
        searchOnCameraMove  = true;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_list_with_search);
		// Type defaults to 1 when the caller passes none; type 3 labels the confirm button as send
		// instead of ok.
		locationType = getIntent().getIntExtra("type", 1);
        initToolbar();
        toolbarHelper.setBackgroundRes(R.color.colorMainBlueBg);
        toolbarHelper.setTitleText("位置");

		toolbarHelper.setLeftBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        int strId = locationType == 3 ? R.string.send : R.string.ok;
        toolbarHelper.setRightButton( strId, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// Returns only when the list has a row at selectedIndex; with an empty list the
				// tap does nothing.
				if(poiItems != null && poiItems.size() > 0
						&& poiItems.get(selectedIndex) != null) {
					returnSelectedPoi(selectedIndex);
					finish();
				}
            }
        });
		// initMapView runs before init because init starts location, whose callback moves the
		// camera through aMap.
		initMapView(savedInstanceState);
        init();
	}

	@Override
	public void onLocationChanged(final AMapLocation aMapLocation) {
		    // The client is released on every callback, failed ones included, since only one fix
		    // is wanted; the location button builds a new one.
		    lastLocation = aMapLocation;
	        locationClient.stopLocation();
	        locationClient.onDestroy();
	        if (aMapLocation == null || aMapLocation.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
	            return;
	        }
            searchPoisNear(aMapLocation.getLatitude(), aMapLocation.getLongitude());
	        if (lastLocation!=null) {
	        	aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(lastLocation.getLatitude(),lastLocation.getLongitude())));
			}
    }

    @Override
	public void onMyLocationChange(Location aMapLocation) {
		// Also stops and releases the location client, then searches around the position the map
		// reports.
		locationClient.stopLocation();
		locationClient.onDestroy();
		searchPoisNear(aMapLocation.getLatitude(), aMapLocation.getLongitude());
    }

	@Override
	public void onPoiSearched(PoiResult poiResult, int i) {
		// A failed or empty response leaves the current list and map as they are.
		if (i != AMapException.CODE_AMAP_SUCCESS || poiResult == null) {
			return;
		}
		// Removes markers and overlays drawn on the map before the new list is shown.
		aMap.clear();
		showPois(poiResult.getPois());
	}

	/**
	 * The list is refilled on the calling thread and the adapter is touched only inside
	 * runOnUiThread. Example: 30 results plus a pinned place give 31 rows, the pinned place at
	 * index 0 and selected.
	 */
	public void showPois(ArrayList<PoiItem> data) {
		poiItems.clear();
		poiItems.addAll(data);
		if (selectedPoi != null) {
			poiItems.add(0, selectedPoi);
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
                selectedIndex = 0;

				// The adapter and its click listener are built once; later calls only update
				// selection and items.
				if(adapter == null) {
					adapter = new LocalSearchAdapter(LocationAroundActivity.this, poiItems);
					selectedIndex = 0;
					adapter.setSelectedPosition(selectedIndex);
					adapter.setOnItemClickListener(
							new LocalSearchAdapter.LocalSearchItemClickListener() {
						@Override
						public void onItemClick(View view, int pos) {
							// Highlights the tapped row and recentres the map on it while the list
							// stays as it is.
							selectedIndex = pos;
							searchOnCameraMove = false;
							aMap.moveCamera(CameraUpdateFactory.changeLatLng(
                                    new LatLng(poiItems.get(pos).getLatLonPoint().getLatitude(),
                                            poiItems.get(pos).getLatLonPoint().getLongitude())));

							adapter.setSelectedPosition(selectedIndex);
							adapter.updateItems(poiItems);
						}
					});
					recyclerView.setAdapter(adapter);
				} else {
					adapter.setSelectedPosition(selectedIndex);
					adapter.updateItems(poiItems);
				}

				// Each new list is shown from its top row, which is also the selected one.
				recyclerView.scrollVerticallyToPosition(0);
			}
		});
	}

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // Map and location client are released before the superclass teardown.
        mapView.onDestroy();
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
        super.onDestroy();
    }

	@Override
	public void onPoiItemSearched(PoiItem poiItem, int i) {

	}
}
