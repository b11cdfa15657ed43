/*
 * Listens for package installs and replacements and passes the package name to the DownloadManager
 * singleton. register creates a single process-wide instance and registers it on the Application
 * context; later calls do nothing.
 */
package com.melnodex.common.receiver;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import unnamed.DownloadManager;

/**
 * Tells DownloadManager's listeners when a package gets installed.
 */
public class CustomAppInstalledReceiver extends BroadcastReceiver {

    private static CustomAppInstalledReceiver receiver;

    public static synchronized void register(Application application) {
        if (receiver == null) {
            receiver = new CustomAppInstalledReceiver();
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            // Package broadcasts carry a package: Uri, so without this scheme the filter would
            // match none of them.
            filter.addDataScheme("package");
            application.registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        if (data != null) {
            // The scheme-specific part is the bare package name; for example,
            // "package:com.example.app" gives "com.example.app".
            DownloadManager.getInstance().onPackageInstalled(data.getSchemeSpecificPart());
        }
    }
}
