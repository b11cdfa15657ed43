package unnamed;

/** A repeating check run for a ReportManager: verify() every getIntervalMillis(), retried as allowed. */
public abstract class BaseVerifyTask {
    protected final ReportManager reportManager;

    public BaseVerifyTask(ReportManager reportManager) {
        this.reportManager = reportManager;
    }

    public abstract boolean verify();

    public abstract boolean isRetryAllowed();

    public abstract long getIntervalMillis();

    public abstract long[] getRetryIntervals();

    public abstract String getName();
}
