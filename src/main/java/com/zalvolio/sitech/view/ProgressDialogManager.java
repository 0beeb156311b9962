/*
 * Keeps at most one progress dialog showing through a lazily built singleton. The show methods do
 * nothing while a dialog is visible, and dismiss cancels and forgets it.
 */
package com.zalvolio.sitech.view;

import android.app.ProgressDialog;
import android.content.Context;

import com.zalvolio.sitech.R;

/**
 * 进度对话框管理类
 */
public class ProgressDialogManager {

    /**
     * 进度条对话框
     */
    private ProgressDialog dialog;

    /**
     * The holder class is loaded only on the first getInstance call, which creates the instance
     * once without explicit locking.
     */
    private static class InstanceHolder {
        private static final ProgressDialogManager INSTANCE = new ProgressDialogManager();
    }

    public static ProgressDialogManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private ProgressDialogManager() {
    }

    /**
     * 打开对话框
     */
    public synchronized void showLoadingWithMessage(Context context, String msg) {
        // A second request while one dialog is up keeps the existing dialog and its message.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new ProgressDialog(context);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(msg);
        dialog.show();
    }

    /**
     * 打开对话框
     *
     * @param isCancelable 点击空白区域时是否可取消
     */
    public synchronized void showLoadingCancelable(Context context, String msg, boolean isCancelable) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new ProgressDialog(context);
        dialog.setCanceledOnTouchOutside(isCancelable);
        dialog.setMessage(msg);
        dialog.show();
    }

    public void showLoading(Context context) {
        if (context == null) {
            return;
        }
        // A null context is ignored, so this call shows nothing rather than building a dialog.
        showLoadingWithMessage(context, context.getString(R.string.loading_text));
    }

    /**
     * 关闭对话框
     */
    public synchronized void dismiss() {
        // The field is cleared after cancel, so the next show call creates a fresh dialog on
        // whatever context it is given.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
            dialog = null;
        }
    }

}
