/*
 * Returns, as an array, the permissions from the given list that the activity does not yet hold.
 */
package permission;

import android.app.Activity;

import java.util.List;

public class PermissionChecker {

    public static String[] getDeniedPermissions(Activity activity, String[] permissions) {
        List<String> denied = PermissionUtil.getDeniedPermissions(activity, permissions);
        return denied.toArray(new String[0]);
    }
}
