// Stand-in for the drama-content SDK entry point: init, start, widget factory.
package com.bytedance.sdk.dp;

import android.content.Context;
import android.text.TextUtils;

public final class DPSdk {
    private static Context context;
    private static String settingFile;
    private static boolean started;
    private static final IDPWidgetFactory FACTORY = new DPWidgetFactoryImpl();

    public interface StartListener {
        void onStartComplete(boolean isSuccess, String message);
    }

    public static void init(Context ctx, String setting, DPSdkConfig config) {
        context = ctx.getApplicationContext();
        settingFile = setting;
    }

    /** Answers on the main thread, to every listener passed in, also after an earlier start. */
    public static void start(final StartListener listener) {
        DPWidgetFactoryImpl.MAIN.post(() -> {
            String error = context == null || TextUtils.isEmpty(settingFile) ? "sdk not init"
                    : DPWidgetFactoryImpl.catalogue().isEmpty() ? "catalogue empty" : null;
            started = error == null;
            if (listener != null) listener.onStartComplete(started, started ? "success" : error);
        });
    }

    public static boolean isStartSuccess() {
        return started;
    }

    public static IDPWidgetFactory factory() {
        return FACTORY;
    }

    static Context context() {
        return context;
    }
}
