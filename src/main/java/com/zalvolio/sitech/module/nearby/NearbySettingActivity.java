/*
 * Shows one on/off switch for the lat_fl_invisible_app setting and keeps it in step with a
 * presenter. onCreate asks the presenter for the setting, onSettingLoaded maps the returned value
 * to the switch image, and a tap sends the opposite value through updateSetting. isOpen mirrors
 * what the switch shows, while pendingOpen holds the value last sent, which becomes the shown
 * state only when onSettingUpdated arrives. Both presenter callbacks apply their changes through
 * runOnUiThread.
 */
package com.zalvolio.sitech.module.nearby;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.NearbySettingBean;
import com.zalvolio.sitech.module.base.BaseMvpActivity;
import com.zalvolio.sitech.presenter.NearbySettingPresenter;
import com.zalvolio.sitech.util.StatusBarUtils;

import common.StringUtils;

public class NearbySettingActivity extends BaseMvpActivity<NearbySettingContract.NearbySettingPresenter> implements NearbySettingContract.NearbySettingView, View.OnClickListener {

    private ImageView switchView;
    /**
     * State the switch currently shows; it decides which value the next tap sends.
     */
    private boolean isOpen;
    /**
     * Value the last tap asked for, read back by onSettingUpdated.
     */
    private boolean pendingOpen;

    private void initTitleBar() {
        titleBar.setTitleText(getResources()
                .getString(R.string.nearby_setting_title));
        titleBar.setBackgroundRes(R.color.colorMainBlueBg);
        titleBar.setLeftBackListener(v -> onBackClick(v));
    }

    private void initViews() {
        switchView = findViewById(R.id.id_iv_switch);
        switchView.setOnClickListener(this);
        // The switch starts closed, and it stays closed if the load returns null or no data.
        setSwitchState(false);

    }

    private void onBackClick(View v) {
        finish();
    }

    private void applySettingData(NearbySettingBean nearbySettingBean) {
        // Only the exact string "1" opens the switch; null, empty, "0" or any other text closes
        // it.
        if (!StringUtils.isEmpty(nearbySettingBean.getData().getLat_fl_invisible_app())
                && "1".equals(nearbySettingBean.getData().getLat_fl_invisible_app())) {
            setSwitchState(true);
        } else {
            setSwitchState(false);
        }
    }

    private void setSwitchState(boolean open) {
        this.isOpen = open;
        if (open) {
            switchView.setImageResource(R.drawable.nearby_setting_open);
        } else {
            switchView.setImageResource(R.drawable.nearby_setting_close);
        }
    }

    @Override
    public void onSettingLoaded(final NearbySettingBean nearbySettingBean) {
        if (nearbySettingBean == null || nearbySettingBean.getData() == null) {
            return;
        }
        runOnUiThread(() -> applySettingData(nearbySettingBean));
    }

    @Override
    public void onSettingUpdated(NearbySettingBean nearbySettingBean) {
        // The switch shows the last sent value only after the presenter reports the update, and the
        // returned bean is not read.
        runOnUiThread(() -> setSwitchState(pendingOpen));
    }

    @Override
    protected NearbySettingContract.NearbySettingPresenter createPresenter() {
        return new NearbySettingPresenter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_iv_switch:
                // isOpen is not flipped here, so a second tap before onSettingUpdated arrives
                // sends the same value again.
                pendingOpen = !isOpen;
                if (isOpen) {
                    presenter.updateSetting("0");
                } else {
                    presenter.updateSetting("1");
                }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_setting);
        StatusBarUtils.initStatusBar(this);
        initTitleBar();
        initViews();
        // This key is the same field whose value applySettingData reads from the response.
        presenter.querySetting("lat_fl_invisible_app");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
