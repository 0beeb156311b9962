/*
 * Fetches battery info and product categories through ProductApi and hands the results to the
 * battery view. Both requests follow one shape. The response text is parsed with GsonUtils into a
 * bean, and a status of 200 passes that bean to the view. Any other status shows the bean's
 * message as a toast, if it has one. A network failure hides loading and shows the network-error
 * string. Each callback calls getView() at the moment the reply arrives.
 */
package com.zalvolio.sitech.presenter;

import cn.talririx.library.common.base.XTBaseApplication;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.BatteryInfo;
import com.zalvolio.sitech.model.bean.ProductCategory;
import com.zalvolio.sitech.module.battery.BatteryInfoContract;
import com.zalvolio.sitech.util.GsonUtils;

import app.api.ProductApi;

import app.http.HttpResult;

import common.ResultCallback;

import common.StringUtils;

public class BatteryPresenterImpl extends BasePresenter<BatteryInfoContract.BatteryView> implements BatteryInfoContract.BatteryPresenter {
    /**
     * Shows loading before the call. Each callback hides it again first thing, so the spinner
     * stops on success, on a non-200 reply and on network failure.
     */
    @Override
    public void requestBatteryInfo() {
        getView().setLoadingVisible(true);
        ProductApi.fetchBatteryInfoDef(new ResultCallback() {
            @Override
            public void onFailure(Object failObj) {
                super.onFailure(failObj);
                // Loading is hidden before the toast, so the view is never left spinning after a
                // failed request.
                getView().setLoadingVisible(false);
                getView().showToast5(XTBaseApplication.getInstance().getString(R.string.network_error1));
            }

            @Override
            public void onSuccess(Object data) {
                getView().setLoadingVisible(false);
                // Data of any other type ends here with loading already hidden and nothing shown.
                if (data instanceof HttpResult) {
                    HttpResult httpResult = (HttpResult) data;
                    BatteryInfo batteryInfo = GsonUtils.fromJson(httpResult.getResponseText(), BatteryInfo.class);
                    // Only 200 counts as success. Any other code, such as 500, falls to the
                    // default branch and is reported only through the bean's own message.
                    switch (httpResult.getCode()) {
                        case 200:
                            getView().showBatteryInfo(batteryInfo);
                            break;
                        default:
                            // If the body did not parse or carries an empty message, a non-200
                            // reply ends silently.
                            if (batteryInfo != null && !StringUtils.isEmpty(batteryInfo.getMessage())) {
                                getView().showToast5(batteryInfo.getMessage());
                            }
                            break;
                    }
                }
            }
        });
    }

    /**
     * productKey and originType are passed to ProductApi unchanged, and the result reaches the
     * view through showProductCategory.
     */
    @Override
    public void queryProductCategory(String productKey, String originType) {
        // Unlike requestBatteryInfo, this never calls setLoading(true), yet both callbacks call
        // setLoading(false). The view has to accept that without a matching start.
        ProductApi.fetchProductCategories(
                productKey,
                originType,
                new ResultCallback() {

                    @Override
                    public void onFailure(Object failObj) {
                        super.onFailure(failObj);
                        getView().setLoadingVisible(false);
                        getView().showToast5(XTBaseApplication.getInstance().getString(R.string.network_error1));
                    }

                    @Override
                    public void onSuccess(Object data) {
                        getView().setLoadingVisible(false);
                        if (data instanceof HttpResult) {
                            HttpResult httpResult = (HttpResult) data;
                            // Parsed before the status check, as in requestBatteryInfo. On 200 it
                            // goes straight to the view, and on other codes only its message is
                            // used.
                            ProductCategory productCategory = GsonUtils.fromJson(httpResult.getResponseText(), ProductCategory.class);
                            switch (httpResult.getCode()) {
                                case 200:
                                    getView().showProductCategory(productCategory);
                                    break;
                                default:
                                    if (productCategory != null && !StringUtils.isEmpty(productCategory.getMessage())) {
                                        getView().showToast5(productCategory.getMessage());
                                    }

                                    break;
                            }
                        }
                    }
                }
        );
    }
}
