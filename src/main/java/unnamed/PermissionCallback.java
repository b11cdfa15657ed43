/*
 * Receives the outcome of a permission request, as either onGranted or onDenied.
 */
package unnamed;

public interface PermissionCallback {
    void onGranted();

    void onDenied();
}
