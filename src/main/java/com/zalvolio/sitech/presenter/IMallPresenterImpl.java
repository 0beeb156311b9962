/*
 * Presenter for the mall page that makes two requests. setLoading fetches the product key into the
 * shared static productKey and hands it to the view, or shows the server's message on a non-200
 * code. showError fetches the home page adverts, shows them, and caches the raw response for the
 * current user. The view is reached through withView or a null-checked getView.
 */
package com.zalvolio.sitech.presenter;

import android.content.Context;

import cn.talririx.library.common.base.XTBaseApplication;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.fragment.CarStatusContract;
import com.zalvolio.sitech.model.bean.ProductKey;
import com.zalvolio.sitech.model.bean.adv_recommend.AdvHttpBeanV2;
import com.zalvolio.sitech.util.AppPrefs;
import com.zalvolio.sitech.util.GsonUtils;

import app.api.AdvApi;
import app.api.ProductApi;

import app.http.HttpResult;

import app.session.UserInfoStore;

import common.ResultCallback;
import common.StringUtils;

public class IMallPresenterImpl extends BasePresenter<CarStatusContract.View2>
    implements CarStatusContract.Presenter {

  private Context context;
  private final String tag = "IMallPresenterImpl";

  public IMallPresenterImpl(Context context) {
    this.context = context;
  }

  /**
   * Static, so every instance shares the last parsed key. It is overwritten on every successful
   * response, even one with a non-200 code.
   */
  public static ProductKey productKey;

  @Override
  public void setLoading(boolean dialogShow) {
    withView(v -> v.showLoading(dialogShow));

    ProductApi.fetchProductByKey(new ResultCallback() {
      @Override
      public void onFailure(Object obj) {
        super.onFailure(obj);
        // The null check keeps a callback that arrives after onDestroy from touching a missing
        // view.
        if (getView() != null) {
          getView().showLoading(false);
          getView().showMessage(
              XTBaseApplication.getInstance()
                  .getString(R.string.network_error1));
        }
      }

      @Override
      public void onSuccess(Object obj) {
        try {
          // This only hides loading; the try also swallows anything the view throws.
          withView(v -> {
            v.showLoading(false);
          });
        } catch (Exception e) {
          e.printStackTrace();
        }

        if (obj instanceof HttpResult) {
          HttpResult result = (HttpResult) obj;
          // The body is parsed before the code is checked, so an error body can supply the
          // message.
          productKey = GsonUtils.fromJson(result.getResponseText(),
              ProductKey.class);
          if (result.getCode() != 200) {
            // A non-200 code whose body has no message shows nothing.
            if (productKey != null && !StringUtils.isEmpty(productKey.getMessage())) {
              withView(v -> {
                v.showMessage(productKey.getMessage());
              });
            }
          } else {
            withView(v -> v.showProductKey(productKey));
          }
        }
      }
    });
  }

  @Override
  public void showError(String appId, String pageCode) {
    AdvApi.fetchHomePage(context, new ResultCallback() {
      @Override
      public void onFailure(Object obj) {
        super.onFailure(obj);
        if (getView() != null) {
          getView().showEmpty();
          getView().showMessage(XTBaseApplication.getInstance().getString(R.string.network_error1));
        }
      }

      @Override
      public void onSuccess(Object obj) {
        if (getView() != null) {
          // The empty state is shown on success as well, before any adverts are drawn.
          getView().showEmpty();
        }
        if (obj instanceof HttpResult) {
          HttpResult result = (HttpResult) obj;
          if (result.getCode() != 200) {
            if (getView() != null) {
              // The error text comes from the message field of the response.
              getView().showMessage(result.optString("message"));
            }
          } else {
            // json解析
            AdvHttpBeanV2 data = GsonUtils.fromJson(result.getResponseText(), AdvHttpBeanV2.class);
            if (data != null) {
              if (getView() != null) {
                getView().showAdvert(data);
              }
              try {
                // The raw response is stored under the current user's id. Any exception while
                // saving is only logged, after the adverts have already been shown.
                AppPrefs.saveMallHomeHistory(context, result.getResponseText(), UserInfoStore.getInstance().getUser().getUserId());
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          }
        }
      }
    });
  }
}
