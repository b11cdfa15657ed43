/*
 * Reports whether the device is online and which kind of network is active, based on
 * ConnectivityManager's active NetworkInfo. Each query goes through activeInfo, so
 * isNetworkAvailable, isWifi and getNetworkType agree on what counts as connected.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * State of the active network.
 */
public class NetworkUtils {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;
    public static final int TYPE_OTHER = 3;

    private static NetworkInfo activeInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // An active network that is not yet connected counts as no network.
        return info != null && info.isConnected() ? info : null;
    }

    public static boolean isNetworkAvailable(Context context) {
        return activeInfo(context) != null;
    }

    public static boolean isWifi(Context context) {
        return getNetworkType(context) == TYPE_WIFI;
    }

    /**
     * TYPE_NONE when offline, TYPE_WIFI, TYPE_MOBILE for cellular data, else TYPE_OTHER.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeInfo(context);
        if (info == null) {
            return TYPE_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return TYPE_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return TYPE_MOBILE;
            // Any other transport, such as ethernet or Bluetooth, falls into TYPE_OTHER.
            default:
                return TYPE_OTHER;
        }
    }
}
