/*
 * Contract between the product category screen's view and presenter: the presenter requests
 * categories, and the view shows them or opens another page.
 */
package com.zalvolio.sitech.module.mall;

import com.zalvolio.sitech.model.bean.ProductCategory;
import com.zalvolio.sitech.presenter.PresenterContract;

public class ProductClassifyContract {
    public interface View2 extends mvp.BaseView {

        void showCategories(ProductCategory productCategory);

        public void openPage(Class target);
    }

    public interface Presenter extends PresenterContract<View2> {

        void requestCategories(String recommand, String parentId);
    }
}
