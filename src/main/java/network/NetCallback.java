package network;

import app.http.HttpResult;

/**
 * Result of one NetClient call. OkHttp calls it on its own worker threads.
 */
public abstract class NetCallback {

    public abstract void onSuccess(HttpResult result);

    public abstract void onFailure(Exception e);

    /**
     * Download progress in bytes; only downloads report it.
     */
    public void onProgress(long current, long total) {
    }
}
