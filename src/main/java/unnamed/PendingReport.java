package unnamed;

/** A report waiting in its ReportManager until a ReportRunnable sends it. */
public class PendingReport implements ReportItem {
    public final ReportData data;

    public PendingReport(ReportData data) {
        this.data = data;
    }
}
