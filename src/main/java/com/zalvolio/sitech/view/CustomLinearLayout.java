/*
 * A LinearLayout that decides on every measure pass whether the soft keyboard is shown, by
 * comparing the root view's height with the visible window frame. init must be called first to
 * load the status bar and navigation bar heights that form the threshold; until then both are 0.
 * When a measure finds no keyboard, the optional ResultCallback receives false; a visible keyboard
 * is only logged. The static helpers read whether a navigation bar exists, and its height, from
 * system resources and a system property.
 */
package com.zalvolio.sitech.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.lang.reflect.Method;

import app.util2.Logger2;
import common.PhoneUtils;
import common.ResultCallback;

/**
 * 键盘监听器
 */
public class CustomLinearLayout extends LinearLayout {

    //基准高度
    private int baseHeight = 0;
    //键盘高度
    private int keyboardHeight = 0;
    //导航栏高度
    private int navigationBarHeight = 0;

    /**
     * Set through setOnBaseBribery and checked by hasListener.
     */
    private ResultCallback listener = null;

    public CustomLinearLayout(Context context) {
        this(context, null);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public CustomLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 获取是否存在NavigationBar
     */
    public static boolean hasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        // Looks up the resource by name in the android package; 0 means it was not found, which
        // keeps the default of false.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            // Reads the hidden SystemProperties class by reflection. "1" forces no bar, "0" forces
            // a bar, and any other value keeps the resource answer. Any exception is logged and
            // the resource answer is returned.
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }

        } catch (Exception e) {
            Logger2.logException(e);
        }

        return hasNavigationBar;
    }

    /**
     * 获取虚拟功能键高度
     */
    public static int getNavigationBarHeight(Context context) {
        int navigationBarHeight = 0;
        Resources resources = context.getResources();
        // The height stays 0 unless the dimen exists and hasNavigationBar reports a bar.
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0 && hasNavigationBar(context)) {
            navigationBarHeight = resources.getDimensionPixelSize(id);
        }
        return navigationBarHeight;
    }

    /**
     * 判断当前设备是否已经打开了键盘
     *
     * @param rootView 根rootView
     */
    private boolean isKeyboardVisible(View rootView) {
        boolean visible = false;

        Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);
        // Root height minus visible frame height, which is the number of pixels hidden from the
        // window. Example: root 2000, visible frame 1100, status bar 60 and no navigation bar give
        // 900, which is above the 60 threshold, so the keyboard counts as visible and
        // keyboardHeight becomes 840.
        int screenHeight = rootView.getRootView().getHeight() - (rect.bottom - rect.top);

        //只需要获取一次键盘高度
        if (keyboardHeight == 0) {
            // Taken from the first measure that exceeds the threshold and then kept; nothing in
            // this class resets it.
            if (screenHeight > baseHeight + navigationBarHeight) {
                keyboardHeight = screenHeight - baseHeight - navigationBarHeight;
            }
        }

        if (screenHeight > baseHeight + navigationBarHeight) {
            visible = true;
        }
        return visible;
    }

    /**
     * 标注有没有监听事件
     */
    public boolean hasListener() {
        boolean hasListener = false;
        if (listener != null) {
            hasListener = true;
        }
        return hasListener;
    }

    /**
     * 初始化（初始化基准值）
     */
    public void init(Context context) {
        // PhoneUtils supplies the status bar height. Without this call the threshold is 0, so any
        // hidden area at all counts as a keyboard.
        baseHeight = PhoneUtils.getStatusBarHeight();
        navigationBarHeight = getNavigationBarHeight(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The check runs after super.onMeasure on every measure pass, so the callback can fire
        // many times while the keyboard stays hidden.
        boolean visible = isKeyboardVisible(this);
        if (visible) {
            Logger2.e("CommonLinearLayout", "show");
        } else {
            Logger2.e("CommonLinearLayout", "hide");
            if (listener != null) {
                // visible is always false on this branch.
                listener.onSuccess(visible);
            }
        }
    }

    /**
     * 设置监听
     */
    public void setOnBaseBribery(ResultCallback bribery) {
        // Replaces any earlier callback; null turns notifications off.
        this.listener = bribery;
    }
}
