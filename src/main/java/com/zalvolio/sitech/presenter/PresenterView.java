/*
 * Adds attach and detach callbacks to PresenterContract for type T.
 */
package com.zalvolio.sitech.presenter;

public interface PresenterView<T> extends PresenterContract<T> {
    void onAttach();

    void onDetach();
}
