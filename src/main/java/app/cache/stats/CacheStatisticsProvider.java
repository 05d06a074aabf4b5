package app.cache.stats;

import app.cache.engine.CacheEventListener;
import app.traffic.stats.StatBatch;

import java.util.Map;

/**
 * A cache event listener that also hands over its collected stat batches.
 */
public interface CacheStatisticsProvider extends CacheEventListener {
    Map<String, StatBatch> drainBatches();
}
