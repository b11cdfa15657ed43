/*
 * Keeps a static list of live activities fed by lifecycle callbacks. Creation and each resume move
 * an activity to the end, and destruction removes it, so the end holds the most recently resumed
 * activity. init must be called with the Application before the queries see anything, and later
 * calls do nothing.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Live activities in the order they last came to the front; the last one is the top activity.
 */
public class ActivityTracker {
    /**
     * Copy-on-write, so the loop in isActive iterates a snapshot that concurrent adds and removes
     * cannot break.
     */
    private static final List<Activity> ACTIVITIES = new CopyOnWriteArrayList<>();
    private static boolean registered;

    public static synchronized void init(Application application) {
        // Only the first call registers the callbacks.
        if (registered) {
            return;
        }
        registered = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                toFront(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                toFront(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ACTIVITIES.remove(activity);
            }
        });
    }

    private static void toFront(Activity activity) {
        // Removing first keeps each activity in the list once; for example, [A, B] becomes [B, A]
        // when A resumes.
        ACTIVITIES.remove(activity);
        ACTIVITIES.add(activity);
    }

    public static Activity getCurrentActivity() {
        int size = ACTIVITIES.size();
        // Null before any activity is created or after all have been destroyed.
        return size == 0 ? null : ACTIVITIES.get(size - 1);
    }

    public static boolean isTopActivity(Activity activity) {
        return activity != null && activity == getCurrentActivity();
    }

    /**
     * Whether an activity of the class with this canonical name is alive and not finishing.
     */
    public static boolean isActive(String canonicalName) {
        for (Activity activity : ACTIVITIES) {
            // Activities that are finishing but not yet destroyed are still listed, so they are
            // skipped here.
            if (activity.getClass().getCanonicalName().equals(canonicalName) && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }
}
