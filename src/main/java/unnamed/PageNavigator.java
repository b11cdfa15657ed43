/*
 * Starts the app's screens and outside targets: H5 pages in CommonH5Activity, MainActivity,
 * search, external links and other packages' launch intents. Login state from ParamProvider
 * decides whether openUrl shows the page or a LoginDialog carrying the URL. The launch helpers
 * report failure by catching exceptions and returning false rather than throwing.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.melnodex.business.login.view.dialog.LoginDialog;
import com.melnodex.business.main.view.activity.MainActivity;
import com.melnodex.business.nativeh5.view.activity.CommonH5Activity;
import com.melnodex.business.theater.view.activity.SearchTheaterActivity;

public class PageNavigator {

    public static void showDefaultDialog(Context context) {
        showDialogWithType(context, 0);
    }

    /**
     * Shows the dialog with no H5 URL.
     */
    public static void showDialogWithType(Context context, int type) {
        showDialog(context, type, "");
    }

    public static void showDialog(Context context, int type, String url) {
        // When login is disabled no dialog shows, so openUrl without a login then does
        // nothing.
        if (AppConfig.loginDisabled) return;
        // The action type and URL are handed to the dialog: type 1 comes from openUrl and 0 from
        // showDefaultDialog.
        LoginDialog loginDialog = new LoginDialog(context);
        loginDialog.setActionType(type);
        loginDialog.setH5Url(url);
        loginDialog.show();
    }

    public static void openH5WithBundle(Context context, Bundle parameters) {
        Intent intent = new Intent(context, CommonH5Activity.class);
        intent.putExtras(parameters);
        // Starting an activity from a non-Activity context, such as the application, needs
        // NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openH5(Context context, String url) {
        Intent intent = new Intent(context, CommonH5Activity.class);
        intent.putExtra("url", url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The result comes back to the activity's onActivityResult under requestCode; no NEW_TASK is
     * added because an Activity is required.
     */
    public static void openH5ForResult(Activity activity, String url, int requestCode) {
        Intent intent = new Intent(activity, CommonH5Activity.class);
        intent.putExtra("url", url);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openUrl(Context context, String url) {
        boolean loggedIn = ParamProvider.isLoggedIn();
        if (loggedIn) {
            openH5(context, url);
        } else {
            // Without a login the URL goes to the login dialog as action type 1.
            showDialog(context, 1, url);
        }
    }

    /**
     * Returns null when the package manager throws; otherwise the launch intent carries the
     * open_self extra.
     */
    private static Intent getLaunchIntent(Context context, String packageName) {
        Intent intent = null;
        try {
            intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            intent.putExtra("open_self", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intent;
    }

    /**
     * Returns false when the URI cannot be opened, for example when no app handles it, since
     * startActivity throws then. NEW_TASK lets any context call this.
     */
    public static boolean openWebUrl(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Any exception from building or starting the launch intent is printed and reported as false.
     */
    public static boolean launchPackage(Context context, String packageName) {
        try {
            context.startActivity(getLaunchIntent(context, packageName));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void openMain(Context context) {
        Bundle bundle = new Bundle();
        ActivityLauncher.start(context, MainActivity.class, bundle);
    }

    public static void openMineTab(Context context) {
        Bundle bundle = new Bundle();
        // Same as openMain, but passes _Mine under key_to_switch_page_tag.
        bundle.putString("key_to_switch_page_tag", "_Mine");
        ActivityLauncher.start(context, MainActivity.class, bundle);
    }


    public static void openLogoutPage(Context context) {
        // Opens the logout URL only when logged in; otherwise nothing happens.
        if (ParamProvider.isLoggedIn()) {
            PageNavigator.openH5(context, ApiUrls.logoutUrl);
        }
    }

    /**
     * Delegates entirely to AccountManager; nothing is navigated here.
     */
    public static void logout(Context context) {
        AccountManager.getInstance(context).logout();
    }

    public static void openSearch(Context context) {
        Bundle bundle = new Bundle();
        ActivityLauncher.start(context, SearchTheaterActivity.class, bundle);
    }
}
