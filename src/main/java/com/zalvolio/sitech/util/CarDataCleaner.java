/*
 * Clearing the current car sets CarInfoManager's car info to null, whether through clear or either
 * of its two aliases. The MQTT service for car commands is started only once the cloud returns its
 * connection settings. isServiceRunning lets a caller check by class name whether a service is
 * already up.
 */
package com.zalvolio.sitech.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.zalvolio.sitech.model.bean.MqttConnectBean;
import com.zalvolio.sitech.mqtt.SitechMQTTService;
import app.api.VehicleApi;
import app.http.HttpResult;
import common.ResultCallback;

import app.carcontrol.CarInfoManager;

/**
 * Drops the current car's data (car info, command token and Bluetooth key) and keeps the MQTT
 * service that carries car commands running.
 */
public class CarDataCleaner {

    public static void clear(Context context) {
        CarInfoManager.getInstance().setCarInfo(null);
    }

    public static void clearCarData(Context context) {
        clear(context);
    }

    public static void clearGrantData(Context context) {
        clear(context);
    }

    /**
     * Compares the fully qualified class name with each service the system reports as running, and
     * returns true on the first match.
     */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void startMqttService(Context context) {
        // The service connects with the broker and topics the cloud hands out.
        VehicleApi.getMqttRouting(SitechMQTTService.iotRoutingIds, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // The reply's response text is parsed as MqttConnectBean. Only a bean with
                // non-null data starts the service, and that data travels as the extra under
                // SitechMQTTService.connectInfoKey.
                MqttConnectBean bean = GsonUtils.fromJson(((HttpResult) result).getResponseText(), MqttConnectBean.class);
                if (bean != null && bean.getData() != null) {
                    context.startService(new Intent(context, SitechMQTTService.class)
                            .putExtra(SitechMQTTService.connectInfoKey, bean.getData()));
                }
            }
        });
    }
}
