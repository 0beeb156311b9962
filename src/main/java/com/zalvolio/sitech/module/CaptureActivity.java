/*
 * Hosts a QR scanner fragment and routes each decoded string to one action. Strings starting with
 * the sitech prefix are split on underscores and either open a user's homepage or, after
 * decrypting a team id, apply to join that team and open its chat. Strings containing the QRIHU
 * marker raise a confirmation dialog, and its OK button posts the code to the credential-authorize
 * endpoint. Network and IM callbacks hop back to the UI thread before touching loading indicators,
 * toasts, dialogs or the camera preview, and most success paths finish the activity.
 */
package com.zalvolio.sitech.module;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import cn.talririx.library.common.view.CommonDialog;
import cn.talririx.library.common.view.ToastUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.BaseBean;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.bbs.PersonalHomepageActivity;
import com.zalvolio.sitech.module.chat.chat.ChatActivity;
import com.zalvolio.sitech.util.GsonUtils;
import com.zalvolio.sitech.util.RsaUtils;
import com.zalvolio.sitech.util.StatusBarUtils;

import app.api.BaseApi;
import app.api.VehicleControlApi;
import app.http.HttpResult;
import request.ApiRequest;
import scan.CodeAnalyzer;
import scan.ScanManager;
import common.ResultCallback;
import common.StringUtils;
import common.ThreadUtils;

/**
 * 扫描二维码并处理结果
 */
public class CaptureActivity extends BaseActivity {
    private final static String APP_PACKAGE_PREFIX = "id.dz.tt";
    private final static String QRIHU_PREFIX = "QRIHU.";
    private final static String SITECH_PREFIX = "sitech_";
    private final static String MY_QR_CODE = "myQrCode";
    private final static String GROUP_QR_CODE = "groupQrCode";
    private static final String LOG_TAG = CaptureActivity.class.getSimpleName();

    /**
     * Login confirmation dialog; null until the first QRIHU code is scanned, and replaced by a new
     * instance on each later one, so dismissDialog and onDestroy only ever close the latest.
     */
    private CommonDialog dialog;
    /**
     * Scanner fragment; created in onCreate, given callbacks by initScanner and initListeners, and
     * read by stopScanning to halt the camera preview.
     */
    private ScanManager scanManager;

