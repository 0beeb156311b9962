package com.zalvolio.sitech.module.web;

import android.graphics.Color;
import android.os.Bundle;

import com.zalvolio.sitech.fragment.WebFragment;
import com.zalvolio.sitech.module.MessageEvent.MessageEvent;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.util.FragmentUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows a web page in WebFragment. The intent extras ("openUrl", "token", "title", ...) become the
 * fragment's arguments.
 */
public class WebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        // The page's back icon closes this screen.
        args.putBoolean("need_finish_page", true);
        FragmentUtils.addFragmentWithArgs(this, android.R.id.content, new WebFragment(), args);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The page sets its bar colour; the status bar follows it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if ("type_color_update".equals(event.getTag())) {
            String color = (String) event.getData();
            try {
                getWindow().setStatusBarColor(color != null && color.length() < 8 ? Color.parseColor(color) : Color.TRANSPARENT);
            } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        }
    }
}
