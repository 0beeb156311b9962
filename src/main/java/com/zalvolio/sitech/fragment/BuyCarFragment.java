/*
 * Screen for users without a controllable car. It shows either a car error message or a buy-car
 * panel, and the buy button follows a stored cloud config. A single shared instance keeps its view
 * after the first inflation. EventBus events switch between the error and buy panels and re-check
 * the button. The buy button opens a web page whose URL depends on the same config.
 */
package com.zalvolio.sitech.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.carcontrol.CarInfoManager;
import app.session.UserInfoStore;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.CloudControlResponse;
import com.zalvolio.sitech.module.MessageEvent.MessageEvent;
import com.zalvolio.sitech.module.status.CarControlExperienceActivity;
import com.zalvolio.sitech.module.web.WebActivity;
import com.zalvolio.sitech.net.config.EnvironmentConfig;
import com.zalvolio.sitech.util.AppPrefs;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import common.StringUtils;

//购车

public class BuyCarFragment extends BaseCarFragment implements View.OnClickListener {
    private static BuyCarFragment instance;
    private View rootView;
    private View carErrorFrame;
    private View buyCarFrame;
    private TextView errorTipText;
    private TextView buyCarText;

    /**
     * Created on first use and then shared, so its cached view and event subscription outlive
     * individual screens.
     */
    public static BuyCarFragment getInstance() {
        if (instance == null) {
            instance = new BuyCarFragment();
        }
        return instance;
    }

    private void initViews() {
        rootView.findViewById(R.id.exper_mode).setOnClickListener(this);
        buyCarText = rootView.findViewById(R.id.buy_car);
        buyCarText.setOnClickListener(this);
        carErrorFrame = rootView.findViewById(R.id.car_error_frame);
        buyCarFrame = rootView.findViewById(R.id.buy_car_frame);
        errorTipText = rootView.findViewById(R.id.error_tip);
        // The error panel is shown only when there is no control id and the error description is
        // non-empty; otherwise the layout's default panels stay.
        if (hasCarError()) {
            carErrorFrame.setVisibility(View.VISIBLE);
            buyCarFrame.setVisibility(View.GONE);
            errorTipText.setText(CarInfoManager.getInstance().getCarErrorDes());
        }
        updateBuyButton();
    }

    private boolean hasCarError() {
        boolean error = !CarInfoManager.getInstance().hasControlId()
                && StringUtils.isNotEmpty(CarInfoManager.getInstance().getCarErrorDes());
        return error;
    }

    public void updateBuyButton() {
        // The config is read from preferences on every call. A switch of 0 hides the button, any
        // other value shows it, and a missing config hides it. For example, a switch of 1 makes it
        // visible.
        CloudControlResponse.CloudItem config = AppPrefs.getControlConfig(getActivity());
        if (null != config) {
            if (config.getProdDesTabSwitch() == 0) {
                // The view is checked for null because this public method can run before initViews
                // has found the button.
                if (buyCarText != null) {
                    buyCarText.setVisibility(View.GONE);
                    buyCarText.invalidate();
                }

            } else {
                if (buyCarText != null) {
                    buyCarText.setVisibility(View.VISIBLE);
                    buyCarText.invalidate();
                }

            }
        } else {
            if (buyCarText != null) {
                buyCarText.setVisibility(View.GONE);
                buyCarText.invalidate();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buy_car:
                Bundle args = new Bundle();

                CloudControlResponse.CloudItem config = AppPrefs.getControlConfig(getActivity());
                // The config URL is used only when the switch is exactly 1; otherwise the default
                // product presentation URL is used.
                if (config!= null && config.getProdDesTabSwitch() == 1) {
                    args.putString("openUrl", config.getProdDesUrl());
                } else {
                    args.putString("openUrl", EnvironmentConfig.productPresentationUrl);
                }
                // The current access token is passed to the web page as an extra.
                args.putString("token", UserInfoStore.getInstance().getAccessToken());
                Intent intentDeal = new Intent(getActivity(), WebActivity.class);
                intentDeal.putExtras(args);
                startActivity(intentDeal);
                break;
            case R.id.exper_mode://操作体验
                startActivity(new Intent(getActivity(), CarControlExperienceActivity.class));
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and set up only once, and reused afterwards.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_buy_car, null);
            initViews();
        }
        // A reused view may still be attached to a previous container; Android throws if a view
        // with a parent is added again, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // The fragment stays subscribed until onDestroy, so events can still update the cached
        // views while no view is shown.
        if (!EventBus.getDefault().isRegistered(this)) {
            // 消息事件
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // The error payload must be a String; it switches to the error panel with that text.
        // "set_vehicle_empty" switches back to the buy panel.
        if ("type_get_car_error_info".equals(event.getTag())) {
            String carErrorInfo = (String) event.getData();
            carErrorFrame.setVisibility(View.VISIBLE);
            buyCarFrame.setVisibility(View.GONE);
            errorTipText.setText(carErrorInfo);
        } else if ("set_vehicle_empty".equals(event.getTag())) {
            carErrorFrame.setVisibility(View.GONE);
            buyCarFrame.setVisibility(View.VISIBLE);
        } else if ("type_btn_update".equals(event.getTag())) {
            updateBuyButton();
        }
    }
}
