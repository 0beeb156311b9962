/*
 * Declares a generic two-way callback: onSuccess carries a typed result, and onError carries a
 * numeric code with a message.
 */
package app.avchat;

/**
 * 结果回调接口
 */
public interface ResultCallback<T> {
    void onSuccess(T t);

    void onError(int code, String errorMsg);
}
