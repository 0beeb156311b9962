/*
 * The same fee card as CustomFeeItem, inflating the same layout, but bound to the alternate idle
 * fields of Detail.Data through an AlternateFeeAdapter. setFeeData updates the title, then the
 * reservation-fee line and the list only when data is present.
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
import com.zalvolio.sitech.adapter.AlternateFeeAdapter;
import com.zalvolio.sitech.model.bean.Detail;

public class CustomFeeItemSlow extends LinearLayout {

    private RecyclerView recyclerView;
    private AppCompatTextView titleView;
    private AppCompatTextView orderView;
    private String title;
    private Detail.Data data;
    public AlternateFeeAdapter adapter;

    public CustomFeeItemSlow(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.custom_fee_item, this);
        recyclerView = findViewById(R.id.id_rv);
        titleView = findViewById(R.id.id_tv_title);
        titleView.setText(title);
        orderView = findViewById(R.id.id_tv_order);
        // The adapter is built with null data; rows are supplied later by setFeeData.
        adapter = new AlternateFeeAdapter(context, null);
        recyclerView.setAdapter(adapter);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setFeeData(String title, Detail.Data mDetailData) {
        this.title = title;
        this.data = mDetailData;
        titleView.setText(title);
        // With null data only the title changes. The reservation text and the list's visibility
        // stay as they were, unlike CustomFeeItem, which hides the list in that case.
        if (data != null) {
            orderView.setText("预约费：" + mDetailData.getAlternateIdleReservationFee() + "元/次");
            // A null or empty alternate fee list hides the list. A non-empty one is given to the
            // adapter before the view is made visible.
            if (data.getAlternateIdleFee() != null && data.getAlternateIdleFee().size() != 0) {
                adapter.setData(data.getAlternateIdleFee());
                recyclerView.setVisibility(VISIBLE);
            } else {
                recyclerView.setVisibility(GONE);
            }
        }

    }

    public CustomFeeItemSlow(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomFeeItemSlow(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public CustomFeeItemSlow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }
}
