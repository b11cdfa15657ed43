/*
 * Holds one process-wide handle to the WeChat open SDK API. It is created on the first getInstance
 * call and registered with the app id from WechatConfig.
 */
package unnamed;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信管理类
 */
public class WxManager {
    private static WxManager instance;
    private static IWXAPI wxApi;
    private Context context;

    public static WxManager getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context rather than the caller's, so the singleton holds no
            // Activity. Later calls ignore their context argument.
            instance = new WxManager(context.getApplicationContext());
        }
        return instance;
    }

    private WxManager(Context context) {
        this.context = context;
        registerApp();
    }

    /**
     * 注册微信应用
     */
    public void registerApp() {
        // WechatConfig.appId is read at this point, so loadWechatConfig, run in AppSetup.setup,
        // must come before the first getInstance. Calling registerApp again replaces the static
        // API object.
        wxApi = WXAPIFactory.createWXAPI(context, null);
        wxApi.registerApp(WechatConfig.appId);
    }

    /**
     * 判断微信是否安装
     */
    public boolean isWxAppInstalled() {
        return wxApi.isWXAppInstalled();
    }

    /**
     * 获取微信API
     */
    public IWXAPI getApi() {
        return wxApi;
    }
}
