/*
 * Fetches the car's charging information to learn the current charge number and reveal the close
 * button, then lets the view stop charging by sending that number back with the VIN. loadData must
 * run and succeed before stopCharging for a charge number to be sent. Both requests report to the
 * view through its loading, toast and button callbacks.
 */
package com.zalvolio.sitech.presenter;

import cn.talririx.library.common.base.XTBaseApplication;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.battery.BatteryContract;
import com.zalvolio.sitech.util.JsonUtils;

import app.api.VehicleApi;
import app.carcontrol.CarInfoManager;
import app.http.HttpResult;

import org.json.JSONException;

import common.ResultCallback;
import common.ThreadUtils;

public class BatteryPresenter extends BasePresenter<BatteryContract.View2> implements BatteryContract.Presenter {

    /**
     * Null until loadData succeeds. stopCharging sends whatever value is current.
     */
    public String chargeNumber;


    @Override
    public void loadData() {
        // The close button is shown only when the HTTP status is 200 and the body's "code" field
        // is "200". Any other answer, including body code "201", leaves chargeNumber and the view
        // untouched.
        VehicleApi.getChargingInfo(CarInfoManager.getInstance().getCarInfo().getVin(), new ResultCallback() {
            @Override
            public void onSuccess(Object successObj) {
                if (successObj instanceof HttpResult) {
                    HttpResult httpResult = (HttpResult) successObj;
                    if (httpResult.getCode() == 200) {
                        //业务码为"200"时才解析充电单号
                        if(!"201".equals(httpResult.optString("code"))){
                            if("200".equals(httpResult.optString("code"))){
                                // A JSONException while reading "data" is only logged.
                                // chargeNumber keeps its earlier value and showCloseButton still
                                // runs.
                                try {
                                    String objectData = httpResult.getResponseJson().getString("data");
                                    chargeNumber = JsonUtils.getString(com.alibaba.fastjson.JSON.parseObject(objectData), "chargeNumber");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                getView().showCloseButton();
                            }
                        }

                    }
                }
            }
        });
    }

    @Override
    public void stopCharging() {
        // The loading indicator is turned on here and turned off in both callbacks, so each
        // outcome clears it before any toast.
        getView().setLoadingVisible(true);
        VehicleApi.finishCharge(CarInfoManager.getInstance().getCarInfo().getVin(), chargeNumber, new ResultCallback() {
            @Override
            public void onFailure(Object failObj) {
                super.onFailure(failObj);
                if (getView() == null) {
                    return;
                }
                getView().setLoadingVisible(false);
                getView().showToast5(XTBaseApplication.getInstance().getString(R.string.network_error1));
            }

            @Override
            public void onSuccess(Object successObj) {
                if (getView() == null) {
                    return;
                }
                getView().setLoadingVisible(false);
                HttpResult result = (HttpResult) successObj;
                // A status other than 200 only hides the loading indicator, without a toast.
                if (result.getCode() == 200) {
                    // The toast and onChargeFinished are posted to the main thread.
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getView() == null) {
                                return;
                            }
                            getView().showToast5(XTBaseApplication.getInstance().getString(R.string.op_success));
                            getView().onChargeFinished();
                        }
                    });
                }

            }
        });
    }

}
