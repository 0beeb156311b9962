/*
 * Drives the car-control security screen, which has three controls: a vehicle-face verification
 * switch, a numeric password entry and, on devices that support it, a fingerprint switch. Face and
 * numeric-password state are read again from the shared UserInfoStore user on every resume.
 * Fingerprint state is read once at creation and is then kept in a field and a preference. Face
 * switching calls SecurityApi and writes the result back to the user store on the UI thread.
 * Numeric-password clicks go through SMS validation, and a successful face-scan event from
 * EventBus routes to the new-password or old-password screen.
 */
package com.zalvolio.sitech.module.setting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.api.SecurityApi;
import app.http.HttpResult;
import app.session.UserInfoStore;
import analytics.events.TraceReporter;

import cn.talririx.library.common.view.CommonDialog;
import cn.talririx.library.common.view.ToastUtils;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.BaseBean;
import com.zalvolio.sitech.model.bean.Credentials;
import com.zalvolio.sitech.module.MessageEvent.FaceMessageEvent;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.login.MessageValidateActivity;
import com.zalvolio.sitech.net.config.ApiConfig;
import com.zalvolio.sitech.util.DateUtils;
import com.zalvolio.sitech.util.FingerprintAuth;
import com.zalvolio.sitech.util.GsonUtils;
import com.zalvolio.sitech.util.ImageUtils;
import com.zalvolio.sitech.util.StatusBarUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import common.PreferenceHelper;
import common.ResultCallback;
import app.util2.Logger2;

public class CarControlMainActivity extends BaseActivity {

    /**
     * Used both as the startActivityForResult request code and as an extra telling
     * MessageValidateActivity to set a password; it also selects its own SMS template id.
     */
    public static final int REQUEST_SET_PASSWORD = 1100;

    /**
     * Same double use as REQUEST_SET_PASSWORD, but for changing an existing numeric password, with
     * a different template id.
     */
    public static final int REQUEST_MODIFY_PASSWORD = 1101;

    private LinearLayout numberPwdLayout = null;

    private RelativeLayout fingerprintLayout = null;

    private TextView pwdTipText = null;

    // 车脸密码状态图标
    private ImageView facePwdStatus = null;
    private ImageView numberPwdArrow = null;
    private View modifySplitView = null;
    private ImageView fingerprintStatus;
    private TextView agreementText;

    /**
     * Copy of the user's vehicle-face flag, reloaded by refreshFacePwdStatus; onClick uses it to
     * choose between closing and opening.
     */
    private boolean vehicleFaceEnabled = false;

    private boolean numberPwdSet = false;

    /**
     * Fingerprint switch state. It is read from FingerprintAuth only when the device supports
     * fingerprints, so otherwise it stays false.
     */
    private boolean fingerprintEnabled = false;

