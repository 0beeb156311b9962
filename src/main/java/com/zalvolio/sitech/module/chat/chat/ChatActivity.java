/*
 * Runs the chat screen for one P2P or team session of the NIM SDK. It reads the session from the
 * launching intent, shows its messages in a RecyclerView, and sends text, voice, images, location
 * and call requests through NIMMessageSender. Messages are loaded by asking NIMMessagesGetter to
 * load them; the results come back as EventBus events, and onMessageEvent turns those into adapter
 * updates. SDK observers and the EventBus subscription are added in onCreate and removed in
 * onDestroy. The sender, the getter and the SDK's chatting account are renewed in onResume and
 * cleared in onPause, while pendingAction chooses both the permissions requested and the action
 * run once they are granted.
 */
package com.zalvolio.sitech.module.chat.chat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.talririx.library.common.view.CommonDialog;

import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.style.BottomNavBarStyle;
import com.luck.picture.lib.style.PictureWindowAnimationStyle;
import com.luck.picture.lib.style.SelectMainStyle;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.zalvolio.im.ImLogRegistry;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.nim.event.NIMAlterNameEvent;
import com.zalvolio.sitech.model.nim.event.NIMDownloadEvent;
import com.zalvolio.sitech.model.nim.event.NIMMessageEvent;
import com.zalvolio.sitech.model.nim.event.NIMOtherEvent;
import com.zalvolio.sitech.model.nim.event.NIMRelationEvent;
import com.zalvolio.sitech.model.nim.groupinfo.NIMTeamInfoGetter;
import com.zalvolio.sitech.model.nim.message.NIMMessageSender;
import com.zalvolio.sitech.model.nim.message.NIMMessagesGetter;
import com.zalvolio.sitech.model.nim.message.NIMSendingMessages;
import com.zalvolio.sitech.model.nim.message.contentgetter.notificationmessage.NIMNameStringGetter;
import com.zalvolio.sitech.model.nim.observer.NIMReceiverObserver;
import com.zalvolio.sitech.model.nim.observer.NIMRevokeObserver;
import com.zalvolio.sitech.model.nim.userinfo.NIMUserNameGetter;
import com.zalvolio.sitech.module.base.BaseMvpActivity;
import com.zalvolio.sitech.module.bbs.LocationAroundActivity;
import com.zalvolio.sitech.module.bbs.MyIMFavoriteActivity;
import com.zalvolio.sitech.module.bbs.PersonalHomepageActivity;
import com.zalvolio.sitech.module.chat.groupinfo.GroupInfoActivity;
import com.zalvolio.sitech.module.chat.personinfo.PersonInfoActivity;
import com.zalvolio.sitech.module.im.PersonListActivity;
import com.zalvolio.sitech.module.im.ImManager;
import com.zalvolio.sitech.util.chat.ChatFileUtils;
import com.zalvolio.sitech.util.chat.ChatSessionState;
import com.zalvolio.sitech.util.DateUtils;
import com.zalvolio.sitech.util.GlideImageLoader;
import com.zalvolio.sitech.util.ToastUtils;
import com.zalvolio.sitech.util.PictureCompressor;
import com.zalvolio.sitech.util.PictureCropEngine;
import com.zalvolio.sitech.util.MediaPathProcessor;
import com.zalvolio.sitech.view.CustomAvchatBottom;
import com.zalvolio.sitech.view.chat.messagelist.MessageTimeComparator;
import com.zalvolio.sitech.view.chat.messagelist.MessageListAdapter;
import com.zalvolio.sitech.view.chat.sendmessagelayout.SendMessageLayout;
import com.zalvolio.sitech.view.chat.sendmessagelayout.extendmodule.ExtendItem;

import permission.PermissionChecker;
import permission.PermissionRequester;
import permission.PermissionView;
import keyboard.KeyboardObserver;
import listener.TabClickListener;
import app.util2.Logger2;
import common.StringUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves both as the chat view for the presenter and as the PermissionView given to
 * PermissionRequester. This activity therefore supplies the permission list and the granted and
 * denied callbacks used by that permission flow.
 */
public class ChatActivity extends BaseMvpActivity<ChatContract.Presenter> implements ChatContract.View2, PermissionView {

