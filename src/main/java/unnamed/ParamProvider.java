/*
 * Static facade over shared request parameters. Device, app and location values come from XMParam,
 * and account values come from AccountManager with the global context. The privacy-consent flag is
 * read from SpUtils. Nothing is cached here, so each call reads its source again.
 */
package unnamed;

import com.xm.xmcommon.XMParam;

import java.util.Map;

public class ParamProvider {

    // 公共参数
    public static String getDeviceId() {
        return XMParam.getDeviceId();
    }

    public static String getAccountId() {
        return AccountManager.getInstance(AppGlobals.getContext()).getAccid();
    }

    public static String getAppSubId() {
        return XMParam.getAppSubId();
    }

    public static String getCleanAppQid() {
        return XMParam.getCleanAppQid();
    }

    public static String getAppVer() {

        return XMParam.getAppVer();
    }

    public static String getDevice() {
        return XMParam.getDevice();
    }

    public static String getProvince() {
        return XMParam.getProvince();
    }

    public static String getCity() {
        return XMParam.getCity();
    }

    public static String getDistrict() {
        return XMParam.getDistrict();
    }

    public static String getNetwork() {
        return XMParam.getNetwork();
    }

    public static Map<String, String> getAppCommonParamMap() {
        // Adds support_wxs = "1" to the map XMParam returns, so that map must accept put.
        Map<String, String> map = XMParam.getAppCommonParamMap();
        map.put("support_wxs", "1");
        return map;
    }

    public static Map<String, String> getSecondAppCommonParamMap() {
        return XMParam.getSecondAppCommonParamMap();
    }

    public static Map<String, String> getRiskControlAppCommonMap() {
        return XMParam.getRiskControlAppCommonMap();
    }

    public static String getSmDeviceId() {
        return XMParam.getSmDeviceId();
    }

    public static String getInstallTimeForRiskControl() {
        return XMParam.getInstallTimeForRiskControl();
    }

    public static String getAppInfo() {
        return XMParam.getAppInfo();
    }

    public static String getLoginToken() {
        return AccountManager.getInstance(AppGlobals.getContext()).getLoginToken();
    }

    public static String getAccount() {
        return AccountManager.getInstance(AppGlobals.getContext()).getAccount();
    }

    public static boolean isLoggedIn() {
        // DramaEventReporter checks this first; when it is false, no play, collect or like report
        // is posted or sent.
        return AccountManager.getInstance(AppGlobals.getContext()).isLoggedIn();
    }

    public static boolean isAppPrivacyPolicyAgreed() {
        // False until the key has been stored as true, so a fresh install counts as not agreed.
        return SpUtils.getBoolean("key_agree_app_privacy_policy", false);
    }

    public static String getNotifyEnabledFlag() {
        // "1" for a visitor login, otherwise "0".
        return AccountManager.getInstance(AppGlobals.getContext()).isVisitorLogin() ? "1" : "0";
    }

    public static String getShareInstallInviteCode() {
        return XMParam.getShareInstallInviteCode();
    }

    public static String getShareInstallFrom() {
        return XMParam.getShareInstallFrom();
    }

}
