/*
 * A filter panel that inflates a layout holding a container of condition groups plus close, clear
 * and confirm controls, and forwards those three clicks to an OnFilterActionListener. setData
 * rebuilds the container with one CustomChargeStationItem per Condition.Data. It wires each item's
 * adapter so that a tap flips that condition's selected flag. The selection lives in the
 * Condition.Content objects themselves; the panel keeps no copy of it.
 */
package com.zalvolio.sitech.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.adapter.ConditionAdapter;
import com.zalvolio.sitech.model.bean.Condition;

import java.util.List;

public class CustomFilterView extends LinearLayout implements View.OnClickListener {

    /**
     * The container that holds one item view per condition group; setData empties and refills it.
     */
    public LinearLayout conditionLayout;
    private RelativeLayout rootLayout;
    private AppCompatImageView closeIcon;
    private RelativeLayout clearLayout;
    private RelativeLayout sureLayout;
    private OnFilterActionListener listener;
    /**
     * Kept so that setData can construct item views after construction has finished.
     */
    private Context context;

    public CustomFilterView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.custom_charge_station_view, this);
        conditionLayout = findViewById(R.id.id_llayout_condition);
        rootLayout = findViewById(R.id.id_rl_root);
        // The root gets this listener too, but onClick has no case for its id, so a tap there is
        // consumed and does nothing.
        rootLayout.setOnClickListener(this);
        closeIcon = findViewById(R.id.id_iv_close);
        clearLayout = findViewById(R.id.id_rl_clear);
        sureLayout = findViewById(R.id.id_rl_sure);
        closeIcon.setOnClickListener(this);
        clearLayout.setOnClickListener(this);
        sureLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive before a listener is set are dropped.
        if (listener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.id_iv_close:
                listener.onClose();
                break;
            case R.id.id_rl_clear:
                listener.onClear();
                break;
            case R.id.id_rl_sure:
                listener.onSure();
                break;
            default:
                break;
        }
    }

    public void setData(List<Condition.Data> dataList) {
        // A null list leaves the existing items in place, while an empty list removes them all.
        if (dataList == null) {
            return;
        }

        if (conditionLayout != null) {
            conditionLayout.removeAllViews();
        }

        // Each item gets its own click listener that captures that item, so pos indexes into the
        // adapter of the group that was tapped.
        for (Condition.Data data : dataList) {
            CustomChargeStationItem item = new CustomChargeStationItem(context);
            item.setItemData(data.getName(), data.getList());
            conditionLayout.addView(item);
            item.adapter.setOnItemClickListener(new ConditionAdapter.OnConditionItemClickListener() {

                @Override
                public void onItemClick(View view, int pos) {
                    // toggle the selection state of the clicked condition
                    Condition.Content t = (Condition.Content) item.adapter.getItem(pos);
                    // A null entry at pos is ignored.
                    if (t == null) {
                        return;
                    }
                    // Any value other than 1 counts as unselected, so 0 or 2 both become 1, and 1
                    // becomes 0.
                    if (t.getSelected() == 1) {
                        t.setSelected(0);
                    } else {
                        t.setSelected(1);
                    }
                    item.adapter.setItem(t, pos);
                }
            });
        }
    }

    /**
     * set click action listener
     */
    public void setOnMyClickListener(OnFilterActionListener onMyClickListener) {
        listener = onMyClickListener;
    }

    /**
     * The callback for the three panel actions; each one fires only when its own control is
     * clicked and a listener is set.
     */
    public interface OnFilterActionListener {
        void onSure();

        void onClear();

        void onClose();
    }


    public CustomFilterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomFilterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public CustomFilterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }
}
