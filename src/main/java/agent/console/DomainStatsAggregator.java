/*
 * Folds per-connection counters into one aggregated statistic for each combination of connection
 * attributes. aggregate builds a StatKey from each ConnectionStats and fetches or creates the
 * DomainStatisticFromClient for that key. fillStatistic then adds the stat's growth since its last
 * post, taken as each current counter minus its last-post counterpart. The map lives across calls
 * and nothing in this class clears it, so totals keep growing over repeated aggregate calls.
 * getStatistics returns the map's values view, which reflects later changes.
 */
package agent.console;

import app.cache.ConnectionStats;
import app.core.util.lang.EqualsBuilder;
import app.core.util.lang.HashBuilder;
import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.agent.messaging.model.DomainStatisticFromClient;
import com.velledex.common.config.MoboConfigInstance;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Aggregates a set of ConnectionStats into DomainStatisticFromClient objects.
 */
public class DomainStatsAggregator {

    /**
     * Lookups depend on StatKey's equals and hashCode, which compare the same seven fields.
     */
    public Map<StatKey, DomainStatisticFromClient> statsByKey = new HashMap<StatKey, DomainStatisticFromClient>();

    /**
     * A null list is ignored. The time is stamped on every statistic touched in this call, so an
     * entry carries the time of the last aggregate that reached it.
     */
    public void aggregate(List<ConnectionStats> connectionStatsList, long time) {

        if (connectionStatsList == null) return;


        for (ConnectionStats stat : connectionStatsList) {

            final StatKey key = new StatKey(stat);

            // Stats with identical connection attributes land on the same entry, so their deltas
            // add up in one statistic.
            DomainStatisticFromClient domainStatistic = statsByKey.get(key);
            if (domainStatistic == null) {
                domainStatistic = new DomainStatisticFromClient();
            }

            // add the contents of ConnectionStats to DomainStatistic
            fillStatistic(domainStatistic, stat, time);

            // replace the current entry
            statsByKey.put(key, domainStatistic);
        }
    }

    /**
     * Mutates and returns m2 itself. Descriptive fields are overwritten, so for a shared key the
     * last stat folded in wins on values outside the key, such as dates, throttle rate and access
     * point data; counters grow by the current value minus the value at the last post.
     */
    public final DomainStatisticFromClient fillStatistic(
            DomainStatisticFromClient m2, ConnectionStats m1, long dateTimeCaptured) {

        final DomainStatisticFromClient m = m2;

        // Every entry gets the same domain text, so entries differ only by their key fields.
        m.setDomain("AGGREGATED");
        m.setStatSource("");
        m.setConnectionType(m1.getConnectionType());
        m.setConnectionSubType(m1.getConnectionSubType());
        m.setTunnelled(m1.isTunnelled());
        m.setOperatingMode(m1.getOperatingMode());
        m.setActiveNetwork(m1.getActiveNetwork());
        m.setSignalLevel(m1.getSignalLevel());
        m.setBondMode(m1.getBondMode());
        m.setDomainCached(false);

        m.setDateTimeMillis(dateTimeCaptured);
        m.setActiveNetwork(m1.getActiveNetwork());

        m.incrementBytesInTotal(m1.getBytesInTotal() - m1.getLastPostBytesInTotal());
        m.incrementBytesInCachable(m1.getBytesInCachable() - m1.getLastPostBytesInCachable());
        m.incrementBytesOutTotal(m1.getBytesOutTotal() - m1.getLastPostBytesOutTotal());
        m.incrementBytesOutCachable(m1.getBytesOutCachable() - m1.getLastPostBytesOutCachable());
        m.incrementBytesOutFromCache(m1.getBytesOutFromCache() - m1.getLastPostBytesOutFromCache());
        m.incrementBytesInFromCache(m1.getBytesInFromCache() - m1.getLastPostBytesInFromCache());
        m.incrementBytesInFromNetworkChunkedProcessed(m1.getBytesInFromNetworkChunkedProcessed() - m1.getLastPostBytesInFromNetworkChunkedProcessed());
        m.incrementRequests(m1.getRequestsTotal() - m1.getLastPostRequestsTotal());
        m.incrementRequestsFromCache(m1.getRequestsServedFromCache() - m1.getLastPostRequestsServedFromCache());
        m.incrementRequestsCachable(m1.getRequestsCachable() - m1.getLastPostRequestsCachable());
        m.incrementResponsesChunkedProcessed(m1.getResponsesChunkedProcessed() - m1.getLastPostResponsesChunkedProcessed());
        m.incrementOpenConnectionCount(m1.getOpenConnectionsCount() - m1.getLastPostOpenConnectionsCount());
        m.incrementOpenConnectionDuration(m1.getOpenConnectionsDuration() - m1.getLastPostOpenConnectionsDuration());

        // Adds the delta to the entry's existing duration; for example an entry at 1000 with
        // durationMillis 5000 and last-post 3500 becomes 2500.
        m.setDurationMillis(m.getDurationMillis() + m1.getDurationMillis() - m1.getLastPostDurationMillis());
        m.setDurationMillisFromCache(
                m.getDurationMillisFromCache() + m1.getDurationMillisFromCache() - m1.getLastPostDurationMillisFromCache());

        m.incrementOriginalContentLengthFromNetwork(m1.getOriginalContentLengthFromNetwork() - m1.getLastPostOriginalContentLengthFromNetwork());
        m.incrementCompressedContentLengthFromNetwork(m1.getCompressedContentLengthFromNetwork() - m1.getLastPostCompressedContentLengthFromNetwork());
        m.incrementCompressedRequestsTotal(m1.getCompressedRequestsTotal() - m1.getLastPostCompressedRequestsTotal());
        m.incrementCompressedRequestsLargerThanOriginal(m1.getCompressedRequestsLargerThanOriginal() - m1.getLastPostCompressedRequestsLargerThanOriginal());
        m.incrementBytesOutEncrypted(m1.getBytesOutEncrypted() - m1.getLastPostBytesOutEncrypted());
        m.incrementBytesInEncrypted(m1.getBytesInEncrypted() - m1.getLastPostBytesInEncrypted());
        m.incrementBytesOutNonEncrypted(m1.getBytesOutNonEncrypted() - m1.getLastPostBytesOutNonEncrypted());
        m.incrementBytesInNonEncrypted(m1.getBytesInNonEncrypted() - m1.getLastPostBytesInNonEncrypted());

        // Video Stats
        m.incrementVideoSavings(m1.getVideoSavings());
        // Unlike the counters above, video savings and throttled requests are added in full, not
        // as a difference from a last-post value.
        m.incrementRequestsThrottled(m1.getRequestsThrottled());
        // Overwritten rather than summed, so it holds the rate of the last stat folded in.
        m.setVideoThrottleRate(m1.getVideoThrottleRate());

        // Doubletap Stats
        m.incrementDoubletapConnections(m1.getDoubletappedConnections() - m1.getLastPostDoubletappedConnections());
        m.incrementDoubletapWinners(m1.getDoubletapWinners() - m1.getLastPostDoubletapWinners());
        m.incrementLoadBalanceThresholdDiff(m1.getLbThresholdDiff() - m1.getLastPostLbThresholdDiff());
        m.incrementConnections(m1.getConnections() - m1.getLastPostConnections());
        m.incrementDoubletapSwitches(m1.getDtSwitches() - m1.getLastPostDtSwitches());
        // Both dates come from the most recent stat folded into this entry.
        m.setUpdateDate(m1.getUpdateDate());
        m.setCreateDate(m1.getCreateDate());

        // wifi access point information is only included when configured
        if (MoboConfigInstance.get().getGlobal().isPostWifiSessionsToMmc()) {
            m.setApType(m1.getApType());
            m.setNetworkAccessPointId(m1.getNetworkAccessPointId());
            m.setNetworkId(m1.getNetworkId());

        } else {
            // With the flag off these are cleared to null, even on an entry that earlier received
            // values.
            m.setApType(null);
            m.setNetworkAccessPointId(null);
            m.setNetworkId(null);
        }

        return m;
    }

