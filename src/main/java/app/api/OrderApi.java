/*
 * Builds the mall checkout requests: adding an item to the buy-now cart, getting a settlement key,
 * generating a non-cart order, reading order info and requesting prepayment. Every URL is the mall
 * base URL plus a path, and every request carries PayManager's request tag. Product and payment
 * values come from the shared PayParams singleton, so it must be filled before those calls.
 */
package app.api;

import com.zalvolio.sitech.net.config.ApiConfig;

import app.session.UserInfoStore;
import common.ResultCallback;
import pay.PayManager;
import pay.PayParams;
import request.ApiRequest;

import org.json.JSONObject;

public class OrderApi extends BaseApi {

    /**
     * 加入立即购买购物车
     */
    public static void addBuyNowItem(ResultCallback baseBribery) {
        ApiRequest request = new ApiRequest(String.format("%s%s", ApiConfig.MALL_BASE_URL, "/cart/buyNow/addItem/v1"));
        // All five product fields come from PayParams and the method takes no product arguments,
        // so it sends whatever that singleton holds at call time.
        request.put("pId", PayParams.getInstance().getProductId());
        request.put("shopId", PayParams.getInstance().getShopId());
        request.put("pcount", PayParams.getInstance().getProductCount());
        request.put("plantId", PayParams.getInstance().getPlantId());
        request.put("ptype", PayParams.getInstance().getProductType());
        request.setTag(PayManager.getInstance().getRequestTag());
        postWithCallback(request, baseBribery);
    }

    public static void prepay(JSONObject body, ResultCallback baseBribery) {
        ApiRequest request = new ApiRequest(String.format("%s%s", ApiConfig.MALL_BASE_URL, "/cashier/prepay"));
        // The caller's JSON body is nested under prepayBody. Trade type and result URL come from
        // PayParams, while sysSource and the empty openId are fixed.
        request.put("prepayBody", body);
        request.put("tradeType", PayParams.getInstance().getAppPayType());
        request.put("sysSource", "pc");
        request.put("openId", "");
        request.put("returnUrl", PayParams.getInstance().getPayResultUrl());
        request.setTag(PayManager.getInstance().getRequestTag());
        postWithCallback(request, baseBribery);
    }

    /**
     * 生成非购物车订单
     */
    public static void generateNonCartOrder(String key, ResultCallback baseBribery) {
        ApiRequest request = new ApiRequest(String.format("%s%s", ApiConfig.MALL_BASE_URL, "/trade/v1/noncart/generateOrder"));
        request.put("key", key);
        request.put("mobile", "");
        request.put("username", "");
        request.setTag(PayManager.getInstance().getRequestTag());
        sendRequest(request, baseBribery);
    }

    /**
     * 获取订单主信息
     */
    public static void getOrderMainInfo(String orderid, ResultCallback baseBribery) {
        ApiRequest request = new ApiRequest(String.format("%s%s", ApiConfig.MALL_BASE_URL, "/order/v1/app/getOrderMainInfo"));
        request.put("orderId", orderid);
        request.setTag(PayManager.getInstance().getRequestTag());
        sendRequest(request, baseBribery);
    }

    public static void getPrepayForOrder(String orderId, ResultCallback baseBribery) {
        // The order id becomes the last path segment: "A1" gives MALL_BASE_URL +
        // /payment/prepay/A1.
        ApiRequest request = new ApiRequest(String.format("%s%s", ApiConfig.MALL_BASE_URL, String.format("/payment/prepay/%s", orderId)));
        request.put("channel", "android");
        request.setTag(PayManager.getInstance().getRequestTag());
        sendRequest(request, baseBribery);
    }

    /**
     * 获取结算页key
     */
    public static void getSettlementKey(String cardKey, ResultCallback baseBribery) {
        ApiRequest request = new ApiRequest(String.format("%s%s", ApiConfig.MALL_BASE_URL, "/trade/v1/getSettlementKey"));
        request.put("source", "6");
        request.put("type", "20");
        request.put("platformId", "102001");
        request.put("cartkey", cardKey);
        // The access token is read from UserInfoStore at call time and sent as a cookie-style
        // field value, access_token=<token>.
        request.put("cookie", "access_token=" + UserInfoStore.getInstance().getAccessToken());
        request.setTag(PayManager.getInstance().getRequestTag());
        sendRequest(request, baseBribery);
    }
}
