/*
 * Groups one domain's ResourceStats into StatAggregate totals keyed by RequestStatKey or
 * DomainStatKey. aggregate sends each stat down one of three paths. A stat with a different domain
 * is dropped with a log line. A stat that carries a date header goes into secondaryStats. Any
 * other stat goes into pendingStats and, when resolveAll is set and the stat is secure, also into
 * domainStats. The three maps are returned by reference for the caller to copy into a store.
 */
package app.cache.aggregate.stat;

import com.velledex.utilities.logging.MoboLogger;

import app.cache.stats2.ResourceStats;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

public class StatAggregator {
    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(StatAggregator.class.getName());

    public final String statDomain;
    /**
     * Set by the caller from its known-domain list; when false, no domain statistics are produced.
     */
    public final boolean resolveAll;

    public final Map<RequestStatKey, StatAggregate> pendingStats = new HashMap<RequestStatKey, StatAggregate>();
    public final Map<DomainStatKey, StatAggregate> domainStats = new HashMap<DomainStatKey, StatAggregate>();
    public final Map<RequestStatKey, StatAggregate> secondaryStats =  new HashMap<RequestStatKey, StatAggregate>();


    public StatAggregator(String statDomain, boolean resolveAll) {
        this.statDomain = statDomain;
        this.resolveAll = resolveAll;
    }

    public int aggregate(List<ResourceStats> statistics) {
        for(ResourceStats stat : statistics) {
            if(!stat.getDomain().equals(statDomain)) {
                LOG.info("Invalid stat: expected domain=" + statDomain + " stat domain=" + stat.getDomain());
            }
            else if (stat.getDateHeader() != null) {
                // Stats with a date header go to the secondary stats only.
                addSecondary(stat);
            }
            else {
                addPending(stat);
                if(resolveAll) {
                    addDomain(stat);
                }
            }
        }
        // Counts every input stat, dropped ones included: three stats with one from another domain
        // returns 3.
        return statistics.size();
    }


    public final void addPending(ResourceStats s) {
        RequestStatKey key = new RequestStatKey(s);
        synchronized (pendingStats) {
            StatAggregate agg = pendingStats.get(key);
            // A key seen for the first time gets a fresh StatAggregate; later stats with an equal
            // key add to that same instance.
            if (agg == null) {
                agg = new StatAggregate();
            }
            agg.accumulate(s);
            pendingStats.put(key, agg);
        }
    }

    public final void addSecondary(ResourceStats s) {
        RequestStatKey key = new RequestStatKey(s);
        synchronized (secondaryStats) {
            StatAggregate agg = secondaryStats.get(key);
            if (agg == null) {
                agg = new StatAggregate();
            }
            agg.accumulate(s);
            secondaryStats.put(key, agg);
        }
    }


    public final void addDomain(ResourceStats s) {

        // Non-secure stats never reach domainStats, even for known domains.
        if(!s.isSecure()) {
            return;
        }

        DomainStatKey key = new DomainStatKey(s);
        synchronized (domainStats) {
            StatAggregate agg = domainStats.get(key);
            if (agg == null) {
                agg = new StatAggregate();
            }
            agg.accumulate(s);
            domainStats.put(key, agg);
        }
    }

    public Map<RequestStatKey, StatAggregate> getPendingStats() {
        return pendingStats;
    }

    public Map<RequestStatKey, StatAggregate> getSecondaryStats() {
        return secondaryStats;
    }

    public Map<DomainStatKey, StatAggregate> getDomainStats() {
        return domainStats;
    }
}
