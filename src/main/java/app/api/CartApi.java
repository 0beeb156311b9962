/*
 * Builds shopping-cart and product requests against the mall base URL and hands each to a BaseApi
 * send helper with the caller's callback. Most cart calls tag the request with the PLANT_ID and
 * SOURCE_ID constants, though getSettlementKey sends PLANT_ID under the name platformId.
 * updateCartItem sends no source, and getProductDetail, getStock, getRecommendCart and
 * collectProducts send neither constant. The methods only assemble parameters and keep no state
 * between calls. The helper chosen (sendRequest, postWithCallback, uploadRequest or deleteRequest)
 * decides how each request is sent.
 */
package app.api;

import com.google.firebase.database.annotations.NotNull;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalvolio.sitech.model.bean.mall.shoppingcart.SkuWrapper;
import com.zalvolio.sitech.net.config.ApiConfig;

import java.util.List;
import common.ResultCallback;
import request.ApiRequest;

public class CartApi extends BaseApi {

    /**
     * Sent as plantId by the cart calls and as platformId by getSettlementKey.
     */
    public static final String PLANT_ID = "101001";
    /**
     * Sent as source by the cart calls; getProductDetail sends 2 instead.
     */
    public static final String SOURCE_ID = "6";

    /**
     * The server receives the new absolute count, not a delta: num is the current quantity, so a
     * line holding 3 sends pcount 4.
     */
    public static void increaseCartNum(String itemId, int num, @NotNull ResultCallback callback) {
        ApiRequest request = new ApiRequest(String.format("%s%s", ApiConfig.MALL_BASE_URL, "/cart/changeNum/v1"));
        request.put("plantId", PLANT_ID);
        request.put("itemId", itemId);
        request.put("pcount", num + 1);
        request.put("source", SOURCE_ID);
        postWithCallback(request, callback);
    }


    public static void selectCartItem(String itemId, boolean selected, @NotNull ResultCallback callback) {
        ApiRequest request = new ApiRequest(String.format("%s%s", ApiConfig.MALL_BASE_URL, "/cart/selectItem/v1"));
        request.put("plantId", PLANT_ID);
        request.put("itemId", itemId);
        // type is "1" to select the line and "0" to deselect it.
        request.put("type", selected ? "1" : "0");
        request.put("source", SOURCE_ID);
        uploadRequest(request, true, callback);
    }

    public static void collectProducts(List<String> spuNos, ResultCallback callback) {
        ApiRequest request = new ApiRequest(String.format("%s%s", ApiConfig.MALL_BASE_URL, "/product/collectBatch/v1"));
        // The whole list goes in as one spuNo value, so the batch is a single request.
        request.put("spuNo", spuNos);
        uploadRequest(request, true, callback);
    }

    public static void deleteCartItems(@NotNull List<SkuWrapper> skuList, @NotNull ResultCallback callback) {
        ApiRequest request = new ApiRequest(String.format("%s%s", ApiConfig.MALL_BASE_URL, "/cart/delete/v1"));
        request.put("plantId", PLANT_ID);
        request.put("source", SOURCE_ID);
        // Item ids are joined into one comma-separated string, so ids a, b and c become "a,b,c",
        // and an empty list sends the empty string. The first id is taken from the wrapper's SKU
        // and each later one from the wrapper directly.
        String itemIds = "";
        for (int i = 0; i < skuList.size(); i++) {
            if (i == 0) {
                itemIds += skuList.get(i).getSku().getItemId();
            } else {
                itemIds += "," + skuList.get(i).getItemId();
            }
        }
        request.put("itemId", itemIds);

        deleteRequest(request, true, callback);
    }

    public static void getCartCount(ResultCallback callback) {
        ApiRequest request = new ApiRequest(String.format("%s%s", ApiConfig.MALL_BASE_URL, "/cart/selectCartNum/v1"));
        request.put("source", SOURCE_ID);
        request.put("plantId", PLANT_ID);
        sendRequest(request, callback);
    }

