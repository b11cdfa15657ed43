/*
 * Helpers over the app's cache directory. getDirSize walks a tree summing file lengths, formatSize
 * turns a byte count into a short string with one decimal, and deleteRecursively empties a
 * directory depth-first while leaving the directory itself.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * The app's cache directory: size, clearing, and WebView databases.
 */
public class CacheUtils {

    public static File getCacheDir() {
        return AppGlobals.getContext().getCacheDir();
    }

    public static long getDirSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // listFiles returns null for an unreadable directory, which then adds nothing.
        if (children != null) {
            for (File child : children) {
                size += getDirSize(child);
            }
        }
        return size;
    }

    /**
     * E.g. 512B, 3.4K, 12.5M, 1.2G.
     */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        String[] units = {"K", "M", "G", "T"};
        double size = bytes / 1024.0;
        int unit = 0;
        // Divides until the value is below 1024 or the unit is T; for example, 3,500,000 bytes is
        // 3417.97K, then 3.3M.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // Locale.US keeps the decimal separator a dot whatever the device locale.
        return String.format(Locale.US, "%.1f%s", size, units[unit]);
    }

    /**
     * Deletes what the directory holds; the directory itself stays.
     */
    public static void deleteRecursively(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Each child is emptied first, since deleting a non-empty directory fails.
            deleteRecursively(child);
            child.delete();
        }
    }

    public static boolean deleteDatabase(Context context, String name) {
        return context.deleteDatabase(name);
    }
}
