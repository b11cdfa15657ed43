/*
 * Repeated check for one event key. Each verify call asks RangersVerifier about the key and counts
 * failures in a row. Past three failures it turns off AppLog's verification for that key. verify
 * returns true every time, and retries come one second apart.
 */
package unnamed;

import android.text.format.DateUtils;

import com.apm.applog.AppLog;

public class RangersEventVerifyTask extends BaseVerifyTask {
    public final String eventKey;
    public final ReportManager owner;
    public final AppLog appLog;
    /**
     * Reset to 0 by any passing check, so only an unbroken run counts: the fourth straight failure
     * turns it off.
     */
    public int failCount = 0;

    public RangersEventVerifyTask(ReportManager reportManager, String event) {
        super(reportManager);
        this.eventKey = event;
        this.owner = reportManager;
        this.appLog = AppLog.getInstance(reportManager.config.getAppId());
    }

    @Override
    public boolean verify() {
        if (RangersVerifier.verify(owner, null, eventKey)) {
            failCount = 0;
        } else {
            failCount++;
        }
        if (failCount > 3) {
            appLog.setRangersEventVerifyEnable(false, eventKey);
        }
        return true;
    }

    @Override
    public boolean isRetryAllowed() {
        return true;
    }

    @Override
    public long getIntervalMillis() {
        return 1000;
    }

    @Override
    public long[] getRetryIntervals() {
        return new long[]{ DateUtils.SECOND_IN_MILLIS };
    }

    @Override
    public String getName() {
        return "RangersEventVerify";
    }
}
