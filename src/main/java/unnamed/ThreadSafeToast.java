/*
 * Lets any thread show one of the CustomToast singletons. Calls on the main thread show at once;
 * calls from other threads are posted to a handler on the main looper. Any exception while
 * building or showing is printed, not thrown.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ThreadSafeToast {

    /**
     * Bound to the main looper when the class loads, whichever thread touches it first.
     */
    private final static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void showOvalToast(final Context context, final String msg, final int duration) {
        if (isMainThread()) {
            showOvalToastNow(context, msg, duration);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showOvalToastNow(context, msg, duration);
                }
            });
        }
    }

    public static void showToast(final Context context, final String msg, final int duration) {
        if (isMainThread()) {
            showToastNow(context, msg, duration);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showToastNow(context, msg, duration);
                }
            });
        }
    }

    private static void showOvalToastNow(Context context, String msg, int duration) {
        try {
            CustomToast.createOvalToast(context, msg, duration).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void showToastNow(Context context, String msg, int duration) {
        try {
            CustomToast.createRoundToast(context, msg, duration).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean isMainThread() {
        // Compares loopers; a thread with no looper gets null from myLooper and so counts as off
        // the main thread.
        return Looper.getMainLooper() == Looper.myLooper();
    }
}
