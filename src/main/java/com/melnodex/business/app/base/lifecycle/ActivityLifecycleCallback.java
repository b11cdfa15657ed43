package com.melnodex.business.app.base.lifecycle;

import android.app.Activity;

/**
 * App-wide activity lifecycle listener, registered with AppState.addListener. Every method has a
 * default, so each listener implements only the events it needs.
 */
public interface ActivityLifecycleCallback {
    /** Any activity started or stopped. */
    default void onLifecycleEvent() {}

    default void onActivityStarted(Activity activity) {}

    default void onActivityStopped(Activity activity) {}

    /** The app came to the foreground: the first activity started. */
    default void onForeground(Activity activity) {}

    /** The app went to the background: the last activity stopped. */
    default void onBackground(Activity activity) {}

    /** Lets a listener added late catch up with the current state. */
    default void checkCurrentState() {}
}
