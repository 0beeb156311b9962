/*
 * Provides the shared base screen: launch helpers that build an Intent from a class, optional
 * flags and a Bundle, and skip a repeat launch of the same class within one second; web page
 * opening through WebActivity; loading-dialog helpers that all end in the ProgressDialogManager
 * singleton; keyboard helpers; and lifecycle hooks for analytics, push and share callbacks.
 * onCreate builds the handler and the toolbar helper, and onDestroy dismisses the dialog and
 * clears the handler. onPageResumed, onClick and onCarStatusRefresh are empty hooks for
 * subclasses.
 */
package com.zalvolio.sitech.module.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;

import app.carcontrol.CarStatusManager;
import app.session.UserInfoStore;
import cn.talririx.library.common.base.XTBaseActivity;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.web.WebActivity;
import com.zalvolio.sitech.util.AppPrefs;
import com.zalvolio.sitech.view.ProgressDialogManager;
import com.zalvolio.sitech.view.ToolbarHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.UMShareAPI;

import java.lang.ref.WeakReference;

import app.util2.Logger2;

public class BaseActivity extends XTBaseActivity implements View.OnClickListener, CarStatusManager.CarStatusListener {
    /**
     * Time and class of the last launch that got past the guard in jumpToActivity; together they
     * suppress a second launch of the same class within 1000 ms.
     */
    long lastJumpTime = 0;
    Class lastJumpActivity;
    /**
     * Assigned in initToolbar during onCreate, so it is null before then.
     */
    public ToolbarHelper toolbarHelper = null;
    // Subclasses also reach the toolbar helper under this name.
    public ToolbarHelper titleBar = null;
    //防止 Handler 内存泄露
    static class WeakActivityHandler extends Handler {
        private WeakReference<Activity> activityRef;

        public WeakActivityHandler(Activity act) {
            activityRef = new WeakReference<Activity>(act);
        }
    }

    /**
     * Created in onCreate and set back to null in onDestroy after its pending callbacks are
     * dropped; toggleKeyboard posts on it, so it is only usable between those two calls.
     */
    public WeakActivityHandler handler = null;

    @Override
    public void onClick(View v) {

    }

    /**
     * Runs on whatever thread calls it; updateLoadingOnUiThread is the entry point that moves it
     * to the main thread.
     */
    private void updateLoading(boolean b) {
        if (b) {
            showLoading2();
        } else {
            hideLoading2();
        }
    }

    public void jumpToActivityWithBundle(final Class cls, Bundle params) {
        jumpToActivity(cls, null, params);
    }

    public void jumpToActivityWithFlags(final Class cls, int[] flags) {
        jumpToActivity(cls, flags, null);
    }

    public void jumpToActivity(final Class cls, int[] flags, Bundle params) {
        // Example: launching X at t=0 ms and X again at t=600 ms returns here, while X at t=1200
        // ms or Y at t=600 ms goes ahead. Classes are compared by name.
        if (System.currentTimeMillis() - lastJumpTime < 1000 && lastJumpActivity != null && cls != null &&
                lastJumpActivity.getName().equals(cls.getName())) {
            Logger2.log("BaseActivity", " don't jump same activity in 1 sec, return.");
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, cls);
        if (params != null) {
            intent.putExtras(params);
        }
        // Each flag is OR-ed into the Intent in turn, so their order does not matter.
        if (flags != null && flags.length > 0) {
            for (int i = 0; i < flags.length; i++) {
                intent.addFlags(flags[i]);
            }
        }
        // The time and class are recorded only for launches that pass the guard, so a suppressed
        // call does not extend the one-second window.
        lastJumpTime = System.currentTimeMillis();
        lastJumpActivity = cls;
        startActivity(intent);
    }

    public void openUrl(String url) {
        openUrlWithBundle(url, null);
    }

