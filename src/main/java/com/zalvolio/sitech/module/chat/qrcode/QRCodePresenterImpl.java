/*
 * Supplies the QR code screen with its data. For the current user it builds the code text from the
 * stored profile. For a group it downloads a ready-made QR image from the server and reads the
 * group name from the NIM team cache. The group id comes from the intent only for the group type,
 * so the group loaders rely on the activity calling them only for that type.
 */
package com.zalvolio.sitech.module.chat.qrcode;

import cn.talririx.library.common.base.XTBaseApplication;

import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.team.model.Team;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.UserBeanV1;
import com.zalvolio.sitech.model.nim.message.contentgetter.notificationmessage.NIMNameStringGetter;
import com.zalvolio.sitech.module.base.BaseMvpActivity;
import com.zalvolio.sitech.presenter.BasePresenter;

import app.api.ForumFollowApi;
import app.http.HttpResult;
import app.session.UserInfoStore;

import app.util2.Logger2;

import common.ResultCallback;

public class QRCodePresenterImpl extends BasePresenter<QRCodeContract.QRCodeView>
        implements QRCodeContract.QRCodePresenter {
    private BaseMvpActivity activity;
    private String chatId;

    QRCodePresenterImpl(BaseMvpActivity activity) {
        this.activity = activity;

        String qrCodeType = activity.getIntent().getStringExtra("qrCodeType");
        if (QRCodeActivity.GROUP_QR_CODE_TYPE.equals(qrCodeType)) {
            String id = activity.getIntent().getStringExtra("chatId");
            // chatId stays null for the user type, and only the group loaders read it.
            chatId = id;
        }

    }

    private void endRequest() {
        if (activity != null && !activity.isDestroyed()) {
            getView().hideLoading();
        }
    }

    private void beginRequest() {
        if (activity != null && !activity.isDestroyed()) {
            getView().onRequestStart();
        }
    }

    @Override
    public void loadGroupHead() {
        getView().showGroupAvatar(chatId);
    }

    @Override
    public void loadUserQrCode() {
        // Reads the signed-in user from the local store. No request is made, so no loading state
        // is set.
        UserBeanV1 userBean = UserInfoStore.getInstance().getUser();
        getView().showUserAvatar(userBean.getAvatarUrl());
        getView().showUserInfo(userBean.getNickName(), userBean.getAddressCityDesc());
        // 用户二维码内容：固定前缀 + userId
        getView().showQrCode("sitech_myQrCode_" + userBean.getUserId());
        getView().showDescription("扫一扫上面的二维码，加我好友");
    }


    /**
     * Joins the binary form of each char with no padding or separator. For example, for "AB", 'A'
     * is 65 giving 1000001 and 'B' is 66 giving 1000010, so the result is 10000011000010. Because
     * leading zeros are dropped, the output cannot be split back into characters.
     */
    public String convertToBinary(String str) {
        // 将字符串转换为字符数组
        char[] charArray = str.toCharArray();
        // 初始化二进制字符串为空
        String binaryString = "";
        // 遍历字符数组，将每个字符转换为二进制字符串，并拼接到结果中
        for (int i = 0; i < charArray.length; i++) {
            binaryString += Integer.toBinaryString(charArray[i]);
        }
        Logger2.debug("BINARY", binaryString);
        // 返回最终的二进制字符串
        return binaryString;
    }

    @Override
    public void loadGroupQrCode() {
        // Sets the indicator directly rather than through the view's request counter.
        getView().setLoadingVisible(true);
        ForumFollowApi.getChatQrCode(activity, chatId, new ResultCallback() {
            @Override
            public void onFailure(Object failObj) {
                super.onFailure(failObj);
                getView().setLoadingVisible(false);
            }

            @Override
            public void onSuccess(Object successObj) {
                getView().setLoadingVisible(false);
                if (successObj instanceof HttpResult) {
                    Logger2.debug("chat", "successObj = " + successObj);
                    HttpResult response = (HttpResult) successObj;
                    Logger2.debug("chat", "response.getHttpStatus() = " + response.getCode());
                    Logger2.debug("chat", "response.getResponseBody() = " + response.getResponseText());

                    // A reply with any other code only hides the loading indicator.
                    if (response.getCode() == 200) {
                        if (activity != null && !activity.isDestroyed()) {
                            // Defaults to 0 when the activity was opened without a member count.
                            int memberNumber = activity.getIntent().getIntExtra("memberNumber", 0);
                            // The response body is the image itself, so it is passed on as raw
                            // bytes.
                            getView().showQrImage(response.getResponseBytes());
                            getView().showDescription("扫一扫上面的二维码，加入群聊（" + memberNumber+"）");
                        }
                    }
                } else {
                    getView().setLoadingVisible(false);
                    getView().showToast5(XTBaseApplication.getInstance().getString(R.string.network_error1));
                }
            }
        });
    }

    @Override
    public void loadGroupName() {
        Team team = NIMSDK.getTeamService().queryTeamBlock(chatId);
        // If the team is not in the local cache, showGroupName is not called, so the name view
        // never becomes visible.
        if (team != null) {
            getView().showGroupName(NIMNameStringGetter.getTeamName(chatId));
        }
    }
}
