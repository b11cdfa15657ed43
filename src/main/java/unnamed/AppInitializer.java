/*
 * Runs application startup in two stages. initBasic runs on every init call and wires base setup,
 * the SDK pre-init, lifecycle tracking and toast handling. initOnce runs the consent-gated work
 * (crash reporting, ads, full SDK init, receivers, push) at most once per process, guarded by the
 * initialized flag. initOnce is public and returns early until the privacy policy is agreed, so it
 * can be called again after the user consents. A shared lifecycle callback starts a local drama
 * reminder service when the app goes to the background and stops it when the app returns.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.bumptech.glide.request.target.ViewTarget;
import com.melnodex.business.ad.AdInitializer;
import com.melnodex.business.ad.report.AdReportBuilder;
import com.melnodex.business.app.base.AppState;
import com.melnodex.business.app.base.lifecycle.ActivityLifecycleCallback;
import com.melnodex.business.dramacontent.common.bean.DramaInfo;
import com.melnodex.business.dramacontent.common.manager.DramaDataManager;
import com.melnodex.business.push.AppPushIntentService;
import com.melnodex.business.welcome.WelcomeActivity;
import com.melnodex.business.welcome.splash.HotSplashController;
import com.melnodex.common.bean.LocalPushBean;
import com.melnodex.common.receiver.CustomAppInstalledReceiver;
import com.melnodex.common.receiver.NetChangeReceiver;
import com.melnodex.common.service.LocalPushNotifyService;
import com.melnodex.zhuiju.R;
import com.igexin.sdk.PushManager;

/**
 * 应用初始化管理器
 */
public class AppInitializer {

    /**
     * Set only as the last step of initOnce. If any earlier step throws, the flag stays false and
     * the next initOnce call repeats the whole sequence.
     */
    private static boolean initialized = false;

    /**
     * 初始化应用
     */
    public static void init(Application application) {
        initBasic(application);
        initOnce(application);
    }

    private static void initBasic(Application application) {
        // Runs first because it fills AppGlobals, which later readers such as DensityUtils and
        // ResUtils take their context from.
        AppSetup.setup(application);

        XmSdkInitializer.initSdk(application);

        // Any exception from ViewTarget.setTagId is logged and startup goes on.
        try {
            ViewTarget.setTagId(R.id.et);
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppState.init(application);
        ActivityTracker.init(application);
        AppState.addListener(HotSplashController.lifecycleCallback);
        AppState.addListener(AdReportBuilder.lifecycleListener);

        ToastCompat.hookToastService();

        com.svga.svgaplayer.SVGAParser.Companion.shareParser().init(application.getApplicationContext());
    }

    /**
     * 初始化一次性任务(需用户同意隐私协议)
     */
    public static void initOnce(Application application) {
        // Nothing consent-gated runs before agreement. A later call after consent passes this
        // check and proceeds.
        if (!ParamProvider.isAppPrivacyPolicyAgreed()) {
            return;
        }

        if (initialized) {
            return;
        }

        AppSetup.handleFirstOpen();

        CrashReporter.initCrashReport(application);
        AdInitializer.init(application);
        // initSdk already ran its pre-init inside initBasic. This call adds the OAID callback and
        // completes the SDK init.
        XmSdkInitializer.initSdkAfterOaid();
        SdkInitializer.init(application);
        initReceivers(application);
        initPush(application);

        initialized = true;
    }

    /**
     * 初始化广播接收器
     */
    private static void initReceivers(Application application) {
        NetChangeReceiver.register(application.getApplicationContext());
        CustomAppInstalledReceiver.register(application);

        // checkCurrentState runs before addListener. An app already in the foreground at this
        // point gets its onForeground handling once, instead of waiting for the next transition.
        AppState.init(application);
        lifecycleCallback.checkCurrentState();
        AppState.addListener(lifecycleCallback);
    }

    /**
     * 初始化推送
     */
    private static void initPush(Context context) {
        PushManager.getInstance().initialize(context);
        PushManager.getInstance().registerPushIntentService(context, AppPushIntentService.class);
    }

    /**
     * 生命周期回调
     */
    private static ActivityLifecycleCallback lifecycleCallback = new ActivityLifecycleCallback() {
        // On return to the foreground, polling is refreshed and any running reminder service is
        // stopped. The welcome screen is left out of the service change.
        @Override
        public void onForeground(Activity activity) {
            PollingControl.refreshPolling();
            if (!(activity instanceof WelcomeActivity)) {
                scheduleDramaPush(activity, false);
            }
        }

        @Override
        public void onBackground(Activity activity) {
            AppRouter.nullText = "null";
            if (!(activity instanceof WelcomeActivity)) {
                scheduleDramaPush(activity, true);
            }
        }

        @Override
        public void checkCurrentState() {
            // getCurrentActivity may return null. scheduleDramaPush then returns at once, but
            // polling is still refreshed.
            if (AppState.isForeground()) {
                onForeground(ActivityTracker.getCurrentActivity());
            }
        }
    };

    /**
     * 调度剧集推送
     */
    private static void scheduleDramaPush(Activity activity, boolean startNotify) {
        if (activity == null) {
            return;
        }
        // The reminder takes the first drama found in this order: playing, then last played, then
        // hot, and preTitle follows that choice. Example: with nothing playing and a last-played
        // drama at index 12, the content becomes 上次观看至第12集.
        if (startNotify) {
            DramaInfo info = DramaDataManager.getInstance().getPlayingDrama();
            String preTitle = "刚刚";
            if (info == null) {
                info = DramaDataManager.getInstance().getLastPlayDrama();
                preTitle = "上次";
            }
            if (info == null) {
                info = DramaDataManager.getInstance().getHotDrama();
                preTitle = "推荐";
            }

            if (info != null) {
                String content = preTitle + "观看至第" + info.getIndex() + "集";
                LocalPushBean bean = new LocalPushBean();
                bean.setTitle(info.getTitle());
                bean.setContent(content);
                bean.setImg(info.getCoverImage());
                // gowhere 5 with the drama serialized into extra is the same pair that
                // PushClickHandler checks to rebuild a DramaInfo when a push is opened.
                bean.setGowhere(5);
                bean.setExtra(JsonUtils.toJson(info));
                // The service starts only when NotificationUtils reports status "1". An unknown
                // status ("-1") counts as disabled.
                if (NotificationUtils.isNotificationEnabled(activity)) {
                    LocalPushNotifyService.startService(activity, JsonUtils.toJson(bean));
                }
            }
        } else {
            LocalPushNotifyService.stopService(activity);
        }
    }
}
