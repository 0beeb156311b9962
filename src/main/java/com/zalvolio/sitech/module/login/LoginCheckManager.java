/*
 * Runs a login check by asking the car-info manager to sync car data and then telling the
 * registered login view that login succeeded. A lazily built single instance holds the one
 * listener. Callers set it with setListener before calling checkLogin, and drop it with
 * clearListener.
 */
package com.zalvolio.sitech.module.login;

import com.zalvolio.sitech.module.main.MainActivity;

import login.ILoginView;

import app.carcontrol.CarInfoManager;

import common.ResultCallback;

public class LoginCheckManager {
    private static class InstanceHolder {
        private final static LoginCheckManager instance = new LoginCheckManager();
    }

    private String state = null;
    private ILoginView listener = null;

    private void notifyListener() {
        if (null != listener) {
            listener.onLoginSuccess();
        }
    }

    /**
     * Both callbacks end in notifyListener, so a failed sync still reports login success. The
     * failure path first runs the base callback's own failure handling.
     */
    private void checkSession() {
        CarInfoManager.getInstance().syncCarInfo(new ResultCallback() {
            @Override
            public void onFailure(Object failObj) {
                super.onFailure(failObj);
                notifyListener();
            }

            @Override
            public void onSuccess(Object successObj) {
                notifyListener();
            }
        });
    }

    public static LoginCheckManager getInstance() {
        return InstanceHolder.instance;
    }

    private LoginCheckManager() {

    }

    public Class getHomeClass() {
        return MainActivity.class;
    }

    public void checkLogin() {
        checkSession();
    }

    public void setListener(ILoginView logicListener) {
        this.listener = logicListener;
    }

    public void clearListener() {
        if (null != listener) {
            listener = null;
        }
    }
}
