// Stand-in for the common SDK's event logger: stat events, and onResume/onPause of a page id yield one "page,ms" event.
package com.xm.xmlog;

import android.os.SystemClock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class XMLogAgent {
    private static final Map<String, Long> RESUMED = new ConcurrentHashMap<>();

    public static void onEvent(String eventId, String label) { XMLogManager.getInstance().record(eventId + "," + label); }

    public static void onResume(String pageId) { RESUMED.put(pageId, SystemClock.elapsedRealtime()); }

    public static void onPause(String pageId) {
        Long start = RESUMED.remove(pageId);
        if (start != null) XMLogManager.getInstance().record(pageId + "," + (SystemClock.elapsedRealtime() - start));
    }
}
