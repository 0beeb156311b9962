package com.zalvolio.sitech.presenter;

/**
 * Presenter side of the nearby contracts: a PresenterContract bound to the contract's view.
 */
public interface BasePresenter3<V> extends PresenterContract<V> {
}
