/*
 * Drives a purchase through a chain of asynchronous order requests. Adding a buy-now item yields a
 * generate key, settlement turns that into a settlement key, placing the order yields an order id,
 * prepay yields a prepay body, and the cashier call yields a gateway body. Each step starts the
 * next only from its own success callback, so the steps always run in that order. A failure at any
 * step ends the chain by posting an error event on the default EventBus. The PayParams singleton
 * carries shared state: the order id saved at the place-order step is what queryOrderStatus later
 * polls, along with the retry count, retry flag and return URL.
 */
package pay2;

import android.text.TextUtils;

import com.zalvolio.eventlibrary.EmoneyEvent;

import app.api.OrderApi;

import app.http.HttpResult;

import pay.PayParams;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONObject;

import app.util2.Logger2;

import common.ResultCallback;

public class PayManager {

    /* package */ static void startSettlement(String generateKey) {
        // Package-level hop into step two, so the settlement step can also be started from other
        // classes in this package.
        requestSettlement(generateKey);
    }

    /* package */ static void startPlaceOrder(String settlementKey) {
        // Package-level hop into step three, callable from the package as well as from the
        // settlement callback.
        requestPlaceOrder(settlementKey);
    }

    /**
     * 统一支付入口
     * 查询然后结果返回
     * 成功失败均抛出事件
     */
    public static void queryOrderStatus() {
        // Reads the order id that requestPlaceOrder stored, so calling this before an order has
        // been placed queries whatever id PayParams currently holds.
        OrderApi.getOrderMainInfo(PayParams.getInstance().getOrderId(), new ResultCallback() {
            @Override
            public void onFailure(Object failObj) {
                Logger2.i(PayManager.class.getSimpleName(), "查询订单状态失败");
                // Every failure path ends here and posts the error event with the failure object.
                // This includes the paths this callback raises itself by calling onFailure with a
                // message string.
                EventBus.getDefault().post(new EmoneyEvent("com.zalvolio.sitech.emoney.error", failObj));
            }

            @Override
            public void onSuccess(Object successObj) {
                Logger2.e(PayManager.class.getSimpleName(), "查询订单状态成功");
                // A success result with no JSON body is turned into a failure through onFailure
                // rather than being read further.
                HttpResult httpResult = (HttpResult) successObj;
                JSONObject resObj = httpResult.getResponseJson();
                if (resObj == null) {
                    Logger2.i(PayManager.class.getSimpleName(), "订单状态异常");
                    onFailure("订单状态异常");
                    return;
                }

                // A missing code reads as the empty string and so falls to the default branch,
                // which fails with the whole response text.
                switch (resObj.optString("code", "")) {
                    case "200": {
                        JSONObject resData = resObj.optJSONObject("data");
                        if (resData == null) {
                            Logger2.i(PayManager.class.getSimpleName(), "订单状态异常");
                            onFailure("订单状态异常");
                            return;
                        }

                        String orderStatus = resData.optString("orderStatus");
                        Logger2.e(PayManager.class.getSimpleName(), "return orderStatus==" + orderStatus);
                        // Status "20" is the only value treated as paid. Any other status, or a
                        // missing one, leads to the retry path.
                        if (!TextUtils.isEmpty(orderStatus) && "20".equals(orderStatus)) {
                            EventBus.getDefault().post(new EmoneyEvent("com.zalvolio.sitech.emoney.order.pay.success"));
                        } else {
                            // The count is checked before it is incremented. At a count of 5, one
                            // more query is made after the wait; if that answer is still unpaid,
                            // the count is now 6 and the callback fails with a message instead of
                            // polling again.
                            if (PayParams.getInstance().getRetryCount() >= 6) {//轮询6次
                                onFailure("订单信息获取失败");
                                return;
                            }

                            try {
                                // Blocks whatever thread runs this callback for 5 seconds per
                                // round. An interruption is only logged, and polling goes on.
                                Thread.sleep(5 * 1000);//延时5秒再轮询
                            } catch (Exception e) {
                                Logger2.printException(e);
                            }
                            PayParams.getInstance().addRetryCount(1);

                            // When the retry flag is off, polling stops here and no event is
                            // posted at all.
                            if (PayParams.getInstance().isRetryCheck()) {
                                // Each round issues a fresh request with a new callback, rather
                                // than looping inside this one.
                                queryOrderStatus();//订单状态未知，去轮询
                            }
                        }
                    }
                    break;
                    default:
                        onFailure(resObj.toString());
                        break;
                }
            }
        });
    }

