/*
 * Wraps the NIM instant-messaging SDK in static helpers for login, connection state, pinned
 * conversations, team calls, customer-service chat and message lookup. Login asks the backend
 * through ForumApi2 for an IM account and token, logs into the SDK with them, and saves them in
 * preferences keyed by the app user id. initNim later reads them back through getSavedLoginInfo.
 * The static loginState is written by the online-status observer that setupImConfig registers, and
 * it is also refreshed from NIMClient.getStatus on every isLogined, isLogining or isUnlogin call.
 * Pinned sessions are kept as JSON in the current user's SDK extension field: setConversationTop
 * rewrites it and isTopSession scans it. Most results go out through ResultCallback, often with an
 * empty string in place of a payload or an error.
 */
package com.zalvolio.sitech.module.im;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import app.api.ForumApi2;
import common.PreferenceHelper;
import common.ResultCallback;
import common.StringUtils;
import common.ThreadUtils;
import app.http.HttpResult;
import im.session.ImSessionHolder;
import app.util2.Logger2;
import provider.TeamNameProvider;
import provider.UserNameProvider;
import app.session.UserInfoStore;
import task.CountDownHelper;

import cn.talririx.library.common.base.XTBaseApplication;
import cn.talririx.library.net.model.XTHttpResponse;

import com.google.firebase.database.annotations.NotNull;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.model.AVChatChannelInfo;
import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.mixpush.MixPushConfig;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.CustomNotificationConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.zalvolio.im.ImLogRegistry;
import com.zalvolio.im.ImNotifier;
import com.zalvolio.im.config.ImConfig;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.app.AppConstants;
import com.zalvolio.sitech.fragment.CustomServiceDialog;
import com.zalvolio.sitech.model.bean.CustomServiceBean;
import com.zalvolio.sitech.model.bean.IMConvsInfoEx;
import com.zalvolio.sitech.model.bean.IMUserBean;
import com.zalvolio.sitech.model.bean.IMUserBeanList;
import com.zalvolio.sitech.model.bean.UserInGroupBean;
import com.zalvolio.sitech.model.nim.chat.IMLoginRequestBean;
import com.zalvolio.sitech.model.nim.event.NIMNetworkEvent;
import com.zalvolio.sitech.model.nim.message.contentgetter.notificationmessage.NIMNameStringGetter;
import com.zalvolio.sitech.model.nim.userinfo.NIMUserNameGetter;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.chat.chat.ChatActivity;
import com.zalvolio.sitech.module.main.MainActivity;
import com.zalvolio.sitech.util.GsonUtils;
import com.zalvolio.sitech.util.ImInitHelper;
import com.zalvolio.sitech.util.TextHighlighter;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImManager {


    /**
     * Tag shared by every Logger2 call in this class.
     */
    private static final String logTag = "e";

    /**
     * formatDuration uses these two constants to split seconds into hours, minutes and seconds;
     * for example, 3725 seconds is one full hour plus 125 seconds.
     */
    private static final int SECONDS_PER_MINUTE = 60;
    private static final int SECONDS_PER_HOUR = 60 * 60;

    /**
     * Cached three-state view of the SDK connection. It starts as UNLOGIN and is overwritten both
     * by refreshLoginState and by the observer in addOnlineStatusObserver, so its value comes from
     * whichever of them ran last.
     */
    private static LoginState loginState = LoginState.UNLOGIN;

    /**
     * Collapses the SDK's many StatusCode values into three states; refreshLoginState and the
     * online-status observer hold the mapping.
     */
    enum LoginState {
        UNLOGIN,
        LOGINING,
        LOGINED
    }

    /**
     * Reads the live SDK status, not the cached loginState.
     */
    public static StatusCode getConnectionStatus() {
        return NIMClient.getStatus();
    }


    /**
     * fetchCustomService calls onSuccess on every path, with a CustomServiceBean when the lookup
     * worked and an Integer otherwise. The type check below therefore picks between opening a P2P
     * chat with the service user, passing its work id and prompt message, and showing
     * CustomServiceDialog.
     */
    private static void openCustomService(final BaseActivity activity) {
        fetchCustomService(activity, new ResultCallback() {

            @Override
            public void onSuccess(final Object response) {

                // Nothing here guarantees that the network callback runs on the main thread, so
                // starting the activity or showing the dialog is posted to the UI thread.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The instanceof test is false for null as well, so a missing response
                        // also leads to the dialog.
                        if (response != null && response instanceof CustomServiceBean) {

                            CustomServiceBean csb = (CustomServiceBean) response;

                            ChatActivity.startWithOptions(activity,
                                    csb.getData().getUserId(),
                                    SessionTypeEnum.P2P, true, csb.getData().getWorkId(), csb.getData().getPromptMsg());

                        } else {
                            new CustomServiceDialog(activity).show();
                        }
                    }
                });
            }
        });
    }


    /**
     * The friend list is the grouped-user query run with an empty period string.
     */
    public static void fetchFriendList(ResultCallback xtBaseBribery) {
        fetchGroupUsers("", false, xtBaseBribery);
    }


    /**
     * 拉取好友列表
     */
    private static void fetchGroupUsers(final String period, final boolean isFetchComplete, final ResultCallback callback) {

        // The response's data object is keyed by group label, and only the array under "#" is
        // used. It is copied into the same data object under "none", the object is written back
        // into the HttpResult, and the whole body is deserialized as
        // XTHttpResponse<IMUserBeanList>. The callback then receives getList() from that result. A
        // missing "#" key, a Gson result of null, or a JSON error all end in onFailure("").
        ForumApi2.queryUserFriendsByGroup(period, new ResultCallback() {
            @Override
            public void onFailure(Object response) {
                // The original failure payload is not forwarded; callers only get an empty string.
                super.onFailure(response);
                if (callback != null) {
                    callback.onFailure("");
                }
            }

            @Override
            public void onSuccess(Object response) {

                // Any response that is not an HttpResult is treated as a failure.
                if (!(response instanceof HttpResult)) {

                    if (callback != null) {

                        callback.onFailure("");
                    }
                    return;
                }
                try {
                    JSONObject object = ((HttpResult) response).getResponseJson();
                    // A missing, null or empty data object counts as success with an empty list,
                    // not as a failure.
                    if (!object.has("data") || object.optJSONObject("data") == null || object.optJSONObject("data").length() == 0) {
                        Logger2.info(logTag, " getUserFriend = NULL");

                        callback.onSuccess(new ArrayList<>());
                        return;
                    }

                    // Data that has other group keys but no "#" key goes to the onFailure branch
                    // below.
                    if (object.has("data") && object.getJSONObject("data").has("#")) {

                        JSONArray array = object.getJSONObject("data").getJSONArray("#");
                        if (array != null) {
                            // put changes the JSONObject that getResponseJson returned;
                            // setResponseJson then stores it back in the HttpResult, so the
                            // re-serialized text below includes the "none" key.
                            object.getJSONObject("data").put("none", array);

                            ((HttpResult) response).setResponseJson(object);
                            Gson gson = new GsonBuilder().create();
                            // The anonymous TypeToken subclass keeps the generic arguments, so
                            // Gson builds XTHttpResponse<IMUserBeanList> rather than a raw map.
                            Type type = new TypeToken<XTHttpResponse<IMUserBeanList>>() {
                            }.getType();
                            XTHttpResponse<IMUserBeanList> httpResult = gson.fromJson(((HttpResult) response).getResponseJson().toString(), type);
                            // If Gson returns null, control falls through to the onFailure call
                            // after this block.
                            if (httpResult != null) {
                                ArrayList<IMUserBean> users = httpResult.getData().getList();
                                if (callback != null) {
                                    callback.onSuccess(users);
                                }
                                return;
                            }
                        } else {
                            Logger2.info(logTag, "parse \"#\" data error");
                        }
                        if (callback != null) {
                            callback.onFailure("");
                        }
                    } else if (callback != null) {
                        callback.onFailure("");
                    }
                } catch (JSONException e1) {
                    if (callback != null) {
                        callback.onFailure("");
                    }
                    e1.printStackTrace();
                }
            }
        });

    }


    /**
     * The tip message and push notifications go out first, whether or not the team exists locally.
     * The success result depends only on queryTeamBlock finding the team. When it is found, the
     * call is also logged through ImLogRegistry with the team's display name. createTeamRoom
     * reaches this method after the room is created.
     */
    private static void openTeamCallRoom(final Context context, final String roomId, final String channelName, final List<String> userIds, final ResultCallback xtBaseBribery) {

        sendCallTipMessages(context, channelName, roomId, userIds);

        // This is the blocking variant: it looks the team up synchronously on the calling thread.
        Team t = NIMSDK.getTeamService().queryTeamBlock(roomId);
        if (t != null) {
            if (xtBaseBribery != null) {
                xtBaseBribery.onSuccess("");
            }
            ImLogRegistry.logTeamCall(context, false, roomId, channelName, userIds, NIMNameStringGetter.getTeamName(t));
        } else {
            if (xtBaseBribery != null) {
                xtBaseBribery.onFailure("");
            }
        }
    }

    /**
     * 退出的时候 更新下
     */
    public static void logoutWithExtension() {

        // Writes the current extension value back to the server before logging out.
        // RequestCallbackWrapper.onResult receives success and failure alike, so logout runs
        // whatever the result code is. When no local user info exists, logout happens at once.
        NimUserInfo userInfo = NIMSDK.getUserService().getUserInfo(UserInfoStore.getInstance().getUser().getUserId());
        if (userInfo != null) {

            Map<UserInfoFieldEnum, Object> fields = new HashMap<>();
            fields.put(UserInfoFieldEnum.EXTEND, userInfo.getExtension());
            NIMSDK.getUserService().updateUserInfo(fields).setCallback(new RequestCallbackWrapper<Void>() {
                @Override
                public void onResult(int code, Void result, Throwable exception) {
                    NIMSDK.getAuthService().logout();
                    Logger2.info(logTag, "logout updateIMUserInfo = " + code);
                }
            });
        } else {
            NIMSDK.getAuthService().logout();
        }
    }

    /**
     * Parses the extension JSON into IMConvsInfoEx and compares each top entry's session id with
     * sessionId. For example, an extension whose top list holds an entry for session "123" makes
     * isTopSession("123") return true. It returns false when there is no local user info, the
     * extension is empty, or nothing matches.
     */
    public static boolean isTopSession(String sessionId) {

        NimUserInfo userInfo = NIMSDK.getUserService().getUserInfo(UserInfoStore.getInstance().getUser().getUserId());
        if (userInfo != null) {
            String ext = userInfo.getExtension();
            Logger2.info(logTag, "USERINFO ex= " + ext);
            if (StringUtils.isNotEmpty(ext)) {
                IMConvsInfoEx convsInfoEx = GsonUtils.fromJson(ext, IMConvsInfoEx.class);
                if (convsInfoEx != null && convsInfoEx.getTop() != null && convsInfoEx.getTop().size() > 0) {

                    for (int i = 0; i < convsInfoEx.getTop().size(); i++) {

                        if (convsInfoEx.getTop().get(i).getSessionId().equals(sessionId)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }


    /**
     * Each of these state checks calls refreshLoginState first, so the answer follows the SDK's
     * current status rather than only the last observer event.
     */
    public static boolean isLogined() {
        refreshLoginState();
        return loginState == LoginState.LOGINED;
    }

    public static boolean isLogining() {
        refreshLoginState();
        return loginState == LoginState.LOGINING;
    }

    /**
     * Any message whose direction is not Out counts as received.
     */
    public static boolean isReceivedMessage(IMMessage message) {
        return !isOutgoingMessage(message);
    }

    public static boolean isOutgoingMessage(IMMessage message) {
        return message.getDirect() == MsgDirectionEnum.Out;
    }

    public static boolean isUnlogin() {
        refreshLoginState();
        return loginState == LoginState.UNLOGIN;
    }

    /**
     * loginWithCallback and loginImSdk both come down to fetchSignAndLogin, which gets a token
     * from the backend and then logs into the SDK.
     */
    public static void loginWithCallback(final ResultCallback cb) {
        loginImSdk(cb);

    }


    public static void loginImSdk(final ResultCallback cb) {
        fetchSignAndLogin(cb);
    }


    /**
     * Announces a team call on two channels. A tip message goes into the team session with
     * history, roaming and push turned off. Separately, each listed user gets a P2P custom
     * notification with push turned on, carrying the content that ImNotifier builds.
     */
    private static void sendCallTipMessages(final Context context, final String channelName, final String roomId, final List<String> users) {

        IMMessage message = MessageBuilder.createTipMessage(roomId, SessionTypeEnum.Team);

        CustomMessageConfig config = new CustomMessageConfig();
        config.enableHistory = false;// 不存入消息历史
        config.enableRoaming = false;// 不漫游
        config.enablePush = false; //不支持推送
        // The name comes from the team-name provider registered in setupImConfig, so setupImConfig
        // must have run before this point.
        String nickName = ImLogRegistry.getNameProvider().getTeamMemberName(roomId, UserInfoStore.getInstance().getUser().getUserId());
        message.setContent(nickName + context.getString(R.string.t_avchat_start));
        message.setConfig(config);

        // The second argument marks this as a new send, not a resend.
        NIMSDK.getMsgService().sendMessage(message, false);

        // 自定义系统通知 开始音视频
        String teamName = NIMNameStringGetter.getTeamName(roomId);
        final String content = ImNotifier.getInstance().buildTeamCallContent(channelName, roomId, users, teamName);
        CustomNotificationConfig notificationConfig = new CustomNotificationConfig();
        // Push and unread counting are on, so members who are not in the app still get alerted;
        // the sender's nickname is left out of the push.
        notificationConfig.enablePush = true;
        notificationConfig.enablePushNick = false;
        notificationConfig.enableUnreadCount = true;
        // One notification is sent per user id; an empty list sends none, but the team tip above
        // is still sent.
        for (String toAccount : users) {
            CustomNotification notification = new CustomNotification();
            notification.setSessionId(toAccount);
            notification.setSessionType(SessionTypeEnum.P2P);
            notification.setConfig(notificationConfig);
            notification.setContent(content);
            notification.setApnsText(nickName + context.getString(R.string.t_avchat_push_content));
            // Setting false lets the server keep the notification for users who are offline.
            notification.setSendToOnlineUserOnly(false);
            NIMClient.getService(MsgService.class).sendCustomNotification(notification);
        }

    }


    /**
     * Reads the "NIM_KEY" entry from the application's manifest meta-data. Any exception,
     * including a missing meta-data bundle, returns an empty string. If the bundle exists but has
     * no such key, Bundle.getString gives null and null is returned.
     */
    public static String getAppKey() {
        String appKey = "";
        try {
            ApplicationInfo appInfo = XTBaseApplication.getInstance().getPackageManager()
                    .getApplicationInfo(XTBaseApplication.getInstance().getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null) {
                appKey = appInfo.metaData.getString("NIM_KEY");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return appKey;
    }

    /**
     * Uses the same mapping as the online-status observer, so the two must be changed together.
     * Any status not listed leaves loginState unchanged.
     */
    private static void refreshLoginState() {
        switch (getConnectionStatus()) {
            case UNLOGIN:
            case NET_BROKEN:
            case KICKOUT:
            case KICK_BY_OTHER_CLIENT:
            case FORBIDDEN:
            case VER_ERROR:
            case PWD_ERROR:
                loginState = LoginState.UNLOGIN;
                break;
            case CONNECTING:
            case LOGINING:
                loginState = LoginState.LOGINING;
                break;
            case LOGINED:
                loginState = LoginState.LOGINED;
                break;
            default:
                break;
        }
    }

    /**
     * Resets both preference flags to false; syncGroupUserData is what sets "got_group_user_data"
     * back to true.
     */
    private static void clearUserDataFlags() {
        PreferenceHelper.putBoolean(XTBaseApplication.getInstance(), "got_user_data", false);
        PreferenceHelper.putBoolean(XTBaseApplication.getInstance(), "got_group_user_data", false);
    }

    /**
     * Keys carry getUserId as a suffix so each app user has their own saved IM account and token;
     * getSavedLoginInfo must build the same keys.
     */
    private static void saveLoginCredentials(String account, String token) {

        // The app user id is read when this method runs, so the credentials belong to whichever
        // user UserInfoStore holds at that moment.
        PreferenceHelper.putString(XTBaseApplication.getInstance().getApplicationContext(), "_im_nim_login_user_account" + UserInfoStore.getInstance().getUserId(), account);
        PreferenceHelper.putString(XTBaseApplication.getInstance().getApplicationContext(), "_im_nim_login_user_token" + UserInfoStore.getInstance().getUserId(), token);

    }

    /**
     * Joins the inviter's name, the invitee names and the fixed Chinese phrase pieces, in that
     * order.
     */
    public static String buildInviteText(String fromName, String inviteNamesText) {
        return StringUtils.join(fromName, "邀请", inviteNamesText, "加入了群聊");
    }

    public static String buildKickText(String opeName, String targetsNames) {
        return StringUtils.join(opeName, "将", targetsNames, "移出了群聊");
    }

    /**
     * Reads, changes and writes the current user's extension field. Without local user info the
     * call fails straight away. An extension that is empty or does not parse starts a fresh
     * IMConvsInfoEx, setConvTop updates the entry for key, and the whole object is serialized back
     * into the EXTEND field. Note that onFailure receives an int code on onFailed but a String on
     * onException.
     */
    public static void setConversationTop(String key, boolean isTop, final ResultCallback callback) {

        NimUserInfo userInfo = NIMSDK.getUserService().getUserInfo(UserInfoStore.getInstance().getUser().getUserId());
        if (userInfo == null) {
            if (callback != null) {
                callback.onFailure("");
            }
            return;
        }
        String ext = userInfo.getExtension();
        // The null check below covers a null parse result, so an empty extension leads to a new
        // object.
        IMConvsInfoEx convsInfoEx = GsonUtils.fromJson(ext, IMConvsInfoEx.class);
        if (convsInfoEx == null) {
            convsInfoEx = new IMConvsInfoEx();
        }

        convsInfoEx.setConvTop(key, isTop);

        Map<UserInfoFieldEnum, Object> fields = new HashMap<>();
        fields.put(UserInfoFieldEnum.EXTEND, GsonUtils.toJson(convsInfoEx));

        NIMSDK.getUserService().updateUserInfo(fields).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                if (callback != null) {
                    callback.onSuccess("");
                }
            }

            @Override
            public void onFailed(int code) {
                if (callback != null) {
                    callback.onFailure(code);
                }
            }

            @Override
            public void onException(Throwable exception) {
                if (callback != null) {
                    callback.onFailure(exception.getMessage());
                }
            }
        });


    }

    /**
     * Because replaceAll treats its first argument as a regex, the nickname first goes through
     * TextHighlighter.escapeRegex. Every occurrence is replaced with "你", and that replacement
     * contains no '$' or '\', so it is inserted as is.
     */
    public static String replaceSelfName(String origin) {
        return origin.replaceAll(TextHighlighter.escapeRegex(UserInfoStore.getInstance().getUser().getNickName()), "你");
    }

    public static String quoteName(String inviteName) {
        return StringUtils.join("\"", inviteName, "\"");
    }


    /**
     * Passes the saved login info, which is null when nothing is stored for the current app user,
     * together with options from buildSdkOptions into NIMClient.init.
     */
    public static void initNim() {
        Logger2.info(logTag, "NIMClient init ------");
        NIMClient.init(XTBaseApplication.getInstance(), getSavedLoginInfo(), buildSdkOptions());// 初始化

    }

    /**
     * Registers the online and sync observers and stores the app context. It then sets up ImConfig
     * with MainActivity as the entry point and the launcher icon, and installs the user-name and
     * team-member-name providers. Finally it marks the main task as launching, sets the session
     * account to the current app user id and turns on ImNotifier.
     */
    public static void setupImConfig(final Context context) {

        Logger2.info(logTag, "NIMClient ImInitConifg ------");
        // 监听在线状态
        addOnlineStatusObserver();
        //登录同步数据完成回调
        addLoginSyncObserver();
        // 设置appContext
        ImSessionHolder.setAppContext(context);
        // onInit is left empty; only the public fields set below configure the module.
        ImConfig imConfig = new ImConfig() {
            @Override
            public void onInit(Context context) {
            }
        };
        imConfig.entranceActivity = MainActivity.class;
        imConfig.iconResId = R.mipmap.ic_launcher;
        //im的客户端配置
        ImLogRegistry.init(imConfig, new ImInitHelper());
        // Both user-name lookups pass an empty team id to NIMUserNameGetter; getUserInfo returns
        // the SDK's local user info.
        ImLogRegistry.setUserNameProvider(new UserNameProvider() {
            @Override
            public String getShowName(String nameAccount) {
                return NIMUserNameGetter.getShowNameBlock(nameAccount, "");
            }

            @Override
            public UserInfo getUserInfo(String userId) {
                return NIMSDK.getUserService().getUserInfo(userId);
            }
        });
        //群成员昵称的提供者
        ImLogRegistry.setTeamNameProvider(new TeamNameProvider() {
            @Override
            public String getTeamMemberName(String teamId, String userId) {
                // getTeamMemberName uses the WithOutMe getter while getTeamMemberNameWithMe uses
                // the plain getter; sendCallTipMessages builds its tip text from the WithOutMe
                // variant.
                return NIMUserNameGetter.getShowNameWithOutMeBlock(userId, teamId);
            }

            @Override
            public String getTeamMemberNameWithMe(String teamId, String userId) {
                return NIMUserNameGetter.getShowNameBlock(userId, teamId);
            }
        });

        ImSessionHolder.setMainTaskLaunching(true);
        ImSessionHolder.setAccount(UserInfoStore.getInstance().getUser().getUserId());
        ImNotifier.getInstance().setEnabled(true);
    }

    /**
     * Only logs when post-login data sync begins and when it completes; no state changes here.
     */
    private static void addLoginSyncObserver() {

        Logger2.info(logTag, "addObserveLoginSyncDataStatus ------");
        // The trailing true registers the observer.
        NIMClient.getService(AuthServiceObserver.class).observeLoginSyncDataStatus(new Observer<LoginSyncStatus>() {
            @Override
            public void onEvent(LoginSyncStatus loginSyncStatus) {
                if (loginSyncStatus == LoginSyncStatus.BEGIN_SYNC) {

                    Logger2.error(logTag, "IM login sync data begin");

                } else if (loginSyncStatus == LoginSyncStatus.SYNC_COMPLETED) {

                    Logger2.error(logTag, "IM login sync data completed");

                }
            }
        }, true);


    }

    /**
     * Keeps loginState in step with every status push from the SDK and posts a NIMNetworkEvent
     * whose action string tells EventBus subscribers whether the connection is down, connecting or
     * normal.
     */
    private static void addOnlineStatusObserver() {

        Logger2.info(logTag, "addOnlineStObserve ------");
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(new Observer<StatusCode>() {
            @Override
            public void onEvent(StatusCode status) {
                Logger2.info(logTag, "addOnlineStObserve onEvent ------" + status.name());

                status.wontAutoLogin();
                // This mapping must stay identical to refreshLoginState, because the two write the
                // same field.
                switch (status) {
                    case UNLOGIN:
                    case NET_BROKEN:
                    case KICKOUT:
                    case KICK_BY_OTHER_CLIENT:
                    case FORBIDDEN:
                    case VER_ERROR:
                    case PWD_ERROR:
                        loginState = LoginState.UNLOGIN;
                        org.greenrobot.eventbus.EventBus.getDefault().post(new NIMNetworkEvent("com.zalvolio.sitech.chat.connect.st.disconnect"));
                        break;
                    case CONNECTING:
                    case LOGINING:
                        loginState = LoginState.LOGINING;
                        org.greenrobot.eventbus.EventBus.getDefault().post(new NIMNetworkEvent("com.zalvolio.sitech.chat.connect.st.connecting"));
                        break;
                    case LOGINED:
                        loginState = LoginState.LOGINED;
                        org.greenrobot.eventbus.EventBus.getDefault().post(new NIMNetworkEvent("com.zalvolio.sitech.chat.connect.st.normal"));
                        break;
                    default:
                        break;
                }
            }
        }, true);


    }

    /**
     * When the app is not logged in, login starts without a callback and without waiting, and the
     * chosen chat is opened anyway. The first message in the SDK's notification extra decides
     * where to go. A P2P session whose id contains "call_user_" goes through openCustomService;
     * every other session opens ChatActivity with that session's type and id. A null intent or an
     * empty message list does nothing.
     */
    public static void handleNotificationIntent(final BaseActivity activity, final Intent intent) {

        //点击消息会自动进入这个intent
        //如果没登录，先登录
        if (ImManager.isUnlogin()) {
            ImManager.loginWithCallback(null);
        }

        if (intent != null) {

            // This is an unchecked cast of the serializable extra to a list of IMMessage.
            final ArrayList<IMMessage> messages = (ArrayList<IMMessage>) intent.getSerializableExtra(
                    "com.netease.nim.EXTRA.NOTIFY_CONTENT");
            if (messages != null && messages.size() > 0) {

                if (messages.get(0).getSessionType() == SessionTypeEnum.P2P) {
                    if (messages.get(0).getSessionId().contains("call_user_")) {
                        openCustomService(activity);
                    } else {
                        ChatActivity.start(activity, messages.get(0).getSessionType(), messages.get(0).getSessionId());
                    }
                } else {
                    ChatActivity.start(activity, messages.get(0).getSessionType(), messages.get(0).getSessionId());
                }
            }
        }
    }


    /**
     * Takes the first nickname as it is and appends each later one after a "、" separator, so
     * ["A","B"] gives "A、B". An empty list returns an empty string.
     */
    public static String joinNickNames(List<IMUserBean> memberinfo) {
        String retString = "";
        for (int i = 0; i < memberinfo.size(); i++) {
            if (i == 0) {
                retString = memberinfo.get(i).getUserNickName();
            } else {
                retString = StringUtils.join(retString, "、", memberinfo.get(i).getUserNickName());
            }
        }
        return retString;
    }


    /**
     * Creates the audio/video room. Both onSuccess and onFailed with code 417 go on to
     * openTeamCallRoom, which sends the tips and notifications. Any other failure code or
     * exception reports onFailure("").
     */
    public static void createTeamRoom(final Context context, final String toTeamId, final String roomName, final List<String> userIds, final ResultCallback callback) {

        AVChatManager.getInstance().createRoom(roomName, null, new AVChatCallback<AVChatChannelInfo>() {
            @Override
            public void onSuccess(AVChatChannelInfo avChatChannelInfo) {
                //发送消息通知
                openTeamCallRoom(context, toTeamId, roomName, userIds, callback);
            }

            @Override
            public void onFailed(int code) {

                if (code == 417) {
                    openTeamCallRoom(context, toTeamId, roomName, userIds, callback);
                } else {
                    if (callback != null) {
                        callback.onFailure("");
                    }
                }
            }

            @Override
            public void onException(Throwable exception) {
                if (callback != null) {
                    callback.onFailure("");
                }
            }
        });

    }

    /**
     * Logs into the SDK with the backend-issued account and token. On success it first saves the
     * credentials for the next initNim, then fetches the current app user's info from the server,
     * so the extension used by isTopSession is current. The callback gets that fetch's result list
     * whatever its code, which means the list may be null.
     */
    private static void doNimLogin(final String account, final String token, final ResultCallback callback) {

        Logger2.info(logTag, "account " + account);

        RequestCallback<LoginInfo> sdkLogin = new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo loginInfo) {
                Logger2.info(logTag, "doNimSDKLogin  onSuccess" + " saveToken");
                saveLoginCredentials(account, token);
                // The info fetched belongs to the app user id from UserInfoStore, the same id the
                // extension readers use, not to the IM account passed in.
                NIMSDK.getUserService().fetchUserInfo(Arrays.asList(UserInfoStore.getInstance().getUser().getUserId()))
                        .setCallback(new RequestCallbackWrapper<List<NimUserInfo>>() {
                            @Override
                            public void onResult(int code, List<NimUserInfo> result, Throwable exception) {
                                if (callback != null) {

                                    callback.onSuccess(result);
                                }
                            }
                        });
            }

            @Override
            public void onFailed(int code) {
                Logger2.info(logTag, "doNimSDKLogin  onFailed" + " code= " + code);
                if (callback != null) {
                    callback.onFailure(code);
                }
            }

            @Override
            public void onException(Throwable exception) {
                Logger2.info(logTag, "doNimSDKLogin  onException" + " exception= " + exception.getMessage());
                if (callback != null) {
                    callback.onFailure(exception.getMessage());
                }
            }
        };
        // 登录 sdkLogin是一个RequestCallback
        AbortableFuture<LoginInfo> ddd = NIMClient.getService(AuthService.class).login(new LoginInfo(account, token));
        // login returns a future at once; the result arrives asynchronously through sdkLogin.
        ddd.setCallback(sdkLogin);

        Logger2.info(logTag, "NIMClient  login ");

    }


    /**
     * 通话时长显示
     *
     * @param dur 时长（秒）
     */
    public static String formatDuration(int dur) {
        // Values under 60 become "00:ss", values under 3600 become "mm:ss", and anything larger
        // becomes "h:mm:ss" with an unpadded hour. For example, 45 gives "00:45", 75 gives
        // "01:15", and 3725 gives h=1, m=125/60=2, s=5, so "1:02:05". The "#00" pattern pads every
        // field it formats to at least two digits.
        StringBuffer showTime = new StringBuffer();
        DecimalFormat df = new DecimalFormat("#00");
        if (dur < SECONDS_PER_MINUTE) {
            showTime.append("00:").append(df.format(dur));
        } else if (dur >= SECONDS_PER_MINUTE && dur < SECONDS_PER_HOUR) {
            int m = dur / SECONDS_PER_MINUTE;
            int s = dur % SECONDS_PER_MINUTE;
            showTime.append(df.format(m)).append(":").append(df.format(s));
        } else {
            int h = dur / SECONDS_PER_HOUR;
            int m = (dur % SECONDS_PER_HOUR) / SECONDS_PER_MINUTE;
            int s = (dur % SECONDS_PER_HOUR) % SECONDS_PER_MINUTE;
            showTime.append(h).append(":").append(df.format(m)).append(":").append(df.format(s));
        }
        return showTime.toString();
    }

    /**
     * Never returns null: when no local recent contact exists, an empty one is created with tag 0
     * and the current time.
     */
    public static RecentContact getRecentContact(String sessionId, SessionTypeEnum sessionType) {

        RecentContact recentContact = NIMSDK.getMsgService().queryRecentContact(sessionId, sessionType);
        if (recentContact == null) {
            recentContact = NIMSDK.getMsgService().createEmptyRecentContact(sessionId, sessionType, 0, System.currentTimeMillis(), true);
        }

        return recentContact;

    }


    public static void fetchCustomService(Context context, @NotNull final ResultCallback callback) {

        ForumApi2.queryCallCenter(
                new ResultCallback() {
                    @Override
                    public void onSuccess(Object response) {

                        if (response instanceof HttpResult) {
                            HttpResult result = ((HttpResult) response);
                            CustomServiceBean data = null;
                            if (result.getCode() == 200) {
                                data = GsonUtils.fromJson(result.getResponseText(), CustomServiceBean.class);
                            }
                            if (data != null) {
                                PreferenceHelper.putString(context, "custom_service_ids", data.getData().getCallUserIds());
                                callback.onSuccess(data);
                                return;
                            }
                        }

                        // Callers tell this fallback apart by its Integer type, as
                        // openCustomService does with instanceof.
                        callback.onSuccess(new Integer(520013002));
                    }

                    @Override
                    public void onFailure(Object response) {
                        super.onFailure(response);
                        callback.onSuccess(new Integer(520013002));
                    }
                }
        );
    }


    /**
     * Starts one MessageLoadTask per stored customer-service id. Each task appends its messages to
     * a shared list, and once CountDownHelper reports completion the list goes into a TreeMap
     * keyed by message time. The result is in ascending time order, and when two messages share a
     * time only the one added later remains. With no ids, an empty list is returned at once.
     */
    public static void loadRecentMessages(ResultCallback callback) {

        String[] userIds = getCustomServiceIds();

        // getCustomServiceIds never returns null, so in practice this test only checks for an
        // empty array.
        if (userIds != null && userIds.length <= 0) {

            callback.onSuccess(new ArrayList<IMMessage>());
            return;
        }
        int count = userIds.length;
        final CountDownHelper helper = new CountDownHelper();
        final List<IMMessage> messages = new ArrayList<>();

        // The completion callback is registered before any task is added; each task then receives
        // helper.getCount() as its first argument.
        helper.start(count, new ResultCallback() {


            @Override
            public void onSuccess(Object response) {

                TreeMap<Long, IMMessage> tempTree = new TreeMap<>();

                for (int i = 0; i < messages.size(); i++) {
                    tempTree.put(messages.get(i).getTime(), messages.get(i));
                }
                List<IMMessage> sortedList = new ArrayList<>(tempTree.values());
                if (callback != null) {
                    callback.onSuccess(sortedList);
                }
            }

            @Override
            public void onFailure(Object response) {
                super.onFailure(response);
                if (callback != null) {
                    callback.onFailure(response);
                }
            }
        });
        for (int i = 0; i < count; i++) {
            helper.add(new MessageLoadTask(helper.getCount(), userIds[i], new ResultCallback() {
                @Override
                public void onSuccess(Object response) {
                    // Tasks append in whatever order they finish; ordering happens only in the
                    // completion callback above.
                    messages.addAll((List<IMMessage>) response);
                }
            }));
        }
    }


    /**
     * Looks up the given users on the backend. With HTTP 200 and a non-null parsed payload it only
     * logs the count, sets "got_group_user_data" to true and posts the "type_im_init_group_member"
     * event. The parsed users are not stored here, and a failure only reaches the base handler.
     */
    public static void syncGroupUserData(List<String> userIds) {

        ForumApi2.queryUserListByIds(userIds, new ResultCallback() {
            @Override
            public void onFailure(Object response) {
                super.onFailure(response);
            }

            @Override
            public void onSuccess(Object response) {

                HttpResult result = (HttpResult) response;
                if (result.getCode() == 200) {
                    UserInGroupBean data = GsonUtils.fromJson(result.getResponseText(), UserInGroupBean.class);
                    if (data != null && data.getData() != null) {
                        Logger2.info(logTag, "got all size = " + data.getIMUsers().size());

                        PreferenceHelper.putBoolean(XTBaseApplication.getInstance(), "got_group_user_data", true);
                        EventBus.getDefault().post(new NIMNetworkEvent("type_im_init_group_member"));
                    }


                }

            }
        });

    }

    /**
     * Turns the stored JSON-style string into an id array by removing brackets and double quotes
     * and splitting on commas. For example, "[\"11\",\"22\"]" becomes "11,22" and then
     * {"11","22"}. Spaces after commas are kept, and "[]" becomes a single empty string. An empty
     * preference gives an empty array.
     */
    public static String[] getCustomServiceIds() {
        String[] ids = new String[0];
        String userIds = PreferenceHelper.getString(XTBaseApplication.getInstance(), "custom_service_ids");
        if (StringUtils.isEmpty(userIds)) {
            return ids;
        } else {
            if (userIds.contains("[")) {
                userIds = userIds.replace("[", "");
            }
            if (userIds.contains("]")) {
                userIds = userIds.replace("]", "");

            }
            userIds = userIds.replaceAll("\"", "");
            return userIds.split(",");
        }
    }

    /**
     * 通过消息ID 查询消息，本地没有时从云端历史查询
     */
    public static void findMessageByUuid(final String uuid,

                                         final String account,
                                         final int sessionType,
                                         final long seid,
                                         @NotNull final ResultCallback callback) {

        // Searches the local database first and returns the first hit. An empty result or onFailed
        // falls back to queryHistoryMessage in the cloud; only onException fails directly.
        NIMSDK.getMsgService().queryMessageListByUuid(Arrays.asList(uuid)).setCallback(new RequestCallback<List<IMMessage>>() {
            @Override
            public void onSuccess(List<IMMessage> param) {
                if (param != null && param.size() > 0) {
                    callback.onSuccess(param.get(0));

                } else {
                    queryHistoryMessage(uuid, account, sessionType, seid, callback);
                }
            }


            @Override
            public void onFailed(int code) {
                queryHistoryMessage(uuid, account, sessionType, seid, callback);
            }

            @Override
            public void onException(Throwable exception) {
                callback.onFailure(exception);
            }
        });
    }


    public static void queryHistoryMessage(final String uuid, String account, int sessionType, long seid,
                                           @NotNull final ResultCallback callback) {

        // seid is used as the message time. The anchor is set one millisecond later so that a
        // message stamped exactly seid is still older than the anchor. For example, seid 1000
        // gives anchor 1001, and the newest older message is the one at 1000, if it exists.
        IMMessage im = MessageBuilder.createEmptyMessage(account, SessionTypeEnum.typeOfValue(sessionType), seid + 1);
        // Asks for at most one message older than the anchor, with 0 as the end time.
        NIMSDK.getMsgService().pullMessageHistoryEx(im, 0, 1, QueryDirectionEnum.QUERY_OLD, false)
                .setCallback(new RequestCallback<List<IMMessage>>() {
                    @Override
                    public void onSuccess(List<IMMessage> param) {
                        // A message that is returned but has a different uuid counts as not found.
                        if (param != null && param.size() > 0 && uuid.equals(param.get(0).getUuid())) {
                            callback.onSuccess(param.get(0));

                        } else {
                            callback.onFailure("");
                        }

                    }

                    @Override
                    public void onFailed(int code) {
                        callback.onFailure(code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        callback.onFailure(exception);
                    }
                });

    }

    /**
     * Builds the options for NIMClient.init: notification-bar settings, mix-push settings, a
     * storage root per app user, attachment preloading and a user-info provider. initNim calls it,
     * so the storage path is fixed to the user who is current at init time.
     */
    public static SDKOptions buildSdkOptions() {
        SDKOptions options = new SDKOptions();

        // 配置通知栏消息提醒
        StatusBarNotificationConfig config = new StatusBarNotificationConfig();
        config.notificationEntrance = MainActivity.class; // 点击通知栏跳转到该Activity
        config.notificationSmallIconId = R.mipmap.ic_launcher;
        config.ledARGB = Color.GREEN;
        // The notification LED blinks green, on for 1000 ms and off for 1500 ms.
        config.ledOnMs = 1000;
        config.ledOffMs = 1500;
        MixPushConfig pushConfig = new MixPushConfig();
        pushConfig.xmAppId = "YOUR_XM_APP_ID";
        pushConfig.xmAppKey = "YOUR_XM_APP_KEY";
        pushConfig.xmCertificateName = "exampleMiPush";

        pushConfig.hwCertificateName = "exampleHWPush";

        options.mixPushConfig = pushConfig;

        options.statusBarNotificationConfig = config;

        String thisAccount = UserInfoStore.getInstance().getUser().getUserId();
        // A null or empty app user id falls back to the folder name "temp".
        if (!StringUtils.isNotEmpty(thisAccount)) {
            thisAccount = "temp";
        }

        // The path is the storage root, then the account, then the suffix; for example, user id
        // 12345 is placed between AppConstants.STORAGE_ROOT_PATH and AppConstants.STORAGE_SUFFIX.
        options.sdkStorageRootPath = StringUtils.join(AppConstants.STORAGE_ROOT_PATH, thisAccount, AppConstants.STORAGE_SUFFIX);
        options.preloadAttach = true;


        // The notifier gets no custom avatar (null). Display names go through getDisplayName: P2P
        // passes an empty team id, Team passes the session id as the team id, and any other
        // session type gets an empty string.
        options.userInfoProvider = new UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String account) {
                return NIMSDK.getUserService().getUserInfo(account);
            }

            @Override
            public Bitmap getAvatarForMessageNotifier(SessionTypeEnum sessionType, String sessionId) {
                return null;
            }

            @Override
            public String getDisplayNameForMessageNotifier(String account, String sessionId,
                                                           SessionTypeEnum sessionType) {

                if (sessionType == SessionTypeEnum.P2P) {


                    return getDisplayName(account, sessionType, "");
                }
                if (sessionType == SessionTypeEnum.Team) {

                    return getDisplayName(account, sessionType, sessionId);
                }
                return "";
            }
        };
        return options;
    }


    /**
     * Must build the same keys as saveLoginCredentials. It returns LoginInfo only when both
     * account and token are non-empty, and null otherwise.
     */
    public static LoginInfo getSavedLoginInfo() {


        String account = PreferenceHelper.getString(XTBaseApplication.getInstance().getApplicationContext(), "_im_nim_login_user_account" + UserInfoStore.getInstance().getUserId());
        String token = PreferenceHelper.getString(XTBaseApplication.getInstance().getApplicationContext(), "_im_nim_login_user_token" + UserInfoStore.getInstance().getUserId());

        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(token)) {
            return new LoginInfo(account, token);
        } else {
            return null;
        }

    }

    /**
     * Fetches the IM account id and token from the backend and calls doNimLogin only when the text
     * parses and both values are non-empty. An empty body, a bad parse or a non-HttpResult
     * response report onFailure(null). A network failure forwards the original response.
     */
    private static void fetchSignAndLogin(final ResultCallback callback) {

        ForumApi2.queryNtesTls(new ResultCallback() {
            @Override
            public void onSuccess(Object response) {

                if (response instanceof HttpResult) {

                    HttpResult result = (HttpResult) response;
                    if (StringUtils.isEmpty(result.getResponseText())) {
                        Logger2.warn(logTag, "getUserSign data is null");
                        if (callback != null) {
                            callback.onFailure(null);
                        }
                        return;
                    }
                    IMLoginRequestBean data = GsonUtils.fromJson(result.getResponseText(), IMLoginRequestBean.class);
                    if (data != null && StringUtils.isNotEmpty(data.getAccid()) && StringUtils.isNotEmpty(data.getToken())) {
                        //执行登录操作
                        doNimLogin(data.getAccid(), data.getToken(), callback);
                    } else {
                        if (callback != null) {
                            callback.onFailure(null);
                        }
                    }
                } else if (callback != null) {
                    callback.onFailure(null);
                }
            }

            @Override
            public void onFailure(Object response) {
                super.onFailure(response);
                if (callback != null) {
                    callback.onFailure(response);
                }
            }
        });
    }


    public static String attachmentToJson(MsgAttachment attachment) {

        // Serializes the attachment with toJson called with false.
        return attachment.toJson(false);
    }

    /**
     * For P2P, a non-empty friend alias wins, then the user's name from local user info. For Team,
     * only a non-empty team nickname is used, found by a blocking member lookup; there is no
     * fallback to the user name. Every other case returns an empty string, and tid is ignored for
     * P2P.
     */
    public static String getDisplayName(String account, SessionTypeEnum type, String tid) {

        if (type == SessionTypeEnum.P2P) {
            Friend friend = NIMSDK.getFriendService().getFriendByAccount(account);
            if (friend != null && StringUtils.isNotEmpty(friend.getAlias())) {
                return friend.getAlias();
            } else {
                UserInfo userInfo = NIMSDK.getUserService().getUserInfo(account);
                if (userInfo != null) {
                    return userInfo.getName();
                }
            }
        } else if (type == SessionTypeEnum.Team) {

            TeamMember tm = NIMSDK.getTeamService().queryTeamMemberBlock(tid, account);
            if (tm != null && StringUtils.isNotEmpty(tm.getTeamNick())) {
                return tm.getTeamNick();
            }
        }

        return "";
    }
}
