package cn.talririx.library.net.model;

/**
 * Typed result of a request: 2xx replies arrive parsed in onSuccessData, other statuses in
 * onErrorData, and network failures in onFailure.
 */
public abstract class XTHTTPBaseBribery<T> {

    public abstract void onSuccessData(int httpCode, String message, T data);

    public abstract void onErrorData(int httpCode, XTHttpResponse response);

    public void onFailure(Object error) {
    }

    public void onLoading(long count, long current, String rate) {
    }
}
