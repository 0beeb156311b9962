/*
 * Runs on the UI thread after a failed stock query and only closes the loading dialog, leaving the
 * selection and submit state as they were.
 */
package com.zalvolio.sitech.module.mall.shoppingcart.sku;

import com.zalvolio.sitech.view.ProgressDialogManager;

class StockFailureTask implements Runnable {
    final StockCallback callback;

    StockFailureTask(final StockCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        ProgressDialogManager.getInstance().dismiss();
    }
}
