package app.page;

/**
 * The adapter that holds the pages of a BasePageView.
 */
public interface PageAdapter {
    int getCount();

    boolean isEmpty();
}
