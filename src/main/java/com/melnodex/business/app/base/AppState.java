/*
 * Keeps a process-wide count of started activities and derives the foreground flag from it. It
 * fans each start and stop out to the registered listeners. init must run with the Application
 * before activity events arrive. Listeners get onLifecycleEvent, then the start or stop event,
 * then onForeground or onBackground when the flag flips. Each flip is posted on the EventBus after
 * all listeners have run.
 */
package com.melnodex.business.app.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.melnodex.business.app.base.lifecycle.ActivityLifecycleCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.AccountEvent;
import unnamed.EventBus;

/**
 * Tracks whether the app is in the foreground and tells the listeners about activity starts and
 * stops and about foreground / background changes (also posted as AccountEvent 4 with a Boolean).
 */
public final class AppState {

    /**
     * Copy-on-write lets a listener register during a dispatch loop without a
     * ConcurrentModificationException. That listener is not visited in the loop already running.
     */
    private static final List<ActivityLifecycleCallback> listeners =
            new CopyOnWriteArrayList<>();
    private static Application registered;
    private static int startedCount;
    private static boolean foreground;

    private AppState() {
    }

    public static synchronized void init(Application application) {
        // Calling init again with the same Application registers nothing, so events are not
        // delivered twice.
        if (registered == application) {
            return;
        }
        // A new Application (a new process; a new test under Robolectric) starts with no activity started.
        registered = application;
        startedCount = 0;
        foreground = false;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                startedCount++;
                // This is read before the flag is set, so only the first start after a background
                // period is a foreground change. For example, when A starts the count becomes 1
                // and onForeground fires; when B then starts the count becomes 2 and nothing
                // fires.
                boolean cameToFront = !foreground;
                foreground = true;
                for (ActivityLifecycleCallback l : listeners) {
                    l.onLifecycleEvent();
                    l.onActivityStarted(activity);
                    if (cameToFront) {
                        l.onForeground(activity);
                    }
                }
                if (cameToFront) {
                    postState(true);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The clamp keeps the count at zero when an activity stops whose start was not
                // counted, such as one started before init.
                startedCount = Math.max(0, startedCount - 1);
                // A configuration change restarts the activity at once: not a trip to the background.
                boolean wentBack = startedCount == 0 && foreground && !activity.isChangingConfigurations();
                if (wentBack) {
                    foreground = false;
                }
                for (ActivityLifecycleCallback l : listeners) {
                    l.onLifecycleEvent();
                    l.onActivityStopped(activity);
                    if (wentBack) {
                        l.onBackground(activity);
                    }
                }
                if (wentBack) {
                    postState(false);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static void addListener(ActivityLifecycleCallback listener) {
        // The contains check keeps one entry per equal listener.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static boolean isForeground() {
        return foreground;
    }

    private static void postState(boolean isForeground) {
        AccountEvent event = new AccountEvent();
        event.setPlatform(4);
        event.setData(isForeground);
        EventBus.getInstance().post(event);
    }
}
