/*
 * Collects a nickname and an 11-character mobile number and passes them to
 * AddFamilyMemberPresenter through the FamilyAddContract view. Text watchers on both fields enable
 * the add button only when both trimmed values are non-empty and the mobile is exactly 11
 * characters. An add click within one second of the last accepted click is dropped. The contact
 * icon checks READ_CONTACTS, requests it if missing, and opens FamilyLocalContactActivity, whose
 * "phone" extra fills the mobile field. The presenter closes the screen through onFinish.
 */
package com.zalvolio.sitech.module.member.family;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.base.BaseMvpActivity;
import com.zalvolio.sitech.presenter.AddFamilyMemberPresenter;
import com.zalvolio.sitech.util.StatusBarUtils;
import com.zalvolio.sitech.util.TextHighlighter;

import common.StringUtils;

import cn.talririx.library.common.view.ToastUtils;

public class MyFamilyAddActivity extends BaseMvpActivity<FamilyAddContract.FamilyAddPresenter> implements FamilyAddContract.FamilyAddView, View.OnClickListener {
    private EditText nicknameEditText;
    private EditText mobileEditText;
    private Button addButton;

    private ImageView contactImage;
    /**
     * Read by the REQUEST_CODE_PERMISSION_RESULT branch of onRequestPermissionsResult, which loads
     * contact data from it.
     */
    private Intent pendingIntent;//存储延迟的intent

    private static final int REQUEST_CODE_PICK_CONTACT = 256;
    private static final int REQUEST_CODE_CONTACT_PERMISSION = 1;

    /**
     * Minimum gap, in milliseconds, between add clicks that are accepted.
     */
    public static final long CLICK_INTERVAL_MS = 1000;
    /**
     * Exact length required of the trimmed mobile. trim only strips the ends, so inner spaces
     * count: "138 0000 0000" has 13 characters and keeps the button disabled.
     */
    private final int mobileLength = 11;
    private long lastClickTime = 0;
    private static final int REQUEST_CODE_PERMISSION_RESULT = 2;

