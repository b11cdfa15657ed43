package unnamed;

import org.json.JSONArray;

/**
 * Switches the polling config sets. Ads, the splash and hot-splash slots among them, are on while
 * the last config listed ad positions (adv_onoff).
 */
public class AppSwitches {
    public static final AppSwitches instance = new AppSwitches();
    public static final Value expiredOpenScreen = new Value("polling_expired_open_screen");

    public boolean isAdEnabled() {
        try {
            return new JSONArray(SpUtils.getString(PollingSettings.SHARED_PREF_AD_POSITION_ON_OFF, "")).length() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A polled value kept in the preferences; safe to set from any thread.
     */
    public static final class Value {
        private final String key;

        Value(String key) {
            this.key = key;
        }

        public void setValue(String value) {
            SpUtils.putString(key, value);
        }
    }
}
