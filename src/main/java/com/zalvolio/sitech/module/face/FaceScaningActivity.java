/*
 * Shows a loading animation while the face request parameters held by FaceScanManager are sent
 * through SecurityApi.startFaceFlow. The server answer is then applied according to the
 * "pageSource" value stored in that same shared manager. Both callback paths move to the UI thread
 * before finishing. A 200 answer goes to handleResponse, which stores user data, a command token
 * or face flags, sets the result in some branches, finishes, and clears the manager. Any other
 * code, or a failed request, shows a toast and finishes without setting a result.
 */
package com.zalvolio.sitech.module.face;

import common.ResultCallback;
import common.StringUtils;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.BaseBean;
import com.zalvolio.sitech.model.bean.CmdBean;
import com.zalvolio.sitech.model.bean.TokenClient;
import com.zalvolio.sitech.model.bean.UserBean;
import com.zalvolio.sitech.model.bean.UserBeanV1;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.util.GsonUtils;

import cn.talririx.library.common.view.ToastUtils;
import app.util2.Logger2;
import app.carcontrol.CarInfoManager;
import face.FaceScanManager;
import sync.DataSyncManager;
import app.session.UserInfoStore;
import app.api.SecurityApi;

import org.json.JSONObject;

import app.http.HttpResult;

public class FaceScaningActivity extends BaseActivity {

    /**
     * Holds the "result" string from the JSON in the launching intent's "result" extra. It stays
     * null when the extra is missing, empty or cannot be parsed.
     */
    private String result = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facescan);
        parseIntentResult();
        showScanLoading();
    }


    private void parseIntentResult() {
        try {
            Bundle extras = this.getIntent().getExtras();
            if (extras != null) {
                try {
                    String resultJson = extras.getString("result");
                    if (!StringUtils.isEmpty(resultJson)) {
                        JSONObject json = new JSONObject(resultJson);
                        // The cast throws if the JSON value is not a string, for example a number.
                        // JSONObject.get throws if the key is absent. The inner catch absorbs both
                        // cases and leaves result null.
                        result = (String) json.get("result");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            Logger2.error(ex);
        }
    }

    //loading
    private void showScanLoading() {
        ImageView loading = findViewById(R.id.id_img_loading);
        Glide.with(this).load(R.drawable.facescan_loading).into(loading);
        // The request starts only after the loading image is bound, so the animation is already
        // visible while the answer is awaited.
        fetchFaceResult();
    }

    //请求服务器获刷脸结果
    private void fetchFaceResult() {
        SecurityApi.startFaceFlow(FaceScanManager.getInstance().getRequestParams(), new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                final HttpResult response = (HttpResult) data;
                // The body is parsed as a BaseBean before the status is checked, so its message is
                // ready for the toast when the code is not 200.
                final BaseBean baseBean = GsonUtils.fromJson(response.getResponseText(), BaseBean.class);
                if (response.getCode() == 200) {
                    // Handling is posted to the UI thread, so handleResponse, setResult and finish
                    // run there whatever thread delivers the callback.
                    runOnUiThread(() -> forwardResponse(response));
                } else {
                    Logger2.info("服务器返回信息", "HTTPRESPONSE=>" + response.getCode());
                    runOnUiThread(() -> showServerError(baseBean));
                }
            }

            private void forwardResponse(final HttpResult data) {
                handleResponse(data);
            }

            private void showServerError(final BaseBean baseBean) {
                ToastUtils.showText(FaceScaningActivity.this, baseBean.getMessage());
                finish();
            }

            @Override
            public void onFailure(Object data) {
                super.onFailure(data);
                runOnUiThread(() -> showLoginError());
            }

            private void showLoginError() {
                ToastUtils.showText(FaceScaningActivity.this, getString(R.string.string_facelogin_error));
                finish();
            }
        });
    }

    //处理刷脸结果
    private void handleResponse(final HttpResult data) {
        // The switch needs a page source set earlier in the flow; CheckFaceDialogActivity stores
        // "Type_FacePwd" before this screen opens.
        String pageSource = FaceScanManager.getInstance().get("pageSource");
        switch (pageSource) {
            case "Type_FaceLogin": {
                UserBean userBean = GsonUtils.fromJson(data.getResponseText(), UserBean.class);
                //保存用户信息
                UserInfoStore.getInstance().saveUser(userBean.getData());
                //关闭页面
                setResult(RESULT_OK);
                finish();
                break;
            }
            // Parsing the TokenClient, reading its data and saving the token all run inside one
            // try. Any exception, such as missing data, turns the result into RESULT_CANCELED,
            // which the launcher reports as a failed check.
            case "Type_FacePwd": {
                try {
                    TokenClient client = GsonUtils.fromJson(data.getResponseText(), TokenClient.class);
                    //保存cmd权限
                    CmdBean cmdBean = client.getData();
                    CarInfoManager.getInstance().saveCmdToken(cmdBean.getCmdToken(), cmdBean.getCmdExpiresIn());
                    setResult(RESULT_OK);
                } catch (Exception e) {
                    Logger2.error(e);
                    setResult(RESULT_CANCELED);
                }
                finish();
                break;
            }
            // Marks face login as enabled on the in-memory current user and then persists that
            // user.
            case "Type_OpenFaceLogin": {
                // Face login is now on for this account.
                UserInfoStore.getInstance().getUser().setFaceInit(true);
                UserInfoStore.getInstance().saveCurrentUser();
                setResult(RESULT_OK);
                finish();
                break;
            }
            // Copies the real name and card id held by FaceScanManager into the stored user. This
            // branch calls no setResult, so the launcher sees the default canceled result.
            case "Type_OpenFaceServer": {
                //保存用车人信息，保存本地
                UserBeanV1 userInfo = UserInfoStore.getInstance().getUser();
                userInfo.setFaceInit(true);
                userInfo.setAuthInit(true);
                userInfo.setRealName(FaceScanManager.getInstance().get("realName"));
                userInfo.setCardId(FaceScanManager.getInstance().get("cardId"));
                // Vehicle face login is switched on only when the manager holds "1" under
                // "vehicleFaceSwitch"; any other value or absence leaves it unchanged.
                if ("1".equalsIgnoreCase(FaceScanManager.getInstance().get("vehicleFaceSwitch"))) {
                    userInfo.setVehicleFaceInit(true);
                }
                UserInfoStore.getInstance().saveUser(userInfo);
                //更新数据
                updateData(FaceScanManager.getInstance().getSyncTarget(), DataSyncManager.getInstance());
                finish();

                break;
            }
            // An unrecognised page source does nothing and leaves this screen open on its loading
            // image, yet the manager is still cleared below.
            default:
                break;
        }
        // Clearing after every branch keeps this flow's page source and other values from reaching
        // the next scan. It is safe after finish, which only schedules the close.
        FaceScanManager.getInstance().clear();
    }

    /**
     * Returns to the screen that started the face flow, if one was set, with the updated user.
     */
    private void updateData(Class<?> syncTarget, DataSyncManager syncManager) {
        // With no target nothing happens. Otherwise FLAG_ACTIVITY_CLEAR_TOP brings an existing
        // instance of the target to the front and closes the activities above it.
        if (syncTarget != null) {
            jumpToActivityWithFlags(syncTarget, new int[]{Intent.FLAG_ACTIVITY_CLEAR_TOP});
        }
    }
}
