/*
 * Starts background logins. reloginWithToken repeats a token login for a logged-in account with a
 * non-zero current platform. autoLogin runs the shared SessionTask when neither AccountManager nor
 * ParamProvider shows a login.
 */
package unnamed;

import android.content.Context;

public class LoginSessionHelper {

    /**
     * Created on the first autoLogin that gets past both checks, then reused by every later call.
     */
    private static SessionTask sessionTask;

    public static void reloginWithToken(Context context) {
        AccountManager accountManager = AccountManager.getInstance(context);

        String loginToken = accountManager.getLoginToken();
        int curPlatform = accountManager.getCurPlatform();
        if (accountManager.isLoggedIn() && curPlatform != 0) {
            TokenLoginHelper tokenLoginHelper = new TokenLoginHelper();
            tokenLoginHelper.loginWithToken(loginToken, accountManager.getCurPlatform());
        }
    }

    public static void autoLogin() {
        AccountManager accountManager = AccountManager.getInstance(AppGlobals.getContext());
        if (accountManager.getCurLoginInfo() != null) {
            return;
        }
        if (ParamProvider.isLoggedIn()) {
            return;
        }
        if (sessionTask == null) {
            sessionTask = new SessionTask();
        }
        sessionTask.execute();
    }
}
