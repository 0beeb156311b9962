// Stand-in for JsBridge's BridgeHandler (com.github.lzyzsd:jsbridge is not served on Maven Central).
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
