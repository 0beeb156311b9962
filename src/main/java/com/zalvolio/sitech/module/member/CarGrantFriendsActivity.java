/*
 * Shows the user who has been granted a vehicle and lets the owner revoke that grant. onCreate
 * reads the "user_id" and "controlId" extras; a non-zero user id loads the profile through MainApi
 * and binds its first entry to the head, name and phone views. The cancel button runs
 * checkAuthAndRun with cancelGrant as the deferred action. That action runs only after the control
 * password is verified and its command token is saved, or after the face check returns OK.
 * cancelGrant sends controlId and, on 200, finishes with RESULT_OK.
 */
package com.zalvolio.sitech.module.member;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.api.MainApi;
import app.api.VehicleControlApi;

import cn.talririx.library.common.view.CommonDialog;
import cn.talririx.library.common.view.ToastUtils;
import cn.talririx.library.net.model.XTHttpResponse;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.CmdBean;
import com.zalvolio.sitech.model.bean.GrantUserBean;
import com.zalvolio.sitech.model.bean.TokenClient;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.face.CheckFaceDialogActivity;
import com.zalvolio.sitech.module.setting.CarControlMainActivity;
import com.zalvolio.sitech.util.GsonUtils;
import com.zalvolio.sitech.util.StatusBarUtils;
import com.zalvolio.sitech.view.CarPwdInputPopup;
import com.zalvolio.sitech.view.CustomHeadView;
import com.zalvolio.sitech.view.CustomInputView;

import app.carcontrol.CarInfoManager;
import facecallback.FaceScanCallback;
import app.http.HttpResult;
import app.util2.Logger2;
import app.session.UserInfoStore;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import common.ResultCallback;
import common.StringUtils;

/**
 * 已授权用户信息,可取消授权
 */
public class CarGrantFriendsActivity extends BaseActivity implements View.OnClickListener, FaceScanCallback {
    /**
     * 授权按钮,用作取消授权
     */
    private Button cancelButton;
    /**
     * 被授权用户头像
     */
    private CustomHeadView headView;
    /**
     * 车辆分享标识码
     */
    private int controlId;
    /**
     * 被授权用户联系手机
     */
    private TextView phoneView;
    /**
     * 被授权用户昵称
     */
    private TextView nameView;
    /**
     * 接口回调
     */
    private FaceVerifiedCallback faceCallback = null;
    /**
     * rootView
     */
    public View rootView;

