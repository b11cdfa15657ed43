/*
 * Persists one AccountInfo as a JSON string under a single key in a private SharedPreferences
 * file, using Gson in both directions.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.melnodex.business.app.account.bean.AccountInfo;
import com.google.gson.Gson;

public class AccountStorage {
    private static SharedPreferences prefs;
    private static final String ACCOUNT_SETTINGS = "zouduoduo_account";
    private static final String ACCOUNT = "account";

    public static void saveAccount(Context context, AccountInfo account) {
        // The preferences handle is cached statically on first use by either method, so only the
        // first context passed matters.
        if (prefs == null) {
            prefs = context.getSharedPreferences(ACCOUNT_SETTINGS, 0);
        }
        try {
            String accountString = new Gson().toJson(account);
            // commit writes synchronously on the calling thread; serialization or write errors are
            // printed and otherwise swallowed.
            prefs.edit().putString(ACCOUNT, accountString).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static AccountInfo loadAccount(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(ACCOUNT_SETTINGS, 0);
        }
        String details = prefs.getString(ACCOUNT, "");

        // An absent key, an empty string or JSON that fails to parse all give null.
        if (!TextUtils.isEmpty(details)) {
            try {
                return new Gson().fromJson(details, AccountInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
