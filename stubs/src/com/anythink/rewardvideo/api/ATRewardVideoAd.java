// Stand-in for the AnyThink (TopOn) SDK's ATRewardVideoAd: loads a fill (none once a test says so), plays it to the end at once.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;

import java.util.HashMap;
import java.util.Map;

public class ATRewardVideoAd {
    /**
     * Every ad info from this stub carries this fixed eCPM, where the real SDK reports the price
     * of the network that filled the ad.
     */
    static final double ECPM = 30.0;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final String placementId;
    private ATRewardVideoListener listener;
    private Map<String, Object> localExtra = new HashMap<>();
    private ATAdInfo loaded;
    private static boolean fill = true;

    /** Test hook: whether the next loads fill. */
    public static void setFill(boolean fill) { ATRewardVideoAd.fill = fill; }

    public ATRewardVideoAd(Context context, String placementId) { this.placementId = placementId; }

    public void setAdListener(ATRewardVideoListener listener) { this.listener = listener; }

    /**
     * The map is stored but never read in this stub, while the real SDK passes local extras on
     * with the load.
     */
    public void setLocalExtra(Map<String, Object> extra) { localExtra = extra; }

    public void load() {
        MAIN.post(() -> {
            AdError notInit = ATSDK.initError();
            if (notInit != null) { if (listener != null) listener.onRewardedVideoAdFailed(notInit); return; }
            if (placementId == null || placementId.isEmpty()) {
                if (listener != null) listener.onRewardedVideoAdFailed(new AdError("4001", "placement id is empty"));
                return;
            }
            if (!fill) { if (listener != null) listener.onRewardedVideoAdFailed(new AdError("4001", "no fill")); return; }
            loaded = new ATAdInfo(placementId, "RewardedVideo", ECPM, null);
            if (listener != null) listener.onRewardedVideoAdLoaded();
        });
    }

    public boolean isAdReady() { return loaded != null; }

    public ATAdStatusInfo checkAdStatus() { return new ATAdStatusInfo(loaded); }

    public void show(Activity activity) { show(activity, null); }

    /** Plays the loaded ad to its end: play start, reward, play end, close. */
    public void show(Activity activity, String scenario) {
        final ATRewardVideoListener l = listener;
        if (loaded == null) {
            MAIN.post(() -> { if (l != null) l.onRewardedVideoAdPlayFailed(new AdError("4004", "no ad ready"), null); });
            return;
        }
        final ATAdInfo info = new ATAdInfo(placementId, "RewardedVideo", ECPM, scenario);
        loaded = null;
        MAIN.post(() -> {
            if (l == null) return;
            l.onRewardedVideoAdPlayStart(info);
            l.onReward(info);
            l.onRewardedVideoAdPlayEnd(info);
            l.onRewardedVideoAdClosed(info);
        });
    }
}
