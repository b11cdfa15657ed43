/*
 * Collects push-report fields through chained setters, then toMap lays them out under fixed report
 * keys. Each field starts as the literal text "null", not a null reference. An empty or null
 * argument leaves a field unchanged, so unset values appear as that text.
 */
package unnamed;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class PushReportBuilder {

    private String pushSwitch = "null";
    private String platform = "null";
    private String pushTime = "null";
    private String pushId = "null";
    private String pushTag = "null";
    private String pushUrl = "null";
    private String pushUrlType = "null";
    private String pushType = "null";

    public PushReportBuilder setPushSwitch(String pushSwitch) {
        // TextUtils.isEmpty treats null and "" alike, so setPushSwitch("") keeps "null"; every
        // setter uses the same guard.
        if (!TextUtils.isEmpty(pushSwitch)) {
            this.pushSwitch = pushSwitch;
        }
        return this;
    }

    public PushReportBuilder setPushTime(String pushTime) {
        if (!TextUtils.isEmpty(pushTime)) {
            this.pushTime = pushTime;
        }
        return this;
    }

    public PushReportBuilder setPushId(String pushId) {
        if (!TextUtils.isEmpty(pushId)) {
            this.pushId = pushId;
        }
        return this;
    }

    public PushReportBuilder setPushTag(String pushTag) {
        if (!TextUtils.isEmpty(pushTag)) {
            this.pushTag = pushTag;
        }
        return this;
    }

    public PushReportBuilder setPushUrl(String pushUrl) {
        if (!TextUtils.isEmpty(pushUrl)) {
            this.pushUrl = pushUrl;
        }
        return this;
    }

    public PushReportBuilder setPushUrlType(String pushUrlType) {
        if (!TextUtils.isEmpty(pushUrlType)) {
            this.pushUrlType = pushUrlType;
        }
        return this;
    }

    /**
     * E.g. new PushReportBuilder().setPushId("7").setPushType("") leaves pushId as "7" and
     * pushType as "null".
     */
    public PushReportBuilder setPushType(String pushType) {
        if (!TextUtils.isEmpty(pushType)) {
            this.pushType = pushType;
        }
        return this;
    }

    /**
     * Builds the map with the report keys ispush, platform, pushtime and so on; platform
     * always keeps its default.
     */
    public void toMap() {
        Map<String, String> mPushReportMap = new HashMap<>();
        mPushReportMap.put("ispush", pushSwitch);
        mPushReportMap.put("platform", platform);
        mPushReportMap.put("pushtime", pushTime);
        mPushReportMap.put("pushid", pushId);
        mPushReportMap.put("pushtag", pushTag);
        mPushReportMap.put("pushurl", pushUrl);
        mPushReportMap.put("pushurltype", pushUrlType);
        mPushReportMap.put("pushtype", pushType);
    }
}
