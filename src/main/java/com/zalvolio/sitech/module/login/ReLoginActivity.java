/*
 * Re-login screen for a user whose profile is still held in UserInfoStore. It shows the stored
 * avatar and the formatted mobile number, and offers four choices: phone login (LoginNewActivity
 * with the mobile prefilled), a face-login button, switching account after a confirmation dialog,
 * and an experience screen. The back key exits instead of navigating back. A returning request
 * 1110 with RESULT_OK registers this screen with LoginCheckManager and starts a login check, and a
 * success opens the home class. Face-scan callbacks only toggle the loading indicator.
 */
package com.zalvolio.sitech.module.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import app.account.AccountKickHelper;
import app.flags.FlagValues;
import app.session.UserInfoStore;

import cn.talririx.library.common.view.CommonDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.status.CarControlExperienceActivity;
import com.zalvolio.sitech.util.DateUtils;

import facecallback.FaceScanCallback;
import login.ILoginView;
import app.util2.Logger2;

/**
 * 功能描述：登录页
 */
public class ReLoginActivity extends BaseActivity implements ILoginView, FaceScanCallback {
    private TextView userNameView = null;
    private ImageView avatarView;

    private void onFaceLoginClick() {
        onFaceLoginSkipped();
    }

    /**
     * Closes this screen, then clears pending account requests through AccountKickHelper.
     */
    private void exitApp() {
        finish();
        AccountKickHelper.clearPendingRequests();
    }

    private void initViews() {
        userNameView = findViewById(R.id.id_tv_relogin_userName);
        AppCompatTextView mBtnFace = findViewById(R.id.id_btn_relogin_face);
        mBtnFace.setOnClickListener(this);
        AppCompatTextView mBtnPhone = findViewById(R.id.id_btn_relogin_phone);
        mBtnPhone.setOnClickListener(this);
        TextView tvMoreLogin = findViewById(R.id.id_tv_more_login);
        tvMoreLogin.setOnClickListener(this);
        findViewById(R.id.go_exp).setOnClickListener(this);
        avatarView = findViewById(R.id.id_img_relogin_userHeader);
        RequestOptions requestOptions = RequestOptions.circleCropTransform();
        // getUser() is dereferenced directly, so a user must be stored when this screen is
        // created. The avatar is cropped to a circle and shows icon_teddy until it loads.
        Glide.with(this).load(UserInfoStore.getInstance().getUser().getAvatarUrl())
                .apply(requestOptions).placeholder(R.drawable.icon_teddy).dontAnimate().into(avatarView);
    }

    @Override
    public void onFaceScanError(int errorCode, String errorMessage) {
        Logger2.info(getClass().getSimpleName(), "faceScan_Error===>" + errorCode + "：Message==" + errorMessage);
        hideLoading2();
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 1110, this activity becomes the LoginCheckManager listener before the check
        // starts, so the result comes back through onLoginSuccess.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
        } else if (requestCode == 1110 && resultCode == RESULT_OK) {
            LoginCheckManager.getInstance().setListener(this);
            LoginCheckManager.getInstance().checkLogin();
        }
    }

    /**
     * Confirming the switch-account dialog dismisses it, opens LoginNewActivity with a fade
     * transition, and finishes this screen so back does not return to it.
     */
    private void showMoreLoginDialog() {
        CommonDialog dialog = new CommonDialog(ReLoginActivity.this);
        dialog.setIconResource(R.drawable.ico_exit_login);
        dialog.setTitleResource(R.string.string_ReLogin_ChangeAccountTitle);
        dialog.showCancelButton();
        dialog.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissIfShowing();
                jumpToActivityPlain(LoginNewActivity.class);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.id_btn_relogin_phone: {
                // Code Login
                Bundle bundle = new Bundle();
                // The stored mobile number is passed as "account", with "phone_login" false.
                // Unlike the dialog path, this screen is not finished.
                bundle.putString("account", UserInfoStore.getInstance().getUser().getMobile());
                bundle.putBoolean("phone_login", false);
                jumpToActivityWithBundle(LoginNewActivity.class, bundle);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
            break;
            case R.id.id_btn_relogin_face: {
                // FaceLogin
                onFaceLoginClick();
            }
            break;
            case R.id.id_tv_more_login:
                showMoreLoginDialog();
                break;
            case R.id.go_exp:
                startActivity(new Intent(this, CarControlExperienceActivity.class));
                break;
        }
    }


    @Override
    public void onFaceScanData(Bundle mBundle) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_relogin);
        initViews();
    }

    @Override
    public void onLoginError() {

    }

    @Override
    public void onLoginCancel() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on ACTION_DOWN and returns true, so the default back handling never
        // runs here.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            exitApp();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0) {
            int grantResult = grantResults[0];
        }
    }

    /**
     * The name is refreshed on every resume. With no stored user the label becomes empty,
     * otherwise it shows the mobile number formatted by DateUtils.formatMobile.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String show = "";
        if (UserInfoStore.getInstance().getUser() == null) {
        } else {
            show = DateUtils.formatMobile(UserInfoStore.getInstance().getUser().getMobile());
        }
        userNameView.setText(show);

    }

    /**
     * The callback may arrive off the main thread, so the jump home and finish() are posted to the
     * UI thread.
     */
    @Override
    public void onLoginSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                jumpToActivityWithFlags(LoginCheckManager.getInstance().getHomeClass(), FlagValues.getDefaultFlags());
                finish();
            }
        });

    }

    private void onFaceLoginSkipped() {
    }

}
