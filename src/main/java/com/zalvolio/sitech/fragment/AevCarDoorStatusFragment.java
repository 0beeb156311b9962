/*
 * Renders a vehicle status screen: the four doors, the tailgate and the four tyres. The latest
 * values are copied from the shared CarInfoManager bean into string fields, then mapped onto
 * overlay visibility, pressure labels and two summary texts. onCreateView must run first because
 * it finds every view that the update methods use. Each update method reloads its own fields
 * before touching views, while refreshTipText only reads fields, so it has to come after both
 * updates to show current data.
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

import com.bumptech.glide.Glide;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.CarBeanV2;
import com.zalvolio.sitech.module.MessageEvent.DataMessageEvent;
import com.zalvolio.sitech.util.TextHighlighter;
import com.talririx.trace.AutoTraceViewHelper;

import app.carcontrol.CarInfoManager;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the car's door and tyre state from the bean cached in CarInfoManager. It refreshes on resume
 * and on each DataMessageEvent tagged "car_status_mqtt_0". View references are WeakReferences that
 * onDestroy clears and sets to null.
 */
public class AevCarDoorStatusFragment extends BaseFragment {
    /**
     * Inflated layout root; every findViewById in the init methods resolves against it, so those
     * methods only work after inflation.
     */
    private View rootView;

    /**
     * carEar is shown or hidden by updateDoorVisibility, following the front-right door overlay.
     */
    private ImageView carBg, carEar;
    /**
     * One pressure label per wheel; a label is only written when its pressure string isn't
     * "Unknow".
     */
    private TextView textLF, textLB, textRF, textRB;
    private TextView doorTip, tireTip;

    /**
     * 四侧车门
     */
    private WeakReference<ImageView> statusLeftTop = null;
    /**
     * Door overlays; each is VISIBLE only while its door field equals "Open".
     */
    private WeakReference<ImageView> statusRightTop = null;
    private WeakReference<ImageView> statusLeftBottom = null;
    private WeakReference<ImageView> statusRightBottom = null;
    private WeakReference<ImageView> statusTailgate = null;

    /**
     * 四侧轮胎
     */
    private WeakReference<ImageView> tireLeftTop = null;
    /**
     * Per-tyre warning overlays, shown only when that tyre's status string isn't "Normal".
     */
    private WeakReference<ImageView> tireRightTop = null;
    private WeakReference<ImageView> tireLeftBottom = null;
    private WeakReference<ImageView> tireRightBottom = null;


    // 四侧车门
    private String doorFrontLeft = "";
    /**
     * Door values are only ever compared to "Open", so empty, null or any other value counts as
     * closed; the initial "" makes every door read as closed until the first load.
     */
    private String doorFrontRight = "";
    private String doorRearLeft = "";
    private String doorRearRight = "";
    private String doorTailgate = "";

    // 四侧胎压
    private String tyreFrontLeft = "";
    /**
     * Shown as "<value> Kpa". The initial "" is not "Unknow", so with no tyre data yet a label
     * renders as " Kpa".
     */
    private String tyreFrontRight = "";
    private String tyreRearLeft = "";
    private String tyreRearRight = "";

    // 四侧轮胎状态
    private String tyreFrontLeftStatus = "";
    /**
     * Only the exact string "Normal" counts as healthy; empty, null or anything else marks the
     * tyre abnormal in its overlay and in the summary.
     */
    private String tyreFrontRightStatus = "";
    private String tyreRearLeftStatus = "";
    private String tyreRearRightStatus = "";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the view isn't attached here; the returned view is
        // attached by the fragment machinery.
        rootView = inflater.inflate(R.layout.activity_car_aev_status_doorlock_tire, null);
        // initToolbar reads rootView, so it must follow inflation.
        initToolbar();
        carBg = rootView.findViewById(R.id.car_bg);
        carEar = rootView.findViewById(R.id.car_ear);

        // The ear is a separate view from the body image so updateDoorVisibility can hide it
        // independently.
        loadImage(carBg,R.drawable.aev_without_ear);
        loadImage(carEar,R.drawable.aev_ear);

        // These must run before any update, since the update methods call get() on the
        // WeakReferences created here directly.
        initStatusImages();
        initTireViews();

        initTipViews();


