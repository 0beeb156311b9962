/*
 * Base fragment for the car screens: it gives subclasses an empty car-status refresh hook, plus
 * helpers that show loading or toasts through the host activity on the UI thread.
 */
package com.zalvolio.sitech.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.talririx.library.common.view.ToastUtils;

import com.zalvolio.sitech.module.base.BaseActivity;

// 车型基类

public class BaseCarFragment extends Fragment {
    // 刷新车辆状态
    public void onCarStatusRefresh(){

    }

    /**
     * Shows or hides the host activity's loading dialog; callable from any thread.
     */
    public void setLoadingVisible(boolean visible) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).updateLoadingOnUiThread(visible);
        }
    }

    public void showToast5(final String message) {
        // The activity is read once, so the lambda uses the same instance that was checked for
        // null; a detached fragment shows nothing.
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> ToastUtils.showText(activity, message));
        }
    }

}
