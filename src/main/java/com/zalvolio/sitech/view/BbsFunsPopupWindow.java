/*
 * Shows a drop-down popup with four entries, each of which starts a screen from the host activity
 * and then closes the popup. The first and fourth entries use startActivityForResult with code
 * 3011, so the host activity's onActivityResult receives their results. The second entry checks
 * the camera permission through startCaptureOrRequestPermission. The third opens the person list
 * with a "type_create_group" extra. The constructor inflates and wires the layout, sizes the
 * window and makes it focusable, and toggle shows or hides it under an anchor view.
 */
package com.zalvolio.sitech.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.CaptureActivity;
import com.zalvolio.sitech.module.bbs.NewBBSActivityPublish;
import com.zalvolio.sitech.module.bbs.NewPublish;
import com.zalvolio.sitech.module.im.PersonListActivity;

import permission.PermissionUtil;

public class BbsFunsPopupWindow extends PopupWindow {
    /**
     * Host activity; every launch, permission check and layout inflation goes through it.
     */
    private Activity activity = null;
    private View contentView;

    public BbsFunsPopupWindow(Activity activity) {
        this.activity = activity;
        contentView = this.activity.getLayoutInflater().inflate(R.layout.custom_bbs_funs_view, null);

        contentView.findViewById(R.id.frame1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The popup is dismissed right after the launch, so it is gone when the new screen
                // returns.
                BbsFunsPopupWindow.this.activity.startActivityForResult(new Intent(BbsFunsPopupWindow.this.activity,
                        NewPublish.class), 3011);

                BbsFunsPopupWindow.this.dismiss();
            }
        });
        contentView.findViewById(R.id.frame2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code 17 equals the 0x11 that startCaptureOrRequestPermission checks, so this
                // entry opens the capture screen when the permission is already granted.
                startCaptureOrRequestPermission(Manifest.permission.CAMERA, 17);
                BbsFunsPopupWindow.this.dismiss();
            }
        });
        contentView.findViewById(R.id.frame3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(BbsFunsPopupWindow.this.activity, PersonListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", "type_create_group");
                it.putExtras(bundle);
                BbsFunsPopupWindow.this.activity.startActivity(it);
                BbsFunsPopupWindow.this.dismiss();
            }
        });
        contentView.findViewById(R.id.frame4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BbsFunsPopupWindow.this.activity.startActivityForResult(new Intent(BbsFunsPopupWindow.this.activity,
                        NewBBSActivityPublish.class), 3011);
                BbsFunsPopupWindow.this.dismiss();
            }
        });

        // Zero measure specs are MeasureSpec.UNSPECIFIED, so the content reports its natural width
        // and the window uses that width.
        contentView.measure(0, 0);
        this.setWidth(contentView.getMeasuredWidth());
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setAnimationStyle(R.style.PopViewAnimFade);
        this.setContentView(contentView);
        // Outside touches together with focusability let a tap outside the popup dismiss it.
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        this.update();
    }

    /**
     * Opens CaptureActivity only when the permission is already held and the code is 0x11;
     * otherwise it hands the permission and code to PermissionUtil to request. On a grant nothing
     * starts here, so the user must tap the entry again.
     */
    private void startCaptureOrRequestPermission(String permission, int requestCode) {
        if (PermissionUtil.hasPermission(activity, permission)) {
            if (requestCode == 0x11) {
                Intent intent = new Intent(activity, CaptureActivity.class);
                activity.startActivity(intent);
            }
        } else {
            PermissionUtil.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }

    /**
     * 切换
     *
     * @param view
     */
    public void toggle(View view) {
        // A second call while the popup is showing closes it, so one button can both open and
        // close it.
        if (!isShowing()) {
            showAsDropDown(view, 0, 0, Gravity.END);
        } else {
            dismiss();
        }
    }
}
