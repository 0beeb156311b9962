/*
 * Declares an empty presenter and view pair with nothing beyond their base interfaces.
 */
package com.zalvolio.sitech.module.bbs;

import mvp.BaseView;

import com.zalvolio.sitech.presenter.PresenterContract;

public class EmptyContract {
    public interface EmptyPresenter extends PresenterContract<EmptyView> {
    }


    public interface EmptyView extends BaseView {

    }
}
