package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/**
 * Where downloaded APKs are kept: the "apk" folder of the app's external files dir (internal files
 * dir when there is no external storage), named after the URL.
 */
public class ApkPathUtils {

    public static String getLocalPath(String downloadUrl) {
        Context context = AppGlobals.getContext();
        File dir = context.getExternalFilesDir("apk");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "apk");
        }
        String name = downloadUrl == null ? null : Uri.parse(downloadUrl).getLastPathSegment();
        if (TextUtils.isEmpty(name) || !name.endsWith(".apk")) {
            name = Integer.toHexString(String.valueOf(downloadUrl).hashCode()) + ".apk";
        }
        return new File(dir, name).getPath();
    }

    /**
     * versionName inside the archive, "" when it cannot be read.
     */
    public static String getApkVersionName(Context context, String apkPath) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return info == null || info.versionName == null ? "" : info.versionName;
    }
}
