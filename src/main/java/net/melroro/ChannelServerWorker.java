/*
 * Runs one selector loop on its own thread for ConnectionHandlers. Other threads hand handlers
 * over with enqueue, which queues them and wakes the selector. run opens the selector and repeats
 * processEvents until the thread is interrupted or stopped. Each pass registers queued handlers,
 * selects, checks for spinning, processes selected keys and then the registry's active keys, sets
 * the next timeout, sweeps dead keys and flushes suspended recycled handlers. On connect,
 * ProxyConnection3 handlers with an undecided domain are parked in pendingConnections until
 * applyDomainDecision, called from another thread, resumes or cancels them. lock guards the
 * selector field because handleSpin can close and replace it.
 */
package net.melroro;

import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.logging.MoboLogger;

import app.blacklist.BlacklistService;
import app.net.connection.ProxyConnection3;
import app.net.connection.ProxyController;
import app.settings.SpinDetector;
import app.cache.storage.CacheConfig2;

import java.io.IOException;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;

public class ChannelServerWorker extends Thread {
    public final BlacklistService domainBlacklist;
    public final ProxyController connectionController;
    public final boolean requestBlacklistEnabled;
    public final SocketManager socketManager;
    /**
     * Can be replaced by handleSpin; code on other threads reads it under lock.
     */
    public Selector selector;
    /**
     * Recomputed at the end of each processEvents pass.
     */
    public long selectTimeout;
    public SelectionKeyRegistry keyRegistry;
    /**
     * Newest first; handleSpin keeps at most five entries.
     */
    public final LinkedList<Long> spinTimestamps = new LinkedList<>();
    public Logger log = null;
    public final Object lock = new Object();

    /**
     * Parked handlers by id; while a handler is here, processKey leaves it untouched.
     */
    public final Map<Integer, ConnectionHandler> pendingConnections = new ConcurrentHashMap<>();
    /**
     * Set by markSpinning when reopening the selector fails; handleSpin exits through the
     * controller once 20 s have passed since then.
     */
    public Long spinRestartTime = null;
    public boolean stopped = false;
    public int detectedSpins = 0;
    /**
     * Filled by enqueue from any thread and drained on the worker thread, so channel registration
     * happens between selects.
     */
    public final Queue<ConnectionHandler> pendingChannels = new ConcurrentLinkedQueue<>();

    public ChannelServerWorker(int index, BlacklistService domainBlacklist, ProxyController connectionController,
            SocketManager socketManager) {
        super("CSW-" + index);
        this.domainBlacklist = domainBlacklist;
        this.connectionController = connectionController;
        this.requestBlacklistEnabled = MoboConfigInstance.get().getGlobal().getBlacklistConfig()
                .isEnableRequestLevelBlacklist();
        this.socketManager = socketManager;
    }

    /**
     * Always returns true. The wakeup is done under lock so it targets the current selector. If
     * the selector is not open yet, the handler waits in the queue for the first pass.
     */
    public boolean enqueue(ConnectionHandler handler) {
        this.pendingChannels.add(handler);
        synchronized (this.lock) {
            Selector selector = this.selector;
            if (selector != null) {
                selector.wakeup();
            }
            return true;
        }
    }

    public final void select() {
        try {
            // Returns on timeout, wakeup or ready keys; an interrupt is only logged here, and
            // run's loop condition ends the thread.
            this.selector.select(this.selectTimeout);
            if (this.isInterrupted()) {
                this.log.warn("select interrupted, exiting");
            }
        } catch (CancelledKeyException e) {
            this.log.error("Key cancelled on select", e);
        } catch (NullPointerException e) {
            this.log.error("WTF! 1", e);
        } catch (IOException e) {
            this.log.error("ChannelServerWorker.select", e);
        }
    }

    public final void openSelector() throws IOException {
        this.selector = Selector.open();
        // A fresh registry comes with each selector, so key mappings from the previous selector
        // are dropped.
        this.keyRegistry = new SelectionKeyRegistry();
    }

