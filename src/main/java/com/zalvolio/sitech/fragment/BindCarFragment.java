/*
 * Landing screen for users who have no bound car. One button starts mobile binding for a result
 * and the other opens the control experience. A permission helper runs the QR scanner or a grant
 * hook when the permission is already held, and otherwise asks the activity to request it.
 */
package com.zalvolio.sitech.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.CaptureActivity;
import com.zalvolio.sitech.module.bind.MobileBindActivity;
import com.zalvolio.sitech.module.status.CarControlExperienceActivity;

import permission.PermissionUtil;

//绑定车型

public class BindCarFragment extends BaseCarFragment implements View.OnClickListener {
    private static BindCarFragment instance;
    private View rootView;

    /**
     * Created on first use and then reused, so every caller gets the same fragment object.
     */
    public static BindCarFragment getInstance() {
        if (instance == null) {
            instance = new BindCarFragment();
        }
        return instance;
    }

    private void bindViews() {
        View bindCarTV = rootView.findViewById(R.id.bind_car);//绑定车型
        View operateTV = rootView.findViewById(R.id.exper_mode);//操作体验
        operateTV.setOnClickListener(this);
        bindCarTV.setOnClickListener(this);
    }

    /**
     * With permission, code 17 opens the scanner and code 102 calls onPermissionGranted; any other
     * code does nothing. Without permission, the request goes through the activity, so the outcome
     * reaches the activity's callback rather than this method.
     */
    private void checkPermissionThenRun(String permision, int requestCode) {
        if (PermissionUtil.hasPermission(getActivity(), permision)) {
            if (requestCode == 17) {
                openCaptureActivity();
            } else if (requestCode == 102) {
                onPermissionGranted();
            }

        } else {
            PermissionUtil.requestPermissions(getActivity(), new String[]{permision}, requestCode);
        }
    }

    // 跳转页面扫描二维码
    public void openCaptureActivity() {
        startActivity(new Intent(getActivity(), CaptureActivity.class));
    }

    public void onPermissionGranted() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bind_car:
                Intent mobileBind = new Intent(getActivity(), MobileBindActivity.class);
                // This is started from the activity, so the result for request code 1010 is
                // delivered to the activity's onActivityResult.
                getActivity().startActivityForResult(mobileBind, 1010);
                break;
            case R.id.exper_mode://操作体验
                startActivity(new Intent(getActivity(), CarControlExperienceActivity.class));
                break;

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // A new view is inflated on every call, and its click listeners are bound again.
        rootView = inflater.inflate(R.layout.fragment_bind_car, null);
        bindViews();
        return rootView;
    }

}
