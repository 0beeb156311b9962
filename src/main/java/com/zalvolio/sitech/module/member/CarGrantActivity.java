/*
 * Grants control of one vehicle to another user who is found by phone number. onCreate inflates
 * rootView, which anchors the password popup, wires the input views and reads the vehicle from the
 * "user_car" extra into carBean. The check button runs queryUserMobile. Its reply leads either to
 * showCodeInput and then verifyCodeAndGrant, which saves a command token and calls grantControl,
 * or to the face check, whose OK result reaches grantControl through onActivityResult with the uid
 * kept in userId. A contact picker can fill in the number instead of typing it. grantControl
 * finishes the screen with RESULT_OK on success.
 */
package com.zalvolio.sitech.module.member;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.api.VehicleControlApi;
import app.carcontrol.CarInfoManager;
import facecallback.FaceScanCallback;
import app.http.HttpResult;
import app.session.UserInfoStore;

import cn.talririx.library.common.view.CommonDialog;
import cn.talririx.library.common.view.ToastUtils;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.CmdBean;
import com.zalvolio.sitech.model.bean.TokenClient;
import com.zalvolio.sitech.model.bean.UserCarBeanV3;
import com.zalvolio.sitech.module.MessageEvent.MessageEvent;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.ble.BleInfoConvert;
import com.zalvolio.sitech.module.face.CheckFaceDialogActivity;
import com.zalvolio.sitech.module.setting.CarControlMainActivity;
import com.zalvolio.sitech.util.GsonUtils;
import com.zalvolio.sitech.util.StatusBarUtils;
import com.zalvolio.sitech.view.CarPwdInputPopup;
import com.zalvolio.sitech.view.CustomInputView;

import app.util2.Logger2;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import common.PhoneUtils;
import common.ResultCallback;
import common.StringUtils;

/**
 * 车辆授权页面
 */
public class CarGrantActivity extends BaseActivity implements View.OnClickListener, FaceScanCallback {

    /**
     * Request code for the contact picker; onActivityResult tells it apart from 1113, the face
     * check.
     */
    private static final int REQUEST_CODE_CONTACT = 0x100;
    /**
     * Static and public, so it can be read without an instance; it is true from onCreate until
     * onDestroy.
     */
    public static boolean isVisible;
    /**
     * 手机号输入框
     */
    private EditText phoneEdit;
    /**
     * 校验按钮
     */
    private Button checkButton;
    /**
     * 输入手机号解析值
     */
    private String mobile;
    /**
     * 选择联系人按钮
     */
    private ImageView contactImage;
    /**
     * 车辆信息值
     */
    private UserCarBeanV3 carBean;
    /**
     * 被授权的用户id
     */
    String userId = "";
    /**
     * rootView
     */
    public View rootView;

    /**
     * 没有车控密码,dialog show
     */
    private void showNoPwdDialog() {
        // Shown when the signed-in user has no control password. OK opens CarControlMainActivity
        // and then dismisses the dialog, and a cancel button is also shown.
        CommonDialog dialog = new CommonDialog(CarGrantActivity.this);
        dialog.setTitleResource(R.string.string_Main_Dialog_NoCarControlPwd_Title);
        dialog.setContentResource(R.string.string_Main_Dialog_NoCarControlPwd_Content);
        dialog.showCancelButton();
        dialog.setOkClickListener(view -> {
            jumpToActivityPlain(CarControlMainActivity.class);
            dialog.dismissIfShowing();
        });
        dialog.show();
    }

