/*
 * Started service that posts the local notification from the JSON passed to startService and
 * cancels it when destroyed. Other code drives it only through the static startService and
 * stopService. Each start with non-empty JSON posts the notification again, and onDestroy always
 * cancels NOTIFICATION_ID.
 */
package com.melnodex.common.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import unnamed.LocalPushNotifier;

/**
 * Keeps the local "continue watching" notification while the app is in the background: started
 * with the LocalPushBean JSON, its stop removes the notification.
 */
public class LocalPushNotifyService extends Service {

    /** The id LocalPushNotifier posts under. */
    public static final int NOTIFICATION_ID = 150;
    private static final String KEY_PUSH_BEAN = "key_push_bean";

    public static void startService(Context context, String pushBeanJson) {
        Intent intent = new Intent(context, LocalPushNotifyService.class);
        intent.putExtra(KEY_PUSH_BEAN, pushBeanJson);
        context.startService(intent);
    }

    public static void stopService(Context context) {
        context.stopService(new Intent(context, LocalPushNotifyService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The null check covers a start delivered without an intent. A missing or empty extra
        // posts nothing but still leaves the service running.
        String json = intent == null ? null : intent.getStringExtra(KEY_PUSH_BEAN);
        if (!TextUtils.isEmpty(json)) {
            LocalPushNotifier.getInstance().showNotification(json);
        }
        // START_NOT_STICKY means that if the process is killed, the service is not recreated, so
        // the notification is not posted again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        LocalPushNotifier.getInstance().cancelNotification(NOTIFICATION_ID);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only ever started and stopped.
        return null;
    }
}
