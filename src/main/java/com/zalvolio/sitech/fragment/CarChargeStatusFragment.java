/*
 * Shows the battery charge screen for the current vehicle: the charge percentage on a circular
 * gauge, the remaining range, a charging or idle label with a rotating ring, and an end-charge
 * button. onCreateView builds the views, sends a charging-info request and subscribes to EventBus.
 * refreshChargeStatus then reads CarInfoManager's cached car data whenever the fragment resumes,
 * onRefresh runs, or a "car_status_mqtt_0" event arrives. The charging-info reply supplies
 * chargeNumber and swaps the range tip for the end button. Tapping that button confirms in a
 * dialog and calls finishCharge with the number; on success the button is hidden and the cached
 * battery is marked as not charging.
 */
package com.zalvolio.sitech.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.util2.Logger2;
import common.ResultCallback;
import cn.talririx.library.common.view.CommonDialog;
import cn.talririx.library.common.view.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.zalvolio.sitech.R;
import com.bumptech.glide.Glide;
import com.zalvolio.sitech.model.bean.CarBeanV2;
import com.zalvolio.sitech.module.MessageEvent.DataMessageEvent;
import com.zalvolio.sitech.module.web.WebActivity;
import com.zalvolio.sitech.net.config.ApiConfig;
import com.zalvolio.sitech.util.JsonUtils;
import com.zalvolio.sitech.util.TextHighlighter;
import com.zalvolio.sitech.view.CircleRangeView;
import com.talririx.trace.AutoTraceViewHelper;

import app.session.UserInfoStore;

import app.carcontrol.CarInfoManager;

import app.api.VehicleApi;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

import app.http.HttpResult;

public class CarChargeStatusFragment extends BaseFragment {
    private View rootView;
    private TextView progressText;
    private TextView progressTipText;
    private TextView chargeTipText;
    private CircleRangeView progressView;
    private Button endChargeButton;

    private ImageView rollImage;
    private ImageView rollForegroundImage;
    private ImageView rollForegroundBgImage;
    private ImageView carChargingImage;
    private ImageView carChargingCheckImage;

    /**
     * Written from a network callback and read when the end button is tapped, so it stays null
     * until a charging-info reply with body code "200" has been parsed.
     */
    String chargeNumber;

    // data
    private String chargingState = "";
    /**
     * Percentage text copied from the cached battery data, e.g. "80"; refreshChargeStatus appends
     * "%" before showing it.
     */
    private String stateOfCharge = "";