    /**
     * 验证车控密码是否正确,并授权
     *
     * @param pin        车控密码
     * @param granteeUid 被授权用户id
     */
    private void verifyCodeAndGrant(String pin, final String granteeUid) {
        // On the 200 path the loading indicator stays up and is hidden only by grantControl's
        // callbacks, so one spinner covers both requests in turn. A failure or any other code
        // hides it in this method.
        runOnUiThread(this::showLoading2);
        VehicleControlApi.verifyControlPasswordEncrypted(this, pin, new ResultCallback() {
            @Override
            public void onFailure(Object result) {
                super.onFailure(result);
                runOnUiThread(() -> {
                    hideLoading2();
                    ToastUtils.showText(CarGrantActivity.this, getString(R.string.network_error));
                });
            }

            @Override
            public void onSuccess(Object result) {
                if (result instanceof HttpResult) {
                    HttpResult httpResult = (HttpResult) result;
                    // The body is parsed into TokenClient before the code is checked, but its data
                    // is read only on 200.
                    TokenClient rsp = GsonUtils.fromJson(httpResult.getResponseText(), TokenClient.class);
                    runOnUiThread(() -> {
                        // The server message is shown for every HttpResult. The grant event is
                        // posted only for code 200.
                        if (httpResult.getCode() == 200) {
                            MessageEvent event = new MessageEvent("car_manager_grant");
                            EventBus.getDefault().post(event);
                        }
                        ToastUtils.showText(CarGrantActivity.this, httpResult.optString("message"));
                    });
                    // The code is compared as text. Any value other than 200, for example 401,
                    // only hides the loading indicator.
                    switch (String.valueOf(httpResult.getCode())) {
                        case "200":
                            CmdBean cmdBean = rsp.getData();
                            // The command token and its expiry from the password check are stored
                            // before the grant request, which is started directly from this
                            // callback.
                            CarInfoManager.getInstance().saveCmdToken(
                                    cmdBean.getCmdToken(), cmdBean.getCmdExpiresIn());
                            grantControl(granteeUid);
                            break;
                        default:
                            runOnUiThread(() -> hideLoading2());
                            break;
                    }
                }
            }
        });
    }

    /**
     * 授权车控
     *
     * @param granteeUid 授权用户id
     */
    private void grantControl(String granteeUid) {
        // Sends the grantee, the fixed values 1 and 0, and the vehicle's control id as a string.
        // carBean must already hold the "user_car" extra that onCreate loads.
        VehicleControlApi.grantControl(granteeUid, 1, 0, String.valueOf(carBean.getControlId()), new ResultCallback() {
            @Override
            public void onFailure(Object result) {
                super.onFailure(result);
                runOnUiThread(() -> {
                    hideLoading2();
                    ToastUtils.showText(CarGrantActivity.this, getString(R.string.network_error));
                });
            }

            @Override
            public void onSuccess(Object result) {
                HttpResult httpResult = (HttpResult) result;
                runOnUiThread(() -> {
                    hideLoading2();
                    // Only code 200 clears the BLE cache for a default vehicle. If the cached car
                    // has the same control id, its activation is reset to false and persisted.
                    if (httpResult.getCode() == 200 && carBean.isDefaultVehicle()) {
                        //授权成功清除缓存
                        BleInfoConvert.getInstance().clearBleCache();
                        // The two control ids are compared as text, so an int id of 42 on carBean
                        // matches only a cached id that reads "42".
                        if (String.valueOf(carBean.getControlId()).equals(CarInfoManager.getInstance().getCarInfo().getControlId())) {
                            CarInfoManager.getInstance().getCarInfo().setActivation(false);
                            CarInfoManager.getInstance().persistCarInfo();
                        }
                    }
                    ToastUtils.showText(CarGrantActivity.this, httpResult.optString("message"));
                    // Only a 200 reply reports RESULT_OK to the caller and closes the screen. Any
                    // other code leaves the user on this page with the server message shown.
                    if (httpResult.getCode() == 200) {
                        setResult(RESULT_OK);
                        finish();
                    }
                });

            }
        });
    }

