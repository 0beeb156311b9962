/*
 * Hosts ServiceFragment in a screen titled "服务". It reuses the activity_web layout and makes that
 * layout's toolbar root visible. It sets the back arrow to finish the activity and gives the title
 * bar the main blue background. It then places the fragment into the id_mainWeb container through
 * FragmentUtils.
 */
package com.zalvolio.sitech.module.service;

import android.os.Bundle;
import android.view.View;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.fragment.ServiceFragment;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.util.FragmentUtils;
import com.zalvolio.sitech.util.StatusBarUtils;

public class ServiceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        StatusBarUtils.initStatusBar(this);
        initBaseView();
        initToolbar();
        findViewById(R.id.root_toolbar).setVisibility(View.VISIBLE);
        titleBar.setLeftBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setTitleText("服务");
        titleBar.setBackgroundRes(R.color.colorMainBlueBg);
        FragmentUtils.replaceFragmentOptions(this, R.id.id_mainWeb, ServiceFragment.getInstance(), null, false);
    }
}
