// Plain stand-in for Umeng's UMShareAPI (the social sign-in service cannot be had; its SDK is not served on Maven Central): sign-in accepts.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.ContextUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {
    public static final int ACTION_AUTHORIZE = 0, ACTION_DELETE = 1, ACTION_GET_PROFILE = 2;
    private static UMShareAPI instance;
    private String appKey;

    public static void init(Context context, String appKey) {
        get(context).appKey = appKey;
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        ContextUtil.setPackageName(context.getApplicationContext().getPackageName());
        return instance;
    }

    /** The result of a platform's own screen; the stand-in opens none. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }

    /** Whether the platform's app is installed. */
    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        try {
            activity.getPackageManager().getPackageInfo(platform.getPackageName(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        listener.onComplete(platform, ACTION_DELETE, new HashMap<>());
    }

    /**
     * Signs in to the platform: the stand-in accepts, with an account id stable for this app and
     * platform; each access token is new and names that account ("<id>.<nonce>"), as the platform's
     * token check would tell a server.
     */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        String id = UUID.nameUUIDFromBytes((activity.getPackageName() + "/" + platform + "/" + appKey).getBytes()).toString();
        Map<String, String> data = new HashMap<>();
        data.put("uid", id);
        data.put("openid", id);
        data.put("unionid", id);
        data.put("access_token", id + "." + UUID.randomUUID());
        data.put("refresh_token", UUID.randomUUID().toString());
        data.put("expires_in", "7200");
        data.put("name", platform.getShowWord());
        data.put("gender", "");
        data.put("iconurl", "");
        listener.onComplete(platform, ACTION_GET_PROFILE, data);
    }
}
