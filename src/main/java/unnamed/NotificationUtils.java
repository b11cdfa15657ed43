/*
 * Reports whether the app may post notifications, judges whether the system notification text is
 * dark, and opens the matching settings screen. getNotificationStatus picks an API by SDK level
 * and returns a three-state string. isNotificationEnabled reduces that string to a boolean, with
 * unknown counted as off. isNotificationColorDark builds an empty notification, inflates its
 * default content layout, reads a text color from it and compares that color with black by RGB
 * distance. openNotificationSettings builds a settings intent per SDK level and falls back to the
 * general settings screen if that fails.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedList;

public class NotificationUtils {

    private static String channelNotifyId = "channel_notify_id";

    /**
     * 获取通知权限状态
     *
     * @param context 上下文
     * @return "1"代表已打开,"0"代表已关闭,"-1"代表无法判断
     */
    public static String getNotificationStatus(Context context) {
        String status = "-1";

        // Below KitKat neither branch runs and the status stays "-1". Any exception also leaves
        // "-1".
        int sdkInt = Build.VERSION.SDK_INT;
        try {
            if (sdkInt >= Build.VERSION_CODES.N) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                boolean isOpened = notificationManager.areNotificationsEnabled();
                status = (isOpened ? "1" : "0");
            } else if (sdkInt >= Build.VERSION_CODES.KITKAT) {
                AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                ApplicationInfo appInfo = context.getApplicationInfo();
                String pkg = context.getApplicationContext().getPackageName();
                int uid = appInfo.uid;

                // checkOpNoThrow and OP_POST_NOTIFICATION are reached by reflection. A result of 0
                // is AppOpsManager.MODE_ALLOWED, which maps to "1".
                @SuppressLint("PrivateApi") Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

                // The field is static, so the object passed to get is ignored.
                int value = (int) opPostNotificationValue.get(Integer.class);
                status = ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == 0 ? "1" : "0");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    public static boolean isNotificationEnabled(Context context) {
        return TextUtils.equals("1", getNotificationStatus(context));
    }

    //通知文字颜色是否接近黑色
    public static boolean isNotificationColorDark(Context context) {
        //判断通知栏黑或白
        return isColorSimilar(Color.BLACK, getNotificationTextColor(context));
    }

    //获取通知文字颜色
    private static int getNotificationTextColor(Context context) {
        Notification notification = null;
        try {
            notification = new NotificationCompat.Builder(context, channelNotifyId).build();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no notification or no contentView, the method logs and returns white. Being far
        // from black, white makes isNotificationColorDark return false.
        if (notification != null && notification.contentView != null) {
            int layoutId = notification.contentView.getLayoutId();
            ViewGroup notificationLayout = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, null, false);
            //获取通知标题(android.R.id.title)的文本颜色
            if (notificationLayout.findViewById(android.R.id.title) != null) {
                return ((TextView) notificationLayout.findViewById(android.R.id.title)).getCurrentTextColor();
            } else {
                //如果通知标题为null,则遍历所有TextView，获取到最后一个不是白色文本的TextView的颜色
                return findTextColorInGroup(notificationLayout);
            }
        }
        Log.e("getui", "getNotificationColor");
        return Color.WHITE;
    }

    private static boolean isColorSimilar(int color1, int color2) {
        // Worked example: black against gray (128,128,128) gives sqrt(3·128²) ≈ 221, which is not
        // under 180, so not similar. Against (100,100,100) it gives sqrt(30000) ≈ 173, so similar.
        int maxDistance = 180;
        int distance = 0;
        // 计算两种颜色的距离:Math.sqrt((r1 - r2)^2 + (g1 - g2)^2 + (b1 - b2)^2)
        // 不计算alpha通道
        color1 |= 0xff000000;
        color2 |= 0xff000000;
        int redDiff = Color.red(color1) - Color.red(color2);
        int greenDiff = Color.green(color1) - Color.green(color2);
        int blueDiff = Color.blue(color1) - Color.blue(color2);
        distance = (int) Math.sqrt(redDiff * redDiff + greenDiff * greenDiff + blueDiff * blueDiff);
        return distance < maxDistance;
    }


    private static int findTextColorInGroup(ViewGroup group) {
        LinkedList<ViewGroup> viewQueue = new LinkedList<>();
        viewQueue.add(group);
        // Stays 0 if there are no TextViews or all of them are white. 0 with alpha forced to full
        // is black, so isNotificationColorDark then returns true.
        int color = 0;
        //广度优先
        while (viewQueue.size() > 0) {
            // Each pass reads the head, queues child groups and keeps overwriting color. The
            // result is therefore the last non-white TextView met in breadth-first order.
            ViewGroup viewGroup = viewQueue.getFirst();
            for (int i = 0; i < viewGroup.getChildCount(); i++) {

                if (viewGroup.getChildAt(i) instanceof ViewGroup) {
                    viewQueue.add((ViewGroup) viewGroup.getChildAt(i));
                } else if (viewGroup.getChildAt(i) instanceof TextView) {
                    if (((TextView) viewGroup.getChildAt(i)).getCurrentTextColor() != Color.WHITE) {
                        //不是白色的文本颜色
                        color = ((TextView) viewGroup.getChildAt(i)).getCurrentTextColor();
                    }
                }
            }
            // remove(Object) drops the first equal element, which is the head just read.
            viewQueue.remove(viewGroup);
        }
        return color;
    }

    /**
     * 打开通知栏设置界面
     */
    public static void openNotificationSettings(Activity activity) {
        Intent intent = new Intent();
        try {
            //8.0及以上版本使用该Intent
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                // API 21 to 25 pass the app_package and app_uid extras instead of
                // EXTRA_APP_PACKAGE.
                intent.putExtra("app_package", activity.getPackageName());
                intent.putExtra("app_uid", activity.getApplicationInfo().uid);


            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                //4.4只能跳转到应用详情设置界面
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
            } else {
                // Below KitKat no per-app screen is targeted, so the general settings screen
                // opens.
                intent.setAction(Settings.ACTION_SETTINGS);
            }
            // This call and the fallback both use request code 1002, so the caller's
            // onActivityResult can match either one.
            activity.startActivityForResult(intent, 1002);
        } catch (Exception e) {
            //出错只能跳转到设置界面
            Intent settingsIntent = new Intent();
            settingsIntent.setAction(Settings.ACTION_SETTINGS);
            // This fallback call is not wrapped, so an exception here propagates out of the
            // method.
            activity.startActivityForResult(settingsIntent, 1002);
            e.printStackTrace();
        }
    }
}
