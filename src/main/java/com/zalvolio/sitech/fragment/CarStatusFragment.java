/*
 * Shows the car's door and tyre status, read from the snapshot held by CarInfoManager, over a car
 * body image. onCreateView inflates the layout, binds the views and registers on the default
 * EventBus; after that, onResume and every DataMessageEvent tagged "car_status_mqtt_0" redraw the
 * screen. Each refresh method first copies the snapshot into the string fields through its update
 * method and then sets images, text and colours from those fields. refreshSummary only reads
 * fields that both refresh methods filled in, so it runs after them. onDestroy unregisters from
 * EventBus and then clears the view references.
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
import com.zalvolio.sitech.util.CarUtils;

import java.lang.ref.WeakReference;

import app.carcontrol.CarInfoManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

import app.util2.Logger2;

/**
 * 车身状态
 */
public class CarStatusFragment extends BaseCarFragment {

    /**
     * 车辆车身部件图
     */
    private ImageView carBg;
    /**
     * 车辆门, 背景图片
     */
    private WeakReference<ImageView> doorBgLeftTop = null;
    /**
     * Each door image is shown only while its door reads "Open"; the tailgate has its own image.
     */
    private WeakReference<ImageView> doorBgRightTop = null;
    private WeakReference<ImageView> doorBgLeftBottom = null;
    private WeakReference<ImageView> doorBgRightBottom = null;
    private WeakReference<ImageView> doorBgTailgate = null;
    /**
     * 车辆轮胎,背景图片
     */
    private WeakReference<ImageView> tireBgLeftTop = null;
    private WeakReference<ImageView> tireBgRightTop = null;
    private WeakReference<ImageView> tireBgLeftBottom = null;
    private WeakReference<ImageView> tireBgRightBottom = null;

    /**
     * Pressure labels for the four tyres: lf front left, rf front right, lb rear left, rb rear
     * right.
     */
    private TextView textLf;
    private TextView textLb;
    private TextView textRf;
    private TextView textRb;

    private TextView tireTip;
    private TextView doorTip;

    /**
     * Raw door values copied from the snapshot; only "Open" has meaning here, and any other value
     * counts as closed.
     */
    private String doorFrontLeft = "";
    private String doorFrontRight = "";
    private String doorRearLeft = "";
    private String doorRearRight = "";
    private String doorTailgate = "";

    /**
     * Tyre pressure values, drawn as "<value> Kpa". The value "Unknow" means the tyre is not
     * drawn.
     */
    private String tireFrontLeft = "";
    private String tireFrontRight = "";
    private String tireRearLeft = "";
    private String tireRearRight = "";

    /**
     * Tyre status values; anything other than "Normal" raises the warning.
     */
    private String tireFrontLeftStatus = "";
    private String tireFrontRightStatus = "";
    private String tireRearLeftStatus = "";
    private String tireRearRightStatus = "";

    private View rootView;

    /**
     * If the snapshot, its vehicle status or its doors are null, this returns early and the fields
     * keep their last values, which are "" before the first snapshot arrives.
     */
    private void updateDoorStatus() {
        CarBeanV2 carBeanV2 = CarInfoManager.getInstance().getCarInfo();
        if (null == carBeanV2 || carBeanV2.getVehicleStat() == null || carBeanV2.getVehicleStat().getDoors() == null) {
            return;
        }
        CarBeanV2.VehicleStatBean.DoorsBean doorsBean = carBeanV2.getVehicleStat().getDoors();
        doorFrontLeft = doorsBean.getFrontLeft();
        doorFrontRight = doorsBean.getFrontRight();
        doorRearLeft = doorsBean.getRearLeft();
        doorRearRight = doorsBean.getRearRight();
        doorTailgate = doorsBean.getTailgate();
    }

