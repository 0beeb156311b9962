/*
 * Shows the member screen: a menu list, a header, a car picture and entries for settings and
 * customer service. onCreate sets the layout, then the title bar, then looks up the views.
 * onResume fills in the masked mobile number and reloads the car picture every time the screen
 * comes back to the front. The activity itself is the click listener for the header, car picture,
 * settings and service views, so all of their taps arrive in onClick. Leaving through the title
 * bar icon or the hardware back key both go through closeWithAnimation.
 */
package com.zalvolio.sitech.module.member;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.talririx.library.common.view.CommonDialog;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.adapter.MemberMenuAdapter;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.setting.SettingMainActivity;
import com.zalvolio.sitech.util.DateUtils;
import com.zalvolio.sitech.util.StatusBarUtils;
import app.session.UserInfoStore;

/**
 * module：我的
 */

public class MemberActivity extends BaseActivity {
    /**
     * These views are found in initViews. onCreate runs that before onResume first writes to them.
     */
    TextView memberNameView;
    ImageView carImageView;
    LinearLayout headerLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_member);
        StatusBarUtils.setStatusBarTranslucent(this);
        initTitleBar();
        initViews();
    }

    /**
     * overridePendingTransition must follow finish() directly, or the right_in/left_out pair is
     * not used for this close.
     */
    private void closeWithAnimation() {
        this.finish();
        this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }


    private void initViews() {
        ListView mainMenu = this.findViewById(R.id.id_lv_main_menu);
        mainMenu.setAdapter(new MemberMenuAdapter(this));
        mainMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        headerLayout = this.findViewById(R.id.id_linear_member_header_content);
        // Passing the activity sends the tap to onClick below. Ids with no case there, such as
        // this header and the car image, reach only super.onClick.
        headerLayout.setOnClickListener(this);
        carImageView = this.findViewById(R.id.id_img_right_car_view);
        carImageView.setOnClickListener(this);
        memberNameView = this.findViewById(R.id.id_tv_member_name);
        TextView settingView = findViewById(R.id.id_tv_menu_Setting);
        TextView customServiceView = findViewById(R.id.id_tv_menu_CustomService);
        settingView.setOnClickListener(this);
        customServiceView.setOnClickListener(this);
    }


    private void initTitleBar() {
        initToolbar();
        // Alpha 0 hides the title text but keeps the bar, so the back icon still works.
        titleBar.setTitleAlpha(0);
        titleBar.setShadowVisible(false);
        titleBar.setLeftIcon(R.drawable.ico_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWithAnimation();
            }
        });
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.id_tv_menu_Setting:
                launchActivity(SettingMainActivity.class);
                break;
            case R.id.id_tv_menu_CustomService:
                CommonDialog dialog = new CommonDialog(this);
                // This is the same literal that goes into the tel: URI below, so the two must be
                // changed together.
                dialog.setContentText("4001234567");
                dialog.showCancelButton();
                dialog.setOkButton("呼叫", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_DIAL only opens the dialer with the number filled in and does not
                        // place the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(String.format("tel:%s", "4001234567")));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MemberActivity.this.startActivity(intent);
                        dialog.dismissIfShowing();
                    }
                });
                dialog.show();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the press is handled. Returning true consumes the key, so the default back handling
        // does not finish the activity a second time.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            closeWithAnimation();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on each resume, so a changed mobile number in UserInfoStore shows up after
        // returning from another screen.
        this.memberNameView.setText(DateUtils.maskMobile(UserInfoStore.getInstance().getUser().getMobile()));
        // Glide plays no transition on a memory-cache hit. Skipping the memory cache lets the
        // bottom_up animation run on every resume.
        com.bumptech.glide.Glide.with(this)
                .load(R.drawable.car_top)
                .skipMemoryCache(true)
                .fitCenter()
                .transition(com.bumptech.glide.GenericTransitionOptions.with(R.anim.bottom_up))
                .into(carImageView);
    }

}