    /**
     * True only when the blacklist exists and is enabled, request-level blacklisting is on in
     * config and the handler is a ProxyConnection3.
     */
    public final boolean isBlacklistCandidate(ConnectionHandler handler) {
        return this.domainBlacklist != null
                && this.domainBlacklist.isEnabled()
                && this.requestBlacklistEnabled
                && handler instanceof ProxyConnection3;
    }

    /**
     * Returns true only for a domain not checked before that checkDomain reports as blacklisted;
     * that result makes processKey park the connection. The guard requires a readable, unpaused
     * connection with a host name and an enabled blacklist.
     */
    public final boolean checkDomainBlacklisted(ProxyConnection3 connection) {
        if (connection.isReadable() && !connection.isPaused() && this.domainBlacklist.isEnabled()
                && connection.getCurrentHostName() != null) {
            boolean blacklisted = false;
            String hostName = connection.getCurrentHostName();
            if (hostName != null) {
                if (this.domainBlacklist.isChecked(hostName)) {
                    if (this.log.isTraceEnabled()) {
                        this.log.trace("isBlacklistCandidate: domain already checked: " + hostName);
                    }
                    // Already checked: reading is switched off and false is returned.
                    connection.setReadable(false);
                } else {
                    if (this.domainBlacklist.checkDomain(hostName, false)) {
                        this.log.warn("isBlacklistCandidate: domain is blacklisted: " + hostName);
                        blacklisted = true;
                    }
                    // The connection is marked stashed whether or not the domain was flagged, so
                    // processKey's wasStashed test lets this check run once per connection.
                    connection.markWasStashed();
                }
            }
            return blacklisted;
        } else {
            if (this.log.isTraceEnabled()) {
                this.log.trace("canPause=" + connection.isReadable() + " isPaused=" + connection.isPaused()
                        + " isDomainBlacklisting=" + this.domainBlacklist.isEnabled() + " hostname="
                        + connection.getCurrentHostName());
            }
            return false;
        }
    }

    /**
     * Called when the selector keeps returning without selected keys: closes idle keys,
     * reopens the selector or gives up.
     */
    public final void handleSpin() {
        long now = System.currentTimeMillis();
        boolean tooManySpins = false;
        // Burst test: with five timestamps held, now is compared with the oldest. Spins at 0, 10,
        // 20, 30 and 40 and now 45 give 45 < 50, which counts as too many. removeLast drops the
        // oldest because addFirst puts new entries at the front.
        if (this.spinTimestamps.size() == 5) {
            long elapsed = now - this.spinTimestamps.removeLast();
            if (elapsed < 50L) {
                this.log.error("Spin: {} spins in {}MS", this.spinTimestamps.size(), elapsed);
                this.spinTimestamps.clear();
                tooManySpins = true;
            }
        }

        this.spinTimestamps.addFirst(now);
        ++this.detectedSpins;
        Set<SelectionKey> keys = this.selector.keys();
        Object keysInfo = this.log.isDebugEnabled() ? keys : keys.size();
        this.log.warn("Detected spins {} keys {}", this.detectedSpins, keysInfo);
        // One of three outcomes: close idle keys when keys exist, no more than 200 spins were
        // counted and there was no burst; otherwise exit if markSpinning was at least 20 s ago;
        // otherwise reopen the selector.
        if (!keys.isEmpty() && (long) this.detectedSpins <= 200L && !tooManySpins) {
            this.log.error("Spin detected w/ {} keys, checking: {}", keys.size(), keys);
            for (SelectionKey key : keys) {
                if (this.log.isDebugEnabled()) {
                    this.log.debug("Spinning: checking key {}, attachment={}, interestOps={}, readyOps={}, acceptable={}, connectable={}, readable={}, valid={}, writable={}",
                            key, key.attachment(), key.interestOps(), key.readyOps(), key.isAcceptable(),
                            key.isConnectable(), key.isReadable(), key.isValid(), key.isWritable());
                }

                if (this.isSpinningKey(key)) {
                    this.log.error("Spinning: closing key {} {}", key, key.attachment());
                    ConnectionHandler handler = (ConnectionHandler) key.attachment();
                    if (handler != null) {
                        handler.close();
                        // Removing the handler from the registry stops it coming back among the
                        // active keys.
                        this.keyRegistry.unregister(handler);
                    }

                    key.cancel();
                }
            }
        } else if (this.spinRestartTime != null && System.currentTimeMillis() - this.spinRestartTime >= 20000L) {
            this.log.error("Restart for spin at {} exceeded {}ms, exiting", this.spinRestartTime, 20000L);
            this.connectionController.exitWithReason(CacheConfig2.FailureType.CSW_SPINNING);
        } else {
            try {
                // Done under lock so enqueue and applyDomainDecision never wake a selector that is
                // being closed.
                synchronized (this.lock) {
                    this.detectedSpins = 0;
                    this.selector.close();
                    this.openSelector();
                }

                this.log.error("Reopened selector");
            } catch (IOException e) {
                this.log.error("Can't reopen selector ", e);
                // A failed reopen starts the 20 s clock that can end the process.
                this.markSpinning();
            }
        }
    }

