/*
 * Resolves the install channel once per process. A value cached in SpUtils comes first, then
 * HumeSDK, then TurboHelper. A non-empty result from either SDK is stored so later launches skip
 * the SDK reads. The result, null included, is kept in static fields behind a synchronized getter.
 */
package unnamed;

import android.content.Context;

import com.bytedance.hume.readapk.HumeSDK;
import com.kwai.monitor.payload.TurboHelper;

public class ChannelHelper {

    /**
     * Set after the first lookup even when no channel was found, so an empty result is not retried
     * until the process restarts.
     */
    private static boolean channelLoaded;
    private static String channel;

    // 优先读取缓存的渠道号，没有时再从 SDK 读取并缓存
    public synchronized static String getChannel(Context context) {
        if (channelLoaded) {
            return channel;
        }
        channel = SpUtils.getString("key_third_subpackage_channel", null);
        if (StringUtils.isEmpty(channel)) {
            channel = readChannelFromApk(context);
            if (StringUtils.isEmpty(channel)) {
                channel = readChannelFromTurbo(context);
            }
            if (!StringUtils.isEmpty(channel)) {
                SpUtils.putString("key_third_subpackage_channel", channel);
            }
        }
        channelLoaded = true;
        return channel;
    }

    // 读取字节 hume 渠道号
    private static String readChannelFromApk(Context context) {
        // Any Throwable from the SDK, such as a missing class, becomes null so the next source is
        // tried.
        try {
            return HumeSDK.getChannel(context);
        } catch (Throwable th) {
        }
        return null;
    }


    // 读取快手 TurboHelper 渠道号
    private static String readChannelFromTurbo(Context context) {
        try {
            return TurboHelper.getChannel(context);
        } catch (Throwable th) {
        }
        return null;
    }

}
