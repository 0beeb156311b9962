/*
 * Two-way switch between fast and slow options; the chosen side's text takes the selected color
 * and the other the unselected one. Taps on either row, or direct calls to selectFast and
 * selectSlow, recolor the texts and notify SwitchListener. Colors are loaded once at inflation and
 * shared by both methods.
 */
package com.zalvolio.sitech.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.zalvolio.sitech.R;

public class CustomSwitchBtn extends LinearLayout implements View.OnClickListener {


    private int selectedColor,unselectedColor;
    private RelativeLayout fastLayout,slowLayout;
    private AppCompatTextView fastText,slowText;
    private SwitchListener listener;

    public CustomSwitchBtn(Context context) {
        super(context);
        initView(context);
    }

    public CustomSwitchBtn(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomSwitchBtn(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public CustomSwitchBtn(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.custom_switch_btn, this);
        selectedColor = getResources().getColor(R.color.map_fragment_address);
        unselectedColor = getResources().getColor(R.color.station_info_unselected);
        fastLayout = findViewById(R.id.id_rl_fast);
        slowLayout = findViewById(R.id.id_rl_slow);
        fastText = findViewById(R.id.id_tv_fast);
        slowText = findViewById(R.id.id_tv_slow);

        fastLayout.setOnClickListener(this);
        slowLayout.setOnClickListener(this);
        // Fast is selected during construction, before any listener can be set, so this first
        // selection only recolors and sends no callback.
        selectFast();
    }

    /**
     * Nothing tracks the current side, so selecting the side already chosen recolors again and
     * fires the callback again.
     */
    public void selectFast(){
        fastText.setTextColor(selectedColor);
        slowText.setTextColor(unselectedColor);

        if (listener != null){
            listener.onFastSelected();
        }
    }

    public void selectSlow(){
        fastText.setTextColor(unselectedColor);
        slowText.setTextColor(selectedColor);

        if (listener != null){
            listener.onSlowSelected();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_rl_fast:
                selectFast();
                break;
            case R.id.id_rl_slow:
                selectSlow();
                break;
        }
    }

    public void setmOnMyClickListener(SwitchListener mOnMyClickListener) {
        listener = mOnMyClickListener;
    }

    public interface SwitchListener{
        void onSlowSelected();
        void onFastSelected();
    }
}
