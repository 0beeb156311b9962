/*
 * Configures the third-party SDKs the app uses at startup. initSdks records privacy consent for
 * the location and map search SDKs first. It then pre-initialises UMConfigure, sets logging and
 * encryption, registers share platform keys, and runs the full init and share init. Last, it
 * initialises crash reporting, RouterHelper, TraceReporter and WeChatApiHolder. initShareConfig
 * repeats only the share platform keys and the pre-init.
 */
package com.zalvolio.sitech.util;

import android.content.Context;

import cn.talririx.library.common.base.XTBaseApplication;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.services.core.ServiceSettings;
import com.zalvolio.sitech.model.BuglyConfig;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import app.account.WeChatApiHolder;
import analytics.events.TraceReporter;
import router.RouterHelper;

public class SdkInitializer {

    /**
     * 初始化
     *
     * @param context
     */
    public static void initSdks(Context context) {
        // Consent is recorded before any other SDK call in this method runs.
        AMapLocationClient.updatePrivacyShow(context, true, true);
        AMapLocationClient.updatePrivacyAgree(context, true);
        // The search SDK keeps its own record of the consent.
        ServiceSettings.updatePrivacyShow(context, true, true);
        ServiceSettings.updatePrivacyAgree(context, true);
        // Every step after this point shares one catch: an exception at any step is printed and
        // skips all the remaining steps, while the consent calls above have already taken effect.
        try {
            UMConfigure.preInit(context, "YOUR_UMENG_APP_KEY", null);
            // U-APP调试日志开关
            UMConfigure.setLogEnabled(false);
            // 数据 加密
            UMConfigure.setEncryptEnabled(true);

            PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
            PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET",
                    "https://sns.whalecloud.com/sina2/callback");
            PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
            // 友盟推送
            UMConfigure.init(context, "YOUR_UMENG_APP_KEY", null,
                    UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_PUSH_SECRET");
            UMShareAPI.init(context, "YOUR_UMENG_APP_KEY");

            /// init bugly
            BuglyConfig.getInstance().initBuglyConfig(XTBaseApplication.getInstance());
            // init router
            RouterHelper.init(XTBaseApplication.getInstance());
            TraceReporter.init(XTBaseApplication.getInstance());
            TraceReporter.init(XTBaseApplication.getInstance());

            WeChatApiHolder.getInstance().initApi(XTBaseApplication.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the share keys and pre-initialises without the full init, the push setup or the
     * other SDKs. Unlike initSdks, it does not catch exceptions here.
     */
    public static void initShareConfig(Context context) {
        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
        PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET",
                "https://sns.whalecloud.com/sina2/callback");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        // 友盟预初始化
        UMConfigure.preInit(context,  "YOUR_UMENG_APP_KEY", null);
    }

}
