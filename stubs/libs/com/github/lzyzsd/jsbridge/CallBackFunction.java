// Stand-in for JsBridge's CallBackFunction (com.github.lzyzsd:jsbridge is not served on Maven Central).
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
