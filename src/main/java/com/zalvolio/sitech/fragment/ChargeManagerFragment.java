/*
 * Shows the car's battery level, charging state and range, and lets the user end a charge session
 * that is running. onCreateView inflates the layout, binds the toolbar and views, asks the server
 * for the current charging info and registers with EventBus. refreshBattery then redraws from the
 * battery data held by the CarInfoManager singleton whenever the fragment resumes, the car status
 * refreshes or a "car_status_mqtt_0" event arrives. When the server reports an active session,
 * loadChargeNumber stores its charge number and reveals the end button, whose dialog sends
 * finishCharge with that number. initViews must have bound the views before refreshBattery runs,
 * because refreshBattery writes to them without null checks.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.talririx.library.common.view.CommonDialog;
import cn.talririx.library.common.view.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.CarBeanV2;
import com.zalvolio.sitech.module.MessageEvent.DataMessageEvent;
import com.zalvolio.sitech.module.web.WebActivity;
import com.zalvolio.sitech.util.JsonUtils;
import com.zalvolio.sitech.util.TextHighlighter;
import com.zalvolio.sitech.view.CircleRangeView;

import app.api.VehicleApi;

import app.carcontrol.CarInfoManager;

import app.http.HttpResult;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

import common.ResultCallback;

import app.util2.Logger2;

import app.session.UserInfoStore;

import com.zalvolio.sitech.net.config.ApiConfig;

/**
 * <p>
 * 充电管家界面
 */

public class ChargeManagerFragment extends BaseCarFragment {
    private View rootView;
    private TextView progressText;
    private TextView progressTipText;
    private TextView chargeTipText;
    private CircleRangeView progressRange;
    private Button endChargeButton;
    private ImageView carChargingImage;
    private ImageView carChargingCheckImage;
    private ImageView bgRollImage;
    private ImageView bgRollForegroundImage;
    private ImageView bgRollForegroundBgImage;
    /**
     * Charge number of the active session. loadChargeNumber sets it from the server reply, and the
     * end button reads it when tapped; it stays null until a reply with body code "200" is parsed.
     */
    String chargeNumber;
    /**
     * Last charging flag and charge percentage that refreshBattery copied from the battery data.
     * The flag counts as charging only when it equals "Yes".
     */
    private String chargingState = "";
    private String stateOfCharge = "";
    private boolean chargeFlag = false;

    public ChargeManagerFragment() {
    }

    @Override
    public void onCarStatusRefresh() {
        // Car status callbacks can arrive after the fragment has left its activity; this guard
        // keeps refreshBattery from calling getActivity() and getString() in that state.
        if (getActivity() == null || isDetached()) return;
        refreshBattery();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DataMessageEvent event) {
        String eventName = event.getTag();
        if ("car_status_mqtt_0".equals(eventName)) {
            refreshBattery();
        }
    }


