/*
 * Shows live charging status from cached car data: state of charge, remaining time, voltage,
 * current and whether charging is running. On create it binds views, fills them from
 * CarInfoManager, registers for EventBus and asks the presenter to load; each car_status_mqtt_0
 * event re-reads the cache. While charging, a self-reposting runnable sweeps a ClipDrawable cover
 * over the battery image. The close button opens a confirm dialog whose OK calls stopCharging, and
 * the presenter reports back through showCloseButton and onChargeFinished.
 */
package com.zalvolio.sitech.module.battery;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talririx.library.common.view.CommonDialog;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.CarBeanV2;
import com.zalvolio.sitech.module.MessageEvent.DataMessageEvent;
import com.zalvolio.sitech.module.base.BaseMvpActivity;
import com.zalvolio.sitech.presenter.BatteryPresenter;
import com.zalvolio.sitech.util.CalendarUtil;
import com.zalvolio.sitech.view.CircleRangeChargeView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.carcontrol.CarInfoManager;
import app.util2.Logger2;
import common.StringUtils;

public class ChargeActivity extends BaseMvpActivity<BatteryContract.Presenter> implements BatteryContract.View2, View.OnClickListener {

    private ImageView coverImage;
    private ImageView animationImage;
    private TextView statusText;
    private AnimationDrawable chargeAnimation;
    private CircleRangeChargeView progressView;
    private TextView percentText;
    private TextView percentTipText;
    private TextView closeButton;
    /**
     * Animation position from 0 to 100; it starts at 0, so the first tick jumps to 100 and then
     * counts down.
     */
    private int chargePercent = 0;
    private TextView remainTimeText;
    private TextView voltageText;
    private TextView currentText;
    private TextView statusTip;

    @Override
    public void openPage(Class page) {

    }

    /**
     * Maps a percent onto ClipDrawable's 0 to 10000 level using integer math before the float
     * return: 50% gives (303 + 258) * 10000 / 1125 = 4986, 0% gives 2293 and 100% gives 7680, so
     * the visible part never drops below the start offset.
     */
    private float computeProgressLevel(int percent, int maxPixel, int orgPixel, int startPixel) {
        //Clip level, in the range 0 (no drawable is visible) to 10,000 (entire drawable is visible).
        //如果x是当前实际充电百分比，最大宽度是606，图片真实宽度是1125，x%在图片占的百分比是0-1的百分比，剪切计算时要乘以10000。
        return (percent * maxPixel / 100 + startPixel) * 10000 / orgPixel;
    }

