/*
 * Runs the home car-control screen. It inflates the layout once and wires the car image, status
 * tips, battery, location, refresh and scan views, and it passes control-button taps to a
 * CarControlPresenter, which calls back through the CarStatusView methods. Car state is read from
 * CarInfoManager's cached car info: updateCarView picks one of two car views, fills the texts, and
 * pushes lock, climate, light, trunk and charging flags into both the presenter and the button
 * group. Remote command results arrive as EventBus DataMessageEvents, and Bluetooth-key results
 * arrive as BleEvents or SitechBleListener callbacks; most of these paths end in onRefreshEnd,
 * which clears the button group's executing mark. A result that needs confirming starts a
 * 30-second timeout task and refetches car info through TipCallback, whose tasks cancel that
 * timeout and show the tip.
 */
package com.zalvolio.sitech.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import androidx.annotation.Nullable;

import analytics.events.TraceReporter;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import callback.IccidCallback;
import app.carcontrol.CarInfoManager;
import cn.talririx.library.common.base.XTBaseApplication;
import cn.talririx.library.common.view.CommonDialog;

import com.zalvolio.eventlibrary.BaseEvent;
import com.zalvolio.sitechblelibrary.bean.BleEvent;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.BleKeyBean;
import com.zalvolio.sitech.model.bean.CarBeanV2;
import com.zalvolio.sitech.model.bean.CarCommand;
import com.zalvolio.sitech.model.carcontrol.CarCommandV1;
import com.zalvolio.sitech.model.carcontrol.CarControlButtonId;
import com.zalvolio.sitech.model.carcontrol.CarControlCommand;
import com.zalvolio.sitech.model.carcontrol.Iccid;
import com.zalvolio.sitech.module.CaptureActivity;
import com.zalvolio.sitech.module.MessageEvent.DataMessageEvent;
import com.zalvolio.sitech.module.battery.BatteryActivity;
import com.zalvolio.sitech.module.ble.BleInfoConvert;
import com.zalvolio.sitech.module.common.CommonWebActivity;
import com.zalvolio.sitech.module.main.MainActivity;
import com.zalvolio.sitech.module.map.ChargeStationMapActivity;
import com.zalvolio.sitech.module.map.MapActivity;
import com.zalvolio.sitech.module.map.MapNewActivity;
import com.zalvolio.sitech.module.setting.CarControlMainActivity;
import com.zalvolio.sitech.module.status.CarStatusMainActivity;
import com.zalvolio.sitech.presenter.CarControlPresenter;
import com.zalvolio.sitech.util.CarRepository;
import com.zalvolio.sitech.util.CarUtils;
import com.zalvolio.sitech.util.DateUtils;
import com.zalvolio.sitech.util.FingerprintAuth;
import com.zalvolio.sitech.util.ToastUtils;
import com.zalvolio.sitech.view.CarControlButtonGroup;
import com.zalvolio.sitech.view.CarPwdInputPopup;
import com.zalvolio.sitech.view.ProgressDialogManager;
import com.zalvolio.sitech.view.video.CarControlCallback;
import com.zalvolio.sitechblelibrary.bean.BleMessage;
import com.zalvolio.sitechblelibrary.ble.BleKey;
import com.zalvolio.sitechblelibrary.ble.BleManager;
import com.zalvolio.sitechblelibrary.ble.SitechBleListener;
import com.zalvolio.sitechblelibrary.ble.SitechBleManager;

import common.ResultCallback;
import common.StringUtils;
import common.ThreadUtils;

import facecallback.FaceScanCallback;

import app.util2.Logger2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permission.PermissionUtil;

import app.session.UserInfoStore;

/**
 * @name 车控界面
 */
public class CarControlFragment extends BaseCarFragment implements View.OnClickListener, FaceScanCallback, CarStatusView, SitechBleListener {

    private static final String TAG = CarControlFragment.class.getSimpleName();

    /**
     * Holds the object handed out by getInstance. It is only assigned there, so every caller gets
     * the same fragment, together with its cached rootView and presenter.
     */
    private static CarControlFragment instance = null;


    public final static int REQUEST_CODE_SCAN = 0X0011;// 扫一扫

    /**
     * One click gate shared by the control buttons and the car images, so a tap on either blocks
     * both for clickInterval. Example: a tap accepted at 10000 ms sets this to 10000; a tap at
     * 11200 gives 1200, which is not above 1500, so it is dropped; a tap at 11600 gives 1600 and
     * is accepted.
     */
    private long lastClickTime = 0;
    // 点击间隔时间 1.5s
    public long clickInterval = 1500;
    /**
     * Set from getActivity() on every onCreateView. It is the context for dialogs and launches,
     * and onDestroy compares it with MainActivity.instance.
     */
    private MainActivity mainActivity;

    private TextView titleText;
    private ImageView refreshButton;
    private ImageView scanButton;
    private View chargeBgAnim;
    private View chargeFrame;

    private TextView batteryText, batteryTipText;
    private TextView locationText;
    private View batteryLayout;

    private CarPwdInputPopup passwordDialog;

    /**
     * Inflated once, then reused. Later onCreateView calls detach it from its old parent instead
     * of inflating again, so every view field below stays valid.
     */
    private View rootView;
    /**
     * 车辆视图容器
     */
    private View carView1;
    private View carView2;
    /**
     * 当前显示的车辆视图
     */
    private CarControlCallback carView;

    private CarControlButtonGroup buttonGroup;

    private CarControlPresenter presenter;

    private CommonDialog fingerprintDialog;
    private CommonDialog fingerprintRetryDialog;
    private TextView stTip1Text, stTip2Text;
    /**
     * 刷新失败延迟提示
     */
    public Runnable timeoutTask;

    /**
     * 可resume时，是否需要刷新车控状态
     */
    private boolean resumeToRefresh = false;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;

