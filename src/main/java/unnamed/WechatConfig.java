/*
 * Holds an app id and app secret read from string resources by loadWechatConfig; both are empty
 * strings until it runs.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;

import com.melnodex.zhuiju.R;

public class WechatConfig {
    public static String appId = "";
    public static String appSecret = "";

    public static void loadWechatConfig(Context context) {
        Resources resources = context.getResources();
        appId = resources.getString(R.string.wx_app_id);
        appSecret = resources.getString(R.string.wx_app_secret);
    }
}
