/*
 * Edits one family member handed over by start(), lets the user pick a phone number from a local
 * contact list, and saves or removes the member through FamilyApi. onCreate reads the member back
 * from the "member" extra and prefills the name and phone fields. The contact icon, the delete
 * text and the toolbar's right-side action all go to onClick. Picking a contact first checks
 * READ_CONTACTS, then opens FamilyLocalContactActivity for a result whose "phone" extra replaces
 * the phone field. Network callbacks switch to the UI thread for the loading state, toasts and
 * finish(), and a successful call posts a FamilyEvent before the screen closes.
 */
package com.zalvolio.sitech.module.member.family;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import app.api.FamilyApi;
import app.http.HttpResult;

import cn.talririx.library.common.base.XTBaseApplication;
import cn.talririx.library.common.view.CommonDialog;
import cn.talririx.library.common.view.ToastUtils;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.MyFamilyMember;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.util.StatusBarUtils;
import com.zalvolio.sitech.util.TextHighlighter;

import common.ResultCallback;

import org.greenrobot.eventbus.EventBus;

/**
 * 修改亲情账号
 **/
public class EditFamilyMemberActivity extends BaseActivity implements View.OnClickListener {

    private ImageView contactIcon;
    private EditText nameEdit;
    private EditText phoneEdit;
    private TextView deleteView;