    // region init and destroy
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        StatusBarUtils.init(this);
        // Must be created before initScanner and initListeners, since both register callbacks on
        // it.
        scanManager = new ScanManager();
        initScanner();
        initListeners();
    }

    private void initListeners() {
        // Scanner errors are only logged; the activity stays open and no message is shown.
        scanManager.setErrorCallback(new ScanManager.ScanErrorCallback() {
            @Override
            public void onError(Exception e) {
                Log.e("TAG", "callBack: " + e);
            }
        });
        // 扫描二维码、扫描失败返回键
        titleBar.setLeftBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CaptureActivity.this.finish();
            }
        });
    }

    private void initScanner() {
        titleBar.setTitle("扫一扫");
        // The sitech test runs first and uses startsWith, while the QRIHU test uses contains, so
        // "sitech_x QRIHU.y" goes to handleSitechCode and "abcQRIHU.y" reaches the login dialog.
        scanManager.setResultCallback(new CodeAnalyzer.ScanResultCallback() {
            @Override
            public void onScanSuccess(Bitmap mBitmap, String callBack) {
                Log.d(LOG_TAG, "analyzeSuccess->" + callBack);
                if (StringUtils.isEmpty(callBack)) {
                    ToastUtils.showText(CaptureActivity.this, "无法处理本二维码，请重新扫描");
                    return;
                }

                if (callBack.startsWith(SITECH_PREFIX)) {
                    handleSitechCode(callBack);

                } else if (callBack.contains(QRIHU_PREFIX)) {
                    final String result = callBack;
                    showLoginConfirm(result);
                } else {
                    ToastUtils.showText(CaptureActivity.this, "无法处理本二维码，请重新扫描");
                }
            }

            @Override
            public void onScanFailed() {
                ToastUtils.showText(CaptureActivity.this, "扫描失败，请稍后重试！");
                CaptureActivity.this.finish();
            }
        });
        // The callbacks are set before the fragment is committed into fl_zxing_container, so any
        // result it delivers already has a handler.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_zxing_container, scanManager).commit();
    }

    // endregion
    // region sitech特定二维码跳转
    /* 各种跳转 */
    // region 加入群
    private void joinTeam(String teamId) {
        final String tid = teamId;
        // The result callbacks do not touch the UI directly; each branch posts its work through
        // ThreadUtils onto the main thread.
        NIMClient.getService(TeamService.class).applyJoinTeam(teamId, null).setCallback(new RequestCallback<Team>() {

            // On success the chat is opened 800 ms later through openTeamChatDelayed, and the
            // activity finishes after it starts.
            @Override
            public void onSuccess(Team team) {
                // 进入群聊...
                ThreadUtils.runOnMain(() -> openTeamChatDelayed(tid));
            }

            @Override
            public void onFailed(int code) {
                ThreadUtils.runOnMain(() -> handleJoinFailure(code, tid));
            }

            @Override
            public void onException(Throwable exception) {
                Log.e(LOG_TAG, "applyJoinTeam: " + exception);
                ThreadUtils.runOnMain(() -> {
                    ToastUtils.showText(CaptureActivity.this, "加入失败，请稍后重试");
                    finish();
                });
            }

            // Failure code 809 still opens the team chat, while any other code is shown raw in a
            // toast; the activity finishes in both cases.
            private void handleJoinFailure(int code, String tid) {
                if (code == 809) {
                    // 直接进入群聊
                    ChatActivity.start(CaptureActivity.this, SessionTypeEnum.Team, tid);
                } else {
                    ToastUtils.showText(CaptureActivity.this, "加入失败：" + code);
                }
                finish();
            }

            // Already on the main thread here; the delay only postpones opening the chat and
            // finishing by 800 ms.
            private void openTeamChatDelayed(String teamId) {
                ThreadUtils.runOnMainDelayed(() -> openTeamChat(teamId), 800);
            }

            private void openTeamChat(String teamId) {
                ChatActivity.start(CaptureActivity.this, SessionTypeEnum.Team, teamId);
                finish();
            }
        });
    }
    //endregion

    // region 主页
    private void openHomepage(Bundle bundle) {
        // Finishing right after the launch keeps the scanner out of the back stack.
        launchActivity(PersonalHomepageActivity.class, bundle);
        finish();
    }
    //endregion

    // region 扫码处理
    private void handleSitechCode(String code) {
        // String.split drops trailing empty parts, so "sitech_myQrCode_" gives two elements and
        // returns with no message and the scanner still open. "sitech_myQrCode_42" gives
        // ["sitech", "myQrCode", "42"], and a group code needs a fourth element holding the
        // encrypted team id.
        String[] codeElements = code.split("_");
        if (codeElements.length < 3) {
            return;
        }
        if (codeElements[1].equals(MY_QR_CODE)) {
            // Only element 2 is used, so for "sitech_myQrCode_a_b" the user id is "a".
            String userId = codeElements[2];
            Bundle bundle = new Bundle();
            bundle.putString("userId", userId);
            ThreadUtils.runOnMain(() -> openHomepage(bundle));
        } else if (codeElements[1].equals(GROUP_QR_CODE)) {
            if (codeElements.length > 3) {
                String len = codeElements[3];
                String pwd = codeElements.length > 4 ? codeElements[4] : null;
                // Element 3 is decrypted into the team id; an empty result shows a toast and
                // closes the screen, otherwise the join request starts.
                String tid = RsaUtils.decryptPassword(this, len);
                if (StringUtils.isEmpty(tid)) {
                    ToastUtils.showText(this, "获取信息失败，请重新扫描");
                    this.finish();
                } else {
                    joinTeam(tid);
                }
            } else {
                //加群二维码字段异常
                ToastUtils.showText(this, "无法处理本二维码，请重新扫描");
            }
        } else {
            ToastUtils.showText(this, "无法处理本二维码，请重新扫描");
        }
    }
    // endregion

    // region 扫码登录确认
    /**
     * @description: 显示登录确认对话框
     */
    private void showLoginConfirm(final String result) {
        // Cancel closes the dialog and stops the camera preview but leaves the activity open.
        dialog = new CommonDialog(this);
        dialog.setTitleText("提示");
        dialog.setContentText("确认同步登录？");
        dialog.setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                stopScanning();
            }
        });
        // The whole scanned string, not only the part after the marker, is sent as the
        // authorization code.
        dialog.setOkClickListener(v -> confirmLogin(result, v));
        dialog.show();
    }

    private void confirmLogin(String row, View view) {
        loginWithCode(row);
    }
    // endregion

    // region 网络请求：登录
    // 请求服务端登录
    private void loginWithCode(String code) {
        // Sends grantType "authorization_code" with the scanned code; the loading indicator is
        // shown before the dialog is closed so the wait is covered from the tap onward.
        ApiRequest apiRequest = new ApiRequest(BaseApi.buildSitechIdUrl("/sitechid/v2/credential-authorize"));
        apiRequest.put("grantType", "authorization_code");
        apiRequest.put("code", code);
        showLoading();
        dismissDialog();
        BaseApi.postWithCallback(apiRequest, new ResultCallback() {
            @Override
            public void onFailure(Object e) {
                super.onFailure(e);
                showServerError();
            }

            @Override
            public void onSuccess(Object response) {
                // Parsing runs on the callback's thread; a null bean goes to showServerError,
                // which switches to the UI thread by itself.
                BaseBean baseBean = GsonUtils.fromJson(((HttpResult) response).getResponseText(), BaseBean.class);
                if (baseBean == null) {
                    CaptureActivity.this.showServerError();
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //关闭进度
                        hideLoading();
                        // The HTTP code decides the outcome: anything but 200 stops the preview
                        // and shows the server's message from the parsed body, while 200 shows a
                        // success toast and finishes.
                        if (((HttpResult) response).getCode() != 200) {
                            hideLoading();
                            //返回操作结果错误
                            stopScanning();
                            ToastUtils.showText(CaptureActivity.this, baseBean.getMessage());
                        } else {
                            ToastUtils.showText(CaptureActivity.this, "登录成功！");
                            CaptureActivity.this.finish();
                        }
                    }
                });
            }
        });
    }

    // 以扫描结果发起绑定请求
    private void bindWithCode(String code) {
        // Posts the scanned code to VehicleControlApi.bindVehicle; on a 200 reply only the loading
        // indicator is hidden and the screen stays open.
        VehicleControlApi.bindVehicle("", code, "", new ResultCallback() {
            @Override
            public void onFailure(Object e) {
                super.onFailure(e);
                showServerError();
            }

            @Override
            public void onSuccess(Object response) {
                BaseBean baseBean = GsonUtils.fromJson(((HttpResult) response).getResponseText(), BaseBean.class);
                if (baseBean == null) {
                    CaptureActivity.this.showServerError();
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //关闭进度
                        hideLoading();
                        if (((HttpResult) response).getCode() != 200) {
                            hideLoading();
                            //返回操作结果错误
                            stopScanning();
                            ToastUtils.showText(CaptureActivity.this, baseBean.getMessage());
                        }
                    }
                });
            }
        });
        // The loading indicator is shown after the request is handed off, not before it as in
        // loginWithCode.
        showLoading();
    }

    // 请求失败：关闭进度，停止扫码并提示
    private void showServerError() {
        // Wrapped in runOnUiThread so it can be called straight from network callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                stopScanning();
                ToastUtils.showText(CaptureActivity.this, "服务器异常,请稍后重试！");
            }
        });
    }
    // endregion

    // 关闭确认对话框
    private void dismissDialog() {
        // The null check covers the case where no QRIHU code was scanned, so no dialog was ever
        // built.
        if (dialog != null) {
            dialog.dismissIfShowing();
        }
    }

    // 停止扫码，停止预览
    public void stopScanning() {
        // Checks both the fragment and its camera manager, so calling this when either is null
        // does nothing.
        if (scanManager != null && scanManager.getCameraManager() != null) {
            scanManager.getCameraManager().stopPreview();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is closed before super.onDestroy so it goes away while its window still
        // exists.
        dismissDialog();
        super.onDestroy();
    }
    // endregion
}
