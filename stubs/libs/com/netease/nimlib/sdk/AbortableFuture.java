// Stand-in for the NIM SDK (com.netease.nimlib): in-process, no server.
package com.netease.nimlib.sdk;

public interface AbortableFuture<T> extends InvocationFuture<T> {
    boolean abort();
}
