/*
 * Four-slot recommendation block whose slots are CustomTuijianTwoV children from the inflated
 * layout. setData copies entries into slots by position and skips null entries, so those slots
 * keep earlier content.
 */
package com.zalvolio.sitech.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.adv_recommend.AdvV2;

import java.util.List;

public class CustomTuijianFour extends LinearLayout {


    private Context context;
    /**
     * Fixed size of four; slot order matches the ids one through four.
     */
    private CustomTuijianTwoV[] items = new CustomTuijianTwoV[4];

    public CustomTuijianFour(Context context) {
        super(context);
        initView(context);
    }

    public CustomTuijianFour(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomTuijianFour(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public CustomTuijianFour(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.custom_tuijian_four, this);
        items[0] = findViewById(R.id.one);
        items[1] = findViewById(R.id.two);
        items[2] = findViewById(R.id.three);
        items[3] = findViewById(R.id.four);
    }

    /**
     * Entry i feeds slot i, so a list of more than four entries fails with an array index error. A
     * null or empty list leaves all slots as they were, and a list of two updates only the first
     * two.
     */
    public void setData(List<AdvV2> advList) {
        if (advList != null && advList.size() != 0) {
            for (int i = 0; i < advList.size(); i++) {
                AdvV2 advV2 = advList.get(i);
                if (advV2 != null) {
                    items[i].setData(advV2);
                }
            }
        }
    }
}
