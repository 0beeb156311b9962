/*
 * Shows a QR code card for either the current user or a group, chosen by the qrCodeType extra.
 * onCreate binds the presenter, finds the views and sets the toolbar title from the type. It then
 * asks the presenter for the user code, or for the group code, name and avatar. The presenter
 * answers through the view methods, and those that may run off the UI thread post their work to
 * it. A counter keeps the loading indicator visible until every started request has ended.
 */
package com.zalvolio.sitech.module.chat.qrcode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.base.BaseMvpActivity;
import com.zalvolio.sitech.view.CustomHeadView;

import common.ThreadUtils;

import barcode.QrCodeUtil;

public class QRCodeActivity extends BaseMvpActivity<QRCodeContract.QRCodePresenter>
        implements QRCodeContract.QRCodeView {

    /**
     * These are the two values of the qrCodeType extra. Any other value leaves the title unset and
     * loads nothing.
     */
    public static final String USER_QR_CODE_TYPE = "sitech.qr.code.user";
    public static final String GROUP_QR_CODE_TYPE = "sitech.qr.code.group";

    private CustomHeadView avatarView;
    private LinearLayout userInfoLayout;
    private TextView groupNameView;
    private TextView userNameView;
    private TextView userAddressView;
    private ImageView qrCodeImageView;
    private TextView descriptionView;

    /**
     * Counts the requests started with onRequestStart that have not yet ended with hideLoading.
     */
    private int requestCount = 0;
    private String qrCodeType;

    private void setupToolbar() {
        // A null qrCodeType makes this switch throw NullPointerException. Both launch helpers
        // always set the extra.
        switch (qrCodeType) {
            case USER_QR_CODE_TYPE:
                toolbarHelper.setTitle("我的二维码");
                break;
            case GROUP_QR_CODE_TYPE:
                toolbarHelper.setTitle("群二维码名片");
                break;
            default:
                break;
        }
        toolbarHelper.setBackgroundColor(R.color.colorMainBlueBg);
        toolbarHelper.setLeftBackListener(this::onBackClicked);
    }

    private void initViews() {
        avatarView = findViewById(R.id.iv_qr_code_avatar);
        userInfoLayout = findViewById(R.id.ll_qr_code_user_layout);
        groupNameView = findViewById(R.id.tv_qr_code_group_name);
        userNameView = findViewById(R.id.tv_qr_code_user_name);
        userAddressView = findViewById(R.id.tv_qr_code_user_address);
        qrCodeImageView = findViewById(R.id.iv_qr_code_image);
        descriptionView = findViewById(R.id.tv_qr_code_description);
    }

    private void onBackClicked(View v) {
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);
        // Binding comes before any load call so the presenter has a view to answer to. initViews
        // must also run before the loads, because some view methods write straight into the
        // widgets.
        presenter.bindData(this);
        qrCodeType = getIntent().getStringExtra("qrCodeType");
        initViews();
        setupToolbar();

        switch (qrCodeType) {
            case USER_QR_CODE_TYPE:
                presenter.loadUserQrCode();
                break;
            case GROUP_QR_CODE_TYPE:
                // The group branch issues three loads. The name and avatar appear at once, and the
                // image arrives later from the network.
                presenter.loadGroupQrCode();
                presenter.loadGroupName();
                presenter.loadGroupHead();
                break;
            default:
                break;
        }
    }

    private void showQrBitmap(byte[] bytes) {
        // decodeByteArray returns null for bytes that are not a decodable image, which leaves the
        // image view empty.
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        qrCodeImageView.setImageBitmap(bitmap);
    }

    private void showDescriptionText(String description) {
        descriptionView.setText(description);
    }

    public static void launch(Context context, String type, String chatId) {
        Intent intent = new Intent(context, QRCodeActivity.class);
        intent.putExtra("qrCodeType", type);
        intent.putExtra("chatId", chatId);
        context.startActivity(intent);
    }

    /**
     * The presenter reads this member count for the group description. If the screen is opened
     * with launch instead, the count there is 0.
     */
    public static void launchWithMemberNumber(Context context, String type, String chatId, int memberNumber) {
        Intent intent = new Intent(context, QRCodeActivity.class);
        intent.putExtra("qrCodeType", type);
        intent.putExtra("chatId", chatId);
        intent.putExtra("memberNumber", memberNumber);
        context.startActivity(intent);
    }

    @Override
    public void showQrImage(byte[] bytes) {
        // Posted to the UI thread so this can be called from a network callback thread.
        runOnUiThread(() -> showQrBitmap(bytes));
    }

    @Override
    public void showDescription(String description) {
        ThreadUtils.runOnUiThread(() -> showDescriptionText(description));
    }

    @Override
    public void showGroupAvatar(String chatId) {
        avatarView.setTeamHeadById(this, chatId, -1);
    }

    @Override
    public void showUserInfo(String userName, String userAddress) {
        userInfoLayout.setVisibility(View.VISIBLE);
        userNameView.setText(userName);
        userAddressView.setText(userAddress);
    }

    @Override
    protected QRCodeContract.QRCodePresenter createPresenter() {
        return new QRCodePresenterImpl(this);
    }

    @Override
    public void showUserAvatar(String portraitUrl) {
        avatarView.setHeadWithTagText(this, portraitUrl, "");
    }

    @Override
    public void hideLoading() {
        // The indicator hides only when the count gets back to exactly zero. For example, after
        // two starts it takes two hides.
        requestCount--;
        if (requestCount == 0) {
            setLoadingVisible(false);
        }
    }

    @Override
    public void showQrCode(String qrContent) {
        // Encodes the content into a 240 by 240 bitmap on the calling thread.
        Bitmap bitmap = QrCodeUtil.createQrBitmap(qrContent, 240, 240, null);
        qrCodeImageView.setImageBitmap(bitmap);
    }

    @Override
    public void showGroupName(String groupName) {
        groupNameView.setVisibility(View.VISIBLE);
        groupNameView.setText(groupName);
    }

    @Override
    public void onRequestStart() {
        setLoadingVisible(true);
        requestCount++;
    }
}
