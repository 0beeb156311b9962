package app.api;

import common.ResultCallback;
import request.ApiRequest;

public class ProductApi extends BaseApi {

    /**
     * 获取商品信息
     */
    public static void fetchProductByKey(ResultCallback bribery) {
        // type and platformId are the same fixed values used by searchProducts and
        // fetchHostProducts, so change all three together.
        ApiRequest requester = new ApiRequest(buildMediaUrl("/product/getProductByKey"));
        requester.addParam("type", "4");
        requester.addParam("platformId", "101001");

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
        requester.addParam("key", searchKey);          //searchKey 查询关键字
        requester.addParam("currentPage", offset);     //offset 当前页
        requester.addParam("pageSize", amount);        //amount 每页个数
        requester.addParam("type", "4");
        requester.addParam("platformId", "101001");    //platformId 平台的ID，

        sendRequest(requester, bribery);
    }

    /**
     * 获取宿主商品信息
     */
    public static void fetchHostProducts(ResultCallback baseBribery) {
        ApiRequest requester = new ApiRequest(buildMediaUrl("/product2/getHostProduct"));
        requester.addParam("type", "4");
        requester.addParam("platformId", "101001");    //platformId 平台的ID，

        sendRequest(requester, baseBribery);
    }

    /**
     * 获取商城分类
     */
    public static void fetchProductCategories(String platform, String shopType, ResultCallback baseBribery) {
        // platform and shopType are passed through as given, with no fixed type or platformId.
        ApiRequest requester = new ApiRequest(buildMediaUrl("/product/category/V2"));
        requester.addParam("platform", platform);
        requester.addParam("shopType", shopType);

        sendRequest(requester, baseBribery);
    }

    /**
     * 获取电池信息的配置信息 电池充电字段相关信息获取
     */
    public static void fetchBatteryInfoDef(ResultCallback baseBribery) {
        // Built with buildAppUrl and sent with no parameters.
        ApiRequest requester = new ApiRequest(buildAppUrl("/vehicle/v3/control/battery/infodef"));
        sendRequest(requester, baseBribery);
    }

    /**
     * 获取广告信息
     */
    public static void fetchHomeAdvertisements(String appId, String pageCode, ResultCallback baseBribery) {
        ApiRequest requester = new ApiRequest(buildMediaUrl("/cart/adv/home/v1"));
        requester.addParam("appId", appId);
        requester.addParam("pageCode", pageCode);

        sendRequest(requester, baseBribery);
    }

    /**
     * 根据分类获取产品信息
     */
    public static void fetchCategoryProducts(int categoryId, String currentPage, String pageSize, ResultCallback bribery) {
        ApiRequest requester = new ApiRequest(buildMediaUrl("/product/category/V2/getCategory"));
        // categoryId is sent as its decimal string, while the paging values arrive already as
        // strings.
        requester.addParam("categoryId", String.valueOf(categoryId)); //categoryId 商品分类的ID号
        requester.addParam("currentPage", currentPage);               //currentPage 页码
        requester.addParam("pageSize", pageSize);                     // pageSize 每页的个数

        sendRequest(requester, bribery);
    }


    /**
     * 按关键字搜索商品信息
     *
     * @param searchKey   查询关键字
     */
    public static void searchProductsEs(String searchKey, String currentPage, String pageSize, ResultCallback bribery) {

        // Goes through buildForumUrl rather than buildMediaUrl and sends no type or platformId.
        ApiRequest requester = new ApiRequest(buildForumUrl("/es/product/v3"));

        requester.addParam("key", searchKey);
        requester.addParam("currentPage", currentPage);
        requester.addParam("pageSize", pageSize);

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

        // categoryIds is a single comma-separated string passed through unchanged. type is chosen
        // by the caller here instead of being fixed to "4".
        ApiRequest requester = new ApiRequest(buildMediaUrl("/product/es/V3") );
        requester.addParam("categoryIds", categoryIds);
        requester.addParam("currentPage", pageIndex);
        requester.addParam("pageSize", pageSize);
        requester.addParam("type", type);
        sendRequest(requester, baseBribery);
    }
}