    /**
     * Handlers whose own processKey reports them finished are collected in recycled and flushed
     * later by processEvents.
     */
    public final void processKey(SelectionKey key, ArrayList<ConnectionHandler> recycled) {
        ConnectionHandler handler = (ConnectionHandler) key.attachment();
        // An invalid key is only logged here.
        if (!key.isValid()) {
            this.log.warn("Invalid key {}", key);
        } else if (handler == null) {
            this.log.debug("Orphaned key: channel {}", key.channel());
            this.socketManager.close(key.channel());
            key.cancel();
        } else {
            if (key.isConnectable()) {
                if (handler instanceof ProxyConnection3) {
                    ProxyConnection3 connection = (ProxyConnection3) handler;
                    // The port and host check comes before the blacklist; a blocked app or host is
                    // cancelled at once.
                    if (!this.connectionController.isAllowedPort(connection.getAppId(), connection.getCurrentHostName())) {
                        this.log.debug("app/host blocked: {} {}", connection.getAppId(), connection.getCurrentHostName());
                        connection.cancel();
                        return;
                    }

                    this.log.debug("app/host allowed: {} {}", connection.getAppId(), connection.getCurrentHostName());
                }

                if (this.isBlacklistCandidate(handler) && handler instanceof ProxyConnection3) {
                    ProxyConnection3 connection = (ProxyConnection3) handler;
                    // Still waiting for a decision, so the key is skipped this pass.
                    if (this.pendingConnections.containsValue(handler)) {
                        return;
                    }

                    if (!connection.isCancelled() && this.domainBlacklist.isBlacklisted(connection.getCurrentHostName())) {
                        this.log.warn("User blocked domain=" + connection.getCurrentHostName());
                        connection.cancel();
                        return;
                    }

                    // The id goes to the controller with the host name; the answer comes back
                    // through applyDomainDecision with the same id.
                    if (!connection.wasStashed() && this.checkDomainBlacklisted(connection)) {
                        // park the connection until the domain decision comes back
                        Integer id = IdGenerator.INSTANCE.nextId();
                        this.pendingConnections.put(id, connection);
                        this.connectionController.putMetadata(connection.getCurrentHostName(), id);
                        return;
                    }
                }
            }

            // True means the handler is done: the key is detached and cancelled, and the handler
            // is added to recycled once.
            if (handler.processKey(key)) {
                handler.close();
                key.attach(null);
                key.cancel();
                if (!recycled.contains(handler)) {
                    recycled.add(handler);
                }
            }

            handler.attachSelector(this.selector);
            if (handler.isPipelinedComplete()) {
                handler.startReading();
            }

            // Queued again so the next pass registers it before selecting.
            if (handler.hasPendingRead()) {
                this.enqueue(handler);
            }
        }
    }

