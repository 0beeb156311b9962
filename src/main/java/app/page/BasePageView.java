/*
 * Base for a single page inside a paged list. The hosting code supplies its adapter, context,
 * position and fragment through the protected setters, then calls createView, which inflates
 * getLayoutRes() and runs initViews so subclasses can look up their views. bindData then receives
 * the page's data, and the lifecycle hooks are empty defaults that subclasses may override.
 */
package app.page;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;

public abstract class BasePageView implements LifecycleCallback {
    protected PageAdapter adapter;
    protected View rootView;
    protected Context context;
    protected int position;
    protected Fragment fragment;

    protected abstract int getLayoutRes();

    protected <T extends View> T findView(int id) {
        // rootView is set only in createView, so this must not be called before it.
        return rootView.findViewById(id);
    }

    protected abstract void initViews();

    /**
     * @return 当前页是否为列表中第一项
     */
    public boolean isFirst() {
        return this.position == 0;
    }

    /**
     * @return 当前页是否为列表中最后一项
     */
    public boolean isLast() {
        // Needs the adapter to be set. With five pages, position 4 is last; with an empty adapter
        // the count gives -1, so no valid position counts as last.
        return this.position == adapter.getCount() - 1;
    }

    protected boolean isAdapterEmpty() {
        return adapter.isEmpty();
    }

    protected void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    protected PageAdapter getAdapter() {
        return adapter;
    }

    /**
     * 将数据绑定到视图
     *
     * @param data 要绑定的数据
     */
    protected abstract void bindData(Object data);

    protected void setAdapter(PageAdapter adapter) {
        this.adapter = adapter;
    }

    protected void setContext(Context context) {
        this.context = context;
    }

    protected void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onPageShown() {

    }

    @Override
    public void onPageHidden() {

    }

    public void onPageDestroyed() {

    }

    public View createView(LayoutInflater inflater) {
        // Inflated with no parent, so the root's own layout parameters are not applied from a
        // container and the view is not attached here.
        rootView = inflater.inflate(getLayoutRes(), null);
        // Runs after rootView is assigned, which is what lets initViews use findView.
        initViews();
        return rootView;
    }
}
