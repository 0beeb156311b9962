/*
 * Keeps four local flags for a demo car and flips one for each button tap, then redraws the button
 * group from them. Heater and cooler exclude each other. Other buttons only show a toast.
 */
package com.zalvolio.sitech.module.status;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.util.StatusBarUtils;
import com.zalvolio.sitech.view.CarControlButtonGroup;

import cn.talririx.library.common.view.ToastUtils;

import com.zalvolio.sitech.model.carcontrol.CarControlButtonId;

/**
 * 操作体验: the car-control buttons for a visitor without a bound car. A tap only switches the
 * shown state; no command is sent.
 */
public class CarControlExperienceActivity extends BaseActivity implements CarControlButtonGroup.OnItemClickListener {
    private CarControlButtonGroup buttonGroup;
    /**
     * The demo starts with doors and trunk locked and both climate modes off.
     */
    private boolean doorLocked = true;
    private boolean heaterOn = false;
    private boolean coolerOn = false;
    private boolean trunkLocked = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.applyStatusBar(this);
        setContentView(R.layout.activity_car_control_experience);
        titleBar.setTitleText("操作体验");
        titleBar.setLeftBackListener(v -> finish());
        buttonGroup = findViewById(R.id.id_car_control_experience_buttons);
        buttonGroup.setmItemClickListener(this);
        // Draws the starting state before any tap; later redraws go through loadData with the
        // current flags.
        buttonGroup.setData(CarControlButtonGroup.LAYOUT_TYPE_ZERO);
    }

    @Override
    public void onItemClick(String id) {
        if (CarControlButtonId.ID_DOOR.id.equals(id)) {
            doorLocked = !doorLocked;
        } else if (CarControlButtonId.ID_HEATER.id.equals(id)) {
            heaterOn = !heaterOn;
            coolerOn = false;
        } else if (CarControlButtonId.ID_COOLER.id.equals(id)) {
            coolerOn = !coolerOn;
            heaterOn = false;
        } else if (CarControlButtonId.ID_TRUNK.id.equals(id)) {
            trunkLocked = !trunkLocked;
        } else {
            ToastUtils.showText(this, "体验模式下不可用");
            // Returns before loadData, so the buttons keep their current state.
            return;
        }
        // The fifth flag is always false on this screen.
        buttonGroup.loadData(CarControlButtonGroup.LAYOUT_TYPE_ZERO, doorLocked, heaterOn, coolerOn, false, trunkLocked);
    }
}