    public final void markSpinning() {
        // Records when spinning began and reports the spinning failure message to the controller.
        this.spinRestartTime = System.currentTimeMillis();
        this.connectionController.setSni(CacheConfig2.FailureType.CSW_SPINNING.getMessage());
    }

    /**
     * Handlers are registered before select so new channels take part in this pass's select.
     */
    public final void processEvents(SpinDetector spinDetector, ArrayList<ConnectionHandler> recycled) {
        while (true) {
            ConnectionHandler pending = this.pendingChannels.poll();
            if (pending == null) {
                break;
            }

            try {
                pending.register(new ConnectionHandler.RegisterArgs(this.selector, this.keyRegistry));
            } catch (CancelledKeyException e) {
                this.log.error(pending.toString(), e);
            } catch (IOException e) {
                this.log.error("ChannelServerWorker", e);
            }
        }

        this.select();
        Iterator<SelectionKey> selectedKeys = this.selector.selectedKeys().iterator();
        // If the detector reports spinning, handleSpin runs before any keys are processed;
        // otherwise the spin count is reset.
        if (spinDetector.isSpinning(selectedKeys.hasNext())) {
            this.handleSpin();
        } else {
            int spins = this.detectedSpins;
            if (spins > 0) {
                this.log.debug("Resetting detectedSpins (was {})", spins);
            }

            this.detectedSpins = 0;
        }

        while (selectedKeys.hasNext()) {
            SelectionKey key = selectedKeys.next();
            // The selector never removes keys from its selected set itself, so each key is removed
            // here to avoid handling it again next pass.
            selectedKeys.remove();
            this.processKey(key, recycled);
        }

        // Keys marked ready through the registry are handled even if not selected. Each is removed
        // first, so processKey can mark it ready again.
        Iterator<SelectionKey> activeKeys = this.keyRegistry.getActiveKeys().iterator();
        while (activeKeys.hasNext()) {
            SelectionKey key = activeKeys.next();
            activeKeys.remove();
            this.processKey(key, recycled);
        }

        // Default wait of 30 s, lowered to a handler's timeout override when one is set; with
        // several handlers the last one seen wins.
        this.selectTimeout = 30000L;
        for (SelectionKey key : this.selector.keys()) {
            ConnectionHandler handler = (ConnectionHandler) key.attachment();
            // Only handlers that are not yet connected can have a timeout override, and each one
            // that has timed out is notified here.
            if (handler != null && !handler.isConnected()) {
                Long timeout = handler.getTimeoutOverride();
                if (timeout != null) {
                    if (this.log.isDebugEnabled()) {
                        this.log.debug(handler + " has override connection timeout " + timeout);
                    }

                    this.selectTimeout = Math.min(timeout, 30000L);
                    if (handler.isConnectionTimedOut()) {
                        this.log.debug("Connection timed out " + handler);
                        handler.onConnectionTimeout();
                    }
                }
            }

            // Sweep of every key: orphaned keys lose their channel, and handlers that should close
            // or whose channel closed are detached, cancelled, closed and flushed.
            if (handler == null) {
                this.log.debug("Cancelling orphaned key {}: channel {}", key, key.channel());
                this.socketManager.close(key.channel());
                key.cancel();
            } else if (handler.shouldClose()) {
                this.log.debug("Closing shouldClosed {}", handler);
                key.attach(null);
                key.cancel();
                handler.close();
                handler.flush();
            } else if (!key.channel().isOpen() && !handler.isThrottleRequested()) {
                this.log.warn("Channel not open " + handler);
                key.attach(null);
                key.cancel();
                handler.close();
                handler.flush();
            }
        }

        // recycled lives across passes, so a handler stays in it until it reports suspended.
        Iterator<ConnectionHandler> recycledIterator = recycled.iterator();
        while (recycledIterator.hasNext()) {
            ConnectionHandler handler = recycledIterator.next();
            if (handler.isSuspended()) {
                this.log.debug("Recycling " + handler);
                recycledIterator.remove();
                handler.flush();
            }
        }
    }

