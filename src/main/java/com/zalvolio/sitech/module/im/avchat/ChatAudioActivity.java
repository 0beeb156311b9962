/*
 * Drives a one-to-one audio call screen on top of AVChatManager: it places outgoing calls to the
 * account passed in the launching intent, answers or rejects incoming calls, and hangs up.
 * onCreate reads the target account, builds the views, and registers an incoming-call observer and
 * a call-state observer; onDestroy unregisters both. The incoming call data, or the result of a
 * successful outgoing call, is kept in avChatData, which accept and hang-up later read for the
 * chat id. Screen state is an int from 1 to 4 passed to updateUiState, which toggles the incoming
 * and calling panels and starts or stops sounds through AVChatSoundPlayer.
 */
package com.zalvolio.sitech.module.im.avchat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatAudioFrame;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatNotifyOption;
import com.netease.nimlib.sdk.avchat.model.AVChatVideoFrame;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.base.BaseActivity;
import cn.talririx.library.common.view.ToastUtils;

public class ChatAudioActivity extends BaseActivity implements View.OnClickListener {

    // views
    private TextView tvOutgoing;
    private TextView tvStopCalling;
    private TextView tvIncomingAccept;
    private TextView tvIncomingStop;
    private LinearLayout llayoutCalling;
    private LinearLayout llayoutIncoming;
    private String chatId;

    /**
     * Set to this activity in onCreate and read by the audio-recording toast, so it is null until
     * onCreate runs.
     */
    private Context context;

    /**
     * Only hangUp reads this, to decide whether the video preview and video are shut down.
     */
    private CallStateEnum callState = CallStateEnum.AUDIO;

    /**
     * The four state fields must keep the values 1 to 4, because updateUiState switches on those
     * literals, not on the fields; changing a value here without a matching case sends it to
     * default, where nothing happens.
     */
    private int stateIncoming = 1;

    private int stateCalling = 2;

    private int stateEnded = 3;

    private int stateOutgoing = 4;

    /**
     * Holds the call the screen acts on. It is set by the incoming observer after the busy check
     * and by call2's success callback, and read by accept and hang-up for the chat id. Null means
     * neither has happened yet, so accept does nothing and hangUp skips hangUp2.
     */
    AVChatData avChatData = null;

    private void observeIncomingCall() {
        setIncomingCallObserver(true);
    }

