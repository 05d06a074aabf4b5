/*
 * Creates daemon threads that all share one ThreadGroup named after the prefix. Each thread gets
 * the configured priority and the name prefix-N, with N counting up from 1.
 */
package app.activation;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {

    public AtomicInteger threadCounter = new AtomicInteger(1);

    public final String namePrefix;

    public final int threadPriority;

    public ThreadGroup threadGroup;

    public NamedThreadFactory(final String name, final int threadPriority) {
        this.namePrefix = name;
        this.threadPriority = threadPriority;
        threadGroup = new ThreadGroup(this.namePrefix);
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(threadGroup, runnable);
        // getAndIncrement gives each thread a distinct number even when threads are created
        // concurrently, so the first is prefix-1 and the next prefix-2.
        thread.setName(this.namePrefix + "-" + threadCounter.getAndIncrement());
        thread.setPriority(threadPriority);
        // Daemon threads do not keep the JVM running once only they remain.
        thread.setDaemon(true);
        return thread;
    }
}