    /**
     * 第一步：添加购物车流程
     */
    private static void addToCart() {
        OrderApi.addBuyNowItem(new ResultCallback() {
            @Override
            public void onFailure(Object failObj) {
                Logger2.i(PayManager.class.getSimpleName(), "添加购物车失败");
                // Reached both on request failure and when this callback calls onFailure itself
                // for an empty or invalid response.
                EventBus.getDefault().post(new EmoneyEvent("com.zalvolio.sitech.emoney.error", failObj));
            }

            @Override
            public void onSuccess(Object successObj) {
                Logger2.e(PayManager.class.getSimpleName(), "加入购物车成功");
                HttpResult httpResult = (HttpResult) successObj;
                JSONObject resObj = httpResult.getResponseJson();
                if (resObj == null) {
                    Logger2.i(PayManager.class.getSimpleName(), "返回数据为空，无法继续进行下一步");
                    onFailure("返回数据为空，无法继续进行下一步");
                    return;
                }

                // Any code other than "200", including a missing one, fails with the full response
                // text.
                switch (resObj.optString("code", "")) {
                    case "200": {
                        JSONObject resData = resObj.optJSONObject("data");
                        if (resData == null) {
                            Logger2.i(PayManager.class.getSimpleName(), "返回result数据为空，无法继续进行下一步");
                            onFailure("返回result数据为空，无法继续进行下一步");
                            return;
                        }

                        // optString yields an empty string when generateKey is absent, and that
                        // empty key is still passed on to settlement.
                        String generateKey = resData.optString("generateKey");
                        Logger2.e(PayManager.class.getSimpleName(), "return generateKey==" + generateKey);
                        // The chain moves to step two only from inside this success branch.
                        startSettlement(generateKey);
                    }
                    break;
                    default:
                        onFailure(resObj.toString());
                        break;
                }
            }
        });
    }

    /**
     * 第五步：收银台
     */
    private static void requestCashier(JSONObject prepayBodyStr) {
        // Unlike the earlier steps, this response is not checked for a code. Only the presence of
        // the getwayBody object decides success.
        OrderApi.prepay(prepayBodyStr, new ResultCallback() {
            @Override
            public void onFailure(Object failObj) {
                EventBus.getDefault().post(new EmoneyEvent("com.zalvolio.sitech.emoney.error", failObj));
            }

            @Override
            public void onSuccess(Object successObj) {
                Logger2.e(PayManager.class.getSimpleName(), "收银台接口成功");
                HttpResult httpResult = (HttpResult) successObj;
                JSONObject resObj = httpResult.getResponseJson();
                if (resObj == null) {
                    Logger2.i(PayManager.class.getSimpleName(), "收银台返回数据为空，无法继续进行下一步");
                    onFailure("收银台返回数据为空，无法继续进行下一步");
                    return;
                }

                JSONObject getwayBody = resObj.optJSONObject("getwayBody");
                if (getwayBody == null) {
                    Logger2.i(PayManager.class.getSimpleName(), "收银台返回result数据为空，无法继续进行下一步");
                    onFailure("收银台返回result数据为空，无法继续进行下一步");
                    return;
                }
                // Stores the gateway URL in PayParams. A missing field stores an empty string.
                PayParams.getInstance().setReturnUrl(resObj.optString("getwayUrl"));
                // Ends the request chain: the gateway body is posted as a JSON string with the
                // cashier success event.
                EventBus.getDefault().post(new EmoneyEvent("com.zalvolio.sitech.emoney.cashier.success", getwayBody.toString()));
            }
        });
    }

