/*
 * One cached pool, created when the class loads, runs submitted work on daemon threads named
 * background-1, background-2 and so on.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared pool for work off the main thread.
 */
public class BackgroundExecutor {
    private static final AtomicInteger COUNT = new AtomicInteger();
    /**
     * A cached pool reuses idle threads and, when all are busy, starts new ones without a limit.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "background-" + COUNT.incrementAndGet());
            // Daemon threads do not keep the process's JVM alive on their own.
            t.setDaemon(true);
            return t;
        }
    });

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
