/*
 * Asks a BaseActivity for only those runtime permissions not yet granted, and reports the outcome
 * through a PermissionCallback. Below API 23, or when nothing is missing, the callback gets
 * onGranted at once. Otherwise the callback is stored on the activity and the system request is
 * sent. handlePermissionResult turns a grant-result array into onGranted or onDenied.
 */
package unnamed;

import com.melnodex.zhuiju.R;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melnodex.business.app.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限帮助类
 */

public class PermissionHelper {
    private static PermissionHelper instance;


    private PermissionHelper() {
    }

    public static PermissionHelper getInstance() {
        if (instance == null) {
            synchronized (PermissionHelper.class) {
                if (instance == null) {
                    instance = new PermissionHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Always uses request code 9999, so results for this helper carry that code.
     */
    public void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        List<String[]> list = new ArrayList<>();
        list.add(permissions);
        requestMissingPermissions(activity, list, 9999, callback);
    }

    private void requestMissingPermissions(Activity activity, List<String[]> list, int requestCode, PermissionCallback callback) {
        // Any activity that isn't a BaseActivity returns silently, and the callback is never
        // called.
        if (!(activity instanceof BaseActivity)) {
            return;
        }
        // Before API 23, permissions are granted at install time, so they are reported as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (callback != null) {
                callback.onGranted();
            }
            return;
        }
        List<String> missPermissions = new ArrayList<>();
        for (String[] permissions : list) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    missPermissions.add(permission);
                }
            }
        }
        int missLength = missPermissions.size();
        if (missLength > 0) {
            BaseActivity baseActivity = (BaseActivity) activity;
            // The result arrives later through the activity, so the callback is kept there until
            // then.
            baseActivity.setPermissionCallback(callback);
            // The storage rationale is shown alongside the system request, without waiting for the
            // user to read it.
            if (missPermissions.contains(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    || missPermissions.contains(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                baseActivity.showPermissionRationale(ResUtils.getString(R.string.top_jurisdiction_store), ResUtils.getString(R.string.top_jurisdiction_content_store));
            }
            String[] temp = new String[missLength];
            missPermissions.toArray(temp);
            ActivityCompat.requestPermissions(activity, temp, requestCode);

        } else {
            if (callback != null) {
                callback.onGranted();
            }
        }
    }

    /**
     * Unlike the request path, this has no null check, so callback must be non-null.
     */
    public void handlePermissionResult(int[] grantResults, PermissionCallback callback) {
        if (PermissionResults.allGranted(grantResults)) {
            callback.onGranted();
        } else {
            callback.onDenied();
        }
    }
}