    /**
     * Last six-character password accepted from the unlock popup. onProgress resends the Bluetooth
     * key with it when code 6205 arrives, and ends the run instead when it is still null or empty.
     */
    private String password;

    /**
     * 展示蓝牙执行中
     */
    private void showBleBusyTip() {
        // Acts only when the presenter reports a valid Bluetooth key. Otherwise nothing is shown
        // and the executing mark is left as it is.
        if (presenter.isBluetoothKeyValid()) {
            showMessageAndResetDoor(getString(R.string.is_trying_ble_to_car_control_pls_waiting));
        }
    }

    /**
     * 关闭所有对话框
     */
    private void dismissDialogs() {
        // Both dialogs are created only in onChargeStart, so either may still be null when onStop
        // or the fingerprint error path calls this.
        if (fingerprintDialog != null) {
            fingerprintDialog.dismissIfShowing();

        }
        if (fingerprintRetryDialog != null) {
            fingerprintRetryDialog.dismissIfShowing();

        }
    }

    /**
     * Builds the failure text from the button id plus the current presenter state, then appends
     * the excute_fail string. Example: the door id while isDoorLocked() is true gives the
     * open-lock text, because the pending action on a locked door was to open it. The light and
     * whistle ids have fixed texts; any other or null id leaves only the fail string.
     */
    private String getExecuteFailMessage(String btnId) {
        String cmdMessage = "";
        if (CarControlButtonId.ID_DOOR.id.equals(btnId)) {
            cmdMessage = presenter.isDoorLocked() ? "开启车锁" : "关闭车锁";
        } else if (CarControlButtonId.ID_HEATER.id.equals(btnId)) {
            cmdMessage = presenter.isAirOpened() ? "关闭热风" : "开启热风";
        } else if (CarControlButtonId.ID_LIGHT.id.equals(btnId)) {
            cmdMessage = "开启寻车灯";
        } else if (CarControlButtonId.ID_COOLER.id.equals(btnId)) {
            cmdMessage = presenter.isAirOpened() ? "关闭冷风" : "开启冷风";
        } else if (CarControlButtonId.ID_WHISTLE.id.equals(btnId)) {
            cmdMessage = "开启鸣笛";
        } else if (CarControlButtonId.ID_TRUNK.id.equals(btnId)) {
            cmdMessage = presenter.isTrunkLocked() ? "开启后备箱锁" : "关闭后备箱锁";
        }

        String reason = getString(R.string.excute_fail);

        return cmdMessage + reason;
    }


    private void openDataPayPage() {
        // A VIN is needed for the ICCID request, so nothing opens while no car info is cached.
        if (CarInfoManager.getInstance().getCarInfo() == null) {
            return;
        }

        // Fetches the ICCID for the current VIN, then opens the web page with the returned ICCID
        // as the last path segment and the top-up title.
        CarRepository.INSTANCE.requestIccid(CarInfoManager.getInstance().getCarInfo().getVin(), new IccidCallback<Iccid>() {
            @Override
            public void onResult(Iccid iccid) {
                Intent intent = new Intent(getActivity(), CommonWebActivity.class);
                intent.putExtra("url", "http://iotpay.lenovoconnect.com/#/pay/" + iccid.getIccid());
                intent.putExtra("title", "充流量");
                startActivity(intent);
            }
        });

    }

    /**
     * Creates the fragment on the first call; every later call returns that same object.
     */
    public static CarControlFragment getInstance() {
        if (instance == null) {
            instance = new CarControlFragment();
        }
        return instance;
    }

    /**
     * 获取车辆控制执行结果
     */
    private void postTip(final String tip) {
        // Defers waitForTipResult through ThreadUtils.post. This lets callers on event or network
        // threads start the timeout and the confirming fetch.
        ThreadUtils.post(() -> CarControlFragment.this.waitForTipResult(tip));
    }

    /**
     * 车控完成后，立即刷新一次车况
     */
    private void postRefreshDone() {
        // Used after a light or whistle success to refetch car info and redraw with needChangeDoor
        // false.
        ThreadUtils.post(CarControlFragment.this::refreshCarStatus);
    }

    /**
     * Chooses the button layout: 10 for Dev400 cars; otherwise 0 when the car's recommended AC
     * mode is exactly "Heating", and 1 for anything else. updateCarView later compares
     * getLayoutType() with 10 to choose between update and load calls.
     */
    private void updateAcModeButton() {
        if (CarInfoManager.getInstance().isDev400Car()) {
            buttonGroup.setData(10);
        } else if ("Heating".equals(CarInfoManager.getInstance().getCarInfo().getRecommendAcMode())) {
            buttonGroup.setData(0);
        } else {
            buttonGroup.setData(1);
        }
    }

