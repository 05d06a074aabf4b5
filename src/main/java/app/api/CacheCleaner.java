package app.api;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.activation.NamedThreadFactory;
import app.billing.prefs.StatsDao;
import app.io.ReaderFactory;

/**
 * <p>Runs cache cleanup tasks on a single background thread.</p>
 */
public class CacheCleaner extends BaseCacheUsage {

    /**
     * Null until first use and again after shutdownExecutor, which lets a later task start a new
     * executor.
     */
    public ExecutorService executor = null;

    /**
     * The only way to initialize a CacheCleaner instance.
     *
     */
    public CacheCleaner(final ReaderFactory readerFactory, final StatsDao statsDao) {
        super(readerFactory, statsDao);
    }

    @Override
    public void shutdownExecutor(final int timeoutMillis) {
        final ExecutorService current;
        synchronized (this) {
            current = executor;
            executor = null;
            if (current != null)
                current.shutdown();
        }
        if (current != null) {
            try {
                current.awaitTermination(timeoutMillis, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ignore) {
            }
        }
    }

    @Override
    public synchronized void runAsync(final Runnable task) {
        getExecutor().execute(task);
    }


    /**
     * Synchronized so two threads cannot create two executors; shutdownExecutor holds this lock
     * only while detaching and shutting down the executor.
     */
    public final synchronized ExecutorService getExecutor() {

        if (executor == null)
            executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("CacheCleaner", 3));
        return executor;
    }
}