    /**
     * True from onCreate until onDestroy; being static, it is shared by every instance of this
     * activity.
     */
    public static boolean isActive = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_control_main);
        StatusBarUtils.initStatusBar(this);
        initTitleBar();
        initViews();

        // onMessageEvent receives face-scan results only while registered, so this pairs with the
        // unregister call in onDestroy.
        EventBus.getDefault().register(this);
        isActive = true;
    }

    private void initTitleBar() {
        titleBar.setTitle(R.string.string_CarControlPwd_Title);
        titleBar.setLeftBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initViews() {
        RelativeLayout fecePwdLayout = findViewById(R.id.id_relative_fece_pwd);
        fecePwdLayout.setOnClickListener(this);
        facePwdStatus = findViewById(R.id.id_img_face_pwd_status);
        facePwdStatus.setOnClickListener(this);
        numberPwdLayout = findViewById(R.id.id_relative_number_pwd);
        pwdTipText = findViewById(R.id.car_pwd_tip);
        // The label is chosen at creation and updated again by refreshNumberPwdStatus on resume.
        pwdTipText.setText(UserInfoStore.getInstance().getUser().isSecurityInit() ? "修改数字密码" : "设置数字密码");
        numberPwdLayout.setOnClickListener(this);
        numberPwdArrow = findViewById(R.id.id_img_number_pwd_togo);
        fingerprintLayout = findViewById(R.id.rl_car_control_fingerprint);
        fingerprintStatus = findViewById(R.id.iv_car_control_fingerprint);
        agreementText = findViewById(R.id.tv_car_control_agreement);
        fingerprintStatus.setOnClickListener(this);
        modifySplitView = findViewById(R.id.id_view_modify_split);
        // Must run after fingerprintLayout, fingerprintStatus and agreementText are looked up,
        // because it writes to all three.
        initFingerprintSection();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        isActive = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both refreshes re-read the user store, so changes made through SMS validation or the
        // password screens show up when this screen returns to the foreground.
        refreshFacePwdStatus();
        refreshNumberPwdStatus();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.id_relative_fece_pwd:
            case R.id.id_img_face_pwd_status:
                // The face row and its icon share one handler. An enabled switch is closed at
                // once. Enabling first requires real-name authentication (isAuthInit); without it,
                // a dialog points to AccountCertificationActivity.
                if (vehicleFaceEnabled) {
                    closeFacePwd();
                    TraceReporter.reportClick(CarControlMainActivity.class, "face detection_close");
                } else {
                    if (!UserInfoStore.getInstance().getUser().isAuthInit()) {
                        showNoNameDialog();
                    } else {
                        openFacePwd();
                    }
                }
                break;
            case R.id.id_relative_number_pwd:
                // Both branches start SMS validation; only the request code differs, and it
                // selects the template id and tells the next screen whether to set or modify.
                if (!UserInfoStore.getInstance().getUser().isSecurityInit()) {
                    startMessageValidate(REQUEST_SET_PASSWORD);
                } else {
                    startMessageValidate(REQUEST_MODIFY_PASSWORD);
                    TraceReporter.reportClick(CarControlMainActivity.class, "Car control secret_alter number secret");
                }
                break;
            case R.id.iv_car_control_fingerprint:
                onFingerprintSwitchClick();
                break;
            default:
                break;
        }
    }

    /**
     * 开启车脸密码
     */
    private void openFacePwd() {
        // A success object that is not an HttpResult is ignored and leaves the switch unchanged.
        // On code 200 the user's face flag is set and saved before refreshFacePwdStatus re-reads
        // it, so the icon turns on.
        SecurityApi.openFaceVerify("Type_OpenFacePwd", new ResultCallback() {
            @Override
            public void onFailure(Object failObj) {
                super.onFailure(failObj);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showText(CarControlMainActivity.this, getString(R.string.network_error1));
                    }
                });
            }

            @Override
            public void onSuccess(Object successObj) {
                if (successObj instanceof HttpResult) {
                    final HttpResult result = (HttpResult) successObj;
                    // The body is parsed before the code check so that the error branch can toast
                    // the server's message.
                    BaseBean bean = GsonUtils.fromJson(result.getResponseText(), BaseBean.class);
                    if (result.getCode() != 200) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showText(CarControlMainActivity.this, bean.getMessage());
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UserInfoStore.getInstance().getUser().setVehicleFaceInit(true);
                                UserInfoStore.getInstance().saveCurrentUser();
                                refreshFacePwdStatus();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 关闭车脸密码
     */
    private void closeFacePwd() {
        // Closing goes through initFaceVerify. On 200, onPwdTypeVerified clears and saves the
        // flag; on any other code, the result's message field is toasted.
        SecurityApi.initFaceVerify("Type_FacePwd", new ResultCallback() {
            @Override
            public void onFailure(Object failObj) {
                super.onFailure(failObj);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showText(CarControlMainActivity.this, getString(R.string.network_error1));
                    }
                });
            }

            @Override
            public void onSuccess(Object successObj) {
                if (successObj instanceof HttpResult) {
                    final HttpResult result = (HttpResult) successObj;
                    if (result.getCode() != 200) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showText(CarControlMainActivity.this, result.optString("message"));
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onPwdTypeVerified("FacePwd");
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Reads the flag from the store rather than trusting the field, so each call resynchronises
     * both the field and the icon.
     */
    private void refreshFacePwdStatus() {
        vehicleFaceEnabled = UserInfoStore.getInstance().getUser().isVehicleFaceInit();
        int imgResId = vehicleFaceEnabled ? R.drawable.ico_menu_open : R.drawable.ico_menu_close;
        ImageUtils.loadResourceImageMode(this, imgResId, facePwdStatus, false);
    }

    /**
     * Unlike the face icon, this draws only from the field, so callers must update
     * fingerprintEnabled first.
     */
    private void refreshFingerprintStatus() {
        int imgResId = fingerprintEnabled ? R.drawable.ico_menu_open : R.drawable.ico_menu_close;
        ImageUtils.loadResourceImageMode(this, imgResId, fingerprintStatus, false);
    }

    /**
     * 更新数字密码开启关闭状态
     */
    private void refreshNumberPwdStatus() {
        numberPwdSet = UserInfoStore.getInstance().getUser().isSecurityInit();
        pwdTipText.setText(numberPwdSet ? "修改数字密码" : "设置数字密码");
        // When a password is set, the split view shows and the arrow hides; when none is set, the
        // reverse.
        if (numberPwdSet) {
            modifySplitView.setVisibility(View.VISIBLE);
            numberPwdArrow.setVisibility(View.GONE);
        } else {
            modifySplitView.setVisibility(View.GONE);
            numberPwdArrow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 19 is handled here, which is the code onFingerprintSwitchClick passes
        // to VerifyIdentityActivity. Numeric-password results need no handling because onResume
        // re-reads the store.
        switch (requestCode) {
            case 19:
                if (data == null) {
                    return;
                }
                Credentials credentialsBean = (Credentials) data.getSerializableExtra("CredentialsBean");
                // The switch turns on only when the result carries a non-empty client credential;
                // a result without one leaves it off.
                if (credentialsBean != null && !TextUtils.isEmpty(credentialsBean.getClientCredential())) {
                    //开启凭证时，更新客户端凭证
                    PreferenceHelper.putString(CarControlMainActivity.this, "SP_FINTERPRINT_CLIENTCREDENTIAL", credentialsBean.getClientCredential());
                    ToastUtils.showText(CarControlMainActivity.this, getString(R.string.toast_open_verify_identity));
                    setFingerprintEnabled(true);
                }
                break;
        }
    }

    /**
     * 跳转短信验证码校验页面
     */
    private void startMessageValidate(int typeCode) {
        Intent intent = new Intent(this, MessageValidateActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("type", "type_car_control_number_password");
        bundle.putString("mobile", UserInfoStore.getInstance().getUser().getMobile());
        bundle.putInt("type_car_control_number_password", typeCode);

        // Only the two request constants map to a template id; any other code would send none.
        switch (typeCode) {
            case REQUEST_SET_PASSWORD:
                bundle.putString("sms_template_id", "SID002");
                break;
            case REQUEST_MODIFY_PASSWORD:
                bundle.putString("sms_template_id", "SID004");
                break;
        }

        intent.putExtras(bundle);
        // typeCode doubles as the request code, so the set and modify flows return under different
        // codes.
        startActivityForResult(intent, typeCode);
    }

    /**
     * 关闭对应验证方式后更新状态
     */
    private void onPwdTypeVerified(String pwdType) {
        // Each case updates the field, then the shared user, then the saved copy, and then
        // refreshes the view. Exceptions are logged so that a failing store write does not crash
        // the UI callback.
        switch (pwdType) {
            case "FacePwd":
                try {
                    vehicleFaceEnabled = false;
                    UserInfoStore.getInstance().getUser().setVehicleFaceInit(vehicleFaceEnabled);
                    UserInfoStore.getInstance().saveCurrentUser();
                    refreshFacePwdStatus();
                } catch (Exception e) {
                    Logger2.logException(e);
                }
                break;
            case "NumberPwd":
                try {
                    numberPwdSet = false;
                    UserInfoStore.getInstance().getUser().setSecurityInit(numberPwdSet);
                    UserInfoStore.getInstance().saveCurrentUser();
                    refreshNumberPwdStatus();
                } catch (Exception e) {
                    Logger2.logException(e);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the main thread because it starts activities. For the face-scan tag, true data opens
     * CarNumberPasswordActivity when no numeric password exists yet, or
     * CarNumberOldPasswordActivity to enter the current one first. Any other data shows the
     * event's error message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FaceMessageEvent event) {
        if ("type_face_scan_result".equals(event.getTag())) {
            if (event.getData() instanceof Boolean && (Boolean) event.getData()) {
                if (!UserInfoStore.getInstance().getUser().isSecurityInit()) {
                    jumpToActivityPlain(CarNumberPasswordActivity.class);
                } else {
                    jumpToActivityPlain(CarNumberOldPasswordActivity.class);
                }
            } else {
                ToastUtils.showText(this, event.getErrorMessage());
            }
        }
    }

    /**
     * 提示用户进行实名认证
     */
    private void showNoNameDialog() {
        CommonDialog dialog = new CommonDialog(this);
        dialog.setTitleResource(R.string.string_AccountSafe_Dialog_NoName_Title);
        dialog.setContentResource(R.string.string_AccountSafe_Dialog_NoName_Content);
        dialog.showCancelButton();
        dialog.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumpToActivityPlain(AccountCertificationActivity.class);
                dialog.dismissIfShowing();
            }
        });
        dialog.show();
    }


    /**
     * 初始化指纹密码区域
     */
    private void initFingerprintSection() {
        // When fingerprint is unsupported, the section is hidden and the method returns before
        // reading any state, so fingerprintEnabled stays false and the agreement link is never
        // built.
        boolean fingerprintIsSupported = FingerprintAuth.instance.isSupported();
        fingerprintLayout.setVisibility(fingerprintIsSupported ? View.VISIBLE : View.GONE);
        if (!fingerprintIsSupported) {
            return;
        }
        fingerprintEnabled = FingerprintAuth.instance.isFingerprintOpened();
        refreshFingerprintStatus();
        // LinkMovementMethod lets the ClickableSpan receive taps; the transparent highlight keeps
        // the tapped span from being tinted.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setHighlightColor(Color.TRANSPARENT);
        String agreement = getString(R.string.string_car_control_agreement);
        // The clickable range runs from offset 28 to the end of the agreement string, coloured
        // with color_tip and not underlined; tapping it opens the agreement URL.
        agreementText.setText(DateUtils.buildClickableText(getString(R.string.string_car_control_agreement), new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openUrl(ApiConfig.CAR_CONTROL_AGREEMENT_URL);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, 28, agreement.length(), getResources().getColor(R.color.color_tip)));
    }

    private void onFingerprintSwitchClick() {
        // Without enrolled fingerprints, the switch can be neither turned on nor off; a custom
        // toast view is shown instead.
        if (!FingerprintAuth.instance.hasEnrolledFingerprints()) {
            ToastUtils.showView(this, LayoutInflater.from(this).inflate(R.layout.custom_toast_fingerprint, null));
            return;
        }
        if (fingerprintEnabled) {
            showCloseIdentityDialog();
        } else {
            // Request code 19 must match the case in onActivityResult, which is where the switch
            // is actually enabled.
            VerifyIdentityActivity.Companion.start(this, 19);
        }
    }

    private void showCloseIdentityDialog() {
        CommonDialog dialog = new CommonDialog(this);
        dialog.setContentResourceWithPadding(R.string.dialog_close_verify_identity, 20);
        dialog.showCancelButton();
        dialog.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastUtils.showText(CarControlMainActivity.this, getString(R.string.toast_close_verify_identity));
                // Turning fingerprint off needs only this confirmation; no verification screen is
                // opened.
                setFingerprintEnabled(false);
                dialog.dismissIfShowing();
            }
        });
        dialog.show();
    }

    /**
     * Keeps the field, the icon and the stored status preference in step; the client credential
     * preference is not touched here.
     */
    private void setFingerprintEnabled(boolean enabled) {
        fingerprintEnabled = enabled;
        refreshFingerprintStatus();
        PreferenceHelper.putBoolean(this, "SP_FINTERPRINT_STATUS", fingerprintEnabled);
    }
}