    /**
     * Set from the "chatId" and "chatType" intent extras in readIntentArgs and read again in
     * onResume. Every session-specific event handler compares incoming ids against chatId.
     */
    String chatId;
    /**
     * The field is assigned only in onResume from ImManager. The call tile and onStatusChanged
     * read it, so they rely on onResume having run first.
     */
    RecentContact recentContact;
    SessionTypeEnum sessionType;
    SendMessageLayout sendMessageLayout;
    private RecyclerView recyclerView;
    private MessageListAdapter messageAdapter;
    private NIMMessageSender messageSender;
    private NIMMessagesGetter messagesGetter;
    /**
     * Request codes that onActivityResult switches on: this one for camera capture,
     * locationRequestCode for the location picker, and the literal 188 for the gallery picker.
     */
    private final int cameraRequestCode = 12010;
    private final int locationRequestCode = 13001;
    /**
     * Holds the resolved display name of the peer, stored just before an audio or video call
     * starts.
     */
    private String peerName = "";
    private LinearLayout chatRecordLayout;
    /**
     * Passed to NIMMessageSender in onResume. startWithOptions sets it, and the plain start
     * shortcut gives an empty string.
     */
    private String workId = "";
    /**
     * Customer-service mode hides the call, location and favourites tiles and the title bar's info
     * icon. It also fixes the title and may inject a local welcome message.
     */
    private boolean isCustomService = false;

    /**
     * These are the values stored in pendingAction. The value 0, set by the camera tile, matches
     * none of them, so it falls through to the default permission set and to goToCamera.
     */
    private final int audioActionType = 2;
    private final int videoActionType = 3;
    private final int groupCallActionType = 4;
    private final int locationActionType = 5;
    /**
     * Must be written before checkPermissionsThenAct, because getPermissions and
     * onPermissionGranted both branch on its value at the time they run.
     */
    int pendingAction;
    /**
     * A new requester is built on every checkPermissionsThenAct and the field is null until the
     * first one, which is why onRequestPermissionsResult checks it before forwarding.
     */
    private PermissionRequester permissionRequester;

    /**
     * Bottom sheet offering a video or an audio call. The call tile shows it only for P2P
     * sessions.
     */
    CustomAvchatBottom avchatBottom;

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        sendMessageLayout = findViewById(R.id.layout_send_message);
        recyclerView = findViewById(R.id.recycler_view);
        chatRecordLayout = findViewById(R.id.layout_chat_record);
        avchatBottom = findViewById(R.id.id_avchat_bottom);

