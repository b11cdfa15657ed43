package unnamed;

import android.app.Activity;
import android.view.WindowManager;

public class WindowUtils {

    /**
     * How the window makes room for the soft keyboard: pan over it, or resize above it.
     */
    public static void setKeyboardAdjust(Activity activity, boolean pan) {
        activity.getWindow().setSoftInputMode(pan
                ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
