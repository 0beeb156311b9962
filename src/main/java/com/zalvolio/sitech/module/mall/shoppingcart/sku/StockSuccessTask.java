/*
 * Parses the stock reply on the UI thread and updates the SKU dialog. An in-stock reply makes the
 * queried SKU the selection and shows its stock. Any other reply disables submit and shows zero
 * stock.
 */
package com.zalvolio.sitech.module.mall.shoppingcart.sku;

import com.zalvolio.sitech.model.bean.mall.shoppingcart.StockBean;
import com.zalvolio.sitech.util.GsonUtils;
import com.zalvolio.sitech.view.ProgressDialogManager;

import cartutil.CartSkuUtils;

import app.http.HttpResult;

class StockSuccessTask implements Runnable {
    final StockCallback callback;
    final Object successObj;

    StockSuccessTask(final StockCallback callback, final Object successObj) {
        this.callback = callback;
        this.successObj = successObj;
    }

    @Override
    public void run() {
        ProgressDialogManager.getInstance().dismiss();
        String tem = ((HttpResult) successObj).getResponseText();
        StockBean bean = GsonUtils.fromJson(tem, StockBean.class);
        // A reply that fails to parse or has no data is treated the same as out of stock.
        if (bean != null && bean.getData() != null) {
            // Only inStock equal to 1 counts as in stock; the count shown comes from the first
            // front product result.
            if (bean.getData().getInStock() == 1) {
                this.callback.dialog.selectedSku = this.callback.sku;
                this.callback.dialog.quantityView.setText("库存" + bean.getData().getFrontProductsResult().get(0).getStockNum() + "件");
                // 库存为0 也需要disable
                if (CartSkuUtils.isOutOfStock(this.callback.sku)) {
                    callback.dialog.setSubmitEnabled(false);
                } else {
                    callback.dialog.setSubmitEnabled(true);
                }
            } else {
                callback.dialog.setSubmitEnabled(false);
                callback.dialog.quantityView.setText("库存0件");
            }
        } else {
            callback.dialog.setSubmitEnabled(false);
            callback.dialog.quantityView.setText("库存0件");
        }

    }
}
