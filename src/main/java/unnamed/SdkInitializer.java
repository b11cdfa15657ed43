/*
 * Starts the ad SDK and then the drama SDK, in that order: init configures TTAdSdk, and only when
 * its init reports success does startSdk initialize and start DPSdk. Callers needing the start
 * result register through addStartListener. Those registered before the answer are called on the
 * main thread and then dropped; those registering afterwards are answered at once from the stored
 * result. isSdkStarted asks DPSdk directly rather than using the stored flag.
 */
package unnamed;

import android.app.Application;
import android.util.Log;

import com.bytedance.sdk.dp.DPSdk;
import com.bytedance.sdk.dp.DPSdkConfig;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.melnodex.zhuiju.R;

import java.util.concurrent.CopyOnWriteArrayList;

public class SdkInitializer {
    /**
     * Copy-on-write, so a listener added while the posted runnable iterates does not make the loop
     * throw.
     */
    private static final CopyOnWriteArrayList<DPSdk.StartListener> startListeners = new CopyOnWriteArrayList<>();
    /** The start answer (null until DPSdk.start has answered), for listeners added later. */
    private static volatile String startMessage;
    private static volatile boolean startSuccess;

    public static void init(final Application application) {
        TTAdSdk.init(application.getApplicationContext(),
                new TTAdConfig.Builder().appId(ResUtils.getString(com.melnodex.zhuiju.R.string.dq))
                        .useTextureView(true)
                        .appName(ResUtils.getString(R.string.app_name))
                        .titleBarTheme(1)
                        .allowShowNotify(true)
                        .debug(false)
                        .directDownloadNetworkType(4)
                        .supportMultiProcess(false)
                        .asyncInit(true)
                        .customController(new AdsCustomController())
                        .build(), new TTAdSdk.InitCallback() {
                    @Override
                    public void success() {
                        startSdk(application);
                    }

                    // On failure the drama SDK is not started and no start listener is called.
                    @Override
                    public void fail(int code, String message) {
                    }
                });
    }

    private static void startSdk(Application application) {
        DPSdkConfig config = new DPSdkConfig.Builder().debug(false).build();
        config.setPrivacyController(new PrivacyController());
        DPSdk.init(application, "SDK_Setting_5404446.json", config);
        DPSdk.start(new DPSdk.StartListener() {
            @Override
            public void onStartComplete(final boolean success, final String msg) {
                // Set before startMessage, whose volatile write then makes both values visible to
                // addStartListener.
                startSuccess = success;
                // String.valueOf turns a null msg into "null", so startMessage is non-null after
                // any answer.
                startMessage = String.valueOf(msg);
                // Nothing is posted when no listener is registered. A listener added after this
                // point is answered at once by addStartListener.
                if (!startListeners.isEmpty()) {
                    MainThreadExecutor.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            for(DPSdk.StartListener listener : startListeners) {
                                // Early listeners get the raw msg, possibly null, while late
                                // listeners get the stored text.
                                listener.onStartComplete(success, msg);
                            }
                            // Cleared after the loop so each early listener is called once.
                            startListeners.clear();
                        }
                    });
                }
                if (!success) {
                    Log.e("csjsdk", success + "__" + msg);
                }
            }
        });
    }

    /**
     * Null listeners are ignored. A listener added after the start has answered is answered at once.
     */
    public static void addStartListener(DPSdk.StartListener listener) {
        // Late listeners are called on the caller's thread, not posted to the main thread.
        if (listener != null && startMessage != null)
            listener.onStartComplete(startSuccess, startMessage);
        else if (listener != null)
            startListeners.add(listener);
    }

    public static boolean isSdkStarted() {
        return DPSdk.isStartSuccess();
    }
}
