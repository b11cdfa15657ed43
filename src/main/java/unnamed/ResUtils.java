/*
 * Looks up strings, formatted strings, drawables and colors by resource id through the context
 * held in AppGlobals, so AppGlobals.setContext must run first. An unknown id makes Resources throw
 * NotFoundException.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

public class ResUtils {

    public static String getString(@StringRes int resId) {
        return AppGlobals.getContext().getResources().getString(resId);
    }

    public static String getFormattedString(@StringRes int resId, Object... formatArgs) {
        // formatArgs fill the format specifiers of the string resource, as String.format would.
        return AppGlobals.getContext().getResources().getString(resId, formatArgs);
    }

    public static Drawable getDrawable(@DrawableRes int resId) {
        return AppGlobals.getContext().getResources().getDrawable(resId);
    }

    public static int getColor(@ColorRes int resId) {
        return AppGlobals.getContext().getResources().getColor(resId);
    }

}
