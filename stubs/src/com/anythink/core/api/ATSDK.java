// Stand-in for the AnyThink (TopOn) SDK's ATSDK: initialisation with the app id and key.
package com.anythink.core.api;

import android.content.Context;
import android.text.TextUtils;

public final class ATSDK {
    private static String appId, appKey;

    public static void init(Context context, String appId, String appKey) {
        ATSDK.appId = appId;
        ATSDK.appKey = appKey;
    }

    /** Null once init had an app id and key; else the error every load fails with, as the SDK does. */
    public static AdError initError() {
        return TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey) ? new AdError("2002", "SDK not initialized: appId / appKey missing") : null;
    }
}
