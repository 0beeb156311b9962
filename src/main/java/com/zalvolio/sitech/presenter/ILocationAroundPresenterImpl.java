/*
 * Presenter for the empty contract that only stores its Context and adds no behavior to
 * BasePresenter.
 */
package com.zalvolio.sitech.presenter;

import android.content.Context;

import com.zalvolio.sitech.module.bbs.EmptyContract;

public class ILocationAroundPresenterImpl extends BasePresenter<EmptyContract.EmptyView>
    implements EmptyContract.EmptyPresenter {

  private Context context;

  public ILocationAroundPresenterImpl(Context context) {
    this.context = context;
  }

}
