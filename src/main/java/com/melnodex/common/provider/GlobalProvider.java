/*
 * Exposes one private SharedPreferences file as a ContentProvider so that any component, in any
 * process, reads and writes the same string key/value pairs. Static helpers build the provider URI
 * from the package name and call the ContentResolver. Reads go through query, which returns a
 * one-row MatrixCursor. Writes go through insert, update or delete, which commit synchronously.
 * Keys come from the projection, the ContentValues or the "key" URI parameter, and a value may
 * also come from the "value" URI parameter.
 */
package com.melnodex.common.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Iterator;

public class GlobalProvider extends ContentProvider {

    private final String keyColumn = "key";
    private final String valueColumn = "value";

    private final String preferencesName = "global_lebu";

    private SharedPreferences preferences;

    /**
     * Cached once for the process; the authority is the package name plus
     * ".custom.global.provider".
     */
    private static Uri baseUri = null;

    public GlobalProvider() {
    }

    public static Uri putValue(Context context, String key, String value) {
        ContentValues values = new ContentValues(1);
        values.put(key, value);
        return insert(context, values);
    }

    public static Uri insert(Context context, ContentValues values) {
        return context.getContentResolver().insert(getBaseUri(context), values);
    }

    /**
     * Passes the key as the projection, so the batch branch of query answers with one column. For
     * example, if "token" is unset, the row holds null, getString(0) is null, and the default
     * value is returned.
     */
    public static String getValue(Context context, String key, String defaultValue) {
        Cursor query = query(context, key);
        String value;
        // Also covers a cursor with no row. An empty stored string is treated like a missing one.
        if (!query.moveToNext() || TextUtils.isEmpty(value = query.getString(0))) {
            value = defaultValue;
        }
        query.close();
        return value;
    }

    public static Cursor query(Context context, String... keys) {
        return context.getContentResolver().query(getBaseUri(context), keys, null, null, null);
    }

    private static Uri getBaseUri(Context context) {
        if (baseUri == null) {
            baseUri = Uri.parse("content://" + context.getPackageName() + ".custom.global.provider");
        }
        return baseUri;
    }

    @Override
    public boolean onCreate() {
        preferences = getContext().getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        // Warms the static URI cache while a Context is at hand.
        getBaseUri(getContext());
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        int keySize = projection == null ? 0 : projection.length;
        // Each requested key becomes one column of a single row. Missing keys yield null cells
        // rather than absent columns.
        if (keySize > 0) { //批量查询
            String[] values = new String[keySize];
            for (int i = 0; i < keySize; i++) {
                values[i] = readPreference(projection[i], null);
            }
            return buildCursor(projection, values);
        } else { // 单一查询
            String key = uri.getQueryParameter(keyColumn);
            // With no "key" parameter the lookup is skipped, and the cursor has no rows.
            String value = TextUtils.isEmpty(key) ? null : readPreference(key, null);
            return buildSingleRowCursor(key, value);
        }
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        // ContentValues take priority; URI parameters are used only when none are given. The
        // method always returns null.
        if (values != null && values.size() > 0) {
            saveValues(values);
        } else {
            String key = uri.getQueryParameter(keyColumn);
            String value = uri.getQueryParameter(valueColumn);
            if (!TextUtils.isEmpty(key)) {
                savePreference(key, value);
            }
        }
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        // The selection string is used as the key itself, not as a SQL clause.
        String key = selection != null ? selection : uri.getQueryParameter(keyColumn);
        if (!TextUtils.isEmpty(key)) {
            removePreference(key);
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        // Reports the number of entries passed in, or 1 or 0 for the URI-parameter form.
        if (values != null && values.size() > 0) {
            saveValues(values);
            return values.size();
        } else {
            String key = uri.getQueryParameter(keyColumn);
            String value = uri.getQueryParameter(valueColumn);
            if (!TextUtils.isEmpty(key)) {
                savePreference(key, value);
                return 1;
            } else {
                return 0;
            }
        }

    }

    private Cursor buildSingleRowCursor(String key, String value) {
        MatrixCursor matrixCursor = new MatrixCursor(new String[]{key}, 1);
        // An empty value leaves the cursor with zero rows, which callers see as "not found".
        if (!TextUtils.isEmpty(value)) {
            matrixCursor.addRow(new Object[]{value});
        }
        return matrixCursor;
    }

    private Cursor buildCursor(String[] keys, String[] values) {
        // Values are stored in a single row, in the same order as keys.
        MatrixCursor matrixCursor = new MatrixCursor(keys, 1);
        matrixCursor.addRow(values);
        return matrixCursor;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    private String readPreference(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }


    private void saveValues(ContentValues values) {
        Iterator<String> iterator = values.keySet().iterator();
        SharedPreferences.Editor editor = preferences.edit();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // getAsString turns non-string values into their string form before storing.
            String value = values.getAsString(key);
            if (!TextUtils.isEmpty(key)) {
                editor.putString(key, value);
            }
        }
        // One commit covers every key, so the batch is written together before the call returns.
        editor.commit();
    }

    private void savePreference(String key, String value) {
        if (!TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    private void removePreference(String key) {
        if (!TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(key);
            editor.commit();
        }
    }
}