        avchatBottom.setMyOnClickListener(new CustomAvchatBottom.MenuClickListener() {
            @Override
            public void onVideoClick() {
                onVideoCallClick();
            }

            @Override
            public void onAudioClick() {
                onAudioCallClick();
            }

            @Override
            public void onCancel() {
                avchatBottom.setVisibility(View.GONE);
            }
        });
    }

    /**
     * A tap on the message list resets the input bar.
     */
    private void onSendAreaClick(View view) {
        sendMessageLayout.resetInput();
    }

    private void openPersonalHomepage(String userId) {
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        jumpToActivityWithBundle(PersonalHomepageActivity.class, bundle);
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void sendText(String msgContent) {
        messageSender.sendTextMessage(msgContent);
    }

    /**
     * The recorded file is addressed by its name inside the directory given by
     * ChatFileUtils.getVoiceDirPath and sent with its recorded duration.
     */
    private void sendVoice(File file, int time) {
        messageSender.sendVoiceMessage(ChatFileUtils.getVoiceDirPath(this) + file.getName(), time);
    }

    private void sendQuickText(String msgContent) {
        messageSender.sendTextMessage(msgContent);
    }

    private void handleMessageEvent(NIMMessageEvent event) {
        showMessages(event.getMessages(), event.isSend());
    }

    private void resendMessage(CommonDialog dialog, NIMOtherEvent event, View view) {
        dialog.dismissIfShowing();
        messageSender.resendMessage(event.getMessage());
    }

    /**
     * Passes the session id, the peer name and the SDK's numeric call type to ImLogRegistry.
     */
    private void startAvChat(String otherName, AVChatType avChatType) {
        ImLogRegistry.startAvChat(this, chatId, otherName, avChatType.getValue(),1);
    }

    private void updateTitle() {
        showTitle(NIMNameStringGetter.getTeamTitle(chatId));
    }

    private Observer<List<TeamMember>> teamMembersObserver = teamMembers -> {
        // Member updates of any team arrive here; only a team chat has a team title (a P2P chat has no team).
        if (sessionType == SessionTypeEnum.Team) {
            updateTitle();
        }
    };


    /**
     * The observers are kept as fields so that unregisterObservers can pass the very same
     * instances with false.
     */
    private final NIMReceiverObserver receiverObserver = new NIMReceiverObserver();
    private final NIMRevokeObserver revokeObserver = new NIMRevokeObserver();

    /**
     * Called once, from onCreate. unregisterObservers in onDestroy reverses each of the three
     * registrations.
     */
    private void registerObservers() {
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(receiverObserver, true);
        NIMClient.getService(MsgServiceObserve.class).observeRevokeMessage(revokeObserver, true);
        NIMSDK.getTeamServiceObserve().observeMemberUpdate(teamMembersObserver, true);
    }

    /**
     * The new requester replaces any earlier one, so later permission results reach only the most
     * recent request.
     */
    final void checkPermissionsThenAct() {
        permissionRequester = new PermissionRequester(this, this);
        permissionRequester.request();
    }

    /**
     * Shortcut for an ordinary chat: not customer service, with an empty work id and welcome text.
     */
    public static void start(Context context, SessionTypeEnum sessionType, String chatId) {
        startWithOptions(context, chatId, sessionType, false, "", "");
    }

    public static void startWithOptions(Context context, String chatId, SessionTypeEnum sessionType, boolean isCustomService, String workId, String welcomeText) {
        // The start event is posted before launching. Any ChatActivity registered with EventBus at
        // that moment finishes on it in onOtherEvent. The new screen registers only in its own
        // onCreate, so its own start event does not close it.
        EventBus.getDefault().post(new NIMOtherEvent("com.zalvolio.sitech.chat.start.activtiy"));
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("chatType", sessionType);
        intent.putExtra("isCustomService", isCustomService);
        intent.putExtra("workId", workId);
        intent.putExtra("welcomeText", welcomeText);
        context.startActivity(intent);
    }

    /**
     * Resolves the peer's display name first. On success the name is stored in peerName and used;
     * on failure the call still starts, with an empty name.
     */
    private void startAvChatWithName(AVChatType avChatType, String peerId) {
        NIMUserNameGetter.getShowName(peerId,
                SessionTypeEnum.P2P, "",
                new NIMUserNameGetter.OnNameAwarded() {
                    @Override
                    public void onAwarded(String aString) {
                        peerName = aString;
                        startAvChat(peerName, avChatType);
                    }

                    @Override
                    public void onFailed() {
                        startAvChat("", avChatType);
                    }
                });
    }

    private void unregisterObservers() {
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(receiverObserver, false);
        NIMClient.getService(MsgServiceObserve.class).observeRevokeMessage(revokeObserver, false);
        NIMSDK.getTeamServiceObserve().observeMemberUpdate(teamMembersObserver, false);
    }


    final void openPictureSelector() {
        // Opens the gallery for at most nine images with the camera tile hidden, using Glide plus
        // the project's compress, crop and sandbox engines. The picks return to onActivityResult
        // under 188.
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideImageLoader.getInstance())
                .setSelectorUIStyle(buildPictureStyle())
                .setSelectionMode(2)
                .setCompressEngine(new PictureCompressor())
                .setCropEngine(new PictureCropEngine(false))
                .setMaxSelectNum(9)
                .isDisplayCamera(false)
                .setSandboxFileEngine(new MediaPathProcessor())
                .forResult(188);
    }

    private void onAudioCallClick() {
        // Audio checks audioPermissions directly, so the camera is not required. If nothing is
        // denied the call starts now; otherwise onPermissionGranted starts it later because
        // pendingAction is audio. The sheet is hidden in both cases.
        pendingAction = audioActionType;
        String[] deniedPermissions = PermissionChecker.getDeniedPermissions(this, audioPermissions());
        if (deniedPermissions == null || deniedPermissions.length <= 0) {
            startCall(AVChatType.AUDIO);
        } else {
            checkPermissionsThenAct();
        }
        avchatBottom.setVisibility(View.GONE);
    }

    private void onVideoCallClick() {
        // With pendingAction set to video, getPermissions returns the default four-permission set,
        // so the camera is checked as well.
        pendingAction = videoActionType;
        String[] deniedPermissions = PermissionChecker.getDeniedPermissions(this, getPermissions());
        if (deniedPermissions == null || deniedPermissions.length <= 0) {
            startCall(AVChatType.VIDEO);
        } else {
            checkPermissionsThenAct();
        }
        avchatBottom.setVisibility(View.GONE);
    }

    /**
     * Same as the default set in getPermissions, minus CAMERA.
     */
    private String[] audioPermissions() {
        return new String[]{
                Manifest.permission.RECORD_AUDIO
                , Manifest.permission.WRITE_EXTERNAL_STORAGE
                , Manifest.permission.ACCESS_FINE_LOCATION
        };
    }

    /**
     * Used only for the location tile, through getPermissions while pendingAction is location.
     */
    private String[] locationPermissions() {
        return new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE
        };
    }

    /**
     * Opens capture for photos or videos. The result comes back to onActivityResult under
     * cameraRequestCode.
     */
    final void goToCamera() {
        Logger2.debug("permission", "goToCamera");
        PictureSelector.create(this)
                .openCamera(SelectMimeType.ofAll())
                .forResultActivity(cameraRequestCode);
    }

    /**
     * The album and camera tiles are always added, while call, location and favourites are added
     * only outside customer-service mode. A customer-service chat therefore gets two tiles and any
     * other chat gets five.
     */
    private ArrayList<ExtendItem> buildExtendModules() {
        ArrayList<ExtendItem> extendItemList = new ArrayList<>();
        extendItemList.add(new ExtendItem("相册", R.drawable.selector_chat_send_photos, new ChatClickListener() {
            @Override
            public void onViewClick(View v) {
                openPictureSelector();
            }
        }));

        extendItemList.add(new ExtendItem("拍摄", R.drawable.selector_chat_send_cameras, new ChatClickListener() {
            @Override
            public void onViewClick(View v) {
                // Setting 0 sends getPermissions to its default set, which includes CAMERA. After
                // a grant, onPermissionGranted ends in goToCamera.
                pendingAction = 0;
                String[] deniedPermissions = PermissionChecker.getDeniedPermissions(ChatActivity.this, getPermissions());
                if (deniedPermissions == null || deniedPermissions.length <= 0) {
                    goToCamera();
                } else {
                    checkPermissionsThenAct();// 若权限已批，则直接执行，否则申请权限
                }
            }
        }));

        if (!isCustomService) {
            extendItemList.add(new ExtendItem("通话", R.drawable.selector_chat_send_call, new ChatClickListener() {
                @Override
                public void onViewClick(View v) {
                    // The network is checked first; when offline, only a toast appears and the
                    // input is left untouched.
                    if (!DateUtils.isNetworkAvailable(ChatActivity.this)) {
                        cn.talririx.library.common.view.ToastUtils.showText(ChatActivity.this, "网络连接失败，请检查你的网络");
                        return;
                    }

                    sendMessageLayout.resetInput();
                    // The session type is read from recentContact, not from the sessionType field.
                    // P2P fades in the call sheet, and any other type goes straight to the group
                    // video flow.
                    if (recentContact.getSessionType() == SessionTypeEnum.P2P) {
                        avchatBottom.setVisibility(View.VISIBLE);
                        avchatBottom.startAnimation(
                                AnimationUtils.loadAnimation(avchatBottom.getContext(), R.anim.bottom_fade_in));
                    } else {
                        // Group calls are checked against the same default set with camera as a
                        // video call.
                        pendingAction = groupCallActionType;
                        String[] deniedPermissions = PermissionChecker.getDeniedPermissions(ChatActivity.this, getPermissions());
                        if (deniedPermissions == null || deniedPermissions.length <= 0) {
                            startGroupVideoChat();
                        } else {
                            checkPermissionsThenAct();// 若权限已批，则直接执行，否则申请权限
                        }
                    }
                }
            }));
            extendItemList.add(new ExtendItem("位置", R.drawable.selector_chat_send_location, new ChatClickListener() {
                @Override
                public void onViewClick(View v) {
                    // Location never checks for denied permissions first. It always goes through
                    // the requester, and the picker opens from onPermissionGranted.
                    pendingAction = locationActionType;
                    checkPermissionsThenAct();
                }
            }));
            extendItemList.add(new ExtendItem("收藏", R.drawable.selector_chat_send_fav, new ChatClickListener() {
                @Override
                public void onViewClick(View v) {
                    // Favourites receives the session type as its SDK integer value.
                    MyIMFavoriteActivity.start(ChatActivity.this, chatId, sessionType.getValue());
                }
            }));
        }
        return extendItemList;
    }

    private void setListeners() {
        recyclerView.setOnClickListener(view -> onSendAreaClick(view));
    }

    private void initRecyclerView() {

        // A local lookup handed to the adapter; it shadows the field of the same name, which is
        // set only later in onResume.
        RecentContact recentContact = ImManager.getRecentContact(chatId, sessionType);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        messageAdapter = new MessageListAdapter(this, sendMessageLayout, recyclerView, recentContact, new MessageListAdapter.OnAvatarClickListener() {
            @Override
            public void onAvatarClick(String from) {
                openPersonalHomepage(from);
            }
        });
        messageAdapter.setCustomService(isCustomService);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(messageAdapter);
        // Up to 20 off-screen rows stay bound. Disabling change animations lets
        // notifyDataSetChanged and single-item updates redraw rows without the default cross-fade.
        recyclerView.setItemViewCacheSize(20);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Every scroll-state change, including the return to idle, resets the input bar.
                sendMessageLayout.resetInput();
            }
        });
    }


    private void initTitleBar() {
        toolbarHelper.setBackgroundRes(R.color.colorMainBlueBg);
        // The presenter loads the title, and it is shown through showTitle.
        presenter.loadTitle();
        toolbarHelper.setLeftBackListener(view -> onBackClicked(view));

        // The info icon exists only outside customer-service mode.
        if (!isCustomService) {

            toolbarHelper.getRightImage().setVisibility(View.VISIBLE);
            toolbarHelper.setRightIcon(R.mipmap.png_chat_more, null);

            toolbarHelper.getRightImage().setOnClickListener(new TabClickListener() {
                @Override
                protected void onTabClick(View view) {

                    // Only P2P and Team are handled; a tap in any other session type does nothing.
                    switch (sessionType) {
                        case P2P:
                            PersonInfoActivity.start(ChatActivity.this, SessionTypeEnum.P2P, chatId);
                            break;
                        case Team:
                            NIMTeamInfoGetter.getTeamInfo(chatId, new NIMTeamInfoGetter.OnTeamInfoAwarded() {
                                @Override
                                public void onAwarded(Team team) {
                                    // Group info opens only when the current user belongs to the
                                    // team. Otherwise a toast explains that members cannot be
                                    // viewed, and a lookup failure shows its own toast.
                                    if (team.isMyTeam()) {
                                        GroupInfoActivity.start(ChatActivity.this, chatId);
                                    } else {
                                        ToastUtils.showToastMessage(ChatActivity.this, "当前您未在该群聊内，无法查看成员信息");
                                    }
                                }

                                @Override
                                public void onFailed() {
                                    ToastUtils.showToastMessage(ChatActivity.this, "获取群聊信息失败，无法查看成员信息");
                                }
                            });
                            break;
                    }
                }
            });
        }
    }

    /**
     * Must run before the init methods, since they read chatId, sessionType and isCustomService.
     */
    private void readIntentArgs() {
        this.chatId = getIntent().getStringExtra("chatId");
        this.sessionType = (SessionTypeEnum) getIntent().getSerializableExtra("chatType");
        // Falls back to the field's current value, false, when the extra is absent.
        this.isCustomService = getIntent().getBooleanExtra("isCustomService", this.isCustomService);
        this.workId = getIntent().getStringExtra("workId");
        String welContent = getIntent().getStringExtra("welcomeText");
        // Only customer-service chats with non-empty text get a welcome message. It is built as an
        // incoming message already marked successful, tagged through the local extension key
        // "tag", and only saved to the local store with notification off, never sent.
        if (this.isCustomService && StringUtils.isNotEmpty(welContent)) { //工作人员欢迎语
            IMMessage mess = MessageBuilder.createTextMessage(chatId, sessionType, welContent);
            mess.setDirect(MsgDirectionEnum.In);
            mess.setStatus(MsgStatusEnum.success);
            Map<String, Object> map = new HashMap<>();
            map.put("tag", "_custom_wel_tag");
            mess.setLocalExtension(map);
            NIMSDK.getMsgService().saveMessageToLocal(mess, false);
        }
    }

    private void initSendMessageLayout() {
        // buildExtendModules reads isCustomService, so this depends on readIntentArgs having run.
        // The three callbacks forward typed text, recorded voice and quick replies to the sender.
        ArrayList<ExtendItem> extendItemList = buildExtendModules();
        sendMessageLayout.setup(this, this.isCustomService,
                extendItemList, chatRecordLayout, new SendMessageLayout.TextSend() {
                    @Override
                    public void onTextSend(String msgContent) {
                        sendText(msgContent);
                    }
                }, new SendMessageLayout.RecordSend() {
                    @Override
                    public void onRecordSend(File voiceFile, int voiceTime) {
                        sendVoice(voiceFile, voiceTime);
                    }
                }, new SendMessageLayout.QuickChatSend() {
                    @Override
                    public void onQuickTextSend(String msgContent) {
                        sendQuickText(msgContent);
                    }
                });
    }

    /**
     * Gallery look: slide-up enter and slide-down exit, a white bottom bar with primary-coloured
     * texts and no count tips, and a white list and status bar with dark status icons.
     */
    public com.luck.picture.lib.style.PictureSelectorStyle buildPictureStyle() {
        // 全局样式
        com.luck.picture.lib.style.PictureSelectorStyle pictureParameterStyle = new com.luck.picture.lib.style.PictureSelectorStyle();
        PictureWindowAnimationStyle windowStyle = new PictureWindowAnimationStyle();
        windowStyle.setActivityEnterAnimation(R.anim.ps_anim_up_in);
        windowStyle.setActivityExitAnimation(R.anim.ps_anim_down_out);
        pictureParameterStyle.setWindowAnimationStyle(windowStyle);
        BottomNavBarStyle bottomNavBarStyle = getBottomNavBarStyle();
        pictureParameterStyle.setSelectMainStyle(getSelectMainStyle());
        pictureParameterStyle.setBottomBarStyle(bottomNavBarStyle);
        return pictureParameterStyle;
    }

    private BottomNavBarStyle getBottomNavBarStyle() {
        BottomNavBarStyle mBottomNavBarStyle = new BottomNavBarStyle();
        mBottomNavBarStyle.setBottomNarBarBackgroundColor(ContextCompat.getColor(this, R.color.white));
        mBottomNavBarStyle.setBottomPreviewSelectTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        mBottomNavBarStyle.setBottomPreviewNormalTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        mBottomNavBarStyle.setBottomPreviewSelectTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        mBottomNavBarStyle.setCompleteCountTips(false);
        mBottomNavBarStyle.setBottomEditorTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        mBottomNavBarStyle.setBottomOriginalTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        return mBottomNavBarStyle;
    }

    private SelectMainStyle getSelectMainStyle() {
        SelectMainStyle selectMainStyle = new SelectMainStyle();
        selectMainStyle.setStatusBarColor(ContextCompat.getColor(this, R.color.ps_color_white));
        selectMainStyle.setDarkStatusBarBlack(true);
        selectMainStyle.setSelectNormalTextColor(ContextCompat.getColor(this, R.color.ps_color_9b));
        selectMainStyle.setSelectTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        selectMainStyle.setPreviewSelectBackground(R.drawable.ps_demo_white_preview_selector);
        selectMainStyle.setSelectBackground(R.drawable.ps_checkbox_selector);
        selectMainStyle.setSelectText(getString(R.string.ps_done_front_num));
        selectMainStyle.setMainListBackgroundColor(ContextCompat.getColor(this, R.color.ps_color_white));
        return selectMainStyle;
    }

    /**
     * Offline shows a toast and stops. Otherwise chatId serves as the peer account whose name is
     * resolved before the call starts.
     */
    public void startCall(AVChatType type) {
        if (!DateUtils.isNetworkAvailable(ChatActivity.this)) {
            cn.talririx.library.common.view.ToastUtils.showText(ChatActivity.this, getResources().getString(R.string.network_is_not_available));
            return;
        }
        // 音视频通话
        startAvChatWithName(type, this.chatId);
    }

    @Override
    public void showMessages(List<IMMessage> messages, boolean b) {
        if (messages == null) {
            messageAdapter.notifyDataSetChanged();
        } else if (messages.size() == 0) {
            messageAdapter.setItems(new ArrayList<IMMessage>());
            messageAdapter.notifyDataSetChanged();
        } else {
            // The sort reorders the caller's list in place.
            Collections.sort(messages, new MessageTimeComparator());
            messageAdapter.setItems(messages);
            messageAdapter.notifyDataSetChanged();
            if (b) { //发息后，上移至Recycler最后
                EventBus.getDefault().post(new NIMOtherEvent("com.zalvolio.sitech.chat.list.move.to.last"));
            } else {
                messageAdapter.scrollToNextMessage();
            }
        }
    }


    public void startGroupVideoChat() {
        // Loads the member list first. Code 200 opens PersonListActivity in group-video mode with
        // at most 8 picks and the full member list; any other code shows a toast ending with that
        // code.
        sendMessageLayout.resetInput();
        NIMSDK.getTeamService().queryMemberList(this.chatId).setCallback(
                new RequestCallbackWrapper<List<TeamMember>>() {
                    @Override
                    public void onResult(int code, List<TeamMember> result, Throwable exception) {
                        if (code == 200) {
                            Intent intent = new Intent(ChatActivity.this, PersonListActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("type", "type_create_group_video_chat");
                            bundle.putString("group_id", chatId);
                            bundle.putInt("max", 8);
                            bundle.putSerializable("member_info", (Serializable) result);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            showToast5("获取群成员失败" + code);
                        }
                    }
                }
        );
    }

    @Override
    public void showTitle(String title) {
        // Customer-service chats always show the fixed title, whatever the argument.
        if(isCustomService){
            toolbarHelper.setTitle("EVH客服");
            return;
        }
        // Titles longer than 15 characters keep the first 6 and the last 7 around "...". For
        // example, a 20-character title becomes 16 characters, while a 15-character title is kept
        // whole.
        if (title.length() > 15) {
            String st =
                    title.substring(0, 6) + "..." + title.substring(title.length() - 7);
            toolbarHelper.setTitle(st);
        } else {
            toolbarHelper.setTitle(title);
        }
    }

    /**
     * An inner class, so each tile's handler can call activity methods; onClick simply routes to
     * onViewClick.
     */
    abstract class ChatClickListener implements View.OnClickListener {
        public abstract void onViewClick(View v);

        @Override
        public void onClick(View v) {
            this.onViewClick(v);
        }
    }

    @Override
    public String[] getPermissions() {
        // Audio and location have their own sets. Every other pendingAction, meaning video, group
        // call or the camera's 0, gets the four-permission set that includes CAMERA.
        if (pendingAction == audioActionType) {
            return audioPermissions();
        } else if (pendingAction == locationActionType) {
            return locationPermissions();
        }
        return new String[]{
                Manifest.permission.RECORD_AUDIO
                , Manifest.permission.WRITE_EXTERNAL_STORAGE
                , Manifest.permission.ACCESS_FINE_LOCATION
                , Manifest.permission.CAMERA
        };
    }

    @Override
    protected ChatContract.Presenter createPresenter() {
        return new ChatPresenter(this);
    }

    @Override
    public void onPermissionDenied() {

    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, @Nullable final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case cameraRequestCode:
                    // Each camera result is sent as its own image message, by real path.
                    for (LocalMedia media : PictureSelector.obtainSelectorList(data)) {
                        messageSender.sendImageMessage(media.getRealPath());
                    }
                    break;
                case 188:
                    // Gallery picks are gathered as real paths and handed to the sender in a
                    // single call.
                    List<LocalMedia> selectList = PictureSelector.obtainSelectorList(data);
                    List<String> pathList = new ArrayList<String>();
                    Logger2.debug("imageMessage", String.valueOf(pathList.size()));
                    for (int i = 0; i < selectList.size(); i++) {
                        pathList.add(selectList.get(i).getRealPath());
                    }
                    messageSender.sendMessages(pathList);
                    break;
                case locationRequestCode: {
                    // The picker returns coordinates as strings, parsed to double before sending;
                    // for example, "31.2" becomes 31.2. A null or non-numeric extra makes
                    // Double.parseDouble throw.
                    String la = data.getStringExtra("la");
                    String lo = data.getStringExtra("lo");
                    String name = data.getStringExtra("name");
                    String addr = data.getStringExtra("addr");
                    messageSender.sendLocationMessage(this.chatId, this.sessionType,
                            Double.parseDouble(la), Double.parseDouble(lo),
                            name, addr);
                    break;
                }
            }
        }
    }

    @Override
    public int getPermissionsRequestCode() {
        // This request code is given to the permission flow; onRequestPermissionsResult forwards
        // whatever code arrives.
        return 10000;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlterNameEvent(NIMAlterNameEvent event) {
        // A rename changes the title only when it targets this chat in the matching session type.
        // A friend remark shows the new name directly, while a group rename re-reads the team
        // title.
        switch (event.getEventType()) {
            case "com.zalvolio.sitech.chat.alter.remark": //修改好友备注
                if (this.chatId.equals(event.getChatId()) && SessionTypeEnum.P2P.equals(sessionType)) {
                    showTitle(event.getNewName());
                }
                break;
            case "com.zalvolio.sitech.chat.alter.group.name": //修改群聊名称
                if (this.chatId.equals(event.getChatId()) && SessionTypeEnum.Team.equals(sessionType)) {
                    showTitle(NIMNameStringGetter.getTeamTitle(this.chatId));
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Order matters: the layout is set before view lookups, intent arguments are read before
        // the init steps, and initViews runs before the steps that use its views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        EventBus.getDefault().register(this);
        presenter.bindData(this);

        readIntentArgs();
        initViews();
        initRecyclerView();
        initTitleBar();
        initSendMessageLayout();

        // Moves the input bar's bottom margin to the keyboard height when the keyboard shows,
        // keeping the bar above it, and back to 0 when it hides. Showing also asks the list to
        // jump to the last message.
        KeyboardObserver.observe(this, new KeyboardObserver.KeyboardListener() {
            @Override
            public void onKeyboardHidden(int keyboardHeight) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sendMessageLayout.getLayoutParams();
                params.setMargins(params.getMarginStart(), params.topMargin, params.getMarginEnd(), 0);
                sendMessageLayout.setLayoutParams(params);
            }

            @Override
            public void onKeyboardShown(int keyboardHeight) {
                EventBus.getDefault().post(new NIMOtherEvent("com.zalvolio.sitech.chat.list.move.to.last"));
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sendMessageLayout.getLayoutParams();
                params.setMargins(params.getMarginStart(), params.topMargin, params.getMarginEnd(), keyboardHeight);
                sendMessageLayout.setLayoutParams(params);
            }
        });

        // Messages are first requested in onResume, so this post scrolls only if the adapter
        // already holds more than one item.
        EventBus.getDefault().post(new NIMOtherEvent("com.zalvolio.sitech.chat.list.move.to.last"));
        setListeners();
        registerObservers();
    }

    @Override
    protected void onDestroy() {
        // Reverses both registrations made in onCreate.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregisterObservers();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventListener(NIMRelationEvent event) {
        Bundle bundle = event.getBundle();
        // Leaving a group closes this screen only when that group is the current chat. Clearing
        // the chat record closes any open chat screen.
        switch (event.getEventType()) {
            case "com.zalvolio.sitech.chat.leave.group": //移出群聊
                String groupId = bundle.getString("groupId");
                if (this.chatId.equals(groupId)) {
                    finish();
                }
                break;
            case "com.zalvolio.sitech.chat.clear.record": //清空聊天记录
                finish();
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NIMMessageEvent event) {
        // A single-message result is handled for every session, before the chat filter. Its
        // sending-cache entry, keyed by the local extension "messageSendingId", is removed if
        // present, and the row is updated in the adapter.
        if (event.getEventType().equals("com.zalvolio.sitech.chat.message.get.one")) {
            String messageSendingId = (String) event.getMessage().getLocalExtension().get("messageSendingId");
            if (NIMSendingMessages.getInstance().sendingMessageMap.keySet().contains(messageSendingId)) {
                NIMSendingMessages.getInstance().removeMessageCache(messageSendingId);
            }
            Logger2.debug("sendMessage", "onEvent");
            messageAdapter.updateMessage(event.getMessage());
        }

        // The remaining events apply only to this chat. Revoke, receive and delete reload with
        // false; a send reloads with true; and a loaded list goes to showMessages with the event's
        // isSend flag.
        if (this.chatId.equals(event.getSessonId())) {
            switch (event.getEventType()) {
                case "com.zalvolio.sitech.chat.message.revoke": //收到了撤回的消息
                case "com.zalvolio.sitech.chat.message.receive":
                case "com.zalvolio.sitech.chat.message.delete":
                    messagesGetter.getMessages(false);
                    break;
                case "com.zalvolio.sitech.chat.message.get":
                    runOnUiThread(() -> {
                        handleMessageEvent(event);
                    });
                    break;
                case "com.zalvolio.sitech.chat.message.send":
                    messagesGetter.getMessages(true);
                    break;
                default:
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOtherEvent(NIMOtherEvent event) {
        switch (event.getEventType()) {
            // Posted by startWithOptions, so an already open chat closes when another one
            // launches.
            case "com.zalvolio.sitech.chat.start.activtiy": //启动另一个新的ChatActivity
                finish();
                break;
            case "com.zalvolio.sitech.chat.remove.conv": //删除同当前打开的相同的会话
                finish();
                break;
            // A resend asks for confirmation first. OK dismisses the dialog and resends the
            // event's message.
            case "com.zalvolio.sitech.chat.click.resend": //点击重发消息
                CommonDialog dialog = new CommonDialog(this);
                dialog.setContentText("确定重发此消息");
                dialog.showCancelButton();
                dialog.setOkClickListener(view -> resendMessage(dialog, event, view));
                dialog.showIfHidden();
                break;
            case "com.zalvolio.sitech.chat.list.move.to.last":  //将消息移动到最后一条
                // Needs more than one item. With 5 items, both calls target position 4, and the
                // second pins it at offset 0.
                if (messageAdapter.getItems().size() > 1) {
                    recyclerView.scrollToPosition(messageAdapter.getItems().size() - 1);
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(messageAdapter.getItems().size() - 1, 0);
                }
                break;
            // External triggers reuse the same permission-checked paths as the call sheet.
            case "com.zalvolio.sitech.chat.send.video_avchat": //启动视频聊天
                onVideoCallClick();
                break;
            case "com.zalvolio.sitech.chat.send.audio_avchat": //启动音频聊天
                onAudioCallClick();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        // Clears the current chat in ChatSessionState and tells the SDK that no session is being
        // chatted in. onResume sets both back.
        super.onPause();
        ChatSessionState.setCurrentChatId("");
        NIMClient.getService(MsgService.class)
                .setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards the result only if a permission request has been made on this screen.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionRequester != null) {
            permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        // Records this chat in ChatSessionState, re-reads the session from the intent, and
        // rebuilds recentContact, the sender and the getter. It then requests messages and marks
        // the session as chatting. Sending and call paths therefore depend on onResume having run.
        super.onResume();

        ChatSessionState.setCurrentChatId(this.chatId);
        ChatSessionState.setCurrentChatType(sessionType);

        this.chatId = getIntent().getStringExtra("chatId");
        this.sessionType = (SessionTypeEnum) getIntent().getSerializableExtra("chatType");
        recentContact = ImManager.getRecentContact(this.chatId, this.sessionType);
        messageSender = new NIMMessageSender(chatId, sessionType, this.workId);
        messagesGetter = new NIMMessagesGetter(chatId, sessionType, this.isCustomService);
        messagesGetter.getMessages(true);
        NIMClient.getService(MsgService.class).setChattingAccount(chatId, sessionType);

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStatusChanged(NIMDownloadEvent event) {
        // Any download outcome reloads the messages when its session id equals the contact id of
        // recentContact; a null id is ignored.
        switch (event.getEventType()) {
            case "com.zalvolio.sitech.chat.message.download.success":
            case "com.zalvolio.sitech.chat.message.download.fail":
            case "com.zalvolio.sitech.chat.message.download.cancel":
                if (event.getSessonId() != null && event.getSessonId().equals(recentContact.getContactId())) {
                    messagesGetter.getMessages(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens LocationAroundActivity with the "type" extra 3; the chosen place returns under
     * locationRequestCode.
     */
    void openLocationPicker() {
        Intent intent = new Intent(this, LocationAroundActivity.class);
        intent.putExtra("type", 3);
        startActivityForResult(intent, locationRequestCode);
    }

    @Override
    public void onPermissionGranted() {
        if (pendingAction == audioActionType) {
            startCall(AVChatType.AUDIO);
        } else if (pendingAction == videoActionType) {
            startCall(AVChatType.VIDEO);
        } else if (pendingAction == groupCallActionType) {
            startGroupVideoChat();
        } else if (pendingAction == locationActionType) {
            openLocationPicker();
        } else {
            goToCamera();
        }
    }

}
