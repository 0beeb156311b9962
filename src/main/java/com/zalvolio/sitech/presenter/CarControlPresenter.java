/*
 * Turns car-control button taps into remote vehicle commands and reports their outcome to a
 * CarStatusView. The view keeps the cached door, AC, charging, trunk and searchlight flags current
 * through the setters, and onControlClick reads them to choose between an open and a close command
 * for the same button. Commands go through CarControlManager by id, with a shared 30-second
 * timeout event posted through EventBus. The door button instead falls back to a stored Bluetooth
 * key when the network is missing or weak. Unlocking a locked door first asks the view for a
 * verification step; fetchCmdToken or requestDoorUnlock then store a command token and send the
 * open-door command.
 */
package com.zalvolio.sitech.presenter;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvolio.sitechblelibrary.bean.BleEvent;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.fragment.CarControlFragment;
import com.zalvolio.sitech.fragment.CarStatusView;
import com.zalvolio.sitech.model.bean.BleKeyBean;
import com.zalvolio.sitech.model.bean.CmdBean;
import com.zalvolio.sitech.model.bean.TokenClient;
import com.zalvolio.sitech.model.carcontrol.CarACCommand;
import com.zalvolio.sitech.model.carcontrol.CarCommandV1;
import com.zalvolio.sitech.model.carcontrol.CarControlButtonId;
import com.zalvolio.sitech.model.carcontrol.CarControlCommand;
import com.zalvolio.sitech.module.MessageEvent.MessageEvent;
import com.zalvolio.sitech.util.DateUtils;
import com.zalvolio.sitech.util.FingerprintAuth;
import com.zalvolio.sitech.util.GsonUtils;
import com.zalvolio.sitechblelibrary.ble.BleManager;

import analytics.events.TraceReporter;

import app.api.VehicleApi;
import app.api.VehicleControlApi;

import app.listener.CarCommandCallback;

import app.carcontrol.CarControlManager;
import app.carcontrol.CarInfoManager;

import common.ResultCallback;
import common.StringUtils;
import common.ThreadUtils;

import app.http.HttpResult;

import app.util2.Logger2;

import org.greenrobot.eventbus.EventBus;

import app.session.UserInfoStore;

/**
 * 车辆控制实现
 */
