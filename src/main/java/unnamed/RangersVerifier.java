package unnamed;

import com.apm.applog.AppLog;

/** An event verifies while event verification is on for the manager's app id and the event has a key. */
public class RangersVerifier {
    public static boolean verify(ReportManager manager, Object extra, String eventKey) {
        return eventKey != null && !eventKey.isEmpty() && AppLog.getInstance(manager.config.getAppId()).eventVerifyEnabled;
    }
}
