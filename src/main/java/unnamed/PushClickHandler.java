/*
 * Handles a tap on a push notification delivered as an Intent. It closes the notification shade,
 * parses the JSON payload, routes to the target the payload names, and then builds a push report.
 * collapseStatusBar reaches StatusBarManager through reflection and swallows any failure.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.melnodex.business.dramacontent.common.bean.DramaInfo;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class PushClickHandler {

    /**
     * 处理推送点击事件
     */
    public static void handlePushClick(Context context, Intent intent) {
        if(context == null || intent == null) {
            return;
        }

        // Defaults to 0 when the sender gave no time; it is used only in the report.
        long pushTime = intent.getLongExtra("key_push_send_time", 0L);
        String action = intent.getAction();
        String jsonData = intent.getStringExtra("key_push_data");

        // Only the key_push_click action with a non-empty payload is handled. Any other intent is
        // ignored and gets no report.
        if("key_push_click".equals(action) && !TextUtils.isEmpty(jsonData)) {
            collapseStatusBar(context);
            try {
                JSONObject dataJson = new JSONObject(jsonData);
                // optString yields an empty string for a missing key, so url, gowhere and extra
                // are never null.
                String url = dataJson.optString("url");
                String gowhere = dataJson.optString("gowhere");
                String extra = dataJson.optString("extra");

                // pendingDrama is set before openWithTarget, so the parsed drama is already in
                // AppRouter when routing runs. A null parse result leaves any earlier pendingDrama
                // unchanged.
                if(TextUtils.equals("5", gowhere) && !TextUtils.isEmpty(extra)) {
                    DramaInfo drama = JsonUtils.fromJson(extra, DramaInfo.class);
                    if(drama != null) {
                        AppRouter.pendingDrama = drama;
                    }
                }

                AppRouter.openWithTarget(context, url, gowhere);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs whether or not parsing and routing succeeded, because the catch above lets
            // control reach it.
            new PushReportBuilder().setPushSwitch("000").setPushTag("activity").setPushId("2").setPushType("2")
                .setPushUrl("").setPushTime("" + pushTime).toMap();
        }
    }

    /**
     * 折叠状态栏
     */
    public static void collapseStatusBar(Context context) {
        try {
            Object statusBarService = context.getSystemService("statusbar");
            if(statusBarService == null) {
                return;
            }
            Class<?> statusBarMgrClass = Class.forName("android.app.StatusBarManager");
            Method collapseMethod;
            // API 16 and below expose collapse; later versions use collapsePanels.
            if(Build.VERSION.SDK_INT <= 16) {
                collapseMethod = statusBarMgrClass.getMethod("collapse");
            } else {
                collapseMethod = statusBarMgrClass.getMethod("collapsePanels");
            }
            collapseMethod.setAccessible(true);
            collapseMethod.invoke(statusBarService);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
