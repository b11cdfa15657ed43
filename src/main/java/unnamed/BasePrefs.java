/*
 * Base for named preference stores: a subclass names the file through getPrefsName, and string
 * reads and writes go to that private SharedPreferences file.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class BasePrefs {

    /**
     * Opened by getPrefs on first use and reused by every later call.
     */
    private SharedPreferences prefs;

    public boolean putString(String key, String val) {
        return getPrefs().edit().putString(key, val).commit();
    }

    public String getString(String key, String defVal) {
        return getPrefs().getString(key, defVal);
    }


    private SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = AppGlobals.getContext().getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
        }
        return prefs;
    }

    protected abstract String getPrefsName();
}
