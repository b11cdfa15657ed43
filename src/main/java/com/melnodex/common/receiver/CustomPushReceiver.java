/*
 * Routes the local notification's broadcasts by action. The close action removes the notification
 * and stops the service that keeps it. Every other action is handled as a tap.
 */
package com.melnodex.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melnodex.common.service.LocalPushNotifyService;

import unnamed.LocalPushNotifier;
import unnamed.PushClickHandler;

/**
 * The local push notification's broadcasts: "key_push_click" (tap, below P) and
 * "key_local_drama_notify_close" (the close button).
 */
public class CustomPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("key_local_drama_notify_close".equals(intent.getAction())) {
            LocalPushNotifier.getInstance().cancelNotification(LocalPushNotifyService.NOTIFICATION_ID);
            // Stopping the service also cancels the same notification id again in its onDestroy.
            LocalPushNotifyService.stopService(context);
        } else {
            // Any action other than close lands here, including an intent with no action.
            PushClickHandler.handlePushClick(context, intent);
        }
    }
}
