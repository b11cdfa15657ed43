// Stand-in for the Rangers AppLog SDK (instance per app id, event-verify switch).
package com.apm.applog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppLog {
    private static final Map<String, AppLog> INSTANCES = new ConcurrentHashMap<>();
    public volatile boolean eventVerifyEnabled;
    public volatile String eventVerifyUrl;

    public static AppLog getInstance(String appId) {
        return INSTANCES.computeIfAbsent(String.valueOf(appId), k -> new AppLog());
    }

    public void setRangersEventVerifyEnable(boolean enable, String url) {
        eventVerifyEnabled = enable;
        eventVerifyUrl = url;
    }
}
