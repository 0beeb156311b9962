/*
 * Shows door, tailgate and tyre status for the current vehicle over a car picture on a black
 * background. onCreateView sets up the views, keeps the door and tyre overlay ImageViews behind
 * WeakReferences, and subscribes to EventBus. On each resume and each "car_status_mqtt_0" event,
 * updateDoorImages and updateTirePressure copy fresh values from CarInfoManager's cached car data
 * into the string fields and redraw the overlays. refreshStatusText then builds the two summary
 * labels from those same fields, so it has to run after both update methods. onDestroy unregisters
 * from the bus, clears and drops the references, and empties Glide's memory cache.
 */
package com.zalvolio.sitech.fragment;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.util2.Logger2;
import com.bumptech.glide.Glide;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.CarBeanV2;
import com.zalvolio.sitech.module.MessageEvent.DataMessageEvent;
import com.zalvolio.sitech.util.CarUtils;
import com.zalvolio.sitech.util.TextHighlighter;
import com.talririx.trace.AutoTraceViewHelper;

import app.carcontrol.CarInfoManager;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Holds the latest copied door and tyre strings in fields, so each redraw works from the last
 * successful read of the cached car data.
 */
public class CarDoorStatusFragment extends BaseFragment {
    private View rootView;
    private TextView doorTipText;
    private TextView tireTipText;
    private ImageView carBgImage;

    // top left
    private WeakReference<ImageView> statusLeftTopRef = null;
    // top right
    private WeakReference<ImageView> statusRightTopRef = null;
    // bottom left
    private WeakReference<ImageView> statusLeftBottomRef = null;
    // bottom right
    private WeakReference<ImageView> statusRightBottomRef = null;
    // tailgate
    private WeakReference<ImageView> tailgateRef = null;
    // tire: lt
    private WeakReference<ImageView> tireLeftTopRef = null;
    // tire: rt
    private WeakReference<ImageView> tireRightTopRef = null;
    // tire: lb
    private WeakReference<ImageView> tireLeftBottomRef = null;
    // tire: rb
    private WeakReference<ImageView> tireRightBottomRef = null;
    // lf
    private TextView leftFrontText;
    // rf
    private TextView rightFrontText;
    // lb
    private TextView leftBackText;
    // rb
    private TextView rightBackText;

    // data
    private String frontLeftDoor = "";
    /**
     * Door and tailgate fields are compared only against "Open"; the starting "" and any other
     * value count as closed.
     */
    private String frontRightDoor = "";
    private String rearLeftDoor = "";
    private String rearRightDoor = "";
    private String tailgateStatus = "";
    /**
     * Pressure text as cached, shown with " Kpa" appended; the value "Unknow" means that tyre's
     * views are not updated.
     */
    private String frontLeftPressure = "";
    private String frontRightPressure = "";
    private String rearLeftPressure = "";
    private String rearRightPressure = "";
    /**
     * Tyre status fields are compared only against "Normal"; any other value marks that tyre as
     * abnormal.
     */
    private String frontLeftTyreStatus = "";
    private String frontRightTyreStatus = "";
    private String rearLeftTyreStatus = "";
    private String rearRightTyreStatus = "";

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // As in the charge screen, inflating with a null parent drops the root element's layout_
        // attributes.
        rootView = inflater.inflate(R.layout.activity_car_status_doorlock_tire, null);
        initTitleBar();
        rootView.setBackgroundColor(Color.BLACK);
        carBgImage = rootView.findViewById(R.id.car_bg);
        // Sets the base car picture before the overlay references are created.
        setStatusImage(carBgImage, R.drawable.car_st);
        // The overlay and tyre references must be set up here, before onResume, because the update
        // methods dereference them without null checks.
        initStatusImages();
        initTireViews();
        initTextViews();
        // Guarded because EventBus throws when the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

        // Each reference is cleared and set to null, so a second onDestroy call, or an update
        // after this point, would meet a null field.
        tireLeftTopRef.clear();
        tireLeftTopRef = null;
        tireRightTopRef.clear();
        tireRightTopRef = null;
        tireLeftBottomRef.clear();
        tireLeftBottomRef = null;
        tireRightBottomRef.clear();
        tireRightBottomRef = null;