    /**
     * This uses the same null guard as updateDoorStatus. Before any tyre data arrives the fields
     * stay "", which matches neither "Unknow" nor "Normal", so refreshTyreState then shows " Kpa"
     * in red with the warning image.
     */
    private void updateTyreStatus() {
        CarBeanV2 carBeanV2 = CarInfoManager.getInstance().getCarInfo();
        if (null == carBeanV2 || carBeanV2.getVehicleStat() == null || carBeanV2.getVehicleStat().getTyre() == null) {
            return;
        }
        CarBeanV2.VehicleStatBean.TyreBean tyreBean = carBeanV2.getVehicleStat().getTyre();
        tireFrontLeft = tyreBean.getFrontLeft();
        tireFrontRight = tyreBean.getFrontRight();
        tireRearLeft = tyreBean.getRearLeft();
        tireRearRight = tyreBean.getRearRight();

        tireFrontLeftStatus = tyreBean.getFrontLeftStatus();
        tireFrontRightStatus = tyreBean.getFrontRightStatus();
        tireRearLeftStatus = tyreBean.getRearLeftStatus();
        tireRearRightStatus = tyreBean.getRearRightStatus();
    }

    /**
     * The weak references are the only way the refresh methods and onDestroy reach these images,
     * so this must run before the first refresh.
     */
    private void bindDoorBackgrounds() {
        doorBgLeftTop = new WeakReference<>(rootView.findViewById(R.id.id_img_status_bg_left_top));
        doorBgRightTop = new WeakReference<>(rootView.findViewById(R.id.id_img_status_bg_right_top));
        doorBgLeftBottom = new WeakReference<>(rootView.findViewById(R.id.id_img_status_bg_left_bottom));
        doorBgRightBottom = new WeakReference<>(rootView.findViewById(R.id.id_img_status_bg_right_bottom));
        doorBgTailgate = new WeakReference<>(rootView.findViewById(R.id.id_img_status_bg_tailgate));
    }

    private void bindTips() {
        doorTip = rootView.findViewById(R.id.door_tip);
        tireTip = rootView.findViewById(R.id.tire_tip);
    }

    private void bindTyreViews() {
        textLf = rootView.findViewById(R.id.text_lf);
        textRf = rootView.findViewById(R.id.text_rf);
        textLb = rootView.findViewById(R.id.text_lb);
        textRb = rootView.findViewById(R.id.text_rb);
        /**
         * 轮胎状态背景图片关联
         */
        tireBgLeftTop = new WeakReference<>(rootView.findViewById(R.id.id_img_status_tire_bg_left_top));
        tireBgRightTop = new WeakReference<>(rootView.findViewById(R.id.id_img_status_tire_bg_right_top));
        tireBgLeftBottom = new WeakReference<>(rootView.findViewById(R.id.id_img_status_tire_bg_left_bottom));
        tireBgRightBottom = new WeakReference<>(rootView.findViewById(R.id.id_img_status_tire_bg_right_bottom));
    }