    @Override
    public void showStopDialog() {
        // A new dialog is built on each call; OK stops charging through the presenter before
        // dismissing, and cancel just closes it.
        CommonDialog dialog = new CommonDialog(this);
        dialog.setContentText("确定要结束充电？");
        dialog.setOkButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.stopCharging();
                dialog.dismiss();
            }
        });
        dialog.showCancelButton();
        dialog.showIfHidden();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_tv_close_charge:
                showStopDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Ticks about every 16 ms, stepping the cover one percent down and wrapping from 0 back to
     * 100, so one full sweep takes about 101 ticks.
     */
    private Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            // The cover image's drawable must be a ClipDrawable, or this cast throws on the UI
            // thread.
            ClipDrawable clipDrawable = (ClipDrawable) coverImage.getDrawable();
            if (chargePercent == 0) {
                chargePercent = 100;
            } else {
                chargePercent--;
            }
            float realLevel = computeProgressLevel(chargePercent, 606, 1125, 258);
            clipDrawable.setLevel(new Float(realLevel).intValue());
            // Clearing pending copies before reposting keeps at most one queued tick, even when
            // refreshBatteryInfo posts the runnable again on each charging update.
            coverImage.removeCallbacks(animationRunnable);
            coverImage.postDelayed(animationRunnable, 16);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge);
        initTitleBar();
        // Views must be bound before the event registration and loadData, because the event
        // handler and the presenter callbacks write to them.
        initViews();
        EventBus.getDefault().register(this);
        presenter.loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (chargeAnimation != null) {
            chargeAnimation.stop();
        }
        // Stops the repost chain and undoes the registration from onCreate, so no tick or event
        // reaches a destroyed activity.
        coverImage.removeCallbacks(animationRunnable);
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected BatteryContract.Presenter createPresenter() {
        return new BatteryPresenter();
    }

    private void initTitleBar() {
        titleBar.setTitle(getResources().
                getString(R.string.charge_title));
        titleBar.setLeftBackListener(this::onBackClick);
    }

    private void onBackClick(View v) {
        finish();
    }

    private void initViews() {
        statusText = findViewById(R.id.id_tv_charge_status);
        animationImage = findViewById(R.id.id_iv_animation);
        coverImage = findViewById(R.id.id_iv_animation_cover);
        progressView = findViewById(R.id.progress);
        percentText = findViewById(R.id.progress_text);
        percentTipText = findViewById(R.id.progress_text_tip);
        closeButton = findViewById(R.id.id_tv_close_charge);
        closeButton.setOnClickListener(this);
        remainTimeText = findViewById(R.id.id_tv_remain_time);
        voltageText = findViewById(R.id.id_tv_voltage);
        currentText = findViewById(R.id.id_tv_current);
        // Fills the views from the cached car info at once, before any MQTT event arrives.
        refreshBatteryInfo();
    }

    private void refreshBatteryInfo() {
        CarBeanV2 carData = CarInfoManager.getInstance().getCarInfo();
        if (null != carData) {
            // One try covers every read, so a null anywhere in the vehicle-state chain skips the
            // remaining updates and leaves those views as they were.
            try {
                String percent = carData.getVehicleStat().getBattery().getStateOfCharge();
                progressView.setValueWithAnim(percent);
                percentText.setText(percent + "%");
                remainTimeText.setText("剩余充电时间：" + carData.getVehicleStat().getBattery().getTimeToFullyCharged() + "分钟");
                int remainTime = 0;
                try {
                    // A non-numeric time-to-full falls back to 0 minutes, and the formatted text
                    // replaces the raw text set just above.
                    remainTime = Integer.parseInt(carData.getVehicleStat().getBattery().getTimeToFullyCharged());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String time = CalendarUtil.formatMinutes(remainTime);
                remainTimeText.setText("剩余充电时间：" + time);
                voltageText.setText(carData.getVehicleStat().getBatteryGB().getTotalVoltage() + "V");
                Logger2.debug("", "mqtt电流：" + carData.getVehicleStat().getBatteryGB().getTotalCurrent());
                currentText.setText(carData.getVehicleStat().getBatteryGB().getTotalCurrent() + "A");
                //判断充电状态
                boolean charging = false;
                // Only a case-insensitive "Yes" counts as charging; null, empty or any other value
                // is treated as finished.
                if (!StringUtils.isEmpty(carData.getVehicleStat().getBattery().getCharging())) {
                    charging = "Yes".equalsIgnoreCase(carData.getVehicleStat().getBattery().getCharging());
                }
                if (charging) {
                    coverImage.setVisibility(View.VISIBLE);
                    coverImage.postDelayed(animationRunnable, 16);
                    statusText.setText("充电进行中");
                } else {
                    // The finished state stops the sweep, hides the cover and hides the close
                    // button, since there is nothing left to stop.
                    coverImage.removeCallbacks(animationRunnable);
                    coverImage.setVisibility(View.GONE);
                    statusText.setText("充电结束");
                    closeButton.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onChargeFinished() {
        // closeButton is set only after initViews; the cached car info is checked separately below.
        if (closeButton != null) {
            closeButton.setVisibility(View.GONE);
            CarBeanV2 carData = CarInfoManager.getInstance().getCarInfo();
            if (carData != null) {
                // Marks the cached state as not charging, so later reads of the shared car info
                // see charging as ended.
                carData.getVehicleStat().getBattery().setCharging("No");
            }
        }
        finish();
    }

    @Override
    public void showCloseButton() {
        // Needs initViews to have run first; closeButton is null before that.
        closeButton.setVisibility(View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DataMessageEvent event) {
        Logger2.debug("", "mqtt event");
        if ("car_status_mqtt_0".equals(event.getTag())) {
            Logger2.debug("", "mqtt refreshData");
            refreshBatteryInfo();
        }
    }
}
