/*
 * Checks permissions through ContextCompat and asks for the missing ones through ActivityCompat;
 * getDeniedPermissions builds the list whose array requestPermissions sends.
 */
package permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Same result as hasPermission, under another name.
     */
    public static boolean isGranted(Context context, String permission) {
        return hasPermission(context, permission);
    }

    /**
     * Keeps the input order. An empty input array gives an empty list, and a permission listed
     * twice is reported twice when denied.
     */
    public static List<String> getDeniedPermissions(Activity activity, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(activity, permission)) {
                denied.add(permission);
            }
        }
        return denied;
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Nothing left to ask for (Android rejects an empty request).
        if (permissions.length == 0) {
            return;
        }
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Converts to an array, so an empty list meets the same early return as the array form.
     */
    public static void requestPermissions(Activity activity, List<String> permissions, int requestCode) {
        requestPermissions(activity, permissions.toArray(new String[0]), requestCode);
    }
}
