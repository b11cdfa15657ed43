/*
 * Static holders for the application, a context, a debuggable flag and a channel string, shared
 * process-wide. Nothing sets them here, so each getter returns null or false until its setter
 * runs; later setter calls overwrite earlier values for every reader.
 */
package unnamed;

import android.app.Application;
import android.content.Context;

public class AppGlobals {
    private static Application application;
    private static Context context;
    private static boolean debuggable;
    private static String channel;

    public static Application getApplication() {
        return application;
    }

    public static void setApplication(Application application) {
        AppGlobals.application = application;
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        AppGlobals.context = context;
    }

    public static boolean isDebuggable() {
        return debuggable;
    }

    public static void setDebuggable(boolean debuggable) {
        AppGlobals.debuggable = debuggable;
    }

    public static String getChannel() {
        return channel;
    }

    public static void setChannel(String channel) {
        AppGlobals.channel = channel;
    }
}
