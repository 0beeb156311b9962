package com.zalvolio.sitech.presenter;

import android.content.Context;

import com.zalvolio.sitech.module.media.CameraFunsContract;

/**
 * Adds only a stored Context; binding and view access come from BasePresenter.
 */
public class ICameraFunsPresentImpl extends BasePresenter<CameraFunsContract.View>
    implements CameraFunsContract.Presenter {

  private Context context;

  public ICameraFunsPresentImpl(Context context) {
    this.context = context;
  }

}
