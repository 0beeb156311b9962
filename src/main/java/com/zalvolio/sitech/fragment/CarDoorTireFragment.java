/*
 * Shows the vehicle's door and tire-pressure state over a car image. onResume and each
 * "car_status_mqtt_0" DataMessageEvent pull the latest CarBeanV2 from CarInfoManager. The load
 * methods copy door and tire strings into fields, the update methods turn those fields into
 * overlay visibility, warning drawables and pressure text, and updateTips summarises both into two
 * status lines. The views are found once in onCreateView, and the overlay images are held through
 * weak references that onDestroy clears.
 */
package com.zalvolio.sitech.fragment;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.CarBeanV2;
import com.zalvolio.sitech.module.MessageEvent.DataMessageEvent;
import com.zalvolio.sitech.util.TextHighlighter;

import java.lang.ref.WeakReference;

import app.carcontrol.CarInfoManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 车门、胎压状态页
 */
public class CarDoorTireFragment extends BaseCarFragment {

    private View rootView;

    /**
     * These overlays are reached through weak references. They stay reachable while rootView, a
     * strong field, holds the view tree.
     */
    private WeakReference<ImageView> doorLeftTopBg = null;
    private WeakReference<ImageView> doorRightTopBg = null;
    private WeakReference<ImageView> doorLeftBottomBg = null;
    private WeakReference<ImageView> doorRightBottomBg = null;
    private WeakReference<ImageView> tailgateBg = null;
    private WeakReference<ImageView> tireLeftTopBg = null;
    private WeakReference<ImageView> tireRightTopBg = null;
    private WeakReference<ImageView> tireLeftBottomBg = null;
    private WeakReference<ImageView> tireRightBottomBg = null;
    private TextView doorTipView;
    private TextView tireTipView;
    private TextView textLeftFront;
    private TextView textLeftBack;
    private TextView textRightFront;
    private TextView textRightBack;
    private ImageView carBgView;
    private ImageView carEarView;

    /**
     * The fields start empty, so before any data arrives no door counts as "Open" and updateTips
     * reports tires as abnormal. If the car data is missing, a load returns early and the fields
     * keep their last values.
     */
    private String doorFrontLeft = "";
    private String doorFrontRight = "";
    private String doorRearLeft = "";
    private String doorRearRight = "";
    private String tailgateStatus = "";
    private String tireFrontLeft = "";
    private String tireFrontRight = "";
    private String tireRearLeft = "";
    private String tireRearRight = "";
    private String tireFrontLeftStatus = "";
    private String tireFrontRightStatus = "";
    private String tireRearLeftStatus = "";
    private String tireRearRightStatus = "";

    /**
     * 车门状态
     */
    private void loadDoorStatus() {

        // Any missing level of the car, vehicle-state or doors chain leaves the door fields
        // unchanged.
        CarBeanV2 car = CarInfoManager.getInstance().getCarInfo();
        if (car == null
                || car.getVehicleStat() == null
                || car.getVehicleStat().getDoors() == null) {
            return;
        }
        CarBeanV2.VehicleStatBean.DoorsBean doors = car.getVehicleStat().getDoors();

        doorFrontLeft = doors.getFrontLeft();
        doorFrontRight = doors.getFrontRight();
        doorRearLeft = doors.getRearLeft();
        doorRearRight = doors.getRearRight();
        tailgateStatus = doors.getTailgate();

    }

    /**
     * 胎压信息Tire
     */
    private void loadTireStatus() {
        // Copies each tire's pressure value and status string only when the tyre object is
        // present.
        CarBeanV2 car = CarInfoManager.getInstance().getCarInfo();
        if (car != null
                && car.getVehicleStat() != null
                && car.getVehicleStat().getTyre() != null) {
            CarBeanV2.VehicleStatBean.TyreBean tyre = car.getVehicleStat().getTyre();

            tireFrontLeft = tyre.getFrontLeft();
            tireFrontRight = tyre.getFrontRight();
            tireRearLeft = tyre.getRearLeft();
            tireRearRight = tyre.getRearRight();
            tireFrontLeftStatus = tyre.getFrontLeftStatus();
            tireFrontRightStatus = tyre.getFrontRightStatus();
            tireRearLeftStatus = tyre.getRearLeftStatus();
            tireRearRightStatus = tyre.getRearRightStatus();
        }
    }

