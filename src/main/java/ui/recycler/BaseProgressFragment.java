/*
 * Base fragment that holds paging state and an optional progress bar. resetPaging starts at
 * position 1 of 1 page with the default page size and marks the fragment ready. setPageCount sets
 * the page limit and recomputes hasMore, and advancePage moves forward only while the position is
 * below the limit before calling requestNextPage. Subclasses supply layout and view ids and handle
 * the onReset, onRetryDelay and onFailure callbacks. Title, subtitle and label are plain strings
 * held for callers.
 */
package ui.recycler;

import android.os.Build;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.fragment.app.Fragment;

public abstract class BaseProgressFragment extends Fragment {
    protected ProgressBar progressBar;
    private boolean hasMore;
    private boolean ready;
    private int pageLimit;
    private int currentPosition;
    private int pageSize;
    private boolean refreshing;
    /**
     * INVISIBLE keeps the bar's layout space after hiding; hideProgressBar reads this value.
     */
    private int hideVisibility = View.INVISIBLE;
    private boolean finished;
    private int threshold = 2;
    private String title;
    private String subtitle;
    private String label;

    public BaseProgressFragment() {}

    /**
     * The fragment stays not ready until resetPaging sets the flag again.
     */
    public final void markNotReady() {
        this.ready = false;
    }

    protected int getCurrentPosition() {
        return currentPosition;
    }

    public String getLabel() {
        return label;
    }

    protected int getPageSize() {
        return pageSize;
    }

    /**
     * Exceptions from the lookup are swallowed, and findViewById returns null for an id that is
     * not found; showProgressBar and hideProgressBar both check for null.
     */
    protected void initProgressBar(final View view) {
        try {
            progressBar = view.findViewById(getProgressBarId());
        } catch (Exception e) {
        }
    }

    protected void initProgressBarById(final View view, @IdRes int progressBarId) {
        try {
            progressBar = view.findViewById(progressBarId);
        } catch (Exception e) {
        }
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    protected @LayoutRes
    abstract int getLayoutId();

    protected int getDefaultPageSize() {
        return 16;
    }

    protected @IdRes
    abstract int getProgressBarId();

    protected @IdRes
    abstract int getListId();

    protected abstract void requestNextPage();

    protected abstract void onReset();

    protected int getPageCount() {
        return pageLimit;
    }

    protected abstract void onRetryDelay(long delay);

    /**
     * Acts only on a visible bar. On API 16 and later it fades alpha to 0 and then applies
     * hideVisibility in the end action, which is why showProgressBar must restore alpha to 1.
     */
    protected void hideProgressBar() {
        if (progressBar != null) {
            if (progressBar.getVisibility() == View.VISIBLE) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    progressBar.animate().
                            alpha(0.0f).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(hideVisibility);
                        }
                    });
                } else {
                    progressBar.setVisibility(hideVisibility);
                }
            }
        }
    }

    /**
     * With position 1 and limit 1, canLoadMore is false until setPageCount raises the limit.
     */
    protected void resetPaging() {
        this.currentPosition = 1;
        this.pageLimit = 1;
        this.pageSize = getDefaultPageSize();
        this.hasMore = false;
        this.refreshing = false;
        this.ready = true;
    }

    public final boolean isReady() {
        return ready;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public final boolean isFinished() {
        return finished;
    }

    protected abstract void onFailure(String message);

    /**
     * requestNextPage runs whether or not the position advanced.
     */
    protected void advancePage() {
        advanceIfAvailable();
        requestNextPage();
    }

    /**
     * hasMore is set even when the new position reaches the limit: with limit 3, moving from 2 to
     * 3 leaves hasMore true until setPageCount recomputes it.
     */
    protected void advanceIfAvailable() {
        if (currentPosition < pageLimit) {
            hasMore = true;
            currentPosition += 1;
        }
    }

    protected void setCurrentPosition(final int position) {
        currentPosition = position;
    }

    public void setRefreshing(final boolean refreshing) {
        this.refreshing = refreshing;
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    public final void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    /**
     * Position 1 with limit 5 gives hasMore true; position 5 with limit 5 gives false.
     */
    protected void setPageCount(int pageLimit) {
        this.pageLimit = pageLimit;
        if (currentPosition >= pageLimit) {
            hasMore = false;
        } else {
            hasMore = true;
        }
    }

    protected boolean canLoadMore() {
        return this.hasMore;
    }

    protected void showProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.animate().alpha(1.0f);
        }
    }

    /**
     * Only sets the refreshing flag and subtitle; it neither shows the progress bar nor requests a
     * page.
     */
    public void startLoading(String subtitle) {
        setRefreshing(true);
        setSubtitle(subtitle);
    }
}
