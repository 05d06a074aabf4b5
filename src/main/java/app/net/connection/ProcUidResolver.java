/*
 * Finds the app that owns a connection from its port, either on demand through lookupUid or in
 * batches on a background thread fed by enqueue. Subclasses supply the proc scan (findUidFromProc)
 * and the uid-to-AppInfo lookup (resolveInfo), and lookupCached wraps them with a one-entry cache
 * per protocol slot. The run loop waits on requestSignal, takes the whole pendingRequests list and
 * processes it while holding queueLock, which notifyUpdate enters to wait out a batch. Queued work
 * is only handled after start, and stop ends the loop and the shared executor.
 */
package app.net.connection;

import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.activation.NamedThreadFactory;

import net.melroro.ConnectionBase;

import java.net.Inet6Address;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import org.slf4j.Logger;

public abstract class ProcUidResolver implements UidResolver, Runnable {
    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(ProcUidResolver.class.getSimpleName());

    // Common instance variables
    public final List<ConnectionBase> pendingRequests = new ArrayList<>();
    /**
     * Starts with no permits, so run blocks until enqueue or stop releases one.
     */
    public final Semaphore requestSignal = new Semaphore(0);
    public final Object queueLock = new Object();
    public boolean running;
    /**
     * Index 0 holds the last TCP lookup and index 1 the last of any other protocol; -1 and null
     * mark an empty slot, and all three arrays are guarded by cachedInfo.
     */
    public final int[] lastUids = {-1, -1};
    public final int[] lastPorts = {-1, -1};
    public final UidResolver.AppInfo[] cachedInfo = {null, null};
    public final Map<Integer, UidResolver.AppInfo> uidCache = new HashMap<>();

    public final Map<Integer, String> procNames;
    public boolean supported;
    public boolean queueEnabled;
    /**
     * Static, so all instances share one executor thread, and stop on any instance shuts it down
     * and nulls it for all.
     */
    public static ExecutorService executor;
    // Abstract methods that must be implemented by subclasses
    public abstract int findUidFromProc(int port, boolean allowPrivileged, boolean matchTrueUid);
    public abstract AppInfo resolveInfo(int uid) throws NotFoundException;
    public ProcUidResolver(Map<Integer, String> procNameMap, boolean supported, boolean queueEnabled) {
        this.procNames = procNameMap;
        this.supported = supported;
        this.queueEnabled = queueEnabled;
    }
    @Override
    public boolean isSupported() {
        return supported;
    }

    @Override
    public void notifyUpdate() {
        // Returns at once when the queue is off; otherwise entering queueLock blocks while run
        // holds it for a whole batch.
        if (!queueEnabled) return;
        // waits until a batch that is being processed has finished
        synchronized (queueLock) {

        }
    }

    @Override
    public boolean isValidName(String packageName) {
        // Only null and the UNINSTALLED and UNKNOWN package names are rejected; SYSTEM counts as
        // valid here.
        return (packageName != null
                && !packageName.equals(AppInfo.UNINSTALLED.getPackageName())
                && !packageName.equals(AppInfo.UNKNOWN.getPackageName()));
    }

    @Override
    public boolean isCachedReady() {
        return isRunning();
    }

    @Override
    public boolean isQueueEnabled() {
        return queueEnabled;
    }

    @Override
    public AppInfo findUidInfo(int protocol, InetSocketAddress remote, InetSocketAddress local) {
        // The uid written into result is dropped, and the second argument is what lookupUid treats
        // as the source whose port is looked up.
        int[] result = new int[1];
        return lookupUid(protocol, remote, local, result);
    }

    @Override
    public String getPackageName(AppInfo appInfo) {
        if (appInfo == null) {
            return null;
        }
        // Returns the display name, not the package name, and null when it matches any of the
        // three placeholder display names.
        String displayName = appInfo.getDisplayName();
        if (displayName != null
                && !displayName.equals(AppInfo.SYSTEM.getDisplayName())
                && !displayName.equals(AppInfo.UNINSTALLED.getDisplayName())
                && !displayName.equals(AppInfo.UNKNOWN.getDisplayName())) {
            return displayName;
        }
        return null;
    }

    @Override
    public void removeCache(int uid) {
        uidCache.remove(uid);
    }
    @Override
    public void setQueueEnabled(boolean queueEnabled) {
        this.queueEnabled = queueEnabled;
    }

    @Override
    public void enqueue(ConnectionBase connection) {
        if (!queueEnabled) {
            return;
        }
        // Adding under the list lock and releasing afterwards means run may take the item before
        // its permit arrives, which does no harm because run checks the list before waiting.
        synchronized (pendingRequests) {
            pendingRequests.add(connection);
        }
        requestSignal.release();
    }

