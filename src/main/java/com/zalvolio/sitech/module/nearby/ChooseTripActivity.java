/*
 * Lists the trips of the current car and opens TripFriendActivity for the trip the user taps.
 * onCreate wires the list and, only when CarInfoManager has car info, asks the NearbyTripPresenter
 * for trips by VIN. The presenter answers through onTripLoaded, which posts updateTrips to the
 * main thread. The list starts visible and is swapped for the no-data view when the answer is null
 * or empty.
 */
package com.zalvolio.sitech.module.nearby;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.carcontrol.CarInfoManager;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.adapter.NearbyTripAdapter;
import com.zalvolio.sitech.model.bean.NearbyTrip;
import com.zalvolio.sitech.module.base.BaseMvpActivity;
import com.zalvolio.sitech.presenter.NearbyTripPresenter;
import com.zalvolio.sitech.util.StatusBarUtils;

/**
 * 附近-选择行程
 */
public class ChooseTripActivity extends BaseMvpActivity<NearbyContract.Presenter> implements
        NearbyContract.View2, View.OnClickListener {
    private NearbyTripAdapter tripAdapter;
    /**
     * 行程装载器
     */
    private RecyclerView tripList;
    /**
     * 无数据view
     */
    private View noDataView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_trip);
        StatusBarUtils.initStatusBar(this);
        initTitleBar();
        initList();

        // With no car info no query is sent, and the list stays visible with no rows.
        if (CarInfoManager.getInstance().getCarInfo() != null) {
            presenter.queryTrip(CarInfoManager.getInstance().getCarInfo().getVin());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initTitleBar() {
        toolbarHelper.setTitleText(getResources().getString(R.string.choose_trip_title));
        toolbarHelper.setBackgroundRes(R.color.colorMainBlueBg);
        toolbarHelper.setLeftBackListener(view -> onBackClicked(view));
    }

    private void initList() {
        noDataView = findViewById(R.id.id_view_no_data);
        tripList = findViewById(R.id.id_rv_trip);
        // The adapter starts with no data; rows arrive only through updateTrips.
        tripAdapter = new NearbyTripAdapter(this, null);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        tripList.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        tripList.setAdapter(tripAdapter);
        tripAdapter.setOnItemClickListener(new NearbyTripAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int postion) {
                try {
                    // The tapped trip's start time, end time and VIN are passed under the keys
                    // startTime, endTime and vin; any exception while reading the item is caught
                    // and printed, so a bad position just does nothing.
                    Bundle bundle = new Bundle();
                    bundle.putLong("startTime", tripAdapter.getItem(postion).getStartTime());
                    bundle.putLong("endTime", tripAdapter.getItem(postion).getEndTime());
                    bundle.putString("vin", tripAdapter.getItem(postion).getVin());
                    jumpToActivityWithBundle(TripFriendActivity.class, bundle);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        });
        // A state of 1 shows the list and hides the empty view; any other value does the opposite.
        showListOrEmpty(1);
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void updateTrips(NearbyTrip nearbyTrip) {
        // A null answer, null data or an empty list shows the empty view; a non-empty list
        // replaces the adapter data and leaves the list visible as initList set it.
        if (nearbyTrip != null && nearbyTrip.getData() != null
                && nearbyTrip.getData().size() != 0) {
            tripAdapter.setDatas(nearbyTrip.getData());
        } else {
            showListOrEmpty(2);
        }
    }

    private void showListOrEmpty(int state) {
        if (1 == state) {
            tripList.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        } else {
            tripList.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected NearbyContract.Presenter createPresenter() {
        return new NearbyTripPresenter();
    }

    @Override
    public void onClick(View v) {
        // The switch has only a default case, so every click routed here does nothing.
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onTripLoaded(NearbyTrip nearbyTrip) {
        // updateTrips changes views, so it is posted through runOnUiThread rather than run
        // directly from the presenter callback.
        runOnUiThread(() -> updateTrips(nearbyTrip));
    }
}
