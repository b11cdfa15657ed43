// Stand-in for the AnyThink (TopOn) SDK's ATAdInfo: facts of one filled ad.
package com.anythink.core.api;

import com.anythink.splashad.api.ATSplashAd;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Network, segment and channel fields are fixed here (firm id 0, empty channel, empty ext map),
 * unlike the SDK, which reports them from the served ad.
 */
public class ATAdInfo {
    private final String placementId, format, scenarioId, showId = UUID.randomUUID().toString();
    private final double ecpm;

    /** A fill for placementId; a null scenario falls back to the one entered for the placement. */
    public ATAdInfo(String placementId, String format, double ecpm, String scenarioId) {
        this.placementId = placementId;
        this.format = format;
        this.ecpm = ecpm;
        this.scenarioId = scenarioId != null ? scenarioId : ATSplashAd.scenarioOf(placementId);
    }

    public double getEcpm() { return ecpm; }
    public String getAdsourceId() { return placementId + "_source"; }
    public int getAdsourceIndex() { return 0; }
    public int isHeaderBiddingAdsource() { return 0; }
    public String getShowId() { return showId; }
    public Double getPublisherRevenue() { return ecpm / 1000; }
    public String getCurrency() { return "CNY"; }
    public String getCountry() { return "CN"; }
    public String getTopOnPlacementId() { return placementId; }
    public String getTopOnAdFormat() { return format; }
    public String getEcpmPrecision() { return "exact"; }
    public String getAdNetworkType() { return "Network"; }
    public int getNetworkFirmId() { return 0; }
    public String getNetworkPlacementId() { return placementId; }
    public int getEcpmLevel() { return 1; }
    public int getSegmentId() { return 0; }
    public String getScenarioId() { return scenarioId; }
    public String getScenarioRewardName() { return ""; }
    public int getScenarioRewardNumber() { return 0; }
    public String getChannel() { return ""; }
    public String getSubChannel() { return ""; }
    public String getCustomRule() { return ""; }
    public int getABTestId() { return 0; }
    public Map<String, Object> getExtInfoMap() { return new HashMap<>(); }
}
