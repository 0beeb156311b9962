// Stand-in for cjt2325 CameraView's JCameraListener (cjt2325:cameralibrary is not served on Maven Central).
package com.cjt2325.cameralibrary.listener;

import android.graphics.Bitmap;

public interface JCameraListener {
    void captureSuccess(Bitmap bitmap);

    void recordSuccess(String url, Bitmap firstFrame);
}
