/*
 * Callbacks that AggregationManager.aggregate invokes: onAggregating with the input map before
 * processing, onStored with the store afterwards.
 */
package app.cache.aggregate;

import java.util.List;
import java.util.Map;

import app.cache.aggregate.stat.AggregateStore;
import app.cache.stats2.ResourceStats;

public interface AggregationListener {
    void onStored(AggregateStore storage);
    void onAggregating(final Map<String, List<ResourceStats>> map);
}
