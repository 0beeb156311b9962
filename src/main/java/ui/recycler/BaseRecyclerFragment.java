/*
 * Builds a paged grid list on top of BaseProgressFragment. onCreateView inflates the subclass
 * layout. onViewCreated wires an UltimateRecyclerView to a grid layout manager and a freshly
 * created adapter, then, if the arguments carry data, shows progress, resets paging and calls
 * bindAdapter. Subclasses supply the column count, the adapter, the argument check and the ready
 * and bind callbacks. Any setup exception is logged under LOG_TAG and is not rethrown.
 */
package ui.recycler;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.recyclerview.widget.GridLayoutManager;

import com.marshalchen.ultimaterecyclerview.R;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

public abstract class BaseRecyclerFragment<
        A extends UltimateViewAdapter, VH extends UltimateRecyclerviewViewHolder> extends BaseProgressFragment {
    protected GridLayoutManager layoutManager;
    protected A adapter;
    public UltimateRecyclerView recyclerView;
    public static String LOG_TAG = "catelog";

    /**
     * The ids come from the recycler library's resources, so a subclass layout must contain views
     * with these ids unless it overrides the getters.
     */
    @IdRes
    @Override
    protected int getProgressBarId() {
        return R.id.urv_main_progress_bar;
    }

    @Override
    protected @IdRes int getListId() {
        return R.id.urv_main_list;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        try {
            setupRecycler(view);
            // Without data, paging is never reset, so isReady stays false and no progress bar is
            // shown.
            if (getArguments() != null && hasData(getArguments())) {
                showProgressBar();
                resetPaging();
                bindAdapter(adapter);
            }
        } catch (final Exception e) {
            Log.e(LOG_TAG, "List setup failed", e);
        }
    }

    protected abstract int getColumnCount();

    /**
     * The layout manager is detached from any previous list first, because the same instance is
     * reused across view recreations and a RecyclerView rejects a layout manager that is already
     * attached elsewhere.
     */
    protected void setupRecycler(final View view) throws Exception {
        if (recyclerView != null) {
            recyclerView.setLayoutManager(null);
        }
        // A missing list id makes findViewById return null, and the next call then throws a
        // NullPointerException that onViewCreated logs.
        recyclerView = view.findViewById(getListId());
        recyclerView.setHasFixedSize(true);
        recyclerView.setSaveEnabled(true);
        // The layout manager is created only once, so getColumnCount is read only on the first
        // setup.
        if (layoutManager == null) {
            layoutManager = new GridLayoutManager(
                    view.getContext(), getColumnCount(),
                    GridLayoutManager.VERTICAL, false);
        }
        recyclerView.setLayoutManager(layoutManager);
        initProgressBar(view);
        // A new adapter is created on every setup, and onRecyclerReady receives it only after it
        // has been attached.
        this.adapter = createAdapter();
        recyclerView.setAdapter(adapter);
        onRecyclerReady(recyclerView, adapter);
    }

    protected abstract A createAdapter();

    protected abstract boolean hasData(final Bundle arguments);

    protected abstract void onRecyclerReady(
            final UltimateRecyclerView recyclerView,
            final A recyclerAdapter);

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
    }

    protected abstract void bindAdapter(final A recyclerAdapter);
}
