package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * Start-up facts: first open, channel and version for the SDKs.
 */
public class FeatureGate {
    private static volatile boolean firstOpen;

    public static void setFirstOpen(boolean isFirstOpen) {
        firstOpen = isFirstOpen;
    }

    public static boolean isFirstOpen() {
        return firstOpen;
    }

    public static boolean shouldSkipAutoLogin() {
        return AppConfig.loginDisabled;
    }

    /**
     * The sub-package channel, else the app's own channel.
     */
    public static String getAppChannel(Context context) {
        String channel = ChannelHelper.getChannel(context);
        return StringUtils.isEmpty(channel) ? AppGlobals.getChannel() : channel;
    }

    /**
     * The version code, as a string.
     */
    public static String getSmallVer(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return String.valueOf(info.versionCode);
        } catch (Exception e) {
            return "0";
        }
    }
}
