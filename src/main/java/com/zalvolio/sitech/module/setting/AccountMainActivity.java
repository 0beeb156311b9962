/*
 * Runs the account and security screen, where rows for real-name certification, face login, a
 * payment switch, password, email and phone number all route through one onClick. Each time the
 * screen comes to the front, onResume reloads certification and face-login state from
 * UserInfoStore, refreshes labels and icons, and asks the server for the payment switch state.
 * Server calls return through ResultCallback and move to the UI thread before changing views.
 * Face-login changes are written back to the stored user and saved, while the payment state is
 * kept only in payEnabled.
 */
package com.zalvolio.sitech.module.setting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.talririx.library.common.view.CommonDialog;
import cn.talririx.library.common.view.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.BaseBean;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.login.EmailInfoActivity;
import com.zalvolio.sitech.module.login.SetPasswordActivity;
import com.zalvolio.sitech.module.web.CMBWebActivity;
import com.zalvolio.sitech.util.GsonUtils;
import com.zalvolio.sitech.util.ImageUtils;
import com.zalvolio.sitech.util.StatusBarUtils;

import app.api.MainApi;
import app.api.SecurityApi;
import app.http.HttpResult;
import app.session.UserInfoStore;

import analytics.events.TraceReporter;

import pay.PayParams;

import app.util2.Logger2;

import common.ResultCallback;

/**   
 * 账号与安全
 * 
 */

public class AccountMainActivity extends BaseActivity {

	/*** 个人实名认证状态的文本标签 */
	private TextView tvCertStatus = null;
	
	private TextView tvEmailTip;
	/*** 个人实名认证状态图标 */
	private ImageView ivCertStatus = null;
	
	private TextView tvPwdTip;

	/**
	 * Modes sent to MainApi.requestCmbPayment: MODE_OPEN starts the web payment flow, while
	 * MODE_QUERY and MODE_CLOSE return a boolean under "data" that handlePayResult turns into
	 * payEnabled.
	 */
	private static final int MODE_OPEN = 0;
	private static final int MODE_QUERY = 1;
    private static final int MODE_CLOSE = -1;
	/*** 实名认证状态 */
	private boolean certified = false;
	/*** 人脸识别登录状态 */
	private boolean faceLoginEnabled = false;
	
	/**
	 * Toggle icon for face login, redrawn by refreshFaceLoginStatus from faceLoginEnabled.
	 */
	private ImageView ivFaceLoginStatus = null;

	/**
	 * Toggle icon for the payment switch; tapping it is what flips the switch.
	 */
	private ImageView ivPayStatus = null;

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.id_img_cert_status: // 未实名认证提示图标点击事件
		case R.id.id_relative_account_certification: // 实名认证按钮点击事件
		case R.id.id_tv_cert_status:
			TraceReporter.reportClick(AccountMainActivity.class,
                    "setting_account_realname identification");
			// certified decides the target: a certified user sees the result screen, and anyone
			// else sees the form.
			jumpToActivityPlain(certified ? AccountCertificationResultActivity.class
					: AccountCertificationActivity.class);
			break;
		case R.id.id_relative_account_facelogin:
			// Face login can be turned on only after certification; otherwise a dialog offers to
			// open the certification form. When face login is already on, the tap goes to
			// startFaceLogin, and its success turns face login off.
			if (!faceLoginEnabled) {
				if (!certified) {
					showNoNameDialog();
				} else {
					openFaceLogin();
				}
			} else {
				startFaceLogin();
			}
			
