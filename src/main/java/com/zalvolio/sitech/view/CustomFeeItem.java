/*
 * A compound view that inflates a fee card with a title, a reservation-fee line and a vertical
 * list, and fills them from a Detail.Data through setFeeData. The list's DirectFeeAdapter is
 * created at construction and is public so callers can reach it. setFeeData gives it the direct
 * idle fee list, and hides the list when there is nothing to show.
 */
package com.zalvolio.sitech.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.adapter.DirectFeeAdapter;
import com.zalvolio.sitech.model.bean.Detail;

public class CustomFeeItem extends LinearLayout {

    private RecyclerView recyclerView;
    private AppCompatTextView titleView;
    private AppCompatTextView orderView;
    private String title;
    private Detail.Data data;
    public DirectFeeAdapter adapter;

    public CustomFeeItem(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.custom_fee_item, this);
        recyclerView = findViewById(R.id.id_rv);
        titleView = findViewById(R.id.id_tv_title);
        // The title field is still null here, since only setFeeData sets it, so the title view
        // starts without text.
        titleView.setText(title);
        orderView = findViewById(R.id.id_tv_order);
        // The adapter is built with null data and is filled later through setFeeData.
        adapter = new DirectFeeAdapter(context, null);
        recyclerView.setAdapter(adapter);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setFeeData(String title, Detail.Data mDetailData) {
        this.title = title;
        this.data = mDetailData;
        titleView.setText(title);
        // With null data, the reservation line keeps its previous text while the title is still
        // updated.
        if (this.data != null) {
            // If the getter yields 5, the line reads 预约费：5元/次.
            orderView.setText("预约费：" + mDetailData.getDirectIdleReservationFee() + "元/次");
        }
        // Null data, a null list and an empty list all hide the list. Only a non-empty list is
        // handed to the adapter and shown.
        if (this.data != null && this.data.getDirectIdleFee() != null && this.data.getDirectIdleFee().size() != 0) {
            recyclerView.setVisibility(VISIBLE);
            adapter.setData(this.data.getDirectIdleFee());
        } else {
            recyclerView.setVisibility(GONE);
        }
    }

    public CustomFeeItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomFeeItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public CustomFeeItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }
}
