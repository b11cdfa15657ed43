/*
 * Launches a WeChat mini program through the WeChat SDK API. It returns false when the activity or
 * id is missing, when no API is available or when WeChat is not installed; otherwise it returns
 * what sendReq reports.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * Opens a WeChat mini program by its original id ("gh_...") at the given path.
 */
public class SmallProgramLauncher {

    public static boolean launch(Activity activity, String path, String originalId) {
        if (activity == null || TextUtils.isEmpty(originalId)) {
            return false;
        }
        IWXAPI api = WxManager.getInstance(activity).getApi();
        if (api == null || !api.isWXAppInstalled()) {
            return false;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = originalId;
        req.path = path;
        // Always targets the release build of the mini program.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        return api.sendReq(req);
    }
}
