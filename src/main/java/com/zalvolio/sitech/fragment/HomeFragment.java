package com.zalvolio.sitech.fragment;

import common.ThreadUtils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.carcontrol.CarInfoManager;

import cn.talririx.library.common.view.CommonDialog;

import com.zalvolio.eventlibrary.BaseEvent;
import com.zalvolio.sitechblelibrary.bean.BleEvent;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.app.AppApplication;
import com.zalvolio.sitech.model.bean.BleKeyBean;
import com.zalvolio.sitech.model.bean.CarBeanV2;
import com.zalvolio.sitech.model.bean.CarCommand;
import com.zalvolio.sitech.model.carcontrol.CarCommandV1;
import com.zalvolio.sitech.model.carcontrol.CarControlButtonId;
import com.zalvolio.sitech.model.carcontrol.CarControlCommand;
import com.zalvolio.sitech.module.CaptureActivity;
import com.zalvolio.sitech.module.MessageEvent.DataMessageEvent;
import com.zalvolio.sitech.module.MessageEvent.MessageEvent;
import com.zalvolio.sitech.module.battery.BatteryActivity;
import com.zalvolio.sitech.module.ble.BleInfoConvert;
import com.zalvolio.sitech.module.face.FaceScaningActivity;
import com.zalvolio.sitech.module.main.MainActivity;
import com.zalvolio.sitech.module.map.ChargeStationMapActivity;
import com.zalvolio.sitech.module.map.MapActivity;
import com.zalvolio.sitech.module.map.MapNewActivity;
import com.zalvolio.sitech.module.setting.CarControlMainActivity;
import com.zalvolio.sitech.module.status.CarStatusMainActivity;
import com.zalvolio.sitech.presenter.CarControlPresenter;
import com.zalvolio.sitech.util.CarUtils;
import com.zalvolio.sitech.util.FingerprintAuth;
import com.zalvolio.sitech.util.DateUtils;
import com.zalvolio.sitech.util.ToastUtils;
import com.zalvolio.sitech.view.CarControlButtonGroup;
import com.zalvolio.sitech.view.LoadingDialog;
import com.zalvolio.sitech.view.PasswordInputDialog;
import com.zalvolio.sitech.view.video.CarVideoView;
import com.zalvolio.sitechblelibrary.bean.BleResult;
import com.zalvolio.sitechblelibrary.ble.BleKeyHolder;
import com.zalvolio.sitechblelibrary.ble.BleListener;
import com.zalvolio.sitechblelibrary.ble.BleManager;
import com.talririx.trace.AutoTraceViewHelper;

