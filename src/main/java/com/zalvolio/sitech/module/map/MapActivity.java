/*
 * Shows the map layout: onCreate applies the window style before setting the content view, then
 * applies the status bar styling.
 */
package com.zalvolio.sitech.module.map;

import android.graphics.Color;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.MyLocationStyle;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.util.StatusBarUtils;

public class MapActivity extends BaseActivity {

    private MapView mapView;
    private AMap aMap = null;
    public AMapLocationClient locationClient = null;
    public AMapLocationClientOption locationOption = null;

    /**
     * The fill is blue at alpha 10 out of 255, almost transparent, while the stroke is a lighter
     * blue at alpha 180.
     */
    private static final int FILL_COLOR = Color.argb(10, 0, 0, 180);
    private static final int STROKE_COLOR = Color.argb(180, 3, 145, 255);
    private MyLocationStyle locationStyle;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindowStyle();
        setContentView(R.layout.activity_map);
        StatusBarUtils.applyStatusBar(this);
    }
}