    /**
     * 没有车控密码,dialog show
     */
    private void showNoPwdDialog() {
        // Shown when the signed-in user has no control password. OK opens CarControlMainActivity
        // and then dismisses the dialog.
        CommonDialog dialog = new CommonDialog(CarGrantFriendsActivity.this);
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
     * 验证用户车控密码正确
     */
    private void verifyCodeAndCancel(String pin, PinVerifiedCallback pinCallback) {
        // The caller has already shown the loading indicator. On 200 the command token is saved
        // and pinCallback runs directly from this callback without hiding the indicator. The
        // action then shows and later hides the indicator itself.
        VehicleControlApi.verifyControlPasswordEncrypted(this, pin, new ResultCallback() {
            @Override
            public void onFailure(Object result) {
                super.onFailure(result);
                runOnUiThread(() -> {
                    hideLoading2();
                    ToastUtils.showText(CarGrantFriendsActivity.this, "");
                });
            }

            @Override
            public void onSuccess(Object result) {
                if (result instanceof HttpResult) {
                    HttpResult httpResult = (HttpResult) result;
                    TokenClient rsp = GsonUtils.fromJson(httpResult.getResponseText(), TokenClient.class);
                    runOnUiThread(() -> {
                        // The server message is posted for any HttpResult, whether or not the code
                        // is 200.
                        ToastUtils.showText(CarGrantFriendsActivity.this, httpResult.optString("message"));
                    });
                    switch (String.valueOf(httpResult.getCode())) {
                        case "200":
                            CmdBean cmdBean = rsp.getData();
                            // The token and its expiry are saved before pinCallback runs, so the
                            // revoke request follows a fresh password check.
                            CarInfoManager.getInstance().saveCmdToken(
                                    cmdBean.getCmdToken(), cmdBean.getCmdExpiresIn());
                            pinCallback.onPinVerified();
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
     * 检查密码是否设置
     * <p>
     * 刷脸判定
     */
    private void checkAuthAndRun(PinVerifiedCallback pinCallback) {
        // With no control password, the setup dialog opens. With face login enabled, the face check
        // opens and the action is deferred until its successful result (request 1113). Otherwise
        // the pin popup is shown.
        if (UserInfoStore.getInstance().getUser().isSecurityInit()) {
            if(UserInfoStore.getInstance().getUser().isVehicleFaceInit()){
                //已开启刷脸,等待刷脸结果后执行
                faceCallback = () -> {
                    showLoading2();
                    pinCallback.onPinVerified();
                };
                // Request code 1113 is the only one that onActivityResult handles.
                startActivityForResult(new Intent(this, CheckFaceDialogActivity.class), 1113);
            }else {
                showCodeInputDialog(pinCallback);
            }
        } else {
            showNoPwdDialog();
        }
    }

    /**
     * 取消授权
     */
    private void cancelGrant() {
        // Sends controlId through getControlGrant. The loading indicator is hidden on failure and
        // on any reply.
        runOnUiThread(() -> showLoading2());
        VehicleControlApi.getControlGrant(String.valueOf(controlId), new ResultCallback() {
            @Override
            public void onFailure(Object result) {
                super.onFailure(result);
                runOnUiThread(() -> hideLoading2());
            }

            @Override
            public void onSuccess(Object result) {
                HttpResult httpResult = (HttpResult) result;
                runOnUiThread(() -> {
                    try {
                        hideLoading2();
                        // A missing "message" key throws JSONException, which is only printed. The
                        // 200 check below still runs afterwards.
                        JSONObject responseJson = httpResult.getResponseJson();
                        ToastUtils.showText(CarGrantFriendsActivity.this, responseJson.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Only a 200 reply reports RESULT_OK and closes the screen; other codes leave
                    // the profile on show.
                    if (httpResult.getCode() == 200) {
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }
        });
    }

    /**
     * 加载被授权用户信息
     */
    private void loadGrantUser(String userId) {
        // Called from onCreate by way of readIntentExtras, so this first step runs on the UI
        // thread.
        showLoading2();
        MainApi.queryUserById(new ResultCallback() {
            @Override
            public void onFailure(Object result) {
                super.onFailure(result);
                runOnUiThread(() -> hideLoading2());
            }
            @Override
            public void onSuccess(Object result) {
                if (result instanceof HttpResult) {
                    HttpResult httpResult = (HttpResult) result;
                    switch (String.valueOf(httpResult.getCode())) {
                        case "200":
                            // The reply is parsed as an XTHttpResponse that holds a list of
                            // GrantUserBean. The TypeToken keeps the generic type for Gson.
                            Gson gson = new GsonBuilder().create();
                            Type type = new TypeToken<XTHttpResponse<List<GrantUserBean>>>() {
                            }.getType();
                            XTHttpResponse<List<GrantUserBean>> httpResponse = gson.fromJson(httpResult.getResponseText(), type);
                            if (httpResponse != null) {
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                hideLoading2();
                                ArrayList<GrantUserBean> list = (ArrayList<GrantUserBean>) httpResponse.getData();
                                // Only the first user in the list is shown. A null or empty list
                                // leaves the views as laid out.
                                if (list != null && !list.isEmpty()) {
                                    runOnUiThread(() -> bindGrantUser(list.get(0)));
                                }
                            }
                            break;
                        default:
                            runOnUiThread(() -> hideLoading2());
                            break;
                    }
                }
            }
        }, userId);
    }


    /**
     * 读取参数
     */
    private void readIntentExtras() {
        // Both extras default to 0. A user id of 0 skips the profile request, while a controlId of
        // 0 is still what cancelGrant would send.
        long extras_userId = getIntent().getLongExtra("user_id", 0);
        controlId = getIntent().getIntExtra("controlId", 0);
        if (extras_userId != 0) {
            loadGrantUser(String.valueOf(extras_userId));
        }
    }

    /**
     * 显示输入密码框
     *
     * @param pinCallback 车辆控密码监听
     */
    private void showCodeInputDialog(final PinVerifiedCallback pinCallback) {
        // The popup is anchored at rootView. Six characters close it, show the loading indicator
        // and start verifyCodeAndCancel with the same callback.
        CarPwdInputPopup popup = new CarPwdInputPopup(this);
        popup.toggle(rootView);
        popup.setOnInputListener(new CustomInputView.InputListener() {
            @Override
            public void onInputChanged(String inputStr) {
                if (!StringUtils.isEmpty(inputStr)) {
                    if (inputStr.length() == 6) {
                        popup.dismiss();
                        runOnUiThread(CarGrantFriendsActivity.this::showLoading2);
                        verifyCodeAndCancel(inputStr, pinCallback);
                    }
                }
            }
        });
    }

    /**
     * 绑定已授权用户信息
     */
    private void bindGrantUser(GrantUserBean grantBean) {
        // The phone number is shown after a fixed label. The name and avatar come straight from
        // the bean.
        phoneView.setText("手机:" + grantBean.getMobile());
        nameView.setText(grantBean.getNickName());
        headView.setHeadIcon(this, grantBean.getAvatarUrl(), 0);
    }

    /**
     * 初始化页面
     */
    private void init() {
        // The toolbar is made transparent and its title is set from a literal string, not a
        // resource.
        toolbarHelper.getRoot().setBackgroundColor(Color.TRANSPARENT);
        toolbarHelper.setTitleText("车辆授权");
        toolbarHelper.setLeftBackListener(view -> finish());

        headView = findViewById(R.id.img_car_grant_header);
        nameView = findViewById(R.id.tv_car_grant_name);
        phoneView = findViewById(R.id.tv_car_grant_phone);
        cancelButton = findViewById(R.id.btn_cancel_auth);
        cancelButton.setOnClickListener(this);
    }

    private void placeholder() {
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Revoking always goes through checkAuthAndRun, and cancelGrant is the action it defers.
        if (view.getId() == R.id.btn_cancel_auth) {
            checkAuthAndRun(new PinVerifiedCallback() {
                @Override
                public void onPinVerified() {
                    cancelGrant();
                }
            });
        }
    }

    /**
     * Scan data is not used. Revoking waits for the face activity's result.
     */
    @Override
    public void onFaceScanData(Bundle mBundle) {

    }

    @Override
    public void onFaceScanError(int type, String msg) {
        Logger2.i(getClass().getSimpleName(), "faceScan_Error===>" + type + "：Message==" + msg);
        // A failed scan only hides the loading indicator; faceCallback is left as it is.
        runOnUiThread(() -> hideLoading2());
    }

    @Override
    public void onFaceScanStart() {
        runOnUiThread(this::showLoading2);

    }

    @Override
    public void onFaceScanEnd() {
        runOnUiThread(this::hideLoading2);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request 1113 runs the stored action. The action is cleared after one
        // run, so a later result cannot repeat the revoke.
        if (RESULT_OK == resultCode) {
            if (requestCode == 1113) {
                if (faceCallback != null) {
                    faceCallback.onFaceVerified();
                    faceCallback = null;
                }
            }
        }
    }

    /**
     * 车控密码验证通过回调
     */
    interface PinVerifiedCallback {
        /**
         * Runs the protected action once the password check returns 200; in the face path
         * faceCallback calls it instead.
         */
        void onPinVerified();
    }

    /**
     * 刷脸回调
     */
    interface FaceVerifiedCallback {
        /**
         * Called from onActivityResult only for request 1113 with RESULT_OK.
         */
        void onFaceVerified();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_car_grant_friend, null);
        StatusBarUtils.initStatusBar(this);
        setContentView(rootView);
        init();
        // readIntentExtras runs after init, because bindGrantUser writes to the views that init
        // finds.
        readIntentExtras();
    }
}
