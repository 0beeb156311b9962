/*
 * Shows one of the user's cars and drives what can be done with it: making it the default car,
 * unbinding it or returning it, granting it to a friend, opening the path screen and setting up
 * the Bluetooth key. The host activity must hand over a car through setCarBean before
 * onActivityCreated, which calls refreshCarView to fill the labels, choose the bottom button by
 * the car's role and draw the Bluetooth key row. Unbinding runs as a chain: the server checks a
 * six-digit control password, then the car's control is released, then the car list is reloaded
 * and the default car is fetched again and announced with an EventBus message. Bluetooth key setup
 * goes through the system enable-Bluetooth request, a key sync and a BleEvent that turns the
 * switch into the key-status label. Network callbacks move to the UI thread before they touch
 * views, and the host activity's loading indicator is shown and hidden around the requests.
 */
package com.zalvolio.sitech.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.talririx.library.common.base.XTBaseApplication;
import cn.talririx.library.common.view.CommonDialog;
import cn.talririx.library.net.model.XTHttpResponse;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zalvolio.sitechblelibrary.bean.BleEvent;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.BleKeyBean;
import com.zalvolio.sitech.model.bean.TokenClient;
import com.zalvolio.sitech.model.bean.UserCarBeanV3;
import com.zalvolio.sitech.module.MessageEvent.MessageEvent;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.ble.BleInfoConvert;
import com.zalvolio.sitech.module.map.PathActivity;
import com.zalvolio.sitech.module.member.CarGrantActivity;
import com.zalvolio.sitech.module.member.CarGrantFriendsActivity;
import com.zalvolio.sitech.module.member.NewMyCarActivity;
import com.zalvolio.sitech.module.setting.CarControlMainActivity;
import com.zalvolio.sitech.util.GsonUtils;
import com.zalvolio.sitech.util.ToastUtils;
import com.zalvolio.sitech.util.DateUtils;
import com.zalvolio.sitech.view.CarPwdInputPopup;
import com.zalvolio.sitech.view.CustomInputView;

import app.api.VehicleControlApi;
import app.api.MainApi;

import facecallback.FaceScanCallback;

import java.util.List;

import app.carcontrol.CarInfoManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

import common.ResultCallback;
import common.StringUtils;
import common.ThreadUtils;

import app.http.HttpResult;
import app.session.UserInfoStore;
import app.util2.Logger2;

/**
 * 车辆管理页面FM
 */

public class CarManagerFragment extends BaseCarFragment implements View.OnClickListener, FaceScanCallback {
    private static final String TAG = CarManagerFragment.class.getSimpleName();
    /**
     * Shared instance returned by getInstance; onDestroyView clears it, so the next getInstance
     * call after the view is torn down builds a new fragment.
     */
    private static CarManagerFragment instance = null;
    private View rootView;

    /**
     * 车型
     */
    private TextView carModel;
    /**
     * Role label next to the model: empty for an active master car, 已授权 in red when the master has
     * granted it out, and friend or family labels each in their own color.
     */
    private TextView carType;
    /**
     * 车牌号
     */
    private TextView carCode;
    /**
     * 车辆VIN
     */
    private TextView carVin;
    /**
     * 蓝牙钥匙状态
     */
    private TextView keyStatus;
    /**
     * 蓝牙钥匙状态控制
     */
    private TextView keyStatusClick;
    /**
     * 最右侧内容，可显示：默认、我的等
     */
    private TextView rightTip;
    /**
     * 底部按钮，可显示：解绑车辆、归还车辆
     */
    private Button bottomButton;
    /**
     * 授权权限页面
     */
    private RelativeLayout authorizationLayout;
    /**
     * Row for making this car the default; refreshCarView hides it when the car already is the
     * default.
     */
    private RelativeLayout defaultLayout;
    private RelativeLayout bluetoothLayout;
    private RelativeLayout dPathLayout;
    private Switch bluetoothSwitch;
    /**
     * Host activity, cast in onActivityCreated, so this fragment can only be attached to
     * NewMyCarActivity; its loading indicator, launcher and presenter are used throughout.
     */
    private NewMyCarActivity activity;
    /**
     * Car being shown; it stays null until setCarBean is called, and refreshCarView and onClick
     * read it without a null check, so it must be set before onActivityCreated runs.
     */
    private UserCarBeanV3 carBean = null;
    /**
     * 蓝牙开启请求码
     */
    private static final int REQUEST_CODE_BT_ENABLE = 512;
    /**
     * A result with this code goes straight to unbindCar, without the password step that otherwise
     * comes before it.
     */
    private static final int REQUEST_CODE_REBIND = 513;


