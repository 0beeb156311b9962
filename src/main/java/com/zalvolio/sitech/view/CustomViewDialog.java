package com.zalvolio.sitech.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

/**
 * One shared loading dialog, held in a static field.
 */
public class CustomViewDialog extends Dialog {

    private static CustomViewDialog instance;

    public CustomViewDialog(@NonNull Context context) {
        super(context);
    }


    /**
     * Builds a dialog only when none exists and content[0] is non-empty. Otherwise it returns the
     * current instance, which may be null. content must have at least one element.
     */
    public static CustomViewDialog showLoading(@NonNull Context mContext, String... content) {
        if (instance == null && !TextUtils.isEmpty(content[0])) {
            instance = new CustomViewDialog(mContext);
            instance.setCancelable(false);
            instance.setCanceledOnTouchOutside(false);
            LoadingView loadingView = new LoadingView(mContext);
            loadingView.updateState(content);
            instance.setContentView(loadingView);
            instance.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            instance.show();
        }
        return instance;
    }

    /**
     * Clears the field, which lets the next showLoading build a new dialog.
     */
    @Override
    public void cancel() {
        super.cancel();
        instance = null;
    }

    /**
     * Also clears the field when the dialog is dismissed or its window is removed with the activity.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (instance == this) {
            instance = null;
        }
    }
}
