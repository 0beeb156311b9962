package listener;

/**
 * Receives the progress (0-100) of CustomLoadingView.
 */
public interface InvalidGoodsViewHolder {
    void setProgress(float progress);
}
