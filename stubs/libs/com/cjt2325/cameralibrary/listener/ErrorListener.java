// Stand-in for cjt2325 CameraView's ErrorListener (cjt2325:cameralibrary is not served on Maven Central).
package com.cjt2325.cameralibrary.listener;

public interface ErrorListener {
    void onError();

    void AudioPermissionError();
}
