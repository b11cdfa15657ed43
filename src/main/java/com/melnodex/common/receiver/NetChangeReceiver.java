package com.melnodex.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import unnamed.EventBus;

/**
 * Posts AccountEvent 1 on every connectivity change (the wifi-only update download and H5's
 * networkChange listen for it).
 */
public class NetChangeReceiver extends BroadcastReceiver {

    private static NetChangeReceiver receiver;

    public static synchronized void register(Context context) {
        if (receiver == null) {
            receiver = new NetChangeReceiver();
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The sticky broadcast handed over at registration is the current state, not a change.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) && !isInitialStickyBroadcast()) {
            EventBus.getInstance().post(1);
        }
    }
}
