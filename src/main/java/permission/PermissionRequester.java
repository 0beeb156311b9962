/*
 * Drives a runtime permission request for a PermissionView. request asks only for the missing
 * permissions, and the outcome arrives through onRequestPermissionsResult, which the activity has
 * to pass on with the system's results.
 */
package permission;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Requests the view's permissions and reports the outcome to it.
 */
public class PermissionRequester {

    private final Activity activity;
    private final PermissionView view;

    public PermissionRequester(Activity activity, PermissionView view) {
        this.activity = activity;
        this.view = view;
    }

    public void request() {
        String[] denied = PermissionChecker.getDeniedPermissions(activity, view.getPermissions());
        // Nothing is missing, so the view is told it is granted at once, without a system dialog.
        if (denied.length == 0) {
            view.onPermissionGranted();
        } else {
            PermissionUtil.requestPermissions(activity, denied, view.getPermissionsRequestCode());
        }
    }

    /**
     * Any result that is not granted, or an empty result array, counts as denied. Results carrying
     * another request code are left alone.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != view.getPermissionsRequestCode()) {
            return;
        }
        if (grantResults.length == 0) {
            view.onPermissionDenied();
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                view.onPermissionDenied();
                return;
            }
        }
        view.onPermissionGranted();
    }
}