    /**
     * 查询用户是否存在
     */
    private void queryUserMobile() {
        // The server message is shown for every reply. On 200 there are three outcomes: with no
        // control password, the setup dialog opens; with face login enabled, the face check opens
        // instead of the password popup; otherwise the password popup opens for the returned userId.
        VehicleControlApi.queryFriendByMobile(mobile, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                HttpResult httpResult = (HttpResult) result;
                runOnUiThread(() -> {
                    ToastUtils.showText(getApplicationContext(), httpResult.optString("message"));
                    if (httpResult.getCode() == 200) {
                        JSONObject responseJson = httpResult.getResponseJson();
                        String uid = responseJson.optJSONObject("data").optString("userId");
                        // Both flags are read from the stored profile of the signed-in user when
                        // the reply arrives, not when the button is clicked.
                        if (UserInfoStore.getInstance().getUser().isSecurityInit()) {
                            if(UserInfoStore.getInstance().getUser().isVehicleFaceInit()){
                                //已开启刷脸时不弹出密码框: the face check's result (1113) grants to uid
                                setUserId(uid);
                                // The face path skips verifyCodeAndGrant, so no new command token
                                // is saved before grantControl runs.
                                startActivityForResult(new Intent(CarGrantActivity.this, CheckFaceDialogActivity.class), 1113);
                            }else {
                                showCodeInput(uid);
                            }
                        } else {
                            //未设置车控密码
                            showNoPwdDialog();
                        }
                    }
                });
            }
        });
    }

    /**
     * 校验手机号是否为正确手机号
     *
     * @return boolean
     */
    private boolean isMobileValid() {
        // Spaces are stripped before the phone check, so the formatted "123 4567 8901" and the raw
        // 11 digits get the same test. A null or empty value fails before that.
        return !StringUtils.isEmpty(mobile) && PhoneUtils.isMobileNumber(mobile.replaceAll(" ", ""));
    }

    @Override
    public void onFaceScanError(int type, String msg) {
        Logger2.i(getClass().getSimpleName(), "faceScan_Error===>" + type + "：Message==" + msg);
        // A failed scan only logs and hides the loading indicator; no grant is attempted.
        runOnUiThread(() -> hideLoading2());
    }

    @Override
    public void onFaceScanData(Bundle bundle) {
        // Scan data is only logged. The grant is driven by the face activity's result in
        // onActivityResult.
        Logger2.e("FaceScan", "获取到刷脸数据回调===>{faceData, data}}");
    }

    @Override
    public void onFaceScanStart() {
        // Start and end of a scan show and hide the loading indicator, always through the UI
        // thread.
        runOnUiThread(this::showLoading2);
    }

    @Override
    public void onFaceScanEnd() {
        runOnUiThread(this::hideLoading2);
    }

    /**
     * 初始化界面
     */
    private void init() {
        initTitleBar();
        phoneEdit = findViewById(R.id.id_edt_check_userMobilePhone);
        // Formats the number as groups of 3, 4 and 4 digits while typing. For example, typing
        // 12345678901 shows "123 4567 8901", which is 13 characters.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            boolean isDeleting = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Flags a deletion that removes a trailing space: after is 0 when characters are
                // removed and none are inserted, and the old text ends with the separator.
                isDeleting = after == 0 && String.valueOf(s).endsWith(" ");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null) {
                    return;
                }
                // mobile mirrors the field text on every change, including the nested change that
                // setText below causes.
                mobile = s.toString();
                if (!isDeleting) {
                    // A separator is appended after the 3rd and 8th characters. setText re-enters
                    // this watcher, which stores the new text in mobile, so setSelection reads the
                    // longer length: "123" becomes "123 " with the cursor at 4.
                    if (mobile.length() == 3 || mobile.length() == 8) {
                        phoneEdit.setText(mobile + " ");
                        phoneEdit.setSelection(mobile.length());
                    }
                } else if (!mobile.isEmpty()) {
                    // Backspace over a separator also drops the digit before it. Deleting the
                    // space from "123 " leaves "123", which is cut to "12" here. The nested call
                    // sees a non-zero after, so it does not cut again.
                    phoneEdit.setText(mobile.substring(0, mobile.length() - 1));
                    phoneEdit.setSelection(mobile.length());
                }
                // At 13 characters the number is complete with its two spaces. mobile keeps only
                // the 11 digits for the query, and the keyboard is toggled.
                if (!StringUtils.isEmpty(mobile) && mobile.length() == 13) {
                    mobile = mobile.replaceAll(" ", "");
                    toggleKeyboard();
                }
                // Runs on every change, so the button state always follows isMobileValid.
                updateButtonState(checkButton);
            }
        });

        // The watcher reads checkButton, so checkButton has to be set before any text change. No
        // text change happens before init returns.
        checkButton = findViewById(R.id.id_btn_check_mobile_input);
        checkButton.setOnClickListener(this);

        contactImage = findViewById(R.id.img_contact);
        contactImage.setOnClickListener(this);
    }

    /**
     * 显示输入密码框
     *
     * @param uid 授权用户id
     */
    private void showCodeInput(final String uid) {
        // The popup is anchored at rootView, which onCreate inflates.
        CarPwdInputPopup popup = new CarPwdInputPopup(this);
        popup.toggle(rootView);
        popup.setOnInputListener(new CustomInputView.InputListener() {
            @Override
            public void onInputChanged(String inputStr) {
                if (!StringUtils.isEmpty(inputStr)) {
                    // Exactly 6 characters close the popup and submit the pin together with the
                    // uid found by the lookup. Shorter input keeps waiting.
                    if (inputStr.length() == 6) {
                        popup.dismiss();
                        verifyCodeAndGrant(inputStr, uid);
                    }
                }
            }
        });
    }

    /**
     * 手机号码输入合法时,按钮状态
     *
     * @param button 按钮
     */
    private void updateButtonState(Button button) {
        // Enabled state and background change together, so a disabled button also looks disabled.
        if (isMobileValid()) {
            button.setEnabled(true);
            button.setBackgroundResource(R.drawable.btn_normal);
        } else {
            button.setEnabled(false);
            button.setBackgroundResource(R.drawable.btn_disabled);
        }
    }

    /**
     * 选择联系人,权限检查
     */
    private void ensureContactPermission(String[] permissions, int code) {
        // Every listed permission must be granted. The first missing one stops the loop, and then
        // only the permission request with code 1001 is made; the picker is not opened here.
        boolean allGranted = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        if (allGranted) {
            //已授权，直接执行相应操作
            startActivityForResult(new Intent(this, CarGrantLocalContactInviteActivity.class), REQUEST_CODE_CONTACT);
        } else {
            ActivityCompat.requestPermissions(this, permissions, 1001);
        }
    }

    /**
     * 选择联系人
     */
    private void pickContact() {
        // Only READ_CONTACTS is checked before the contact picker opens.
        final String[] permissions = {
                Manifest.permission.READ_CONTACTS
        };
        ensureContactPermission(permissions, 0x01);
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        toolbarHelper.setTitleRes(R.string.carlist_car_grant);
        // The back arrow finishes without setting a result.
        toolbarHelper.setLeftBackListener(view -> finish());
    }

    /**
     * Keeps the uid found by queryUserMobile until the face check returns, because
     * onActivityResult receives no uid of its own.
     */
    private void setUserId(String uid) {
        userId = uid;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1113) {
                grantControl(userId);
            } else if (requestCode == REQUEST_CODE_CONTACT) {
                // The picker puts the chosen number in the "phone" extra. Setting the field runs
                // the text watcher, which updates mobile and the button.
                String phone = data.getStringExtra("phone");
                if (!TextUtils.isEmpty(phone)) {
                    phoneEdit.setText(phone);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.id_btn_check_mobile_input:
                // The lookup uses mobile as the watcher last set it. The button is enabled only
                // while mobile passes isMobileValid.
                queryUserMobile();
                break;
            case R.id.img_contact:
                pickContact();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated by hand and kept in rootView so the same view can serve as the
        // content and as the popup anchor.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_car_grant, null);
        StatusBarUtils.initStatusBar(this);
        setContentView(rootView);
        init();
        // carBean comes from the "user_car" serializable extra. grantControl reads its control id
        // and default flag, so the extra must be present.
        carBean = (UserCarBeanV3) getIntent().getSerializableExtra("user_car");
        isVisible = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isVisible = false;
    }
}