    /**
     * Reads the display name, has-number flag and id from the first row of the picked contact URI.
     * It then queries the phone rows for that contact id and writes the formatted number into the
     * mobile field.
     */
    private void loadContactPhone(Intent data) {
        if (data == null) {
            return;
        }
        if (data.getData() == null) {
            return;
        }
        String phoneNumber = "";
        Uri contactData = data.getData();
        @SuppressLint("Recycle") Cursor cursor = this.getContentResolver().query(contactData, null, null, null, null);
        if (cursor.moveToFirst()) {
            @SuppressLint("Range") String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            @SuppressLint("Range") String hasNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER));
            @SuppressLint("Range") String id = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
            // HAS_PHONE_NUMBER is "1" when the contact has numbers; the ternary maps that to true.
            if (Boolean.parseBoolean(hasNumber.equalsIgnoreCase("1") ? "true" : "false")) {
                Cursor phones = this.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
                // Each row overwrites phoneNumber, so a contact with several numbers yields the
                // last one returned.
                while (phones.moveToNext()) {
                    @SuppressLint("Range") String number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    phoneNumber = number;
                }
                phones.close();
            }
            cursor.close();
            // Runs only when the first row exists. A contact with no numbers sets the field to
            // formatPhone("").
            mobileEditText.setText(TextHighlighter.formatPhone(phoneNumber));
        }
    }

    private void initTitleBar() {
        toolbarHelper.setBackgroundColor(R.color.colorMainBlueBg);
        toolbarHelper.setTitle(getResources().getString(R.string.family_my_family));
        toolbarHelper.setLeftBackListener(v -> {
            onBackClicked(v);
        });
    }

    private void initViews() {
        nicknameEditText = findViewById(R.id.id_et_nickname);
        mobileEditText = findViewById(R.id.id_et_mobile);
        addButton = findViewById(R.id.id_btn_add);
        addButton.setOnClickListener(this);
        contactImage = findViewById(R.id.id_iv_contact);
        contactImage.setOnClickListener(this);
        nicknameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitButton();
            }
        });
        mobileEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitButton();
            }
        });
    }

    private void onBackClicked(View v) {
        finish();
    }

    @Override
    public void openActivity(Class activity) {

    }

    /**
     * The presenter may call this off the main thread; runOnUiThread makes finish run on the UI
     * thread.
     */
    @Override
    public void onFinish() {
        runOnUiThread(() -> {
            MyFamilyAddActivity.this.closeActivity();
        });
    }

    private void closeActivity() {
        finish();
    }


    /**
     * 更新提交按钮状态
     */
    private void updateSubmitButton() {
        // Both values are trimmed, so a nickname of only spaces counts as empty and disables the
        // button.
        String nickName = nicknameEditText.getText().toString().trim();
        String mobile = mobileEditText.getText().toString().trim();
        if (StringUtils.isEmpty(nickName) || StringUtils.isEmpty(mobile) || mobile.length() != mobileLength) {
            addButton.setEnabled(false);
        } else {
            addButton.setEnabled(true);
        }
    }

    /**
     * 检查联系人权限
     */
    private void checkContactPermissions(String[] permissions, int requestCode) {
        // Passes when the first permission is granted and either only one permission was given or
        // the second is also granted. pickContact passes only READ_CONTACTS, so the second check
        // is skipped.
        if (ContextCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED && (permissions.length < 2 || ContextCompat.checkSelfPermission(this, permissions[1]) == PackageManager.PERMISSION_GRANTED)) {
            Intent i = new Intent(this, FamilyLocalContactActivity.class);
            startActivityForResult(i, REQUEST_CODE_PICK_CONTACT);
        } else {
            // The answer arrives in onRequestPermissionsResult under this requestCode.
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        }
    }

    /**
     * 选择联系人
     */
    private void pickContact() {
        checkContactPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CODE_CONTACT_PERMISSION);
    }


    @Override
    protected FamilyAddContract.FamilyAddPresenter createPresenter() {
        return new AddFamilyMemberPresenter();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_PICK_CONTACT) {
            // With RESULT_OK from the picker, the "phone" extra is read; an empty or missing value
            // leaves the field unchanged.
            String mobile = data.getStringExtra("phone");
            if (!TextUtils.isEmpty(mobile)) {
                // setText fires the mobile watcher, so the add button state is recomputed.
                mobileEditText.setText(mobile);
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_btn_add:
                // For example, if the last click was accepted at 10,000 ms, a click at 10,800
                // gives 800, which is not above 1000, so it is ignored. A click at 11,001 gives
                // 1001 and is accepted. Only accepted clicks update lastClickTime.
                long cTime = System.currentTimeMillis();
                if (cTime - lastClickTime > CLICK_INTERVAL_MS) {
                    lastClickTime = cTime;
                    String nickName = nicknameEditText.getText().toString().trim();
                    String mobile = mobileEditText.getText().toString().trim();
                    // Sends the same trimmed values that updateSubmitButton validated.
                    presenter.addFamilyMember(nickName, mobile);
                }
                break;
            case R.id.id_iv_contact:
                pickContact();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initTitleBar and initViews, because initViews looks up views in
        // it.
        setContentView(R.layout.activity_my_family_add);
        StatusBarUtils.setStatusBarTint(this);
        initTitleBar();
        initViews();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only grantResults[0] is checked. A grant for REQUEST_CODE_PERMISSION_RESULT loads
        // contact data from pendingIntent; a grant for REQUEST_CODE_CONTACT_PERMISSION opens the
        // picker, as checkContactPermissions does when the permission is already held.
        if (requestCode == REQUEST_CODE_PERMISSION_RESULT) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadContactPhone(pendingIntent);
            } else {
                ToastUtils.showText(this, "你拒绝了此应用对读取联系人权限的申请！");
            }
        } else if (requestCode == REQUEST_CODE_CONTACT_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(new Intent(this, FamilyLocalContactActivity.class), REQUEST_CODE_PICK_CONTACT);
            } else {
                ToastUtils.showText(this, "你拒绝了此应用对读取联系人权限的申请！");
            }
        }
    }
}
