// Stand-in for Umeng share's ContextUtil (Umeng's share SDK is not served on Maven Central).
package com.umeng.socialize.utils;

public class ContextUtil {
    private static String packageName;

    /** Set by UMShareAPI.get from the application context. */
    public static void setPackageName(String name) {
        packageName = name;
    }

    public static String getPackageName() {
        return packageName;
    }
}