    /**
     * The back icon finishes the host activity, not just this fragment.
     */
    private void initToolbar() {
        rootView.findViewById(R.id.root_toolbar).setBackgroundColor(Color.TRANSPARENT);
        TextView title = rootView.findViewById(R.id.id_tv_maintitle);
        title.setTextColor(Color.WHITE);
        title.setText(R.string.text_title_car_st);
        ((ImageView) rootView.findViewById(R.id.id_img_left)).setImageResource(R.drawable.ico_back);
        rootView.findViewById(R.id.id_img_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
    }

    /**
     * Each door's visibility is set first, and only the visible images then get their warning
     * drawable. A closed door is hidden and keeps whatever image it had before.
     */
    private void refreshDoorState() {
        updateDoorStatus();
        doorBgLeftTop.get().setVisibility("Open".equals(doorFrontLeft) ? View.VISIBLE : View.GONE);
        doorBgRightTop.get().setVisibility("Open".equals(doorFrontRight) ? View.VISIBLE : View.GONE);
        doorBgLeftBottom.get().setVisibility("Open".equals(doorRearLeft) ? View.VISIBLE : View.GONE);
        doorBgRightBottom.get().setVisibility("Open".equals(doorRearRight) ? View.VISIBLE : View.GONE);
        doorBgTailgate.get().setVisibility("Open".equals(doorTailgate) ? View.VISIBLE : View.GONE);
        if (doorBgLeftTop.get().getVisibility() == View.VISIBLE) {
            setWarningImage(doorBgLeftTop.get(), R.drawable.car_door_error_lt);
        }
        if (doorBgRightTop.get().getVisibility() == View.VISIBLE) {
            setWarningImage(doorBgRightTop.get(), R.drawable.car_door_error_rt);
        }
        if (doorBgLeftBottom.get().getVisibility() == View.VISIBLE) {
            setWarningImage(doorBgLeftBottom.get(), R.drawable.car_door_error_lb);
        }
        if (doorBgRightBottom.get().getVisibility() == View.VISIBLE) {
            setWarningImage(doorBgRightBottom.get(), R.drawable.car_door_error_rb);
        }
        if (doorBgTailgate.get().getVisibility() == View.VISIBLE) {
            setWarningImage(doorBgTailgate.get(), R.drawable.car_door_error_back);
        }
    }

    /**
     * Each wheel follows the same steps. If its pressure is "Unknow" the wheel is skipped and its
     * label keeps its previous text and visibility. Otherwise the label shows, for example, "230
     * Kpa". The warning image is always set but is visible only when the status is not "Normal",
     * and the label turns red in that case; otherwise the label is white.
     */
    private void refreshTyreState() {
        updateTyreStatus();
        /**
         * 前左
         */
        if (!"Unknow".equals(tireFrontLeft)) {
            textLf.setText(TextHighlighter.highlight(getActivity(),
                    String.format("%s Kpa", tireFrontLeft), 3, 20, 10));
            textLf.setVisibility(View.VISIBLE);
            setWarningImage(tireBgLeftTop.get(), R.drawable.tire_warning_lt);
            if (!"Normal".equals(tireFrontLeftStatus)) {
                tireBgLeftTop.get().setVisibility(View.VISIBLE);
                textLf.setTextColor(Color.RED);
            } else {
                tireBgLeftTop.get().setVisibility(View.GONE);
                textLf.setTextColor(Color.WHITE);
            }
        }

        /**
         * 前右
         */
        if (!"Unknow".equals(tireFrontRight)) {
            textRf.setText(TextHighlighter.highlight(getActivity(),
                    String.format("%s Kpa", tireFrontRight), 3, 20, 10));
            textRf.setVisibility(View.VISIBLE);
            setWarningImage(tireBgRightTop.get(), R.drawable.tire_warning_rt);
            if (!"Normal".equals(tireFrontRightStatus)) {
                tireBgRightTop.get().setVisibility(View.VISIBLE);
                textRf.setTextColor(Color.RED);
            } else {
                tireBgRightTop.get().setVisibility(View.GONE);
                textRf.setTextColor(Color.WHITE);
            }
        }
        /**
         * 后左
         */
        if (!"Unknow".equals(tireRearLeft)) {
            textLb.setText(TextHighlighter.highlight(getActivity(),
                    String.format("%s Kpa", tireRearLeft), 3, 20, 10));
            textLb.setVisibility(View.VISIBLE);
            setWarningImage(tireBgLeftBottom.get(), R.drawable.tire_warning_lb);
            if (!"Normal".equals(tireRearLeftStatus)) {
                tireBgLeftBottom.get().setVisibility(View.VISIBLE);
                textLb.setTextColor(Color.RED);
            } else {
                tireBgLeftBottom.get().setVisibility(View.GONE);
                textLb.setTextColor(Color.WHITE);
            }
        }

        /**
         * 后右
         */
        if (!"Unknow".equals(tireRearRight)) {
            textRb.setText(TextHighlighter.highlight(getActivity(),
                    String.format("%s Kpa", tireRearRight), 3, 20, 10));
            textRb.setVisibility(View.VISIBLE);
            setWarningImage(tireBgRightBottom.get(), R.drawable.tire_warning_rb);
            if (!"Normal".equals(tireRearRightStatus)) {
                tireBgRightBottom.get().setVisibility(View.VISIBLE);
                textRb.setTextColor(Color.RED);
            } else {
                tireBgRightBottom.get().setVisibility(View.GONE);
                textRb.setTextColor(Color.WHITE);
            }
        }
    }

    /**
     * The tyre tip reads normal only when all four statuses equal "Normal"; any other value,
     * including "", gives abnormal.
     */
    private void refreshSummary() {
        if ("Normal".equals(tireFrontLeftStatus)
                && "Normal".equals(tireRearLeftStatus)
                && "Normal".equals(tireRearRightStatus)
                && "Normal".equals(tireFrontRightStatus)) {
            tireTip.setText("正常");
        } else {
            tireTip.setText("异常");
        }

        // Only the four side doors decide open or closed. An open tailgate then overwrites the
        // text with the trunk-open message, whatever the side doors read.
        if ("Open".equals(doorFrontLeft) ||
                "Open".equals(doorRearLeft) ||
                "Open".equals(doorFrontRight) ||
                "Open".equals(doorRearRight)) {
            doorTip.setText("未关");
        } else {
            doorTip.setText("已关");
        }

        if ("Open".equals(doorTailgate)) {
            doorTip.setText("后备箱未关");
        }
    }

    /**
     * Every image in this screen is set through this method: the car body, the doors and the
     * tyres.
     */
    private void setWarningImage(ImageView imageView, int resId) {
        ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        imageView.setImageResource(resId);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, so the root's own layout params are not applied
        // by the container.
        rootView = inflater.inflate(R.layout.activity_car_status_doorlock_tire, null);
        initToolbar();
        rootView.setBackgroundColor(Color.BLACK);
        carBg = rootView.findViewById(R.id.car_bg);
        setWarningImage(carBg, R.drawable.car_st);
        bindDoorBackgrounds();

        bindTyreViews();

        bindTips();

        // EventBus throws if the same subscriber registers twice, and onCreateView can run more
        // than once for one fragment instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering comes before nulling the references, so no further event reaches the
        // refresh methods, which dereference these fields.
        EventBus.getDefault().unregister(this);
        tireBgLeftTop.clear();
        tireBgLeftTop = null;
        tireBgRightTop.clear();
        tireBgRightTop = null;
        tireBgLeftBottom.clear();
        tireBgLeftBottom = null;
        tireBgRightBottom.clear();
        tireBgRightBottom = null;

        doorBgLeftTop.clear();
        doorBgLeftTop = null;
        doorBgRightTop.clear();
        doorBgRightTop = null;
        doorBgLeftBottom.clear();
        doorBgLeftBottom = null;
        doorBgRightBottom.clear();
        doorBgRightBottom = null;
        doorBgTailgate.clear();
        doorBgTailgate = null;

        carBg = null;
        rootView = null;
        Glide.get(getActivity()).clearMemory();
        System.gc();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DataMessageEvent event) {
        // Only this tag triggers a redraw. Doors are refreshed before tyres here, and the summary
        // always comes last.
        if ("car_status_mqtt_0".equals(event.getTag())) {
            refreshDoorState();
            refreshTyreState();
            refreshSummary();
            // This logs CarUtils.isAnyDoorOpen next to this screen's own open check, which
            // includes the tailgate, so the two can be compared.
            Logger2.log("xyz", "door_st  isCarDoorOpen = " + CarUtils.isAnyDoorOpen());
            Logger2.log("xyz", "door_st open  = " + ("Open".equals(doorFrontLeft) ||
                    "Open".equals(doorFrontRight) ||
                    "Open".equals(doorRearLeft) ||
                    "Open".equals(doorRearRight) ||
                    "Open".equals(doorTailgate)));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A redraw without an attached activity is skipped, since the tyre text and the image
        // setter both need getActivity().
        if (getActivity() == null || isDetached()) {
            return;
        }
        // The summary must follow both refreshes because it reads the door and tyre fields they
        // update.
        refreshTyreState();
        refreshDoorState();
        refreshSummary();
    }
}
