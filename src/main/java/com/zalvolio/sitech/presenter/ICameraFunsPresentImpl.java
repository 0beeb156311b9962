/*
 * Media presenter that only stores the Context it is given and adds no behavior to BasePresenter.
 */
package com.zalvolio.sitech.presenter;

import android.content.Context;

import com.zalvolio.sitech.module.media.MediaContract;

public class ICameraFunsPresentImpl extends BasePresenter<MediaContract.MediaView>
    implements MediaContract.MediaPresenter {

  private Context context;

  public ICameraFunsPresentImpl(Context context) {
    this.context = context;
  }

}
