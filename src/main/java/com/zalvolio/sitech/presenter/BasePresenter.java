/*
 * Base presenter that holds its view only through a soft reference. Code reaches the view through
 * isViewAttached, checkViewAttached, withView or getView, and each handles a cleared or unbound
 * reference differently.
 */
package com.zalvolio.sitech.presenter;

import mvp.BaseView;

import com.google.firebase.database.annotations.NotNull;

import java.lang.ref.SoftReference;

public class BasePresenter<T extends BaseView> implements PresenterContract<T> {
  /**
   * Because this is a soft reference, the view can be reclaimed under memory pressure, so get()
   * may return null even while bound.
   */
  private SoftReference<T> viewRef;

  public interface ViewAction<T> {
    void accept(T view);
  }

  /**
   * 绑定View
   *
   * @param view view
   */
  @Override
  public void bindData(T view) {
    // 使用软引用持有View
    viewRef = new SoftReference<>(view);
  }

  /**
   * 解除绑定View
   */
  @Override
  public void onDestroy() {
    if (viewRef != null) {
      viewRef.clear();
      viewRef = null;
    }
  }

  /**
   * View是否已经被绑定，如果使用getView()建议先调用isViewAttached()判断,
   */
  public boolean isViewAttached() {
    return viewRef != null && viewRef.get() != null;
  }

  public void checkViewAttached() {
    if (!isViewAttached()) {
      throw new ViewNotAttachedException();
    }
  }

  public void withView(@NotNull ViewAction<T> action) {
    if (viewRef != null) {
      // This skips only when the view was never bound or has been destroyed; a reclaimed view
      // still reaches the action as null.
      action.accept(viewRef.get());
    }
  }

  @Deprecated
  public T getView() {
    if (viewRef != null) {
      return viewRef.get();
    }
    return null;
  }

  public static class ViewNotAttachedException extends RuntimeException {
    public ViewNotAttachedException() {
      super("Please call Presenter.attachView(MvpView) before"
          + " requesting data to the Presenter");
    }
  }
}
