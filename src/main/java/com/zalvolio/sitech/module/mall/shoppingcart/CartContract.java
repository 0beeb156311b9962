package com.zalvolio.sitech.module.mall.shoppingcart;

import com.zalvolio.sitech.model.bean.mall.shoppingcart.GoodsHttpWarpper;
import com.zalvolio.sitech.model.bean.mall.shoppingcart.SkuWrapper;
import com.zalvolio.sitech.presenter.PresenterContract;

import mvp.BaseView;

import java.util.List;

/**
 * Groups the view and presenter interfaces of the shopping cart screen.
 */
public class CartContract {

    /**
     * Implemented by the cart screen; the presenter pushes goods lists, totals, edit mode and
     * messages through it.
     */
    public interface CartView extends BaseView {

        /**
         * 展示商品信息
         * */
        void showCartGoods(List<SkuWrapper> datas);
        /**
         * 展示推荐商品信息
         * */
        void showRecommendGoods(List<SkuWrapper> data);
        /**
         * 展示购物车摘要信息
         * @param totalNum 购物车商品数量
         * @param totalPrice 合计金额
         * @param selectAll 是否全选
         * */
        void showCartSummary(int totalNum,double totalPrice,boolean selectAll);

        /**
         * 展示编辑模式
         * */
        void showEditMode(boolean isEditMode);

        /**
         * 获取SKU详情成功
         * */
        void showSkuInfo(SkuWrapper sku,GoodsHttpWarpper skuDetailInfo);

        /**
         * 展示优惠信息
         * */

        void showPromotions(List promotions,int couponType);

        /**
         * 跳转到指定页面
         * */
        void jumpTo(Class target);

        /**
         * 展示提示信息
         * */
        void showMessage(String message);

        void showToast(String text);

        void showLoading(boolean show);

    }

    /**
     * Receives the cart actions the adapter forwards to its listener, such as add, reduce, select
     * and delete.
     */
    public interface CartPresenter extends PresenterContract<CartContract.CartView> {


        /**
         * 加载购物车信息
         * */
        void loadCart();


        /**
         * 切换商品选择状态
         * @param cartItemId 购物车商品唯一ID
         * @param isSelect 是否选中
         * */
        void changeGoodsSelect(String cartItemId,boolean isSelect);

        /**
         * 切换商品数量
         * @param cartItemId  购物车商品唯一ID
         * @param goodsNum 已设置的商品数量
         * */
        void changeGoodsNum(String cartItemId, int goodsNum);

        /**
         * 添加商品数量(+1)
         * @param cartItemId  购物车商品唯一ID
         * @param oldGoodsNum 现有商品数量
         * */
        void addGoodsNum(String cartItemId,int oldGoodsNum);

        /**
         * 删除购物车商品
         * @param skuWrapper 购物车商品
         * */
        void deleteGoods(SkuWrapper skuWrapper);

        /**
         * 删除购物车商品列表
         * */
        void deleteGoodsList(List<SkuWrapper> goods);

        /**
         * 删除所有已选商品
         * */
        void deleteSelectedGoods();

        void clearInvalidGoods();

        /**
         * 将商品添加到购物车
         * @param spuNo 用户指定的商品货号
         * @param skuId 用户指定的sku货号
         * @param quantity 商品数量
         * */
        void addGoodsToCart(String spuNo, String skuId, String quantity);


        /**
         * 切换购物车编辑模式
         * */
        void toggleEditMode();

        /**
         * 全选
         * */

        void checkAllGoods();

        /**
         * 是否已全选
         * */
        boolean isAllSelected();

        /**
         * 全选/不全选 SkuWrapper
         * */
        void selectGoodsList(List<SkuWrapper> goods);


    }
}
