/*
 * Parses the polling config JSON, stores feature switches and ad settings through SpUtils and
 * AppSwitches, and returns a PollingConfigInfo that carries only the polling interval. Each switch
 * value is itself a JSON string holding an object with an "onoff" field. Some keys reset to false
 * or empty when missing, while the tab switches and the jump tab keep their earlier stored values.
 * If the top-level JSON fails to parse, or any step throws, processing stops there, event 12 is
 * not posted, and the returned info keeps its defaults.
 */
package unnamed;

import com.melnodex.business.ad.AdConfig;
import com.melnodex.business.polling.bean.PollingConfigInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用于解析轮询所获取的各类Json并进行相关配置处理
 */
public class PollingConfigParser {


    public PollingConfigInfo parse(String response) {
        PollingConfigInfo configInfo = new PollingConfigInfo();
        try {
            JSONObject json = new JSONObject(response);
            if (json.has("polling_interval")) {
                // The default of 300 applies only when the key is present but can't be read as an
                // int.
                configInfo.setPolling_interval(json.optInt("polling_interval", 300));
            }

            if (json.has("theatre_tab_switch")) {
                SpUtils.putBoolean(PollingSettings.SHARED_PREF_THEATRE_TAB_SWITCH, parseOnOff(json.optString("theatre_tab_switch")));
            }

            if (json.has("shortvideo_tab_switch")) {
                SpUtils.putBoolean(PollingSettings.SHARED_PREF_SHORT_VIDEO_TAB_SWITCH, parseOnOff(json.optString("shortvideo_tab_switch")));
            }

            if (json.has("expired_open_screen")) {
                String expired = json.optString("expired_open_screen");
                AppSwitches.expiredOpenScreen.setValue(expired);
            }


            if (json.has("cold_open_jump_tab")) {
                saveColdOpenJumpTab(json.optString("cold_open_jump_tab"));
            }
            // A missing key turns bidding, the VIP unlock item and the ad positions off, so the
            // server can disable them by leaving the key out.
            if (json.has("global_price_competition")) {
                SpUtils.putBoolean(PollingSettings.SHARED_PREF_GLOBAL_AD_BIDDING, parseOnOff(json.optString("global_price_competition")));
            } else {
                SpUtils.putBoolean(PollingSettings.SHARED_PREF_GLOBAL_AD_BIDDING, false);
            }
            //付费弹窗会员锁
            if (json.has("all_jump_member_dialog")) {
                SpUtils.putBoolean(PollingSettings.SHARED_PREF_UNLOCK_DIALOG_VIP_ITEM_SHOW, parseOnOff(json.optString("all_jump_member_dialog")));
            } else {
                SpUtils.putBoolean(PollingSettings.SHARED_PREF_UNLOCK_DIALOG_VIP_ITEM_SHOW, false);
            }

            if (json.has("adv_onoff")) {
                // The raw text is saved, and the same value, read as a JSON array, is applied to
                // AdConfig.
                SpUtils.putString(PollingSettings.SHARED_PREF_AD_POSITION_ON_OFF, json.optString("adv_onoff"));
                AdConfig.instance.applyAdPositions(json.optJSONArray("adv_onoff"));
            } else {
                SpUtils.putString(PollingSettings.SHARED_PREF_AD_POSITION_ON_OFF, "");
                AdConfig.instance.disable();
            }

            // Reached only if no earlier step threw, so listeners hear of a config change only
            // after a full pass.
            EventBus.getInstance().post(12);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return configInfo;
    }


    /**
     * Stores only the first element's jump_tab; an empty or invalid array leaves the previous
     * value in place.
     */
    private static void saveColdOpenJumpTab(String coldOpenParams) {
        try {
            JSONArray jsonArray = new JSONArray(coldOpenParams);
            if (jsonArray.length() > 0) {
                JSONObject jsonObject = jsonArray.optJSONObject(0);
                SpUtils.putString(PollingSettings.SHARED_PREF_COLD_OPEN_JUMP_TAB, jsonObject.optString("jump_tab"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For example, "{\"onoff\":true}" gives true; a missing key, a non-object value or unparsable
     * text gives false.
     */
    private static boolean parseOnOff(String jsonStr) {
        boolean result = false;
        try {
            JSONObject json = new JSONObject(jsonStr);
            if (json.has("onoff")) {
                result = json.optBoolean("onoff");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
