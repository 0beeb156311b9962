/*
 * Runs the same face-scan flow as OpenFaceLoginActivity but tags it with pageSource Type_FacePwd.
 * A tap on the open button starts FaceScanManager with this activity as the callback. The
 * callbacks show the loading indicator at start and hide it at end, on error or when data arrives,
 * and scan data is handed to FaceScaningActivity. The agreement link opens WebActivity, and scan
 * errors are only logged, with no toast.
 */
package com.zalvolio.sitech.module.setting;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.face.FaceScaningActivity;
import com.zalvolio.sitech.module.web.WebActivity;
import com.zalvolio.sitech.util.DateUtils;
import com.talririx.trace.AutoTraceViewHelper;

import facecallback.FaceScanCallback;
import face.FaceScanManager;
import app.util2.Logger2;

/**
 * 开通刷脸
 */
@Deprecated
public class OpenFacePwdActivity extends BaseActivity implements FaceScanCallback {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_openface_login);
        initTitleBar();
        initViews();
    }

    private void initTitleBar() {
        titleBar.setTitle(R.string.string_OpenFacePwd_Title);
        titleBar.setLeftBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTraceViewHelper.trackViewOnClick(v);
                finish();
            }
        });
    }

    private void initViews() {
        Button openBtn = findViewById(R.id.id_btn_openface_pwd);
        openBtn.setOnClickListener(this);

        TextView userDocumentV = findViewById(R.id.id_tv_openface_pwd_userDocument);
        // LinkMovementMethod lets the ClickableSpan receive taps, and the transparent highlight
        // hides the background flash when the span is tapped.
        userDocumentV.setMovementMethod(LinkMovementMethod.getInstance());
        userDocumentV.setHighlightColor(Color.TRANSPARENT);
        userDocumentV.setText(DateUtils.makeClickableText(
                getString(R.string.string_User_PrivacyAgreement_Tip),
                new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View widget) {
                        // Logs the tap, then opens WebActivity without passing any extras.
                        Logger2.logInfo("Activity.this", "《用户注册协议》");
                        launchActivity(WebActivity.class);
                    }
                },
                14,
                22,
                getResources().getColor(R.color.color_tip)
        ));
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.id_btn_openface_pwd) {
            startFaceScan();
        }
    }

    /**
     * 调用sdk刷脸登录
     */
    private void startFaceScan() {
        // The tag is set before start, so the scan started here carries Type_FacePwd.
        FaceScanManager.getInstance().putParam("pageSource", "Type_FacePwd");
        FaceScanManager.getInstance().start(this, this);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only request code 102 with the first permission granted restarts the scan; any other
        // result, including a denial, is ignored.
        if (requestCode == 102 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            FaceScanManager.getInstance().start(this, this);
        }
    }

    @Override
    public void onFaceScanStart() {
        showLoading2();
    }

    @Override
    public void onFaceScanEnd() {
        hideLoading2();
    }

    @Override
    public void onFaceScanError(int errorCode, String errorMessage) {
        // An error is logged and the loading indicator cleared, but nothing is shown to the user
        // here.
        Logger2.logError(getClass().getSimpleName(), "faceScan_Error===>" + errorCode + "：Message==" + errorMessage);
        hideLoading2();
    }

    @Override
    public void onFaceScanData(Bundle faceData) {
        Logger2.logInfo("FaceScan", "获取到刷脸数据回调===>{faceData, data}}");
        hideLoading2();
        // A null bundle is ignored; otherwise its extras are copied into the intent for
        // FaceScaningActivity.
        if (faceData != null) {
            Intent intent = new Intent(this, FaceScaningActivity.class);
            intent.putExtras(faceData);
            startActivity(intent);
        }
    }
}
