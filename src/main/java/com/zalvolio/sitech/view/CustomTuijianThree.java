/*
 * Shows up to three ad tiles, each a CustomTuijianTwoV taken from the inflated layout, and fills
 * them from a list of AdvV2 entries. initView keeps the three tiles in separate fields. setData
 * copies those fields into itemViews on every call and then binds the list entries by index.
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

public class CustomTuijianThree extends LinearLayout {
    private Context context;
    private CustomTuijianTwoV firstItem;
    private CustomTuijianTwoV secondItem;
    private CustomTuijianTwoV thirdItem;
    /**
     * Filled only at the start of setData, so it holds nulls until the first call.
     */
    private CustomTuijianTwoV [] itemViews = new CustomTuijianTwoV[3];
    public CustomTuijianThree(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Runs in every constructor, because setData copies the three fields set here and would find
     * nulls without them.
     */
    private void initView(Context context) {
        this.context = context;
        View root = LayoutInflater.from(context).inflate(R.layout.custom_tuijian_three, this);
        this.firstItem = root.findViewById(R.id.one);
        this.secondItem = root.findViewById(R.id.two);
        this.thirdItem = root.findViewById(R.id.three);
    }

    public void setData(List<AdvV2> data) {
        // Refilled on every call, so the array always matches the inflated tiles before the loop
        // indexes it.
        this.itemViews[0] = this.firstItem;
        this.itemViews[1] = this.secondItem;
        this.itemViews[2] = this.thirdItem;
        // A null or empty list, or a null entry, leaves the affected slots unchanged. Entry i
        // always goes to itemViews[i]; entries beyond the third are ignored.
        if (data == null || data.size() == 0) return;
        // Both bounds are needed: the list size stops a short list, and the array length keeps
        // index 3 from reaching past the array.
        for (int i = 0; i < data.size() && i < itemViews.length; i++) {
            AdvV2 adv = data.get(i);
            if (adv == null) continue;
            itemViews[i].setData(adv);
        }
    }

    public CustomTuijianThree(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomTuijianThree(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public CustomTuijianThree(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }
}
