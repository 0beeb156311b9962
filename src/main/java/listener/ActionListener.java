package listener;

import android.view.View;

/**
 * Click listener of a row whose action runs a request: clicks are ignored between onStart and
 * onFinish (execute and cancel are the same two steps).
 */
public abstract class ActionListener implements View.OnClickListener {

    private boolean running;

    @Override
    public void onClick(View v) {
        if (!running) {
            onAction(v);
        }
    }

    protected abstract void onAction(View view);

    public void onStart() {
        running = true;
    }

    public void execute() {
        onStart();
    }

    public void onFinish() {
        running = false;
    }

    public void cancel() {
        onFinish();
    }
}