        statusLeftTopRef.clear();
        statusLeftTopRef = null;
        statusRightTopRef.clear();
        statusRightTopRef = null;
        statusLeftBottomRef.clear();
        statusLeftBottomRef = null;
        statusRightBottomRef.clear();
        statusRightBottomRef = null;
        tailgateRef.clear();
        tailgateRef = null;

        carBgImage = null;
        rootView = null;

        // Drops Glide's in-memory image cache and then asks the JVM for a collection; System.gc is
        // only a hint.
        Glide.get(getActivity()).clearMemory();
        System.gc();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() == null || isDetached()) {
            return;
        }
        // On resume, tyres and doors are reloaded and redrawn before the text, because
        // refreshStatusText reads the fields those calls fill.
        updateTirePressure();
        updateDoorImages();
        refreshStatusText();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DataMessageEvent event) {
        // Same tag filter as the charge screen. The order of the calls matters because the summary
        // text depends on the fields loaded by the two update methods.
        if ("car_status_mqtt_0".equals(event.getTag())) {
            updateDoorImages();
            updateTirePressure();
            refreshStatusText();
            // Logs CarUtils' result next to this fragment's own open check. Here the tailgate
            // counts as open too.
            Logger2.error("zyf", "door_st  isCarDoorOpen = " + CarUtils.isAnyDoorOpen());
            Logger2.error("zyf", "door_st open  = " + ("Open".equals(frontLeftDoor)
                    || "Open".equals(frontRightDoor)
                    || "Open".equals(rearLeftDoor)
                    || "Open".equals(rearRightDoor) || "Open".equals(tailgateStatus)));
        }
    }

    /**
     * 回收内存设置imageView
     *
     * @param imageView
     * @param resId
     */
    private void setStatusImage(ImageView imageView, int resId) {
        // Fills a local MemoryInfo from the system ActivityManager and then sets the drawable;
        // getActivity() must be non-null when this is called.
        ActivityManager am = (ActivityManager) this.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(outInfo);
        imageView.setImageResource(resId);
    }

    /**
     * 初始化titlebar
     */
    private void initTitleBar() {
        // Colour 0 is fully transparent, so the black root background shows behind the toolbar.
        rootView.findViewById(R.id.root_toolbar).setBackgroundColor(0);
        TextView titleText = rootView.findViewById(R.id.id_tv_maintitle);
        titleText.setTextColor(Color.WHITE);
        titleText.setText(R.string.text_title_car_st);
        final ImageView backImage = rootView.findViewById(R.id.id_img_left);
        backImage.setImageResource(R.drawable.ico_back);
        rootView.findViewById(R.id.id_img_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTraceViewHelper.trackViewOnClick(v);
                // Closes the hosting activity rather than popping this fragment.
                getActivity().finish();
            }
        });
    }

    /**
     * 初始化text控件
     */
    private void initTextViews() {
        doorTipText = rootView.findViewById(R.id.door_tip);
        tireTipText = rootView.findViewById(R.id.tire_tip);
    }

    private void refreshStatusText() {
        final String doorNormal = "已关";
        final String doorErrorText = "未关";
        String statusText = doorNormal;
        // The tyre label reads normal only when all four statuses are exactly "Normal"; a single
        // other value, including "", gives the abnormal text.
        if ("Normal".equals(frontLeftTyreStatus) && "Normal".equals(rearLeftTyreStatus)
                && "Normal".equals(rearRightTyreStatus) && "Normal".equals(frontRightTyreStatus)) {
            tireTipText.setText("正常");
        } else {
            tireTipText.setText("异常");
        }
        // Any one of the four side doors being "Open" switches the label to the not-closed text.
        if ("Open".equals(frontLeftDoor) || "Open".equals(rearLeftDoor)
                || "Open".equals(frontRightDoor) || "Open".equals(rearRightDoor)) {
            statusText = doorErrorText;
        }
        // Checked last, so an open tailgate replaces the door message; with the front-left door
        // and the tailgate both open, the label shows the tailgate text.
        if ("Open".equals(tailgateStatus)) {
            statusText = "后备箱未关";
        }
        doorTipText.setText(statusText);
    }

    /**
     * Only weak references to the views are kept; the strong reference stays with the view
     * hierarchy inside rootView.
     */
    private void initStatusImages() {
        // top left
        statusLeftTopRef = new WeakReference<>(rootView.<ImageView>findViewById(R.id.id_img_status_bg_left_top));
        // top right
        statusRightTopRef = new WeakReference<>(rootView.<ImageView>findViewById(R.id.id_img_status_bg_right_top));
        // bottom left
        statusLeftBottomRef = new WeakReference<>(rootView.<ImageView>findViewById(R.id.id_img_status_bg_left_bottom));
        // bottom right
        statusRightBottomRef = new WeakReference<>(rootView.<ImageView>findViewById(R.id.id_img_status_bg_right_bottom));
        // Tailgate
        tailgateRef = new WeakReference<>(rootView.<ImageView>findViewById(R.id.id_img_status_bg_tailgate));
    }

    private void initTireViews() {
        // text
        leftFrontText = rootView.findViewById(R.id.text_lf);
        rightFrontText = rootView.findViewById(R.id.text_rf);
        leftBackText = rootView.findViewById(R.id.text_lb);
        rightBackText = rootView.findViewById(R.id.text_rb);
        // image
        tireLeftTopRef = new WeakReference<>(rootView.<ImageView>findViewById(R.id.id_img_status_tire_bg_left_top));
        tireRightTopRef = new WeakReference<>(rootView.<ImageView>findViewById(R.id.id_img_status_tire_bg_right_top));
        tireLeftBottomRef = new WeakReference<>(rootView.<ImageView>findViewById(R.id.id_img_status_tire_bg_left_bottom));
        tireRightBottomRef = new WeakReference<>(rootView.<ImageView>findViewById(R.id.id_img_status_tire_bg_right_bottom));
    }

    private void updateDoorImages() {
        // Loads fresh door fields first; if the cached door data is missing, the previous values
        // are used again.
        loadDoorStatus();
        // Each overlay is shown only for "Open", so a door that has closed since the last update
        // has its overlay hidden.
        statusLeftTopRef.get().setVisibility("Open".equals(frontLeftDoor) ? View.VISIBLE : View.GONE);
        statusRightTopRef.get().setVisibility("Open".equals(frontRightDoor) ? View.VISIBLE : View.GONE);
        statusLeftBottomRef.get().setVisibility("Open".equals(rearLeftDoor) ? View.VISIBLE : View.GONE);
        statusRightBottomRef.get().setVisibility("Open".equals(rearRightDoor) ? View.VISIBLE : View.GONE);
        tailgateRef.get().setVisibility("Open".equals(tailgateStatus) ? View.VISIBLE : View.GONE);
        // The error drawable is set only on overlays that were just made visible; hidden ones keep
        // whatever image they had.
        if (statusLeftTopRef.get().getVisibility() == View.VISIBLE) {
            setStatusImage(statusLeftTopRef.get(), R.drawable.car_door_error_lt);
        }
        if (statusRightTopRef.get().getVisibility() == View.VISIBLE) {
            setStatusImage(statusRightTopRef.get(), R.drawable.car_door_error_rt);
        }
        if (statusLeftBottomRef.get().getVisibility() == View.VISIBLE) {
            setStatusImage(statusLeftBottomRef.get(), R.drawable.car_door_error_lb);
        }
        if (statusRightBottomRef.get().getVisibility() == View.VISIBLE) {
            setStatusImage(statusRightBottomRef.get(), R.drawable.car_door_error_rb);
        }
        if (tailgateRef.get().getVisibility() == View.VISIBLE) {
            setStatusImage(tailgateRef.get(), R.drawable.car_door_error_back);
        }
    }

    private void updateTirePressure() {
        // Loads fresh tyre fields first; if the cached tyre data is missing, the previous values
        // are reused.
        loadTyreStatus();

        // For a pressure of "Unknow" the text and overlay of that tyre keep their current state.
        // For "230" with status "Low", the text becomes "230 Kpa" in red and the warning overlay
        // is shown.
        if (!"Unknow".equals(frontLeftPressure)) {
            leftFrontText.setText(TextHighlighter.highlight(getActivity(), String.format("%s Kpa", frontLeftPressure), 3, 20, 10));
            leftFrontText.setVisibility(View.VISIBLE);
            // The warning image is assigned every time, while visibility alone decides whether it
            // is seen.
            setStatusImage(tireLeftTopRef.get(), R.drawable.tire_warning_lt);
            if (!"Normal".equals(frontLeftTyreStatus)) {
                tireLeftTopRef.get().setVisibility(View.VISIBLE);
                leftFrontText.setTextColor(Color.RED);
            } else {
                tireLeftTopRef.get().setVisibility(View.GONE);
                leftFrontText.setTextColor(Color.WHITE);
            }
        }
        if (!"Unknow".equals(frontRightPressure)) {
            rightFrontText.setText(TextHighlighter.highlight(getActivity(), String.format("%s Kpa", frontRightPressure), 3, 20, 10));
            rightFrontText.setVisibility(View.VISIBLE);
            setStatusImage(tireRightTopRef.get(), R.drawable.tire_warning_rt);
            if (!"Normal".equals(frontRightTyreStatus)) {
                tireRightTopRef.get().setVisibility(View.VISIBLE);
                rightFrontText.setTextColor(Color.RED);
            } else {
                tireRightTopRef.get().setVisibility(View.GONE);
                rightFrontText.setTextColor(Color.WHITE);
            }
        }
        if (!"Unknow".equals(rearLeftPressure)) {
            leftBackText.setText(TextHighlighter.highlight(getActivity(), String.format("%s Kpa", rearLeftPressure), 3, 20, 10));
            leftBackText.setVisibility(View.VISIBLE);
            setStatusImage(tireLeftBottomRef.get(), R.drawable.tire_warning_lb);
            if (!"Normal".equals(rearLeftTyreStatus)) {
                tireLeftBottomRef.get().setVisibility(View.VISIBLE);
                leftBackText.setTextColor(Color.RED);
            } else {
                tireLeftBottomRef.get().setVisibility(View.GONE);
                leftBackText.setTextColor(Color.WHITE);
            }
        }
        if (!"Unknow".equals(rearRightPressure)) {
            rightBackText.setText(TextHighlighter.highlight(getActivity(), String.format("%s Kpa", rearRightPressure), 3, 20, 10));
            rightBackText.setVisibility(View.VISIBLE);
            setStatusImage(tireRightBottomRef.get(), R.drawable.tire_warning_rb);
            if (!"Normal".equals(rearRightTyreStatus)) {
                tireRightBottomRef.get().setVisibility(View.VISIBLE);
                rightBackText.setTextColor(Color.RED);
            } else {
                tireRightBottomRef.get().setVisibility(View.GONE);
                rightBackText.setTextColor(Color.WHITE);
            }
        }
    }


    /**
     * Returns without changing any field when the car data, vehicle state or doors are missing.
     */
    private void loadDoorStatus() {
        CarBeanV2 carBean = CarInfoManager.getInstance().getCarInfo();
        if (carBean == null || carBean.getVehicleStat() == null || carBean.getVehicleStat().getDoors() == null) {
            return;
        }
        CarBeanV2.VehicleStatBean.DoorsBean doors = carBean.getVehicleStat().getDoors();

        frontLeftDoor = carBean.getVehicleStat().getDoors().getFrontLeft();
        frontRightDoor = carBean.getVehicleStat().getDoors().getFrontRight();
        rearLeftDoor = carBean.getVehicleStat().getDoors().getRearLeft();
        rearRightDoor = carBean.getVehicleStat().getDoors().getRearRight();
        // Same doors object as the reads above, reached through the local variable instead of the
        // getter chain.
        tailgateStatus = doors.getTailgate();

    }

    /**
     * Returns without changing any field when the car data, vehicle state or tyre data are
     * missing, so the pressures and statuses keep their previous values.
     */
    private void loadTyreStatus() {
        CarBeanV2 carBean = CarInfoManager.getInstance().getCarInfo();
        if (carBean == null || carBean.getVehicleStat() == null || carBean.getVehicleStat().getTyre() == null) {
            return;
        }
        CarBeanV2.VehicleStatBean.TyreBean tyre = carBean.getVehicleStat().getTyre();
        frontLeftPressure = tyre.getFrontLeft();
        frontRightPressure = tyre.getFrontRight();
        rearLeftPressure = tyre.getRearLeft();
        rearRightPressure = tyre.getRearRight();
        frontLeftTyreStatus = tyre.getFrontLeftStatus();
        frontRightTyreStatus = tyre.getFrontRightStatus();
        rearLeftTyreStatus = tyre.getRearLeftStatus();
        rearRightTyreStatus = tyre.getRearRightStatus();
    }
}
