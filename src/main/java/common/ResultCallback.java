package common;

/**
 * Callback of an asynchronous call: onSuccess with the result, onFailure with the error object
 * (a message, an exception or the HttpResult), onLoading with the transfer progress.
 */
public abstract class ResultCallback {

    public abstract void onSuccess(Object result);

    public void onFailure(Object failure) {
    }

    public void onLoading(long count, long current, String rate) {
    }
}