    /**
     * A caller-supplied Bundle is changed in place and keeps the "openUrl" entry afterwards.
     */
    public void openUrlWithBundle(String url, Bundle data) {
        if (data == null) {
            data = new Bundle();
        }
        data.putString("openUrl", url);
        jumpToActivityWithBundle(WebActivity.class, data);
    }

    public void openUrlWithToken(String url) {
        Bundle bd = new Bundle();
        // The token is read when this call is made and travels beside the URL under "token".
        bd.putString("token", UserInfoStore.getInstance().getAccessToken());
        openUrlWithBundle(url, bd);
    }

    public void trackPage() {
        // Tracks by the concrete subclass's simple name, not by "BaseActivity".
        CarStatusManager.getInstance().track(getClass().getSimpleName());
    }


   /*
   *
   **  切换软键盘，延时 200ms 执行
   */

    public void toggleKeyboard() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                // With flag 0 and HIDE_NOT_ALWAYS this shows the keyboard if it is hidden and
                // hides it if it is showing.
                imm.toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 200);
    }

    /**
     * 显示加载框
     */
    public void showLoading2() {
        ProgressDialogManager.getInstance().showLoading(this);
    }

    protected void showLoadingWithMessage(String message) {
        ProgressDialogManager.getInstance().showLoadingWithMessage(this, message);
    }

    public void updateLoadingOnUiThread(boolean b) {
        // runOnUiThread runs the update at once if already on the main thread and posts it
        // otherwise.
        runOnUiThread(() -> updateLoading(b));
    }

    /**
     * Calls the dialog directly with no thread switch, unlike the boolean overloads below.
     */
    public void showLoading() {
        showLoading2();
    }

    public void hideLoading() {
        hideLoading2();
    }

    public void showLoading(boolean show) {
        updateLoadingOnUiThread(show);
    }

    public void setLoading(boolean show) {
        updateLoadingOnUiThread(show);
    }

    /**
     * 关闭加载框
     */
    public void hideLoading2() {
        ProgressDialogManager.getInstance().dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /* 友盟 UMShareAPI 回调 */
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }



    /**
     * base activity初始化相关
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e("currentActivity",getClass().toString());
        // 友盟推送启动
        if (AppPrefs.getAgreementStatus(this)) {
            // Push start is only reported once the stored agreement status is true.
            PushAgent.getInstance(this).onAppStart();
        }
        // The handler is built before the toolbar so that subclass code running after
        // super.onCreate can use toggleKeyboard.
        handler = new WeakActivityHandler(this);
        initToolbar2();
        initToolbar();
    }

    /**
     * base activity 反初始化相关
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the singleton dialog on every destroy, whichever screen showed it.
        ProgressDialogManager.getInstance().dismiss();
        if (handler != null) {
            // Passing null removes every pending runnable and message, including a toggleKeyboard
            // post still waiting out its 200 ms.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 友盟统计埋点
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 友盟统计埋点
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Subclasses get onPageResumed after the analytics resume call on every resume.
        onPageResumed();
    }

    public void onPageResumed() {
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard2() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // peekDecorView returns null while the window has no decor view yet, and in that case
        // there is nothing to hide.
        View mView = getWindow().peekDecorView();
        if (mView != null) {
            imm.hideSoftInputFromWindow(mView.getWindowToken(), 0);
        }
    }


    public void initToolbar() {
        toolbarHelper = new ToolbarHelper(this, R.id.root_toolbar);
        // Both fields point to the same instance.
        titleBar = toolbarHelper;
    }

    /**
     * Runs before the layout is set: the app draws its own toolbar (root_toolbar), so the
     * window's title bar is dropped.
     */
    private void initToolbar2() {
        // The app theme has no title bar, and some screens set their content before onCreate, after
        // which a window feature may no longer be requested: nothing to do before initToolbar.
    }


    public void jumpToActivityPlain(final Class clazz) {
        jumpToActivity(clazz, null, null);
    }

    @Override
    public void onCarStatusRefresh() {

    }
}
