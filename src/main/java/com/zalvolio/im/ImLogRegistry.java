package com.zalvolio.im;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.log.Logger;
import provider.TeamNameProvider;
import provider.UserNameProvider;

import com.zalvolio.im.config.ImConfig;
import com.zalvolio.sitech.module.im.avchat.ChatAudioActivity;
import com.zalvolio.sitech.util.ImInitHelper;

import java.util.List;

/**
 * The IM kit's process-wide registry: the app context, the logged-in account, the name providers
 * the app hands in, the log sink, and the entries that start calls.
 */
public class ImLogRegistry {
    private static Context appContext;
    private static String account;
    private static boolean mainTaskLaunching;
    private static ImConfig config;
    private static UserNameProvider userNameProvider;
    private static TeamNameProvider teamNameProvider;
    private static Logger logger;

    /** Resolves the name shown for an account in a session. */
    public interface NameResolver {
        String resolveName(String sessionId, String account);
    }

    /** Keeps the config and lets it initialise with the app context; the options keep the kit's defaults. */
    public static void init(ImConfig imConfig, ImInitHelper options) {
        config = imConfig;
        imConfig.onInit(appContext);
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void setAccount(String value) {
        account = value;
    }

    public static void setMainTaskLaunching(boolean launching) {
        mainTaskLaunching = launching;
    }

    /** Null until a sink is registered; LogUtil then logs to android.util.Log. */
    public static Logger getLogger() {
        return logger;
    }

    public static void setUserNameProvider(UserNameProvider provider) {
        userNameProvider = provider;
    }

    public static void setTeamNameProvider(TeamNameProvider provider) {
        teamNameProvider = provider;
    }

    /** User info comes from the app's user name provider. */
    public static UserNameProvider getUserService() {
        return userNameProvider;
    }

    public static TeamNameProvider getNameProvider() {
        return teamNameProvider;
    }

    /** A call member's name as the team shows it (the session of a team call is the team). */
    public static NameResolver getNameResolver() {
        return (sessionId, memberAccount) -> teamNameProvider.getTeamMemberName(sessionId, memberAccount);
    }

    /** Opens the call screen for a call with the account. */
    public static void startAvChat(Context context, String peerAccount, String displayName, int callType, int source) {
        context.startActivity(new Intent(context, ChatAudioActivity.class).putExtra("chatId", peerAccount));
    }

    /** Records a team call that was started (received false) or received. */
    public static void logTeamCall(Context context, boolean received, String teamId, String roomName, List<String> accounts, String teamName) {
        Log.i("ImLogRegistry", (received ? "team call received: " : "team call started: ") + teamName
                + " (" + teamId + "), room " + roomName + ", members " + accounts);
    }
}