    /**
     * Called only from onCreateView on the first inflate, so the listeners, the BLE listener and
     * the first fetch are set up once per fragment object.
     */
    private void initViews() {
        carView1 = rootView.findViewById(R.id.car_view1);
        carView2 = rootView.findViewById(R.id.car_view2);
        carView1.setOnClickListener(this);
        carView2.setOnClickListener(this);
        titleText = rootView.findViewById(R.id.title);
        refreshButton = rootView.findViewById(R.id.refresh);
        scanButton = rootView.findViewById(R.id.scan);
        scanButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        chargeBgAnim = rootView.findViewById(R.id.st_charge_bg_ani);
        chargeFrame = rootView.findViewById(R.id.st_charge_frame);
        chargeFrame.setOnClickListener(this);
        stTip1Text = rootView.findViewById(R.id.car_st_tip1);
        stTip2Text = rootView.findViewById(R.id.car_st_tip2);
        stTip1Text.setOnClickListener(this);
        stTip2Text.setOnClickListener(this);

        batteryLayout = rootView.findViewById(R.id.id_linear_battery);
        batteryLayout.setOnClickListener(this);
        batteryText = rootView.findViewById(R.id.id_tv_car_batteryText);
        batteryTipText = rootView.findViewById(R.id.id_tv_car_batteryText2);
        locationText = rootView.findViewById(R.id.id_tv_car_locationText);
        locationText.setOnClickListener(this);

        buttonGroup = rootView.findViewById(R.id.car_control_btn_group);
        updateAcModeButton();


        buttonGroup.setmItemClickListener(new CarControlButtonGroup.OnItemClickListener() {
            @Override
            public void onItemClick(String btnId) {
                // The data button opens the top-up page without passing the click gate; every
                // other button is throttled.
                if (btnId == CarControlButtonId.ID_DATA.id) {
                    openDataPayPage();
                } else {
                    long currentTime = System.currentTimeMillis();
                    // Strictly greater than clickInterval, so a second tap exactly 1500 ms later
                    // is still ignored.
                    if ((currentTime - lastClickTime) > clickInterval) {
                        lastClickTime = currentTime;
                        presenter.onControlClick(btnId);
                    }
                }

            }
        });
        // 设置蓝牙状态监听
        SitechBleManager.getInstance(getActivity()).setBleListener(this);
        // The first fetch redraws with needChangeDoor true, so the car view is initialised from
        // scratch rather than animated from the presenter's default state.
        CarInfoManager.getInstance().fetchCarInfo(new ResultCallback() {
            @Override
            public void onSuccess(Object successObj) {
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        updateCarView(true);
                    }
                });
            }
        });
    }


    /**
     * The task is kept in a field so TipCallback can remove it. A second call overwrites the
     * field, so only the latest task can be cancelled that way.
     */
    private void waitForTipResult(String tip) {
        // 30s后提示执行失败
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                onRefreshEnd();
                showToast(tip);
            }
        };
        // 30 * 1000 = 30000 ms. If the fetch below has not answered by then, the executing mark is
        // cleared and the tip is shown.
        ThreadUtils.postDelayed(timeoutTask, 30 * 1000);
        // TipCallback carries the same tip, so a finished fetch and the timeout both show one
        // message.
        CarInfoManager.getInstance().fetchCarInfo(new TipCallback(this, tip));
    }

    /**
     * Redraws with needChangeDoor false, so a lock change plays the lock or unlock animation
     * instead of resetting the view.
     */
    private void refreshCarStatus() {
        CarInfoManager.getInstance().fetchCarInfo(new ResultCallback() {
            @Override
            public void onSuccess(Object successObj) {
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        updateCarView(false);
                    }
                });
            }
        });
    }

    private void onUnlockPasswordInput(String pwd) {
        // Only a non-empty, exactly six-character input is accepted; anything else is ignored and
        // the popup stays open.
        if (!StringUtils.isEmpty(pwd) && pwd.length() == 6) {
            password = pwd;
            // Must be set before dismiss(), because the dismiss listener checks it to decide
            // whether to stop the BLE loading.
            passwordDialog.setExecuteNext(true);
            sendBleKey(pwd);
            passwordDialog.dismiss();
            passwordDialog = null;
        }
    }

    private void onPasswordDialogDismissed() {
        // A dismiss with no accepted password stops the BLE loading and clears the executing mark;
        // after an accepted password the send is left running.
        if (!passwordDialog.getExecuteNext()) {
            BleInfoConvert.getInstance().stopLoading();
            onRefreshEnd();
        }
        passwordDialog.dismiss();
        passwordDialog = null;
    }

    private void showLoadingDialog() {
        ProgressDialogManager.getInstance().showLoading(getActivity());
    }

    private void onDoorPasswordEntered(CarPwdInputPopup dialog, String pwd) {
        // Same six-character rule as the unlock popup. An accepted password marks the door
        // executing and has the presenter fetch a command token with it.
        if (!StringUtils.isEmpty(pwd) && pwd.length() == 6) {
            dialog.dismiss();
            showMessage(CarControlButtonId.ID_DOOR.id);
            presenter.fetchCmdToken(pwd);
        }
    }

    private void refreshCarCondition() {

        // Runs 5 s after startRefreshAnimation. Both outcomes stop the spinning refresh icon;
        // success also redraws with full initialisation and records a trace click.
        CarInfoManager.getInstance().fetchCarInfo(new ResultCallback() {
            private void onUpdateFailed() {
                refreshButton.clearAnimation();
                cn.talririx.library.common.view.ToastUtils.showText(mainActivity, "车况更新失败");
            }

            @Override
            public void onFailure(Object failObj) {
                ThreadUtils.post(() -> onUpdateFailed());
            }

            @Override
            public void onSuccess(Object successObj) {
                ThreadUtils.post(() -> onUpdateSuccess());
            }

            private void onUpdateSuccess() {
                refreshButton.clearAnimation();
                cn.talririx.library.common.view.ToastUtils.showText(mainActivity, "车况已更新");
                updateCarView(true);
                TraceReporter.reportClick(CarControlFragment.class, "update_car condition");
            }
        });
    }

    private void sendBleKey(String password) {
        BleKeyBean bleKeyBean = CarInfoManager.getInstance().getBleKey();
        // With no cached Bluetooth key it only logs and returns, and the executing mark is not
        // cleared here.
        if (bleKeyBean == null) {
            Log.i(TAG, "bleKeyBean==null");
            return;
        }
        // The static key source is set before the send, so the BLE library side reads the current
        // key.
        BleKey.bleKeySource = bleKeyBean.getBluetoothKey();
        Log.i("BleManager", "HomeFragment----设置蓝牙钥匙");
        String userId = UserInfoStore.getInstance().getUser().getUserId();
        // An empty password is passed for lock requests and, after Bluetooth is switched on, when
        // the door is already unlocked.
        SitechBleManager.getInstance(getActivity()).sendCarDoorCmd(bleKeyBean.getBluetoothId(), bleKeyBean.getBluetoothKey(), userId, bleKeyBean.getSecurityKey(), password);
    }

    /**
     * 已授权运行方法，未授权申请权限<br>
     * 需要自行判断申请结果
     */
    private void checkPermissionThenRun(String permissionJustRequest, int requestCode) {
        // Runs the action at once when the permission is held: the scan code opens the scanner and
        // 104 opens the map. Any other code does nothing even when granted.
        if (PermissionUtil.hasPermission(mainActivity,
                permissionJustRequest)) {
            switch (requestCode) {
                case REQUEST_CODE_SCAN:
                    openScanner();
                    break;
                case 104:
                    mainActivity.launchActivity(MapActivity.class);
                    break;
                default:
                    break;
            }

        } else {
            PermissionUtil.requestPermissions(
                    mainActivity,
                    new String[]{permissionJustRequest},
                    requestCode);
        }
    }

    private void showMessageAndResetDoor(String msg) {
        // Shows a non-cancelable loading message, asks the presenter for a Bluetooth unlock, then
        // marks the door button executing.
        showResult(msg, false);
        presenter.requestBluetoothUnlock();
        showMessage(CarControlButtonId.ID_DOOR.id);
    }

    @Override
    public void showResult(String result, boolean cancelable) {
        // Passes the cancelable flag through, so callers decide whether back can close the loading
        // dialog.
        ProgressDialogManager.getInstance().showLoadingCancelable(getActivity(), result, cancelable);
    }


    @Override
    public void onFaceScanError(int code, String msg) {
        Logger2.info(TAG, "faceScan_Error===>" + code + "：Message==" + msg);
        // Skipped when the fragment is detached, since there is then no screen whose loading
        // dialog needs closing.
        if (getActivity() != null) {
            ThreadUtils.post(() -> ProgressDialogManager.getInstance().dismiss());
        }

    }

    @Override
    public void onRefreshStart() {
        // Shows the no-car-control-password dialog with a cancel button. OK opens
        // CarControlMainActivity and then closes the dialog.
        final CommonDialog dialog = new CommonDialog(mainActivity);
        dialog.setTitleResource(R.string.string_Main_Dialog_NoCarControlPwd_Title);
        dialog.setContentResource(R.string.string_Main_Dialog_NoCarControlPwd_Content);
        dialog.showCancelButton();
        dialog.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.launchActivity(CarControlMainActivity.class);
                dialog.dismissIfShowing();
            }
        });
        dialog.show();
    }

    @Override
    public void onLoading() {
    }

    @Override
    public void onRefreshEnd() {
        // Posted so BLE, EventBus and network callbacks can call it from any thread. It clears the
        // executing mark on the button group.
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                buttonGroup.clearExecuting();
            }
        });
    }

    @Override
    public void onChargeStart() {
        // Builds both fingerprint dialogs on every call. Only the first is shown; the retry dialog
        // stays hidden until a failed match.
        fingerprintDialog = new CommonDialog(mainActivity);
        fingerprintDialog.setIconResource(R.drawable.ic_fingerprint);
        fingerprintDialog.setTitleText(getString(R.string.dialog_liveness_fingerprint_title));
        fingerprintDialog.setContentResource(R.string.dialog_liveness_fingerprint_content);
        fingerprintDialog.setSingleButton(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fingerprintDialog.dismissIfShowing();
            }
        });
        fingerprintDialog.showIfHidden();

        fingerprintRetryDialog = new CommonDialog(mainActivity);
        fingerprintRetryDialog
                .setIconResource(R.drawable.ic_fingerprint);
        fingerprintRetryDialog
                .setTitleText(getString(R.string.dialog_liveness_fingerprint_retry));
        fingerprintRetryDialog
                .setContentResource(R.string.dialog_liveness_fingerprint_try_content);
        fingerprintRetryDialog.setSingleButton(
                getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fingerprintRetryDialog.dismissIfShowing();
                    }
                });
        // Authentication starts only if one of the dialogs is actually showing.
        if (fingerprintDialog.isShowing() || fingerprintRetryDialog.isShowing()) {
            FingerprintAuth.instance.authenticate(new FingerprintManagerCompat.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errMsgId,
                                                  CharSequence errString) {
                    // A hard error closes both dialogs and falls back to requestDoorUnlock(true);
                    // a successful match calls requestDoorUnlock(false).
                    super.onAuthenticationError(errMsgId, errString);
                    showToast(errString.toString());
                    dismissDialogs();
                    presenter.requestDoorUnlock(true);
                }

                @Override
                public void onAuthenticationFailed() {
                    super.onAuthenticationFailed();
                    // A failed match swaps the first dialog for the retry dialog and leaves the
                    // scan running.
                    fingerprintDialog.dismissIfShowing();
                    fingerprintRetryDialog.showIfHidden();
                }

                @Override
                public void onAuthenticationHelp(int helpMsgId,
                                                 CharSequence helpString) {
                    super.onAuthenticationHelp(helpMsgId, helpString);
                    showToast(helpString.toString());
                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                    super.onAuthenticationSucceeded(result);
                    presenter.requestDoorUnlock(false);
                }
            });
        }
    }

    @Override
    public void onFailure(BleMessage bleMessage) {
        Logger2.debug("onBleStatus", bleMessage.message + bleMessage.code);
        int code = bleMessage.code;
        // Only codes 6202 and 6207 end the executing state; any other failure code is just logged.
        if (code == 6202) {
            onRefreshEnd();
        } else if (code == 6207) {
            onRefreshEnd();
        }
    }

    @Override
    public void onStatusLoaded() {
        // Anchors a new password popup to rootView; accepted input goes to onDoorPasswordEntered.
        CarPwdInputPopup dialog = new CarPwdInputPopup(mainActivity);
        dialog.toggle(rootView);
        dialog.setOnInputListener(pwd -> onDoorPasswordEntered(dialog, pwd));
    }

    @Override
    public void onProgress(BleMessage bleMessage) {
        int code = bleMessage.code;
        // For these four codes a non-empty message is toasted on the UI thread; this is skipped
        // when the fragment is detached.
        if (6203 == code || 6106 == code || 6202 == code || 6207 == code) {
            if (StringUtils.isNotEmpty(bleMessage.message)) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToastMessage(getActivity(), bleMessage.message);
                        }
                    });
                }
            }
        }
        // Code 6205 resends the key with the stored password when there is one. Every other
        // progress code ends the executing state.
        if (bleMessage.code == 6205) {
            if (!TextUtils.isEmpty(password)) {
                sendBleKey(password);
            } else {
                onRefreshEnd();
            }
        } else {
            onRefreshEnd();
        }
    }

    @Override
    public void showMessage(final String controlButtonId) {
        // Shows no text: it only marks the given button id as executing in the button group.
        buttonGroup.markExecuting(controlButtonId);
    }

    @Override
    public void onFaceScanStart() {
        if (getActivity() != null) {
            // Skipped when detached; otherwise the loading dialog is shown on the posted thread.
            ThreadUtils.post(() -> showLoadingDialog());
        }
    }

    @Override
    public void setLoadingVisible(final boolean visible) {
        // Posted so it can be called from any thread; false closes the shared progress dialog.
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    ProgressDialogManager.getInstance().showLoading(getActivity());
                } else {
                    ProgressDialogManager.getInstance().dismiss();
                }
            }
        });
    }

    public void openScanner() {
        startActivity(new Intent(mainActivity, CaptureActivity.class));
    }

    @Override
    public Context getContext() {
        // Returns the host activity, which is null while the fragment is detached.
        return getActivity();
    }

    @Override
    public void onFaceScanEnd() {
        if (getActivity() != null) {
            ThreadUtils.post(() -> ProgressDialogManager.getInstance().dismiss());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 19 restarts the fingerprint flow.
        if (requestCode == 19) {
            onChargeStart();
        } else if (requestCode == BleManager.REQUEST_ENABLE_BT) {
            Logger2.error(TAG, "蓝牙开关已打开============>");
            if (resultCode == Activity.RESULT_OK) {
                // After Bluetooth is switched on, a locked door posts the password event with the
                // open-door command and marks the door executing; an unlocked door sends the key
                // with an empty password.
                if (presenter.isDoorLocked()) {
                    EventBus.getDefault().post(new BleEvent("com.zalvolio.sitech.ble.car.control.password", CarControlCommand.COMMANDID_OPEN_DOOR));
                    showMessage(CarControlButtonId.ID_DOOR.id);
                } else {
                    sendBleKey("");
                }
            } else {
                ToastUtils.showToastMessage(getActivity(), "蓝牙开关未打开，无法使用蓝牙钥匙操控车辆。");
            }
        } else if (requestCode == 1112) {
            // Request code 1112 with RESULT_OK sends the open-door command through the presenter
            // and marks the door executing.
            if (resultCode == Activity.RESULT_OK) {
                presenter.sendCommand(CarControlCommand.COMMANDID_OPEN_DOOR.cmdId);
                showMessage(CarControlButtonId.ID_DOOR.id);
            }
        }
    }


    @Override
    public void onCarStatusRefresh() {
        refreshCarStatusNow();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.car_view1:
            case R.id.car_view2:
                // Shares lastClickTime with the control buttons, so opening the status page also
                // counts as a tap for the throttle.
                long currentTime = System.currentTimeMillis();
                if ((currentTime - lastClickTime) > clickInterval) {
                    lastClickTime = currentTime;
                    Intent intent = new Intent(getActivity(), CarStatusMainActivity.class);
                    // type is 1 while the presenter reports charging, otherwise 0; the charge
                    // frame below always sends 1.
                    intent.putExtra("type", presenter.isCharging() ? 1 : 0);
                    startActivity(intent);
                }
                break;
            case R.id.st_charge_frame: {
                Intent intent = new Intent(getActivity(), CarStatusMainActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            }
            case R.id.car_st_tip1:
            case R.id.car_st_tip2:
                mainActivity.launchActivity(CarStatusMainActivity.class);
                break;
            case R.id.refresh:
                // Only starts the icon spin; the fetch itself is delayed in startRefreshAnimation.
                startRefreshAnimation();
                break;
            case R.id.scan:
                checkPermissionThenRun(Manifest.permission.CAMERA,
                        CarControlFragment.REQUEST_CODE_SCAN);
                break;

            case R.id.id_linear_battery:
                CarBeanV2 batteryCar = CarInfoManager.getInstance().getCarInfo();
                String batteryStatus = (batteryCar != null && batteryCar.getVehicleStat() != null && batteryCar.getVehicleStat().getBattery() != null)
                        ? batteryCar.getVehicleStat().getBattery().getDistanceToEmpty() : null;

                // isLow is true only for a non-empty, all-digit distance below 50. Example: "30"
                // opens the charge-station map; "120", "", null or "12.5" open the battery page.
                final boolean isLow =
                        !(StringUtils.isEmpty(batteryStatus)
                                || !TextUtils.isDigitsOnly(batteryStatus)
                                || Integer.parseInt(batteryStatus) >= 50);

                if (isLow) {
                    mainActivity.launchActivity(ChargeStationMapActivity.class);
                } else {
                    mainActivity.launchActivity(BatteryActivity.class);
                }
                break;
            case R.id.id_tv_car_locationText:
                mainActivity.launchActivity(MapNewActivity.class);
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Re-read on every call, because this fragment object can be attached to a new activity.
        mainActivity = ((MainActivity) getActivity());
        // The first call inflates, creates the presenter and binds this view to it. Later calls
        // detach the cached root from its old parent, because a view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_home_frag, null);

            presenter = new CarControlPresenter(getActivity());
            presenter.bindData(this);

            initViews();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }

        }
        // The check avoids a second register, which EventBus rejects, when the view is recreated.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }


        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is null only if onCreateView never ran.
        if (presenter != null) {
            presenter.onDestroy();
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // A newer main screen's car page has set its own listener by now; only this page's is cleared.
        if (MainActivity.instance == mainActivity) {
            SitechBleManager.getInstance(getActivity()).setBleListener(null);
        }
    }


    @Override
    public void onFaceScanData(Bundle outState) {

    }

    public void onRestoreState(Bundle savedState) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BaseEvent messageEvent) {
        // On the timeout event, a pending door command falls back to the BLE busy tip. Other
        // commands confirm by refetching while online, or end at once with the fail text while
        // offline.
        if (messageEvent instanceof com.zalvolio.sitech.module.MessageEvent.MessageEvent) {
            String eventName = ((com.zalvolio.sitech.module.MessageEvent.MessageEvent) messageEvent).getTag();
            if ("car_control_excute_timeout".equals(eventName)) {
                String cmd = buttonGroup.getExcutingCmdId();
                if (CarControlButtonId.ID_DOOR.id.equals(cmd)) {
                    showBleBusyTip();
                } else {
                    String cmdMessage = getExecuteFailMessage(cmd);
                    if (DateUtils.isNetworkConnected(mainActivity)) {
                        postTip(cmdMessage);
                    } else {
                        onRefreshEnd();
                        showToast(cmdMessage);
                    }
                }
            }

        } else if (messageEvent instanceof BleEvent) {
            BleEvent bleEvent = (BleEvent) messageEvent;
            switch (bleEvent.getEventName()) {
                // cmdId "unlock" reuses or creates the password popup, sets its listeners, shows
                // it if hidden and closes the loading dialog; "lock" sends the key with an empty
                // password.
                case "com.zalvolio.sitech.ble.car.control.password":
                    CarControlCommand controlCommand = (CarControlCommand) (bleEvent.getEventObj());
                    if (controlCommand.cmdId.equals("unlock")) {
                        // The popup is reused while it exists, so repeated events do not stack
                        // popups; the listeners are set again each time.
                        if (passwordDialog == null) {
                            passwordDialog = new CarPwdInputPopup(mainActivity);
                        }
                        passwordDialog.setOnInputListener(input -> onUnlockPasswordInput(input));
                        passwordDialog.setOnDismissListener(() -> onPasswordDialogDismissed());
                        if (!passwordDialog.isShowing()) {
                            passwordDialog.toggle(rootView);
                        }
                        ProgressDialogManager.getInstance().dismiss();
                    } else if (controlCommand.cmdId.equals("lock")) {
                        sendBleKey("");
                    }
                    break;
                case "com.zalvolio.sitech.ble.car.control.result":
                    Logger2.error(TAG, "使用蓝牙钥匙进行车锁开关操作======>执行结果");
                    // Every branch of this event ends with onRefreshEnd. A String payload is
                    // toasted as it is; open-door and close-door commands update the cached lock
                    // status, presenter, button, animation and trace; a non-command payload gives
                    // a failure toast.
                    ProgressDialogManager.getInstance().dismiss();
                    if (bleEvent.getEventObj() instanceof String) {
                        showToast((String) bleEvent.getEventObj());
                    } else if (bleEvent.getEventObj() instanceof CarControlCommand) {
                        if (CarControlCommand.COMMANDID_OPEN_DOOR == (CarControlCommand) bleEvent.getEventObj()) {
                            // The cached car info is set as well, so a later updateCarView keeps
                            // the lock state Bluetooth just reported.
                            CarInfoManager.getInstance().getCarInfo().getVehicleStat().getInfo().setLockStatus("No");
                            showToast("蓝牙开锁成功");
                            presenter.setDoorLocked(false);
                            buttonGroup.setDoorChecked(false);
                            carView.playUnlock();
                            TraceReporter.reportClickWithParam(CarControlFragment.class, "unlock", "isBluetooth", 1);
                        } else if (CarControlCommand.COMMANDID_CLOSE_DOOR == (CarControlCommand) bleEvent.getEventObj()) {
                            CarInfoManager.getInstance().getCarInfo().getVehicleStat().getInfo().setLockStatus("Yes");
                            showToast("蓝牙关锁成功");
                            presenter.setDoorLocked(true);
                            buttonGroup.setDoorChecked(true);
                            carView.playLock();
                            TraceReporter.reportClickWithParam(CarControlFragment.class, "lock", "isBluetooth", 1);
                        }

                    } else {
                        showToast("执行失败");
                    }
                    onRefreshEnd();
                    break;
            }
        }
    }

    /**
     * 接收车况刷新通知
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 2)
    public void onMessageEvent(DataMessageEvent message) {
        String tag = message.getTag();
        if ("car_status_mqtt_0".equals(tag)) {
            // The status push is ignored while a command is executing; the command's own result
            // drives the next redraw.
            if (!buttonGroup.hasExecutingCmd()) {
                refreshCarStatusNow();
            }
        } else if ("car_operate_mqtt_2".equals(tag)) {
            // A command result has arrived, so the presenter's pending timeout runnable is removed
            // from the main handler.
            ThreadUtils.getMainHandler().removeCallbacks(CarControlPresenter.timeoutRunnable);
            CarCommandV1 commandV1 = ((CarCommand) message.getData()).getData();
            String cmdMessage = "";

            if (commandV1 != null && !StringUtils.isEmpty(commandV1.getDescription())) {
                cmdMessage = commandV1.getDescription();
            }
            // With no command data only the executing mark is cleared; no tip is shown.
            if (commandV1 == null) {
                onRefreshEnd();
                return;
            }
            // 操作结果，10 —— 成功
            if ("10".equals(commandV1.getCmdStatus())) {
                // Light and whistle successes play their effects and finish at once; any other
                // success is confirmed by refetching, with its description as the tip.
                if (CarControlCommand.COMMANDID_OPEN_SEARCHLIGHTING.cmdId.equals(commandV1.getCmdName())) {
                    buttonGroup.triggerLight();
                    carView.showLightOn();
                    onRefreshEnd();
                    postRefreshDone();
                } else if (CarControlCommand.COMMANDID_OPEN_WHISTLE.cmdId.equals(commandV1.getCmdName())) {
                    buttonGroup.triggerWhistle();
                    carView.playWhistle();
                    onRefreshEnd();
                    postRefreshDone();
                } else {
                    Logger2.debug(TAG, "carCommandResultMsg--->" + cmdMessage);
                    postTip(cmdMessage);
                }
            } else {
                // Status "4" or "7" on an open-door or close-door command falls back to the BLE
                // busy tip; every other failure refetches and shows the description.
                boolean isFailed = "4".equals(commandV1.getCmdStatus()) || "7".equals(commandV1.getCmdStatus());
                boolean isDoorControl = CarControlCommand.COMMANDID_CLOSE_DOOR.cmdId.equals(commandV1.getCmdName())
                        || CarControlCommand.COMMANDID_OPEN_DOOR.cmdId.equals(commandV1.getCmdName());
                if (isFailed && isDoorControl) {
                    showBleBusyTip();
                } else {
                    postTip(cmdMessage);
                }
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Each resume redraws with full initialisation from whatever car info is cached.
        updateCarView(true);
    }


    @Override
    public void onStop() {
        super.onStop();
        // The fingerprint dialogs are closed whenever the screen stops.
        dismissDialogs();
    }

    @Override
    public void showToast(final String result) {
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                // Uses the application context, so the toast still shows after the fragment is
                // detached.
                cn.talririx.library.common.view.ToastUtils.showText(XTBaseApplication.getInstance(), result);
            }
        });
    }

    /**
     * 开始加载刷新车况动画
     */
    public void startRefreshAnimation() {
        // Offline, only a network-error toast is shown and the icon does not spin.
        if (!DateUtils.isNetworkConnected(mainActivity)) {
            showToast(getString(R.string.network_error1));
            return;
        }
        Animation operatingAnim = AnimationUtils.loadAnimation(mainActivity, R.anim.image_rotate);
        refreshButton.startAnimation(operatingAnim);
        // The icon spins for at least 5000 ms before the fetch starts, and refreshCarCondition
        // stops it on either outcome.
        ThreadUtils.postDelayed(CarControlFragment.this::refreshCarCondition, 5000);
    }

    public void refreshCarStatusNow() {
        updateCarView(false);
    }

    public void updateCarView(boolean needChangeDoor) {
        // Any exception, for example a missing vehicle stat, info or ac object, is printed and
        // stops the update partway, leaving later views as they were.
        try {
            CarBeanV2 carInfo = CarInfoManager.getInstance().getCarInfo();
            if (carInfo == null) {
                return;
            }

            boolean isAevs = carInfo.isAevs();
            // Aevs cars use carView1 and the others carView2; the other view is hidden, and
            // carView points at the visible one.
            if (isAevs) {
                carView1.setVisibility(View.VISIBLE);
                carView2.setVisibility(View.GONE);
                carView = (CarControlCallback) carView1;
            } else {
                carView2.setVisibility(View.VISIBLE);
                carView1.setVisibility(View.GONE);
                carView = (CarControlCallback) carView2;
            }

            boolean hasBattery = carInfo.getVehicleStat() != null && carInfo.getVehicleStat().getBattery() != null;

            if (carInfo.getProduction() != null && !StringUtils.isEmpty(carInfo.getProduction().getProductionName())) {
                titleText.setText(carInfo.getProduction().getProductionName());
            }
            // When both are present, the licence-plate greeting overrides the production name.
            if (carInfo.getDmsSales() != null && !StringUtils.isEmpty(carInfo.getDmsSales().getLicenseNo())) {
                titleText.setText("Hi," + carInfo.getDmsSales().getLicenseNo());
            }

            boolean isCharging = hasBattery && !StringUtils.isEmpty(carInfo.getVehicleStat().
                    getBattery().getCharging()) && "Yes".equalsIgnoreCase(carInfo.getVehicleStat().getBattery().getCharging());

            chargeBgAnim.clearAnimation();
            // 充电帧
            if (isCharging) {
                chargeFrame.setVisibility(View.VISIBLE);
                Animation operatingAnim = AnimationUtils.loadAnimation(mainActivity, R.anim.charge_icon);
                chargeBgAnim.startAnimation(operatingAnim);
            } else {
                chargeFrame.setVisibility(View.GONE);
            }

            // 剩余可行驶里程
            String batteryStatus = hasBattery ? carInfo.getVehicleStat().getBattery().getDistanceToEmpty() : null;

            String batteryTip = getString(R.string.cur_distance_2_empty);
            // Same rule as the battery tap: below 50 switches to the low-range tip. The distance
            // text is set even when it is null.
            final boolean isLow =
                    !(StringUtils.isEmpty(batteryStatus)
                            || !TextUtils.isDigitsOnly(batteryStatus)
                            || Integer.parseInt(batteryStatus) >= 50);
            if (isLow) {
                batteryTip = getString(R.string.cur_distance_2_empty_low);
            }

            batteryText.setText(batteryStatus);
            batteryTipText.setText(batteryTip);

            if (carInfo.getVehicleStat() != null && carInfo.getVehicleStat().position != null) {
                locationText.setText(carInfo.getVehicleStat().position.address);
            }

            // With the door closed and no tyre error, tip 1 shows the normal text. Otherwise each
            // tip shows only its own problem.
            if (!(CarUtils.isDoorOpen() || CarUtils.isTireError())) {
                stTip1Text.setText(R.string.tip_car_st_normal);
                stTip1Text.setVisibility(View.VISIBLE);
                stTip2Text.setVisibility(View.GONE);
            } else {
                if (CarUtils.isDoorOpen()) {
                    stTip1Text.setText(R.string.tip_car_st_door_open);
                    stTip1Text.setVisibility(View.VISIBLE);
                } else {
                    stTip1Text.setVisibility(View.GONE);
                }

                if (CarUtils.isTireError()) {
                    stTip2Text.setText(R.string.tip_car_st_tire_error);
                    stTip2Text.setVisibility(View.VISIBLE);
                } else {
                    stTip2Text.setVisibility(View.GONE);
                }
            }

            // Locked means "Yes"; the trunk counts as locked when "Close"; AC is open when "Open";
            // all three ignore case.
            boolean isLocked = !StringUtils.isEmpty(carInfo.getVehicleStat().getInfo().getLockStatus()) && "Yes".equalsIgnoreCase(carInfo.getVehicleStat().getInfo().getLockStatus());

            boolean isTrunkLocked = !StringUtils.isEmpty(carInfo.getVehicleStat().getInfo().getTailgateSts()) && "Close".equalsIgnoreCase(carInfo.getVehicleStat().getInfo().getTailgateSts());

            boolean isAirOpen = !StringUtils.isEmpty(carInfo.getVehicleStat().getAc().getStatus()) && "Open".equalsIgnoreCase(carInfo.getVehicleStat().getAc().getStatus());

            // Any non-empty bulb status other than "Close" counts as the light being on.
            boolean isBulbOpen = !StringUtils.isEmpty(carInfo.getVehicleStat().getInfo().getBulbSts()) && !"Close".equalsIgnoreCase(carInfo.getVehicleStat().getInfo().getBulbSts());

            String mode =
                    StringUtils.isEmpty(carInfo.getVehicleStat().getAc().getMode())
                            ? ""
                            : carInfo.getVehicleStat().getAc().getMode();

            // A mode other than Heating or Cooling with AC open turns neither flag on.
            final boolean isHeaterOn = isAirOpen && "Heating".equals(mode);
            final boolean isCoolerOn = isAirOpen && "Cooling".equals(mode);

            // Read before setDoorLocked so the posted runnable can compare the old and new lock
            // states. Example: true then false plays the unlock animation; the same value twice
            // plays nothing.
            boolean oldLock = presenter.isDoorLocked();
            presenter.setDoorLocked(isLocked);
            presenter.setAirOpened(isAirOpen);
            presenter.setAcMode(mode);
            presenter.setCharging(isCharging);
            // The presenter's search-light flag receives the inverse of isBulbOpen.
            presenter.setSearchLightOn(!isBulbOpen);
            presenter.setTrunkLocked(isTrunkLocked);

            // true applies every state at once with initStatus. false posts incremental updates
            // that animate lock changes, set climate and trunk, and touch the light only on Aevs
            // cars.
            if (needChangeDoor) {
                carView.initStatus(isLocked, isAirOpen, mode, isCharging, isBulbOpen, isTrunkLocked);
            } else {
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        carView.setChargingSt(isCharging);
                        if (oldLock && !isLocked) {
                            carView.playUnlock();
                        } else if (!oldLock && isLocked) {
                            carView.playLock();
                        }

                        if (!isAirOpen) {
                            carView.showAirOff();
                        } else {
                            if (isHeaterOn) {
                                carView.showHeating();
                            }
                            if (isCoolerOn) {
                                carView.showCooling();
                            }
                        }

                        if (carInfo.isAevs()) {
                            if (isBulbOpen) {
                                carView.showLightOn();
                            } else {
                                carView.showLightOff();
                            }
                        }

                        if (!isTrunkLocked) {
                            carView.showTrunkOpen();
                        } else {
                            carView.showTrunkClosed();
                        }
                    }
                });
            }
            // Layout type 10, set for Dev400 cars, chooses between the update and load methods for
            // each car kind. Example: an Aevs car with type 10 uses updateDoorAndLight.
            updateAcModeButton();
            if (carInfo.isAevs()) {
                if (buttonGroup.getLayoutType() == 10) {
                    buttonGroup.updateDoorAndLight(isLocked, isBulbOpen);
                } else {
                    buttonGroup.loadDoorAndLight(isLocked, isBulbOpen);
                }
            } else {
                if (buttonGroup.getLayoutType() != 10) {
                    buttonGroup.updateDoorClimateTrunk(isLocked, isHeaterOn, isCoolerOn, isTrunkLocked);
                } else {
                    buttonGroup.loadDoorClimateTrunk(isLocked, isHeaterOn, isCoolerOn, isTrunkLocked);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(BleMessage bleMessage) {
        // The library message is toasted before the code is checked. 6000 marks the door unlocked
        // and 6001 marks it locked, in the cache, presenter, button and animation; every code ends
        // the executing state and closes the loading.
        ToastUtils.showToastMessage(getActivity(), bleMessage.message);
        final int code = bleMessage.code;
        if (code == 6000) {
            CarInfoManager.getInstance().getCarInfo().getVehicleStat().getInfo().setLockStatus("No");
            presenter.setDoorLocked(false);
            buttonGroup.setDoorChecked(false);
            carView.playUnlock();
        } else if (code == 6001) {
            CarInfoManager.getInstance().getCarInfo().getVehicleStat().getInfo().setLockStatus("Yes");
            presenter.setDoorLocked(true);
            buttonGroup.setDoorChecked(true);
            carView.playLock();
        }
        onRefreshEnd();
        setLoadingVisible(false);
        ProgressDialogManager.getInstance().dismiss();
    }

    public void setResumeToRefresh(boolean resumeToRefresh) {
        // When visible, the car view redraws at once; otherwise only the flag is stored.
        if (isVisible()) {
            refreshCarStatusNow();
        } else {
            this.resumeToRefresh = resumeToRefresh;
        }
    }
}
