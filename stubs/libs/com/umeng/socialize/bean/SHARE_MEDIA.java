// Stand-in for Umeng share's SHARE_MEDIA (Umeng's share SDK is not served on Maven Central): the platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("com.tencent.mm", "微信"),
    WEIXIN_CIRCLE("com.tencent.mm", "朋友圈"),
    WEIXIN_FAVORITE("com.tencent.mm", "微信收藏"),
    SINA("com.sina.weibo", "新浪微博"),
    QQ("com.tencent.mobileqq", "QQ");

    private final String packageName;
    private final String showWord;

    SHARE_MEDIA(String packageName, String showWord) {
        this.packageName = packageName;
        this.showWord = showWord;
    }

    /** The package of the platform's app on the device. */
    public String getPackageName() {
        return packageName;
    }

    public String getShowWord() {
        return showWord;
    }
}
