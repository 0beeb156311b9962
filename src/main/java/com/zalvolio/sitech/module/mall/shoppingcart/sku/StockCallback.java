/*
 * Receives the stock reply for one SKU and moves its handling to the UI thread. On failure it only
 * closes the loading dialog; on success it lets StockSuccessTask update the dialog.
 */
package com.zalvolio.sitech.module.mall.shoppingcart.sku;

import com.zalvolio.sitech.model.bean.mall.shoppingcart.CartDataBean;

import common.ResultCallback;
import common.ThreadUtils;

class StockCallback extends ResultCallback {
    final ProductSkuDialog dialog;
    final CartDataBean.ItemsBean.SkusBean sku;

    StockCallback(final ProductSkuDialog dialog, final CartDataBean.ItemsBean.SkusBean sku) {
        this.dialog = dialog;
        this.sku = sku;
    }

    @Override
    public void onFailure(Object failObj) {
        super.onFailure(failObj);
        ThreadUtils.runOnUiThread(new StockFailureTask(this));
    }

    @Override
    public void onSuccess(Object successObj) {
        ThreadUtils.runOnUiThread(new StockSuccessTask(this, successObj));
    }
}
