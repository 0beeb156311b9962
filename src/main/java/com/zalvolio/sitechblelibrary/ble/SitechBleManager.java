/*
 * Public entry point that wraps one BleManager and the Activity most recently passed to
 * getInstance. It forwards door commands, listener registration and release to BleManager. The
 * first getInstance call fetches the BleManager for that Activity and initializes
 * ThreadPoolHelper; later calls only replace the stored Activity.
 */
package com.zalvolio.sitechblelibrary.ble;

import android.app.Activity;
import android.util.Log;

import com.zalvolio.sitechblelibrary.bean.CarControlCommand;

import common.StringUtils;
import app.util.ThreadPoolHelper;

/**
 * 蓝牙管理对外类
 */
public class SitechBleManager {
    private BleManager bleManager;
    private Activity activity;
    private static SitechBleManager instance;

    private SitechBleManager(Activity context) {
        activity = context;
        initBleManager();
    }

    public static SitechBleManager getInstance(Activity context) {
        if (instance == null) {
            synchronized (SitechBleManager.class) {
                if (instance == null) {
                    instance = new SitechBleManager(context);
                }
            }
        }

        // Runs on every call, so commands and disconnect use the latest Activity, while bleManager
        // stays the one fetched for the first.
        instance.activity = context;
        return instance;
    }

    private void initBleManager() {
        bleManager = BleManager.getInstance(activity);
        ThreadPoolHelper.init();
    }

    /**
     * @param blueToothName :蓝牙名
     * @param blueToothKey  :BleKey
     * @param userId        :UserId
     * @param securityKey   :密钥信息
     * @deprecated 不带密码发送，即关闭车门
     */
    @Deprecated
    public void sendCarDoorCmdNoPassword(String blueToothName, String blueToothKey, String userId, String securityKey) {
        // Passes an empty password, which sendCarDoorCmd maps to the close-door command.
        sendCarDoorCmd(blueToothName, blueToothKey, userId, securityKey, "");
    }

    /**
     * @param blueToothName :蓝牙名
     * @param blueToothKey  :BleKey
     * @param userId        :UserId
     * @param securityKey   :密钥信息
     * @param password      :空时代表关闭车门，不空代表打开车门
     * @function 开关车门
     */
    public void sendCarDoorCmd(String blueToothName, String blueToothKey, String userId, String securityKey, String password) {
        Log.i("BleManager", "SitechBleManager----carDoorCmd: "
                + "blueToothName：" + blueToothName + "\n userId=" + userId);
        // A non-empty password selects the open-door id and an empty one the close-door id. The
        // password, key, user id and security key are forwarded in both cases.
        bleManager.sendCarControlCommand(activity, blueToothName, blueToothKey, !StringUtils.isEmpty(password)
                ? CarControlCommand.COMMANDID_OPEN_DOOR : CarControlCommand.COMMANDID_CLOSE_DOOR, password, userId, securityKey);
    }

    //销毁
    public void disconnect() {
        bleManager.release(activity);
    }

    //设置回调
    public void setBleListener(SitechBleListener sitechBleListener) {
        bleManager.setListener(sitechBleListener);
    }
}