    private void showEndChargeDialog(final String chargeNumber) {
        // An empty or null number means no session was loaded, so no dialog opens.
        if (TextUtils.isEmpty(chargeNumber)) {
            return;
        }
        CommonDialog commonDialog = new CommonDialog(getActivity());
        commonDialog.setContentText("确定要结束充电？");
        commonDialog.setOkButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs only when OK is tapped. It uses the VIN of the current car info, so car
                // info must be present at the moment the user confirms.
                VehicleApi.finishCharge(CarInfoManager.getInstance().getCarInfo().getVin(), chargeNumber, new ResultCallback() {
                    @Override
                    public void onFailure(Object failResult) {
                        super.onFailure(failResult);
                        // The request can finish after the fragment is detached; with no activity
                        // there is nowhere to show the toast, so the reply is dropped.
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

                    @Override
                    public void onSuccess(Object result) {
                        // A reply without HTTP 200 and a body code of "200" shows nothing and
                        // leaves the end button visible.
                        if (((HttpResult) result).getCode() != 200 || !"200".equals(((HttpResult) result).optString("code"))) {
                            return;
                        }
                        final Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showText(activity, activity.getString(R.string.op_success));
                                // endChargeButton is assigned only once loadChargeNumber has shown
                                // it, hence the null check. Hiding the button brings the range tip
                                // text back in its place.
                                if (endChargeButton != null) {
                                    endChargeButton.setVisibility(View.GONE);
                                    chargeTipText.setVisibility(View.VISIBLE);
                                    if (CarInfoManager.getInstance().getCarInfo() != null) {
                                        // Marking the cached battery as "No" lets the next
                                        // refreshBattery show the idle label and stop the rotation
                                        // without waiting for a new car status.
                                        CarInfoManager.getInstance().getCarInfo().getVehicleStat().getBattery().setCharging("No");
                                    }
                                }
                            }
                        });
                    }
                });
            }
        });
        commonDialog.showCancelButton();
        commonDialog.showIfHidden();
    }


    private void refreshBattery() {
        CarBeanV2 carBean = CarInfoManager.getInstance().getCarInfo();
        // If any level of the car info is null the method returns and the views keep their
        // previous content.
        if (carBean == null ||
                carBean.getVehicleStat() == null ||
                carBean.getVehicleStat().getBattery() == null)
            return;
        CarBeanV2.VehicleStatBean.BatteryBean battery = carBean.getVehicleStat().getBattery();
        chargingState = battery.getCharging();
        stateOfCharge = battery.getStateOfCharge();
        // Example: with stateOfCharge "80" the ring animates to 80 and the label reads "80%".
        progressRange.setValueWithAnim(stateOfCharge);
        progressText.setText(TextHighlighter.highlight(getActivity(), stateOfCharge + "%", 1, 34, 12));
        String dist = carBean.getVehicleStat().getBattery().getDistanceToEmpty();
        // The range text is the distance, then "km", then a localized suffix; the highlighter
        // receives the whole string and the length of the part after the distance. For distance
        // "120" the string starts "120km".
        String append = "km" + getString(R.string.cur_distance_2_empty2);
        chargeTipText.setText(TextHighlighter.highlight( getActivity(),dist+append,append.length(),18,13));
        // The match is exact and case-sensitive; null or any other value gives the idle label.
        boolean isCharging = "Yes".equals(chargingState);
        progressTipText.setText(isCharging?"充电中...":"当前电量");

        // Clearing first means each refresh runs at most one rotation, and a refresh while idle
        // stops the rotation that was running.
        bgRollImage.clearAnimation();
        if (isCharging) {
            Animation rotateAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.image_rotate);
            rotateAnim.setDuration(1500);
            bgRollImage.startAnimation(rotateAnim);

            // Alpha 0 makes this image transparent while charging; 255 makes it fully opaque when
            // idle.
            bgRollForegroundBgImage.setImageAlpha(0);
        } else {
            bgRollForegroundBgImage.setImageAlpha(255);
        }
    }

    private void loadChargeNumber() {
        // Asks the server for the car's current charging session by VIN.
        VehicleApi.getChargingInfo(CarInfoManager.getInstance().getCarInfo().getVin(), new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // Replies that are not an HttpResult, or that have a non-200 HTTP code, are
                // dropped and the end button stays hidden.
                if (!(result instanceof HttpResult)) {
                    return;
                }
                HttpResult httpResult = (HttpResult) result;
                if (httpResult.getCode() != 200) {
                    return;
                }
                // The body code picks the case. "201" leaves the screen as it is, "200" carries a
                // data object with the charge number, and any other code is ignored too.
                if ("201".equals(httpResult.optString("code"))) {
                    // nothing to do for code 201
                } else if ("200".equals(httpResult.optString("code"))) {
                    try {
                        // If data can't be read, the exception is printed, chargeNumber keeps its
                        // earlier value and the button is still shown. A tap then opens the dialog
                        // only if that value is non-empty.
                        String data = ((HttpResult) result).getResponseJson().getString("data");
                        chargeNumber = JsonUtils.getString(JSON.parseObject(data), "chargeNumber");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    // View changes are posted to the UI thread. The tip text gives way to the end
                    // button, and the listener reads the field when tapped, so a later reply's
                    // number is the one used.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            chargeTipText.setVisibility(View.GONE);
                            endChargeButton = rootView.findViewById(R.id.id_end_charge);
                            endChargeButton.setVisibility(View.VISIBLE);
                            endChargeButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showEndChargeDialog(chargeNumber);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    private void animateCarIn() {
        // Slides the car image from 500 pixels below its place up to its place over 500 ms. When
        // the slide ends, the check mark becomes visible and fades in.
        ObjectAnimator animator = ObjectAnimator.ofFloat(carChargingImage, "translationY", 500, 0);
        animator.setDuration(500);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                carChargingCheckImage.setVisibility(View.VISIBLE);
                // The slide can end after the fragment detaches. Without an activity the fade is
                // skipped, but the check mark has already been made visible.
                if (getActivity() != null) {
                    Animation slideDown = AnimationUtils.loadAnimation(getActivity(),
                            R.anim.fade_in);
                    carChargingCheckImage.startAnimation(slideDown);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means no container supplies layout params for the layout's
        // root.
        rootView = inflater.inflate(R.layout.activity_car_status_charge_manager,
                null);
        initToolbar();
        initViews();

        // The charging request starts before registration. Registering last means events reach the
        // fragment only after every view is bound.
        loadChargeNumber();
        // The check avoids registering twice if onCreateView runs again on the same instance,
        // because EventBus throws on a second registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    private void initViews() {
        progressText = rootView.findViewById(R.id.progress_text);
        progressTipText = rootView.findViewById(R.id.progress_text_tip);
        progressRange = rootView.findViewById(R.id.progress);
        bgRollImage = rootView.findViewById(R.id.bg_roll);
        carChargingImage = rootView.findViewById(R.id.car_charging);
        carChargingCheckImage = rootView.findViewById(R.id.car_charging_check);
        bgRollForegroundImage = rootView.findViewById(R.id.bg_roll_forground);
        bgRollForegroundBgImage = rootView.findViewById(R.id.bg_roll_forground_bg);
        chargeTipText = rootView.findViewById(R.id.charge_tip);
        // Tapping the tip text opens a web page, passing the charge-tip URL and the user's access
        // token as extras.
        chargeTipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("openUrl", ApiConfig.CHARGE_TIP_URL);
                bundle.putString("token", UserInfoStore.getInstance().getAccessToken());
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // With synced car info, the car picture is loaded at once with CENTER_INSIDE. Otherwise
        // the layout's image is shown at CENTER and slid in by animateCarIn.
        if (CarInfoManager.getInstance().isCarInfoSynced()) {
            carChargingImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            Glide.with(getActivity()).load(R.drawable
                    .aev_car_main).into(carChargingImage);
        } else {
            carChargingImage.setScaleType(android.widget.ImageView.ScaleType.CENTER);
            animateCarIn();
        }
    }

    private void initToolbar() {
        // Makes the toolbar transparent, shows a white title and sets a back icon that finishes
        // the host activity.
        rootView.findViewById(R.id.root_toolbar).setBackgroundColor(android.graphics.Color
                .TRANSPARENT);
        TextView tvTitle = rootView.findViewById(R.id.id_tv_maintitle);
        tvTitle.setTextColor(Color.WHITE);
        tvTitle.setText(R.string.text_title_car_st_charge_manager);
        ((ImageView) rootView.findViewById(R.id.id_img_left)).setImageResource(R.drawable.ico_back);
        rootView.findViewById(R.id.id_img_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

    }

    private void recycleImage(ImageView imageView) {
        try {
            BitmapDrawable bd = (BitmapDrawable) imageView.getDrawable();
            if (null != bd) {
                Bitmap bm = bd.getBitmap();
                if (null != bm && !bm.isRecycled()) {
                    Logger2.debug("...imageView..", "" + imageView + "被回收了==>" + bm.getByteCount());
                    imageView.setImageResource(0);
                    bm.recycle();
                }
            }
        } catch (Exception e) {
            Logger2.error(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration made in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on every resume so the screen shows battery data that changed while it was
        // hidden.
        if (getActivity() == null || isDetached()) return;
        refreshBattery();
    }
}
