/*
 * Container page for one IM message's details. onCreate reads the "type" extra, sets up the
 * toolbar, and adds the matching fragment for a location, text, image or audio message into
 * frame_container, passing the intent extras as its arguments. For non-audio types the toolbar
 * gets a right icon that opens a confirm dialog. Confirming builds a forward message and sends it
 * through the NIM message service, then toasts the outcome; on success it also posts a
 * NIMMessageEvent and finishes.
 */
package com.zalvolio.sitech.module.im;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import cn.talririx.library.common.view.CommonDialog;
import cn.talririx.library.common.view.ToastUtils;

import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.nim.event.NIMMessageEvent;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.util.FragmentUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 消息详情容器
 */
public class ImMessageDetailActivity extends BaseActivity {

    private String sessionId;
    private String targetAccount;
    private int position;
    /**
     * Read from the "type" extra, with -1 when the extra is absent.
     */
    private int messageType;
    private int targetSessionType;
    private long messageTime;

    private void showForwardDialog() {
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setIconResource(R.drawable.icon_warning);
        dialog.setContentText("是否发送给好友？");
        dialog.showCancelButton();
        dialog.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before sending, and the loading indicator stays until one of
                // the three send callbacks hides it.
                dialog.dismissIfShowing();
                showLoading2();
                //创建转发消息
                IMMessage emptyMessage = MessageBuilder.createEmptyMessage(sessionId, SessionTypeEnum.typeOfValue(messageType), messageTime);
                IMMessage forwardMessage = MessageBuilder.createForwardMessage(emptyMessage, targetAccount, SessionTypeEnum.typeOfValue(targetSessionType));

                NIMSDK.getMsgService().sendMessage(forwardMessage, false).setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        // Each outcome is posted to the UI thread. Failure and exception show the
                        // same toast and leave the page open.
                        ImMessageDetailActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading2();
                                ToastUtils.showText(ImMessageDetailActivity.this, "发送成功");
                                // The event carries the send action string and sessionId, and it
                                // is posted before the page finishes.
                                EventBus.getDefault().post(new NIMMessageEvent("com.zalvolio.sitech.chat.message.send", sessionId));
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onFailed(int code) {
                        ImMessageDetailActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading2();
                                ToastUtils.showText(ImMessageDetailActivity.this, "发送失败");
                            }
                        });
                    }

                    @Override
                    public void onException(Throwable exception) {
                        ImMessageDetailActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading2();
                                ToastUtils.showText(ImMessageDetailActivity.this, "发送失败");
                            }
                        });
                    }
                });

            }
        });
        dialog.show();
    }

    void initContainer() {
        initToolbar();
        toolbarHelper.setTitleText("消息");
        setupStatusBar();
        toolbarHelper.setLeftBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Audio messages get no forward icon; every other type does.
        if (MsgTypeEnum.audio.getValue() != messageType) {
            toolbarHelper.setRightIcon(R.drawable.ic_act, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showForwardDialog();
                }
            });
        }

    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_im_message_detial_container);
        messageType = getIntent().getIntExtra("type", -1);
        Bundle bundle = getIntent().getExtras();
        // The toolbar is set up before the check below, so it is prepared even when the page
        // finishes right away.
        initContainer();
        // A missing type or missing extras finishes the page. A type matching none of the four
        // branches adds no fragment.
        if (messageType < 0 || bundle == null) {
            finish();
        } else if (MsgTypeEnum.location.getValue() == messageType) {
            FragmentUtils.addFragmentWithArgs(this, R.id.frame_container, new LocationMapFragment(), bundle);
        } else if (MsgTypeEnum.text.getValue() == messageType) {
            FragmentUtils.addFragmentWithArgs(this, R.id.frame_container, new MessageTextDetailFragment(), bundle);
        } else if (MsgTypeEnum.image.getValue() == messageType) {
            FragmentUtils.addFragmentWithArgs(this, R.id.frame_container, new ImageMessageDetailFragment(), bundle);
        } else if (MsgTypeEnum.audio.getValue() == messageType) {
            FragmentUtils.addFragmentWithArgs(this, R.id.frame_container, new AudioMessageDetailFragment(), bundle);
        }
    }
}
