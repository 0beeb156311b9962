/*
 * Main menu shown before any car is bound. It hides the bottom tab bar and offers an add-car entry
 * that starts MobileBindActivity for result with request code 1010. A successful result forwards
 * its extras to CarInputVinActivity. When a car-status refresh finds a control id, the screen
 * switches to MainActivity and closes. The back key is consumed after pending account requests are
 * cleared, so back never closes this screen.
 */
package com.zalvolio.sitech.module.bind;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.account.AccountKickHelper;
import app.session.UserInfoStore;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.base.BaseMainActivity;
import com.zalvolio.sitech.module.main.MainActivity;
import com.zalvolio.sitech.module.member.MemberActivity;
import com.zalvolio.sitech.module.status.CarStatusMainActivity;
import com.zalvolio.sitech.module.unknown.UnKnownActivity;
import com.zalvolio.sitech.util.StatusBarUtils;

/**
 * App主菜单页，用于进主入口/绑定车辆
 */
public class MainBindCarActivity extends BaseMainActivity {
    /**
     * Hidden in initAddCarView, but still returned as the transition container for
     * BaseMainActivity.
     */
    private LinearLayout bottomTabLayout = null;

    private void initTitleBar() {
        toolbarHelper.setStyle(0);
        toolbarHelper.setLeftVisible(false);
        toolbarHelper.getRoot().setAlpha(0.9f);
        toolbarHelper.setRightIcon(R.drawable.ico_member, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumpToActivityPlain(MemberActivity.class);
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });
    }


    private void initAddCarView() {
        LinearLayout linearAddCar = findViewById(R.id.id_linear_add_car);
        linearAddCar.setOnClickListener(this);
        bottomTabLayout = findViewById(R.id.id_linear_bottomTab);
        bottomTabLayout.setVisibility(View.GONE);
    }


    @Override
    public void onPageResumed() {
        super.onPageResumed();
    }

    @Override
    public void trackPage() {
        super.trackPage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_bind_car);
        StatusBarUtils.setStatusBar(this);

        initTitleBar();
        initAddCarView();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The tab ids route to CarStatusMainActivity for car control and to UnKnownActivity for
        // location, air control and recharge. The add-car row starts the phone-binding step.
        switch (view.getId()) {
            case R.id.id_tap_img_car_control: {
                jumpToActivityWithAnimation(CarStatusMainActivity.class);
                break;
            }
            case R.id.id_tap_img_car_location:
            case R.id.id_tap_img_car_airControl:
            case R.id.id_tap_img_car_recharge: {
                jumpToActivityWithAnimation(UnKnownActivity.class);
                break;
            }
            case R.id.id_linear_add_car: {
                startActivityForResult(new Intent(this, MobileBindActivity.class), 1010);
                break;
            }
        }
    }


    @Override
    public ViewGroup getTransitionContainer() {
        return bottomTabLayout;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A verified phone (request 1010, RESULT_OK) opens VIN entry. The returned extras go on
        // unchanged, and CarInputVinActivity reads mobile and captchaCode from them.
        if (requestCode == 1010 && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            jumpToActivityWithBundle(CarInputVinActivity.class, bundle);
        }
    }

    @Override
    public void onCarStatusRefresh() {
        super.onCarStatusRefresh();
        if (UserInfoStore.getInstance().hasControlId()) {
            jumpToActivityPlain(MainActivity.class);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a back key-down is intercepted. Returning true consumes it, so the activity stays
        // open, while all other keys go to the base class.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            AccountKickHelper.clearPendingRequests();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
