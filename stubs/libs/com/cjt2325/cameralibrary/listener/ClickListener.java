// Stand-in for cjt2325 CameraView's ClickListener (cjt2325:cameralibrary is not served on Maven Central).
package com.cjt2325.cameralibrary.listener;

public interface ClickListener {
    void onClick();
}