    public static void getSettlementKey(ResultCallback callback) {
        ApiRequest request = new ApiRequest(String.format("%s%s", ApiConfig.MALL_BASE_URL, "/trade/v1/getSettlementKey"));
        request.put("source", SOURCE_ID);
        request.put("platformId", PLANT_ID);
        // type is the int 10 here; ShopApi.getSettlementKey sends the string "20" with another
        // platformId.
        request.put("type", 10);
        sendRequest(request, callback);
    }

    public static void getProductDetail(String spu, ResultCallback callback) {
        ApiRequest request = new ApiRequest(String.format("%s%s", ApiConfig.MALL_BASE_URL, "/product/detail/v1"));
        request.put("source", 2);
        request.put("spuNo", spu);
        sendRequest(request, callback);
    }

    public static void getStock(String skuno, ResultCallback callback) {
        ApiRequest request = new ApiRequest(String.format("%s%s", ApiConfig.MALL_BASE_URL, "/promise/v1/getStock"));
        request.put("appCode", "20");
        request.put("channel", "XT");
        // productList is a JSON array string with a single entry of amount 1, such as
        // [{"skuNo":"X","amount":1}], so each call asks about one SKU.
        JsonArray array = new JsonArray();
        JsonObject obj = new JsonObject();
        obj.addProperty("skuNo", skuno);
        obj.addProperty("amount", 1);
        array.add(obj);
        request.put("productList", array.toString());
        sendRequest(request, callback);
    }

    public static void getRecommendCart(ResultCallback callback) {//获取推荐商品
        ApiRequest request = new ApiRequest(String.format("%s%s", ApiConfig.MALL_BASE_URL, "/cart/adv/recommend/v1"));
        // recId selects which recommendation slot is returned.
        request.put("recId", "4");//广告 position id
        sendRequest(request, callback);
    }

    public static void getCart(@NotNull ResultCallback callback) {
        ApiRequest request = new ApiRequest(String.format("%s%s", ApiConfig.MALL_BASE_URL, "/cart/view/v1"));
        request.put("plantId", PLANT_ID);
        request.put("source", SOURCE_ID);
        sendRequest(request, callback);
    }

    public static void decreaseCartNum(String itemId, int num, @NotNull ResultCallback callback) {
        ApiRequest request = new ApiRequest(String.format("%s%s", ApiConfig.MALL_BASE_URL, "/cart/changeNum/v1"));
        request.put("plantId", PLANT_ID);
        request.put("itemId", itemId);
        // Mirror of increaseCartNum with pcount set to num - 1, so a line holding 1 sends 0; no
        // lower bound is checked here.
        request.put("pcount", num - 1);
        request.put("source", SOURCE_ID);
        postWithCallback(request, callback);
    }

    public static void updateCartItem(String itemId, String skuNo, int num, ResultCallback callback) {
        ApiRequest request = new ApiRequest(String.format("%s%s", ApiConfig.MALL_BASE_URL, "/cart/updateCartItem/v1"));
        request.put("plantId", PLANT_ID);
        request.put("itemId", itemId);
        request.put("skuNo", skuNo);
        // Unlike the changeNum calls, count is sent exactly as passed.
        request.put("count", num);
        uploadRequest(request, true, callback);
    }

    public static void updateCartPromotion(String skuNo, String promotionId, String promotionStatus, ResultCallback callback) {
        ApiRequest request = new ApiRequest(String.format("%s%s", ApiConfig.MALL_BASE_URL, "/cart/updatePromotion/v1"));
        request.put("plantId", PLANT_ID);
        request.put("source", SOURCE_ID);
        // The skuNo argument is sent under the itemId key, and promotionStatus under
        // promotionType.
        request.put("itemId", skuNo);
        request.put("promotionId", promotionId);
        request.put("promotionType", promotionStatus);
        uploadRequest(request, true, callback);
    }

}
