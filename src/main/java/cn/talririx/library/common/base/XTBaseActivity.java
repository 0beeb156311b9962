package cn.talririx.library.common.base;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import cn.talririx.library.common.view.ToastUtils;

/**
 * Common base of the app's activities: screen start helpers, toasts and the window set-up hooks
 * that subclasses call before or after setting their layout.
 */
public class XTBaseActivity extends AppCompatActivity {

    public void launchActivity(Class cls) {
        launchActivity(cls, null);
    }

    /**
     * Starts cls; the extras, when given, are copied into the intent.
     */
    public void launchActivity(Class cls, Bundle extras) {
        Intent intent = new Intent(this, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    /**
     * Starts cls with every one of the given intent flags added.
     */
    public void openActivity(Class cls, int[] flags) {
        Intent intent = new Intent(this, cls);
        for (int flag : flags) {
            intent.addFlags(flag);
        }
        startActivity(intent);
    }

    // Presenters call these from network threads; a toast needs the UI thread.
    public void toast(String message) {
        runOnUiThread(() -> ToastUtils.showText(this, message));
    }

    public void showMessage(String message) {
        runOnUiThread(() -> ToastUtils.showText(this, message));
    }

    /**
     * The app draws its own title bar, so the window's one is dropped. Must run before
     * setContentView.
     */
    private void requestNoTitle() {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    // Window hooks called before setContentView.
    public void initWindowStyle() {
        requestNoTitle();
    }

    /**
     * The window shrinks above the soft keyboard, so input fields stay visible. Safe before or
     * after setContentView.
     */
    public void setupWindow() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * White status bar with dark icons. Called once the layout is set.
     */
    public void setupStatusBar() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.WHITE);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    // Status bar hooks called after setContentView.
    public void initWindow() {
        setupStatusBar();
    }

    public void initBaseView() {
        setupStatusBar();
    }

    public void initCommon() {
        setupStatusBar();
    }

    public void initCommonViews() {
        setupStatusBar();
    }

    public void afterInitViews() {
        setupStatusBar();
    }
}
