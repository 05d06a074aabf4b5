/*
 * Turns a map of per-domain ResourceStats lists into StatAggregate entries held in the shared
 * AggregateStore. startAggregation hands the map to TaskScheduler, whose task calls aggregate.
 * aggregate first loads the set of domains that also get domain statistics, then runs one
 * StatAggregator per map entry and merges its three maps into the store. A listener, if set, sees
 * the raw map before processing and the store afterwards. Without a store the whole pass is
 * skipped, and without a source no keys load and no usage update runs.
 */
package app.cache.aggregate;

import com.velledex.utilities.logging.MoboLogger;

import app.cache.aggregate.stat.AggregateStore;
import app.cache.aggregate.stat.StatAggregator;
import app.settings.Asserts;
import app.settings.Scheduler;
import app.settings.TaskScheduler;
import app.cache.stats2.ResourceStats;
import app.cache.CacheItem;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;

public enum AggregationManager {
  INSTANCE;
  public static final Logger LOG = MoboLogger.INSTANCE.getLogger(AggregationManager.class.getSimpleName());
  public Scheduler.ScheduledTask pendingTask;

  /**
   * While null, aggregate returns right after loadKeys, without calling the listener or reading
   * the map.
   */
  public AggregateStore store = null;

  /**
   * Domains that also get domain statistics; applyKeys replaces the whole set rather than editing
   * it in place.
   */
  public Set<String> knownKeys = new HashSet<String>();
  public final Object keysLock = new Object();
  /**
   * Set only after a successful load, so a failed database read is retried on the next aggregate
   * call.
   */
  public boolean keysLoaded = false;

  public DataUsageAggregator source = null;
  public AggregationListener listener = null;

  /**
   * Guards aggregate against overlapping runs; the finally block resets it on every exit, the
   * early return included.
   */
  public AtomicBoolean running = new AtomicBoolean(false);

  public void aggregate(final Map<String, List<ResourceStats>> vbxStatMap) {
    // getAndSet checks and claims in one step: a caller arriving during a run returns at once, and
    // its map is not processed.
    if (running.getAndSet(true)) {
      LOG.info("Already aggregating");
      return;
    }
    try {
      LOG.info("Starting intermediate aggregation");
      loadKeys();
      if (store == null) {
        LOG.warn("IntermediateStorage not configured, skipping processing");
        return;
      }

      if (listener != null) {
        listener.onAggregating(vbxStatMap);
      }

      LOG.info("Starting aggregation");
      int count = 0;

      long startTime = System.currentTimeMillis();

      // process stats
      Iterator<Entry<String, List<ResourceStats>>> iterator = vbxStatMap.entrySet().iterator();
      while (iterator.hasNext()) {

        Entry<String, List<ResourceStats>> entry = iterator.next();

        String domain = entry.getKey();
        // Only domains present in knownKeys get their secure stats into domain statistics.
        boolean isBounded = containsKey(domain);
        StatAggregator statAggregator = new StatAggregator(domain, isBounded);
        // The returned count is the entry's list size, including stats that StatAggregator drops
        // for a wrong domain.
        int aggregateCount = statAggregator.aggregate(entry.getValue());
        count += aggregateCount;
        store.addPendingStats(statAggregator.getPendingStats());
        store.addDomainStats(statAggregator.getDomainStats());
        store.addSecondaryStats(statAggregator.getSecondaryStats());
      }

      if (listener != null) {
        listener.onStored(store);
      }

      // what this pass collected goes into the usage tables at once, so the screens show it
      // while protection runs
      if (source != null) {
        source.aggregateNow(0);
      }

      // Read from the DataUsageAggregator singleton rather than from source, and used only for the
      // log line.
      int[] counts = DataUsageAggregator.INSTANCE.getCounts();

      LOG.warn("Aggregation: time={} count={}/{}", System.currentTimeMillis() - startTime,  count, Arrays.toString(counts));
    } finally {
      running.set(false);
    }
  }

  // Loads once the domains for which domain statistics are also collected.
  public final synchronized void loadKeys() {
    // With no source nothing loads, and containsKey stays false for every domain.
    if (!keysLoaded && source != null) {
      try {
        applyKeys(source.getTopSites());
        keysLoaded = true;
      } catch (SQLException e) {
        LOG.error("Database error", e);
      }
    }
  }

  public final boolean containsKey(String domain) {
    synchronized (knownKeys) {
      return knownKeys.contains(domain);
    }
  }

  public synchronized void startAggregation(final Map<String, List<ResourceStats>> map) {
    // Overwrites any earlier pendingTask reference, so cancel reaches only the latest scheduled
    // task.
    pendingTask = TaskScheduler.INSTANCE.execute(new Runnable() {
      @Override
      public void run() {
        try {
          // Any Throwable is logged; a RuntimeException is rethrown only in debug mode, and Errors
          // are never rethrown.
          aggregate(map);
        } catch (Throwable t) {
          getLogger().warn("Error running aggregation", t);

          if (Asserts.isDebug() && t instanceof RuntimeException) {
            throw (RuntimeException) t;
          }
        }
      }
    });
  }

  public void setSource(DataUsageAggregator source) {
    this.source = source;
  }

  public void setStore(AggregateStore store) {
    this.store = store;
  }

  public void setListener(AggregationListener listener) {
    this.listener = listener;
  }

  public synchronized void cancel(int reason) {
    if (pendingTask != null) {
      LOG.info("Terminating intermediate aggregation");
      // Clearing the reference afterwards makes a second cancel log a warning instead of
      // cancelling again.
      pendingTask.cancel();
      pendingTask = null;
    } else {
      LOG.warn("Intermediate aggregation not running");
    }
  }

  public void applyKeys(final List<CacheItem> keys) {
    // The whole set is built before the swap, so a lookup sees either the old set or the complete
    // new one; duplicate names collapse into one entry.
    Set<String> tempKeys = new HashSet<String>(keys.size());
    for(CacheItem item: keys) {
      tempKeys.add(item.getName());
    }
    synchronized (keysLock) {
      knownKeys = tempKeys;
    }
  }

  public static Logger getLogger() {
    return LOG;
  }
}
