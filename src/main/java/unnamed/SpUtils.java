/*
 * Static key-value helpers over one private SharedPreferences file, opened from the global context
 * on first use and reused. Every write uses commit, so it blocks until the value is stored.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtils {

    private static SharedPreferences prefs;

    /**
     * The Boolean argument is unboxed, so passing null throws NullPointerException.
     */
    public static void putBoolean(String key, Boolean val) {
        getPrefs().edit().putBoolean(key, val).commit();
    }

    public static boolean getBoolean(String key, Boolean defVal) {
        return getPrefs().getBoolean(key, defVal);
    }


    public static boolean putString(String key, String val) {
        // Only putString returns the commit result; the other writers drop it.
        return getPrefs().edit().putString(key, val).commit();
    }

    public static String getString(String key, String defVal) {
        return getPrefs().getString(key, defVal);
    }


    public static void putInt(String key, int val) {
        getPrefs().edit().putInt(key, val).commit();
    }

    public static int getInt(String key, int defVal) {
        return getPrefs().getInt(key, defVal);
    }

    public static void putLong(String key, long val) {
        getPrefs().edit().putLong(key, val).commit();
    }

    public static long getLong(String key, long defVal) {
        return getPrefs().getLong(key, defVal);
    }

    private static SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = AppGlobals.getContext().getSharedPreferences("duoduozj", Context.MODE_PRIVATE);
        }
        return prefs;
    }
}
