/*
 * Requests product categories for a type and category through ProductApi and shows the parsed
 * ProductCategory on the attached view. The loading indicator is raised before the request and
 * cleared in both callbacks whenever a view is attached. A failure shows the network_error1 toast,
 * a 200 reply goes to showCategories, and any other code shows the body's message.
 */
package com.zalvolio.sitech.presenter;

import cn.talririx.library.common.base.XTBaseApplication;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.ProductCategory;
import com.zalvolio.sitech.module.mall.ProductClassifyContract;
import com.zalvolio.sitech.util.GsonUtils;

import app.api.ProductApi;
import app.http.HttpResult;

import common.ResultCallback;
import common.StringUtils;

/**
 * Loads product categories for ProductClassifyContract.View2. Every callback path checks for a detached view
 * before touching it.
 */
public class ProductCategoryPresenter extends BasePresenter<ProductClassifyContract.View2> implements ProductClassifyContract.Presenter {
    @Override
    public void requestCategories(String type, String category) {
        getView().setLoadingVisible(true);
        // This try only catches exceptions thrown by the fetchProductCategories call itself. They
        // are printed, and nothing here hides the loading indicator raised above.
        try {
            ProductApi.fetchProductCategories(type, category, new ResultCallback() {

                @Override
                public void onFailure(Object obj) {
                    super.onFailure(obj);
                    if (getView() == null) {
                        return;
                    }
                    getView().setLoadingVisible(false);
                    getView().showToast5(XTBaseApplication.getInstance().getString(R.string.network_error1));
                }

                @Override
                public void onSuccess(Object obj) {
                    if (getView() != null) {
                        getView().setLoadingVisible(false);
                    }
                    if (!(obj instanceof HttpResult)) {
                        return;
                    }
                    HttpResult result = (HttpResult) obj;
                    // The body is parsed before the code check so that a failed reply can still
                    // supply its own message text.
                    ProductCategory categoryInfo = GsonUtils.fromJson(result.getResponseText(), ProductCategory.class);
                    if (result.getCode() != 200) {
                        // A non-200 reply whose parse result is null or whose message is empty
                        // shows nothing. The loading indicator has already been hidden above.
                        if (categoryInfo != null && !StringUtils.isEmpty(categoryInfo.getMessage())) {
                            if (getView() == null) {
                                return;
                            }
                            getView().showToast5(categoryInfo.getMessage());
                        }
                    } else {
                        if (getView() == null) {
                            return;
                        }
                        getView().showCategories(categoryInfo);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
