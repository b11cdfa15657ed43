package unnamed;

/**
 * Process-wide flags: build-level switches and which blocking dialogs are on screen.
 */
public class AppConfig {
    /** Store-review build: sign-in features stay hidden. */
    public static boolean isAuditVersion;
    /** No login dialog and no automatic login. */
    public static boolean loginDisabled;
    /** The new-user reward is not offered. */
    public static boolean rewardBlocked;
    public static boolean isLoginDialogShowing;
    public static boolean isSignDialogShowing;
    public static boolean splashShowing;
}
