/*
 * Keeps a FIFO queue of PendingReport entries together with the config, token provider, handler
 * and callback that report tasks read. Producers call add, consumers take one entry at a time
 * through the static getPendingReport, and the Reporter passes each PendingReport in a batch to
 * ReportSender.
 */
package unnamed;

import android.os.Handler;

import java.util.ArrayDeque;
import java.util.ArrayList;

/** Queues reports for ReportRunnable and the verify tasks; its reporter hands them to ReportSender. */
public class ReportManager {
    public interface Config { String getAppId(); }

    public interface TokenProvider { String getToken(); }

    public interface Reporter { void send(ArrayList<ReportItem> items); }

    public final Config config;
    public final TokenProvider tokenProvider;
    public final Handler handler;
    public final Runnable reportCallback;
    private final ArrayDeque<PendingReport> pending = new ArrayDeque<>();

    public ReportManager(Config config, TokenProvider tokenProvider, Handler handler, Runnable reportCallback) {
        this.config = config;
        this.tokenProvider = tokenProvider;
        this.handler = handler;
        this.reportCallback = reportCallback;
    }

    /**
     * add and getPendingReport both lock on the manager itself, so adding and polling never
     * overlap.
     */
    public synchronized void add(PendingReport report) {
        pending.add(report);
    }

    public static PendingReport getPendingReport(ReportManager manager) {
        synchronized (manager) {
            // poll returns null once the queue is empty, so a consumer can stop on null.
            return manager.pending.poll();
        }
    }

    public Reporter getReporter() {
        return items -> {
            for (ReportItem item : items) {
                // Items of any other ReportItem type are skipped.
                if (item instanceof PendingReport) ReportSender.sendReport(((PendingReport) item).data);
            }
        };
    }

    public void runCallback(Runnable callback) {
        if (callback != null) callback.run();
    }
}
