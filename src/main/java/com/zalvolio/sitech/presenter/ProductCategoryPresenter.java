package com.zalvolio.sitech.presenter;

import cn.talririx.library.common.base.XTBaseApplication;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.ProductCategory;
import com.zalvolio.sitech.module.mall.MallContract2;
import com.zalvolio.sitech.util.GsonUtils;

import app.api.ProductApi;
import app.http.HttpResult;

import common.ResultCallback;
import common.StringUtils;

/**
 * Loads product categories for MallContract2.View2. Every callback path checks for a detached view
 * before touching it.
 */
public class ProductCategoryPresenter extends BasePresenter<MallContract2.View2> implements MallContract2.Presenter {
    @Override
    public void loadCategories(String type, String category) {
        getView().setProgressVisible(true);
        // Exceptions thrown from the getProductCategory call are only printed, and the progress
        // set just above stays visible.
        try {
            ProductApi.getProductCategory(type, category, new ResultCallback() {

                @Override
                public void onFailure(Object obj) {
                    super.onFailure(obj);
                    if (getView() == null) {
                        return;
                    }
                    getView().setProgressVisible(false);
                    getView().showToast(XTBaseApplication.getInstance().getString(R.string.network_error1));
                }

                @Override
                public void onSuccess(Object obj) {
                    if (!(obj instanceof HttpResult)) {
                        return;
                    }
                    HttpResult result = (HttpResult) obj;
                    // The body is mapped before the code check so a non-200 can show the bean's
                    // own message. A null bean or an empty message produces no toast.
                    ProductCategory categoryInfo = GsonUtils.fromJson2(result.getJson(), ProductCategory.class);
                    if (result.getCode() != 200) {
                        if (categoryInfo != null && !StringUtils.isEmpty(categoryInfo.getMessage())) {
                            if (getView() == null) {
                                return;
                            }
                            getView().showToast(categoryInfo.getMessage());
                        }
                    } else {
                        if (getView() == null) {
                            return;
                        }
                        getView().showCategory(categoryInfo);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
