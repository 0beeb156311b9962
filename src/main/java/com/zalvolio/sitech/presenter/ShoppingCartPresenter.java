/*
 * Drives the shopping cart screen: each action calls a CartApi endpoint and reports to the
 * CartContract.CartView through withView. Actions that change quantity, selection or promotion, or
 * that remove items, reload the whole cart through loadCart on a 200 reply. loadCart replaces the
 * cached cartData and goodsList fields, which later calls read without a request. Non-200 replies
 * go through handleError and network failures show a fixed string resource. goodsList must have
 * been set by loadCart before clearInvalidGoods, or deleteGoodsList with a null argument, since
 * both iterate it.
 */
package com.zalvolio.sitech.presenter;

import cn.talririx.library.common.base.XTBaseApplication;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.mall.shoppingcart.CartDataHttpWarpper;
import com.zalvolio.sitech.model.bean.mall.shoppingcart.GoodsHttpWarpper;
import com.zalvolio.sitech.model.bean.mall.shoppingcart.HotInCartBean;
import com.zalvolio.sitech.model.bean.mall.shoppingcart.SkuWrapper;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.mall.shoppingcart.CartContract;
import com.zalvolio.sitech.util.GsonUtils;
import com.zalvolio.sitech.util.JumpUtil;

import app.api.CartApi;
import app.http.HttpResult;

import cartutil.CartSkuUtils;

import java.util.ArrayList;
import java.util.List;

import common.ResultCallback;
import common.StringUtils;

/**
 * 购物车 Presenter
 */
public class ShoppingCartPresenter extends BasePresenter<CartContract.CartView> implements CartContract.CartPresenter  {

    /**
     * 购物车数据
     */
    private CartDataHttpWarpper cartData;

    /**
     * 保存请求到的goods数据
     */
    private List<SkuWrapper> goodsList;

    /**
     * Hides loading and shows a message for a non-200 reply, taken from the reply when it has one,
     * else the network_error1 string.
     */
    private void handleError(HttpResult result) {
        //解析错误信息
        withView(view -> view.showLoading(false));
        // When data holds a JSON object or array the message field is ignored and the text is
        // empty; otherwise the message field is used. For example, data "none" with message "Out
        // of stock" shows "Out of stock", while data holding an object falls through to the
        // fallback below.
        String errorMessage = result.getResponseJson().has("data")
                        && !(result.getResponseJson().opt("data") instanceof String) ?
                        "" :
                        result.getResponseJson().optString("message");
        errorMessage = StringUtils.isEmpty(errorMessage) ? XTBaseApplication.getInstance().getString(R.string.network_error1) : errorMessage;
        // errorMessage is reassigned above, so it is not effectively final and the lambda needs
        // this final copy.
        final String errorMessageFinal = errorMessage;
        withView(view -> view.showMessage(errorMessageFinal));
    }

    /**
     * 刷新底部总计
     */
    private void refreshSummary(CartContract.CartView view) {
        // Reads cached cartData, so it must be non-null with data set. The total is sumPrice minus
        // promotionalAmount, e.g. 120 minus 20 shows 100, and the flag is true only when
        // isAllSelected equals 1.
        view.showCartSummary(cartData.getData().getItemCount(), cartData.getData().getSumPrice() - cartData.getData().getPromotionalAmount(), cartData.getData().getIsAllSelected() == 1);
    }

