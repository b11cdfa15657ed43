package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every value lives in the single "duoduozj" preferences file.
 */
public class SpUtils {

    private static SharedPreferences prefs;

    /**
     * A null Boolean throws NullPointerException when it is unboxed.
     */
    public static void putBoolean2(String key, Boolean val) {
        // commit() blocks until the write finishes.
        getPrefs().edit().putBoolean(key, val).commit();
    }

    /**
     * defVal must not be null, because it is unboxed.
     */
    public static boolean getBoolean2(String key, Boolean defVal) {
        return getPrefs().getBoolean(key, defVal);
    }


    public static boolean putString3(String key, String val) {
        return getPrefs().edit().putString(key, val).commit();
    }

    public static String getString3(String key, String defVal) {
        return getPrefs().getString(key, defVal);
    }


    public static void putInt2(String key, int val) {
        getPrefs().edit().putInt(key, val).commit();
    }

    public static int getInt2(String key, int defVal) {
        return getPrefs().getInt(key, defVal);
    }

    public static void putLong2(String key, long val) {
        getPrefs().edit().putLong(key, val).commit();
    }

    public static long getLong2(String key, long defVal) {
        return getPrefs().getLong(key, defVal);
    }

    private static SharedPreferences getPrefs() {
        if (prefs == null) {
            // Opened lazily, so AppGlobals must have a context before the first call.
            prefs = AppGlobals.getContext().getSharedPreferences("duoduozj", Context.MODE_PRIVATE);
        }
        return prefs;
    }
}
