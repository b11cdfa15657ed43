/*
 * Finds the name of the current process and checks whether it is the main process, meaning its
 * name equals the package name. getProcessName tries Application.getProcessName on API 28 and up.
 * Below that it tries ActivityThread by reflection, then the first line of /proc/<pid>/cmdline,
 * and finally the package name.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;

/**
 * 进程工具类
 */
public class ProcessUtils {

    /**
     * 获取进程名称
     *
     * @param context 上下文
     * @return 进程名称
     */
    public static String getProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On API 28 and up this return is final; the later fallbacks run only below API 28.
            return Application.getProcessName();
        } else {
            try {
                Class<?> clz = Class.forName("android.app.ActivityThread");
                // Calls currentProcessName from API 18 and currentPackageName below it. A
                // reflection failure moves on to the proc file.
                Method method = clz.getDeclaredMethod(Build.VERSION.SDK_INT >= 18 ? "currentProcessName" : "currentPackageName");
                return (String) method.invoke(null);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + android.os.Process.myPid() + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                // trim strips characters at or below U+0020 from both ends, including the NUL
                // bytes that cmdline uses to separate arguments.
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only if reading the proc file throws. Returning the package name makes
        // isMainProcess true in that case.
        return context.getPackageName();
    }

    /**
     * 检查是否为主进程
     *
     * @param context 上下文
     * @return 是否为主进程
     */
    public static boolean isMainProcess(Context context) {
        String processName = getProcessName(context);
        // A secondary process named like package:push fails the equals check, and a null name
        // gives false.
        return processName != null && processName.equals(context.getPackageName());
    }
}
