/*
 * Builds the product, category, battery-definition and advertisement requests. Each method fills
 * an ApiRequest and sends it through sendRequest. Most use buildMediaUrl, the keyword searches use
 * buildForumUrl, and the battery definition uses buildAppUrl. Several calls add the same fixed
 * type and platformId values, and paging values arrive as ints in one method and as strings in the
 * others.
 */
package app.api;

import common.ResultCallback;
import request.ApiRequest;

public class ProductApi extends BaseApi {

    /**
     * 获取商品信息
     */
    public static void fetchProductByKey(ResultCallback bribery) {
        // The caller supplies nothing here; only the fixed type and platformId values are sent.
        ApiRequest requester = new ApiRequest(buildMediaUrl("/product/getProductByKey"));
        requester.put("type", "4");
        requester.put("platformId", "101001");

        sendRequest(requester, bribery);
    }

    /**
     * 搜索产品列表
     *
     * @param searchKey
     * @param offset    (当前页码)
     * @param amount    (分页数量)
     */
    public static void searchProducts(String searchKey, int offset, int amount, ResultCallback bribery) {
        // The app-api host (FORUM_HOST), so the stand-in setting applies here too.
        ApiRequest requester = new ApiRequest(buildForumUrl("/es/V3/product"));
        // The page number and size are put as ints here, whereas searchProductsEs,
        // fetchCategoryProducts and searchProductsByCategories take them as strings.
        requester.put("key", searchKey);          //searchKey 查询关键字
        requester.put("currentPage", offset);     //offset 当前页
        requester.put("pageSize", amount);        //amount 每页个数
        requester.put("type", "4");
        requester.put("platformId", "101001");    //platformId 平台的ID，

        sendRequest(requester, bribery);
    }

    /**
     * 获取宿主商品信息
     */
    public static void fetchHostProducts(ResultCallback baseBribery) {
        ApiRequest requester = new ApiRequest(buildMediaUrl("/product2/getHostProduct"));
        requester.put("type", "4");
        requester.put("platformId", "101001");    //platformId 平台的ID，

        sendRequest(requester, baseBribery);
    }

    /**
     * 获取商城分类
     */
    public static void fetchProductCategories(String platform, String shopType, ResultCallback baseBribery) {
        ApiRequest requester = new ApiRequest(buildMediaUrl("/product/category/V2"));
        requester.put("platform", platform);
        requester.put("shopType", shopType);

        sendRequest(requester, baseBribery);
    }

    /**
     * 获取电池信息的配置信息 电池充电字段相关信息获取
     */
    public static void fetchBatteryInfoDef(ResultCallback baseBribery) {
        // This takes no parameters and is built on the app host rather than the media host.
        ApiRequest requester = new ApiRequest(buildAppUrl("/vehicle/v3/control/battery/infodef"));
        sendRequest(requester, baseBribery);
    }

    /**
     * 获取广告信息
     */
    public static void fetchHomeAdvertisements(String appId, String pageCode, ResultCallback baseBribery) {
        ApiRequest requester = new ApiRequest(buildMediaUrl("/cart/adv/home/v1"));
        requester.put("appId", appId);
        requester.put("pageCode", pageCode);

        sendRequest(requester, baseBribery);
    }

    /**
     * 根据分类获取产品信息
     */
    public static void fetchCategoryProducts(int categoryId, String currentPage, String pageSize, ResultCallback bribery) {
        ApiRequest requester = new ApiRequest(buildMediaUrl("/product/category/V2/getCategory"));
        // categoryId arrives as an int and is converted with String.valueOf, so 12 becomes "12".
        requester.put("categoryId", String.valueOf(categoryId)); //categoryId 商品分类的ID号
        requester.put("currentPage", currentPage);               //currentPage 页码
        requester.put("pageSize", pageSize);                     // pageSize 每页的个数

        sendRequest(requester, bribery);
    }


    /**
     * 按关键字搜索商品信息
     *
     * @param searchKey   查询关键字
     */
    public static void searchProductsEs(String searchKey, String currentPage, String pageSize, ResultCallback bribery) {

        // This uses the forum host like searchProducts, but a different path and no type or
        // platformId.
        ApiRequest requester = new ApiRequest(buildForumUrl("/es/product/v3"));

        requester.put("key", searchKey);
        requester.put("currentPage", currentPage);
        requester.put("pageSize", pageSize);

        sendRequest(requester, bribery);
    }

    /**
     * 通过分类的ID号获取商品分类信息
     *
     * @param categoryIds 商品分类的ID号 “,” 分割
     * @param pageIndex   页码
     * @param pageSize    每页的个数
     * @param type        类型
     */
    public static void searchProductsByCategories(String categoryIds, String pageIndex, String pageSize, String type, ResultCallback baseBribery) {

        // categoryIds is passed through as one comma-separated string and not split here. type
        // comes from the caller instead of the fixed value used by the other calls.
        ApiRequest requester = new ApiRequest(buildMediaUrl("/product/es/V3") );
        requester.put("categoryIds", categoryIds);
        requester.put("currentPage", pageIndex);
        requester.put("pageSize", pageSize);
        requester.put("type", type);
        sendRequest(requester, baseBribery);
    }
}
