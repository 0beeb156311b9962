package com.zalvolio.sitech.util;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import app.session.UserInfoStore;
import cn.talririx.library.common.base.XTBaseApplication;

/**
 * Extras for the post and profile pages, and the headers, user agent and tracing properties the
 * web pages and the trace SDK send.
 */
public class BundleUtils {

    /**
     * The bundle a post detail page reads: the item under "obj" (used for sharing).
     */
    public static Bundle buildBundle(Context context, Serializable item) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("obj", item);
        return bundle;
    }

    public static Bundle buildPostBundle(Context context, Serializable item) {
        return buildBundle(context, item);
    }

    public static Bundle createPostBundle(Context context, Serializable item) {
        return buildBundle(context, item);
    }

    public static Bundle createBundle(Context context, Serializable item) {
        return buildBundle(context, item);
    }

    public static Bundle buildSelfBundle(Context context, Serializable user) {
        Bundle bundle = buildBundle(context, user);
        bundle.putBoolean("isSelf", true);
        return bundle;
    }

    public static Bundle buildOtherBundle(Context context, Serializable user) {
        Bundle bundle = buildBundle(context, user);
        bundle.putBoolean("isSelf", false);
        return bundle;
    }

    /**
     * Headers for web pages: the platform and, when signed in, the access token.
     */
    public static Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("platform", "android");
        String token = UserInfoStore.getInstance().getAccessToken();
        if (!token.isEmpty()) {
            headers.put("token", token);
        }
        return headers;
    }

    /**
     * Like getHeaders, plus the signed-in user's id.
     */
    public static Map<String, String> getLoginHeaders() {
        Map<String, String> headers = getHeaders();
        if (UserInfoStore.getInstance().isLoggedIn()) {
            headers.put("userId", UserInfoStore.getInstance().getUserId());
        }
        return headers;
    }

    /**
     * The WebView's default user agent with the app name and version appended.
     */
    public static String getUserAgent(Context context) {
        return WebSettings.getDefaultUserAgent(context) + " sitechApp/" + UserInfoUtils.getVersionName(context);
    }

    /**
     * Common properties sent with every trace batch.
     */
    public static HashMap<String, String> getProperties() {
        Context context = XTBaseApplication.getInstance();
        HashMap<String, String> properties = new HashMap<>();
        properties.put("deviceId", AppPrefs.getDeviceId(context));
        properties.put("appVersion", UserInfoUtils.getVersionName(context));
        properties.put("os", "android");
        properties.put("osVersion", Build.VERSION.RELEASE);
        properties.put("model", Build.MODEL);
        return properties;
    }
}
