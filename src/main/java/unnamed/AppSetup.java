/*
 * Sets global application state before other code reads it: AppGlobals first, then URL and WeChat
 * configuration, and finally turns parameter encryption off. handleFirstOpen does nothing before
 * privacy consent. After consent it reads and clears a stored first-open flag and passes it to
 * FeatureGate.
 */
package unnamed;

import android.app.Application;
import android.content.Context;

/**
 * 应用设置管理器
 */
public class AppSetup {

    /**
     * 设置应用基础配置
     */
    public static void setup(Application application) {
        Context context = application.getApplicationContext();

        setupLibraries(application, context);

        UrlConfig.init(context, false);
        WechatConfig.loadWechatConfig(context);

        ParamEncoder.setEncryptEnabled(false);
    }

    /**
     * 设置基础库
     */
    private static void setupLibraries(Application application, Context context) {
        AppGlobals.setDebuggable(false);
        AppGlobals.setApplication(application);
        AppGlobals.setContext(context);
        AppGlobals.setChannel("com.melnodex.zhuiju");
    }

    /**
     * 处理首次打开逻辑
     */
    public static void handleFirstOpen() {
        if(!ParamProvider.isAppPrivacyPolicyAgreed()) {
            return;
        }

        // Defaults to true when absent, so the first consented launch yields true and stores
        // false, and every later launch yields false.
        boolean isFirstOpen = SpUtils.getBoolean("is_app_first_open", Boolean.valueOf(true));
        if(isFirstOpen) {
            SpUtils.putBoolean("is_app_first_open", Boolean.valueOf(false));
        }
        FeatureGate.setFirstOpen(isFirstOpen);
    }
}
