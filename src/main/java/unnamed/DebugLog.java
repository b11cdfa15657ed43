/*
 * Writes debug log lines only when AppGlobals reported debuggable at the time this class loaded.
 */
package unnamed;

import android.util.Log;

/**
 * 调试日志工具类
 */
public class DebugLog {

    /**
     * Read once at class load, so a later AppGlobals.setDebuggable call does not change it.
     */
    private static boolean enabled = AppGlobals.isDebuggable();

    /**
     * 输出调试日志
     */
    public static void debug(String tag, String msg) {
        if (enabled) {
            // An empty tag drops the line. A message that StringUtils treats as empty is logged as
            // an empty string.
            if (StringUtils.isEmpty(tag)) {
                return;
            }
            if (StringUtils.isEmpty(msg)) {
                msg = "";
            }
            Log.d(tag, msg);
        }
    }

    /**
     * 输出调试日志(无校验)
     */
    public static void debugUnchecked(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }
}