    /**
     * Request code used to open FamilyLocalContactActivity; onActivityResult handles only results
     * that carry this code.
     */
    private static final int REQUEST_PICK_CONTACT = 0x100;
    /**
     * 读取联系人权限
     */
    private static final int PERMISSION_REQUEST_CONTACTS = 1;
    private static final int PERMISSION_REQUEST_READ = 2;
    /**
     * Null when the "member" extra is missing; save and delete then send no request.
     */
    private MyFamilyMember.Data memberData;
    private Intent pendingIntent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_family_member);
        StatusBarUtils.initStatusBar(this);
        // The key "member" must match the one start() writes.
        memberData = (MyFamilyMember.Data) getIntent().getSerializableExtra("member");
        // initViews must run before fillMemberInfo, because fillMemberInfo writes into the fields
        // it looks up.
        initViews();
        initTitleBar();
        fillMemberInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViews() {
        contactIcon = findViewById(R.id.id_iv_contact);
        contactIcon.setOnClickListener(this);
        nameEdit = findViewById(R.id.tv_edit_family_member_name);
        phoneEdit = findViewById(R.id.tv_edit_family_phone);
        deleteView = findViewById(R.id.tv_edit_family_delete);
        deleteView.setOnClickListener(this);
    }

    private void fillMemberInfo() {
        if (memberData != null) {
            nameEdit.setText(memberData.getMemberName());
            phoneEdit.setText(memberData.getMobile());
        }
    }

    private void initTitleBar() {
        toolbarHelper.setBackgroundRes(R.color.colorMainBlueBg);
        toolbarHelper.setTitle("编辑我的亲情账号");
        toolbarHelper.setLeftClickListener(this::onBackClick);
        toolbarHelper.getRightImage().setVisibility(View.VISIBLE);
        toolbarHelper.setRightText("保存");
        toolbarHelper.setRightClickListener(this);
    }

    private void onBackClick(View v) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_iv_contact:
                //打开本地通讯录界面
                requestContacts();
                break;
            case R.id.tv_edit_family_delete:
                //解除关系
                showDeleteDialog();
                break;
            case R.id.id_text_right:
                //保存
                String name = nameEdit.getText().toString().trim();
                String mobile = phoneEdit.getText().toString().trim();
                // Without memberData there is no id to send, so pressing save does nothing.
                if (memberData != null) {
                    updateMember(String.valueOf(memberData.getId()), name, mobile);
                }
                break;
            default:
                break;
        }
    }

    private void checkContactPermission(String[] permissionName, int requestCode) {
        // The result is true only if every permission in the array is already granted; one missing
        // permission makes it request the whole array again.
        boolean granted = true;
        for (String permission : permissionName) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (!granted) {
            ActivityCompat.requestPermissions(this, permissionName, 1001);
        } else {
            // Reached only when all permissions are held; the picked value comes back in
            // onActivityResult under REQUEST_PICK_CONTACT.
            startActivityForResult(new Intent(this, FamilyLocalContactActivity.class), REQUEST_PICK_CONTACT);
        }
    }

    private void requestContacts() {
        String[] perms = {Manifest.permission.READ_CONTACTS};
        checkContactPermission(perms, PERMISSION_REQUEST_CONTACTS);
    }

    private void showDeleteDialog() {
        CommonDialog commonDialog = new CommonDialog(this);
        commonDialog.setTitleText("解除关系");
        // The prompt shows the member's name from memberData, so the dialog depends on the extra
        // being present.
        commonDialog.setContentText("你确定要解除与" + memberData.getMemberName() + "的亲情账号？");
        commonDialog.setCancelButton("再想想", v -> {
            commonDialog.dismissIfShowing();
        });
        commonDialog.showCancelButton();
        // The OK button goes to onDeleteConfirm, which closes the dialog and then starts the
        // delete request.
        commonDialog.setOkButton("确认", v -> onDeleteConfirm(commonDialog, v));
        commonDialog.show();
    }

    private void onDeleteConfirm(CommonDialog commonDialog, View v) {
        // With no member the dialog stays open and no request is sent.
        if (memberData != null) {
            commonDialog.dismiss();
            deleteMember(String.valueOf(memberData.getId()));
        }
    }

    /**
     * Sends the member id to FamilyApi.getFamilyMember and handles the answer. A transport failure
     * clears the loading state and shows the network-error string. An HttpResult with code 200
     * shows a success toast, posts a delete event and closes the screen. Any other code shows the
     * server's "message" field. A result that is not an HttpResult only clears the loading state.
     */
    private void deleteMember(String id) {
        updateLoadingOnUiThread(true);
        FamilyApi.getFamilyMember(id, new ResultCallback() {
            @Override
            public void onFailure(Object msg) {
                runOnUiThread(() -> {
                    updateLoadingOnUiThread(false);
                    ToastUtils.showText(EditFamilyMemberActivity.this, XTBaseApplication.getInstance().getString(R.string.network_error1));
                });
            }

            @Override
            public void onSuccess(Object result) {
                runOnUiThread(() -> {
                    updateLoadingOnUiThread(false);
                });
                if (result instanceof HttpResult) {
                    if (((HttpResult) result).getCode() == 200) {
                        runOnUiThread(() -> {
                            ToastUtils.showText(EditFamilyMemberActivity.this, "亲情账号解除成功");
                            // The removed member travels as the payload, so MyFamilyActivity can
                            // drop the matching id from its list without reloading.
                            FamilyEvent family = new FamilyEvent(FamilyEvent.EV_FAMILY_MEMBER_DELETE, memberData);
                            EventBus.getDefault().post(family);
                            finish();
                        });
                    } else {
                        runOnUiThread(() -> {
                            ToastUtils.showText(EditFamilyMemberActivity.this, ((HttpResult) result).optString("message"));
                        });
                    }
                }
            }
        });
    }

    /**
     * For any HttpResult the server's "message" is shown, whatever the code. Only code 200 posts
     * the update event and finishes the screen; with any other code the form stays open with its
     * edits.
     */
    private void updateMember(String id, String name, String mobile) {
        updateLoadingOnUiThread(true);
        FamilyApi.updateFamilyMember(id, name, mobile, new ResultCallback() {
            @Override
            public void onFailure(Object msg) {
                runOnUiThread(() -> {
                    updateLoadingOnUiThread(false);
                    ToastUtils.showText(EditFamilyMemberActivity.this, XTBaseApplication.getInstance().getString(R.string.network_error1));
                });
            }

            @Override
            public void onSuccess(Object result) {
                runOnUiThread(() -> {
                    updateLoadingOnUiThread(false);
                });
                if (result instanceof HttpResult) {
                    runOnUiThread(() -> {
                        ToastUtils.showText(EditFamilyMemberActivity.this, ((HttpResult) result).optString("message"));
                    });
                    if (((HttpResult) result).getCode() == 200) {
                        // Posted from the callback thread, before finish runs. MyFamilyActivity
                        // subscribes with ThreadMode.MAIN, so EventBus hands the event to it on
                        // the main thread. The event has no payload because the listener reloads
                        // both lists.
                        EventBus.getDefault().post(new FamilyEvent(FamilyEvent.EV_FAMILY_MEMBER_UPDATE));
                        runOnUiThread(() -> {
                            finish();
                        });
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns a non-OK code and leaves the phone field unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PICK_CONTACT:
                    // The value comes from the "phone" extra set by FamilyLocalContactActivity. An
                    // empty or missing value keeps the number already in the field.
                    String phoneNo = data.getStringExtra("phone");
                    if (!TextUtils.isEmpty(phoneNo)) {
                        phoneEdit.setText(phoneNo);
                    }
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_READ:
                // On a grant the number is loaded from pendingIntent; on a denial a toast is shown
                // instead.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadContactPhone(pendingIntent);
                } else {
                    ToastUtils.showText(this, "你拒绝了此应用对读取联系人权限的申请！");
                }
                break;
        }
    }

    /**
     * 加载联系人电话号码
     */
    private void loadContactPhone(Intent data) {
        if (data == null)
            return;
        if (data.getData() == null)
            return;
        Cursor cursor = null;
        String contactId;

        Uri contactData = data.getData();
        ContentResolver cr = getContentResolver();
        // Reads the single contact row the Uri points to; only its first row is used.
        cursor = cr.query(contactData, null, null, null, null);

        String phoneNumber = "";
        if (cursor.moveToFirst()) {
            cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
            contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            // HAS_PHONE_NUMBER is stored as a string count. "1" maps to true and starts the phone
            // query; "0" skips it.
            if (Boolean.parseBoolean(hasPhone.equalsIgnoreCase("1") ? "true" : "false")) {
                Cursor phone = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
                // Every matching Phone row overwrites phoneNumber, so the last row wins. For rows
                // A then B, the field ends up showing B.
                while (phone.moveToNext()) {
                    phoneNumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                }
                phone.close();
            }
            cursor.close();
            phoneEdit.setText(TextHighlighter.formatPhone(phoneNumber));
        }

    }

    /**
     * Puts the member under "member", which onCreate reads back with getSerializableExtra.
     */
    public static void start(BaseActivity activity, MyFamilyMember.Data memberData) {
        final Intent intent = new Intent(activity, EditFamilyMemberActivity.class);
        intent.putExtra("member", memberData);
        activity.startActivity(intent);
    }
}