        // The guard keeps a repeated onCreateView on the same instance from registering twice,
        // which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering first stops main-thread events from reaching onMessageEvent after the view
        // references below are nulled.
        EventBus.getDefault().unregister(this);
        // Each reference is cleared and then nulled, so after this point the update methods can no
        // longer run on this instance.
        tireLeftTop.clear();
        tireLeftTop = null;
        tireRightTop.clear();
        tireRightTop = null;
        tireLeftBottom.clear();
        tireLeftBottom = null;
        tireRightBottom.clear();
        tireRightBottom = null;

        statusLeftTop.clear();
        statusLeftTop = null;
        statusRightTop.clear();
        statusRightTop = null;
        statusLeftBottom.clear();
        statusLeftBottom = null;
        statusRightBottom.clear();
        statusRightBottom = null;
        statusTailgate.clear();
        statusTailgate = null;
        carBg=null;
        rootView=null;
        // Glide.get returns the app-wide instance, so this flushes its whole memory cache, not
        // only this screen's images.
        Glide.get(getActivity()).clearMemory();
        System.gc();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rendering is skipped without an attached activity, since the update paths pass
        // getActivity to TextHighlighter and loadImage.
        if (getActivity() == null || isDetached()) {
            return;
        }
        updateTirePressure();
        updateDoorVisibility();

