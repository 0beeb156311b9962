package facecallback;

import android.os.Bundle;

/**
 * Events of a face scan started through FaceScanManager.
 */
public interface FaceScanCallback {

    void onFaceScanStart();

    void onFaceScanEnd();

    void onFaceScanError(int errorCode, String errorMessage);

    /**
     * The scan data ("delta", "result"), handed on to FaceScaningActivity as extras.
     */
    void onFaceScanData(Bundle data);
}
