/*
 * Shows a titled grid of Condition.Content entries, three per row, through a ConditionAdapter.
 * Constructors build the grid with no title and no list. setItemData supplies both later and hands
 * the list to the same adapter instance.
 */
package com.zalvolio.sitech.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.adapter.ConditionAdapter;
import com.zalvolio.sitech.model.bean.Condition;

import java.util.List;

public class CustomChargeStationItem extends LinearLayout {
    /**
     * Stays null until setItemData, and is kept only to pass to the adapter.
     */
    private List<Condition.Content> contents;
    private RecyclerView operatorList;
    private String title;
    /**
     * Public, so callers can reach the adapter directly. setItemData updates this instance rather
     * than replacing it.
     */
    public ConditionAdapter adapter;
    private AppCompatTextView titleView;

    public CustomChargeStationItem(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.custom_charge_station_item, this);
        this.operatorList = findViewById(R.id.id_rv_operators);
        this.titleView = findViewById(R.id.id_tv_title);
        // The title is still null at this point because constructors run initView before any
        // setItemData, so the label starts with no text.
        this.titleView.setText(this.title);
        // The adapter is created with the list as it is now, which is null during construction.
        this.adapter = new ConditionAdapter(context, this.contents);
        this.operatorList.setAdapter(this.adapter);
        // Stops the grid from scrolling on its own, leaving that to an enclosing scrolling parent.
        this.operatorList.setNestedScrollingEnabled(false);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);

        this.operatorList.setLayoutManager(gridLayoutManager);
    }

    public void setItemData(String title, List<Condition.Content> list) {
        this.title = title;
        this.contents = list;
        this.titleView.setText(title);
        // The new list reaches the grid only through updateData, since the adapter was created
        // with the old reference.
        this.adapter.updateData(this.contents);
    }

    public CustomChargeStationItem(Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    public CustomChargeStationItem(Context context, @Nullable AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initView(context);
    }

    public CustomChargeStationItem(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        initView(context);
    }
}