    /**
     * 第三步：下单
     */
    private static void requestPlaceOrder(String settlementKey) {
        OrderApi.generateNonCartOrder(settlementKey, new ResultCallback() {
            @Override
            public void onFailure(Object failObj) {
                EventBus.getDefault().post(new EmoneyEvent("com.zalvolio.sitech.emoney.error", failObj));
            }

            @Override
            public void onSuccess(Object successObj) {
                Logger2.e(PayManager.class.getSimpleName(), "下单接口成功");
                HttpResult httpResult = (HttpResult) successObj;
                JSONObject resObj = httpResult.getResponseJson();
                if (resObj == null) {
                    Logger2.i(PayManager.class.getSimpleName(), "下单返回数据为空，无法继续进行下一步");
                    onFailure("下单返回数据为空，无法继续进行下一步");
                    return;
                }

                switch (resObj.optString("code", "")) {
                    case "200": {
                        JSONObject resData = resObj.optJSONObject("data");
                        if (resData == null) {
                            Logger2.i(PayManager.class.getSimpleName(), "下单返回result数据为空，无法继续进行下一步");
                            onFailure("下单返回result数据为空，无法继续进行下一步");
                            return;
                        }

                        // A missing orderId becomes an empty string, which is still stored and
                        // used for prepay.
                        String orderId = resData.optString("orderId");
                        // Saved before prepay starts, so a later queryOrderStatus polls this same
                        // order.
                        PayParams.getInstance().setOrderId(orderId);
                        Logger2.e(PayManager.class.getSimpleName(), "return orderId==" + orderId);
                        requestPrepay(orderId);
                    }
                    break;
                    default:
                        onFailure(resObj.toString());
                        break;
                }
            }
        });
    }

    /**
     * 第四步：预处理
     */
    private static void requestPrepay(String orderId) {
        OrderApi.getPrepayForOrder(orderId, new ResultCallback() {
            @Override
            public void onFailure(Object failObj) {
                EventBus.getDefault().post(new EmoneyEvent("com.zalvolio.sitech.emoney.error", failObj));
            }

            @Override
            public void onSuccess(Object successObj) {
                Logger2.e(PayManager.class.getSimpleName(), "预处理接口成功");
                HttpResult httpResult = (HttpResult) successObj;
                JSONObject resObj = httpResult.getResponseJson();
                if (resObj == null) {
                    Logger2.i(PayManager.class.getSimpleName(), "预处理返回数据为空，无法继续进行下一步");
                    onFailure("预处理返回数据为空，无法继续进行下一步");
                    return;
                }

                // No code check here either. The prepayBody object is handed unchanged to the
                // cashier request.
                JSONObject prepayBody = resObj.optJSONObject("prepayBody");
                if (prepayBody == null) {
                    Logger2.i(PayManager.class.getSimpleName(), "预处理返回result数据为空，无法继续进行下一步");
                    onFailure("预处理返回result数据为空，无法继续进行下一步");
                    return;
                }
                Logger2.e(PayManager.class.getSimpleName(), "return prepayBody==");
                requestCashier(prepayBody);
            }
        });
    }

    /**
     * 第二步：结算
     */
    private static void requestSettlement(String generateKey) {
        OrderApi.getSettlementKey(generateKey, new ResultCallback() {
            @Override
            public void onFailure(Object failObj) {
                EventBus.getDefault().post(new EmoneyEvent("com.zalvolio.sitech.emoney.error", failObj));
            }

            @Override
            public void onSuccess(Object successObj) {
                Logger2.e(PayManager.class.getSimpleName(), "结算接口成功");
                HttpResult httpResult = (HttpResult) successObj;
                JSONObject resObj = httpResult.getResponseJson();
                if (resObj == null) {
                    Logger2.i(PayManager.class.getSimpleName(), "结算返回数据为空，无法继续进行下一步");
                    onFailure("结算返回数据为空，无法继续进行下一步");
                    return;
                }

                switch (resObj.optString("code", "")) {
                    case "200": {
                        JSONObject resData = resObj.optJSONObject("data");
                        if (resData == null) {
                            Logger2.i(PayManager.class.getSimpleName(), "结算返回result数据为空，无法继续进行下一步");
                            onFailure("结算返回result数据为空，无法继续进行下一步");
                            return;
                        }

                        // The settlement key comes from the field named key. If that field is
                        // absent, the empty string that optString returns is still passed on.
                        String settlementKey = resData.optString("key");
                        Logger2.e(PayManager.class.getSimpleName(), "return settlementKey==" + settlementKey);
                        startPlaceOrder(settlementKey);
                    }
                    break;
                    default:
                        onFailure(resObj.toString());
                        break;
                }
            }
        });
    }

    /**
     * 统一支付入口
     * 返回结果后去调用本地支付
     * 成功失败均抛出事件
     */
    public static void startPay() {
        // Only starts step one. The outcome is reported later through EventBus events, never as a
        // return value.
        addToCart();//开始请求流程
    }
}
