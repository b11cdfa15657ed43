// Stand-in for the AnyThink (TopOn) SDK's ATSplashAd: scenario entry, and a splash that loads a fill and plays to its end in the container.
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ATSplashAd {
    static final double ECPM = 15.0;
    private static final Map<String, String> SCENARIOS = new ConcurrentHashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final String placementId;
    private final ATSplashAdListener listener;
    private ATAdInfo loaded;

    public ATSplashAd(Context context, String placementId, ATSplashAdListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    /** Records that the user entered scenarioId for placementId; the next ad infos carry it. */
    public static void entryAdScenario(String placementId, String scenarioId) {
        if (placementId != null && scenarioId != null) SCENARIOS.put(placementId, scenarioId);
    }

    public static String scenarioOf(String placementId) {
        String s = placementId == null ? null : SCENARIOS.get(placementId);
        return s == null ? "" : s;
    }

    public void loadAd() {
        MAIN.post(() -> {
            AdError error = ATSDK.initError();
            if (error == null && (placementId == null || placementId.isEmpty())) error = new AdError("4001", "placement id is empty");
            if (error != null) {
                if (listener != null) listener.onNoAdError(error);
                return;
            }
            loaded = new ATAdInfo(placementId, "Splash", ECPM, null);
            if (listener != null) listener.onAdLoaded(false);
        });
    }

    public ATAdStatusInfo checkAdStatus() { return new ATAdStatusInfo(loaded); }

    /** Puts the ad into the container and plays it to its end: show, then dismiss (the ad view leaves the container). */
    public void show(Activity activity, final ViewGroup container) {
        if (loaded == null || container == null) {
            MAIN.post(() -> { if (listener != null) listener.onNoAdError(new AdError("4004", "no ad ready")); });
            return;
        }
        final ATAdInfo info = loaded;
        loaded = null;
        final TextView adView = new TextView(container.getContext());
        adView.setText("AD " + placementId);
        adView.setGravity(Gravity.CENTER);
        adView.setBackgroundColor(Color.BLACK);
        adView.setTextColor(Color.WHITE);
        container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        MAIN.post(() -> {
            if (listener != null) listener.onAdShow(info);
            container.removeView(adView);
            if (listener != null) listener.onAdDismiss(info);
        });
    }
}
