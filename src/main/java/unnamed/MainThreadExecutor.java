package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * The main-thread handler.
 */
public class MainThreadExecutor {
    private static Handler handler;

    public static synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /**
     * Runs at once when already on the main thread, else posts.
     */
    public static void execute(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            getHandler().post(runnable);
        }
    }
}