    // flag
    private boolean chargingFlag = false;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the root element's layout_ attributes are not applied; the view is
        // attached by the fragment machinery after it is returned.
        rootView = inflater.inflate(R.layout.activity_car_status_charge_manager, null);
        initTitleBar();
        initViews();
        // Calls getVin() directly on CarInfoManager's car info, so that info must already be
        // loaded when the view is created.
        loadChargeNumber();
        // EventBus throws if the same subscriber registers twice, and onCreateView can run again
        // for the same fragment instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView so the bus no longer delivers events to a
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DataMessageEvent event) {
        // Only this tag triggers a redraw; any other DataMessageEvent is ignored here.
        if ("car_status_mqtt_0".equals(event.getTag())) {
            refreshChargeStatus();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the refresh when the fragment has no host, because refreshChargeStatus needs
        // getActivity() for highlighting and animations.
        if (getActivity() == null || isDetached()) {
            return;
        }

        refreshChargeStatus();
    }

    /**
     * 初始化titlebar
     */
    private void initTitleBar() {
        // A colour value of 0 is fully transparent, so the screen background shows through the
        // toolbar.
        rootView.findViewById(R.id.root_toolbar).setBackgroundColor(0);
        TextView titleText = rootView.findViewById(R.id.id_tv_maintitle);
        titleText.setTextColor(Color.WHITE);
        titleText.setText(R.string.text_title_car_st_charge_manager);
        ImageView backImage = rootView.findViewById(R.id.id_img_left);
        backImage.setImageResource(R.drawable.ico_back);
        rootView.findViewById(R.id.id_img_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTraceViewHelper.trackViewOnClick(v);
                // Closes the whole hosting activity rather than popping this fragment.
                getActivity().finish();
            }
        });
    }

    /**
     * 初始化布局
     */
    private void initViews() {
        progressText = rootView.findViewById(R.id.progress_text);
        progressTipText = rootView.findViewById(R.id.progress_text_tip);
        progressView = rootView.findViewById(R.id.progress);

        rollImage = rootView.findViewById(R.id.bg_roll);
        carChargingImage = rootView.findViewById(R.id.car_charging);
        carChargingCheckImage = rootView.findViewById(R.id.car_charging_check);
        rollForegroundImage = rootView.findViewById(R.id.bg_roll_forground);
        rollForegroundBgImage = rootView.findViewById(R.id.bg_roll_forground_bg);
        chargeTipText = rootView.findViewById(R.id.charge_tip);
        chargeTipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTraceViewHelper.trackViewOnClick(v);
                Bundle bundle = new Bundle();
                // WebActivity receives the charge-tip page URL together with the current access
                // token under the keys "openUrl" and "token".
                bundle.putString("openUrl", ApiConfig.CHARGE_TIP_URL);
                bundle.putString("token", UserInfoStore.getInstance().getAccessToken());
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // AEV cars get a static picture loaded through Glide; all other cars get the slide-in
        // animation with the check mark.
        if (CarInfoManager.getInstance().isAevsCar()) {
            carChargingImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            Glide.with(getActivity()).load(R.drawable.aev_car_main).into(carChargingImage);
        } else {
            carChargingImage.setScaleType(ImageView.ScaleType.CENTER);
            startChargeAnimation();
        }
    }

    private void startChargeAnimation() {
        // Moves the car image from 500 px below its layout position up to 0 over 500 ms.
        ObjectAnimator translateY = ObjectAnimator.ofFloat(carChargingImage, "translationY", 500f, 0f);
        // 设置动画时长
        translateY.setDuration(500);
        translateY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                carChargingCheckImage.setVisibility(View.VISIBLE);
                // The animation can end after the fragment has lost its activity, and loading the
                // fade-in needs a Context.
                if (getActivity() != null) {
                    Animation animAlpha = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
                    carChargingCheckImage.startAnimation(animAlpha);
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // 执行动画
        translateY.start();
    }

    private void refreshChargeStatus() {
        CarBeanV2 carBean = CarInfoManager.getInstance().getCarInfo();
        //是否充电 百分比 里程
        if (carBean == null || carBean.getVehicleStat() == null || carBean.getVehicleStat().getBattery() == null) {
            return;
        }
        CarBeanV2.VehicleStatBean.BatteryBean battery = carBean.getVehicleStat().getBattery();
        chargingState = battery.getCharging();
        stateOfCharge = battery.getStateOfCharge();
        progressView.setValueWithAnim(stateOfCharge);
        // With a charge of "80" the gauge gets "80" and the label gets "80%".
        String progressStr = stateOfCharge + "%";
        progressText.setText(TextHighlighter.highlight(getActivity(), progressStr, 1, 34, 12));
        String rangeStr = carBean.getVehicleStat().getBattery().getDistanceToEmpty();
        String distanceKM = "km";
        String disstr = distanceKM + getString(R.string.cur_distance_2_empty2);
        // The label is the range value followed by "km" and the localized suffix, e.g. "150"
        // becomes "150km" plus that suffix; disstr.length() passes the length of the appended
        // part.
        chargeTipText.setText(TextHighlighter.highlight(getActivity(), rangeStr + disstr, disstr.length(), 18, 13));
        // Only the exact string "Yes" counts as charging; null, "No" or any other value shows the
        // idle label.
        boolean isCharging = "Yes".equals(chargingState);
        progressTipText.setText(isCharging ? "充电中..." : "当前电量");
        // Clearing first stops the ring when charging has ended and keeps a new rotation from
        // starting on top of an old one.
        rollImage.clearAnimation();
        if (isCharging) {
            //启动旋转动画
            Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.image_rotate);
            operatingAnim.setDuration(1500);
            rollImage.startAnimation(operatingAnim);
            // While charging, the foreground background image is hidden by full transparency; when
            // idle it is shown at full opacity (255).
            rollForegroundBgImage.setImageAlpha(0);
        } else {
            rollForegroundBgImage.setImageAlpha(255);
        }
    }

    /**
     * 回收内存
     */
    private void recycleImage(ImageView imageView) {
        // A drawable that is not a BitmapDrawable throws ClassCastException here, which the catch
        // below logs.
        try {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView.getDrawable();
            if (bitmapDrawable != null) {
                Bitmap bitmap = bitmapDrawable.getBitmap();

                if (bitmap != null && !bitmap.isRecycled()) {
                    Logger2.debug("...imageView..", imageView + "被回收了==>" + bitmap.getByteCount());
                    // Detaches the bitmap from the view before recycling it, so the view never
                    // draws a recycled bitmap.
                    imageView.setImageResource(0);
                    bitmap.recycle();
                }

            }
        } catch (Exception e) {
            Logger2.printException(e);
        }
    }

    @Override
    public void onRefresh() {
        // Same host check as onResume, then the same redraw from cached data.
        if (getActivity() == null || isDetached()) {
            return;
        }
        refreshChargeStatus();
    }

    private void loadChargeNumber() {
        // Reads the VIN directly from CarInfoManager's car info, so that info must not be null
        // here.
        VehicleApi.getChargingInfo(CarInfoManager.getInstance().getCarInfo().getVin(), new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (obj instanceof HttpResult) {
                    HttpResult response = (HttpResult) obj;
                    // Needs HTTP status 200 and a body code of "200"; with a body code of "201" or
                    // any other value, the end button stays hidden.
                    if (response.getCode() == 200 && !"201".equals(response.optString("code"))) {
                        if ("200".equals(response.optString("code"))) {
                            try {
                                // Takes chargeNumber out of the "data" object of the response
                                // JSON. If parsing throws JSONException, the button is still
                                // shown, and endCharge then returns early on the empty number.
                                chargeNumber = JsonUtils.getString(JSON.parseObject(((HttpResult) obj).getResponseJson().getString("data")), "chargeNumber");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The callback may arrive after the fragment has detached; with no
                            // activity there is nowhere to post the UI change.
                            final Activity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    chargeTipText.setVisibility(View.GONE);
                                    // The end button is looked up only here, so endChargeButton
                                    // stays null until this reply has been handled.
                                    endChargeButton = rootView.findViewById(R.id.id_end_charge);
                                    endChargeButton.setVisibility(View.VISIBLE);
                                    endChargeButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            AutoTraceViewHelper.trackViewOnClick(v);
                                            // Passes the field as it is at click time, i.e. the
                                            // number parsed from the latest reply.
                                            endCharge(chargeNumber);
                                        }
                                    });
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    private void endCharge(final String chargeNumber) {
        // Without a charge number the tap does nothing; no dialog and no request.
        if (TextUtils.isEmpty(chargeNumber)) {
            return;
        }

        CommonDialog dialog = new CommonDialog(getActivity());
        dialog.setContentText("确定要结束充电？");
        dialog.setOkButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTraceViewHelper.trackViewOnClick(v);
                // The request is sent only after the user confirms in the dialog.
                VehicleApi.finishCharge(CarInfoManager.getInstance().getCarInfo().getVin(), chargeNumber, new ResultCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        // Success needs HTTP 200 and a body code of "200".
                        final Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        // Any other status or body code shows nothing; only onFailure reports an
                        // error.
                        if (((HttpResult) obj).getCode() == 200 && "200".equals(((HttpResult) obj).optString("code"))) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showText(activity, activity.getString(R.string.op_success));
                                    // The button is null if the charging-info reply never showed
                                    // it; in that case the cached charging flag is left unchanged
                                    // as well.
                                    if (endChargeButton != null) {
                                        endChargeButton.setVisibility(View.GONE);
                                        chargeTipText.setVisibility(View.VISIBLE);
                                        if (CarInfoManager.getInstance().getCarInfo() != null) {
                                            // Changes only the local cache to "No"; the ring and
                                            // label change on the next refreshChargeStatus, from
                                            // onResume, onRefresh or a bus event.
                                            CarInfoManager.getInstance().getCarInfo().getVehicleStat().getBattery().setCharging("No");
                                        }
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(Object obj) {
                        // Lets the base callback handle the failure first, then shows a
                        // network-error toast on the UI thread.
                        super.onFailure(obj);
                        final Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showText(activity, activity.getString(R.string.network_error1));
                            }
                        });
                    }
                });
            }
        });
        // Nothing runs until the dialog's OK button is pressed.
        dialog.show();
    }
}