    /**
     * Read at the top of each run loop pass, so it takes effect only after the current pass, which
     * can wait up to selectTimeout in select.
     */
    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    public final boolean isSpinningKey(SelectionKey key) {
        int interestOps = key.interestOps();
        boolean spinning = false;
        // A key counts as spinning when it has no interest and no ready ops, unless its handler is
        // serving from cache or unwrapping data; a key with no handler always counts.
        if (interestOps == 0 && key.readyOps() == 0) {
            ConnectionHandler handler = (ConnectionHandler) key.attachment();
            if (handler == null || !handler.isServingFromCache() && !handler.isUnwrappingData()) {
                spinning = true;
            }

            if (this.log.isDebugEnabled() && handler != null) {
                if (handler.isServingFromCache()) {
                    this.log.debug("spinning: not closing key serving from cache {} {}", key, key.attachment());
                } else if (handler.isUnwrappingData()) {
                    this.log.debug("spinning: not closing key unwrapping data {} {}", key, key.attachment());
                }
            }
        }

        return spinning;
    }

    /**
     * Looks up the id given to the controller in processKey and returns false when it is not
     * parked. Otherwise the decision is recorded in the blacklist and the handler is resumed or
     * cancelled.
     */
    public boolean applyDomainDecision(int id, boolean allow, String domain) {
        ConnectionHandler handler = this.pendingConnections.get(id);
        if (handler != null) {
            if (allow) {
                this.log.warn("Allowing domain=" + domain);
                this.domainBlacklist.allowDomain(domain);
                handler.resume();
            } else {
                this.log.warn("Blocking domain=" + domain);
                this.domainBlacklist.blockDomain(domain);
                handler.cancel();
            }
            // released only now: the worker thread, seeing it no longer held, acts on the decision
            this.pendingConnections.remove(id);

            // The wakeup lets the worker handle the released connection without waiting out the
            // select timeout.
            synchronized (this.lock) {
                this.selector.wakeup();
                return true;
            }
        } else {
            return false;
        }
    }

    @Override
    public void run() {
        try {
            // The logger is assigned here, on the worker thread.
            this.log = MoboLogger.INSTANCE.getLogger(this.getClass().getSimpleName());
            ArrayList<ConnectionHandler> recycled = new ArrayList<>();
            // Opening under lock means enqueue sees either no selector or a fully opened one.
            synchronized (this.lock) {
                this.openSelector();
            }

            this.selectTimeout = 30000L;
            SpinDetector spinDetector = new SpinDetector(this.getName(), 200L, 1000L);

            // An exception in one pass is logged, and the loop goes on with the next pass.
            while (!this.isInterrupted() && !this.stopped) {
                try {
                    this.processEvents(spinDetector, recycled);
                } catch (Exception e) {
                    this.log.warn("Error processing run loop", e);
                }
            }

            this.log.warn("Stopping run loop: interrupted={} stopped={}", this.isInterrupted(), this.stopped);
            // On a normal exit every attached handler is closed and every key cancelled.
            for (SelectionKey key : this.selector.keys()) {
                ConnectionHandler handler = (ConnectionHandler) key.attachment();
                if (handler != null) {
                    handler.close();
                }

                key.cancel();
            }
        } catch (IOException e) {
            this.log.error("Could not open selector", e);
            this.connectionController.setSni(CacheConfig2.FailureType.CSW_ABEND.getMessage());
        } catch (Throwable e) {
            this.log.error("Unexpected error", e);
            this.connectionController.setSni(CacheConfig2.FailureType.CSW_ABEND.getMessage());
        } finally {
            this.log.warn("Exiting");
            // Closed under lock so no other thread wakes it while it closes.
            synchronized (this.lock) {
                Selector selector = this.selector;
                if (selector != null) {
                    try {
                        selector.close();
                    } catch (IOException e) {
                        this.log.error("Could not close selector properly.", e);
                    }
                }
            }
        }
    }
}
