/*
 * Runs a pool of ChannelServerWorker threads and hands each connection handler to one of them.
 * dispatch keeps a handler on its recorded worker when the index is valid, otherwise picks the
 * next worker in turn, and writes the choice back to the handler. start must run before dispatch
 * schedules anything; stop shuts the workers down and allows start again. A failed enqueue is
 * reported through the ProxyController. Domain decisions go to the workers in order until one
 * accepts.
 */
package net.melroro;

import com.velledex.utilities.logging.MoboLogger;
import com.velledex.utilities.paths.MoboPaths;

import app.blacklist.BlacklistService;
import app.cache.storage.CacheConfig2;
import app.net.connection.ProxyController;
import app.settings.Asserts;

import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;

import org.slf4j.Logger;

/**
 * Distributes new connections and (re)active connections between workers
 */
public class TcpServer implements ConnectionDispatcher {

    /**
     * Thread dumps are written to this prefix plus the current millis plus ".txt".
     */
    public static final String TRACE_DUMP_PREFIX = MoboPaths.USER_DIR.getValue() + "/logs/tracedump-";

    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(TcpServer.class.getSimpleName());

    public final ServerConfig config;

    /**
     * Null before start and after stop; stop nulls it under the name lock.
     */
    public ChannelServerWorker[] workers;

    public final String name;

    /**
     * Set only after every worker has been started, and cleared first in stop.
     */
    public boolean started = false;

    /**
     * Set by start; used when an enqueue fails and when a worker will not stop.
     */
    public ProxyController status;

    // Next worker for handlers without a valid index; guarded by the name lock.
    private int nextWorker = 0;

    public TcpServer(ServerConfig config) {
        Objects.requireNonNull(config, "Please specify config! Thx!");
        this.config = config;

        this.name = "TcpServer on port " + config.getPort();
    }

    @Override
    public void dispatch(ConnectionHandler connectionHandler) {
        // Before start, or once stop has begun, handlers are dropped with only an info log and no
        // failure report.
        if (!started) {
            LOG.info("Not scheduling since not started: handler={} scheduler={}", connectionHandler, this);
            return;
        }

        boolean scheduled = false;
        // The name lock serialises picking and advancing the index with stop nulling the workers
        // array.
        synchronized (name){
            if (workers != null) {
                // An out-of-range index is assigned the next worker in turn.
                // (a reused handler's release() left -1 there)
                final int workerIndex = connectionHandler.getWorkerIndex() >= 0 && connectionHandler.getWorkerIndex() < workers.length
                        ? connectionHandler.getWorkerIndex() : (nextWorker = (nextWorker + 1) % workers.length);

                if (LOG.isDebugEnabled()) {
                    LOG.debug("{} scheduling, workers={} workerIndex={}", connectionHandler, Arrays.toString(workers), workerIndex);
                }

                scheduled = workers[workerIndex].enqueue(connectionHandler);
                // The index is written back, so later dispatches of this handler return to the
                // same worker.
                connectionHandler.setWorkerIndex(workerIndex);
                if (LOG.isInfoEnabled()) {
                    LOG.info(connectionHandler + " was assigned to worker #: " + connectionHandler.getWorkerIndex());
                }
            }
        }

        // This is also reached when workers was null. The thread dump is written only when
        // developer mode is unlocked, but the failure is always reported through setSni.
        if (!scheduled) {
            LOG.error("Unable to schedule " + connectionHandler + " restarting");
            if (status.getSettings().isDeveloperModeUnlocked()) {
                try {
                    Asserts.writeThreadDump(TRACE_DUMP_PREFIX + System.currentTimeMillis() + ".txt");
                } catch (IOException e) {
                    LOG.error("Error writing thread dump");
                }
            }
            status.setSni(CacheConfig2.FailureType.CSW_UNRESPONSIVE.getMessage());
        }
    }

    public void removeConnections(int appUid, String domain) {
        if(workers != null) {
            final int count = workers.length;
            for(int i = 0; i < count; i++){
                // Stops at the first worker that returns true; this passes false, while
                // kickConnections passes true.
                if(workers[i].applyDomainDecision(appUid, false, domain)){
                    break;
                }
            }
        }
    }

    public void kickConnections(int appUid, String domain) {
        if(workers != null) {
            final int count = workers.length;
            for(int i = 0; i < count; i++){
                if(workers[i].applyDomainDecision(appUid, true, domain)){
                    break;
                }
            }
        }
    }

    public void start(BlacklistService blacklistService, ProxyController status, SocketManager socketManager) {
        // Throws on a second start without stop, and also when the workers array is still set.
        if (started) {
            throw new IllegalStateException("Already started");
        }
        if (workers != null) {
            throw new UnsupportedOperationException("Please shutdown connector!");
        }

        if (LOG.isInfoEnabled()) {
            LOG.info("Starting " + name + " with " + config.getWorkerCount() + " workers");
        }

        this.status = status;
        this.workers = new ChannelServerWorker[config.getWorkerCount()];
        // Every worker is created before any of them is started.
        for (int i = 0; i < workers.length; i++) {
            workers[i] = new ChannelServerWorker(i, blacklistService, status, socketManager);
        }

        for (ChannelServerWorker worker : workers) {
            worker.start();
        }

        if (LOG.isInfoEnabled()) {
            LOG.info(name + " started: scheduler={}", this);
        }
        // Set last, so dispatch ignores handlers until every worker is running.
        started = true;
    }

    public void stop() {
        if (!started || workers == null) {
            LOG.error(name + " already been shutdown");
        } else {
            // Cleared first, so dispatch calls during shutdown are dropped.
            started = false;
            LOG.warn("Starting shutdown " + name);
            for (ChannelServerWorker worker : workers) {
                // Up to five rounds of stop flag, interrupt and a one-second join, about five
                // seconds per worker at most.
                for (int i = 0; worker.isAlive() &&  i < 5; i++) {
                        LOG.warn("Stopping worker {}", worker.getName());
                        worker.setStopped(true);
                        worker.interrupt();
                        try {
                            worker.join(1000);
                        } catch (InterruptedException e) {
                            // ignore
                        }
                }

                // A worker still alive after those rounds makes the process exit with
                // CSW_UNRESPONSIVE, but only when status is set.
                if (worker.isAlive()) {
                    LOG.error("Unable to stop {}, restarting", worker.getName());
                    if(status != null) {
                        status.exitWithReason(CacheConfig2.FailureType.CSW_UNRESPONSIVE);
                    }
                }
            }
            synchronized (name) {
                // Nulling workers lets start pass its check and be called again.
                workers = null;
            }
            LOG.warn(name + " was shutdown");
        }
    }
}
