/*
 * Declares callbacks a car status screen receives around a refresh cycle, with message, toast,
 * loading, result and charge-start notices.
 */
package com.zalvolio.sitech.fragment;

import mvp.BaseView;

public interface CarStatusView extends BaseView {
    void onRefreshStart();

    void showMessage(String msg);

    void showToast(String msg);

    void onRefreshEnd();

    void onLoading();

    void showResult(String label, boolean isProductKeyReadSuccess);

    void onChargeStart();

    void onStatusLoaded();
}
