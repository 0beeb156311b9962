package app.page;

/**
 * Told when a page becomes visible or leaves the screen.
 */
public interface LifecycleCallback {
    void onPageShown();

    void onPageHidden();
}
