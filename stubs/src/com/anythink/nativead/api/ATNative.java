// Stand-in for the AnyThink (TopOn) SDK's ATNative: requests a self-rendered native ad and hands it out once.
package com.anythink.nativead.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAd;

import java.util.HashMap;
import java.util.Map;

public class ATNative {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final String placementId;
    private ATNativeNetworkListener listener;
    private Map<String, Object> localExtra = new HashMap<>();
    private NativeAd cached;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setAdListener(ATNativeNetworkListener listener) { this.listener = listener; }

    /** Records the scenario for placementId; the stand-in keeps one record for every format (see ATSplashAd). */
    public static void entryAdScenario(String placementId, String scenarioId) {
        ATSplashAd.entryAdScenario(placementId, scenarioId);
    }
    public Map<String, Object> getLocalExtra() { return localExtra; }
    public void setLocalExtra(Map<String, Object> extra) { localExtra = extra; }

    public void makeAdRequest() {
        MAIN.post(() -> {
            AdError notInit = ATSDK.initError();
            if (notInit != null) { if (listener != null) listener.onNativeAdLoadFail(notInit); return; }
            if (placementId == null || placementId.isEmpty()) {
                if (listener != null) listener.onNativeAdLoadFail(new AdError("4001", "placement id is empty"));
                return;
            }
            cached = new NativeAd(new ATAdInfo(placementId, "Native", 10.0, null),
                    new ATNativeMaterial("Sample ad", "Native ad for " + placementId, "Learn more", "AnyThink"));
            if (listener != null) listener.onNativeAdLoaded();
        });
    }

    /** Takes the loaded ad out of the cache; null until a request has filled. */
    public NativeAd getNativeAd() { return getNativeAd(null); }

    public NativeAd getNativeAd(String scenario) {
        NativeAd ad = cached;
        cached = null;
        return ad;
    }
}