import common.ResultCallback;
import common.StringUtils;
import face.FaceScanManager;
import facecallback.FaceScanCallback;
import app.util2.Logger2;
import permission.PermissionUtil;
import analytics.events.TraceReporter;
import app.session.UserInfoStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页车辆状态界面
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, HomeView, BleListener, FaceScanCallback {

    private static final String TAG = "HomeFragment";
    /**
     * Created by getInstance and never cleared in this class, so the same fragment object, with
     * the views it caches, is handed out every time.
     */
    private static HomeFragment instance;
    /**
     * Inflated once, on the first onCreateView, and kept; every lookup in initViews reads from it.
     */
    private View rootView;
    private TextView titleText;
    private ImageView refreshIcon;
    private ImageView scanIcon;
    private TextView batteryText;
    private TextView batteryText2;
    private TextView locationText;
    private TextView carStatusTip1;
    private TextView carStatusTip2;

    private View carView1;
    private View carView2;
    /**
     * Points at whichever of carView1 or carView2 updateCarStatusUi last made visible, so it stays
     * null until that method has run once with car data.
     */
    private CarVideoView carVideoView;

    private View chargeAnimView;
    private View chargeFrame;
    private View batteryLayout;

    /**
     * Written only by refreshWhenVisible, when the fragment is not visible.
     */
    private boolean pendingRefresh = false;
    /**
     * Used as the permission request code for the camera and matched again in
     * handlePermissionAction's switch.
     */
    public static final int REQUEST_CODE_CAMERA = 17;
    private MainActivity mainActivity;
    private CarControlButtonGroup buttonGroup;

    /**
     * Built together with the view on first inflation; it holds the lock, AC, charging, bulb and
     * tailgate flags that updateCarStatusUi pushes in and that command handling reads back.
     */
    private CarControlPresenter presenter;


    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    /**
     * Shared by the button group listener and the car-view click, so a single debounce window
     * covers both kinds of tap.
     */
    private long lastClickTime = 0;//快速点击时间

    /**
     * Minimum gap in milliseconds between accepted taps. The check is strictly greater than, so
     * for an accepted tap at 10,000 ms, a tap at 11,500 ms is 1,500 apart and is dropped, while
     * one at 11,501 ms passes.
     */
    public long clickInterval = 1500;//点击时间间隔

    private CommonDialog fingerprintDialog;
    private CommonDialog fingerprintRetryDialog;
    /**
     * Holds the last 30-second fallback posted by waitForCommandResult; each call replaces it with
     * a new runnable.
     */
    public Runnable commandTimeoutRunnable;//车控超时回调
    private PasswordInputDialog passwordDialog;//蓝牙车控的时候需要用户输入密码
    /**
     * Set after a successful six-character entry, so that handleBleError can resend the command
     * with it when the code is 6205.
     */
    private String bluetoothPassword;//暂时缓存用户输入的蓝牙密码

    /**
     * Returns the hosting activity rather than a separate context, so the result is null whenever
     * the fragment is not attached.
     */
    @Override
    public Context getContext() {
        return getActivity();
    }

    /**
     * Only the first call inflates the layout, wires the presenter and runs initViews; later calls
     * reuse rootView. The reused view is first detached from any old parent, because a view can
     * belong to only one parent. EventBus registration is guarded by isRegistered, since
     * registering the same subscriber twice throws.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mainActivity = (MainActivity) getActivity();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_home_frag, null);
            presenter = new CarControlPresenter(getActivity());
            presenter.attachView(this);
            initViews();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    /**
     * Creates the shared fragment lazily on the first call and returns that same object on every
     * later call.
     */
    public static HomeFragment getInstance() {
        if (instance == null) {
            instance = new HomeFragment();
        }
        return instance;
    }

    /**
     * Looks up and wires every view, and sets the initial button layout. It routes the button
     * group's taps to the presenter through the shared debounce and registers this fragment as the
     * BleManager listener. Last, it asks CarInfoManager for car info so the cached state is drawn
     * as soon as it arrives.
     */
    private void initViews() {
        carView1 = rootView.findViewById(R.id.car_view1);
        carView2 = rootView.findViewById(R.id.car_view2);
        carView1.setOnClickListener(this);
        carView2.setOnClickListener(this);
        titleText = rootView.findViewById(R.id.title);
        refreshIcon = rootView.findViewById(R.id.refresh);
        scanIcon = rootView.findViewById(R.id.scan);
        scanIcon.setOnClickListener(this);
        refreshIcon.setOnClickListener(this);
        chargeAnimView = rootView.findViewById(R.id.st_charge_bg_ani);
        chargeFrame = rootView.findViewById(R.id.st_charge_frame);
        chargeFrame.setOnClickListener(this);
        carStatusTip1 = rootView.findViewById(R.id.car_st_tip1);
        carStatusTip2 = rootView.findViewById(R.id.car_st_tip2);
        carStatusTip1.setOnClickListener(this);
        carStatusTip2.setOnClickListener(this);

        batteryLayout = rootView.findViewById(R.id.id_linear_battery);
        batteryLayout.setOnClickListener(this);

        batteryText = rootView.findViewById(R.id.id_tv_car_batteryText);
        batteryText2 = rootView.findViewById(R.id.id_tv_car_batteryText2);
        locationText = rootView.findViewById(R.id.id_tv_car_locationText);
        locationText.setOnClickListener(this);

        buttonGroup = rootView.findViewById(R.id.car_control_btn_group);

        // Picks a layout before any car data is drawn; updateCarStatusUi repeats this on every
        // update.
        updateButtonGroup();
        buttonGroup.setmItemClickListener(new CarControlButtonGroup.OnItemClickListener() {
            @Override
            public void onItemClick(String cmdId) {
                long curClick = System.currentTimeMillis();
                // A tap inside the window is dropped without touching lastClickTime, so the window
                // always counts from the last accepted tap.
                if (curClick - lastClickTime > clickInterval) {
                    lastClickTime = curClick;
                    presenter.executeCommand(cmdId);
                }
            }
        });

        // Makes this fragment the receiver of handleBleResult, handleBleError and
        // handleBleFailure.
        BleManager.getInstance(getActivity()).setBleListener(this);


        // 加载缓存状态UI
        CarInfoManager.getInstance().fetchCarInfo(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // The fetch callback may arrive off the main thread, so the full redraw is posted
                // to the main thread.
                ThreadUtils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        updateCarStatusUi(true);
                    }
                });
            }
        });
    }

    /**
     * 更新按钮组
     */
    private void updateButtonGroup() {
        // 更新层级样式
        if (CarInfoManager.getInstance().isDev400Car()) {
            // Layout type 10 is chosen when isDev400Car holds; updateCarStatusUi later checks
            // getLayoutType() == 10 to pick the compact state setters.
            buttonGroup.setData(10);
        } else {
            // Otherwise the layout is 0 when the recommended AC mode is exactly "Heating" (the
            // comparison is case-sensitive), and 1 for any other value, including null.
            if ("Heating".equals(CarInfoManager.getInstance().getCarInfo().getRecommendAcMode())) {
                buttonGroup.setData(0);
            } else {
                buttonGroup.setData(1);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Full redraw from whatever CarInfoManager currently caches; no fetch happens here.
        updateCarStatusUi(true);// 进行车辆状态刷新
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter exists only if onCreateView has run at least once.
        if (presenter != null) {
            presenter.release();
        }
        // Because getInstance keeps handing out the same object, unregistering here lets a later
        // onCreateView register it again.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Priority 2 delivers this subscriber ahead of lower-priority subscribers to the same event on
     * the main thread. The status redraw is skipped while the button group reports a command in
     * flight, so the executing button is not overwritten by a partial refresh.
     */
    @Subscribe(priority = 2, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DataMessageEvent event) {
        if ("".equals(event.getTag())) {
            // 车辆状态
            // 更新车辆情况
            if (!buttonGroup.isExecuting()) {
                // 如果正在执行，则保持原样
                refreshCarStatus();
            }
        } else if ("".equals(event.getTag())) {
            // 车辆车控结果
            //首先清除车控超时回调
            ThreadUtils.getMainHandler().removeCallbacks(CarControlPresenter.timeoutRunnable);
            CarCommandV1 data = ((CarCommand) event.getData()).getData();
            String carCommandResultMsg;
            if (data != null && !StringUtils.isEmpty(data.getDescription())) {
                carCommandResultMsg = data.getDescription();
            } else {
                carCommandResultMsg = "";
            }
            if (data == null) {
                refreshButtonGroup();
                return;
            }
            if ("10".equals(data.getCmdStatus())) {
                if (CarControlCommand.COMMANDID_OPEN_SEARCHLIGHTING.cmdId.equals(data.getCmdName())) {
                    buttonGroup.onSearchLightDone();
                    carVideoView.showLightOn();
                    refreshButtonGroup();
                    refreshAfterCommand();
                } else if (CarControlCommand.COMMANDID_OPEN_WHISTLE.cmdId.equals(data.getCmdName())) {
                    buttonGroup.onWhistleDone();
                    carVideoView.playWhistle();
                    refreshButtonGroup();
                    refreshAfterCommand();
                } else {
                    Logger2.error(TAG, "carCommandResultMsg--->" + carCommandResultMsg);
                    showCommandResult(carCommandResultMsg);
                }
            } else {
                boolean isBleError = "4".equals(data.getCmdStatus())||"7".equals(data.getCmdStatus());
                boolean isDoorCC = (CarControlCommand.COMMANDID_CLOSE_DOOR.cmdId.equals(data.getCmdName()) ||
                        CarControlCommand.COMMANDID_OPEN_DOOR.cmdId.equals(data.getCmdName()));
                if (isBleError && isDoorCC) {
                    showBleWaitingTip();
                }else{
                    showCommandResult(carCommandResultMsg);
                }
            }
        }
    }

    /**
     * 尝试蓝牙车控的提示
     */
    private void showBleWaitingTip(){
        // Does nothing unless the presenter reports that Bluetooth should be tried. Otherwise
        // showDoorCommandError shows a waiting text that cannot be cancelled, starts the Bluetooth
        // attempt and marks the door button as executing.
        if(presenter.shouldTryBle()){
            showDoorCommandError(getString(R.string.is_trying_ble_to_car_control_pls_waiting));
        }
    }
    /**
     * Handles two event families on the main thread: a command-timeout MessageEvent, and BleEvents
     * that carry either a password request or a Bluetooth command result.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BaseEvent event) {
        if (event instanceof MessageEvent) {
            if ("car_control_excute_timeout".equals(((MessageEvent) event).getTag())) {
                // 超时处理
                String cmdID = buttonGroup.getExcutingCmdId();
                if (CarControlButtonId.ID_DOOR.id.equals(cmdID)) {
                    showBleWaitingTip();// 如果为门禁，提示蓝牙连接的话
                } else {
                    String tip = getExecuteFailMessage(cmdID);
                    // With a network connection, showCommandResult fetches state again before it
                    // resets the buttons and shows the toast. Without one, no fetch is attempted,
                    // so the reset and the toast happen at once.
                    if (DateUtils.isNetworkConnected(mainActivity)) {
                        showCommandResult(tip);
                    } else {
                        refreshButtonGroup();
                        showToast(tip);
                    }
                }
            }

        } else if (event instanceof BleEvent) {
            BleEvent eventBase = (BleEvent) event;
            switch (eventBase.getEventName()) {
                // For a password request, an "unlock" command opens the password dialog, reusing
                // it if one exists, and hides the loading dialog so the user can type. A "lock"
                // command goes straight to sendBleUnlockCommand with an empty password.
                case "com.zalvolio.sitech.ble.car.control.password": {
                    CarControlCommand carControlCommand = (CarControlCommand) eventBase.getEventObj();
                    // 蓝牙密码的逻辑
                    if (carControlCommand.cmdId.equals("unlock")) {
                        if (passwordDialog == null) {
                            passwordDialog = new PasswordInputDialog(mainActivity);
                        }
                        // Both listeners are set on every event, including on a reused dialog, so
                        // they always lead to this fragment's handlers.
                        passwordDialog.setOnPasswordInputListener(this::onPasswordInput);
                        passwordDialog.setOnDismissListener(this::onPasswordDialogDismissed);
                        // Stops a second showAt when the event repeats while the dialog is already
                        // open.
                        if (!passwordDialog.isShowing()) {
                            passwordDialog.showAt(rootView);
                        }
                        LoadingDialog.getInstance().hide();
                    } else if (carControlCommand.cmdId.equals("lock")) {
                        sendBleUnlockCommand("");
                    }
                }
                break;
                // For a result event, a String payload is shown as error text, a CarControlCommand
                // payload is treated as success for that command, and anything else shows a
                // generic toast. In every case the loading dialog is hidden first and the button
                // group is reset at the end.
                case "com.zalvolio.sitech.ble.car.control.result": {
                    Logger2.info(TAG, "使用蓝牙钥匙进行车锁开关操作======>执行结果");
                    LoadingDialog.getInstance().hide();
                    if (eventBase.getEventObj() instanceof String) {
                        // 错误响应结果
                        showToast((String) eventBase.getEventObj());
                    } else if (eventBase.getEventObj() instanceof CarControlCommand) {
                        // 执行成功
                        if (CarControlCommand.COMMANDID_OPEN_DOOR == (CarControlCommand) eventBase.getEventObj()) {
                            // The cached info, the presenter flag and the button group are all
                            // updated together, so a later redraw from the cache agrees with the
                            // Bluetooth result.
                            CarInfoManager.getInstance().getCarInfo().getVehicleStat().getInfo().setLockStatus("");
                            showToast("蓝牙开锁成功");
                            presenter.setLocked(false);
                            buttonGroup.setLocked(false);
                            carVideoView.playUnlockAnim();
                            // 跟踪
                            TraceReporter.reportClickWithParam(HomeFragment.class, "unlock", "isBluetooth", 1);
                        } else if (CarControlCommand.COMMANDID_CLOSE_DOOR == (CarControlCommand) eventBase.getEventObj()) {
                            // Setting "Yes" makes the next updateCarStatusUi read the car as
                            // locked, which matches the presenter and the buttons.
                            CarInfoManager.getInstance().getCarInfo().getVehicleStat().getInfo().setLockStatus("Yes");
                            showToast("蓝牙关锁成功");
                            presenter.setLocked(true);
                            buttonGroup.setLocked(true);
                            carVideoView.playLockAnim();
                            // 跟踪
                            TraceReporter.reportClickWithParam(HomeFragment.class, "lock", "isBluetooth", 1);
                        }
                    } else {
                        showToast("");
                    }
                    refreshButtonGroup();
                    break;
                }
                default:
                    break;

            }
        }
    }

    /**
     * 密码输入成功
     *
     * @param pwd
     */
    private void onPasswordInput(String pwd) {
        // Ignores null or empty input and any length other than six, and leaves the dialog open
        // for another try.
        if (StringUtils.isEmpty(pwd) || pwd.length() != 6) {
            return;
        }
        bluetoothPassword = pwd;
        // Marked as confirmed before dismiss, so that onPasswordDialogDismissed sees a confirmed
        // entry and keeps the Bluetooth connection.
        passwordDialog.setPasswordConfirmed(true);
        // 密码输入成功，发送蓝牙解锁命令
        sendBleUnlockCommand(pwd);
        // Dismissal runs onPasswordDialogDismissed, which drops the dialog reference so the next
        // password event builds a fresh dialog.
        passwordDialog.dismiss();
    }

    /**
     * Sends one Bluetooth command built from the stored key bean's id, key and security key, the
     * current user id and the given password. The password is empty on the lock path and in the
     * 11112 result branch when the car is not locked. With no key bean, the method only logs and
     * returns, and nothing else happens here.
     */
    private void sendBleUnlockCommand(String pwd) {
        BleKeyBean bleKeyBean = CarInfoManager.getInstance().getBleKey();
        if (bleKeyBean == null) {
            Log.i(TAG, "bleKeyBean==null");
            return;
        } else {
            // The key is also copied into the static BleKeyHolder before the command is sent.
            BleKeyHolder.bluetoothKey = bleKeyBean.getBluetoothKey();
            Log.i("BleManager", "");
        }
        String userId = UserInfoStore.getInstance().getUser().getUserId();
        BleManager.getInstance(getActivity()).sendCommand(bleKeyBean.getBluetoothId(), bleKeyBean.getBluetoothKey(), userId, bleKeyBean.getSecurityKey(), pwd);
    }

    private void onPasswordDialogDismissed() {
        // A dismissal without a confirmed password clears the Bluetooth connection and resets the
        // buttons. The reference is dropped in every case.
        if (!passwordDialog.isPasswordConfirmed()) {
            // 移除蓝牙连接
            BleInfoConvert.getInstance().clearConnection();
            refreshButtonGroup();
        }
        passwordDialog = null;
    }


    /**
     * Builds the timeout text from a prefix, chosen by the button id and the presenter's current
     * state, followed by the excute_fail string. An id that matches no branch, null included, gets
     * only the suffix. For the trunk, a closed tailgate gives the prefix for opening and an open
     * one the prefix for closing.
     */
    private String getExecuteFailMessage(String cmdID) {
        String message = "";
        if (CarControlButtonId.ID_DOOR.id.equals(cmdID)) {
            message = presenter.isLocked() ? "" : "";
        } else if (CarControlButtonId.ID_HEATER.id.equals(cmdID)) {
            message = presenter.isAcOpen() ? "" : "";
        } else if (CarControlButtonId.ID_LIGHT.id.equals(cmdID)) {
            message = "";
        } else if (CarControlButtonId.ID_COOLER.id.equals(cmdID)) {
            message = presenter.isAcOpen() ? "" : "";
        } else if (CarControlButtonId.ID_WHISTLE.id.equals(cmdID)) {
            message = "";
        } else if (CarControlButtonId.ID_TRUNK.id.equals(cmdID)) {
            message = presenter.isTailgateClosed() ? "开启后备箱锁" : "关闭后备箱锁";
        }
        message += getString(R.string.excute_fail);
        return message;
    }

    /**
     * Shows a loading text that cannot be cancelled, asks the presenter to try Bluetooth, and
     * marks the door button as executing so status refreshes do not override it meanwhile.
     */
    private void showDoorCommandError(String tip) {
        showLoadingWithText(tip, false);
        presenter.tryBleControl();
        applyButtonStatus(CarControlButtonId.ID_DOOR.id);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 19) {
            // 指纹验证
            showFingerprintDialog();
            return;
        } else if (requestCode == 11112) {
            //蓝牙开启车门
            Logger2.info(TAG, "蓝牙开关已打开============>");
            if (Activity.RESULT_OK == resultCode) {
                // When the car is locked, the posted password event goes through onEvent, so the
                // user is asked for a password. When it is not, the command is sent at once with
                // an empty password.
                if (presenter.isLocked()) {
                    EventBus.getDefault().post(new BleEvent("com.zalvolio.sitech.ble.car.control.password", CarControlCommand.COMMANDID_OPEN_DOOR));
                    applyButtonStatus(CarControlButtonId.ID_DOOR.id);
                } else {
                    sendBleUnlockCommand("");
                }
            } else {
                ToastUtils.show(getActivity(), "蓝牙开关未打开，无法使用蓝牙钥匙操控车辆。");
            }
        } else if (1111 == requestCode) {
            //人脸
            if (Activity.RESULT_OK == resultCode) {
                // Nothing further happens if the result carries no extras.
                Bundle extras = data.getExtras();
                if (extras != null) {
                    // FaceScanManager is told to return to MainActivity after the scan, and delta
                    // is forwarded only when the extras contain it.
                    FaceScanManager.getInstance().setReturnActivity(MainActivity.class);
                    if (extras.containsKey("delta")) {
                        FaceScanManager.getInstance().putParam("delta", extras.getString("delta"));
                    }
                    FaceScanManager.getInstance().putParam("pageSource", "Type_FacePwd");
                    Intent intent = new Intent(mainActivity, FaceScaningActivity.class);
                    intent.putExtras(extras);
                    startActivityForResult(intent, 1112);
                }
            }
        } else if (requestCode == 1112) {
            //人脸识别成功
            if (Activity.RESULT_OK == resultCode) {
                presenter.executeVerifiedCommand(CarControlCommand.COMMANDID_OPEN_DOOR.cmdId);
                applyButtonStatus(CarControlButtonId.ID_DOOR.id);
            }
        }
    }

    /**
     * 刷新车辆状态
     */
    public void refreshCarStatus() {
        // Partial redraw: lock, AC, light and tailgate changes are shown as individual transitions
        // on the car view instead of by setting every state at once.
        updateCarStatusUi(false);
    }

    /**
     * 更新车辆状态UI
     *
     * @param isRefresh true-完全刷新，false-异步刷新
     */
    public void updateCarStatusUi(boolean isRefresh) {
        // Reads only the car that CarInfoManager has cached; nothing is fetched. Any exception,
        // such as one from a missing nested stat object, ends the update at that point and is only
        // printed. Views set before that point keep their new values, and views after it keep
        // their old ones.
        try {
            final CarBeanV2 carBean = CarInfoManager.getInstance().getCarInfo();
            // With no cached car, nothing is drawn and the presenter flags stay as they were.
            if (carBean == null) {
                return;
            }
            // isAevs picks which of the two car views is shown, and carVideoView is re-pointed to
            // match; every animation call below goes to that view.
            if (carBean.isAevs()) {
                carView1.setVisibility(View.VISIBLE);
                carView2.setVisibility(View.GONE);
                carVideoView = (CarVideoView) carView1;
            } else {
                carView2.setVisibility(View.VISIBLE);
                carView1.setVisibility(View.GONE);
                carVideoView = (CarVideoView) carView2;
            }
            boolean hasBatteryData = carBean.getVehicleStat() != null && carBean.getVehicleStat().getBattery() != null;
            if (carBean.getProduction() != null && !StringUtils.isEmpty(carBean.getProduction().getProductionName())) {
                titleText.setText(carBean.getProduction().getProductionName());
            }
            // A license number, when present, overrides the production name set just above.
            if (carBean.getDmsSales() != null && !StringUtils.isEmpty(carBean.getDmsSales().getLicenseNo())) {
                titleText.setText("" + carBean.getDmsSales().getLicenseNo());
            }
            // 充电状态
            boolean isCharging =
                    hasBatteryData
                            && !StringUtils.isEmpty(carBean.getVehicleStat().getBattery().getCharging())
                            && "Yes".equalsIgnoreCase(carBean.getVehicleStat().getBattery().getCharging());
            // Cleared on every pass, so a car that has stopped charging loses the animation and a
            // charging one restarts it rather than stacking a second one.
            chargeAnimView.clearAnimation();
            if (isCharging) {
                chargeFrame.setVisibility(View.VISIBLE);
                // 开始动画
                Animation animation = AnimationUtils.loadAnimation(mainActivity, R.anim.charge_icon);
                chargeAnimView.startAnimation(animation);
            } else {
                chargeFrame.setVisibility(View.GONE);
            }
            // 电量
            String batteryText1 = carBean.getVehicleStat().getBattery().getDistanceToEmpty();
            // A range below 50 switches the label to the low-range string. For example, "35" gives
            // cur_distance_2_empty_low, while "50" or a value with non-digits keeps
            // cur_distance_2_empty. The number itself is shown unchanged.
            String batteryText2 = getString(R.string.cur_distance_2_empty);
            if (!StringUtils.isEmpty(batteryText1)
                    && TextUtils.isDigitsOnly(batteryText1)
                    && (Integer.parseInt(batteryText1) < 50)) {
                batteryText2 = getString(R.string.cur_distance_2_empty_low);
            }
            batteryText.setText(batteryText1);
            this.batteryText2.setText(batteryText2);
            // 更新位置
            if (carBean != null && carBean.getVehicleStat() != null && carBean.getVehicleStat().position != null) {
                locationText.setText(carBean.getVehicleStat().position.address);
            }
            // 更新车辆异常状态文字提示
            if (!CarUtils.isDoorOpen() && !CarUtils.isTireError()) {
                carStatusTip1.setText(R.string.tip_car_st_normal);
                carStatusTip1.setVisibility(View.VISIBLE);
                carStatusTip2.setVisibility(View.GONE);
            } else {
                if (CarUtils.isDoorOpen()) {
                    carStatusTip1.setText(R.string.tip_car_st_door_open);
                    carStatusTip1.setVisibility(View.VISIBLE);
                } else {
                    carStatusTip1.setVisibility(View.GONE);
                }
                if (CarUtils.isTireError()) {
                    carStatusTip2.setText(R.string.tip_car_st_tire_error);
                    carStatusTip2.setVisibility(View.VISIBLE);
                } else {
                    carStatusTip2.setVisibility(View.GONE);
                }
            }
            // 锁住状态
            boolean isLocked =
                    // 锁车状态
                    !StringUtils.isEmpty(carBean.getVehicleStat().getInfo().getLockStatus())
                            && "Yes".equalsIgnoreCase(carBean.getVehicleStat().getInfo().getLockStatus());
            // 后备箱是否关闭
            boolean isTailgateClosed =
                    // 后备箱状态
                    !StringUtils.isEmpty(carBean.getVehicleStat().getInfo().getTailgateSts())
                            && "Close".equalsIgnoreCase(carBean.getVehicleStat().getInfo().getTailgateSts());
            // 空调是否开启
            boolean isOpenedAc =
                    // 空调状态
                    !StringUtils.isEmpty(carBean.getVehicleStat().getAc().getStatus())
                            && "Open".equalsIgnoreCase(carBean.getVehicleStat().getAc().getStatus());
            // 车灯是否开启
            boolean isOpenedBulb =
                    // 车灯状态
                    !StringUtils.isEmpty(carBean.getVehicleStat().getInfo().getBulbSts())
                            && !"Close".equalsIgnoreCase(carBean.getVehicleStat().getInfo().getBulbSts());// 灯是开的

            // 空调模式
            boolean isHeating = false;
            boolean isCooling = false;
            // acMode falls back to an empty string. Heating and cooling are set only while the AC
            // is open, so a leftover mode on a closed AC counts as neither.
            String acMode =
                    !StringUtils.isEmpty(carBean.getVehicleStat().getAc().getMode())
                            ? carBean.getVehicleStat().getAc().getMode()
                            : "";
            if (isOpenedAc) {
                isHeating = "Heating".equals(acMode);
                isCooling = "Cooling".equals(acMode);
            }
            // Read before setLocked overwrites it, so this holds the previous lock state. The
            // partial redraw compares it with the new one: for example, previously locked and now
            // unlocked plays the unlock animation, and an unchanged state plays neither.
            boolean isInExecuting = presenter.isLocked();

            // These are the flags that the presenter and getExecuteFailMessage later read when
            // commands run or time out.
            presenter.setLocked(isLocked);
            presenter.setAcOpen(isOpenedAc);
            presenter.setAcMode(acMode);
            presenter.setCharging(isCharging);
            presenter.setBulbClosed(!isOpenedBulb);
            presenter.setTailgateClosed(isTailgateClosed);
            // A full redraw sets every state in one call, with no transition animations.
            if (isRefresh) {
                // 车辆图片更新
                carVideoView.setCarStates(isLocked, isOpenedAc, acMode, isCharging, isOpenedBulb, isTailgateClosed);
            } else {
                // Copied into effectively final locals because the anonymous Runnable can capture
                // only such variables.
                boolean finalIsHeating = isHeating;
                boolean finalIsCooling = isCooling;
                boolean finalIsCharging = isCharging;
                boolean finalIsLocked = isLocked;
                boolean finalIsOpenedAc = isOpenedAc;
                boolean finalIsOpenedBulb = isOpenedBulb;
                boolean finalIsTailgateClosed = isTailgateClosed;
                ThreadUtils.runOnMain(
                        new Runnable() {
                            @Override
                            public void run() {
                                carVideoView.setChargingSt(finalIsCharging);
                                if (isInExecuting && !finalIsLocked) {
                                    carVideoView.playUnlockAnim();
                                } else if (!isInExecuting && finalIsLocked) {
                                    carVideoView.playLockAnim();
                                }
                                // 空调
                                if (!finalIsOpenedAc) {
                                    carVideoView.showAcOff();
                                } else {
                                    // 暖风状态
                                    if (finalIsHeating) {
                                        carVideoView.showAcHeating();
                                    }
                                    // 冷气状态
                                    if (finalIsCooling) {
                                        carVideoView.showAcCooling();
                                    }
                                }
                                // 车灯
                                if (carBean.isAevs()) {
                                    if (finalIsOpenedBulb) {
                                        carVideoView.showLightOn();
                                    } else {
                                        carVideoView.showLightOff();
                                    }
                                }
                                if (!finalIsTailgateClosed) {
                                    carVideoView.showTailgateOpen();
                                } else {
                                    carVideoView.showTailgateClosed();
                                }
                            }
                        });
            }
            // The layout is chosen again from the latest car info before states are applied,
            // because the setters below depend on the layout type.
            updateButtonGroup();
            // 更新车控按钮状态
            if (carBean.isAevs()) {
                if (buttonGroup.getLayoutType() == 10) {
                    buttonGroup.setCompactAevsStates(isLocked, isOpenedBulb);
                } else {
                    buttonGroup.setAevsStates(isLocked, isOpenedBulb);
                }
            } else {
                if (buttonGroup.getLayoutType() != 10) {
                    buttonGroup.setStates(isLocked, isHeating, isCooling, isTailgateClosed);
                } else {
                    buttonGroup.setCompactStates(isLocked, isHeating, isCooling, isTailgateClosed);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 界面可见时，刷新车辆状态
     *
     * @param isRefresh true-完全刷新,false-异步刷新
     */
    public void refreshWhenVisible(boolean isRefresh) {
        // When the fragment is visible, this always does the partial refresh and ignores
        // isRefresh. When it is hidden, it only records isRefresh in pendingRefresh.
        if (isVisible()) {
            refreshCarStatus();
        } else {
            pendingRefresh = isRefresh;
        }
    }

    @Override
    public void onClick(View v) {
        // Every click is reported to the trace helper before it is dispatched.
        AutoTraceViewHelper.trackViewOnClick(v);
        switch (v.getId()) {
            case R.id.st_charge_frame:// 充电动画
                // The charging badge opens the status screen with type 1; the car views pass 1 or
                // 0 depending on the presenter's charging flag.
                Intent intent = new Intent(getActivity(), CarStatusMainActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.car_st_tip1:
            case R.id.car_st_tip2:
                mainActivity.openActivity(CarStatusMainActivity.class);
                break;

            case R.id.id_linear_battery:
                // 如果小于50公里的时候跳转到充电界面，否则跳到电池车况界面
                CarBeanV2 batteryCar = CarInfoManager.getInstance().getCarInfo();
                // Uses the same under-50 rule as the range label. For example, "40" opens the
                // charge-station map, while "120" or missing battery data opens the battery
                // screen.
                String curDistance = (batteryCar != null && batteryCar.getVehicleStat() != null && batteryCar.getVehicleStat().getBattery() != null)
                        ? batteryCar.getVehicleStat().getBattery().getDistanceToEmpty() : null;
                boolean isLowBattery =
                        !StringUtils.isEmpty(curDistance)
                                && TextUtils.isDigitsOnly(curDistance)
                                && Integer.parseInt(curDistance) < 50;
                if (isLowBattery) {
                    mainActivity.openActivity(ChargeStationMapActivity.class);
                } else {
                    mainActivity.openActivity(BatteryActivity.class);
                }
                break;
            case R.id.refresh:
                onRefreshClick();
                break;
            case R.id.scan:
                // Goes through the camera permission check. The scanner opens only if the
                // permission is already held; otherwise a request is raised with code 17.
                handlePermissionAction(Manifest.permission.CAMERA, REQUEST_CODE_CAMERA);
                break;
            case R.id.car_view1:
            case R.id.car_view2: {
                // Uses the same debounce and the same lastClickTime as the control buttons.
                long curClick = System.currentTimeMillis();
                if (curClick - lastClickTime > clickInterval) {
                    lastClickTime = curClick;
                    Intent carStatusIntent =
                            new Intent(getActivity(), CarStatusMainActivity.class);
                    carStatusIntent.putExtra("type", presenter.isCharging() ? 1 : 0);
                    startActivity(carStatusIntent);
                }
            }
            break;
            case R.id.id_tv_car_locationText:
                // 跳转到地图界面
                mainActivity.openActivity(MapNewActivity.class);
                break;
            default:
                break;
        }
    }

    public void onRefreshClick() {
        // Without a network connection, only a toast is shown. Otherwise the refresh icon starts
        // spinning and the fetch begins 5000 ms later, so the icon spins at least that long before
        // either result stops it.
        if (!DateUtils.isNetworkConnected(mainActivity)) {
            showToast(getString(R.string.network_error1));
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(mainActivity, R.anim.image_rotate);
        refreshIcon.startAnimation(animation);
        ThreadUtils.runOnMainDelayed(
                () -> requestCarUpdate()
                , 5000);
    }

    private void requestCarUpdate() {
        // Both outcomes stop the spinner and show a toast on the main thread; only success also
        // does a full redraw and reports the trace click.
        CarInfoManager.getInstance().fetchCarInfo(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                ThreadUtils.runOnMain(
                        () -> onSuccessUi()
                );
            }

            private void onSuccessUi() {
                refreshIcon.clearAnimation();
                cn.talririx.library.common.view.ToastUtils.showText(mainActivity, "");
                updateCarStatusUi(true);
                TraceReporter.reportClick(HomeFragment.class, "update_car condition");
            }

            @Override
            public void onFailure(Object error) {
                ThreadUtils.runOnMain(
                        () -> onFailureUi()
                );
            }

            private void onFailureUi() {
                refreshIcon.clearAnimation();
                cn.talririx.library.common.view.ToastUtils.showText(mainActivity, "");
            }
        });
    }

    @Override
    public void startVerification() {
        // Passes this fragment as the FaceScanCallback, so progress comes back through the
        // onFaceScan methods below.
        FaceScanManager.getInstance().startVerify(getActivity(), this);
    }

    @Override
    public void applyButtonStatus(String commandId) {
        // Marks the given button as executing. onMessageEvent skips status redraws while any
        // button is executing, and refreshButtonGroup clears the mark.
        buttonGroup.setExecutingCmd(commandId);
    }

    @Override
    public void refreshButtonGroup() {
        // 恢复按钮状态
        ThreadUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                buttonGroup.resetExecuting();
            }
        });
    }

    @Override
    public void showBlePasswordDialog() {
        // 密码框
        final PasswordInputDialog passwordInputDialog = new PasswordInputDialog(mainActivity);
        passwordInputDialog.showAt(rootView);
        passwordInputDialog.setOnPasswordInputListener(
                (String password) -> {
                    if (StringUtils.isEmpty(password) || password.length() != 6) {
                        return;
                    }
                    // 密码输入成功，发送车控命令
                    passwordInputDialog.dismiss();
                    applyButtonStatus(CarControlButtonId.ID_DOOR.id);
                    presenter.executeWithPassword(password);
                });
    }

    @Override
    public void showNoPasswordDialog() {
        // 未设置车控密码提示框
        final CommonDialog dialog = new CommonDialog(mainActivity);
        dialog.setTitleRes(R.string.string_Main_Dialog_NoCarControlPwd_Title);
        dialog.setContentRes(R.string.string_Main_Dialog_NoCarControlPwd_Content);
        dialog.useSingleButton();
        dialog.setPositiveListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AutoTraceViewHelper.trackViewOnClick(view);
                        mainActivity.openActivity(CarControlMainActivity.class);
                        dialog.dismissDialog();
                    }
                });
        dialog.show();
    }

    @Override
    public void showLoadingWithText(String text, boolean cancelable) {
        // Passes cancelable straight through, so callers decide whether the dialog can be closed
        // by the user; showDoorCommandError passes false.
        LoadingDialog.getInstance().showWithText(getActivity(), text, cancelable);
    }

    @Override
    public void showFingerprintDialog() {
        // Builds two dialogs but shows only the first; the retry dialog appears only after a
        // failed match. The dialogs are rebuilt on every call, and the fields are overwritten, so
        // dismissDialogs affects only the latest pair.
        fingerprintDialog = new CommonDialog(mainActivity);
        fingerprintDialog.setIconRes(R.drawable.ic_fingerprint);
        fingerprintDialog.setTitleText(getString(R.string.dialog_liveness_fingerprint_title));
        fingerprintDialog.setContentRes(R.string.dialog_liveness_fingerprint_content);
        fingerprintDialog.setNegativeButton(
                getString(R.string.cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AutoTraceViewHelper.trackViewOnClick(view);
                        fingerprintDialog.dismissDialog();
                    }
                });
        fingerprintDialog.showDialog();

        fingerprintRetryDialog = new CommonDialog(mainActivity);
        fingerprintRetryDialog.setIconRes(R.drawable.ic_fingerprint);
        fingerprintRetryDialog.setTitleText(getString(R.string.dialog_liveness_fingerprint_retry));
        fingerprintRetryDialog.setContentRes(R.string.dialog_liveness_fingerprint_try_content);
        fingerprintRetryDialog.setNegativeButton(
                getString(R.string.cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AutoTraceViewHelper.trackViewOnClick(view);
                        fingerprintRetryDialog.dismissDialog();
                    }
                });
        // If neither dialog is showing at this point, authentication is never started.
        if (!fingerprintDialog.isShowing() && !fingerprintRetryDialog.isShowing()) {
            return;
        }
        FingerprintAuth.instance.authenticate(
                new FingerprintManagerCompat.AuthenticationCallback() {

                    @Override
                    public void onAuthenticationError(int errMsgId, CharSequence errString) {
                        super.onAuthenticationError(errMsgId, errString);
                        showToast(errString.toString());
                        dismissDialogs();
                        presenter.onFingerprintResult(true);
                    }

                    @Override
                    public void onAuthenticationHelp(
                            int helpMsgId, CharSequence helpString) {
                        super.onAuthenticationHelp(helpMsgId, helpString);
                        showToast(helpString.toString());
                    }

                    @Override
                    public void onAuthenticationSucceeded(
                            FingerprintManagerCompat.AuthenticationResult result) {
                        super.onAuthenticationSucceeded(result);
                        presenter.onFingerprintResult(false);
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        super.onAuthenticationFailed();
                        fingerprintDialog.dismissDialog();
                        fingerprintRetryDialog.showDialog();
                    }
                });
    }

    private void dismissDialogs() {
        // The null checks cover calls made before showFingerprintDialog has ever run, such as from
        // onStop.
        if (fingerprintDialog != null) {
            fingerprintDialog.dismissDialog();
        }
        if (fingerprintRetryDialog != null) {
            fingerprintRetryDialog.dismissDialog();
        }
    }

    /**
     * 访问权限管理
     *
     * @param permission
     * @param requestCode
     */
    private void handlePermissionAction(String permission, int requestCode) {
        // With the permission held, the request code picks the action: 17 opens the scanner and
        // 104 opens the map. Without it, a permission request is raised with the same code and
        // nothing else happens here.
        if (PermissionUtil.hasPermission(mainActivity, permission)) {
            //如果有权限
            switch (requestCode) {
                case REQUEST_CODE_CAMERA:
                    openCaptureScan();
                    break;
                case 104:
                    // 跳转到地图界面
                    mainActivity.openActivity(MapActivity.class);
                    break;
                default:
                    break;
            }
        } else {
            PermissionUtil.requestPermissions(
                    mainActivity, new String[]{permission}, requestCode);
        }
    }

    /**
     * 打开扫码
     */
    public void openCaptureScan() {
        Intent newIntent = new Intent(mainActivity, CaptureActivity.class);
        startActivity(newIntent);
    }

    /**
     * 开始人脸识别
     *
     * @param bundle
     */
    public void startFaceScan(Bundle bundle) {
        // Starts the scanning activity under request code 1112, so a successful result reaches
        // onActivityResult and runs the verified open-door command.
        Intent intent = new Intent(getActivity(), FaceScaningActivity.class);
        FaceScanManager.getInstance().putParam("pageSource", "Type_FacePwd");
        intent.putExtras(bundle);
        startActivityForResult(intent, 1112);
    }


    @Override
    public void onStop() {
        super.onStop();
        // Closes both fingerprint dialogs whenever the fragment stops.
        dismissDialogs();
    }

    /**
     * 重试
     */
    @Override
    public void onRetryClick() {
        // Retry does the partial redraw from cached data rather than a new fetch.
        refreshCarStatus();
    }

    @Override
    public void onFaceScanStart() {
        // Skipped when the fragment is detached, because the loading dialog is shown on the
        // activity.
        if (getActivity() != null) {
            ThreadUtils.runOnMain(
                    () -> showLoadingDialog()
            );
        }
    }

    private void showLoadingDialog() {
        LoadingDialog.getInstance().show(getActivity());
    }

    @Override
    public void onFaceScanEnd() {
        // Hides the loading dialog on the main thread, but only while the fragment is still
        // attached.
        if (getActivity() != null) {
            ThreadUtils.runOnMain(
                    () -> dismissLoadingDialog()
            );
        }
    }

    private static void dismissLoadingDialog() {
        LoadingDialog.getInstance().hide();
    }

    /**
     * 人脸识别错误
     *
     * @param errorCode
     * @param message
     */
    @Override
    public void onFaceScanError(final int errorCode, final String message) {
        // The error is only logged and the loading dialog hidden; no toast or button reset follows
        // from here.
        Logger2.debug(TAG, "faceScan_Error===>" + errorCode + "：Message==" + message);
        if (getActivity() != null) {
            ThreadUtils.runOnMain(
                    () -> dismissLoadingDialogOnFaceError()
            );
        }
    }

    private static void dismissLoadingDialogOnFaceError() {
        LoadingDialog.getInstance().hide();
    }

    /**
     * 人脸识别成功
     *
     * @param bundle
     */
    @Override
    public void onFaceScanData(Bundle bundle) {
        Logger2.info("FaceScan", "");
        // The loading dialog is hidden before the null check, so a null bundle ends the flow with
        // nothing left on screen.
        if (getActivity() != null) {
            ThreadUtils.runOnMain(
                    () -> dismissLoadingDialogOnFaceStart()
            );
        }
        if (bundle == null) {
            return;
        }
        startFaceScan(bundle);
    }

    private static void dismissLoadingDialogOnFaceStart() {
        LoadingDialog.getInstance().hide();
    }

    /**
     * 显示加载状态
     *
     * @param show
     */
    @Override
    public void showLoadingState(final boolean show) {
        // Posted to the main thread so background callers can toggle the shared loading dialog.
        ThreadUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    LoadingDialog.getInstance().show(getActivity());
                } else {
                    LoadingDialog.getInstance().hide();
                }
            }
        });
    }

    /**
     * 显示吐司
     *
     * @param content
     */
    @Override
    public void showToast(final String content) {
        ThreadUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                // Uses the application context, so toasts still appear after the fragment has left
                // its activity.
                cn.talririx.library.common.view.ToastUtils.showText(AppApplication.getInstance(), content);
            }
        });
    }

    /**
     * 车控命令执行后，刷新车辆状态
     */
    private void refreshAfterCommand() {
        // Posts a fetch that, on success only, does the partial redraw; a failure changes nothing
        // on screen.
        ThreadUtils.runOnMain(
                () -> refreshCarStatusSilently()
        );
    }

    private void refreshCarStatusSilently() {
        CarInfoManager.getInstance()
                .fetchCarInfo(
                        new ResultCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                ThreadUtils.runOnMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateCarStatusUi(false);
                                    }
                                });
                            }

                        });
    }

    /**
     * 显示车控结果
     *
     * @param commandResulText
     */
    private void showCommandResult(String commandResulText) {
        ThreadUtils.runOnMain(
                () -> waitForCommandResult(commandResulText)
        );
    }

    private void waitForCommandResult(String text) {
        // Arms a 30000 ms fallback that resets the buttons and shows the text, then fetches car
        // info. Either fetch outcome cancels the fallback and instead does a partial redraw, a
        // button reset and the same toast. The toast therefore appears when the fetch returns, or
        // after 30 seconds if it has not returned by then.
        commandTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                refreshButtonGroup();
                showToast(text);
            }
        };
        ThreadUtils.runOnMainDelayed(commandTimeoutRunnable, 30000);
        CarInfoManager.getInstance()
                .fetchCarInfo(
                        new ResultCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                if (commandTimeoutRunnable != null) {
                                    ThreadUtils.getMainHandler().removeCallbacks(commandTimeoutRunnable);
                                }
                                ThreadUtils.runOnMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateCarStatusUi(false);
                                        refreshButtonGroup();
                                        showToast(text);
                                    }
                                });
                            }

                            @Override
                            public void onFailure(Object error) {
                                if (commandTimeoutRunnable != null) {
                                    ThreadUtils.getMainHandler().removeCallbacks(commandTimeoutRunnable);
                                }
                                ThreadUtils.runOnMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateCarStatusUi(false);
                                        refreshButtonGroup();
                                        showToast(text);
                                    }
                                });
                            }

                        });
    }

    // ************************ 关于蓝牙的回调接口 ***********************************************
    @Override
    public void handleBleResult(BleResult result) {
        // 利用轻提示展示结果
        ToastUtils.show(getActivity(), result.message);
        // 更新本地车辆锁状态
        if (result.code ==6000) {
            // Code 6000 records the car as unlocked in the cached info, the presenter and the
            // buttons, and plays the unlock animation; the message has already been shown as a
            // toast.
            CarInfoManager.getInstance().getCarInfo().getVehicleStat().getInfo().setLockStatus("");
            presenter.setLocked(false);
            buttonGroup.setLocked(false);
            carVideoView.playUnlockAnim();
        } else if (result.code == 6001) {
            // Code 6001 records the car as locked in the same places and plays the lock animation;
            // any other code changes no lock state.
            CarInfoManager.getInstance().getCarInfo().getVehicleStat().getInfo().setLockStatus("Yes");
            presenter.setLocked(true);
            buttonGroup.setLocked(true);
            carVideoView.playLockAnim();
        }
        // Whatever the code, the buttons are reset and both loading paths are hidden.
        refreshButtonGroup();
        // 关闭指示器
        showLoadingState(false);
        LoadingDialog.getInstance().hide();
    }

    // 错误的时候轻吐司提示
    @Override
    public void handleBleError(BleResult result) {
        // Only codes 6203, 6106, 6202 and 6207 with a non-empty message show a toast, posted
        // through the activity's UI thread.
        if ((6203 == result.code || 6106 == result.code || 6202 == result.code || 6207 == result.code) &&  StringUtils.isNotEmpty(result.message) && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(getActivity(), result.message);
                }
            });
        }
        // Code 6205 resends the command with the cached password when one exists and otherwise
        // resets the buttons; every other code resets them.
        if (result.code == 6205) {
            if(!TextUtils.isEmpty(bluetoothPassword)){
               sendBleUnlockCommand(bluetoothPassword);// 使用上次密码重试
            }else{// 如果之前没有输入过密码，则恢复按钮状态
                refreshButtonGroup();
            }
        } else {
            refreshButtonGroup();
        }
    }

    @Override
    public void handleBleFailure(BleResult result) {
        // Logs the message and code together. Only codes 6202 and 6207 reset the buttons; other
        // failure codes leave any executing mark in place.
        Logger2.error("", result.message + result.code);
        if (result.code == 6202 || result.code == 6207) { // 恢复按钮状态
            refreshButtonGroup();
        }
    }


}
