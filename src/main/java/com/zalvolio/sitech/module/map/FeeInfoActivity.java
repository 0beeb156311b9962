/*
 * Shows the fee details of a station whose JSON arrives under
 * ChargeStationInfoActivity.KEY_STATION_INFO. After decoding it, onCreate builds the content
 * column in code: a fast-charging fee item, a 10dp spacer in the fee background colour, and a
 * slow-charging fee item, each given the same station detail.
 */
package com.zalvolio.sitech.module.map;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.Detail;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.util.ScreenUtils;
import com.zalvolio.sitech.util.StatusBarUtils;
import com.zalvolio.sitech.view.CustomFeeItem;
import com.zalvolio.sitech.view.CustomFeeItemSlow;

public class FeeInfoActivity extends BaseActivity {
    private LinearLayout container;
    private Detail.Data stationDetail;

    private void initTitleBar() {
        toolbarHelper.setTitle(R.string.fee_info_title);
        toolbarHelper.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Items are appended to the container in call order, so the fast item sits above the spacer
     * and the slow item; this must run after stationDetail is decoded, since both items receive it
     * here.
     */
    private void initFeeItems() {
        container = findViewById(R.id.id_llayout_content);
        CustomFeeItem customFeeItem = new CustomFeeItem(this);
        customFeeItem.setFeeData(getResources().getString(R.string.station_info_fast), stationDetail);
        container.addView(customFeeItem);

        TextView tv = new TextView(this);
        tv.setBackgroundColor(getResources().getColor(R.color.fee_info_bg));
        // dp2px turns the 10dp spacer height into pixels for this screen's density.
        tv.setHeight(ScreenUtils.dp2px(this, 10));
        container.addView(tv);

        CustomFeeItemSlow customFeeItemSlow = new CustomFeeItemSlow(this);
        container.addView(customFeeItemSlow);
        customFeeItemSlow.setFeeData(getResources().getString(R.string.station_info_slow), stationDetail);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fee_info);
        StatusBarUtils.applyStatusBar(this);
        initTitleBar();
        // Without extras the exception is only logged and both items receive a null
        // stationDetail.
        final Bundle bundle = getIntent().getExtras();
        try {
            Gson gson = new Gson();
            stationDetail = gson.fromJson(bundle.getString(ChargeStationInfoActivity.KEY_STATION_INFO),
                    Detail.Data.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initFeeItems();
    }
}
