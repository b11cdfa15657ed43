// Stand-in for Tencent Bugly's CrashReport: keeps the app id, debug flag and strategy it was given.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    public static volatile String appId;
    public static volatile boolean debug;
    public static volatile UserStrategy userStrategy;

    /**
     * This stub only stores its arguments; Bugly's initCrashReport also starts capturing and
     * uploading crashes.
     */
    public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy) {
        CrashReport.appId = appId;
        CrashReport.debug = debug;
        CrashReport.userStrategy = strategy;
    }

    public static class UserStrategy {
        public String appChannel, appVersion, deviceID, deviceModel;

        public UserStrategy(Context context) {}

        public void setAppChannel(String v) { appChannel = v; }
        public void setAppVersion(String v) { appVersion = v; }
        public void setDeviceID(String v) { deviceID = v; }
        public void setDeviceModel(String v) { deviceModel = v; }
    }
}
