/*
 * Shows whether face login is on for the current user and lets a tap turn it off or start the flow
 * that turns it on. onResume reads the flag from UserInfoStore into faceInitialized and redraws
 * the status icon, so coming back from OpenFaceLoginActivity refreshes the screen. A tap on the
 * icon or its row branches on that cached flag. When it is on, the screen calls SecurityApi, and a
 * 200 reply clears the flag, saves the user and redraws the icon. When it is off, the tap opens
 * OpenFaceLoginActivity.
 */
package com.zalvolio.sitech.module.setting;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.util.ImageUtils;
import com.zalvolio.sitech.util.StatusBarUtils;
import com.talririx.trace.AutoTraceViewHelper;

import app.session.UserInfoStore;
import common.ResultCallback;
import cn.talririx.library.common.view.ToastUtils;
import app.http.HttpResult;
import app.util2.Logger2;
import app.api.SecurityApi;

public class FaceLoginActivity extends BaseActivity {
    /**
     * Set in initStatusViews during onCreate, and first drawn into by updateStatusIcon from
     * onResume, which runs after onCreate.
     */
    private ImageView statusImageView = null;

    /**
     * Cached copy of the user's face-init flag that decides what a tap does; it is refreshed on
     * every onResume and cleared after a successful close.
     */
    private boolean faceInitialized = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_login);
        StatusBarUtils.applyStatusBar(this);
        initTitleBar();
        initStatusViews();
    }

    private void initTitleBar() {
        titleBar.setTitle(R.string.string_FaceLogin_Title);
        titleBar.setLeftBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTraceViewHelper.trackViewOnClick(v);
                finish();
            }
        });
    }

    private void initStatusViews() {
        RelativeLayout relativeLayout = findViewById(R.id.id_relative_faceLogin_status);
        // Both the row and the icon go to this activity's onClick, so tapping either one toggles
        // face login.
        relativeLayout.setOnClickListener(this);

        statusImageView = findViewById(R.id.id_img_faceLogin_status);
        statusImageView.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Any exception here is logged and treated as face login being off, so the screen
            // still draws the closed icon.
            faceInitialized = UserInfoStore.getInstance().getUser().isFaceInit();
        } catch (Exception e) {
            Logger2.logException(e);
            faceInitialized = false;
        }
        updateStatusIcon(faceInitialized);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.id_img_faceLogin_status || id == R.id.id_relative_faceLogin_status) {
            if (faceInitialized) {
                disableFaceLogin();
            } else {
                launchActivity(OpenFaceLoginActivity.class);
            }
        }
    }

    private void disableFaceLogin() {
        showLoading2();
        // The reply may arrive off the main thread, so each UI change is posted with
        // runOnUiThread. The loading indicator is hidden on both success and failure. A success
        // callback carrying a non-200 code is only logged and leaves the flag on.
        SecurityApi.initFaceVerify("Type_FaceLogin", new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading2();
                    }
                });
                if (obj instanceof HttpResult) {
                    final HttpResult response = (HttpResult) obj;
                    if (response.getCode() != 200) {
                        Logger2.logInfo("服务器返回信息", "HTTPRESPONSE=>" + response.getCode());
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onFaceLoginClosed();
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Object obj) {
                super.onFailure(obj);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading2();
                    }
                });
            }
        });
    }

    private void onFaceLoginClosed() {
        faceInitialized = false;
        // The in-memory user is updated first and then persisted, so the next onResume reads
        // false.
        UserInfoStore.getInstance().getUser().setFaceInit(faceInitialized);
        UserInfoStore.getInstance().saveCurrentUser();
        ToastUtils.showText(this, "关闭刷脸成功");
        updateStatusIcon(false);
    }


    private void updateStatusIcon(boolean opradio) {

        // The closed icon is the default; only a true argument switches to the open icon.
        int imgResID = R.drawable.ico_menu_close;

        if (opradio) {
            imgResID = R.drawable.ico_menu_open;
        }

        //加载图片
        ImageUtils.loadResourceImageMode(this, Integer.valueOf(imgResID), statusImageView, false);
    }
}
