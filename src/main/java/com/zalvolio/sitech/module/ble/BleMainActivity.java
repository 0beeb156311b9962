/*
 * Shows whether the current car is bound and, if it is, the last six VIN characters and a button
 * that syncs its bluetooth key again. The sync runs through the BleInfoConvert singleton; this
 * screen learns of a finished download from the view.refresh BleEvent, received on the main thread
 * while registered between onCreate and onDestroy. refreshView runs on each resume and on that
 * event, so the layout follows the current CarInfoManager state.
 */
package com.zalvolio.sitech.module.ble;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.carcontrol.CarInfoManager;

import cn.talririx.library.common.view.ToastUtils;

import com.zalvolio.sitechblelibrary.bean.BleEvent;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.util.DateUtils;
import com.zalvolio.sitech.util.StatusBarUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.util2.Logger2;

import common.StringUtils;

public class BleMainActivity extends BaseActivity {

    private RelativeLayout unbindCarLayout = null;
    private LinearLayout bleKeyLayout = null;
    private TextView carVinText = null, syncedText = null,
            syncButton = null;


    private void initViews() {
        unbindCarLayout = findViewById(R.id.id_relative_unbind_car);
        bleKeyLayout = findViewById(R.id.id_linear_Ble_Key);
        carVinText = findViewById(R.id.id_car_vin);
        syncButton = findViewById(R.id.id_tv_ble_key_sync);
        syncedText = findViewById(R.id.id_tv_ble_key_synced);
        syncButton.setOnClickListener(this);
    }


    private void initTitleBar() {
        toolbarHelper.setTitle(R.string.string_BleKey_Title);
        toolbarHelper.setLeftBackListener(view -> onBackClick(view));
    }


    private void onBackClick(View view) {
        finish();
    }


    /**
     * MAIN thread mode lets the handler touch views directly; only the refresh event name is acted
     * on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCallback(BleEvent bleEvent) {
        String eventName = bleEvent.getEventName();
        switch (eventName) {
            case "com.zalvolio.sitech.ble.view.refresh":
                refreshView();
                break;
            default:
                break;
        }
    }


    private void refreshView() {
        try {
            // An empty controlId means no car is bound, so only the unbind layout is shown.
            if (StringUtils.isEmpty(CarInfoManager.getInstance().getCarInfo().getControlId())) {
                unbindCarLayout.setVisibility(View.VISIBLE);
                bleKeyLayout.setVisibility(View.GONE);
            } else {
                unbindCarLayout.setVisibility(View.GONE);
                bleKeyLayout.setVisibility(View.VISIBLE);
                // isSyncing always returns false, so the sync button stays visible and the synced
                // label hidden.
                boolean isSynced = isSyncing();
                syncButton.setVisibility(isSynced ? View.GONE : View.VISIBLE);
                syncedText.setVisibility(isSynced ? View.VISIBLE : View.GONE);
                String carVin = CarInfoManager.getInstance().getCarInfo().getVin();
                // Long VINs are cut to their last six characters: a 17-character VIN keeps
                // characters 12 to 17.
                if (!StringUtils.isBlank(carVin) && carVin.length() > 6) {
                    carVin = carVin.substring(carVin.length() - 6);
                }
                carVinText.setText(carVin);
            }
        } catch (Exception ex) {
            Logger2.logException(ex);
        }

    }


    private boolean isSyncing() {
        return false;
    }


    private void startSync() {
        if (DateUtils.isNetworkAvailable(this)) {
            showLoadingWithMessage("蓝牙钥匙同步中");
            // Same sync as the car manager screen: drop the stored key and download it again.
            BleInfoConvert.getInstance().clearBleCache();
            // The download result arrives later through EventBus in BleInfoConvert, which posts
            // the refresh event this screen handles.
            BleInfoConvert.getInstance().checkBleKeyStatus();
        } else {
            ToastUtils.showText(this, getString(R.string.network_error2));
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.id_tv_ble_key_sync: {
                // Sync is offered only on devices that report Bluetooth Low Energy support through
                // PackageManager.
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                    startSync();
                } else {
                    Logger2.logDebug("ble", " device is not supported for BLE ");
                    ToastUtils.showText(this, "此手机不支持低功耗蓝牙");
                }
            }
            break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_key_main);
        StatusBarUtils.setStatusBar(this);
        initTitleBar();
        initViews();
        EventBus.getDefault().register(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Redrawing on resume picks up binding or key changes made on other screens.
        refreshView();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The guard skips unregistering when this screen is not registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
