/*
 * Shows two ad tiles side by side, left and right, inflated from one layout. setData fills them
 * from a list of AdvV2 entries.
 */
package com.zalvolio.sitech.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.adv_recommend.AdvV2;

import java.util.List;

public class CustomTuijianTwo extends LinearLayout {

    private Context context;

    private CustomTuijianTwoV leftItem;
    private CustomTuijianTwoV rightItem;

    public CustomTuijianTwo(Context context) {
        super(context);
        this.initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        View root = LayoutInflater.from(context).inflate(R.layout.custom_tuijian_two, this);
        this.leftItem = root.findViewById(R.id.id_two_left);
        this.rightItem = root.findViewById(R.id.id_two_right);
    }

    /**
     * Index 0 goes to the left tile, and every later non-null entry goes to the right tile, so the
     * last one wins. With [a, b, c], the right tile is set to b and then to c. If index 0 is null,
     * the left tile stays as it was. A null or empty list changes nothing.
     */
    public void setData(List<AdvV2> data) {
        if (data == null || data.size() == 0) return;
        for (int i = 0;i < data.size(); i++) {
            AdvV2 adv = data.get(i);
            if (adv == null) continue;
            if (i == 0) {
                this.leftItem.setData(adv);
            } else {
                this.rightItem.setData(adv);
            }
        }
    }

    public CustomTuijianTwo(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    public CustomTuijianTwo(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView(context);
    }

    public CustomTuijianTwo(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.initView(context);
    }
}
