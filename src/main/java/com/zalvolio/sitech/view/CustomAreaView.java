/*
 * Implements a two-step province-then-city picker with two tabs, each backed by its own
 * RecyclerView. The host supplies both lists through setProvinceData and setCityData. Picking a
 * province writes its name into the province tab, shows the city tab, switches to the city list
 * and reports the choice. Picking a city writes its name and reports it. The confirm button
 * reports an empty string. Every callback goes to the AreaSelectListener, which may be null and is
 * checked before each call.
 */
package com.zalvolio.sitech.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.adapter.AreaAdapter;
import com.zalvolio.sitech.adapter.SelectableAreaAdapter;
import com.zalvolio.sitech.model.bean.AreaInfo;

import java.util.List;

/**
 * 两级 省，市选择view
 */
public class CustomAreaView extends LinearLayout implements View.OnClickListener {
    private Context context;
    private AppCompatTextView provinceText;
    private AppCompatTextView cityText;
    private RecyclerView provinceList;
    private RecyclerView cityList;
    /**
     * Both adapters start with null data, so the lists stay empty until setProvinceData or
     * setCityData supplies items.
     */
    private SelectableAreaAdapter provinceAdapter;
    private AreaAdapter cityAdapter;
    private View provinceLine;
    private View cityLine;
    private AreaSelectListener listener;

    public CustomAreaView(Context context) {
        super(context);
        initView(context);
    }

    public CustomAreaView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomAreaView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public CustomAreaView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.custom_area_view, this);
        provinceText = findViewById(R.id.id_tv_province);
        cityText = findViewById(R.id.id_tv_city);
        provinceText.setOnClickListener(this);
        cityText.setOnClickListener(this);
        provinceLine = findViewById(R.id.id_province_line);
        cityLine = findViewById(R.id.id_city_line);
        findViewById(R.id.id_tv_sure).setOnClickListener(this);
        provinceList = findViewById(R.id.id_rv_province);
        cityList = findViewById(R.id.id_rv_city);
        provinceList.setOnClickListener(this);
        cityList.setOnClickListener(this);

        provinceAdapter = new SelectableAreaAdapter(this.context, null);
        provinceList.setAdapter(provinceAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false);
        provinceList.setLayoutManager(linearLayoutManager);

        cityAdapter = new AreaAdapter(this.context, null);
        cityList.setAdapter(cityAdapter);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false);
        cityList.setLayoutManager(linearLayoutManager1);

        // Runs when a province row is clicked. The steps after the try block still run if reading
        // the item fails there.
        provinceAdapter.setOnAreaSelectListener(new SelectableAreaAdapter.AreaSelectListener() {
            @Override
            public void onItemClick(View view, int postion) {
                try {
                    provinceText.setText(provinceAdapter.getItem(postion).getAreaName());
                    // The city tab is made visible here, on the first province selection.
                    cityText.setVisibility(VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Moves straight to the city list so the user continues with the second step.
                switchList(false);
                if (listener != null) {
                    // The host receives the chosen province here; this class fills the city list
                    // only when setCityData is called.
                    listener.onProvinceSelected(provinceAdapter.getItem(postion));
                }

            }

            @Override
            public void onCleared() {

            }
        });
        // Choosing a city updates the city tab and notifies the host, but does not switch lists or
        // confirm.
        cityAdapter.setOnAreaItemListener(new AreaAdapter.AreaItemListener() {
            @Override
            public void onItemClick(View view, int postion) {
                try {
                    cityText.setText(cityAdapter.getItem(postion).getAreaName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (listener != null) {
                    listener.onCitySelected(cityAdapter.getItem(postion));
                }
            }

            @Override
            public void onCleared() {

            }
        });
    }

    /**
     * 省市列表切换显示
     *
     * @param isProvince true显示省 false 显示市
     */
    private void switchList(boolean isProvince) {
        // The two lists always toggle together: one is GONE while the other is VISIBLE. The
        // underline of the inactive tab is INVISIBLE, so it keeps its space and the tabs do not
        // shift.
        if (isProvince) {
            provinceList.setVisibility(VISIBLE);
            cityList.setVisibility(GONE);
            provinceLine.setVisibility(VISIBLE);
            cityLine.setVisibility(INVISIBLE);
        } else {
            provinceList.setVisibility(GONE);
            cityList.setVisibility(VISIBLE);
            provinceLine.setVisibility(INVISIBLE);
            cityLine.setVisibility(VISIBLE);
        }
    }

    public List<AreaInfo.Data> getProvinceData() {
        return provinceAdapter.getDatas();
    }

    public void setProvinceData(List<AreaInfo.Data> datas) {
        provinceAdapter.updateData(datas);
    }

    public void setCityData(List<AreaInfo.Data> datas) {
        cityAdapter.updateData(datas);
    }

    @Override
    public void onClick(View v) {
        // The two list views also register this listener, but their ids match no case, so clicks
        // on them do nothing.
        switch (v.getId()) {
            case R.id.id_tv_sure:
                if (listener != null) {
                    // Confirm always passes an empty string; the host has to use the selections it
                    // received earlier.
                    listener.onConfirm("");
                }
                break;
            case R.id.id_tv_province:
                switchList(true);
                break;
            case R.id.id_tv_city:
                switchList(false);
                break;
        }
    }

    public void setMyOnClickListener(AreaSelectListener listener) {
        this.listener = listener;
    }

    //---------------------------------------------接口------------------------------------------------------------------
    public interface AreaSelectListener {

        void onConfirm(String addr);

        void onProvinceSelected(AreaInfo.Data address);

        void onCitySelected(AreaInfo.Data address);

        void onCancel();
    }

}
