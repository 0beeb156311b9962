/*
 * Two-outcome callback: onGranted or onDenied, neither taking arguments.
 */
package callback;

public interface PermissionCallback {

    void onGranted();

    void onDenied();
}
