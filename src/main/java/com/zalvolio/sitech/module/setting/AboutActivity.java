/*
 * Shows the about screen: it sets up a translucent status bar and a title bar whose back arrow
 * closes the screen, makes this activity the click listener for the logo and two rows, and fills
 * the version label from PhoneUtils.getAppVersion(). Clicks reach onClick, which first passes them
 * to BaseActivity; the logo case does nothing more here.
 */
package com.zalvolio.sitech.module.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.util.StatusBarUtils;

import common.PhoneUtils;

/**   
 * 关于我们界面
 */

public class AboutActivity extends BaseActivity {

	/**
	 * Counter of logo taps; onResume sets it back to zero each time the screen returns to the
	 * front.
	 */
	private int tapCount = 0;
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.id_img_logo:
		
				break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		
		initTitleBar();
		initViews();
	}

	private void initTitleBar() {
		StatusBarUtils.setTranslucent(this);
		StatusBarUtils.initStatusBar(this);
		titleBar
				.setTitleRes(R.string.string_version_info_Title);
		titleBar
		.setLeftBackListener((View view) -> onBackClick(view));
	}

	private void onBackClick(View view) {
		finish();
	}

	private void initViews() {
		findViewById(R.id.id_img_logo).setOnClickListener(this);

		RelativeLayout relativeCheckUpgrade = findViewById(
				R.id.id_relative_about_custom_service);
		relativeCheckUpgrade.setOnClickListener(this);

		RelativeLayout relativeScore = findViewById(R.id.id_relative_about_score);
		relativeScore.setOnClickListener(this);
		
		// 应用版本
		TextView mTextViewAppVersion = findViewById(R.id.id_tv_appVersion);
		// The version from PhoneUtils is put into the format string resource as its argument.
		mTextViewAppVersion.setText(getString(R.string.string_About_AppVersion,
				PhoneUtils.getAppVersion()));
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		tapCount = 0;
	}
	
	
}