    public Collection<DomainStatisticFromClient> getStatistics() {
        return statsByKey.values();
    }

    /**
     * Key for uniquely identifying a domain stat record.
     */
    public static class StatKey {

        public final ConnectionType connectionType;
        public final String connectionSubType;
        public final boolean tunnelled;
        public final String operatingMode;
        public final ConnectionType activeNetwork;
        public final int signalLevel;
        public final int bondMode;

        /**
         * Copies the seven grouping fields at construction, so later changes to the
         * ConnectionStats cannot move an existing map entry.
         */
        public StatKey(ConnectionStats connectionStats) {
            connectionType = connectionStats.getConnectionType();
            connectionSubType = connectionStats.getConnectionSubType();
            tunnelled = connectionStats.isTunnelled();
            operatingMode = connectionStats.getOperatingMode();
            activeNetwork = connectionStats.getActiveNetwork();
            signalLevel = connectionStats.getSignalLevel();
            bondMode = connectionStats.getBondMode();
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) return false;
            if (obj == this) return true;
            // Requires the exact class, so a subclass instance never equals a StatKey.
            if (obj.getClass() != StatKey.class) return false;

            final StatKey other = (StatKey) obj;

            EqualsBuilder eb = new EqualsBuilder();
            eb.append(this.connectionType, other.connectionType);
            eb.append(this.connectionSubType, other.connectionSubType);
            eb.append(this.tunnelled, other.tunnelled);
            eb.append(this.operatingMode, other.operatingMode);
            eb.append(this.activeNetwork, other.activeNetwork);
            eb.append(this.signalLevel, other.signalLevel);
            eb.append(this.bondMode, other.bondMode);

            return eb.isEquals();
        }

        @Override
        public int hashCode() {
            // Hashes the same seven fields that equals compares, so keys that are equal always
            // hash alike.
            HashBuilder hb = new HashBuilder(17, 37);
            hb.append(connectionType);
            hb.append(connectionSubType);
            hb.append(tunnelled);
            hb.append(operatingMode);
            hb.append(activeNetwork);
            hb.append(signalLevel);
            hb.append(bondMode);

            return hb.toHashCode();
        }
    }
}
