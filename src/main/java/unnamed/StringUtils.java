/*
 * Numeric parsing trims the text and then falls back step by step, from integer to decimal parsing
 * and finally to a default; null text lands in the default through the caught exception.
 */
package unnamed;

import android.text.TextUtils;

/**
 * Null-safe string checks and lenient number parsing: text that is not a number gives the default.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        return TextUtils.isEmpty(s);
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !TextUtils.isEmpty(s);
    }

    public static int parseInt(String s) {
        try {
            // Text such as "12.7" fails here and goes on to parseLong, which truncates it to 12
            // before the cast to int.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return (int) parseLong(s);
        }
    }

    public static long parseLong(String s) {
        return parseLongOrDefault(s, 0);
    }

    public static long parseLongOrDefault(String s, long def) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            try {
                // The double fallback also accepts forms such as "1e3", which gives 1000, and
                // truncates toward zero, so "-2.9" gives -2.
                return (long) Double.parseDouble(s.trim());
            } catch (Exception e2) {
                return def;
            }
        }
    }

    public static float toFloat(String s) {
        try {
            // Null, blank or non-numeric text gives 0f.
            return Float.parseFloat(s.trim());
        } catch (Exception e) {
            return 0f;
        }
    }
}
