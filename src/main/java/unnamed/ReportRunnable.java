/*
 * Sends the owner's pending report, if any, as a one-element list through its reporter, then, when
 * the owner has a handler and a non-empty token, posts its report callback to that handler. Any
 * Throwable is printed and swallowed, so a failed send skips the callback.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;

public class ReportRunnable implements Runnable {
    public final ReportManager owner;

    public ReportRunnable(ReportManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        PendingReport report = ReportManager.getPendingReport(owner);
        if (report != null) {
            try {
                ArrayList<ReportItem> items = new ArrayList<>();
                items.add(report);
                owner.getReporter().send(items);
                String token = owner.tokenProvider.getToken();
                if (owner.handler != null && !TextUtils.isEmpty(token)) {
                    owner.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            owner.runCallback(owner.reportCallback);
                        }
                    });
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
