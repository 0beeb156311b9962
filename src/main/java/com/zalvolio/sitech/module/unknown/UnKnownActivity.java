package com.zalvolio.sitech.module.unknown;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.zalvolio.sitech.module.base.BaseActivity;

/**
 * Opened for the car functions of the bind screen that need a bound car: tells the user so.
 */
public class UnKnownActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("绑定车辆后可使用此功能");
        setContentView(text);
    }
}
