/*
 * Picks one fragment from the intent's "type" extra and the car model, and puts it in the content
 * area.
 */
package com.zalvolio.sitech.module.status;

import android.os.Bundle;

import com.zalvolio.sitech.fragment.CarDoorTireFragment;
import com.zalvolio.sitech.fragment.CarStatusFragment;
import com.zalvolio.sitech.fragment.ChargeManagerFragment;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.util.FragmentUtils;
import com.zalvolio.sitech.util.StatusBarUtils;

import app.carcontrol.CarInfoManager;

/**
 * Car status screen. Extra "type" 1 shows charging, anything else the doors and tyres (the Aev
 * model has its own page).
 */
public class CarStatusMainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs on every creation, whether or not savedInstanceState holds a restored state, so the
        // chosen fragment is replaced in again each time.
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBar(this);
        // Checked before the model, so type 1 opens charging even for an Aev car. A missing extra
        // reads as 0 and falls through to the model check.
        if (getIntent().getIntExtra("type", 0) == 1) {
            FragmentUtils.replaceFragment(this, android.R.id.content, new ChargeManagerFragment());
        } else if (CarInfoManager.getInstance().isAevsCar()) {
            FragmentUtils.replaceFragment(this, android.R.id.content, new CarDoorTireFragment());
        } else {
            FragmentUtils.replaceFragment(this, android.R.id.content, new CarStatusFragment());
        }
    }
}