    /**
     * Returns the cached instance, and creates it on the first call or on the first call after
     * onDestroyView has cleared it.
     */
    public static CarManagerFragment getInstance() {
        if (null == instance) {
            instance = new CarManagerFragment();
        }
        return instance;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Views are bound right after inflation, so the fields are ready before onActivityCreated
        // fills them.
        rootView = inflater.inflate(R.layout.fragment_car_manager, null);
        initViews();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The EventBus registration here is paired with the unregister in onDestroy; reloadCarInfo
        // then fills the views from carBean, so setCarBean must already have run.
        activity = (NewMyCarActivity) getActivity();
        EventBus.getDefault().register(this);
        reloadCarInfo();
    }

    @Override
    public void onFaceScanData(Bundle mBundle) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 设置车辆信息Bean
     */
    public void setCarBean(UserCarBeanV3 carBean) {
        // Only stores the car; the views are not redrawn until reloadCarInfo is called.
        this.carBean = carBean;

    }

    /**
     * 通知刷新车辆的方法
     */
    public void reloadCarInfo() {
        // Redraws from the stored carBean only; no data is fetched.
        refreshCarView();
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The system dialog's resultCode is not read; the adapter state is checked directly. If a
        // key id is stored, the switch animates into the key-status label; if not, a key sync
        // starts.
        if (requestCode == REQUEST_CODE_BT_ENABLE) {
            if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                if (!TextUtils.isEmpty(CarInfoManager.getInstance().getBleKey().getBluetoothId())) {
                    syncBluetoothSwitch();
                } else {
                    startBleSync();
                }
            } else {
                ToastUtils.showToastMessage(activity, "请先开启蓝牙");
            }
        } else if (requestCode == REQUEST_CODE_REBIND) {
            unbindCar();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_key_status_click:
            case R.id.switch_blue:
                // Bluetooth actions need an active car; when a master has granted the car out,
                // isActivation is false and only a toast appears.
                if (carBean.isActivation()) {
                    onBluetoothSwitchClick();
                } else {
                    ToastUtils.showToastMessage(getActivity(), "车辆已被您授权出去");
                }
                break;
            case R.id.switch_default:
                switchDefaultCar();
                break;
            case R.id.btn_bottom:
                // The branch follows the label refreshCarView wrote: 解绑车辆 for the master role and
                // 归还车辆 for a friend's car, while the family role hides the button. An active car
                // goes straight to password entry; a car that is granted out first shows a warning
                // that the friend's grant will be removed.
                if ("解绑车辆".equals(bottomButton.getText().toString())) {
                    if (carBean.isActivation()) {
                        startFaceVerification();
                    } else {
                        showUnbindConfirm();
                    }

                } else if ("归还车辆".equals(bottomButton.getText().toString())) {
                    returnCar();
                }
                break;
            case R.id.ll_car_authorization:
                // A grant user id of 0 means the car is not granted, so the grant screen opens;
                // otherwise the current grantee's screen opens. Both screens are started from the
                // activity, so results 2001 and 2002 arrive in the activity's onActivityResult,
                // not in this fragment's.
                if (carBean.getGrant2UserId() == 0) {
                    Intent intent = new Intent(getActivity(), CarGrantActivity.class);
                    intent.putExtra("user_car", carBean);
                    getActivity().startActivityForResult(intent, 2001);
                } else {
                    Intent intent = new Intent(getActivity(), CarGrantFriendsActivity.class);
                    intent.putExtra("user_id", carBean.getGrant2UserId());
                    intent.putExtra("controlId", carBean.getControlId());
                    getActivity().startActivityForResult(intent, 2002);
                }

                break;
            case R.id.id_car_d_path_relative:
                ((BaseActivity) getActivity()).launchActivity(PathActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the static reference lets getInstance build a fresh fragment when the screen is
        // shown again.
        instance = null;
    }

    /**
     * Asks the server, by VIN, to make this car the default. Only code 200 is acted on, and the
     * code is compared as a string, so a getCode() of 200 becomes "200"; any other code only ends
     * the loading.
     */
    private void switchDefaultCar() {
        activity.startLoading();

        MainApi.switchVehicle(carBean.getVin(), new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                activity.stopLoading();
                if (obj instanceof HttpResult) {
                    HttpResult result = (HttpResult) obj;
                    String code = String.valueOf(result.getCode());
                    switch (code) {
                        case "200":
                            // The body is parsed as a list of cars only to check that it parses;
                            // after a non-null parse the view is redrawn, a toast is shown and the
                            // host activity is finished.
                            XTHttpResponse<List<UserCarBeanV3>> response = new GsonBuilder().create().fromJson(result.getResponseText(), new TypeToken<XTHttpResponse<List<UserCarBeanV3>>>() {
                            }.getType());
                            if (response != null) {
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        reloadCarInfo();
                                        ToastUtils.showToastMessage(getActivity(), "车辆切换成功");
                                        getActivity().finish();
                                    }
                                });
                            }
                            // Runs even when parsing gave null, so the default car is fetched
                            // again whenever the server answers 200.
                            postDefaultCarEvent();
                            break;
                        default:
                            break;
                    }
                }

            }

            @Override
            public void onFailure(Object obj) {
                super.onFailure(obj);
                activity.stopLoading();
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cn.talririx.library.common.view.ToastUtils.showText(activity, XTBaseApplication.getInstance().getString(R.string.network_error1));
                    }
                });
            }
        });

    }

    /**
     * Shown when the user has no control password yet; OK opens the car-control settings screen
     * and then dismisses the dialog.
     */
    private void showNoControlPwdDialog() {

        final CommonDialog dialog = new CommonDialog(getActivity());
        dialog.setTitleResource(R.string.string_Main_Dialog_NoCarControlPwd_Title);
        dialog.setContentResource(R.string.string_Main_Dialog_NoCarControlPwd_Content);
        dialog.showCancelButton();
        dialog.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.launchActivity(CarControlMainActivity.class);
                dialog.dismissIfShowing();
            }
        });

        dialog.show();
    }

    /**
     * Opens the password popup anchored on the root view. The listener fires on every change, but
     * nothing happens until the text is exactly six characters: 12345 waits, while 123456 closes
     * the popup and passes the code to bindCarByCode.
     */
    private void showCodeInputDialog() {
        final CarPwdInputPopup popup = new CarPwdInputPopup(getActivity());
        popup.toggle(rootView);
        popup.setOnInputListener(new CustomInputView.InputListener() {
            @Override
            public void onInputChanged(String text) {
                if (!StringUtils.isEmpty(text)) {
                    if (text.length() == 6) {
                        popup.dismiss();
                        bindCarByCode(text);
                    }
                }
            }
        });

    }

    private void startFaceVerification() {
        // If no control password is set, offers to open the setup screen. If it is set, asks for
        // the six-digit password, with or without face data.
        if (UserInfoStore.getInstance().getUser().isSecurityInit()) {
            showCodeInputDialog();
        } else {
            showNoControlPwdDialog();
        }
    }

    /**
     * Shown only for a car that is granted out; tapping 继续解绑 closes the dialog and then runs the
     * normal password check, so unbinding still needs the password.
     */
    private void showUnbindConfirm() {
        final CommonDialog dialog = new CommonDialog(getActivity());
        dialog.setContentText("您已经将车辆授权给您的好友,解绑车辆将移除您的好友授权,要继续解绑吗?");
        dialog.setTitleText("解绑车辆");
        dialog.showCancelButton();
        dialog.setOkButton("继续解绑", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismissIfShowing();
                startFaceVerification();
            }
        });
        dialog.show();
    }

    /**
     * Releases the car's control id on the server. Loading is started here too, because this
     * method can also be reached from onActivityResult without an earlier call.
     */
    private void unbindCar() {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.startLoading();
            }
        });

        VehicleControlApi.getControl(String.valueOf(carBean.getControlId()), new ResultCallback() {

            @Override
            public void onFailure(Object failObj) {
                super.onFailure(failObj);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.stopLoading();
                        cn.talririx.library.common.view.ToastUtils.showText(getActivity(), getActivity().getString(R.string.network_error));
                    }
                });
            }

            @Override
            public void onSuccess(Object successObj) {
                // The server message is shown whatever the code, and a JSON error only skips that
                // toast. On 200 the loading stays up while the presenter reloads the car list and
                // the default car is fetched again; any other code hides it.
                final HttpResult result = (HttpResult) successObj;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            cn.talririx.library.common.view.ToastUtils.showText(getActivity(), result.getResponseJson().getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (result.getCode() == 200) {
                            activity.getPresenter().refreshCarList();
                            postDefaultCarEvent();
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.stopLoading();
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    //归还车
    private void returnCar() {
        // Gives a friend's car back by releasing its grant. Loading is hidden for any answer;
        // codes 200 and 400 both reload the car list and the default car, and other codes change
        // nothing else.
        activity.startLoading();
        VehicleControlApi.getControlGrant(String.valueOf(carBean.getControlId()), new ResultCallback() {

            @Override
            public void onFailure(Object failObj) {
                super.onFailure(failObj);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.stopLoading();
                        cn.talririx.library.common.view.ToastUtils.showText(activity, activity.getString(R.string.network_error));
                    }
                });
            }

            @Override
            public void onSuccess(Object successObj) {
                final HttpResult result = (HttpResult) successObj;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.stopLoading();
                        if (result.getCode() == 200) {
                            activity.getPresenter().refreshCarList();
                            postDefaultCarEvent();
                        } else if (result.getCode() == 400) {
                            activity.getPresenter().refreshCarList();
                            postDefaultCarEvent();
                        }
                    }
                });

            }
        });

    }


    /**
     * EventBus delivers this on the main thread. Only the Bluetooth view-refresh event is handled:
     * it moves the switch into the key-status label once Bluetooth is on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCallback(BleEvent bleEvent) {
        switch (bleEvent.getEventName()) {
            case "com.zalvolio.sitech.ble.view.refresh":
                syncBluetoothSwitch();
                break;
            default:
                break;
        }
    }

    private void onReserved() {}

    /**
     * 刷新蓝牙状态及界面信息 实时刷新
     */
    private void refreshCarView() {
        // A default car hides the default row and shows 默认, but the role branches below set
        // rightTip again, so for master, grandUser and familyUser the role label is what stays.
        if (carBean.isDefaultVehicle()) {
            rightTip.setText("默认");
            defaultLayout.setVisibility(View.GONE);
        } else {
            defaultLayout.setVisibility(View.VISIBLE);
        }

        carModel.setText(carBean.getProduction().getProductionName());
        carVin.setText(carBean.getVin());
        carCode.setText(carBean.getDmsSales().getLicenseNo());

        // Roles other than these three leave the bottom button and the grant row as they were laid
        // out.
        if (carBean.getRole().equals("master")) {
            rightTip.setText("我的");
            if (carBean.isActivation()) {
                carType.setText("");
            } else {
                carType.setText("已授权");
                carType.setTextColor(Color.parseColor("#D51C5F"));
            }
            bottomButton.setText("解绑车辆");
            bottomButton.setVisibility(View.VISIBLE);
            authorizationLayout.setVisibility(View.VISIBLE);
        } else if (carBean.getRole().equals("grandUser")) {
            rightTip.setText("好友车辆");
            carType.setText("好友车辆");
            carType.setTextColor(Color.parseColor("#5B71FF"));
            bottomButton.setText("归还车辆");
            bottomButton.setVisibility(View.VISIBLE);
            authorizationLayout.setVisibility(View.INVISIBLE);
        } else if (carBean.getRole().equals("familyUser")) {
            rightTip.setText("亲情车辆");
            carType.setText("亲情车辆");
            carType.setTextColor(Color.parseColor("#17E0C6"));
            bottomButton.setVisibility(View.INVISIBLE);
            authorizationLayout.setVisibility(View.INVISIBLE);
        }
        // The activation flag is copied into the shared CarInfoManager car info before the
        // Bluetooth row is drawn from it.
        CarInfoManager.getInstance().getCarInfo().setActivation(carBean.isActivation());
        updateBluetoothState(carBean.getBluetooth(), carBean.isActivation());
    }

    @Override
    public void onFaceScanStart() {
        // The face-scan callbacks only mirror the scan on the loading indicator, and each posts to
        // the UI thread first.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.startLoading();
            }
        });
    }

    @Override
    public void onFaceScanEnd() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.stopLoading();
            }
        });
    }

    @Override
    public void onFaceScanError(final int errorCode, final String errorMsg) {
        // The error code and message are logged and the loading is hidden; no toast is shown here.
        Logger2.i(getClass().getSimpleName(), "faceScan_Error===>" + errorCode + "：Message==" + errorMsg);
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.stopLoading();
            }
        });
    }


    /**
     * Sends the six-digit code to the server to be checked; the loading started here is carried on
     * into unbindCar when the check passes.
     */
    private void bindCarByCode(final String token) {
        activity.startLoading();
        VehicleControlApi.verifyControlPasswordEncrypted(getActivity(), token, new ResultCallback() {

            @Override
            public void onFailure(Object failObj) {
                super.onFailure(failObj);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.stopLoading();
                        cn.talririx.library.common.view.ToastUtils.showText(getActivity(), getString(R.string.network_error));
                    }
                });
            }

            @Override
            public void onSuccess(Object successObj) {
                // Any HttpResult shows the server's message. Code 200 continues to unbindCar,
                // which keeps the loading shown; other codes hide it.
                if (successObj instanceof HttpResult) {
                    final HttpResult result = (HttpResult) successObj;
                    TokenClient client = GsonUtils.fromJson(result.getResponseText(), TokenClient.class);
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cn.talririx.library.common.view.ToastUtils.showText(getActivity(), result.optString("message"));
                        }
                    });
                    String code = String.valueOf(result.getCode());
                    switch (code) {
                        case "200":
                            unbindCar();
                            break;
                        default:
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.stopLoading();
                                }
                            });
                            break;
                    }
                }
            }
        });
    }

    /**
     * 刷新蓝牙钥匙开关状态，同步状态为"10"时保存钥匙
     */
    private void updateBluetoothState(UserCarBeanV3.BluetoothDTO cluster, boolean isActivation) {
        // Nothing changes when the car has no Bluetooth data. For a car that is not active, the
        // switch is offered and the key-status label is hidden, with no Bluetooth check.
        if (null == cluster) {
            return;
        }

        if (!isActivation) {
            bluetoothSwitch.setVisibility(View.VISIBLE);
            keyStatusClick.setEnabled(true);
            keyStatus.setVisibility(View.INVISIBLE);
            return;
        }
        /*蓝牙部分*/
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // When the sync status is "10", the key is saved twice over: as the JSON of the server
        // data and as a BleKeyBean built from the same fields.
        if (cluster.getSyncStatus().equals("10")) {
            BleInfoConvert.getInstance().saveBleKey(GsonUtils.toJson(cluster), buildBleKey(cluster));
        }

        // With no adapter the row is left as it is. If Bluetooth is off or no key id is stored,
        // the switch is shown for setup; otherwise the static key-status label replaces it and its
        // tap is disabled.
        if (bluetoothAdapter != null) {
            if (!bluetoothAdapter.isEnabled() || (TextUtils.isEmpty(CarInfoManager.getInstance().getBleKey().getBluetoothId()))) {
                bluetoothSwitch.setVisibility(View.VISIBLE);
                keyStatusClick.setEnabled(true);
                keyStatus.setVisibility(View.INVISIBLE);
            } else {
                bluetoothSwitch.setVisibility(View.INVISIBLE);
                keyStatusClick.setEnabled(false);
                keyStatus.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Copies the seven key fields in the order the BleKeyBean constructor takes them.
     */
    private BleKeyBean buildBleKey(UserCarBeanV3.BluetoothDTO uu) {
        return new BleKeyBean(uu.getControlId(), uu.getVin(),
                uu.getBluetoothId(), uu.getBluetoothKey(), uu.getExpireTime(),
                uu.getSyncStatus(), uu.getSecurityKey());
    }

    /**
     * Fetches the current car info again and posts get_default_car only when that succeeds; a
     * failed fetch posts nothing.
     */
    private void postDefaultCarEvent() {
        CarInfoManager.getInstance().fetchCarInfo(new ResultCallback() {
            @Override
            public void onSuccess(Object successObj) {
                EventBus.getDefault().post(new MessageEvent("get_default_car"));
            }
        });
    }

    /**
     * Binds the views and sends their taps to onClick; the default-car control is looked up by id
     * only to attach its listener.
     */
    private void initViews() {
        carModel = rootView.findViewById(R.id.tv_car_model);
        carType = rootView.findViewById(R.id.tv_car_type);
        carCode = rootView.findViewById(R.id.tv_car_code);
        carVin = rootView.findViewById(R.id.tv_car_vin);
        keyStatus = rootView.findViewById(R.id.tv_key_status);

        bottomButton = rootView.findViewById(R.id.btn_bottom);
        rightTip = rootView.findViewById(R.id.id_car_right_tip_content);
        authorizationLayout = rootView.findViewById(R.id.ll_car_authorization);
        bluetoothSwitch = rootView.findViewById(R.id.switch_blue);
        keyStatusClick = rootView.findViewById(R.id.tv_key_status_click);
        defaultLayout = rootView.findViewById(R.id.id_car_default_relative);
        bluetoothLayout = rootView.findViewById(R.id.id_car_bluetooth_relative);
        dPathLayout = rootView.findViewById(R.id.id_car_d_path_relative);

        bottomButton.setOnClickListener(this);
        rightTip.setOnClickListener(this);
        authorizationLayout.setOnClickListener(this);
        keyStatusClick.setOnClickListener(this);
        rootView.findViewById(R.id.switch_default).setOnClickListener(this);
        bluetoothSwitch.setOnClickListener(this);
        dPathLayout.setOnClickListener(this);

    }

    /**
     * If Bluetooth is off, the system enable request starts and onActivityResult carries on from
     * there. If Bluetooth is on and no key id is stored, a key sync starts; if a key is already
     * stored, the tap does nothing.
     */
    private void onBluetoothSwitchClick() {
        //打开蓝牙权限
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            if (!bluetoothAdapter.isEnabled()) {
                final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_CODE_BT_ENABLE);
            } else {
                if (bluetoothAdapter.isEnabled() && (TextUtils.isEmpty(CarInfoManager.getInstance().getBleKey().getBluetoothId()))) {
                    //2、[蓝牙已开启]如果本地无钥匙
                    startBleSync();
                }
            }
        }
    }

    /**
     * 已开启蓝牙版本，切换成已有钥匙版本
     */
    private void syncBluetoothSwitch() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Acts only when Bluetooth is on and the switch is not yet checked, so repeated refresh
        // events run the animation only once.
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled() && !bluetoothSwitch.isChecked()) {
            bluetoothSwitch.setChecked(true);
            animateToKeyStatus();
        }
    }

    private void animateToKeyStatus() {
        // Fades the switch out over 600 ms, then shows the key-status label, disables its tap and
        // fades it in over 300 ms, about 900 ms in all.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(bluetoothSwitch, "alpha", 1.0f, 0.0f);
        objectAnimator.setDuration(600);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                keyStatus.setVisibility(View.VISIBLE);
                keyStatusClick.setEnabled(false);
                ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(keyStatus, "alpha", 0.0f, 1.0f);
                alphaAnim.setDuration(300);
                alphaAnim.start();
            }
        });
        objectAnimator.start();
    }

    /**
     * Clears the cached Bluetooth key first, then asks for a new one only when online; without a
     * network a toast is shown and the cache stays cleared.
     */
    private void startBleSync() {
        BleInfoConvert.getInstance().clearBleCache();
        if (DateUtils.isNetworkConnected(getActivity())) {
            activity.startLoading();
            //请求钥匙同步
            BleInfoConvert.getInstance().checkBleKeyStatus();
        } else {
            cn.talririx.library.common.view.ToastUtils.showText(getActivity(), getString(R.string.network_error2));
        }

    }


}
