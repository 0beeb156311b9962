/*
 * Sends each face-to-face action to the server by password and relays the outcome to the view. For
 * fetch and join, a result counts as success only if it is an HttpResult with code 200 whose
 * parsed Face2faceBean has non-null data; anything else drops into onFailure. Only fetch tracks
 * the submitting flag and honours auto. Cancel reports onCancelled on both outcomes.
 */
package com.zalvolio.sitech.module.im.face2face;

import com.zalvolio.sitech.model.bean.Face2faceBean;
import com.zalvolio.sitech.presenter.BasePresenter;
import com.zalvolio.sitech.util.GsonUtils;

import app.api.ForumApi2;

import common.ResultCallback;

import app.http.HttpResult;

public class Face2faceCreatePresenter extends BasePresenter<Face2faceContract.View2> implements Face2faceContract.Presenter {

    /**
     * True from the start of fetchFace2face until either of its callbacks runs.
     */
    boolean submitting = false;

    @Override
    public boolean isSubmitting() {
        return submitting;
    }

    @Override
    public void fetchFace2face(String pwd, boolean auto) {
        // With auto set, no loading indicator or error toast is shown for this fetch.
        if (!auto) {
            withView(view -> view.setLoadingVisible(true));
        }
        submitting = true;
        ForumApi2.setFacePassword(pwd, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                submitting = false;
                if (!auto) {
                    withView(view -> view.setLoadingVisible(false));
                }
                if (result instanceof HttpResult) {
                    HttpResult httpResult = (HttpResult) result;
                    if (httpResult.getCode() == 200) {
                        Face2faceBean bean = GsonUtils.fromJson(httpResult.getResponseText(), Face2faceBean.class);
                        if (bean != null && bean.getData() != null) {
                            withView(view -> view.onFace2faceSuccess(bean));
                            return;
                        }
                    }
                }
                // A non-HttpResult, a non-200 code or missing data all end here. For example, code
                // 200 with data null gives the error toast, not success.
                onFailure(result);
            }

            @Override
            public void onFailure(Object result) {
                submitting = false;
                super.onFailure(result);
                if (!auto) {
                    withView(view -> view.showToast5("网络异常"));

                    withView(view -> view.setLoadingVisible(false));
                }
            }
        });
    }

    @Override
    public void joinGroupByPwd(String pwd) {
        ForumApi2.setFacePasswordPost(pwd, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // Loading is hidden before the result is checked, so it is cleared on every path.
                withView(view -> view.setLoadingVisible(false));
                if (result instanceof HttpResult) {
                    HttpResult httpResult = (HttpResult) result;
                    if (httpResult.getCode() == 200) {
                        Face2faceBean bean = GsonUtils.fromJson(httpResult.getResponseText(), Face2faceBean.class);
                        if (bean != null && bean.getData() != null) {
                            // The view resolves this group id and opens the chat.
                            withView(view -> view.openGroupChat(bean.getData().getGroupId()));
                            return;
                        }
                    }
                }
                onFailure(result);
            }

            @Override
            public void onFailure(Object result) {
                super.onFailure(result);
                withView(view -> view.showToast5("网络异常"));
                withView(view -> view.setLoadingVisible(false));

            }
        });
    }

    @Override
    public void cancelFace2face(String pwd) {
        // Both callbacks end in onCancelled, so the screen closes even when the server delete
        // fails.
        ForumApi2.setFacePasswordDelete(pwd, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                withView(view -> view.setLoadingVisible(false));
                withView(view -> view.onCancelled());

            }

            @Override
            public void onFailure(Object result) {
                super.onFailure(result);
                withView(view -> view.setLoadingVisible(false));
                withView(view -> view.onCancelled());
            }
        });
    }

}
