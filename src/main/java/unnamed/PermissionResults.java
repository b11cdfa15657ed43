/*
 * Returns true only when the grant array is non-empty and every entry is PERMISSION_GRANTED; an
 * empty array, as from a cancelled request, counts as not granted.
 */
package unnamed;

import android.content.pm.PackageManager;

/**
 * 权限请求结果
 */

public class PermissionResults {

    /**
     * 是否全部权限都已授予
     */
    public static boolean allGranted(int[] grantResults) {
        if (grantResults.length > 0) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }
}
