package permission;

/**
 * The side that asks for permissions through a PermissionRequester.
 */
public interface PermissionView {

    String[] getPermissions();

    int getPermissionsRequestCode();

    void onPermissionGranted();

    void onPermissionDenied();
}
