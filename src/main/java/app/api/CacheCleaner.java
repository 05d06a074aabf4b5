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
     * Null until first use and again after removeAccountFiles, which lets a later task start a new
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
    public void removeAccountFiles(final int timeoutMillis) {
        if (executor != null) {
            executor.shutdown();
            try {
                executor.awaitTermination(timeoutMillis, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ignore) {
            }
            executor = null;
        }
    }

    @Override
    public void runAsync(final Runnable task) {
        getExecutor().execute(task);
    }


    /**
     * Synchronized so two threads cannot create two executors; removeAccountFiles does not hold
     * this lock.
     */
    public final synchronized ExecutorService getExecutor() {

        if (executor == null)
            executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("CacheCleaner", 3));
        return executor;
    }
}