    /**
     * 显示数据
     */
    @Override
    public void loadCart() {
        //获取购物车数据
        withView(view -> view.showLoading(true));
        // Loading stays on until the reply; both onSuccess and onFailure hide it first.
        CartApi.getCart(new ResultCallback() {
            @Override
            public void onSuccess(Object successObj) {
                withView(view -> view.showLoading(false));
                HttpResult result = (HttpResult) successObj;
                if (result.getCode() == 200) {
                    // For a 200 reply, data as an object is a filled cart, data as a string is an
                    // empty cart, and no data shows the reply's message.
                    if (result.getResponseJson().has("data") && !(result.getResponseJson().opt("data") instanceof String)) {
                        cartData = GsonUtils.fromJson(result.getResponseText(), CartDataHttpWarpper.class);
                        // A null parse result sets cartData to null and sends nothing more to the
                        // view.
                        if (cartData != null) {
                            if (cartData.getData() != null) {
                                for (int i = 0; i < cartData.getData().getItems().size(); i++) {
                                    cartData.getData().getItems().get(i);
                                }
                                // goodsList is rebuilt from the new cart; the selection, deletion
                                // and collect methods read it afterwards.
                                goodsList = cartData.getData().conver2SkuWrapper();
                                withView(view -> showGoods(view));
                                withView(view -> showSummary(view));
                                withView(view -> view.showEditMode(true));
                            } else {
                                // A wrapper without data shows its own message through showError.
                                withView(view -> showError(view));
                            }
                        }
                    } else {
                        if (result.getResponseJson().opt("data") instanceof String) {
                            // Empty cart: clears the cached snapshot, shows the default goods list
                            // and turns edit mode off.
                            cartData = null;
                            goodsList = new ArrayList<>();
                            withView(view -> view.showRecommendGoods(CartSkuUtils.getDefaultGoods()));
                            withView(view -> view.showEditMode(false));
                        } else {
                            withView(view -> view.showMessage(result.getResponseJson().optString("message")));
                        }
                    }
                } else {
                    handleError(result);
                }
            }

            private void showError(CartContract.CartView view) {
                view.showMessage(cartData.getMessage());
            }

            @Override
            public void onFailure(Object failObj) {
                super.onFailure(failObj);
                withView(view -> view.showLoading(false));
                withView(view -> view.showMessage(XTBaseApplication.getInstance().getString(R.string.network_error1)));
            }

            private void showGoods(CartContract.CartView view) {
                view.showRecommendGoods(goodsList);
            }

            // Computes the same values as refreshSummary; the two must change together for the
            // summary to match.
            private void showSummary(CartContract.CartView view) {
                view.showCartSummary(cartData.getData().getItemCount(), cartData.getData().getSumPrice() - cartData.getData().getPromotionalAmount(), cartData.getData().getIsAllSelected() == 1);
            }
        });
    }

    /**
     * Sends a decrease for the sku and count. A 200 reply does not hide loading here; loadCart
     * shows and hides it again, so the indicator stays visible through the reload.
     */
    @Override
    public void changeGoodsNum(String sku, int count) {
        withView(view -> view.showLoading(true));
        CartApi.decreaseCartNum(sku, count, new ResultCallback() {
            @Override
            public void onSuccess(Object successObj) {
                HttpResult result = (HttpResult) successObj;
                if (result.getCode() == 200) {
                    loadCart();
                } else {
                    handleError(result);
                }
            }

            @Override
            public void onFailure(Object failObj) {
                super.onFailure(failObj);
                withView(view -> view.showLoading(false));
                withView(view -> view.showMessage(XTBaseApplication.getInstance().getString(R.string.network_error1)));
            }
        });
    }

    /**
     * Passes the type-2 items whose sku has select 1, with their count, to showPromotions without
     * any request. Null entries and entries without a sku are skipped, and an empty result still
     * reaches the view with count 0.
     */
    @Override
    public void clearInvalidGoods() {
        List<SkuWrapper> invalidList = new ArrayList<>();
        for (int i = 0; i < goodsList.size(); i++) {
            SkuWrapper bean = goodsList.get(i);
            if (bean != null && bean.getItemType() == 2 && bean.getSku() != null && bean.getSku().getSelect() == 1) {
                invalidList.add(bean);
            }
        }
        withView(view -> view.showPromotions(invalidList, invalidList.size()));
    }

    /**
     * Same flow as changeGoodsNum with an increase request: 200 reloads, other codes go to
     * handleError.
     */
    @Override
    public void addGoodsNum(String sku, int count) {
        withView(view -> view.showLoading(true));
        CartApi.increaseCartNum(sku, count, new ResultCallback() {
            @Override
            public void onSuccess(Object successObj) {
                HttpResult result = (HttpResult) successObj;
                if (result.getCode() == 200) {
                    loadCart();
                } else {
                    handleError(result);
                }
            }

            @Override
            public void onFailure(Object failObj) {
                super.onFailure(failObj);
                withView(view -> view.showLoading(false));
                withView(view -> view.showMessage(XTBaseApplication.getInstance().getString(R.string.network_error1)));
            }
        });
    }

