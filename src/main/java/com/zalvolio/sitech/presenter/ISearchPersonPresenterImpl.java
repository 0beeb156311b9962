/*
 * Searches users by keyword through ForumApi2 and keeps the list that was last shown, so a tapped
 * row position can be turned back into a user id. Every failure, non-200, empty or parsed response
 * replaces the view's list and userList together, which keeps positions aligned.
 */
package com.zalvolio.sitech.presenter;

import android.content.Context;
import android.os.Bundle;

import com.zalvolio.sitech.model.bean.IMUserBean;
import com.zalvolio.sitech.model.bean.IMUserBeanHttpArrayData;
import com.zalvolio.sitech.module.im.FriendListContract;
import com.zalvolio.sitech.util.GsonUtils;

import app.api.ForumApi2;

import java.util.ArrayList;
import java.util.List;

import app.http.HttpResult;

import common.ResultCallback;

public class ISearchPersonPresenterImpl extends BasePresenter<FriendListContract.FriendListView>
        implements FriendListContract.FriendListPresenter {

    /**
     * Null until the first search callback runs. onFriendSelected needs a position valid in this
     * list.
     */
    private List<IMUserBean> userList;
    private Context context;

    public ISearchPersonPresenterImpl(Context context) {
        this.context = context;
    }

    @Override
    public void onFriendSelected(int position) {
        Bundle bundle = new Bundle();
        // Only the user id is passed on, inside a bundle for restoreFriendState.
        bundle.putString("userId", userList.get(position).getUserId());
        getView().restoreFriendState(bundle);
    }

    @Override
    public void searchUsers(String key) {
        getView().setLoadingVisible(true);
        ForumApi2.queryFriendByKey(key, new ResultCallback() {
            @Override
            public void onFailure(Object object) {
                super.onFailure(object);
                getView().showFriends(new ArrayList<>());
                userList = new ArrayList<>();
                getView().setLoadingVisible(false);
            }

            @Override
            public void onSuccess(Object object) {
                if (object instanceof HttpResult) {
                    HttpResult result = (HttpResult) object;
                    if (result.getCode() == 200) {
                        IMUserBeanHttpArrayData data = GsonUtils
                                .fromJson(result.getResponseText(), IMUserBeanHttpArrayData.class);
                        // A null parse result, null data or an empty list is all treated as "no
                        // results", and the field is set to a fresh empty list.
                        if (data == null || data.getData() == null || data.getData().isEmpty()) {
                            getView().showFriends(new ArrayList<>());
                            userList = new ArrayList<>();
                        } else {
                            getView().showFriends(data.getData());
                            userList = data.getData();
                        }
                    } else {
                        getView().showFriends(new ArrayList<>());
                        userList = new ArrayList<>();
                    }
                }
                // The loading indicator is hidden here even when the success object is not an
                // HttpResult.
                getView().setLoadingVisible(false);

            }
        });
    }
}
