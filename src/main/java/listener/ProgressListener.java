package listener;

/**
 * Receives the progress (0-100) of CustomLoadingView.
 */
public interface ProgressListener {
    void setProgress(float progress);
}