    /**
     * Sends the new selected state for one item id; the reload makes the summary and isAllSelected
     * follow the server.
     */
    @Override
    public void changeGoodsSelect(String itemId, boolean newCheckSt) {
        withView(view -> view.showLoading(true));
        CartApi.selectCartItem(itemId, newCheckSt, new ResultCallback() {
            @Override
            public void onSuccess(Object successObj) {
                HttpResult result = (HttpResult) successObj;
                if (result.getCode() == 200) {
                    loadCart();
                } else {
                    handleError(result);
                }
            }

            @Override
            public void onFailure(Object failObj) {
                super.onFailure(failObj);
                withView(view -> view.showLoading(false));
                withView(view -> view.showMessage(XTBaseApplication.getInstance().getString(R.string.network_error1)));
            }
        });
    }

    /**
     * Fetches product detail for the wrapper's spuNo and shows it with the wrapper through
     * showSkuInfo; nothing is removed and the cart is not reloaded. The wrapper must have a sku,
     * since spuNo is read before the request.
     */
    @Override
    public void deleteGoods(SkuWrapper wrapper) {
        withView(view -> view.showLoading(true));
        CartApi.getProductDetail(wrapper.getSku().getSpuNo(), new ResultCallback() {
            @Override
            public void onSuccess(Object successObj) {
                withView(view -> view.showLoading(false));
                HttpResult result = (HttpResult) successObj;
                if (result.getCode() == 200) {
                    GoodsHttpWarpper goods = GsonUtils.fromJson(result.getResponseText(), GoodsHttpWarpper.class);
                    if (goods != null) {
                        // A null parse result leaves the view unchanged, with loading already
                        // hidden.
                        withView(view -> view.showSkuInfo(wrapper, goods));
                    }
                } else {
                    handleError(result);
                }
            }

            @Override
            public void onFailure(Object failObj) {
                super.onFailure(failObj);
                withView(view -> view.showLoading(false));
                withView(view -> view.showMessage(XTBaseApplication.getInstance().getString(R.string.network_error1)));
            }
        });
    }

    /**
     * Makes no request: it only redraws the summary from cached cartData, and does nothing until a
     * cart with data has loaded.
     */
    @Override
    public void deleteSelectedGoods() {
        if (cartData != null && cartData.getData() != null) {
            withView(view ->refreshSummary(view));
        }
    }

    /**
     * Updates an item's promotion; unlike the other cart actions it shows no loading first, though
     * a failure still hides it.
     */
    @Override
    public void addGoodsToCart(String itemid, String proId, String proType) {
        CartApi.updateCartPromotion(itemid, proId, proType, new ResultCallback() {
            @Override
            public void onSuccess(Object successObj) {
                HttpResult result = (HttpResult) successObj;
                if (result.getCode() == 200) {
                    loadCart();
                } else {
                    handleError(result);
                }
            }

            @Override
            public void onFailure(Object failObj) {
                super.onFailure(failObj);
                withView(view -> view.showLoading(false));
                withView(view -> view.showMessage(XTBaseApplication.getInstance().getString(R.string.network_error1)));
            }
        });
    }

    /**
     * Deletes the given items, or the selected type-2 items of goodsList when passed null, and
     * reloads the cart on a 200 reply.
     */
    @Override
    public void deleteGoodsList(List<SkuWrapper> skuWrapper) {
        if (skuWrapper == null) {
            skuWrapper = new ArrayList<>();
            for (int i = 0; i < goodsList.size(); i++) {
                SkuWrapper bean = goodsList.get(i);
                if (bean.getItemType() == 2 && bean.getSku() != null && bean.getSku().getSelect() == 1) {
                    skuWrapper.add(bean);
                }
            }
        }
        // With nothing to delete it returns before showing loading or calling the API.
        if (skuWrapper.size() == 0) {//检查是否选中
            return;
        }
        withView(view -> view.showLoading(true));
        CartApi.deleteCartItems(skuWrapper, new ResultCallback() {
            @Override
            public void onSuccess(Object successObj) {
                withView(view -> view.showLoading(false));
                HttpResult result = (HttpResult) successObj;
                if (result.getCode() == 200) {
                    loadCart();
                } else {
                    handleError(result);
                }
            }

            @Override
            public void onFailure(Object failObj) {
                super.onFailure(failObj);
                withView(view -> view.showLoading(false));
                withView(view -> view.showMessage(XTBaseApplication.getInstance().getString(R.string.network_error1)));
            }
        });
    }

