/*
 * Builds and manages AlertDialogs that display a caller's own View at the bottom, center or end of
 * the screen. Each public create method fixes an alignment and an animation and forwards to
 * createDialog, which shows the dialog and then sizes its window from the screen width, sets the
 * animation and a transparent background, and installs the view. The show and dismiss helpers act
 * only when the dialog's state needs changing, and the screen-size helpers read the display
 * through the application's WindowManager. askGeolocation separately answers a web page's location
 * request with a two-button prompt.
 */
package com.zalvolio.sitech.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.talririx.library.common.base.XTBaseApplication;

import com.zalvolio.sitech.R;

/**
 * <dl>
 * <dt>DialogUtils</dt>
 * <dd>Description:对话框管理器</dd>
 * <dl/>
 */
public class DialogUtils {

    private int counter = 0;
    private static final int BOTTOM_ANIM_STYLE = R.style.anim_bottom_dialog;
    private static final int RIGHT_ANIM_STYLE = R.style.anim_right_dialog;

    /**
     * 对话框设置对齐方式的参数
     */
    public enum DialogGravity {
        BOTTOM,
        CENTER,
        /**
         * END aligns to the trailing edge, which is the right side in left-to-right layouts.
         */
        END
    }

    /**
     * Asks the user whether a web page may have the device's location, and answers the page's request.
     */
    public static void askGeolocation(Context context, String origin, GeolocationPermissions.Callback callback) {
        // Cancelling is disabled so the prompt can only close through a button, and each button
        // answers the callback; the final false means the answer is not remembered for later
        // requests from the same origin.
        new AlertDialog.Builder(context)
                .setMessage(origin + " 请求获取您的位置信息")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok,
                        (dialog, which) -> callback.invoke(origin, true, false))
                .setNegativeButton(android.R.string.cancel,
                        (dialog, which) -> callback.invoke(origin, false, false))
                .show();
    }

    /**
     * 关闭Dialog对话框<br>
     *
     * @param dialog 需要操作的Dialog对象
     */
    public static void dismissDialog(AlertDialog dialog) {
        // Null and already hidden dialogs are ignored, so this may be called repeatedly.
        if (dialog != null && dialog.isShowing()) {
            //关闭当前的对话框
            dialog.dismiss();
        }
    }

    /**
     * 关闭Dialog对话框<br>
     *
     * @param dialog 需要操作的Dialog对象
     */
    public static void dismissProgressDialog(ProgressDialog dialog) {
        // Same guard as dismissDialog, applied to a ProgressDialog.
        if (dialog != null && dialog.isShowing()) {
            //关闭当前的对话框
            dialog.dismiss();
        }
    }

    /**
     * 私有方法获取对话框<br>
     *
     * @param context     上下文对象
     * @param view        Dialog显示的View
     * @param gravity     对齐方式
     * @param animationID 弹出的样式
     * @param scale       百分比
     * @param isCancle    是否可取消
     * @param isfullScren 是否是全屏
     * @return AlertDialog
     */
    private static AlertDialog createDialog(Context context, View view,
                                            DialogGravity gravity, int animationID, int scale, boolean isCancle, boolean isfullScren) {
        //注意当前的对话框使用的是AlertDialog的类型
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        // Only tapping outside is controlled here; the general cancelable flag is left at its
        // default, so the back key can still cancel.
        dialog.setCanceledOnTouchOutside(isCancle);

        // The dialog is shown before its window is configured because AlertDialog installs its own
        // content when first shown; setting the layout and content view afterwards keeps them from
        // being replaced.
        dialog.show();
        Window window = dialog.getWindow();
        // BOTTOM without full width makes no setLayout call, so the window keeps its default
        // width.
        if (gravity == DialogGravity.BOTTOM) {
            window.setGravity(Gravity.BOTTOM);
            if (isfullScren) {
                window.setLayout(getScreenWidth(),
                        LinearLayout.LayoutParams.WRAP_CONTENT);
            }

        } else if (gravity == DialogGravity.CENTER) {
            window.setGravity(Gravity.CENTER);
            if (isfullScren) {
                window.setLayout(getScreenWidth(),
                        LinearLayout.LayoutParams.WRAP_CONTENT);
            } else {
                // A center dialog that is not full width takes three quarters of the screen width,
                // for example 810 px on a 1080 px screen.
                window.setLayout(getScreenWidth() * 3 / 4,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
            }
        } else if (gravity == DialogGravity.END) {
            window.setGravity(Gravity.END);
            if (isfullScren) {
                window.setLayout(getScreenWidth(),
                        LinearLayout.LayoutParams.WRAP_CONTENT);
            } else {
                // An end dialog that is not full width takes a quarter of the screen width, for
                // example 270 px on a 1080 px screen.
                window.setLayout(getScreenWidth() / 4,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
            }
        }
        //设置显示的动画
        if (animationID > 0) {
            // Every center variant passes 0 and so skips this, leaving the window's default
            // animation.
            window.setWindowAnimations(animationID);
        }
        //注意设置背景图
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Replacing the window content with the caller's view means the builder's title, message
        // and buttons are not used; the transparent background set just before lets the view's own
        // background show without the default dialog frame.
        window.setContentView(view);
        return dialog;
    }

    /**
     * 创建底部弹出动画的普通宽的dialog
     *
     * @param context 上下文
     * @param view    显示的View
     */
    public static AlertDialog createBottomDialog(Context context, View view) {
        // Width is left to the window default, and tapping outside cancels.
        return createDialog(context,
                view,
                DialogGravity.BOTTOM,
                R.style.anim_bottom_dialog,
                0,
                true,
                false
        );
    }

    /**
     * 创建底部弹出动画的指定宽度的dialog
     *
     * @param context     上下文
     * @param view        显示的View
     * @param isFullWidth 是否占满屏幕宽度
     */
    public static AlertDialog createBottomDialogWithScreen(Context context, View view, boolean isFullWidth) {
        return createDialog(context,
                view,
                DialogGravity.BOTTOM,
                R.style.anim_bottom_dialog,
                0,
                true,
                isFullWidth
        );
    }


    /**
     * 创建底部弹出动画的dialog
     *
     * @param context          上下文
     * @param view             显示的View
     * @param isFullwidth      是否占满屏幕宽度
     * @param noExcludeOutSide 点击外部区域是否可取消
     */
    public static AlertDialog createBottomDialogOptions(Context context, View view, boolean isFullwidth, boolean noExcludeOutSide) {
        // noExcludeOutSide becomes the outside-touch cancel flag, so true lets a tap outside close
        // the dialog.
        return createDialog(context,
                view,
                DialogGravity.BOTTOM,
                R.style.anim_bottom_dialog,
                0,
                noExcludeOutSide,
                isFullwidth
        );
    }

    /**
     * 创建居中弹出的dialog
     * 宽度为屏幕的0.75
     *
     * @param context 上下文
     * @param view    显示的View
     */
    public static AlertDialog createCenterDialog(Context context, View view) {
        return createDialog(context,
                view,
                DialogGravity.CENTER,
                0,
                0,
                true,
                false
        );
    }

    /**
     * 创建居中弹出的dialog
     * 宽度为屏幕的0.75
     *
     * @param context  上下文
     * @param view     显示的View
     * @param isCancle 点击外部区域是否可取消
     */
    public static AlertDialog createCenterDialogCancelable(Context context, View view, boolean isCancle) {
        return createDialog(context,
                view,
                DialogGravity.CENTER,
                0,
                0,
                isCancle,
                false
        );
    }

    /**
     * 创建居中弹出的dialog
     *
     * @param context         上下文
     * @param view            显示的View
     * @param isFullWidth     是否占满屏幕宽度
     * @param excludeOutsides 点击外部区域是否可取消
     */
    public static AlertDialog createCenterDialogOptions(Context context, View view, boolean isFullWidth, boolean excludeOutsides) {
        return createDialog(context,
                view,
                DialogGravity.CENTER,
                0,
                0,
                excludeOutsides,
                isFullWidth
        );
    }

    /**
     * 创建右侧弹出动画的dialog
     * 宽度为屏幕的1/4
     *
     * @param context 上下文
     * @param view    显示的View
     */
    public static AlertDialog createEndDialog(Context context, View view) {
        // Uses the right-side animation style and a quarter-screen width.
        return createDialog(context,
                view,
                DialogGravity.END,
                R.style.anim_right_dialog,
                0,
                true,
                false
        );
    }

    /**
     * 创建右侧弹出动画的dialog
     * 宽度为屏幕的1/4
     *
     * @param context  上下文
     * @param view     显示的View
     * @param isCancle 点击外部区域是否可取消
     */
    public static AlertDialog createEndDialogCancelable(Context context, View view, boolean isCancle) {
        return createDialog(context,
                view,
                DialogGravity.END,
                R.style.anim_right_dialog,
                0,
                isCancle,
                false
        );
    }

    /**
     * 创建右侧弹出动画的dialog
     *
     * @param context         上下文
     * @param view            显示的View
     * @param isFullwidth     是否占满屏幕宽度
     * @param excludeOutsides 点击外部区域是否可取消
     */
    public static AlertDialog createEndDialogOptions(Context context, View view, boolean isFullwidth, boolean excludeOutsides) {
        return createDialog(context,
                view,
                DialogGravity.END,
                R.style.anim_right_dialog,
                0,
                excludeOutsides,
                isFullwidth
        );
    }

    /**
     * 获得屏幕的高度<br>
     *
     * @return int 返回当前手机屏幕的高度
     */
    public static int getScreenHeight() {
        // The application context is used, so no activity is needed; a missing WindowManager
        // yields -1, which callers receive as the size.
        WindowManager windowManager = (WindowManager) XTBaseApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return -1;
        }
        Point size = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // From API 17, getRealSize reports the full display including system bars; older
            // versions fall back to getSize, which leaves out some system decorations.
            windowManager.getDefaultDisplay().getRealSize(size);
        } else {
            windowManager.getDefaultDisplay().getSize(size);
        }
        return size.y;
    }

    /**
     * 获得屏宽的宽度<br>
     *
     * @return int 返回当前手机屏幕的宽度
     */
    public static int getScreenWidth() {
        WindowManager windowManager = (WindowManager) XTBaseApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return -1;
        }
        Point size = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            windowManager.getDefaultDisplay().getRealSize(size);
        } else {
            windowManager.getDefaultDisplay().getSize(size);
        }
        // Returns the x component, the width, of the same measurement that getScreenHeight takes
        // its y from.
        return size.x;
    }

    /**
     * 显示未在显示中的对话框
     *
     * @param dialog 需要操作的Dialog对象
     */
    public static void showDialog(AlertDialog dialog) {
        // Shows only when not already visible, which avoids a redundant show call; null is
        // ignored.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 显示未在显示中的对话框
     *
     * @param dialog 需要操作的Dialog对象
     */
    public static void showProgressDialog(ProgressDialog dialog) {
        // Same guard as showDialog, applied to a ProgressDialog.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }
}
