/*
 * Endpoint addresses built by appending fixed paths or query strings to the UrlConfig fields. All
 * are static finals evaluated once when this class is first initialized, so UrlConfig.init must
 * have run before then; otherwise string concatenation turns each unset base into the text "null"
 * and that value is kept for the life of the process.
 */
package unnamed;

public class ApiUrls {
    // region H5
    public static final String serviceAgreementUrl = UrlConfig.serviceAgreementH5Url + "?isstatusbar=2&touming=0";
    /**
     * Same query string as the agreement, logout and customer-service pages; the about and
     * membership pages differ.
     */
    public static final String privacyPolicyUrl = UrlConfig.privacyPolicyH5Url + "?isstatusbar=2&touming=0";
    /**
     * Only this page carries a single flag instead of the status-bar pair.
     */
    public static final String aboutUsUrl = UrlConfig.aboutUsH5Url + "?isHideTitleBottomLine=1";
    public static final String logoutUrl = UrlConfig.logoutH5Url + "?isstatusbar=2&touming=0";
    /**
     * This page carries six flags, the most of any H5 address here.
     */
    public static final String vipOpenUrl = UrlConfig.vipOpenH5Url + "?isfullscreen=1&isstatusbar=1&touming=0&hidenavbar=1&hidestatusbar=2&forbidSlide=1";
    public static final String customerServiceUrl = UrlConfig.customerServiceH5Url + "?isstatusbar=2&touming=0";
    // endregion

    // region log
    public static final String toponLogUrl = UrlConfig.toponLogBaseUrl + "/topOnLog/sdkbatch";
    // endregion

    // region user
    public static final String sendSmsUrl = UrlConfig.userBaseUrl + "/login/send_sms/sendmessage";
    /**
     * All login and binding endpoints share userBaseUrl and differ only in path.
     */
    public static final String loginWithMessageUrl = UrlConfig.userBaseUrl + "/login/main_login/loginwithmessage";
    public static final String loginWithTokenUrl = UrlConfig.userBaseUrl + "/login/main_login/loginwithtoken";
    public static final String loginWithOtherAccountUrl = UrlConfig.userBaseUrl + "/login/main_login/loginwithotheraccount";
    /**
     * The visitor endpoints sit under a separate visitor_login path segment from the main_login
     * ones.
     */
    public static final String visitorLoginUrl = UrlConfig.userBaseUrl + "/login/visitor_login/login";
    /**
     * Both binding calls use the account_api segment.
     */
    public static final String bindMobileUrl = UrlConfig.userBaseUrl + "/login/account_api/bind_mobile";
    public static final String bindOtherUrl = UrlConfig.userBaseUrl + "/login/account_api/bind_other";
    public static final String loginNameUserTypeExistUrl = UrlConfig.userBaseUrl + "/login/visitor_login/loginname_usertype_is_exist";
    // endregion

    // region cloud

    public static final String appUpdateUrl = UrlConfig.cloudBaseUrl + "/update/androidupdate/android";
    /**
     * Both cloud endpoints, update and config, are built on cloudBaseUrl.
     */
    public static final String floorEcpmConfigUrl = UrlConfig.cloudBaseUrl + "/config/floor_ecpm_conf/index";
    // endregion

    // region polling
    public static final String pollingConfigUrl = UrlConfig.pollingBaseUrl + "/app-control/polling.config";
    // endregion

    // region activity
    public static final String freshRewardIndexUrl = UrlConfig.activityBaseUrl + "/activity/freshreward_v2/index";
    /**
     * Shares activityBaseUrl with the sign-in endpoints below but uses a different path tree.
     */
    public static final String markRewardUrl = UrlConfig.activityBaseUrl + "/activity/freshreward_v2/mark_reward";
    // endregion

    // region drama
    public static final String hotListUrl = UrlConfig.dramaBaseUrl + "/index/get_hot_list";
    /**
     * Most drama endpoints use the index path segment under dramaBaseUrl; the exceptions are noted
     * where they occur.
     */
    public static final String classifyListUrl = UrlConfig.dramaBaseUrl + "/index/get_classify_list";
    public static final String collectionUrl = UrlConfig.dramaBaseUrl + "/index/collection";
    public static final String markLikeLogUrl = UrlConfig.dramaBaseUrl + "/index/mark_like_log";
    public static final String markWatchLogUrl = UrlConfig.dramaBaseUrl + "/index/mark_watch_log";
    public static final String recordedUrl = UrlConfig.dramaBaseUrl + "/index/recorded";
    public static final String collectionListUrl = UrlConfig.dramaBaseUrl + "/index/collection_list";
    public static final String likeListUrl = UrlConfig.dramaBaseUrl + "/index/like_list";
    public static final String rankListUrl = UrlConfig.dramaBaseUrl + "/index/get_rank_list";
    public static final String batchGetLcwUrl = UrlConfig.dramaBaseUrl + "/index/batch_get_lcw";
    public static final String dramaInfosUrl = UrlConfig.dramaBaseUrl + "/index/get_drama_infos";
    public static final String dramaConfigUrl = UrlConfig.dramaBaseUrl + "/index/drama_config";
    public static final String unlockEpisodeUrl = UrlConfig.dramaBaseUrl + "/index/unlock_episode";
    public static final String dramaIdForChannelUrl = UrlConfig.dramaBaseUrl + "/index/dramaid_for_channel";
    /**
     * Unlike its neighbours this one is built on dramaLogBaseUrl, not dramaBaseUrl.
     */
    public static final String dramaOperateLogUrl = UrlConfig.dramaLogBaseUrl + "/gamefunction_logs/drama/operatelog";
    public static final String hotTabListUrl = UrlConfig.dramaBaseUrl + "/index/get_hot_tab_list_v2";
    /**
     * Uses the index_wxs segment, as does dramaListUrl.
     */
    public static final String episodeUrl = UrlConfig.dramaBaseUrl + "/index_wxs/get_episode_url";
    public static final String searchUrl = UrlConfig.dramaBaseUrl + "/index/search";
    public static final String dramaListUrl = UrlConfig.dramaBaseUrl + "/index_wxs/drama_list";
    //endregion

    // region vipmember
    public static final String userInfoUrl = UrlConfig.vipMemberBaseUrl + "/member/user_info";
    // endregion

    // region sign今日签到
    public static final String signIndexUrl = UrlConfig.activityBaseUrl + "/sign/index/index";
    /**
     * Sign-in endpoints are built on activityBaseUrl, the same base as the reward endpoints,
     * rather than on a base of their own.
     */
    public static final String signUrl = UrlConfig.activityBaseUrl + "/sign/index/sign";
    // endregion

    public static final String markOfflineDramaUrl = UrlConfig.dramaBaseUrl + "/index/mark_offline_drama";

    // region errorlog
    public static final String errorLogUrl = UrlConfig.errorLogBaseUrl + "/gamefunction_logs/qtzb/errorlog";
    // endregion
}
