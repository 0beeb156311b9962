// Stand-in for Umeng share's SnsPlatform (Umeng's share SDK is not served on Maven Central): one button of the share board.
package com.umeng.socialize.shareboard;

public class SnsPlatform {
    public String mShowWord;
    public String mKeyword;
    public String mIcon;
    public String mGrayIcon;
}
