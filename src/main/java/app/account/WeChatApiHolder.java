/*
 * Keeps one WeChat API object in a static field. getApi creates and registers it from the
 * application context on first use. initApi can be called directly to rebuild it from another
 * context. isWeChatInstalled never creates the API, so it returns false until getApi or initApi
 * has run.
 */
package app.account;

import android.content.Context;

import cn.talririx.library.common.base.XTBaseApplication;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatApiHolder {

    private static IWXAPI wxApi;

    private WeChatApiHolder() { }

    private static class InstanceHolder {
        private static final WeChatApiHolder INSTANCE = new WeChatApiHolder();
    }

    public static WeChatApiHolder getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public IWXAPI getApi() {
        if (wxApi == null) {
            initApi(XTBaseApplication.getInstance().getApplicationContext());
        }
        return wxApi;
    }

    public void initApi(Context context) {
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    public boolean isWeChatInstalled() {
        if (wxApi != null) {
            return wxApi.isWXAppInstalled();
        }
        return false;
    }
}
