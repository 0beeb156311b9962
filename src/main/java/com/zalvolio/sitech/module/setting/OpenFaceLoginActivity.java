/*
 * Starts the face scan that enables face login and forwards the scan result to
 * FaceScaningActivity. A button tap tags the scan with pageSource Type_OpenFaceLogin and starts
 * FaceScanManager, with this activity as both the host and the FaceScanCallback. The callbacks
 * drive the loading indicator: start shows it, while end, error and data each hide it. A granted
 * permission result restarts the scan. The text under the button holds a clickable span that opens
 * the privacy agreement URL.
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
import com.zalvolio.sitech.net.config.ApiConfig;
import com.zalvolio.sitech.util.StatusBarUtils;
import com.zalvolio.sitech.util.DateUtils;
import com.talririx.trace.AutoTraceViewHelper;

import cn.talririx.library.common.view.ToastUtils;
import facecallback.FaceScanCallback;
import face.FaceScanManager;
import app.util2.Logger2;

public class OpenFaceLoginActivity extends BaseActivity implements FaceScanCallback {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.applyStatusBar(this);
        setContentView(R.layout.activity_openface_login);
        initTitleBar();
        initViews();
    }

    private void initTitleBar() {
        titleBar.setTitle(R.string.string_OpenFaceServer_Title);
        titleBar.setLeftBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTraceViewHelper.trackViewOnClick(v);
                finish();
            }
        });
    }

    private void initViews() {
        TextView titleV = findViewById(R.id.id_tv_open_face_title);
        final TextView documentV = findViewById(R.id.id_tv_open_face_document);
        Button openBtn = findViewById(R.id.id_btn_openface_login);
        openBtn.setOnClickListener(this);
        titleV.setText(R.string.string_OpenFaceServer_document1);
        documentV.setText(R.string.string_OpenFaceServer_document2);
        openBtn.setText(R.string.string_OpenFaceServer_document3);

        TextView userDocumentV = findViewById(R.id.id_tv_openface_userDocument);
        // LinkMovementMethod is what lets the ClickableSpan receive taps, and the transparent
        // highlight stops the tapped span from flashing a background.
        userDocumentV.setMovementMethod(LinkMovementMethod.getInstance());
        userDocumentV.setHighlightColor(Color.TRANSPARENT);
        userDocumentV.setText(DateUtils.makeClickableText(
                getString(R.string.string_User_PrivacyAgreement_Tip),
                new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Removes the default link underline; the link colour comes from
                        // R.color.color_tip, passed further down.
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View widget) {
                        openUrl(ApiConfig.URL_PRIVACY_AGREEMENT);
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
        if (view.getId() == R.id.id_btn_openface_login) {
            startFaceScan();
        }
    }

    /**
     * 调用sdk刷脸登录
     */
    private void startFaceScan() {
        // The parameter is put on the shared FaceScanManager before start, so the scan started
        // here carries this page's source tag.
        FaceScanManager.getInstance().putParam("pageSource", "Type_OpenFaceLogin");
        FaceScanManager.getInstance().start(this, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Any request code is accepted. The scan is retried only when the first requested
        // permission was granted; a denial or an empty result does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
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
        // The error code and message are logged, the loading indicator is cleared, and the SDK's
        // message is shown to the user as a toast.
        Logger2.logError(getClass().getSimpleName(), "faceScan_Error===>" + errorCode + "：Message==" + errorMessage);
        hideLoading2();
        ToastUtils.showText(this, errorMessage);
    }

    @Override
    public void onFaceScanData(Bundle faceData) {
        Logger2.logInfo("FaceScan", "获取到刷脸数据回调===>{faceData, data}}");
        hideLoading2();
        // A null bundle is ignored; otherwise all of its extras are copied into the intent so
        // FaceScaningActivity receives the scan data.
        if (faceData != null) {
            Intent intent = new Intent(this, FaceScaningActivity.class);
            intent.putExtras(faceData);
            startActivity(intent);
        }
    }
}
