/*
 * Small helpers for checking activity liveness, copying to the clipboard and detecting MIUI.
 */
package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

public class ActivityUtils {

    public static boolean isActivityDestroyed(Activity activity) {
        // A null activity counts as destroyed, so callers can use this as the single guard before
        // touching the UI.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * Puts the text on the clipboard; false when there is nothing to copy or no clipboard.
     */
    public static boolean copyToClipboard(Context context, String text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return false;
        }
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null) {
            return false;
        }
        // The clip label "text" only describes the clip; the content is the plain text.
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
        return true;
    }

    /**
     * MIUI sets the system property ro.miui.ui.version.name.
     */
    public static boolean isMiuiSystem() {
        try {
            // SystemProperties is not public API, so it is reached by reflection. Any failure,
            // such as the class or method being unavailable, reads as not MIUI.
            Object name = Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class).invoke(null, "ro.miui.ui.version.name");
            // A null or empty value means the property is unset.
            return !TextUtils.isEmpty((String) name);
        } catch (Exception e) {
            return false;
        }
    }
}
