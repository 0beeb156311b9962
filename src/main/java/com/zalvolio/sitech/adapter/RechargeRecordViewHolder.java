/*
 * Binds one item_emoney_info row to a RechargeList.Data record: business type name, order id,
 * creation date and a signed amount. Clicks are logged after the base class handles them.
 */
package com.zalvolio.sitech.adapter;

import android.util.Log;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import cn.lemon.view.adapter.BaseViewHolder;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.RechargeList;
import com.zalvolio.sitech.util.CalendarUtil;

class RechargeRecordViewHolder extends BaseViewHolder<RechargeList.Data> {

    private AppCompatTextView nameText;
    private AppCompatTextView dateText;
    private AppCompatTextView orderNoText;
    private AppCompatTextView moneyText;

    public RechargeRecordViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_emoney_info);
    }

    /**
     * The views are looked up here, and setData dereferences them, so this must have run before
     * any data is set.
     */
    @Override
    public void onInitializeView() {
        super.onInitializeView();
        nameText = findViewById(R.id.id_tv_name);
        orderNoText = findViewById(R.id.id_tv_orderno);
        dateText = findViewById(R.id.id_tv_date);
        moneyText = findViewById(R.id.id_tv_money);
    }

    @Override
    public void onItemViewClick(RechargeList.Data data) {
        super.onItemViewClick(data);
        Log.i("CardRecordHolder", "onItemViewClick");
    }

    @Override
    public void setData(RechargeList.Data data) {
        super.setData(data);
        if (data == null) {
            return;
        }
        nameText.setText(data.getBizTypeName());
        orderNoText.setText("订单号：" + data.getBizId());
        // createTime is read as a long through Long.valueOf and printed as year-month-day.
        dateText.setText(CalendarUtil.formatDate("yyyy-MM-dd", Long.valueOf(data.getCreateTime())));
        // Balance type 1 marks an outflow: a num of 50 shows as -50, and any other type shows +50.
        String flow = "+";
        if (data.getBalanceType() == 1) {
            flow = "-";
        }
        moneyText.setText(flow + data.getNum());
    }
}
