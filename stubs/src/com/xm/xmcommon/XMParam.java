// Stand-in for the common SDK's XMParam: device and app parameters read from the Android context and the app's config.
package com.xm.xmcommon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.xm.xmcommon.interfaces.IXMCustomParams;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class XMParam {
    static final String KEY_INVITE_CODE = "share_install_invite_code", KEY_INVITE_FROM = "share_install_from";

    private static Context context() { return XMCommonManager.getInstance().getApplication(); }

    private static XMCommonConfig config() { return XMCommonManager.getInstance().getConfig(); }

    static SharedPreferences prefs() { return context().getSharedPreferences("xm_common", Context.MODE_PRIVATE); }

    private static String orEmpty(String s) { return s == null ? "" : s; }

    private static PackageInfo packageInfo() {
        try {
            return context().getPackageManager().getPackageInfo(context().getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    /** ANDROID_ID when there is one, else an id made once and kept. */
    @SuppressLint("HardwareIds")
    public static synchronized String getDeviceId() {
        String id = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) return id;
        id = prefs().getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs().edit().putString("device_id", id).apply();
        }
        return id;
    }

    public static String getAppSubId() { return orEmpty(config().getAppTypeId()); }

    /** The app qid without its sub-channel suffix ("qid_sub" gives "qid"). */
    public static String getCleanAppQid() {
        String qid = orEmpty(config().getAppQid());
        int i = qid.indexOf('_');
        return i > 0 ? qid.substring(0, i) : qid;
    }

    public static String getAppVer() {
        PackageInfo info = packageInfo();
        return info == null ? "" : orEmpty(info.versionName);
    }

    public static String getDevice() { return orEmpty(Build.MODEL); }

    /** No location source is available to the stand-in, so the region is unknown. */
    public static String getProvince() { return ""; }
    public static String getCity() { return ""; }
    public static String getDistrict() { return ""; }

    @SuppressWarnings("deprecation")
    public static String getNetwork() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
        if (ni == null || !ni.isConnected()) return "none";
        return ni.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    /** The ShuMei device SDK is not present, so there is no ShuMei id. */
    public static String getSmDeviceId() { return ""; }

    public static String getInstallTimeForRiskControl() {
        PackageInfo info = packageInfo();
        return info == null ? "" : String.valueOf(info.firstInstallTime);
    }

    public static String getAppInfo() { return context().getPackageName() + "|" + getAppVer(); }

    public static String getShareInstallInviteCode() { return prefs().getString(KEY_INVITE_CODE, ""); }

    public static String getShareInstallFrom() { return prefs().getString(KEY_INVITE_FROM, ""); }

    /** App, device and user params sent with every request (a new mutable map each call). */
    public static Map<String, String> getAppCommonParamMap() {
        Map<String, String> m = new HashMap<>();
        m.put("deviceid", getDeviceId());
        m.put("apptypeid", getAppSubId());
        m.put("appqid", orEmpty(config().getAppQid()));
        m.put("appcqid", getCleanAppQid());
        m.put("appsmallver", orEmpty(config().getSmallVer()));
        m.put("appver", getAppVer());
        m.put("os", "Android");
        m.put("osversion", Build.VERSION.RELEASE);
        m.put("device", getDevice());
        m.put("network", getNetwork());
        m.put("province", getProvince());
        m.put("city", getCity());
        IXMCustomParams p = config().getCustomParams();
        if (p != null) {
            m.put("accid", orEmpty(p.getAccid()));
            m.put("muid", orEmpty(p.getMuid()));
            m.put("lt", orEmpty(p.getLoginToken()));
        }
        return m;
    }

    /** User params (the second common set sent with logins). */
    public static Map<String, String> getSecondAppCommonParamMap() {
        Map<String, String> m = new HashMap<>();
        IXMCustomParams p = config().getCustomParams();
        if (p == null) return m;
        m.put("platformid", orEmpty(p.getPlatformId()));
        m.put("mobile", orEmpty(p.getMobile()));
        m.put("sex", orEmpty(p.getSex()));
        m.put("birthday", orEmpty(p.getBirthday()));
        m.put("regtime", orEmpty(p.getRegisterTime()));
        m.put("usertype", orEmpty(p.getUserType()));
        m.put("isvisitor", p.isVisitor() ? "1" : "0");
        Map<String, String> extra = p.getExtraUserInfoMap();
        if (extra != null) m.putAll(extra);
        return m;
    }

    /** Device-risk params. */
    public static Map<String, String> getRiskControlAppCommonMap() {
        Map<String, String> m = new HashMap<>();
        m.put("smdeviceid", getSmDeviceId());
        m.put("installtime", getInstallTimeForRiskControl());
        m.put("appinfo", getAppInfo());
        m.put("sharecode", getShareInstallInviteCode());
        m.put("sharefrom", getShareInstallFrom());
        return m;
    }
}
