/*
 * Routes a "gowhere" request to a page, choosing between in-process navigation and relaunching the
 * app. When MainActivity is tracked as active, handleOpenType acts on the current task directly.
 * Otherwise openFallback relaunches the app through its launch intent, adding an intent_tag and
 * optional intent_extra. pendingDrama is shared static state read by the type-5 branch.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.melnodex.business.app.base.AppState;
import com.melnodex.business.dramacontent.common.bean.DramaInfo;
import com.melnodex.business.main.view.activity.MainActivity;
import com.melnodex.business.nativeh5.view.activity.CommonH5Activity;
import com.melnodex.business.theater.view.activity.DramaDetailActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AppRouter {

    /**
     * Drama opened by a type-5 request that carries no JSON data; nothing here clears it.
     */
    public static DramaInfo pendingDrama;
    public static String nullText = "null";

    public static boolean isMainActivityAlive() {
        return ActivityTracker.isActive(MainActivity.class.getCanonicalName());
    }

    /**
     * value becomes the page type under the "gowhere" key and target becomes the data, so value
     * "1" with a page address opens that address as an H5 page.
     */
    public static void openWithTarget(Context context, String target, String value) {
        Map<String, String> params = new HashMap<>();
        params.put("gowhere", value);
        openInternal(context, target, params);
    }

    public static void openWithParams(Context context, String target, Map<String, String> params) {
        openInternal(context, target, params);
    }

    private static void openInternal(Context context, String target, Map<String, String> params) {
        if (context == null) {
            return;
        }

        // A missing map, missing key or empty value all mean "no destination". In that case home
        // opens when MainActivity is gone; otherwise type 2 is used, which handleOpenType's
        // default branch turns into opening main only while the app is in the background.
        String gowhere = params != null && params.containsKey("gowhere") ? params.get("gowhere") : "";
        if (TextUtils.isEmpty(gowhere)) {
            if (!isMainActivityAlive()) {
                openHome(context);
                return;
            }
            openByType(context, 2);
            return;
        }

        // The parsed type falls to the default branches unless it matches a known case.
        openByTypeAndData(context, StringUtils.parseInt(gowhere), target);
    }

    public static void openByType(Context context, int pageType) {
        openByTypeAndData(context, pageType, "");
    }

    public static void openByTypeAndData(Context context, int pageType, String data) {
        if (isMainActivityAlive()) {
            handleOpenType(context, pageType, data);
            return;
        }

        openFallback(context, pageType, data);
    }

    public static void openHome(Context context) {
        openTagged(context, 0);
    }

    public static void openTagged(Context context, int type) {
        launchApp(context, type, null);
    }

    /**
     * Types above 0 carry intent_tag in the bundle, using the caller's extras or a fresh one. A
     * type of 0 or below instead marks the intent open_self. NEW_TASK is added because the context
     * need not be an Activity.
     */
    public static void launchApp(Context context, int type, Bundle extras) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (type > 0) {
            Bundle bundle = extras != null ? extras : new Bundle();
            bundle.putInt("intent_tag", type);
            intent.putExtras(bundle);
        } else {
            intent.putExtra("open_self", true);
        }
        context.startActivity(intent);
    }

    /**
     * Type 1 with a URL opens it, unless the current CommonH5Activity already shows that URL,
     * which avoids stacking a duplicate page. Without a URL it only brings up main when the app is
     * in the background.
     */
    public static void handleOpenType(Context context, int type, String data) {
        Activity current = ActivityTracker.getCurrentActivity();
        switch (type) {
            case 1:
                if (!TextUtils.isEmpty(data)) {
                    if (current instanceof CommonH5Activity) {
                        if (!data.equals(((CommonH5Activity) current).getUrl())) {
                            PageNavigator.openUrl(context, data);
                        }
                    } else {
                        PageNavigator.openUrl(context, data);
                    }
                } else if (!AppState.isForeground()) {
                    PageNavigator.openMain(context);
                }
                break;
            case 5:
                if (!TextUtils.isEmpty(data)) {
                    try {
                        // A JSON parse failure is printed and nothing opens; missing keys give
                        // empty strings from optString.
                        JSONObject jsonObject = new JSONObject(data);
                        String id = jsonObject.optString("drama_id");
                        String source = jsonObject.optString("drama_source");
                        DramaInfo info = new DramaInfo();
                        info.setId(id);
                        info.setSourceFrom(source);
                        DramaDetailActivity.Launcher.startWithInfo(context, "14", info);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (pendingDrama != null) {
                    DramaDetailActivity.Launcher.startWithInfo(context, "13", pendingDrama);
                } else if (!AppState.isForeground()) {
                    openHome(context);
                }
                break;
            default:
                if (!AppState.isForeground()) {
                    PageNavigator.openMain(context);
                }
                break;
        }
    }

    /**
     * Used when MainActivity is not alive. Types 1 and 5 with data relaunch the app with the data
     * as intent_extra plus intent_tag. Type 4 relaunches tagged but without data. Every other
     * case, including 1 and 5 without data, opens home.
     */
    public static void openFallback(Context context, int type, String data) {
        switch (type) {
            case 1:
                if (!TextUtils.isEmpty(data)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("intent_extra", data);
                    launchApp(context, type, bundle);
                } else {
                    openHome(context);
                }
                break;
            case 2:
                openHome(context);
                break;
            case 4:
                openTagged(context, type);
                break;
            case 5:
                if (!TextUtils.isEmpty(data)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("intent_extra", data);
                    launchApp(context, type, bundle);
                } else {
                    openHome(context);
                }
                break;
            default:
                openHome(context);
                break;
        }
    }
}
