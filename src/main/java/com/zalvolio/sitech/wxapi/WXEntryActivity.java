/*
 * Empty subclass whose behaviour comes entirely from the Umeng WXCallbackActivity it extends.
 */
package com.zalvolio.sitech.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
