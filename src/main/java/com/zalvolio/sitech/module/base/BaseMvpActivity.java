/*
 * Base for MVP screens. The subclass supplies its presenter through createPresenter, which is
 * created and bound in onCreate after the base setup and released in onDestroy. The BaseView
 * callbacks for loading and toasts are moved onto the main thread, so a presenter may call them
 * from any thread.
 */
package com.zalvolio.sitech.module.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import mvp.BaseView;
import cn.talririx.library.common.view.ToastUtils;

import com.zalvolio.sitech.presenter.PresenterContract;

import java.util.Objects;

public abstract class BaseMvpActivity<P extends PresenterContract> extends BaseActivity
        implements BaseView {

    protected P presenter;

    /**
     * Must not return null: onCreate then throws NullPointerException with the message below.
     */
    protected abstract P createPresenter();

    @Override
    public void setLoadingVisible(boolean b) {
        updateLoadingOnUiThread(b);
    }

    public void hideKeyboard(Activity activity) {
        // Works on the given activity's focused view, and does nothing when no view has focus.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = Objects.requireNonNull(createPresenter(),
                "Presenter is null! Do you return null in createPresenter()?");
        // Binding happens after super.onCreate, so the handler and toolbar already exist when the
        // presenter first sees the view.
        presenter.bindData(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check also covers a failed onCreate that left presenter unset.
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    @Override
    public void showToast5(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showText(BaseMvpActivity.this, message);
            }
        });
    }
}
