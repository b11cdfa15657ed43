/*
 * Initializes the XM common SDK in two phases that AppInitializer calls in order. initSdk runs
 * before privacy consent and only pre-initializes. Its config is built from resources, FeatureGate
 * values, the custom user parameters and a background executor. initSdkAfterOaid runs once consent
 * is given. It registers an OAID callback and then completes SDK and logging init, and the
 * callback schedules an auto login on the main thread.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import com.melnodex.zhuiju.R;
import com.xm.thirdsdk.ashum.ShuMeiParamConfig;
import com.xm.xmcommon.XMCommonConfig;
import com.xm.xmcommon.XMCommonManager;
import com.xm.xmcommon.interfaces.IOaidCallback;
import com.xm.xmcommon.manager.XMServiceManager;
import com.xm.xmlog.XMLogManager;

/**
 * SDK初始化管理器
 */
public class XmSdkInitializer {

    /**
     * 初始化SDK
     */
    public static void initSdk(Application application) {
        Context context = application.getApplicationContext();
        Resources resources = context.getResources();
        String appId = resources.getString(R.string.cs);

        ShuMeiParamConfig shuMeiConfig = new ShuMeiParamConfig();
        shuMeiConfig.setOrganization(resources.getString(R.string.j_));
        // The config's app id is this app's own package name.
        shuMeiConfig.setAppid(context.getPackageName());

        XmCustomParams customParams = new XmCustomParams();

        XMCommonConfig config = new XMCommonConfig.Builder()
                .setAppTypeId(appId)
                .setAppQid(FeatureGate.getAppChannel(context))
                .setSmallVer(FeatureGate.getSmallVer(context))
                .setTest(false)
                .setCustomParams(customParams)
                .setShuMeiParamConfig(shuMeiConfig)
                .setExecutorService(BackgroundExecutor.getExecutor())
                .build();
        // Only preInit happens here. The init calls in initSdkAfterOaid follow later, from
        // initOnce after consent.
        XMCommonManager.getInstance().preInit(application, config);
    }

    /**
     * 注册OAID回调并初始化SDK
     */
    public static void initSdkAfterOaid() {
        // 监听OAID获取回调，获取成功后延迟自动登录
        XMServiceManager.getInstance().addOaidCallback(new IOaidCallback() {
            @Override
            public void onFetchSuccess() {
                // Auto login is skipped when FeatureGate says so. Otherwise it is posted to the
                // main-thread handler and runs 100 ms later, not inside the callback itself.
                if (!FeatureGate.shouldSkipAutoLogin()) {
                    MainThreadExecutor.getHandler()
                            .postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    LoginSessionHelper.autoLogin();
                                }
                            }, 100L);
                }
            }
        });

        XMCommonManager.getInstance().init();
        XMLogManager.getInstance().init();
    }
}
