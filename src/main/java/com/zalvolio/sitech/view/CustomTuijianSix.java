/*
 * Shows six ad tiles from one inflated layout and fills them from a list of AdvV2 entries: five
 * CustomTuijianTwoV tiles held in an array, plus a sixth CustomTuijianOne tile. Every constructor
 * calls initView, so all six tile references exist before setData can run.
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

public class CustomTuijianSix extends LinearLayout {
    private Context context;
    /**
     * Entries 0 to 4 of the list go to these tiles by matching index.
     */
    private CustomTuijianTwoV[] itemViews = new CustomTuijianTwoV[5];
    private CustomTuijianOne sixthItem;

    public CustomTuijianSix(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        View root = LayoutInflater.from(context).inflate(R.layout.custom_tuijian_six, this);
        this.itemViews[0] = root.findViewById(R.id.one);
        this.itemViews[1] = root.findViewById(R.id.two);
        this.itemViews[2] = root.findViewById(R.id.three);
        this.itemViews[3] = root.findViewById(R.id.four);
        this.itemViews[4] = root.findViewById(R.id.five);
        this.sixthItem = root.findViewById(R.id.six);
    }

    /**
     * Null entries are skipped and leave their tile unchanged. The first non-null entry at index 5
     * or later fills the sixth tile and ends the loop. With [a, b, c, d, e, null, f], tiles one to
     * five show a to e, index 5 is skipped, and f fills the sixth tile. A shorter list leaves the
     * later tiles unchanged.
     */
    public void setData(List<AdvV2> data) {
        if (data == null || data.size() == 0) return;
        for (int i = 0; i < data.size(); i++) {
            AdvV2 adv = data.get(i);
            if (adv == null) continue;
            if (i >= 5) {
                sixthItem.setData(adv);
                return;
            }
            itemViews[i].setData(adv);
        }
    }

    public CustomTuijianSix(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomTuijianSix(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public CustomTuijianSix(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }
}
