/*
 * Receives a permission request's outcome: granted, or refused with no further retry.
 */
package app.permission;

public interface PermissionCallback {

    void onGranted();
    void onDenied();
}
