/*
 * Adds three things to the base screen: a slide-out of a container before navigating, EventBus
 * registration for the activity's whole lifetime, and default main-thread subscribers that only
 * log each event's tag. jumpToActivityWithAnimation hides the container with a bottom slide
 * lasting animDuration. After the same delay it launches the target and applies a zoom transition.
 */
package com.zalvolio.sitech.module.base;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.MessageEvent.DataMessageEvent;
import com.zalvolio.sitech.module.MessageEvent.MessageEvent;
import com.transitionseverywhere.Slide;
import com.transitionseverywhere.TransitionManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.util2.Logger2;
import common.ThreadUtils;

public class BaseMainActivity extends BaseActivity {
    public Handler mainHandler = null;
    /**
     * Used both as the slide length and as the post delay, so the launch waits until the 500 ms
     * slide has finished.
     */
    private int animDuration = 500;

    @Override
    public void showLoading2() {
        super.showLoading2();
    }

    public void setContentVisible(boolean show) {
        ViewGroup container = getTransitionContainer();
        // With no container, nothing animates, although the launch below still waits the full
        // delay.
        if (container != null) {
            TransitionManager.beginDelayedTransition(container,
                    new Slide(Gravity.BOTTOM)
                            .setDuration(animDuration));
            // INVISIBLE keeps the container's layout space, so the surrounding views do not shift.
            container.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void jumpToActivityWithAnimation(final Class clz) {
        setContentVisible(false);
        // mainHandler is set in onCreate, so this must not be called earlier.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                jumpToActivityPlain(clz);
                // Android applies overridePendingTransition to the launch just made, so it must
                // follow jumpToActivityPlain.
                overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
            }
        }, animDuration);
    }

    @Override
    public void hideLoading2() {
        super.hideLoading2();
    }

    /**
     * base activity初始化相关
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainHandler = ThreadUtils.getMainHandler();
        // Paired with unregister in onDestroy; EventBus needs at least one @Subscribe method on
        // the class, which the two handlers below provide.
        EventBus.getDefault().register(this);
    }


    /**
     * base activity 反初始化相关
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    public ViewGroup getTransitionContainer() {
        // Default of null turns the slide off; subclasses return the view to animate.
        return null;
    }

    /**
     * mainThread 中 onEvent 处理事件
     *
     * @param event 接收post的事件对象
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {

        Logger2.e("EventBus", "Got post event! tag = " + event.getTag());
    }

    /**
     * EventBus picks a handler by the posted event's type, so this overload takes DataMessageEvent
     * posts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DataMessageEvent event) {

        Logger2.e("EventBus", "Got post event! tag = " + event.getTag());
    }
}
