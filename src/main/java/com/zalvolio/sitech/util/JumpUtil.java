package com.zalvolio.sitech.util;

import com.zalvolio.sitech.module.base.BaseActivity;

/**
 * Opens a mall or promotion link in the app's web page, signed in with the user's token.
 */
public class JumpUtil {

    public static void openUrl(BaseActivity activity, String url) {
        activity.openUrlWithToken(url);
    }

    public static void jumpTo(BaseActivity activity, String url) {
        openUrl(activity, url);
    }

    public static void openLink(BaseActivity activity, String url) {
        openUrl(activity, url);
    }
}
