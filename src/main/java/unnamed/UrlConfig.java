package unnamed;

import com.melnodex.zhuiju.R;
import android.content.Context;
import android.content.res.Resources;

public class UrlConfig {
    public static String serviceAgreementH5Url;
    public static String privacyPolicyH5Url;
    public static String sdkInfoListH5Url;
    public static String aboutUsH5Url;
    public static String logoutH5Url;
    public static String vipOpenH5Url;
    public static String customerServiceH5Url;

    public static String toponLogBaseUrl;

    public static String userBaseUrl;

    public static String cloudBaseUrl;

    public static String pollingBaseUrl;

    public static String activityBaseUrl;

    public static String dramaBaseUrl;
    public static String dramaLogBaseUrl;

    public static String vipMemberBaseUrl;

    public static String errorLogBaseUrl;


    /**
     * Reused scratch buffer for the prefix helpers; each call clears it first, and toString
     * returns a new String, so earlier results are not affected by later calls.
     */
    private static StringBuffer urlBuffer = new StringBuffer();
    public static void init(Context context, boolean isTestUrl){
        Resources resources = context.getResources();
        loadProductionUrls(resources);
        if(isTestUrl){
            loadTestUrls(resources);
        }
    }

    private static void loadProductionUrls(Resources resources){
        serviceAgreementH5Url = resources.getString(R.string.service_agreement_h5_url);
        privacyPolicyH5Url = resources.getString(R.string.privacy_policy_h5_url);
        sdkInfoListH5Url = resources.getString(R.string.sdk_info_list_h5_url);
        aboutUsH5Url = resources.getString(R.string.about_us_h5_url);
        logoutH5Url = resources.getString(R.string.logout_h5_url);
        vipOpenH5Url = resources.getString(R.string.vip_open_h5_url);
        customerServiceH5Url = resources.getString(R.string.customer_service_h5_url);

        toponLogBaseUrl = toProductionUrl(resources.getString(R.string.topon_log_url));
        userBaseUrl = toProductionUrl(resources.getString(R.string.user_url));
        cloudBaseUrl = toProductionUrl(resources.getString(R.string.cloud_url));
        pollingBaseUrl = toProductionUrl(resources.getString(R.string.polling_url));
        activityBaseUrl = toProductionUrl(resources.getString(R.string.activity_url));
        dramaBaseUrl = toProductionUrl(resources.getString(R.string.drama_url));
        dramaLogBaseUrl = toProductionUrl(resources.getString(R.string.drama_log_url));
        vipMemberBaseUrl = toProductionUrl(resources.getString(R.string.vip_member_url));
        errorLogBaseUrl = toProductionUrl(resources.getString(R.string.error_log_url));
    }

    private static void loadTestUrls(Resources resources){
        // H5 pages have dedicated test resources, unlike the base URLs, which reuse the production
        // resource names.
        serviceAgreementH5Url = resources.getString(R.string.service_agreement_h5_url_test);
        privacyPolicyH5Url = resources.getString(R.string.privacy_policy_h5_url_test);
        sdkInfoListH5Url = resources.getString(R.string.sdk_info_list_h5_url_test);
        aboutUsH5Url = resources.getString(R.string.about_us_h5_url_test);
        logoutH5Url = resources.getString(R.string.logout_h5_url_test);
        vipOpenH5Url = resources.getString(R.string.vip_open_h5_url_test);
        customerServiceH5Url = resources.getString(R.string.customer_service_h5_url_test);

        // Same resource as in loadProductionUrls; only the prefix differs.
        toponLogBaseUrl = toTestUrl(resources.getString(R.string.topon_log_url));
        userBaseUrl = toTestUrl(resources.getString(R.string.user_url));
        cloudBaseUrl = toTestUrl(resources.getString(R.string.cloud_url));
        pollingBaseUrl = toTestUrl(resources.getString(R.string.polling_url));
        activityBaseUrl = toTestUrl(resources.getString(R.string.activity_url));
        dramaBaseUrl = toTestUrl(resources.getString(R.string.drama_url));
        dramaLogBaseUrl = toTestUrl(resources.getString(R.string.drama_log_url));
        vipMemberBaseUrl = toTestUrl(resources.getString(R.string.vip_member_url));
        errorLogBaseUrl = toTestUrl(resources.getString(R.string.error_log_url));
    }

    private static String toTestUrl(String url){
        urlBuffer.delete(0, urlBuffer.length());
        urlBuffer.append("http://test-");
        urlBuffer.append(url);
        return urlBuffer.toString();
    }

    private static String toProductionUrl(String url){
        urlBuffer.delete(0, urlBuffer.length());
        urlBuffer.append("https://");
        urlBuffer.append(url);
        return urlBuffer.toString();
    }
}
