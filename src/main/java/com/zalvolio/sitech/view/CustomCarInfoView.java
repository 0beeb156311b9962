/*
 * Shows the car's address and its distance from the map's last known location. setData reads the
 * address from the given bean. The coordinates come from CarInfoManager's current car info
 * instead, whose latitude and longitude strings are parsed. The constructors only inflate the
 * layout and bind the two text views.
 */
package com.zalvolio.sitech.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.fragment.MapFragment;
import com.zalvolio.sitech.model.bean.CarBeanV2;
import com.zalvolio.sitech.util.MapUtils;

import app.carcontrol.CarInfoManager;

/**
 * 地图详情页-车本信息
 */
public class CustomCarInfoView extends LinearLayout {

    private AppCompatTextView locationText;
    private AppCompatTextView distanceText;

    public CustomCarInfoView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.custom_car_info_view, this);
        locationText = findViewById(R.id.id_tv_location);
        distanceText = findViewById(R.id.id_tv_distance);
    }

    public CustomCarInfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomCarInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public CustomCarInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public void setData(CarBeanV2 bean) {
        // A null bean leaves both texts unchanged.
        if (bean == null) {
            return;
        }
        try {
            // Prefixes the address with a string resource. If a nested object here is null, the
            // outer catch handles it and the distance text is not updated.
            locationText.setText(getResources().getString(R.string.map_fragment_car_location) + bean.getVehicleStat().position.getAddress());
            // The coordinates default to 0, so after a failed parse the distance is measured to
            // latitude 0, longitude 0.
            double lat = 0;
            double lon = 0;

            // The inner try keeps a parse failure from skipping the distance update below.
            try {
                lat = Double.parseDouble(CarInfoManager.getInstance().getCarInfo().getVehicleStat().position.getGlat());
                lon = Double.parseDouble(CarInfoManager.getInstance().getCarInfo().getVehicleStat().position.getGlng());
            } catch (Exception e) {
                e.printStackTrace();
            }
            String distance = "";
            // Without a last location the distance text is set to empty.
            if (MapFragment.lastLocation != null) {
                distance = MapUtils.calculateDistanceText(MapFragment.lastLocation.getLatitude(), MapFragment.lastLocation.getLongitude(), lat, lon);
            }
            distanceText.setText(distance);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
