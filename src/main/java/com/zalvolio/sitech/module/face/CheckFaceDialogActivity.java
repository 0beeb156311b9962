/*
 * Runs a face check and reports its outcome to its caller. onCreate asks FaceScanManager to start
 * a scan, with this activity as the callback. When scan parameters arrive, it opens
 * FaceScaningActivity for a result and tags the shared manager with the page source
 * "Type_FacePwd". The returned outcome is posted on EventBus as a FaceMessageEvent before this
 * activity finishes; on success it is also set as the activity result. A scan error or null
 * parameters cancel the activity and finish it at once.
 */
package com.zalvolio.sitech.module.face;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.app.AppApplication;
import com.zalvolio.sitech.module.MessageEvent.FaceMessageEvent;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.setting.CarNumberPasswordActivity;

import facecallback.FaceScanCallback;
import cn.talririx.library.common.view.ToastUtils;
import face.FaceScanManager;

import org.greenrobot.eventbus.EventBus;

public class CheckFaceDialogActivity extends BaseActivity implements FaceScanCallback {
    //忘记密码或修改密码
    private final String forgetType = "type_forget";
    //刷脸验证
    private final String scanType = "type_scan";

    /**
     * Starts as the scan type. It is replaced by the "type" extra whenever any extras exist, so it
     * becomes null if that key is absent. A null type then acts like scan, because only the forget
     * value is ever compared.
     */
    private String type = scanType;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_face);
        if (getIntent().getExtras() != null) {
            type = getIntent().getExtras().getString("type");
        }
        // Verification starts from onCreate, so every creation of this activity, recreation
        // included, begins a new scan.
        startVerify();
    }

    @Override
    public void onFaceScanError(int error_code, String error_msg) {
        ToastUtils.showText(AppApplication.getInstance(), error_msg);
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onFaceScanEnd() {

    }

    @Override
    public void onFaceScanStart() {

    }

    @Override
    public void onFaceScanData(Bundle scanParams) {
        if (scanParams == null) {
            setResult(RESULT_CANCELED);
            finish();
            CheckFaceDialogActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            return;
        }
        Intent intent = new Intent(CheckFaceDialogActivity.this,
                FaceScaningActivity.class);
        // The page source must be stored before FaceScaningActivity handles the server answer. Its
        // handleResponse switches on this value to decide that a command token is saved.
        FaceScanManager.getInstance().putParam("pageSource", "Type_FacePwd");
        intent.putExtras(scanParams);
        startActivityForResult(intent, 1113);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1113 must match the request code passed in onFaceScanData. Any other request code is
        // ignored and leaves this activity open.
        if (requestCode == 1113) {
            if (resultCode == RESULT_OK) {
                if (forgetType.equals(type)) {
                    //如果是修改密码，则进入密码修改界面
                    startActivity(new Intent(this, CarNumberPasswordActivity.class));
                }
                EventBus.getDefault().post(new FaceMessageEvent("type_face_scan_result", true));
                setResult(RESULT_OK);
            } else {
                // No result is set on this path, so the caller receives Android's default
                // RESULT_CANCELED once finish runs.
                EventBus.getDefault().post(new FaceMessageEvent("type_face_scan_result", false, "刷脸验证失败"));
            }

            finish();
            CheckFaceDialogActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }


    public void startVerify() {
        FaceScanManager.getInstance().start(this, this);
    }

}
