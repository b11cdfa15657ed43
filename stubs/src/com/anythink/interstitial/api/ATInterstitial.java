// Stand-in for the AnyThink (TopOn) SDK's ATInterstitial: loads a fill (none once a test says so), plays it to the end at once.
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAd;

public class ATInterstitial {
    static final double ECPM = 20.0;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final String placementId;
    private ATInterstitialListener listener;
    private ATAdInfo loaded;
    private static boolean fill = true;

    /** Test hook: whether the next loads fill. */
    public static void setFill(boolean fill) { ATInterstitial.fill = fill; }

    public ATInterstitial(Context context, String placementId) { this.placementId = placementId; }

    /** Records the scenario for placementId; the stand-in keeps one record for every format (see ATSplashAd). */
    public static void entryAdScenario(String placementId, String scenarioId) {
        ATSplashAd.entryAdScenario(placementId, scenarioId);
    }

    public ATInterstitialListener getAdListener() { return listener; }

    public void setAdListener(ATInterstitialListener listener) { this.listener = listener; }

    public void load() {
        MAIN.post(() -> {
            AdError notInit = ATSDK.initError();
            if (notInit != null) { if (listener != null) listener.onInterstitialAdLoadFail(notInit); return; }
            if (placementId == null || placementId.isEmpty()) {
                if (listener != null) listener.onInterstitialAdLoadFail(new AdError("4001", "placement id is empty"));
                return;
            }
            if (!fill) { if (listener != null) listener.onInterstitialAdLoadFail(new AdError("4001", "no fill")); return; }
            loaded = new ATAdInfo(placementId, "Interstitial", ECPM, null);
            if (listener != null) listener.onInterstitialAdLoaded();
        });
    }

    public boolean isAdReady() { return loaded != null; }

    public ATAdStatusInfo checkAdStatus() { return new ATAdStatusInfo(loaded); }

    public void show(Activity activity) { show(activity, null); }

    /** Plays the loaded ad to its end: show, video start, video end, close. */
    public void show(Activity activity, String scenario) {
        final ATInterstitialListener l = listener;
        if (loaded == null) {
            MAIN.post(() -> { if (l != null) l.onInterstitialAdVideoError(new AdError("4004", "no ad ready")); });
            return;
        }
        final ATAdInfo info = new ATAdInfo(placementId, "Interstitial", ECPM, scenario);
        loaded = null;
        MAIN.post(() -> {
            if (l == null) return;
            l.onInterstitialAdShow(info);
            l.onInterstitialAdVideoStart(info);
            l.onInterstitialAdVideoEnd(info);
            l.onInterstitialAdClose(info);
        });
    }
}