public class CarControlPresenter extends BasePresenter<CarStatusView> {
    public static final String TAG = "ICarControlPresenterImpl";
    /**
     * acMode is compared with these two strings, so an AC button switches the air off only when
     * the stored mode text matches one of them exactly.
     */
    public static final String COOLING = "Cooling";
    public static final String HEATING = "Heating";
    public Activity activity;
    /**
     * Set by setAcMode, or by onControlClick as soon as an open-AC command is sent. While it is
     * null, the cooler and heater buttons always send an open command.
     */
    private String acMode;
    /**
     * These flags change only through their setters. This class reads them to pick commands but
     * never updates them from command results.
     */
    private boolean doorLocked = false;//是否锁了车
    private boolean airOpened = false;//是否开启空调
    private boolean charging = false;//是否充电
    private boolean trunkLocked = false;//是否锁了后备盖
    /**
     * Starts true. While it is true the light-switch button sends the open-searchlight command,
     * and while false the close command.
     */
    private boolean searchLightOn = true;//是否打开寻车灯
    /**
     * Static, so every instance schedules the same Runnable. When it runs, it posts a
     * "car_control_excute_timeout" MessageEvent on the default EventBus.
     */
    public static Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            EventBus.getDefault().post(new MessageEvent("car_control_excute_timeout"));
        }
    };

    /**
     * The activity supplies strings, network checks, toasts, the Bluetooth manager and
     * startActivityForResult, so it must be non-null before any other method is called.
     */
    public CarControlPresenter(Activity a) {
        activity = a;
    }

    private void showExecuteFailure() {
        getView().showToast(activity.getString(R.string.excute_fail));
        getView().onRefreshEnd();
    }

    /**
     * Only the result display is posted to the UI thread through the activity. onRefreshEnd is
     * called on whichever thread delivered the callback.
     */
    private void onCommandSucceeded(final CarCommandV1 cmd) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DateUtils.showCommandResult(activity, cmd);
            }
        });
        getView().onRefreshEnd();
    }

    /**
     * Toast.makeText receives the car_granted text, but setView replaces its content with the
     * inflated custom layout, so msg is what appears.
     */
    private void showCustomToast(String msg) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                final View toastRoot = LayoutInflater.from(activity).inflate(R.layout.custom_toast, null);
                TextView tvToast = toastRoot.findViewById(R.id.id_tv_toast_tip);
                tvToast.setText(msg);
                Toast trueToast = Toast.makeText(activity, activity.getString(R.string.car_granted), Toast.LENGTH_SHORT);
                trueToast.setView(toastRoot);
                trueToast.setGravity(Gravity.CENTER, 0, 0);//居中显示
                trueToast.show();
            }
        });
    }

    /**
     * When acModel is non-null, the task found for cmdId must be a CarACCommand or the cast
     * throws. onControlClick passes a model only together with the open-AC id.
     */
    private void sendCarCommand(final String cmdId, CarACCommand.ACModel acModel) {
        Logger2.debug(TAG, "carCmd ------------------------  " + cmdId);
        // For example, with a Bluetooth command still pending and no network, the wait toast is
        // shown and nothing is posted or scheduled. With a network, the new command proceeds.
        if (BleManager.getInstance(activity).hasPendingCommand() && !DateUtils.isNetworkAvailable(activity)) {
            getView().showToast(activity.getString(R.string.isUsing_ble_to_car_control_pls_waiting));
            return;
        }
        CarCommandV1 cmd = CarControlManager.getInstance().getTask(cmdId);
        if (cmdId.equals(CarControlCommand.COMMANDID_CLOSE_AC.cmdId)) {//关空调
            if (COOLING.equals(acMode)) {

            } else {

            }
        } else if (cmdId.equals(CarControlCommand.COMMANDID_OPEN_AC.cmdId)) {//开空调

        }
        if (acModel != null) {
            ((CarACCommand) cmd).setACModel(CarACCommand.ACModel.INTERNAL);
            ((CarACCommand) cmd).setACModel(acModel);
        }
        // Success and failure both go to onCommandSucceeded, and an exception goes to
        // showExecuteFailure. A timeout only records an analytics event for lock or unlock with
        // isBluetooth set to 0; start and progress are ignored.
        CarControlManager.getInstance().postCommand(cmd, new CarCommandCallback() {
            @Override
            public void onStart(CarCommandV1 cmd) {

            }

            @Override
            public void onSuccess(CarCommandV1 cmd) {
                onCommandSucceeded(cmd);
            }

            @Override
            public void onError(Exception e) {
                showExecuteFailure();
            }

            @Override
            public void onProgress(CarCommandV1 cmd) {
            }

            @Override
            public void onFailure(CarCommandV1 cmd) {
                onCommandSucceeded(cmd);
            }

            @Override
            public void onTimeout(CarCommandV1 cmd) {
                if (CarControlCommand.COMMANDID_CLOSE_DOOR.cmdId.equals(cmdId)) {
                    TraceReporter.reportClickWithParam(CarControlFragment.class, "lock", "isBluetooth", 0);
                }
                if (CarControlCommand.COMMANDID_OPEN_DOOR.cmdId.equals(cmdId)) {
                    TraceReporter.reportClickWithParam(CarControlFragment.class, "unlock", "isBluetooth", 0);
                }
            }
        });
        //30秒后发出超时事件
        ThreadUtils.runDelayed(timeoutRunnable, 30 * 1000);
    }

    /**
     * Chooses between Bluetooth and network control. With no network, or a network type of "2G" or
     * "无", a stored Bluetooth key is used when the user has a control id and security set up;
     * otherwise onRefreshStart is called.
     */
    private void handleDoorButton() {
        String networkType = DateUtils.getNetworkType(activity);
        if (!DateUtils.isNetworkAvailable(activity) || "2G".equals(networkType) || "无".equals(networkType)) {//蓝牙控车;2G网络不请求
            if (UserInfoStore.getInstance().hasControlId() && UserInfoStore.getInstance().getUser().isSecurityInit()) {
                String bleKey = DateUtils.getStoredBleKey();
                if (!StringUtils.isEmpty(bleKey)) {
                    BleKeyBean bleKeyBean = GsonUtils.fromJson(bleKey, BleKeyBean.class);
                    // The parsed key is stored in CarInfoManager before validation because
                    // isBluetoothKeyValid reads it back from there.
                    CarInfoManager.getInstance().setBleKey(bleKeyBean);
                    if (isBluetoothKeyValid()) {
                        requestBluetoothUnlock();
                    } else {
                        getView().showToast(activity.getString(R.string.check_ble_fail));
                    }
                } else {
                    getView().showToast(activity.getString(R.string.check_ble_fail));
                }
            } else {
                getView().onRefreshStart();
            }
        } else {
            // A locked door is not opened here. This branch asks the view for a verification step,
            // checked in the order face, fingerprint, numeric password, with onRefreshStart when
            // none is set. The open-door command itself is sent by fetchCmdToken or
            // requestDoorUnlock.
            if (doorLocked) {//门锁状态为锁
                if (UserInfoStore.getInstance().getUser().isVehicleFaceInit()) {//设置面容开关
                } else if (FingerprintAuth.instance.isAvailable()) {//设备支持指纹功能
                    getView().onChargeStart();
                } else {
                    if (UserInfoStore.getInstance().getUser().isSecurityInit()) {//是否设置了数字密码开关
                        getView().onStatusLoaded();
                    } else {
                        getView().onRefreshStart();
                    }
                }
            } else {//锁车门
                sendCommand(CarControlCommand.COMMANDID_CLOSE_DOOR.cmdId);
                getView().showMessage(CarControlButtonId.ID_DOOR.id);
            }
        }
    }

    /**
     * Returns true only when the stored key has a non-empty Bluetooth id and its VIN equals the
     * current car's VIN. A stored key must already be set, as handleDoorButton does just before
     * calling it.
     */
    public boolean isBluetoothKeyValid() {
        BleKeyBean bleKeyBean = CarInfoManager.getInstance().getBleKey();
        String key = bleKeyBean.getVin();
        return !StringUtils.isEmpty(bleKeyBean.getBluetoothId()) && !StringUtils.notEquals(key, CarInfoManager.getInstance().getCarInfo().getVin()) && key.equals(CarInfoManager.getInstance().getCarInfo().getVin());
    }

    public boolean isSearchLightOn() {
        return searchLightOn;
    }

    public boolean isTrunkLocked() {
        return trunkLocked;
    }

    public void setAcMode(String ACModel) {
        acMode = ACModel;
    }

    public void setAirOpened(boolean airOpenedValue) {
        this.airOpened = airOpenedValue;
    }

    public void setCharging(boolean chargingValue) {
        this.charging = chargingValue;
    }

    public void setDoorLocked(boolean doorLockedValue) {
        this.doorLocked = doorLockedValue;
    }

    public void setSearchLightOn(boolean searchLightClose) {
        searchLightOn = searchLightClose;
    }

    public void setTrunkLocked(boolean trunkLockedValue) {
        this.trunkLocked = trunkLockedValue;
    }

    /**
     * With Bluetooth on, the door message is shown and a BleEvent asks for the open-door command
     * when doorLocked is true, otherwise the close-door command. With Bluetooth off, only the
     * system enable request is started, using REQUEST_ENABLE_BT as the request code, and no
     * command is sent.
     */
    public void requestBluetoothUnlock() {
        if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            getView().showMessage(CarControlButtonId.ID_DOOR.id);
            EventBus.getDefault().post(new BleEvent("com.zalvolio.sitech.ble.car.control.password", doorLocked ? CarControlCommand.COMMANDID_OPEN_DOOR : CarControlCommand.COMMANDID_CLOSE_DOOR));
        } else {
            Intent enableBtIntent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
            //action表示到启用蓝牙的页面
            activity.startActivityForResult(enableBtIntent, BleManager.REQUEST_ENABLE_BT);
        }
    }

    public void sendCommand(final String carCmd) {
        sendCarCommand(carCmd, null);
    }

    /**
     * On status 200 the response is parsed as a TokenClient, and its command token and expiry are
     * saved in CarInfoManager before the open-door command is sent. Any other status toasts the
     * body's "message" field and ends the refresh.
     */
    public void fetchCmdToken(String pwd) {
        VehicleControlApi.verifyControlPasswordEncrypted(activity, pwd, new ResultCallback() {
            @Override
            public void onFailure(Object failObj) {
                super.onFailure(failObj);
                getView().showToast(activity.getString(R.string.network_error));
                getView().onRefreshEnd();
            }

            @Override
            public void onSuccess(Object successObj) {
                if (successObj instanceof HttpResult) {
                    HttpResult httpResult = (HttpResult) successObj;
                    if (httpResult.getCode() == 200) {
                        //验证数字成功；获取token 更新token; 发送命令
                        TokenClient tokenClient = GsonUtils.fromJson(httpResult.getResponseText(), TokenClient.class);
                        CmdBean cmdBean = tokenClient.getData();
                        CarInfoManager.getInstance().saveCmdToken(cmdBean.getCmdToken(), cmdBean.getCmdExpiresIn());
                        sendCommand(CarControlCommand.COMMANDID_OPEN_DOOR.cmdId);
                    } else {
                        getView().showToast(httpResult.optString("message"));
                        getView().onRefreshEnd();
                    }
                }
            }
        });
    }

    /**
     * Two gates run first. An inactive car shows the car_granted toast, and a missing network
     * blocks every button except the door, which can still use Bluetooth.
     */
    public void onControlClick(String btnId) {
        if (!CarInfoManager.getInstance().getCarInfo().isActivation()) {
            showCustomToast(activity.getString(R.string.car_granted));
            return;
        }
        if (!DateUtils.isNetworkAvailable(activity) && !CarControlButtonId.ID_DOOR.id.equals(btnId)) {
            showCustomToast(activity.getString(R.string.network_error1));
            return;
        }
        if (CarControlButtonId.ID_COOLER.id.equals(btnId)) {
            // Example: airOpened true and acMode "Cooling" sends close-AC. airOpened false, or
            // acMode "Heating", stores the cooling model in acMode and sends open-AC with
            // ACModel.COOLING. acMode changes before the command's result is known.
            if (airOpened && COOLING.equals(acMode)) {
                sendCommand(CarControlCommand.COMMANDID_CLOSE_AC.cmdId);
            } else {
                acMode = CarACCommand.ACModel.COOLING.model;
                sendCarCommand(CarControlCommand.COMMANDID_OPEN_AC.cmdId, CarACCommand.ACModel.COOLING);
            }
            // showMessage is called right after posting, whether or not sendCarCommand returned
            // early on its Bluetooth guard.
            getView().showMessage(btnId);
        } else if (CarControlButtonId.ID_HEATER.id.equals(btnId)) {
            if (airOpened && HEATING.equals(acMode)) {
                sendCommand(CarControlCommand.COMMANDID_CLOSE_AC.cmdId);
            } else {
                acMode = CarACCommand.ACModel.HEATING.model;
                sendCarCommand(CarControlCommand.COMMANDID_OPEN_AC.cmdId, CarACCommand.ACModel.HEATING);
            }
            getView().showMessage(btnId);
        } else if (CarControlButtonId.ID_LIGHT.id.equals(btnId)) {
            sendCommand(CarControlCommand.COMMANDID_OPEN_SEARCHLIGHTING.cmdId);
            getView().showMessage(btnId);
        } else if (CarControlButtonId.ID_WHISTLE.id.equals(btnId)) {
            sendCommand(CarControlCommand.COMMANDID_OPEN_WHISTLE.cmdId);
            getView().showMessage(btnId);
        } else if (CarControlButtonId.ID_DOOR.id.equals(btnId)) {
            handleDoorButton();
        } else if (CarControlButtonId.ID_WINDOWS.id.equals(btnId)) {
            sendCommand(CarControlCommand.COMMANDID_OPEN_WIN.cmdId);
            getView().showMessage(btnId);
        } else if (CarControlButtonId.ID_LIGHT_SWITCH.id.equals(btnId)) {
            sendCommand(searchLightOn ? CarControlCommand.COMMANDID_OPEN_SEARCHLIGHTING.cmdId : CarControlCommand.COMMANDID_CLOSE_SEARCHLIGHTING.cmdId);
            getView().showMessage(btnId);
        } else if (CarControlButtonId.ID_TRUNK.id.equals(btnId)) {
            // trunkLocked true sends the open-trunk command; false sends the close-trunk command.
            sendCommand(trunkLocked ? CarControlCommand.COMMANDID_OPEN_TRUNK.cmdId : CarControlCommand.COMMANDID_CLOSE_TRUNK.cmdId);
            getView().showMessage(btnId);
        }
    }

    public String getAcMode() {
        return acMode;
    }

    /**
     * With a numeric password, the view is asked for it through onStatusLoaded. Without one, a
     * charge credential is requested and its token saved before the open-door command.
     */
    public void requestDoorUnlock(boolean hasNumberPassword) {
        if (hasNumberPassword) {
            getView().onStatusLoaded();
        } else {
            VehicleApi.getChargeCredential(new ResultCallback() {
                @Override
                public void onFailure(Object failObj) {
                    super.onFailure(failObj);
                    // A failed request toasts network_error and ends the refresh without sending
                    // any command.
                    getView().showToast(activity.getString(R.string.network_error));
                    getView().onRefreshEnd();
                }

                @Override
                public void onSuccess(Object successObj) {
                    if (successObj instanceof HttpResult) {
                        HttpResult httpResult = (HttpResult) successObj;
                        TokenClient token = GsonUtils.fromJson(httpResult.getResponseText(), TokenClient.class);
                        if (null != token) {
                            CmdBean cmd = token.getData();
                            CarInfoManager.getInstance().saveCmdToken(cmd.getCmdToken(), cmd.getCmdExpiresIn());
                        }
                    }
                    // The open-door command is sent on every successful callback, even when the
                    // result is not an HttpResult or no token could be parsed.
                    sendCommand(CarControlCommand.COMMANDID_OPEN_DOOR.cmdId);
                    getView().showMessage(CarControlButtonId.ID_DOOR.id);
                }
            });
        }
    }

    public boolean isAirOpened() {
        return airOpened;
    }

    public boolean isCharging() {
        return charging;
    }

    public boolean isDoorLocked() {
        return doorLocked;
    }
}