    /**
     * Must run after rootView is inflated. updateDoorStatus dereferences these references without
     * a null check.
     */
    private void bindDoorBackgrounds() {
        doorLeftTopBg = new WeakReference<>((ImageView) rootView.findViewById(R.id.id_img_status_bg_left_top));
        doorRightTopBg = new WeakReference<>((ImageView) rootView.findViewById(R.id.id_img_status_bg_right_top));
        doorLeftBottomBg = new WeakReference<>((ImageView) rootView.findViewById(R.id.id_img_status_bg_left_bottom));
        doorRightBottomBg = new WeakReference<>((ImageView) rootView.findViewById(R.id.id_img_status_bg_right_bottom));
        tailgateBg = new WeakReference<>((ImageView) rootView.findViewById(R.id.id_img_status_bg_tailgate));
    }

    private void bindDoorTips() {
        doorTipView = rootView.findViewById(R.id.door_tip);
        tireTipView = rootView.findViewById(R.id.tire_tip);
    }

    private void bindTireViews() {
        textLeftFront = rootView.findViewById(R.id.text_lf);
        textRightFront = rootView.findViewById(R.id.text_rf);
        textLeftBack = rootView.findViewById(R.id.text_lb);
        textRightBack = rootView.findViewById(R.id.text_rb);
        tireLeftTopBg = new WeakReference<>((ImageView) rootView.findViewById(R.id.id_img_status_tire_bg_left_top));
        tireRightTopBg = new WeakReference<>((ImageView) rootView.findViewById(R.id.id_img_status_tire_bg_right_top));
        tireLeftBottomBg = new WeakReference<>((ImageView) rootView.findViewById(R.id.id_img_status_tire_bg_left_bottom));
        tireRightBottomBg = new WeakReference<>((ImageView) rootView.findViewById(R.id.id_img_status_tire_bg_right_bottom));
    }

