/*
 * SharedPreferences keys that PollingConfigParser writes, plus getters that read them back with
 * defaults for when the server has sent no value.
 */
package unnamed;

public class PollingSettings {
    public static final String SHARED_PREF_THEATRE_TAB_SWITCH = "polling_theatre_tab_switch";
    public static final String SHARED_PREF_SHORT_VIDEO_TAB_SWITCH = "polling_short_video_tab_switch";
    public static final String SHARED_PREF_COLD_OPEN_JUMP_TAB = "polling_cold_open_jump_tab";
    /**
     * 全局竞价的开关
     */
    public static final String SHARED_PREF_GLOBAL_AD_BIDDING = "polling_global_ad_bidding";
    //付费弹窗会员锁
    public static final String SHARED_PREF_UNLOCK_DIALOG_VIP_ITEM_SHOW = "polling_unlock_dialog_vip_item_show_onoff";
    //广告位开关

    public static final String SHARED_PREF_AD_POSITION_ON_OFF = "polling_ad_position_onoff";

    /**
     * 带有倒计时的 插屏关闭广告 开关
     */
    public static final String SHARED_PREF_AD_CLOSE_WITH_COUNTDOWN_ONOFF = "polling_ad_close_with_countdown_show_onoff";

    /**
     * 返回冷启动的标签
     */
    public static String getColdOpenJumpTab() {
        // Returns an empty string when no jump tab has been stored.
        return SpUtils.getString(SHARED_PREF_COLD_OPEN_JUMP_TAB, "");
    }

    public static boolean isTheatreTabSwitchOn() {
        // The theatre tab defaults to on, while the other switches default to off.
        return SpUtils.getBoolean(SHARED_PREF_THEATRE_TAB_SWITCH, true);
    }

    public static boolean isShortVideoTabSwitchOn() {
        return SpUtils.getBoolean(SHARED_PREF_SHORT_VIDEO_TAB_SWITCH, false);
    }

    public static boolean isGlobalAdBiddingOn() {
        return SpUtils.getBoolean(SHARED_PREF_GLOBAL_AD_BIDDING, false);
    }

    public static boolean isAdCloseWithCountdownOn() {
        return SpUtils.getBoolean(SHARED_PREF_AD_CLOSE_WITH_COUNTDOWN_ONOFF, false);
    }
}