    // Common request processing method
    public void processRequest(ConnectionBase connection) {
        int result[] = new int[1];
        result[0] = -1;
        AppInfo dst = lookupUid(connection.getIpProtocol(), connection.getRemoteAddress(), connection.getLocalAddress(), result);
        connection.setRouteFromStrings(result[0], dst.getPackageName(), dst.getDisplayName());
    }

    // protocol numbers: 6 is TCP, 17 is UDP
    public AppInfo lookupUid(int protocol, InetSocketAddress source, InetSocketAddress dest, int[] out_uid) {
        long startTime = System.currentTimeMillis();
        // TCP is protocol 6 and uses slot 0; UDP (17) or anything else uses slot 1.
        AppInfo info = lookupCached(source.getPort(), protocol == 6, source.getAddress() instanceof Inet6Address, out_uid);
        if (LOG.isDebugEnabled()){
            LOG.debug( "findUid: {}ms {} src={} dst={} uid={} names={}",
                    System.currentTimeMillis()-startTime,
                    protocol == 6 ? "TCP" : protocol == 17 ? "UDP" : protocol,
                    source, dest, out_uid, info);
        }
        return info;
    }

    public AppInfo lookupCached(int localPort, boolean isLocalPort, boolean isIpv6, int[] out_result) {
        // slot 0 caches the last TCP lookup, slot 1 the last lookup of any other protocol
        int type = isLocalPort ? 0 : 1;
        synchronized (cachedInfo) {
            // The cache keys on port alone: two TCP lookups for local port 50000 in a row scan
            // once, while a lookup on port 50001 in between replaces slot 0 and forces a rescan.
            if (lastPorts[type] != localPort || cachedInfo[type] == null) {
                lastUids[type] = -1;
                lastPorts[type] = -1;
                cachedInfo[type] = null;
            } else {
                out_result[0] = lastUids[type];
                return cachedInfo[type];
            }
        }

        // The proc scan runs without the cache lock, so two threads may scan the same port at
        // once; the last to finish wins the slot. The scan takes the TCP flag last, to pick the
        // tcp or udp tables.
        final int uid = findUidFromProc(localPort, isLocalPort, isLocalPort);
        out_result[0] = uid;
        // A failed scan returns UNINSTALLED without filling the slot, so the next lookup of that
        // port scans again.
        if (uid == -1) {
            return AppInfo.UNINSTALLED;
        }

        AppInfo result;
        try {
            result = resolveInfo(uid);
        } catch (NotFoundException e) {
            // Unlike a failed scan, an unresolvable uid is cached as UNKNOWN in the slot.
            result = AppInfo.UNKNOWN;
        }

        synchronized (cachedInfo) {
            lastUids[type] = uid;
            lastPorts[type] = localPort;
            cachedInfo[type] = result;
            return cachedInfo[type];
        }
    }

    // Common thread processing loop
    @Override
    public void run() {
        while (running) {
            ConnectionBase[] requests = null;
            synchronized (pendingRequests) {
                // The list is copied and cleared under its own lock, so enqueue waits only for the
                // copy, not for the processing.
                if (pendingRequests.size() > 0) {
                    requests = new ConnectionBase[pendingRequests.size()];
                    pendingRequests.toArray(requests);
                    pendingRequests.clear();
                }
            }
            if (requests != null) {
                synchronized (queueLock) {
                    for (ConnectionBase req : requests) {
                        processRequest(req);
                    }
                }
            } else {
                try {
                    // drainPermits after acquire folds several enqueues into one wakeup; the list
                    // check at the top of the loop picks all of them up.
                    requestSignal.acquire();
                    requestSignal.drainPermits();
                } catch (InterruptedException e) {
                    // An interrupt, such as the one from shutdownNow in stop, ends the loop.
                    running = false;
                }
            }
        }
    }

    @Override
    public synchronized void start() {
        if (!running) {
            // The executor is created on first start and reused; the running check keeps a second
            // start from submitting the loop twice.
            if (executor == null) {
                executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("ProcReader-", Thread.NORM_PRIORITY));
            }
            running = true;
            executor.execute(this);
        }
    }

    @Override
    public synchronized void stop() {
        LOG.warn( "Stopping");
        running = false;
        // The release wakes a run blocked in acquire so it re-reads running; shutdownNow also
        // interrupts it.
        requestSignal.release();
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        LOG.warn( "Stopped");
    }
}
