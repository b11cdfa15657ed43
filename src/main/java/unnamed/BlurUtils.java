/*
 * Turns blur and dim behind a window on or off by setting or clearing their window flags, then
 * writes the attributes back.
 */
package unnamed;

import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public class BlurUtils {
    private static final int BLUR_RADIUS = 25;

    /**
     * Blurs what is behind the window (where the platform can) and dims it or not.
     */
    public static void applyBlur(Window window, boolean enabled, boolean dimmed) {
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        // The blur radius needs API 31 (S). Below that, or when disabled, the blur flag is cleared
        // so an earlier blur does not linger.
        if (enabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            window.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
            params.setBlurBehindRadius(BLUR_RADIUS);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        }
        if (dimmed) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        // Writes the attributes back so the radius change takes effect.
        window.setAttributes(params);
    }
}
