/*
 * Loads the user's vehicle list for the my-car view. refreshCarList starts the view's loading
 * state and calls MainApi.getVehicleList. On code 200 the body is parsed with Gson into
 * XTHttpResponse<List<UserCarBeanV3>>. The list is stored in carList on the UI thread and shown if
 * the view is still attached. Failures, other codes and unparsable responses stop loading and show
 * a network-error toast.
 */
package com.zalvolio.sitech.module.member;

import android.content.Context;

import app.api.MainApi;
import app.http.HttpResult;

import cn.talririx.library.common.view.ToastUtils;
import cn.talririx.library.net.model.XTHttpResponse;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.UserCarBeanV3;
import com.zalvolio.sitech.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.List;

import common.ResultCallback;
import common.ThreadUtils;

public class IMyCarPresenterImpl extends BasePresenter<MyCarContract.MyCarView> implements MyCarContract.MyCarPresenter {

    private final String tag = getClass().getSimpleName();
    private Context context;
    /**
     * Starts empty and is replaced by each successful load. It is assigned only inside a runnable
     * posted to the UI thread.
     */
    private ArrayList<UserCarBeanV3 > carList = new ArrayList<>();

    public IMyCarPresenterImpl(Context context) {
        this.context = context;
    }



    @Override
    public ArrayList<UserCarBeanV3> getCarList() {
        if (carList != null){
            return carList;
        }else {
            return null;
        }
    }


    @Override
    public void refreshCarList() {
        // Called without an isViewAttached check, so a view must be attached when the refresh
        // starts.
        getView().startLoading();
        MainApi.getVehicleList(new ResultCallback() {

            @Override
            public void onFailure(Object failObj) {
                super.onFailure(failObj);

                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isViewAttached()) {
                            getView().stopLoading();
                        }
                        ToastUtils.showText(context, context.getString(R.string.network_error1));
                    }
                });
            }

            @Override
            public void onSuccess(Object successObj) {
                if (successObj instanceof HttpResult) {
                    HttpResult result = (HttpResult) successObj;
                    // The numeric code is turned into a string so the switch can match "200"; any
                    // other code goes to the default branch.
                    String resultCode = String.valueOf(result.getCode());
                    switch (resultCode) {
                        case "200":
                            XTHttpResponse<List<UserCarBeanV3>> usersCarResp = null;
                            try {
                                // A JsonSyntaxException leaves usersCarResp null, which leads to
                                // showLoadError.
                                usersCarResp = new GsonBuilder().create().fromJson(result.getResponseText(), new TypeToken<XTHttpResponse<List<UserCarBeanV3>>>() {
                                }.getType());
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                            if (usersCarResp != null) {
                                try {
                                    // Pauses the callback thread for 200 ms before the result is
                                    // posted to the UI thread.
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // These view calls are posted to the UI thread, like the
                                // default branch.
                                final ArrayList<UserCarBeanV3> data = (ArrayList<UserCarBeanV3>) usersCarResp.getData();
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        carList = data;
                                        // The page may have been closed while the list loaded.
                                        if (!isViewAttached()) {
                                            return;
                                        }
                                        getView().stopLoading();
                                        getView().showCarList(carList);
                                    }
                                });
                            } else {
                                showLoadError();
                            }
                            break;

                        default:
                            // Any code other than 200 stops loading and shows the network-error
                            // toast.
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getView().stopLoading();
                                    ToastUtils.showText(context, context.getString(R.string.network_error1));
                                }
                            });
                            break;
                    }
                } else {
                    // A success object that is not an HttpResult is treated like an unparsable
                    // response.
                    showLoadError();
                }

            }
        });
    }

    /**
     * Handles unparsable and non-HttpResult responses. When the view is detached it returns before
     * the toast, so nothing is shown.
     */
    private void showLoadError() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isViewAttached()) {
                    return;
                }
                getView().stopLoading();
                ToastUtils.showText(context, context.getString(R.string.network_error1));
            }
        });
    }

}
