/*
 * Postpones tunnel teardown while a supplied predicate asks for it, and otherwise passes teardown
 * requests straight to a handler. A teardown call either runs the handler at once or starts a
 * single background thread. That thread polls the predicate until it turns false or a maximum wait
 * runs out, then runs the handler. The lock-guarded fields teardownThread and teardownCancelled
 * are shared between callers and that thread. cancelDelayedTeardown can wake the thread early,
 * either letting it run the handler now or stopping it from running the handler at all.
 */
package app.vpn.control;

import com.velledex.common.config.GlobalConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.Platform;

import app.settings.Asserts;
import app.settings.Converter2;
import app.settings.Flag;

import org.slf4j.Logger;

public class DelayedTeardownTunnel extends StoreEventListener {
    public final Logger logger;
    public final TunnelEstablisher establisher;

    /**
     * Guards teardownThread and teardownCancelled; the caller threads and the background teardown
     * thread both read and write them only while holding it.
     */
    public final Object lock = new Object();
    public Thread teardownThread;
    /**
     * Read by the background thread after it wakes; when true, it skips the handler. It is reset
     * to false each time a new thread is enqueued.
     */
    public boolean teardownCancelled = false;

    public final TeardownHandler teardownHandler;
    public final Converter2<Void,Boolean> deferPredicate;

    @Override
    public void handleEvent(Flag flag) {

    }

    public interface TunnelEstablisher {
        class EstablishRequest {
        }

        void establish(EstablishRequest req);
    }

    public interface TeardownHandler {
        class TeardownRequest {
            public final boolean defer;

            public TeardownRequest(boolean shouldDefer) {
                defer = shouldDefer;
            }

            public boolean getDefer() {
                return defer;
            }
        };

        void teardown(TeardownRequest req);
    }

    public DelayedTeardownTunnel(Logger logger, TunnelEstablisher establisher, TeardownHandler teardownHandler,
            Converter2<Void,Boolean> shouldDeferPredicate) {
        this.logger = logger;
        this.establisher = establisher;
        this.teardownHandler = teardownHandler;
        this.deferPredicate = shouldDeferPredicate;
    }

    public void establishTunnel(TunnelEstablisher.EstablishRequest req) {
        logger.warn("Establishing tunnel");
        establisher.establish(req);
    }

    /**
     * Returns true only when a delayed teardown was pending. With cancel true the woken thread
     * skips the handler; with cancel false the interrupt makes it run the handler immediately
     * instead of waiting out the delay.
     */
    public final boolean cancelDelayedTeardown(boolean cancel) {
        boolean kicked = false;

        synchronized (lock) {
            if (null != teardownThread) {
                kicked = true;
                teardownCancelled = cancel;
                teardownThread.interrupt();
            }
            logger.debug("Delayed, clearing {}", teardownThread);
            // Cleared even when the pending thread is still finishing. A teardown call made right
            // after this can therefore start a fresh thread rather than being treated as already
            // enqueued.
            teardownThread = null;
        }

        if (kicked && !cancel) logger.warn("Kicked delayed teardown");
        return kicked;
    }

    /**
     * Either tears down now (cancelling any pending delayed teardown first) or enqueues one
     * delayed teardown. While a thread is pending, further calls only log and drop their request,
     * so the handler later receives the request that started the thread.
     */
    public void teardown(final TeardownHandler.TeardownRequest req) {
        Asserts.assertCondition(!Platform.isPacketTunnel());

        // The immediate path is taken when the request's defer flag is set or the predicate
        // currently returns false; only a non-defer request with the predicate true is delayed.
        if (req.getDefer() || !deferPredicate.func(null)) {
            // Passing true makes a pending thread skip its own handler call, so the handler runs
            // once here rather than twice.
            cancelDelayedTeardown(true);
            teardownHandler.teardown(req);

        } else {
            // The config is read once at enqueue time, so the poll interval and maximum wait stay
            // fixed for the life of this thread.
            final GlobalConfig.VpnConfig vpnConfig = MoboConfigInstance.get().getGlobal().getVpn();
            synchronized (lock) {
                // Guarantees at most one pending teardown thread.
                if (null == teardownThread) {
                    logger.warn("Teardown delayed, enqueuing");
                    teardownCancelled = false;

                    teardownThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                long startCall = System.currentTimeMillis();
                                long delayedMs = 0;
                                boolean shouldDefer = false;
                                do {
                                    Thread.sleep(vpnConfig.getBondingPauseReevaluateWaitMS());

                                    shouldDefer = deferPredicate.func(null);
                                    delayedMs = System.currentTimeMillis() - startCall;
                                    // Example with a 1000 ms interval, a 5000 ms maximum and the
                                    // predicate staying true: elapsed reaches 5000 after the fifth
                                    // sleep and still loops, and stops at about 6000 after the
                                    // sixth.
                                    if (shouldDefer && delayedMs <= vpnConfig.getBondingPauseMaxWaitMS()) {
                                        logger.info("Delaying teardown: defer={} delayed={}", shouldDefer, delayedMs);
                                    }
                                } while (shouldDefer && delayedMs <= vpnConfig.getBondingPauseMaxWaitMS());

                                logger.warn("Delayed teardown, trying again");
                            } catch (InterruptedException e) {
                                // An interrupt comes from cancelDelayedTeardown; control falls
                                // through to the cancelled check, so the handler runs now unless
                                // the cancel flag was set.
                                logger.warn("Delayed teardown interrupted, running now");
                            }

                            boolean cancelled;

                            synchronized (lock) {
                                cancelled = teardownCancelled;
                            }

                            // The flag is copied under the lock, but the handler runs outside it
                            // so a slow teardown does not block teardown or cancel calls.
                            if (!cancelled) teardownHandler.teardown(req);
                            // Cleared under the lock, and only while it still refers to this
                            // thread, so a newer thread reference is kept.
                            synchronized (lock) {
                                if (teardownThread == Thread.currentThread()) teardownThread = null;
                            }
                        }
                    });
                    logger.debug("Delayed, enqueued {}", teardownThread);
                    teardownThread.start();
                } else {
                    // This request is discarded; only the pending thread's original request will
                    // reach the handler.
                    logger.debug("Delayed, already enqueued {}", teardownThread);
                }
            }
        }
    }
}
