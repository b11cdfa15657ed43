/*
 * Shows a hot-start splash screen when the app comes back from the background. The shared
 * lifecycle callback records the elapsed-realtime time whenever a non-excluded activity goes to
 * the background. When such an activity returns to the foreground, it launches HotSplashActivity
 * if the activity is a BaseActivity that opts in and a background time has been recorded. The
 * splash is skipped while the keyguard is locked, when ads are switched off, or when the "openhot"
 * slot is blocked. All state is static, so a background event must come before any foreground
 * event can show the splash.
 */
package com.melnodex.business.welcome.splash;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.melnodex.business.ad.AdConfig;
import com.melnodex.business.app.base.BaseActivity;
import com.melnodex.business.app.base.lifecycle.ActivityLifecycleCallback;
import com.melnodex.business.welcome.HotSplashActivity;

import java.util.HashSet;
import java.util.Set;

import unnamed.AppSwitches;

/**
 * 实现后台返回切换时，热启动开屏提示。
 */
public class HotSplashController {
    /**
     * Matched against the simple class name only, so same-named classes in different packages are
     * treated alike. A listed activity neither records a background time nor triggers the splash.
     */
    private static final Set<String> excludedActivityNames;
    /**
     * Stays zero until the first background event in this process. Only its comparison with zero
     * is read in this class.
     */
    private static long backgroundTimestamp;


    public static ActivityLifecycleCallback lifecycleCallback = new ActivityLifecycleCallback() {
        @Override
        public void onLifecycleEvent() {
        }

        @Override
        public void onForeground(Activity activity) {
            if (isExcludedActivity(activity)) {
                return;
            }
            tryShowHotSplash(activity);
        }

        @Override
        public void onBackground(Activity activity) {
            if (isExcludedActivity(activity)) {
                return;
            }
            markBackgroundTime(activity);
        }
    };


    private static boolean isExcludedActivity(Activity activity) {
        String simpleName = activity.getClass().getSimpleName();
        return excludedActivityNames.contains(simpleName);
    }

    public static void tryShowHotSplash(Activity activity) {
        if (activity instanceof BaseActivity && ((BaseActivity) activity).supportsHotSplash()) {
            // A zero timestamp means no background event has been seen yet, so this foreground
            // event is the cold start and the normal splash applies.
            if (backgroundTimestamp == 0) {
                // 冷启动
                return;
            }
            showHotSplash(activity);
        }
    }

    public static void markBackgroundTime(Activity activity) {
        // elapsedRealtime counts time since boot, including sleep, and is not affected by
        // wall-clock changes.
        backgroundTimestamp = SystemClock.elapsedRealtime();
    }


    private static void showHotSplash(Activity activity) {
        if (isKeyguardLocked(activity.getApplicationContext())) {
            return;
        }
        if (!AppSwitches.instance.isAdEnabled()) {
            return;
        }
        if (AdConfig.instance.isBlocked("openhot")) {
            return;
        }
        // Launched from the returning activity, so the splash sits on top of it in the same task.
        activity.startActivity(new Intent(activity, HotSplashActivity.class));
        // Passing 0, 0 removes the transition animation, so the splash appears without a slide.
        activity.overridePendingTransition(0, 0);
    }


    /**
     * use KeyguardManager to know the screen is locked or not
     */
    private static boolean isKeyguardLocked(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // Returns true while the lock screen restricts input, so no splash is launched behind it.
        return keyguardManager.inKeyguardRestrictedInputMode();
    }



    static {
        excludedActivityNames = new HashSet<>();
    }
}
