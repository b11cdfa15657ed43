/*
 * Shows text or a string resource through ThreadSafeToast with the global context. Long and
 * custom-duration toasts use the round style; the short resource toast uses the oval one.
 */
package unnamed;

import android.widget.Toast;

public class ToastHelper {

    public static void showLongToast(String tips) {
        ThreadSafeToast.showToast(AppGlobals.getContext(), tips, Toast.LENGTH_LONG);
    }

    public static void showLongToastRes(int resId) {
        String tips = ResUtils.getString(resId);
        ThreadSafeToast.showToast(AppGlobals.getContext(), tips, Toast.LENGTH_LONG);
    }

    public static void showToastWithDuration(int resId,int duration) {
        String tips = ResUtils.getString(resId);
        ThreadSafeToast.showToast(AppGlobals.getContext(), tips, duration);
    }

    public static void showShortToastRes(int resId) {
        String tips = ResUtils.getString(resId);
        ThreadSafeToast.showOvalToast(AppGlobals.getContext(), tips, Toast.LENGTH_SHORT);
    }

}
