package unnamed;

import android.widget.Toast;

/**
 * Short toasts use the oval style; the long and custom-duration ones use the round style.
 */
public class ToastHelper {

    public static void showLongToast(String tips) {
        ThreadSafeToast.showToast(AppGlobals.getContext(), tips, Toast.LENGTH_LONG);
    }

    public static void showLongToastRes(int s) {
        // The string is resolved on the calling thread; only the display moves to the main thread.
        String tips = ResUtils.getString(s);
        ThreadSafeToast.showToast(AppGlobals.getContext(), tips, Toast.LENGTH_LONG);
    }

    public static void showToastWithDuration(int s,int duration) {
        String tips = ResUtils.getString(s);
        ThreadSafeToast.showToast(AppGlobals.getContext(), tips, duration);
    }

    public static void showShortToastRes(int s) {
        String tips = ResUtils.getString(s);
        ThreadSafeToast.showOvalToast(AppGlobals.getContext(), tips, Toast.LENGTH_SHORT);
    }

}
