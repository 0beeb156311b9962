/*
 * Shows toasts through the library ToastUtils; the resource and string variants post to a
 * main-looper Handler so they can be called from any thread.
 */
package com.zalvolio.sitech.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * <dl>
 * <dt>ToastUtils</dt>
 * <dd>Description:统一的处理Toast消息</dd>
 * <dl/>
 */
public class ToastUtils {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * 在子线程中显示toast提示文字
     *
     * @param resId
     */
    public static void showToastResource(final Context context, final int resId) {
        // Even when called on the main thread the toast is posted, so it appears after the current
        // main-thread work finishes.
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                // The resource text is resolved inside the posted task, on the main thread.
                cn.talririx.library.common.view.ToastUtils
                        .showText(context, context.getResources().getText(resId));
            }
        });
    }

    /**
     * 在子线程或者UI线程调用toast提示信息
     *
     * @param context
     * @param message
     */
    public static void showToastMessage(final Context context, final String message) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                cn.talririx.library.common.view.ToastUtils.showText(context, message);
            }
        });
    }

    /**
     * 显示错误码
     *
     * @param context 上下文
     * @param resId   错误码
     */
    public static void showCodeToast(Context context, int resId) {
        // Unlike the other two methods, this calls the library directly on the caller's thread and
        // shows the number as text.
        cn.talririx.library.common.view.ToastUtils.showText(context, "" + resId);
    }
}
