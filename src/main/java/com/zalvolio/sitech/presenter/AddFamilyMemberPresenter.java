/*
 * Sends a new family member's name and phone to FamilyApi and turns the reply into view feedback.
 * The loading state is shown before the request and cleared by either callback. A 200 reply shows
 * a toast, posts a FamilyEvent on the default EventBus and asks the view to finish; any other code
 * toasts the server's "message" field.
 */
package com.zalvolio.sitech.presenter;

import cn.talririx.library.common.base.XTBaseApplication;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.member.family.FamilyAddContract;
import com.zalvolio.sitech.module.member.family.FamilyEvent;

import app.api.FamilyApi;

import app.http.HttpResult;

import org.greenrobot.eventbus.EventBus;

import common.ResultCallback;

public class AddFamilyMemberPresenter extends BasePresenter<FamilyAddContract.FamilyAddView> implements FamilyAddContract.FamilyAddPresenter {
    @Override
    public void addFamilyMember(String name, String phone) {
        getView().setLoadingVisible(true);
        FamilyApi.addFamilyMember(name, phone, new ResultCallback() {
            @Override
            public void onFailure(Object o) {
                // The view may be gone by the time the reply arrives, so each view call in these
                // callbacks checks for null first.
                if (getView() == null) {
                    return;
                }
                getView().setLoadingVisible(false);
                getView().showToast5(XTBaseApplication.getInstance().getString(R.string.network_error1));
            }

            @Override
            public void onSuccess(Object object) {
                if (getView() != null) {
                    getView().setLoadingVisible(false);
                }

                if (object instanceof HttpResult) {
                    HttpResult httpResult = (HttpResult) object;

                    if (httpResult.getCode() == 200) {
                        if (getView() != null) {
                            getView().showToast5("添加亲情账号成功");
                        }
                        // Posted whether or not the view is still attached, so subscribers hear of
                        // the new member even after this screen has closed.
                        EventBus.getDefault().post(new FamilyEvent("com.zalvolio.sitech.family.add.member"));
                        if (getView() != null) {
                            getView().onFinish();
                        }
                    } else if (getView() != null) {
                        getView().showToast5(httpResult.optString("message"));
                    }
                }
            }
        });
    }
}
