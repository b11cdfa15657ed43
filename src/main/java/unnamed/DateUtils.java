/*
 * Turns millisecond timestamps and second counts into display text, and tells whether a timestamp
 * falls on the current calendar day; each method is static and keeps no state between calls.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting on the device's time zone.
 */
public class DateUtils {
    public static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * A countdown in seconds as "mm:ss", or "HH:mm:ss" from one hour up.
     */
    public static String formatTime(int seconds) {
        // A negative count shows as zero.
        int s = Math.max(0, seconds);
        if (s >= 3600) {
            // Hours are not capped and %02d is only a minimum width, so 3725 gives 01:02:05 and
            // 360000 gives 100:00:00; below an hour, 125 gives 02:05.
            return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s % 3600 / 60, s % 60);
        }
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    public static boolean isToday(long millis) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        // Matching both year and day-of-year on the default calendar means the same date.
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
    }
}
