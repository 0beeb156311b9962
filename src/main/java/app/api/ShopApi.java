/*
 * Builds mall requests for buy-now, ads, payment, product detail, settlement and stored-value
 * balance and recharge, all on the buildMediaUrl host. Each request goes to a BaseApi helper with
 * the caller's callback. The class does not extend BaseApi, so it calls those helpers through the
 * class name. Caller values are passed through unchanged except where noted.
 */
package app.api;

import common.ResultCallback;
import request.ApiRequest;

public class ShopApi{
    /**
     * All five values are sent as given; pcount, ptype and plantId are strings here, unlike the
     * int counts in CartApi.
     */
    public static void addBuyNowItem(String pId, String shopId, String pcount, String ptype, String plantId, ResultCallback callback) {
        ApiRequest request = new ApiRequest(BaseApi.buildMediaUrl(  "/cart/buyNow/addItem/v1"));
        request.put("pId", pId);
        request.put("shopId", shopId);
        request.put("pcount", pcount);
        request.put("ptype", ptype);
        request.put("plantId", plantId);
        BaseApi.postWithCallback(request, callback);
    }

    public static void getAdvs(String position, ResultCallback callback) {
        ApiRequest request = new ApiRequest(BaseApi.buildMediaUrl(  "/adv/v1/app/getAppAdvs"));
        request.put("advPosition", position);
        BaseApi.sendRequest(request, callback);
    }

    public static void prepay(String jsonContent, ResultCallback callback) {
        ApiRequest request = new ApiRequest(BaseApi.buildMediaUrl(  "/cashier/prepay"));
        // The body is the caller's raw JSON string instead of put parameters.
        request.setJsonBody(jsonContent);
        BaseApi.postWithCallback(request, callback);
    }

    public static void getProductDetail(String spuNo, String source, ResultCallback callback) {
        ApiRequest request = new ApiRequest(BaseApi.buildMediaUrl( "/product/detail/v1"));
        request.put("spuNo", spuNo);
        request.put("source", source);
        BaseApi.sendRequest(request, callback);
    }

    public static void generateOrder(String productPayKey, ResultCallback callback) {
        ApiRequest request = new ApiRequest(BaseApi.buildMediaUrl( "/trade/v1/noncart/generateOrder"));
        request.put("key", productPayKey);
        BaseApi.sendRequest(request, callback);
    }

    public static void getPaymentPrepay(String orderId , ResultCallback callback) {
        // The order id goes into the path itself, and channel is fixed to android.
        ApiRequest request = new ApiRequest(BaseApi.buildMediaUrl( String.format("/payment/prepay/%s", orderId)));
        request.put("channel", "android");
        BaseApi.sendRequest(request, callback);
    }

    public static void getRechargeList(int currentPage, int size, ResultCallback callback) {
        ApiRequest request = new ApiRequest(BaseApi.buildMediaUrl( "/user/app/queryRechargeList/v1"));
        // Page and size become strings by concatenation, so 2 and 20 are sent as "2" and "20".
        request.put("page", "" + currentPage);
        request.put("perpage", "" + size);
        BaseApi.postWithCallback(request, callback);
    }

    public static void recharge(String cardNumber, String cardSecret, ResultCallback callback) {
        ApiRequest request = new ApiRequest(BaseApi.buildMediaUrl("/user/app/recharge/v1"));
        // The card number and secret are posted under the astropayCode and astropayPwd keys.
        request.put("astropayCode", cardNumber);
        request.put("astropayPwd", cardSecret);
        BaseApi.postWithCallback(request, callback);
    }

    public static void getSettlementKey(String skuNos, ResultCallback callback) {
        ApiRequest request = new ApiRequest(BaseApi.buildMediaUrl( "/trade/v1/getSettlementKey"));
        // Fixed values source 6, type "20" and platformId 102001 differ from CartApi's settlement
        // call, which sends type 10 with 101001. The caller's skuNos string goes in as cartkey.
        request.put("source", "6");
        request.put("type", "20");
        request.put("platformId", "102001");
        request.put("cartkey", skuNos);
        BaseApi.sendRequest(request, callback);
    }

    public static void getBalance( ResultCallback callback) {
        ApiRequest request = new ApiRequest(BaseApi.buildMediaUrl( "/user/app/getUserBalance/v1"));
        BaseApi.sendRequest(request, callback);
    }
}
