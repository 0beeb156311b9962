/*
 * Declares the contract between the QR code screen and its presenter. The presenter pushes avatar,
 * name, description and either QR text or a QR image to the view. The view tracks loading through
 * onRequestStart and hideLoading.
 */
package com.zalvolio.sitech.module.chat.qrcode;

import com.zalvolio.sitech.presenter.PresenterContract;

import mvp.BaseView;

class QRCodeContract {

    public interface QRCodeView extends BaseView {

        void onRequestStart();

        void hideLoading();

        void showQrCode(String qrContent);

        void showUserAvatar(String portraitUrl);

        void showUserInfo(String userName, String userAddress);

        void showGroupName(String groupName);

        void showGroupAvatar(String chatId);

        void showDescription(String text);

        /**
         * Expects encoded image bytes, unlike showQrCode, which takes the text to encode.
         */
        void showQrImage(byte[] responseBytes);

    }

    public interface QRCodePresenter extends PresenterContract<QRCodeView> {

        void loadUserQrCode();

        void loadGroupQrCode();

        void loadGroupName();

        void loadGroupHead();

    }

}
