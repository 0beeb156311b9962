/*
 * Collects API requests that wait on a token refresh, and runs a single refresh call for the whole
 * batch. addRequest appends to a shared list, and only the call that makes the list size one
 * starts AccountApi.refreshToken. On a "200" response the new tokens go into the stored user and
 * the car info, then a snapshot of the queue is taken, the queue is cleared and each request is
 * replayed. Any other outcome empties the queue without replaying.
 */
package app.session;

import android.content.Intent;

import cn.talririx.library.common.base.XTBaseApplication;

import app.api.AccountApi;
import app.carcontrol.CarInfoManager;
import app.http.HttpResult;
import request.ApiRequest;
import com.zalvolio.sitech.app.AppApplication;
import com.zalvolio.sitech.model.RefreshTokenRequestModel;
import com.zalvolio.sitech.model.bean.RefreshTokenBean;
import com.zalvolio.sitech.model.bean.RefreshTokenBeanV1;
import com.zalvolio.sitech.model.bean.UserBeanV1;
import com.zalvolio.sitech.module.login.LoginNewActivity;
import com.zalvolio.sitech.util.GsonUtils;
import common.ResultCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户登陆会话
 *
 * 自动刷新 token 实现
 */
public class UserSession {

    /**
     * Shared queue; addRequest and clearRequests lock this instance while changing it.
     */
    private List<RefreshTokenRequestModel> requests = null;

    public static UserSession getInstance() {
        return UserSessionHolder.instance;
    }

    /**
     * 跳转登录页并清空原有任务栈
     */
    private void restartLogin() {
        Intent intent = new Intent(((AppApplication) XTBaseApplication.getInstance()).getCurrentActivity(), LoginNewActivity.class);
        // 在新任务中启动登录页
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 启动前清空该任务中已有的所有 Activity
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        ((AppApplication) XTBaseApplication.getInstance()).getCurrentActivity().startActivity(intent);
        ((AppApplication) XTBaseApplication.getInstance()).getCurrentActivity().finish();
    }

    /**
     * 追加请求到集合
     */
    public synchronized void addRequest(ApiRequest request, final ResultCallback baseBribery) {
        // A null request is ignored and its callback is not kept.
        if (request != null) {
            RefreshTokenRequestModel requestModel = new RefreshTokenRequestModel();
            requestModel.setRequest(request);
            requestModel.setBaseBribery(baseBribery);
            requests.add(requestModel);

            // The first caller sees size 1 and starts the refresh. A second caller during that
            // refresh sees size 2 and only queues its request. Once the queue is cleared, the next
            // caller sees 1 again and starts a new refresh.
            if (requests.size() == 1) {

                // 请求刷新令牌的接口
                AccountApi.refreshToken(new ResultCallback() {
                    @Override
                    public void onFailure(Object args) {
                        // Queued requests are discarded here; their callbacks are not invoked.
                        super.onFailure(args);
                         clearRequests();
                    }

                    @Override
                    public void onSuccess(Object args) {
                        if (args instanceof HttpResult) {
                            RefreshTokenBean refreshTokenBean = GsonUtils.fromJson(((HttpResult) args).getResponseText(), RefreshTokenBean.class);
                            // A missing bean or code becomes "", which falls to the default branch
                            // and is treated as a failure.
                            String states = refreshTokenBean == null || refreshTokenBean.getCode() == null ? "" : refreshTokenBean.getCode();
                            switch (states) {
                                case "200":
                                    // 重新保存用户信息
                                    UserBeanV1 userBean = UserInfoStore.getInstance().getUser();
                                    RefreshTokenBeanV1 dataBean = refreshTokenBean.getData();
                                    // The stored user must already hold a credential and a
                                    // command-token object; the refreshed values are copied into
                                    // them.
                                    userBean.getCredential().setAccessToken(dataBean.getAccessToken());
                                    userBean.getCredential().setRefreshToken(dataBean.getRefreshToken());
                                    userBean.getCredential().setExpiresIn(dataBean.getExpiresInX());
                                    userBean.getCredential().getCmdTokenDTO().setCmdExpiresIn(dataBean.getCmdTokenDTO().getCmdExpiresIn());
                                    userBean.getCredential().getCmdTokenDTO().setCmdToken(dataBean.getCmdTokenDTO().getCmdToken());

                                    CarInfoManager.getInstance().saveCmdToken(dataBean.getCmdTokenDTO().getCmdToken(), dataBean.getCmdTokenDTO().getCmdExpiresIn());

                                    // Persists the user only when the refreshed access token is
                                    // non-empty, since saveUser checks isLoggedIn.
                                    UserInfoStore.getInstance().saveUser(userBean);
                                    List<RefreshTokenRequestModel> pending;
                                    synchronized (UserSession.this) {
                                        // Taking a copy under the lock lets the requests be
                                        // replayed without holding the lock.
                                        pending = new ArrayList<>(requests);
                                        // Emptying the list before the replay makes the next addRequest
                                        // trigger a fresh refresh.
                                        clearRequests();
                                    }
                                    for (RefreshTokenRequestModel model : pending) {
                                        model.excute();
                                    }
                                    break;
                                default:
                                    // Any code other than "200" takes the failure path, which
                                    // empties the queue.
                                    onFailure(args);
                                    break;
                            }
                        } else {
                            onFailure(args);
                        }
                    }
                });
            }
        }
    }

    /**
     * 清空集合
     */
    public synchronized void clearRequests() {
        if (!requests.isEmpty()) {
            requests.clear();
        }
    }

    /**
     * 移除指定请求
     */
    public void removeRequest(int position) {
        // The empty check covers only an empty list; a position outside 0 to size-1 still throws
        // IndexOutOfBoundsException.
        if (!requests.isEmpty()) {
            requests.remove(position);
        }
    }

    private UserSession() {
        requests = new ArrayList<>();
    }

    private static class UserSessionHolder {
        private final static UserSession instance = new UserSession();
    }
}
