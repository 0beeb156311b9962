/*
 * Screen offering three ways to add a friend: open a user search, show the current user's QR code,
 * or invite phone contacts, which needs the contacts-read permission. Clicks from the views
 * registered in onCreate all go through one onClick switch. The contacts path either opens the
 * invite screen at once or asks for permission, and onRequestPermissionsResult finishes that path
 * once the grant comes back.
 */
package com.zalvolio.sitech.module.chat;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.session.UserInfoStore;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.chat.qrcode.QRCodeActivity;
import com.zalvolio.sitech.module.im.IMLocalContactInviteActivity;

public class AddFriendActivity extends BaseActivity implements View.OnClickListener {

    private void initTitleBar() {
        toolbarHelper.setTitle("添加好友");
        toolbarHelper.setLeftBackListener(this::onBackClick);
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Opens the contact invite screen only when every listed permission is already granted. At the
     * first missing one it requests the whole array under code 1001, the code
     * onRequestPermissionsResult matches, and returns, so the launch is left to that callback.
     */
    private void checkContactPermission(String[] permissionName, int permissionCode) {
        for (String permission : permissionName) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat
                        .requestPermissions(this, permissionName, 1001);
                return;
            }
        }
        Intent intent = new Intent(this, IMLocalContactInviteActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.search_frame:
                startActivity(new Intent(this, SearchPersonActivity.class));
                break;
            case R.id.qrcode:
                // Shows a QR code built from the logged-in user's id with a user-code type string.
                // UserInfoStore must hold a user at this point, since getUser() is dereferenced
                // directly.
                QRCodeActivity.launch(this, "sitech.qr.code.user", UserInfoStore.getInstance().getUser().getUserId());
                break;
            case R.id.local_phone_contact:
                String[] permissionName = new String[]{Manifest.permission.READ_CONTACTS};
                checkContactPermission(permissionName, 1);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);
        initTitleBar();
        setupStatusBar();
        findViewById(R.id.search_frame).setOnClickListener(this);
        findViewById(R.id.qrcode).setOnClickListener(this);
        findViewById(R.id.frame_nearby).setOnClickListener(this);
        findViewById(R.id.local_phone_contact).setOnClickListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1001:
                // Starts true and flips on the first result that is not PERMISSION_GRANTED. A
                // denial leaves the user on this screen without further notice.
                boolean hasPermission = true;
                for (int aGrantResult : grantResults) {
                    if (aGrantResult != PackageManager.PERMISSION_GRANTED) {
                        hasPermission = false;
                        break;
                    }
                }
                if (hasPermission) {
                    startActivity(new Intent(this, IMLocalContactInviteActivity.class));
                }
                break;
        }
    }
}
