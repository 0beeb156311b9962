/*
 * Drives the app side of a payment. startEmoneyPay checks that a product id is set, records a
 * request tag and hands off to pay2.PayManager; startPay takes the server's JSON response and
 * launches the channel named by the pay type in the shared PayParams singleton, so that type must
 * be set before startPay runs. CMB goes to the bank app by deep link, or to a web activity when
 * the app is absent; WeChat sends a PayReq through the shared API; Alipay runs on a pool thread
 * and reports through EventBus. The stored tag lets cancelPendingRequest cancel network calls
 * filed under it.
 */
package pay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.zalvolio.eventlibrary.EmoneyEvent;
import com.zalvolio.eventlibrary.PayEvent;
import com.zalvolio.sitech.module.web.CMBWebActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import cn.talririx.library.net.NetClient;
import app.util2.Logger2;
import app.account.WeChatApiHolder;
import app.util.ThreadPoolHelper;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Singleton whose only instance state is requestTag; all payment data lives in PayParams.
 */
public class PayManager {

    /**
     * The holder class is initialised on first access, so the instance is created lazily and
     * exactly once under the JVM's class-initialisation guarantee.
     */
    public static PayManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private PayManager() {
        // Starts empty rather than null, so cancelPendingRequest before any startEmoneyPay passes
        // a non-null tag.
        requestTag = "";
    }

    public void cancelPendingRequest() {
        // Only requests under the tag last stored by setRequestTag are targeted; calls started
        // under an earlier tag are not.
        NetClient.cancelByTag(getRequestTag());
    }

    /**
     * Zeroes the retry counter and turns the retry check on before querying, so the order-status
     * query sees a count of 0 and the flag set.
     */
    public void resetPayState() {
        PayParams.getInstance().resetRetryCount();
        PayParams.getInstance().setRetryCheck(true);
        pay2.PayManager.queryOrderStatus();
    }

    private String requestTag;

    public String getRequestTag() {
        return requestTag;
    }

    /**
     * emoneyResult is a JSON string whose fields depend on the channel: jsonRequestData and
     * charset for CMB, partnerid, prepayid, package, noncestr, timestamp and sign for WeChat,
     * sdkParams for Alipay. An empty or null string returns silently with no event.
     */
    public void startPay(final Activity activity, String emoneyResult) {

        if (TextUtils.isEmpty(emoneyResult)) {
            return;
        }

        try {
            // Malformed JSON throws here and lands in the outer catch, which logs it and posts an
            // emoney error event.
            final JSONObject peResult = new JSONObject(emoneyResult);

            // An unknown or empty pay type matches no case, so nothing is launched and no event is
            // posted; a null pay type makes the string switch throw, which the outer catch reports
            // as an error.
            switch (PayParams.getInstance().getPayType()) {
                case PayConstants.PAY_TYPE_CMB:
                    // Set for both the app and the web branch.
                    PayParams.getInstance().setCmbPay(true);
                    // 未安装招行App时走网页支付
                    if (!PayParams.getInstance().isCmbInstalled()) {
                        // optString yields an empty string for a missing key, so an absent field
                        // produces the body jsonRequestData= rather than an exception.
                        String cmbBody = String.format("jsonRequestData=%s", peResult.optString("jsonRequestData"));
                        Intent intent = new Intent(activity, CMBWebActivity.class);
                        intent.putExtra("body", cmbBody);
                        activity.startActivity(intent);
                    } else {
                        try {
                            // charset and jsonRequestData are appended to the deep link exactly as
                            // received, with no URL encoding.
                            String urlStr = "cmbmobilebank://" +
                                    "CMBLS/FunctionJump?action=gofuncid&funcid=200007&serverid=CMBEUserPay" +
                                    "&requesttype=post" +
                                    "&cmb_app_trans_parms_start=here" +
                                    "&" +
                                    "charset=" + peResult.optString("charset") +
                                    "&" +
                                    "jsonRequestData=" + peResult.optString("jsonRequestData");

                            Logger2.e(PayConstants.TAG, "调起一网通支付请求的参数为L:====>" + urlStr);
                            // Starting the deep link fails if no installed activity handles it;
                            // the failure is only logged, so listeners get no error event on this
                            // path.
                            try {
                                Intent intent = new Intent();
                                intent.setData(Uri.parse(urlStr));
                                intent.setAction(Intent.ACTION_VIEW);
                                activity.startActivity(intent);
                            } catch (Exception e) {
                                Logger2.logException(e);
                            }
                        } catch (Exception e) {
                            Logger2.logException(e);
                        }

                    }

                    break;
                case PayConstants.PAY_TYPE_WX:
                    // sendReq's boolean result is ignored; only missing fields are tolerated,
                    // becoming empty strings through optString.
                    IWXAPI api = WeChatApiHolder.getInstance().getApi();

                    PayReq request = new PayReq();
                    request.appId = "YOUR_WECHAT_APP_ID";
                    request.partnerId = peResult.optString("partnerid");
                    request.prepayId = peResult.optString("prepayid");
                    request.packageValue = peResult.optString("package");
                    request.nonceStr = peResult.optString("noncestr");
                    request.timeStamp = peResult.optString("timestamp");
                    request.sign = peResult.optString("sign");
                    api.sendReq(request);
                    break;
                case PayConstants.PAY_TYPE_ALI:
                    // payV2 blocks while the Alipay flow runs, so it is moved off the calling
                    // thread; exceptions thrown inside this lambda are not caught by the
                    // surrounding try.
                    ThreadPoolHelper.execute(() -> {
                        PayTask alipay = new PayTask(activity);

                        Map<String, String> result = alipay.payV2(peResult.optString("sdkParams"), true);

                        // The same success action is posted for every returned map, so the map
                        // itself carries the actual outcome.
                        EventBus.getDefault().post(new PayEvent("com.zalvolio.sitech.pay.success", result));
                    });
                    break;
            }

        } catch (Exception e) {
            Logger2.logException(e);
            // getMessage() can be null, in which case the event carries a null message.
            EventBus.getDefault().post(new EmoneyEvent("com.zalvolio.sitech.emoney.error", e.getMessage()));
        }
    }

    /**
     * On an empty or null product id an error event is posted and the request tag is left
     * unchanged; otherwise the tag is stored before delegating, so cancellation covers the new
     * flow.
     */
    public void startEmoneyPay(String tag) {
        if (TextUtils.isEmpty(PayParams.getInstance().getProductId())) {
            EventBus.getDefault().post(new EmoneyEvent("com.zalvolio.sitech.emoney.error", "无效商品ID"));
            Logger2.i(PayConstants.TAG, "无效商品ID");
        } else {
            setRequestTag(tag);
            pay2.PayManager.startPay();
        }
    }

    public void setRequestTag(String requestTag) {
        this.requestTag = requestTag;
    }

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class.
     */
    private static class SingletonHolder {
        private static final PayManager INSTANCE = new PayManager();
    }
}
