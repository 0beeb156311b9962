package scan;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/**
 * Scanner screen part: the camera is a device, so this stand-in preview shows no picture and
 * gets its frames from scanFrame(Bitmap); each frame is decoded for real by CodeAnalyzer.
 */
public class ScanManager extends Fragment {

    public interface ScanErrorCallback {
        void onError(Exception e);
    }

    /** Camera stand-in: only keeps whether the preview runs. */
    public static class CameraManager {
        private boolean previewing;

        public void startPreview() {
            previewing = true;
        }

        public void stopPreview() {
            previewing = false;
        }

        public boolean isPreviewing() {
            return previewing;
        }
    }

    private final CameraManager cameraManager = new CameraManager();
    private ScanErrorCallback errorCallback;
    private CodeAnalyzer analyzer;

    public void setErrorCallback(ScanErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    public void setResultCallback(CodeAnalyzer.ScanResultCallback resultCallback) {
        analyzer = new CodeAnalyzer(resultCallback);
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        cameraManager.startPreview();
    }

    @Override
    public void onPause() {
        cameraManager.stopPreview();
        super.onPause();
    }

    /**
     * Hands one camera frame to the analyzer while the preview runs; true when a code was read.
     */
    public boolean scanFrame(Bitmap frame) {
        if (!cameraManager.isPreviewing() || analyzer == null) {
            return false;
        }
        try {
            return analyzer.analyze(frame);
        } catch (RuntimeException e) {
            if (errorCallback != null) {
                errorCallback.onError(e);
            }
        }
        return false;
    }
}