			break;
		case R.id.id_relative_phone_st:
			jumpToActivityPlain(ChangeMobileActivity.class);
			break;
		case R.id.switch_pay:
			// The request is sent with the mode opposite to the current payEnabled; the switch
			// icon changes only after the server replies.
			if (payEnabled){
				updatePaySwitch(MODE_CLOSE);
			} else {
				updatePaySwitch(MODE_OPEN);
			}
			TraceReporter.reportClick(AccountMainActivity.class,
                    "setting_account_freesecret");
			break;
		case R.id.id_relative_pwd_st:
			Bundle bundle = new Bundle();
			// The type extra tells SetPasswordActivity whether a password already exists.
			if (UserInfoStore.getInstance().getUser().isPasswordInit()) {
				bundle.putString("type", "type_change_pwd");
			} else {
				bundle.putString("type", "type_set_pwd");
			}
			jumpToActivityWithBundle(SetPasswordActivity.class,
					bundle);
			TraceReporter.reportClick(AccountMainActivity.class,
                    "setting_account_altersecret");
			break;
		case R.id.id_relative_email_st:
			jumpToActivityPlain(EmailInfoActivity.class);
		default:
			break;
		}
	}
	
	private void openFaceLogin() {
		// On a 200 reply, setFaceLogin(true) turns face login on in the local flag and the stored
		// user. Any other code shows the server message in a toast, and a failed request shows a
		// fixed service-error toast.
		SecurityApi.openFaceVerify("Type_OpenFaceLogin", new ResultCallback() {
			@Override
			public void onSuccess(Object successObj) {
				if (successObj instanceof HttpResult) {
					HttpResult httpResult = (HttpResult) successObj;
					BaseBean bean = GsonUtils.fromJson(httpResult.getResponseText(), BaseBean.class);
					if (httpResult.getCode() != 200) {
						// 业务异常
						runOnUiThread(() -> showMessage(bean));
						return;
					}
					runOnUiThread(() -> enableFaceLogin());
				}
			}

			private void showMessage(BaseBean bean) {
				ToastUtils.showText(AccountMainActivity.this, bean.getMessage());
			}
			
			private void enableFaceLogin() {
				setFaceLogin(true);
			}

			@Override
			public void onFailure(Object failObj) {
				super.onFailure(failObj);
				// 服务异常
				runOnUiThread(() -> showServiceError());
			}

			private void showServiceError() {
				ToastUtils.showText(AccountMainActivity.this, "服务异常");
			}
		});
	}

	private void startFaceLogin() {
		// Same reply handling as openFaceLogin, except that a 200 reply turns face login off.
		SecurityApi.initFaceVerify("Type_FaceLogin", new ResultCallback() {
			@Override
			public void onSuccess(Object successObj) {
				if (successObj instanceof HttpResult) {
					HttpResult httpResult = (HttpResult) successObj;
					BaseBean bean = GsonUtils.fromJson(httpResult.getResponseText(), BaseBean.class);
					if (httpResult.getCode() != 200) {
						// 业务异常
						runOnUiThread(() -> showMessage(bean));
						return;
					}
					runOnUiThread(() -> disableFaceLogin());
				}
			}

			private void showMessage(BaseBean bean) {
				ToastUtils.showText(AccountMainActivity.this, bean.getMessage());
			}
			
			private void disableFaceLogin() {
				setFaceLogin(false);
			}

			@Override
			public void onFailure(Object failObj) {
				super.onFailure(failObj);
				// 服务异常
				runOnUiThread(() -> showServiceError());
			}

			private void showServiceError() {
				ToastUtils.showText(AccountMainActivity.this, "服务异常");
			}
		});
	}
	
	/**
	 * Last payment state confirmed by the server; onClick reads it to pick MODE_OPEN or
	 * MODE_CLOSE.
	 */
	boolean payEnabled = false;
	private void updatePaySwitch(int mode){
		// Stays shown until the reply handler or the failure handler hides it.
		showLoading2();
		MainApi.requestCmbPayment(mode, new ResultCallback() {
			@Override
			public void onSuccess(Object successObj) {
				if (successObj instanceof HttpResult) {
					runOnUiThread(() -> handlePayResult(successObj, mode));
				}
			}

			private void handlePayResult(Object successObj , int mode) {
				hideLoading2();
				HttpResult httpResult = (HttpResult) successObj;
				if (httpResult.getCode() == 200) {
					// Example: after MODE_CLOSE, a "data" of true gives payEnabled false and the
					// closed icon; after MODE_QUERY, the value is used as it is. A non-200 code
					// only hides the loading indicator.
					if (mode != MODE_OPEN){
						boolean enabled = httpResult.optBoolean("data", false);
						payEnabled = mode == MODE_CLOSE ? !enabled :  enabled;

						ImageUtils.loadResourceImageMode(AccountMainActivity.this, payEnabled ? R.drawable.ico_menu_open : R.drawable.ico_menu_close, ivPayStatus,false);
					} else {
						// MODE_OPEN returns a JSON object. The jsonRequestData value inside its
						// getwayBody is sent to CMBWebActivity as the body "jsonRequestData=...",
						// and getwayUrl is stored in PayParams as the return URL. payEnabled is
						// not changed here; the next onResume query reads the new state.
						JSONObject jsonObject = JSON.parseObject(httpResult.optString("data"));
						String body = String.format("jsonRequestData=%s",JSON.parseObject(jsonObject.get("getwayBody").toString()).get("jsonRequestData").toString());
						PayParams.getInstance().setReturnUrl(jsonObject.getString("getwayUrl"));
						Intent intent = new Intent(AccountMainActivity.this, CMBWebActivity.class);
						intent.putExtra("body", body);
						startActivity(intent);
					}

				}
			}

			@Override
			public void onFailure(Object failObj) {
				super.onFailure(failObj);
				// 服务异常
				runOnUiThread(() -> showNetworkError());
			}

			private void showNetworkError() {
				hideLoading2();
				ToastUtils.showText(AccountMainActivity.this, getString(R.string.network_error1));
			}
		});
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_main);
		
		StatusBarUtils.initStatusBar(this);
		
		initTitleBar();
		initViews();
	}
	
	private void initViews() {
		// 实名认证
		RelativeLayout relativeCertification = findViewById(
				R.id.id_relative_account_certification);
		ivCertStatus = findViewById(R.id.id_img_cert_status);
		tvCertStatus = findViewById(R.id.id_tv_cert_status);
		tvEmailTip = findViewById(R.id.tip_email);

		ivCertStatus.setOnClickListener(this);
		tvCertStatus.setOnClickListener(this);
		relativeCertification.setOnClickListener(this);

		findViewById(R.id.id_relative_email_st).setOnClickListener(this);

		// 脸控登录
		RelativeLayout relativeFaceLogin = findViewById(
				R.id.id_relative_account_facelogin);
		relativeFaceLogin.setOnClickListener(this);
		ivFaceLoginStatus = findViewById(R.id.id_img_face_login_status);
		ivPayStatus = findViewById(R.id.switch_pay);
		ivPayStatus.setOnClickListener(this);
		
		findViewById(R.id.id_relative_pwd_st).setOnClickListener(this);
		tvPwdTip = findViewById(R.id.tip_pwd);
		
		// 手机号
		findViewById(R.id.id_relative_phone_st).setOnClickListener(this);
	}

	private void initTitleBar() {
		titleBar
				.setTitleRes(R.string.string_AccountSafe_Title);
		titleBar
				.setLeftBackListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						finish();
					}
				});
	}

	private void showNoNameDialog() {
		final CommonDialog dialog = new CommonDialog(this);
		dialog.setTitleResource(R.string.string_AccountSafe_Dialog_NoName_Title);
		dialog.setContentResource(R.string.string_AccountSafe_Dialog_NoName_Content);
		dialog.showCancelButton();
		// The dialog is passed to the handler so it can be dismissed after the jump to the
		// certification form.
		dialog.setOkClickListener((View v) -> onCertDialogConfirm(dialog, v));
		dialog.show();
	}
	
	private void onCertDialogConfirm(CommonDialog dialog, View view) {
		// 实名认证
		jumpToActivityPlain(AccountCertificationActivity.class);
		dialog.dismissIfShowing();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A missing user or any error while reading it counts as not certified, instead of
		// crashing the screen.
		try {
			certified = UserInfoStore.getInstance().getUser().isAuthInit();
		} catch (Exception exception) {
			Logger2.printException(exception);
			certified = false;
		}
		tvCertStatus.setText(certified ? R.string.string_AccountSafe_Name
				: R.string.string_AccountSafe_NoName);
		// The warning icon shows only while the user is uncertified; INVISIBLE keeps its space in
		// the layout.
		ivCertStatus.setVisibility(certified ? View.INVISIBLE : View.VISIBLE);
		updateTextState(tvCertStatus, certified);
		
		refreshFaceLoginStatus();
		// Querying on every resume means a change made while away from this screen shows up on
		// return.
		updatePaySwitch(MODE_QUERY);
		tvPwdTip.setText(getString(UserInfoStore.getInstance().getUser().isPasswordInit() ? R.string.tip_change_pwd :R.string.tip_set_pwd));
		tvEmailTip.setText(UserInfoStore.getInstance().getUser().isEmailVerified() ? "修改邮箱" : "邮箱");
	}

	private void refreshFaceLoginStatus() {
		try {
			faceLoginEnabled = UserInfoStore.getInstance().getUser().isFaceInit();
		} catch (Exception exception) {
			Logger2.printException(exception);
			faceLoginEnabled = false;
		}
		ImageUtils.loadResourceImageMode(this, faceLoginEnabled ? R.drawable.ico_menu_open : R.drawable.ico_menu_close, ivFaceLoginStatus, false);;
	}
	
	/**
	 * Updates the field, the stored user and its saved copy, then redraws the icon.
	 * refreshFaceLoginStatus reads the value again from the store, so the field and the store must
	 * agree.
	 */
	private void setFaceLogin(boolean isOpen) {
		faceLoginEnabled = isOpen;
		UserInfoStore.getInstance().getUser().setFaceInit(isOpen);
		UserInfoStore.getInstance().saveCurrentUser();
		refreshFaceLoginStatus();
	}

	/**
	 * 更新文字颜色和透明度
	 */
	private void updateTextState(TextView tv, boolean positive) {
		// Certified text uses the colorMainBg resource at 0.4 alpha; uncertified text uses a fixed
		// hex color at 0.7 alpha.
		tv.setTextColor(positive ?
				this.getResources().getColor(R.color.colorMainBg) :
					Color.parseColor("#EC6351"));
		tv.setAlpha(positive ? 0.4F : 0.7F);
	}
}
