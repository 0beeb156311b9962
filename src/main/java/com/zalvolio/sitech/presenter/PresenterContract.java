/*
 * Generic presenter contract: bind a view of type T, then release on destroy.
 */
package com.zalvolio.sitech.presenter;

public interface PresenterContract<T> {
    /**
     * 绑定view
     */
    void bindData(T view);

    void onDestroy();
}
