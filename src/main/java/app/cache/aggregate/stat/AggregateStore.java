/*
 * Process-wide holding area for StatAggregate lists, keyed three ways: pending and secondary by
 * RequestStatKey, domain by DomainStatKey. The add methods append one aggregate per key per call,
 * so repeated passes over the same key build a list rather than one merged total. Each map is
 * guarded by synchronizing on that map itself. The drain methods hand over a map's contents and
 * clear it, while snapshotAll reads pending and secondary without clearing either.
 */
package app.cache.aggregate.stat;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public enum AggregateStore {
    INSTANCE;

    public final Map<RequestStatKey, List<StatAggregate>> pendingStats = new HashMap<RequestStatKey, List<StatAggregate>>();
    public final Map<DomainStatKey, List<StatAggregate>> domainStats = new HashMap<DomainStatKey, List<StatAggregate>>();
    public final Map<RequestStatKey, List<StatAggregate>> secondaryStats = new HashMap<RequestStatKey, List<StatAggregate>>();

    /**
     * Copies the key-to-list pairs into a new map and clears the store's map under the same lock,
     * so no add can land between the copy and the clear. The list objects themselves move to the
     * caller unchanged.
     */
    public Map<RequestStatKey, List<StatAggregate>> drainPendingStats() {
        Map<RequestStatKey, List<StatAggregate>> map = new HashMap<RequestStatKey, List<StatAggregate>>();
        synchronized (pendingStats) {
            for (Map.Entry<RequestStatKey, List<StatAggregate>> entry : pendingStats.entrySet()) {
                map.put(entry.getKey(), entry.getValue());
            }
            pendingStats.clear();
        }

        return map;
    }

    public Map<RequestStatKey, List<StatAggregate>> drainSecondaryStats() {
        Map<RequestStatKey, List<StatAggregate>> map = new HashMap<RequestStatKey, List<StatAggregate>>();
        synchronized (secondaryStats) {
            for (Map.Entry<RequestStatKey, List<StatAggregate>> entry : secondaryStats.entrySet()) {
                map.put(entry.getKey(), entry.getValue());
            }
            secondaryStats.clear();
        }

        return map;
    }

    public Map<DomainStatKey, List<StatAggregate>> drainDomainStats() {
        Map<DomainStatKey, List<StatAggregate>> map = new HashMap<DomainStatKey, List<StatAggregate>>();
        synchronized (domainStats) {
            for (Map.Entry<DomainStatKey, List<StatAggregate>> entry : domainStats.entrySet()) {
                map.put(entry.getKey(), entry.getValue());
            }
            domainStats.clear();
        }

        return map;
    }

    /**
     * Combines pending and secondary into one map without clearing either, and leaves out domain
     * statistics. For a key K with pending [a] and secondary [b], the result holds [b, a]. A key
     * present in only one map keeps that map's own list object.
     */
    public Map<RequestStatKey, List<StatAggregate>> snapshotAll() {
        Map<RequestStatKey, List<StatAggregate>> map = new HashMap<RequestStatKey, List<StatAggregate>>();
        synchronized (pendingStats) {
            for (Map.Entry<RequestStatKey, List<StatAggregate>> entry : pendingStats.entrySet()) {
                map.put(entry.getKey(), entry.getValue());
            }
        }

        synchronized (secondaryStats) {
            for (Map.Entry<RequestStatKey, List<StatAggregate>> entry : secondaryStats.entrySet()) {
                RequestStatKey key = entry.getKey();
                List<StatAggregate> values = entry.getValue();
                List<StatAggregate> oldValues = map.get(key);
                if(values != null && oldValues != null) {
                    // Merges into a copy, so the secondary map's own list is left unchanged.
                    values = new LinkedList<StatAggregate>(values);
                    values.addAll(oldValues);
                }
                map.put(key, values);
            }
        }
        return map;
    }

    /**
     * Takes the lock once per entry, so other threads can interleave between entries. Two passes
     * that both yield key K leave K mapped to a two-element list.
     */
    public void addPendingStats(Map<RequestStatKey, StatAggregate> pendingStats) {
        for (Map.Entry<RequestStatKey, StatAggregate> entry : pendingStats.entrySet()) {
            RequestStatKey key = entry.getKey();
            synchronized (this.pendingStats) {
                List<StatAggregate> aggregateStats = this.pendingStats.get(key);
                if (aggregateStats == null) {
                    aggregateStats = new LinkedList<StatAggregate>();
                }
                aggregateStats.add(entry.getValue());
                // The put stores a newly created list; for an existing list it writes back the
                // same reference.
                this.pendingStats.put(key, aggregateStats);
            }
        }
    }

    public void addDomainStats(Map<DomainStatKey, StatAggregate> domainStats) {
        for (Map.Entry<DomainStatKey, StatAggregate> entry : domainStats.entrySet()) {
            DomainStatKey key = entry.getKey();
            synchronized (this.domainStats) {
                List<StatAggregate> aggregateStats = this.domainStats.get(key);
                if (aggregateStats == null) {
                    aggregateStats = new LinkedList<StatAggregate>();
                }
                aggregateStats.add(entry.getValue());
                this.domainStats.put(key, aggregateStats);
            }
        }
    }

    public void addSecondaryStats(Map<RequestStatKey, StatAggregate> secondaryStats) {
        for (Map.Entry<RequestStatKey, StatAggregate> entry : secondaryStats.entrySet()) {
            RequestStatKey key = entry.getKey();
            synchronized (this.secondaryStats) {
                List<StatAggregate> aggregateStats = this.secondaryStats.get(key);
                if (aggregateStats == null) {
                    aggregateStats = new LinkedList<StatAggregate>();
                }
                aggregateStats.add(entry.getValue());
                this.secondaryStats.put(key, aggregateStats);
            }
        }
    }

    /**
     * Counts distinct keys across the three maps, not aggregates, so a key in both pending and
     * secondary counts twice.
     */
    public int size() {
        return pendingStats.size() + domainStats.size() + secondaryStats.size();
    }
}
