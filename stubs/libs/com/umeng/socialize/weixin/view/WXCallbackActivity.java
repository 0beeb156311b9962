// Stand-in for Umeng share's WXCallbackActivity (Umeng's share SDK is not served on Maven Central): WeChat's answer comes to it; the stand-in closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