    private void setupToolbar() {
        // Makes the toolbar background transparent, so the white title and back icon sit over the
        // page background.
        rootView.findViewById(R.id.root_toolbar).setBackgroundColor(0);
        TextView mmaintitle = rootView.findViewById(R.id.id_tv_maintitle);
        mmaintitle.setTextColor(Color.WHITE);
        mmaintitle.setText(R.string.text_title_car_st);
        ((ImageView) rootView.findViewById(R.id.id_img_left)).setImageResource(R.drawable.ico_back);
        rootView.findViewById(R.id.id_img_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    /**
     * Each overlay is shown only for a door whose state is exactly "Open", compared with case.
     * Visible overlays then get their door-specific warning drawable.
     */
    private void updateDoorStatus() {

        loadDoorStatus();

        doorLeftTopBg.get().setVisibility("Open".equals(doorFrontLeft) ? View.VISIBLE : View.GONE);
        doorRightTopBg.get().setVisibility("Open".equals(doorFrontRight) ? View.VISIBLE : View.GONE);
        doorLeftBottomBg.get().setVisibility("Open".equals(doorRearLeft) ? View.VISIBLE : View.GONE);
        doorRightBottomBg.get().setVisibility("Open".equals(doorRearRight) ? View.VISIBLE : View.GONE);
        tailgateBg.get().setVisibility("Open".equals(tailgateStatus) ? View.VISIBLE : View.GONE);

        if (doorLeftTopBg.get().getVisibility() == View.VISIBLE) {
            setWarningImage(doorLeftTopBg.get(), R.drawable.car_aev_door_error_lt);
        }

        // An open front-right door hides the separate ear image, which is drawn over that corner;
        // when that door is closed the ear is shown again.
        if (doorRightTopBg.get().getVisibility() == View.VISIBLE) {
            setWarningImage(doorRightTopBg.get(), R.drawable.car_aev_door_error_rt);
            carEarView.setVisibility(View.GONE);
        } else {
            carEarView.setVisibility(View.VISIBLE);
        }

        if (doorLeftBottomBg.get().getVisibility() == View.VISIBLE) {
            setWarningImage(doorLeftBottomBg.get(), R.drawable.car_aev_door_error_lb);
        }

        if (doorRightBottomBg.get().getVisibility() == View.VISIBLE) {
            setWarningImage(doorRightBottomBg.get(), R.drawable.car_aev_door_error_rb);
        }

        tailgateBg.get().getVisibility();
    }

    /**
     * 更新胎压
     */
    private void updateTirePressure() {
        // For each wheel, a value of exactly "Unknow" leaves its label and overlay untouched.
        // Otherwise the label shows the value with " Kpa" appended. For example, "250" becomes
        // "250 Kpa", passed through TextHighlighter with the fixed arguments 3, 20 and 10.
        loadTireStatus();

        if (!"Unknow".equals(tireFrontLeft)) {
            textLeftFront.setText(TextHighlighter.highlight(getActivity(),
                    String.format("%s Kpa", tireFrontLeft),
                    3,
                    20,
                    10));
            textLeftFront.setVisibility(View.VISIBLE);
            // The drawable is set whether or not the overlay ends up visible. The status check
            // below decides visibility.
            setWarningImage(tireLeftTopBg.get(), R.drawable.tire_warning_rb);
            // Any status other than exactly "Normal", including an empty string, shows the warning
            // overlay and turns the label red. "Normal" hides the overlay and turns the label
            // white.
            if (!"Normal".equals(tireFrontLeftStatus)) {
                tireLeftTopBg.get().setVisibility(View.VISIBLE);
                textLeftFront.setTextColor(Color.RED);
            } else {
                tireLeftTopBg.get().setVisibility(View.GONE);
                textLeftFront.setTextColor(Color.WHITE);
            }
        }

        if (!"Unknow".equals(tireFrontRight)) {
            textRightFront.setText(TextHighlighter.highlight(getActivity(),
                    String.format("%s Kpa", tireFrontRight),
                    3,
                    20,
                    10));
            textRightFront.setVisibility(View.VISIBLE);
            setWarningImage(tireRightTopBg.get(), R.drawable.tire_warning_lb);
            if (!"Normal".equals(tireFrontRightStatus)) {
                tireRightTopBg.get().setVisibility(View.VISIBLE);
                textRightFront.setTextColor(Color.RED);
            } else {
                tireRightTopBg.get().setVisibility(View.GONE);
                textRightFront.setTextColor(Color.WHITE);
            }
        }

        if (!"Unknow".equals(tireRearLeft)) {
            textLeftBack.setText(TextHighlighter.highlight(getActivity(),
                    String.format("%s Kpa", tireRearLeft),
                    3,
                    20,
                    10));
            textLeftBack.setVisibility(View.VISIBLE);
            setWarningImage(tireLeftBottomBg.get(), R.drawable.tire_warning_rt);
            if (!"Normal".equals(tireRearLeftStatus)) {
                tireLeftBottomBg.get().setVisibility(View.VISIBLE);
                textLeftBack.setTextColor(Color.RED);
            } else {
                tireLeftBottomBg.get().setVisibility(View.GONE);
                textLeftBack.setTextColor(Color.WHITE);
            }
        }
        if (!"Unknow".equals(tireRearRight)) {
            textRightBack.setText(TextHighlighter.highlight(getActivity(),
                    String.format("%s Kpa", tireRearRight),
                    3,
                    20,
                    10));
            textRightBack.setVisibility(View.VISIBLE);
            setWarningImage(tireRightBottomBg.get(), R.drawable.tire_warning_lt);
            if (!"Normal".equals(tireRearRightStatus)) {
                tireRightBottomBg.get().setVisibility(View.VISIBLE);
                textRightBack.setTextColor(Color.RED);
            } else {
                tireRightBottomBg.get().setVisibility(View.GONE);
                textRightBack.setTextColor(Color.WHITE);
            }
        }

    }

    /**
     * Reads only the fields filled by the load methods, so it must run after both updateDoorStatus
     * and updateTirePressure. Tires read "正常" only when all four statuses equal "Normal".
     */
    private void updateTips() {
        if ("Normal".equals(tireFrontLeftStatus) &&
                "Normal".equals(tireRearLeftStatus) &&
                "Normal".equals(tireRearRightStatus) &&
                "Normal".equals(tireFrontRightStatus)) {
            tireTipView.setText("正常");
        } else {
            tireTipView.setText("异常");
        }

        // Any one of the four side doors being "Open" gives "未关"; otherwise "已关".
        String status = (("Open".equals(doorFrontLeft))
                || ("Open".equals(doorRearLeft))
                || ("Open".equals(doorFrontRight))
                || ("Open".equals(doorRearRight))) ? "未关" : "已关";

        // An open tailgate overrides the side-door result, so the tip names the tailgate even when
        // doors are also open.
        status = "Open".equals(tailgateStatus) ? "后备箱未关" : status;
        doorTipView.setText(status);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // A new view tree is inflated on every call, and all view fields are rebound to it.
        rootView = inflater.inflate(R.layout.activity_car_aev_status_doorlock_tire, null);

        setupToolbar();

        // 车门页
        carBgView = rootView.findViewById(R.id.car_bg);
        carEarView = rootView.findViewById(R.id.car_ear);
        // The car body and the ear are separate images, so updateDoorStatus can hide the ear on
        // its own.
        setWarningImage(carBgView, R.drawable.aev_without_ear);
        setWarningImage(carEarView, R.drawable.aev_ear);
        bindDoorBackgrounds();
        // 胎压页
        bindTireViews();
        // 底部提示
        bindDoorTips();
        // Registration is guarded because onCreateView can run more than once per instance.
        // onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {

        // Each weak reference is cleared and then dropped. The fields are not null-checked here,
        // so this assumes onCreateView has bound them.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        tireLeftTopBg.clear();
        tireLeftTopBg = null;
        tireRightTopBg.clear();
        tireRightTopBg = null;
        tireLeftBottomBg.clear();
        tireLeftBottomBg = null;
        tireRightBottomBg.clear();
        tireRightBottomBg = null;
        doorLeftTopBg.clear();
        doorLeftTopBg = null;
        doorRightTopBg.clear();
        doorRightTopBg = null;
        doorLeftBottomBg.clear();
        doorLeftBottomBg = null;
        doorRightBottomBg.clear();
        doorRightBottomBg = null;
        tailgateBg.clear();
        tailgateBg = null;
        carBgView = null;
        rootView = null;

        // Clears Glide's in-memory cache for the activity, then asks the runtime to collect
        // garbage.
        Glide.get(getActivity()).clearMemory();
        System.gc();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DataMessageEvent event) {
        // Only the "car_status_mqtt_0" tag triggers a redraw. It runs on the main thread because
        // these methods touch views.
        if ("car_status_mqtt_0".equals(event.getTag())) {
            updateDoorStatus();
            updateTirePressure();
            updateTips();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the refresh when the fragment has no activity or is detached, since the update
        // methods use getActivity.
        if (getActivity() == null || isDetached()) {
            return;
        }
        // Tires are updated before doors here, and the other way round in onMessageEvent. Both
        // orders work because each update loads its own data, and updateTips comes last.
        updateTirePressure();
        updateDoorStatus();
        updateTips();
    }

    /**
     * Applies the drawable resource to the given view. It reads the activity's memory information
     * first, which needs getActivity to be non-null.
     */
    private void setWarningImage(ImageView imageView, int resourceId) {
        ActivityManager mgr = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        mgr.getMemoryInfo(memoryInfo);
        imageView.setImageResource(resourceId);
    }
}
