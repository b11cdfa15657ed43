/*
 * Starts the system package installer for an APK file, launches or checks installed packages, and
 * reads a package name out of an archive. installApkByPath only guards against an empty path and
 * passes a File to installApk. installApk writes the start time and the given package name to
 * SpUtils under install_time and install_package. isRecentlyInstalled reads those two keys back,
 * so it can only report true after an installApk call that got past startActivity. Failures are
 * logged and returned as false or an empty string instead of being thrown.
 */
package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * APK安装器
 */
public class ApkInstaller {

    /**
     * 通过路径安装APK
     *
     * @param context 上下文
     * @param path    文件路径
     * @param trace   包名
     */
    public static void installApkByPath(Context context, String path, String trace) {
        // Null and empty paths both stop here with a toast. A non-empty path that points nowhere
        // is caught later by the file check in installApk.
        if (TextUtils.isEmpty(path)) {
            ToastHelper.showLongToast("安装包不存在");
            return;
        }
        File file = new File(path);
        installApk(context, file, trace);
    }

    /**
     * 安装APK
     *
     * @param context 上下文
     * @param apk     文件对象
     * @param trace   包名
     * @return 是否成功开始安装
     */
    public static boolean installApk(Context context, File apk, String trace) {
        try {
            // Needs a non-null file and a true second element in the array that
            // FileUtils.checkFile returns. Otherwise the user sees the same toast as for an empty
            // path, and the method returns false.
            if (apk != null && FileUtils.checkFile(apk)[1]) {
                Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                // NEW_TASK lets the installer start from any Context, including the application
                // context, and not only from an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= 24) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                } else {
                    intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                }

                intent.putExtra("key_app_install_from_app", true);
                context.startActivity(intent);
                // These are written only after startActivity returns. If startActivity throws, the
                // previous install_time and install_package stay as they were and the method
                // returns false.
                SpUtils.putLong("install_time", System.currentTimeMillis());
                SpUtils.putString("install_package", trace);
                return true;
            } else {
                ToastHelper.showLongToast("安装包不存在");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 判断是否刚安装完成
     *
     * @param context 上下文
     * @param trace   包名
     * @return 是否刚安装完成
     */
    public static boolean isRecentlyInstalled(Context context, String trace) {
        String lastPackage = SpUtils.getString("install_package", "");
        // True when the stored package equals trace and its install began less than 60 s (60
        // * 1000 ms) ago.
        if (TextUtils.isEmpty(lastPackage) || !lastPackage.equals(trace)) {
            return false;
        }
        // A missing time reads as 0, so the elapsed time is huge and the result is false. Example:
        // a start saved 30,000 ms ago gives 30,000 < 60,000, so true; one saved 61,000 ms ago
        // gives false.
        long lastTime = SpUtils.getLong("install_time", 0L);
        return System.currentTimeMillis() - lastTime < 60 * 1000;
    }

    /**
     * 启动应用
     *
     * @param context 上下文
     * @param trace   包名
     * @return 是否启动成功
     */
    public static boolean launchApp(Context context, String trace) {
        try {
            PackageManager pm = context.getPackageManager();
            // This is null when the package is not installed or has no launcher activity, and the
            // method then falls through to return false.
            Intent intent = pm.getLaunchIntentForPackage(trace);
            if (intent != null) {
                // Starting an activity from a non-Activity context needs NEW_TASK. An Activity
                // context opens it in that Activity's own task.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                // The intent is wrapped in a one-shot PendingIntent and sent at once. Apps
                // targeting API 31 and up must set FLAG_IMMUTABLE or FLAG_MUTABLE here.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                pendingIntent.send();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断应用是否已安装
     *
     * @param context     上下文
     * @param packageName 包名
     * @return 是否已安装
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        boolean result = false;
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, and the catch
            // turns that into false.
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            if (pi != null) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取APK包名
     *
     * @param context 上下文
     * @param apkPath APK路径
     * @return 包名
     */
    public static String getApkPackageName(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        // Parses the archive without installing it. An unreadable or non-APK path gives null info,
        // and the method then returns an empty string, never null.
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (info != null && info.applicationInfo != null) {
            info.applicationInfo.sourceDir = apkPath;
            info.applicationInfo.publicSourceDir = apkPath;
            return info.packageName;
        }
        return "";
    }
}
