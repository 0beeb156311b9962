/*
 * Request callback: onSuccess receives the code, envelope and result; onFail receives the error.
 */
package cn.talririx.library.net.model;

import app.http.HttpResult;

public interface HttpCallback<T> {

    void onSuccess(int code, BaseHttpBean bean, HttpResult result);

    void onFail(Object error);
}
