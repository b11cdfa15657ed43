// Stand-in for the ad SDK init that the drama-content SDK needs first.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public final class TTAdSdk {
    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    /** Answers on the main thread: fails when no app id was configured, as the SDK does. */
    public static void init(Context context, final TTAdConfig adConfig, final InitCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (context == null || adConfig == null || TextUtils.isEmpty(adConfig.appId)) {
                if (callback != null) callback.fail(4000, "appId is empty");
                return;
            }
            if (callback != null) callback.success();
        });
    }
}