    /**
     * Collects the selected type-2 items, then deletes those same items once collectProducts
     * returns 200. It needs isAllSelected to find a selected item and the list, or goodsList when
     * null is passed, to be non-empty. For example, two selected items send two spuNo values and
     * then a two-item delete.
     */
    @Override
    public void selectGoodsList(List<SkuWrapper> mData) {
        if (!isAllSelected()) {
            return;
        }
        if (mData == null) {
            mData = goodsList;
        }
        if (mData == null || mData.size() <= 0) {
            return;
        }
        List<String> favids = new ArrayList<>();
        List<SkuWrapper> selectWrapper = new ArrayList<>();
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).getItemType() == 2 && mData.get(i).getSku() != null && mData.get(i).getSku().getSelect() == 1) {
                favids.add(mData.get(i).getSku().getSpuNo());
                selectWrapper.add(mData.get(i));
            }
        }
        if (favids.size() > 0) {
            withView(view -> view.showLoading(true));
            CartApi.collectProducts(favids, new ResultCallback() {
                @Override
                public void onSuccess(Object successObj) {
                    withView(view -> view.showLoading(false));
                    HttpResult result = (HttpResult) successObj;
                    if (result.getCode() == 200) {
                        withView(view -> view.showMessage("收藏成功"));
                        // Deletion runs only after the collect succeeds and uses selectWrapper, so
                        // exactly the collected items are removed.
                        ShoppingCartPresenter.this.deleteGoodsList(selectWrapper);
                    } else {
                        handleError(result);
                    }
                }

                @Override
                public void onFailure(Object failObj) {
                    super.onFailure(failObj);
                    withView(view -> view.showLoading(false));
                    withView(view -> view.showMessage(XTBaseApplication.getInstance().getString(R.string.network_error1)));
                }
            });
        }

    }

    /**
     * Fetches recommended products for showCartGoods, with no loading indicator and no onFailure
     * override; a non-200 reply or missing spu list shows nothing.
     */
    @Override
    public void checkAllGoods() {
        CartApi.getRecommendCart(new ResultCallback() {
            @Override
            public void onSuccess(Object successObj) {
                HttpResult result = (HttpResult) successObj;
                if (result.getCode() == 200) {
                    HotInCartBean hotBean = GsonUtils.fromJson(result.getResponseText(), HotInCartBean.class);
                    if (hotBean != null && hotBean.getData() != null && hotBean.getData().getSpuList() != null) {
                        List<SkuWrapper> skuList = new ArrayList<>();
                        for (int j = 0; j < hotBean.getData().getSpuList().size(); j++) {
                            SkuWrapper wrapper = new SkuWrapper();
                            wrapper.setItemType(7);
                            wrapper.setSpuBean(hotBean.getData().getSpuList().get(j));
                            skuList.add(wrapper);
                        }

                        // Each spu becomes a type 7 entry, and a non-empty list gets a type 6
                        // entry first and a type 8 entry last. For example, 3 spus give 5 entries:
                        // 6, 7, 7, 7, 8. An empty spu list is shown empty, without those two.
                        if (skuList.size() > 0) {
                            SkuWrapper wrapper = new SkuWrapper();
                            wrapper.setItemType(6);
                            skuList.add(0, wrapper);

                            wrapper = new SkuWrapper();
                            wrapper.setItemType(8);
                            skuList.add(wrapper);
                        }

                        if (getView() != null) {
                            getView().showCartGoods(skuList);
                        }
                    }
                }
            }
        });
    }

    /**
     * The view is cast to BaseActivity, so only a BaseActivity view can open the page.
     */
    @Override
    public void toggleEditMode() {
        if (!isAllSelected()) {
            return;
        }
        // Runs only when at least one item is selected. Opens the checkout page, signed in.
        withView(view -> JumpUtil.openUrl((BaseActivity) view, "https://mall.example/orders/checkout?enterOrder=true&platformId=101001&type=10&isCartOrder=true"));
    }

    /**
     * Returns true at the first type-2 item with select 1, so one selected item is enough. For
     * example, [type 2 select 0, type 2 select 1] returns true at the second entry; a null or
     * empty goodsList returns false. Items of other types are skipped before their sku is read.
     */
    @Override
    public boolean isAllSelected() {
        if (goodsList != null && goodsList.size() > 0) {
            for (int i = 0; i < goodsList.size(); i++) {
                if (goodsList.get(i).getItemType() == 2 && goodsList.get(i).getSku().getSelect() == 1) {
                    return true;
                }
            }
        }
        return false;
    }


}