    /**
     * NEW_TASK lets a non-activity context start this screen, and SINGLE_TOP reuses an instance
     * already on top instead of stacking another.
     */
    public static void start(Context context, AVChatData config, String displayName, int source) {
        Intent intent = new Intent();
        intent.setClass(context, ChatAudioActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // readChatId reads the account to call from "chatId".
        intent.putExtra("chatId", config.getAccount());
        context.startActivity(intent);
    }

    private void initTitleBar() {
        toolbarHelper.setTitle("音视频");
        toolbarHelper.setBackgroundColor(R.color.colorMainBlueBg);
        toolbarHelper.setLeftClickListener(this::onBackClicked);
    }

    private void initViews() {
        tvOutgoing=findViewById(R.id.id_tv_outgoing);
        tvStopCalling=findViewById(R.id.id_tv_stop_calling);
        tvOutgoing.setOnClickListener(this);
        tvStopCalling.setOnClickListener(this);
        llayoutCalling=findViewById(R.id.id_llayout_calling);
        llayoutIncoming=findViewById(R.id.id_llayout_incoming);
        tvIncomingAccept=findViewById(R.id.id_tv_incoming_accept);
        tvIncomingStop=findViewById(R.id.id_tv_incoming_stop);
        tvIncomingAccept.setOnClickListener(this);
        tvIncomingStop.setOnClickListener(this);
    }

    /*
     * toolbar后退按钮
     * */
    private void onBackClicked(View view) {
        finish();
    }

    /**
     * If the intent has no extras, getExtras returns null; the resulting exception is caught and
     * printed, and chatId stays null, which is then passed as the account when the outgoing button
     * is pressed.
     */
    private void readChatId(){
        try{
            Bundle bundle=getIntent().getExtras();
            chatId=bundle.getString("chatId");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private Observer<AVChatData> incomingCallObserver;

    /**
     * register is passed straight to AVChatManager.observeIncomingCall, and the same Observer
     * instance is reused across calls.
     */
    private void setIncomingCallObserver(boolean register) {
        // Created only once and then kept, so the unregister call from onDestroy passes the same
        // object that onCreate registered.
        if (incomingCallObserver == null) incomingCallObserver = new Observer<AVChatData>() {
            @Override
            public void onEvent(AVChatData data) {
                ToastUtils.showText(ChatAudioActivity.this, data.toString() + "");
                data.getExtra();

                // A new call counts as busy when the phone is not idle or AVChatManager already
                // has a nonzero current chat id. In that case control command 9 is sent for the
                // new chat, and the early return leaves avChatData and the screen untouched.
                if (PhoneCallStateObserver.getInstance().getPhoneCallState() != PhoneCallStateObserver.PhoneCallStateEnum.IDLE
                        || AVChatManager.getInstance().getCurrentChatId() != 0) {
                    // 忙线
                    AVChatManager.getInstance().sendControlCommand(data.getChatId(), (byte) 9, null);
                    return;
                }

                avChatData = data;
                updateUiState(stateIncoming);
            }
        };
        AVChatManager.getInstance().observeIncomingCall(incomingCallObserver, register);
    }

    /**
     * Only recording completion, the remote user leaving and the two frame filters change
     * behaviour here. The other overrides are empty, like the adapter's defaults, and every
     * remaining callback falls through to AVChatStateAdapter.
     */
    private AVChatStateAdapter callStateObserver = new AVChatStateAdapter() {
        @Override
        public void onAVRecordingCompletion(String account, String filePath) {
            // Falls back to a generic message when the account or path is null or the path is
            // empty.
            if (account != null && filePath != null && filePath.length() > 0) {
                String record = "音视频录制已结束, 账号：" + account + " 录制文件已保存至：" + filePath;
                Toast.makeText(ChatAudioActivity.this, record, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ChatAudioActivity.this, "录制已结束.", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onAudioRecordingCompletion(String filePath) {
            if (filePath != null && filePath.length() > 0) {
                String record = "音频录制已结束, 录制文件已保存至：" + filePath;
                Toast.makeText(context, record, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "录制已结束.", Toast.LENGTH_SHORT).show();
            }
        }


        @Override
        public void onLowStorageSpaceWarning(long availableSize) {

        }

        // Any remote leave closes the screen, whatever the account or event code.
        @Override
        public void onUserLeave(String account, int event) {
            finish();
        }

        @Override
        public void onUserJoined(String account) {

        }

        @Override
        public void onJoinedChannel(int code, String audioFile, String videoFile, int i) {

        }

        // Returns true instead of the adapter's false, both for this video-filter overload and for
        // the audio filter below.
        @Override
        public boolean onVideoFrameFilter(AVChatVideoFrame frame, boolean maybeDualInput) {
            return true;
        }

        @Override
        public void onCallEstablished() {

        }

        @Override
        public boolean onAudioFrameFilter(AVChatAudioFrame frame) {
            return true;
        }
    };

    /**
     * true registers and false unregisters the same callStateObserver; onCreate and onDestroy call
     * this as a pair.
     */
    private void observeAVChatState(boolean register) {
        AVChatManager.getInstance().observeAVChatState(callStateObserver, register);
    }

    /**
     * Each case matches a state field. 1 (incoming) shows the answer panel and rings. 2 shows the
     * calling panel. 3 shows the calling panel and stops sound. 4 (outgoing) shows the answer
     * panel with the connecting tone. Any other value changes nothing.
     */
    private void updateUiState(int state) {
        switch (state) {
            case 1:
                // 来电响铃
                AVChatSoundPlayer.getInstance(this).play(AVChatSoundPlayer.RingerTypeEnum.RING);

                llayoutIncoming.setVisibility(View.VISIBLE);
                llayoutCalling.setVisibility(View.GONE);

                break;
            case 2:
                // 开始通话
                llayoutIncoming.setVisibility(View.GONE);
                llayoutCalling.setVisibility(View.VISIBLE);

                break;
            case 3:
                // 结束通话
                llayoutIncoming.setVisibility(View.GONE);
                llayoutCalling.setVisibility(View.VISIBLE);
                AVChatSoundPlayer.getInstance(this).stop();
                break;
            case 4:
                // 拨打中
                AVChatSoundPlayer.getInstance(this).play(AVChatSoundPlayer.RingerTypeEnum.CONNECTING);
                llayoutIncoming.setVisibility(View.VISIBLE);
                llayoutCalling.setVisibility(View.GONE);
                AVChatSoundPlayer.getInstance(this).play(AVChatSoundPlayer.RingerTypeEnum.CONNECTING);
                break;
            default:
                break;
        }
    }

    /**
     * Video is torn down only for the two video states, and before RTC is disabled. callState
     * starts as AUDIO, so in that case the video teardown is skipped.
     */
    private void hangUp() {
        CallStateEnum i = callState;
        if (i == CallStateEnum.OUTGOING_VIDEO_CALLING
                || i == CallStateEnum.VIDEO) {
            AVChatManager.getInstance().stopVideoPreview();
            AVChatManager.getInstance().disableVideo();
        }
        // With no call data, as when hang-up is pressed before any call exists, hangUp2 is
        // skipped, but RTC is still disabled and the screen still moves to the ended state.
        if (avChatData != null) {
            // The result callbacks are empty, so the screen switches to ended right away whether
            // or not hangUp2 succeeds.
            AVChatManager.getInstance().hangUp2(avChatData.getChatId(), new AVChatCallback<Void>() {
                @Override
                public void onSuccess(Void v) {
                }

                @Override
                public void onFailed(int code) {
                }

                @Override
                public void onException(Throwable exception) {
                }
            });
        }
        AVChatManager.getInstance().disableRtc();

        updateUiState(stateEnded);

    }

    /**
     * RTC is enabled before call2 is issued. Both failure paths disable it again and move the
     * screen to ended, while success only stores the returned call data for a later hang-up.
     */
    public void startOutgoingCall(String account, AVChatType callTypeEnum) {
        AVChatNotifyOption option = new AVChatNotifyOption();
        // 附加字段
        option.extendMessage = "extra_data";
        // 设置语音/视频通话是否强制保持为接听状态
        option.forceKeepCalling = true;
        AVChatManager.getInstance().enableRtc();

        AVChatManager.getInstance().call2(account, callTypeEnum, option, new AVChatCallback<AVChatData>() {
            @Override
            public void onSuccess(AVChatData data) {
                avChatData = data;
                ToastUtils.showText(ChatAudioActivity.this, "success");
            }

            @Override
            public void onFailed(int code) {
                ToastUtils.showText(ChatAudioActivity.this, code + "");
                AVChatManager.getInstance().disableRtc();
                updateUiState(stateEnded);
                // This toast comes after the one showing the raw code, so an 11001 failure
                // produces two toasts.
                if (code == 11001) {
                    ToastUtils.showText(ChatAudioActivity.this, "通话不可达，对方离线状态");
                }
            }

            @Override
            public void onException(Throwable throwable) {
                ToastUtils.showText(ChatAudioActivity.this, throwable + "");
                AVChatManager.getInstance().disableRtc();
                updateUiState(stateEnded);
            }
        });
        // 切换通话状态
        updateUiState(stateOutgoing);
    }

    @Override
    public void onClick(View v) {
        // The two hang-up buttons share one case, so rejecting an incoming call and ending an
        // active one both go through hangUp.
        switch (v.getId()) {
            case R.id.id_tv_outgoing:
                startOutgoingCall(chatId, AVChatType.AUDIO);
                break;
            case R.id.id_tv_incoming_accept:
                // Accepts the incoming call held in avChatData.
                if (avChatData != null) {
                    // The ring is stopped before RTC is enabled and the call accepted. On success
                    // the calling panel shows; a failure or exception disables RTC and moves the
                    // screen to ended.
                    AVChatSoundPlayer.getInstance(this).stop();
                    AVChatManager.getInstance().enableRtc();
                    AVChatManager.getInstance().accept2(avChatData.getChatId(), new AVChatCallback<Void>() {
                        @Override
                        public void onSuccess(Void v) {
                            updateUiState(stateCalling);
                        }

                        @Override
                        public void onFailed(int code) {
                            ToastUtils.showText(ChatAudioActivity.this, code + "");
                            AVChatManager.getInstance().disableRtc();
                            updateUiState(stateEnded);
                        }

                        @Override
                        public void onException(Throwable exception) {
                            ToastUtils.showText(ChatAudioActivity.this, exception + "");
                            AVChatManager.getInstance().disableRtc();
                            updateUiState(stateEnded);
                        }
                    });
                }
                break;
            case R.id.id_tv_incoming_stop:
            case R.id.id_tv_stop_calling:
                hangUp();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_audio);
        this.context = this;
        readChatId();
        initTitleBar();
        initViews();
        observeIncomingCall();
        // The screen starts on state 2, the calling panel, until an incoming call or the outgoing
        // button changes it.
        updateUiState(stateCalling);
        observeAVChatState(true);

    }

    @Override
    protected void onDestroy() {
        // Unregisters both observers that onCreate registered, before super.onDestroy, so neither
        // keeps delivering events to this finished activity.
        setIncomingCallObserver(false);
        observeAVChatState(false);
        super.onDestroy();
    }
}
