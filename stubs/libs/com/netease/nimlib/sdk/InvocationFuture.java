// Stand-in for the NIM SDK (com.netease.nimlib): in-process, no server.
package com.netease.nimlib.sdk;

public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
