package listener;

import android.view.View;

/**
 * Click listener that ignores a second click within 500 ms of the last handled one.
 */
public abstract class TabClickListener implements View.OnClickListener {

    private static final long MIN_INTERVAL_MS = 500;
    private long lastClickTime;

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < MIN_INTERVAL_MS) {
            return;
        }
        lastClickTime = now;
        onTabClick(v);
    }

    protected abstract void onTabClick(View view);
}