        refreshTipText();
    }

    /**
     * Runs on the main thread because it touches views. DataMessageEvents with any other tag are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DataMessageEvent event) {
        // Literal-first equals lets a null tag simply fail the match.
        if ("car_status_mqtt_0".equals(event.getTag())) {
            updateDoorVisibility();
            updateTirePressure();
            refreshTipText();
        }
    }

    /**
     * Sets the drawable synchronously on iv; both iv and getActivity must be non-null, because the
     * ActivityManager lookup goes through the activity.
     */
    private void loadImage(ImageView iv, int resourceID) {
        ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        iv.setImageResource(resourceID);
    }

    private void initToolbar() {
        // A color value of 0 is fully transparent ARGB, so the toolbar takes no background of its
        // own.
        rootView.findViewById(R.id.root_toolbar).setBackgroundColor(0);
        TextView title = rootView.findViewById(R.id.id_tv_maintitle);
        title.setTextColor(Color.WHITE);
        title.setText(R.string.text_title_car_st);
        ((ImageView) rootView.findViewById(R.id.id_img_left)).setImageResource(R.drawable.ico_back);
        rootView.findViewById(R.id.id_img_left).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AutoTraceViewHelper.trackViewOnClick(v);
                // Back closes the whole host activity, not just this fragment, after passing the
                // click to the trace helper.
                getActivity().finish();
            }
        });
    }

    private void initTipViews() {
        doorTip = rootView.findViewById(R.id.door_tip);
        tireTip = rootView.findViewById(R.id.tire_tip);
    }

    private void refreshTipText() {
        String tireTipText = "";
        // All four statuses must equal "Normal" for "正常"; for example, an empty front-right status
        // alone yields "异常".
        if ("Normal".equals(tyreFrontLeftStatus) && "Normal".equals(tyreRearLeftStatus) && "Normal".equals(tyreRearRightStatus) && "Normal".equals(tyreFrontRightStatus)) {
            tireTipText = "正常";
        } else {
            tireTipText = "异常";
        }
        tireTip.setText(tireTipText);

        String doorTipText = "";
        // Any one of the four side doors at "Open" gives "未关"; only when none is open does it give
        // "已关".
        if ("Open".equals(doorFrontLeft) || "Open".equals(doorRearLeft) || "Open".equals(doorFrontRight) || "Open".equals(doorRearRight)) {
            doorTipText = "未关";
        } else {
            doorTipText = "已关";
        }

        // The tailgate overrides the side-door result: with the front-left door and the tailgate
        // both "Open", the label reads "后备箱未关", not "未关".
        if ("Open".equals(doorTailgate)) {
            doorTipText = "后备箱未关";
        }
        doorTip.setText(doorTipText);
    }

    private void initStatusImages() {
        statusLeftTop = new WeakReference<>(rootView.findViewById(R.id.id_img_status_bg_left_top));
        statusRightTop = new WeakReference<>(rootView.findViewById(R.id.id_img_status_bg_right_top));
        statusLeftBottom = new WeakReference<>(rootView.findViewById(R.id.id_img_status_bg_left_bottom));
        statusRightBottom = new WeakReference<>(rootView.findViewById(R.id.id_img_status_bg_right_bottom));
        statusTailgate = new WeakReference<>(rootView.findViewById(R.id.id_img_status_bg_tailgate));
    }

    private void initTireViews() {
        textLF = rootView.findViewById(R.id.text_lf);
        textRF = rootView.findViewById(R.id.text_rf);
        textLB = rootView.findViewById(R.id.text_lb);
        textRB = rootView.findViewById(R.id.text_rb);

        // The view tree held by rootView keeps these views strongly reachable, so get() returns
        // them until onDestroy clears the references.
        tireLeftTop = new WeakReference<>(rootView.findViewById(R.id.id_img_status_tire_bg_left_top));
        tireRightTop = new WeakReference<>(rootView.findViewById(R.id.id_img_status_tire_bg_right_top));
        tireLeftBottom = new WeakReference<>(rootView.findViewById(R.id.id_img_status_tire_bg_left_bottom));
        tireRightBottom = new WeakReference<>(rootView.findViewById(R.id.id_img_status_tire_bg_right_bottom));
    }

    /**
     * 设置车门状态显示
     */
    private void updateDoorVisibility() {
        loadDoorStatus();
        // loadDoorStatus runs first; if it returns early, the previous door values decide
        // visibility again.
        statusLeftTop.get().setVisibility("Open".equals(doorFrontLeft) ? View.VISIBLE : View.GONE);
        statusRightTop.get().setVisibility("Open".equals(doorFrontRight) ? View.VISIBLE : View.GONE);
        statusLeftBottom.get().setVisibility("Open".equals(doorRearLeft) ? View.VISIBLE : View.GONE);
        statusRightBottom.get().setVisibility("Open".equals(doorRearRight) ? View.VISIBLE : View.GONE);
        statusTailgate.get().setVisibility("Open".equals(doorTailgate) ? View.VISIBLE : View.GONE);


        // A drawable is set only on a visible overlay, so a hidden overlay keeps whatever image it
        // last had.
        if (statusLeftTop.get().getVisibility() == View.VISIBLE) {
            //打开图片并显示图片
            loadImage(statusLeftTop.get(), R.drawable.car_aev_door_error_lt);
        }
        //右上有无门有区别
        if (statusRightTop.get().getVisibility() == View.VISIBLE) {
            //打开图片并显示图片
            loadImage(statusRightTop.get(), R.drawable.car_aev_door_error_rt);
            // For example, doorFrontRight "Open" makes statusRightTop VISIBLE, which hides carEar;
            // any other value shows it again.
            carEar.setVisibility(View.GONE);
        } else {
            carEar.setVisibility(View.VISIBLE);
        }

        // The rear-left and rear-right doors follow the same visible-then-load pattern, without
        // affecting carEar.
        if (statusLeftBottom.get().getVisibility() == View.VISIBLE) {
            //打开图片并显示图片
            loadImage(statusLeftBottom.get(), R.drawable.car_aev_door_error_lb);
        }

        if (statusRightBottom.get().getVisibility() == View.VISIBLE) {
            //打开图片并显示图片
            loadImage(statusRightBottom.get(), R.drawable.car_aev_door_error_rb);
        }

        statusTailgate.get().getVisibility();
    }

    /**
     * 四图轮胎压力状况展示
     */
    private void updateTirePressure() {
        loadTyreStatus();

        // "Unknow" skips this wheel entirely, so its label and overlay keep whatever they showed
        // before.
        if (!"Unknow".equals(tyreFrontLeft)) {
            //设置胎压
            textLF.setText(TextHighlighter.highlight(getActivity(), String.format("%s Kpa", tyreFrontLeft), 3, 20, 10));
            // The label becomes visible and its warning drawable is loaded whatever the status;
            // the status only decides overlay visibility and text color.
            textLF.setVisibility(View.VISIBLE);
            //设置显示胎压
            //打开图片并显示图片
            loadImage(tireLeftTop.get(), R.drawable.tire_warning_rb);

            // Overlay and red text go together: "Normal" hides the overlay and uses white text,
            // while any other value shows the overlay in red.
            if (!"Normal".equals(tyreFrontLeftStatus)) {
                tireLeftTop.get().setVisibility(View.VISIBLE);
                textLF.setTextColor(Color.RED);
            } else {
                tireLeftTop.get().setVisibility(View.GONE);
                textLF.setTextColor(Color.WHITE);
            }
        }

        // Same steps as the front-left wheel, applied to the front-right label and overlay.
        if (!"Unknow".equals(tyreFrontRight)) {
            //设置胎压
            textRF.setText(TextHighlighter.highlight(getActivity(), String.format("%s Kpa", tyreFrontRight), 3, 20, 10));
            textRF.setVisibility(View.VISIBLE);
            //设置显示胎压
            //打开图片并显示图片
            loadImage(tireRightTop.get(), R.drawable.tire_warning_lb);

            if (!"Normal".equals(tyreFrontRightStatus)) {
                tireRightTop.get().setVisibility(View.VISIBLE);
                textRF.setTextColor(Color.RED);
            } else {
                tireRightTop.get().setVisibility(View.GONE);
                textRF.setTextColor(Color.WHITE);
            }
        }

        // Same steps for the rear-left wheel.
        if (!"Unknow".equals(tyreRearLeft)) {
            //设置胎压
            textLB.setText(TextHighlighter.highlight(getActivity(), String.format("%s Kpa", tyreRearLeft), 3, 20, 10));
            textLB.setVisibility(View.VISIBLE);
            //设置显示胎压
            //打开图片并显示图片
            loadImage(tireLeftBottom.get(), R.drawable.tire_warning_rt);


            if (!"Normal".equals(tyreRearLeftStatus)) {
                tireLeftBottom.get().setVisibility(View.VISIBLE);
                textLB.setTextColor(Color.RED);
            } else {
                tireLeftBottom.get().setVisibility(View.GONE);
                textLB.setTextColor(Color.WHITE);
            }
        }
        // Same steps for the rear-right wheel.
        if (!"Unknow".equals(tyreRearRight)) {
            //设置胎压
            textRB.setText(TextHighlighter.highlight(getActivity(), String.format("%s Kpa", tyreRearRight), 3, 20, 10));
            textRB.setVisibility(View.VISIBLE);
            //设置显示胎压
            //打开图片并显示图片
            loadImage(tireRightBottom.get(), R.drawable.tire_warning_lt);


            if (!"Normal".equals(tyreRearRightStatus)) {
                tireRightBottom.get().setVisibility(View.VISIBLE);
                textRB.setTextColor(Color.RED);
            } else {
                tireRightBottom.get().setVisibility(View.GONE);
                textRB.setTextColor(Color.WHITE);
            }
        }

    }

    /**
     * 车门状态设置
     */
    private void loadDoorStatus() {
        // Without a car bean, vehicle stat or door data, the previously loaded door values stay in place.
        CarBeanV2 carBean = CarInfoManager.getInstance().getCarInfo();
        if (carBean == null || carBean.getVehicleStat() == null || carBean.getVehicleStat().getDoors() == null) {
            return;
        }

        // Fields take the getters' results as they are, so a null getter result replaces the old
        // value and then reads as not "Open".
        CarBeanV2.VehicleStatBean.DoorsBean doors = carBean.getVehicleStat().getDoors();
        doorFrontLeft = doors.getFrontLeft();
        doorFrontRight = doors.getFrontRight();
        doorRearLeft = doors.getRearLeft();
        doorRearRight = doors.getRearRight();
        doorTailgate = doors.getTailgate();
    }

    /**
     * 四侧轮胎状态设置
     */
    private void loadTyreStatus() {
        // A missing bean, vehicle stat or tyre block returns early, leaving the earlier pressures
        // and statuses in place.
        CarBeanV2 carBean = CarInfoManager.getInstance().getCarInfo();
        if (carBean == null || carBean.getVehicleStat() == null || carBean.getVehicleStat().getTyre() == null) {
            return;
        }

        // Values are copied unchanged; a null pressure passes the "Unknow" check and String.format
        // renders it as "null Kpa".
        CarBeanV2.VehicleStatBean.TyreBean tyre = carBean.getVehicleStat().getTyre();
        //胎压
        tyreFrontLeft = tyre.getFrontLeft();
        tyreFrontRight = tyre.getFrontRight();
        tyreRearLeft = tyre.getRearLeft();
        tyreRearRight = tyre.getRearRight();

        //轮胎状态
        tyreFrontLeftStatus = tyre.getFrontLeftStatus();
        tyreFrontRightStatus = tyre.getFrontRightStatus();
        tyreRearLeftStatus = tyre.getRearLeftStatus();
        tyreRearRightStatus = tyre.getRearRightStatus();
    }

}
