/*
 * Map key that groups StatAggregate entries for pending and secondary request statistics. A key is
 * built either from twenty-one explicit values or from a ResourceStats. equals and hashCode
 * compare all twenty-one fields, so two stats share an aggregate only when every field matches.
 * The timestamp is passed through DateUtils.startOfDayMillis, which lets stats with different raw
 * times fall under one key. The hash is computed on first use and cached in cachedHash, which
 * toString also prints.
 */
package app.cache.aggregate.stat;

import com.velledex.agent.messaging.model.ConnectionType;

import app.core.util.lang.EqualsBuilder;
import app.core.util.lang.HashBuilder;
import app.settings.DateUtils;
import app.cache.stats2.ResourceStats;

public class RequestStatKey {



    public final String domain;
    public final String statSource;
    public final String statSourceName;
    public final String refererDomain;

    /* statistics-based */
    public final boolean tunnelled;
    public final String operatingMode;
    public final boolean domainCached;
    public final ConnectionType connectionType;
    public final String connectionSubType;
    public final int optimizationLevel;
    public final String serverRegionHost;
    public final int serverRegionPort;
    public final long timestamp;

    public final boolean cacheable;
    public final boolean bytesInChunked;
    public final int videoThrottleRate;
    public final int protectionLevel;
    public final long networkAccessPointId;
    public final ConnectionType activeNetwork;
    public final int signalLevel;
    public final int bondMode;

    /**
     * Null until hashCode runs; every field the hash reads is final, so the stored value stays
     * valid for the key's lifetime.
     */
    public Integer cachedHash = null;

    /**
     * Stores each argument as given, except the timestamp; no argument is checked for null.
     */
    public RequestStatKey(String domain, String statSource, String statSourceName, String refererDomain, boolean tunnelled, String operatingMode, boolean domainCached, ConnectionType connectionType, String connectionSubType, int optimizationLevel, String serverRegionHost, int serverRegionPort, long timestamp, boolean cacheable, boolean bytesInChunked, int videoThrottleRate, int protectionLevel, long networkAccessPointId, ConnectionType activeNetwork, int signalLevel, int bondMode) {
        this.domain = domain;
        this.statSource = statSource;
        this.statSourceName = statSourceName;
        this.refererDomain = refererDomain;
        this.tunnelled = tunnelled;
        this.operatingMode = operatingMode;
        this.domainCached = domainCached;
        this.connectionType = connectionType;
        this.connectionSubType = connectionSubType;
        this.optimizationLevel = optimizationLevel;
        this.serverRegionHost = serverRegionHost;
        this.serverRegionPort = serverRegionPort;
        // Only the value from DateUtils.startOfDayMillis is kept; the raw argument is not
        // retained, so getTimestamp returns the normalised value.
        this.timestamp = DateUtils.startOfDayMillis(timestamp);
        this.cacheable = cacheable;
        this.bytesInChunked = bytesInChunked;
        this.videoThrottleRate = videoThrottleRate;
        this.protectionLevel = protectionLevel;
        this.networkAccessPointId = networkAccessPointId;
        this.activeNetwork = activeNetwork;
        this.signalLevel = signalLevel;
        this.bondMode = bondMode;
    }

    /**
     * Fills fields strictly by argument position, so the order of the arguments, not their names,
     * decides which ResourceStats getter feeds which field. For example, getHost fills
     * statSourceName, getPath fills refererDomain, isCacheable fills tunnelled and getPriority
     * fills signalLevel. Reordering either the getters or the constructor parameters changes how
     * stats are grouped.
     */
    public RequestStatKey(ResourceStats vbxStat) {
        this(vbxStat.getDomain(),
                vbxStat.getScheme(),
                vbxStat.getHost(),
                vbxStat.getPath(),
                vbxStat.isCacheable(),
                vbxStat.getEtag(),
                vbxStat.isCompressed(),
                vbxStat.getConnectionType(),
                vbxStat.getUserAgent(),
                vbxStat.getStatusCode(),
                vbxStat.getContentType(),
                vbxStat.getPort(),
                vbxStat.getSizeBytes(),
                vbxStat.isSecure(),
                vbxStat.isChunked(),
                vbxStat.getVersion(),
                vbxStat.getRevision(),
                vbxStat.getLastModifiedMs(),
                vbxStat.getActiveNetwork(),
                vbxStat.getPriority(),
                vbxStat.getBondingMode());
    }

    public ConnectionType getActiveNetwork() {
        return activeNetwork;
    }

    public int getBondMode() {
        return bondMode;
    }

    public String getConnectionSubType() {
        return connectionSubType;
    }

    public ConnectionType getConnectionType() {
        return connectionType;
    }

    public String getDomain() {
        return domain;
    }

    public long getNetworkAccessPointId() {
        return networkAccessPointId;
    }

    public String getOperatingMode() {
        return operatingMode;
    }

    public int getOptimizationLevel() {
        return optimizationLevel;
    }

    public int getProtectionLevel() {
        return protectionLevel;
    }

    public String getRefererDomain() {
        return refererDomain;
    }

    public String getServerRegionHost() {
        return serverRegionHost;
    }

    public int getServerRegionPort() {
        return serverRegionPort;
    }

    public int getSignalLevel() {
        return signalLevel;
    }

    public String getStatSource() {
        return statSource;
    }

    public String getStatSourceName() {
        return statSourceName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getVideoThrottleRate() {
        return videoThrottleRate;
    }

    public boolean isBytesInChunked() {
        return bytesInChunked;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    public boolean isDomainCached() {
        return domainCached;
    }

    public boolean isTunnelled() {
        return tunnelled;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // Requires an exact class match, so a subclass instance never equals a RequestStatKey,
        // even when all its fields match.
        if (obj.getClass() != RequestStatKey.class) {
            return false;
        }

        RequestStatKey rhs = (RequestStatKey) obj;
        // A difference in any one of the twenty-one fields, such as serverRegionPort 80 against
        // 443, gives separate map entries and therefore separate aggregates.
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(domain, rhs.domain);
        equalsBuilder.append(statSource, rhs.statSource);
        equalsBuilder.append(statSourceName, rhs.statSourceName);
        equalsBuilder.append(refererDomain, rhs.refererDomain);
        equalsBuilder.append(tunnelled, rhs.tunnelled);
        // Reads the other key's operatingMode through its getter, which returns that same field.
        equalsBuilder.append(operatingMode, rhs.getOperatingMode());
        equalsBuilder.append(domainCached, rhs.domainCached);
        equalsBuilder.append(connectionType, rhs.connectionType);
        equalsBuilder.append(connectionSubType, rhs.connectionSubType);
        equalsBuilder.append(optimizationLevel, rhs.optimizationLevel);
        equalsBuilder.append(serverRegionHost, rhs.serverRegionHost);
        equalsBuilder.append(serverRegionPort, rhs.serverRegionPort);
        equalsBuilder.append(timestamp, rhs.timestamp);
        equalsBuilder.append(cacheable, rhs.cacheable);
        equalsBuilder.append(bytesInChunked, rhs.bytesInChunked);
        equalsBuilder.append(videoThrottleRate, rhs.videoThrottleRate);
        equalsBuilder.append(protectionLevel, rhs.protectionLevel);
        equalsBuilder.append(networkAccessPointId, rhs.networkAccessPointId);
        equalsBuilder.append(activeNetwork, rhs.activeNetwork);
        equalsBuilder.append(signalLevel, rhs.signalLevel);
        equalsBuilder.append(bondMode, rhs.bondMode);
        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {
        if (cachedHash == null) {
            // Feeds the same twenty-one fields that equals compares, so equal keys give the
            // builder identical input.
            HashBuilder hashBuilder = new HashBuilder(17, 37);
            hashBuilder.append(domain);
            hashBuilder.append(statSource);
            hashBuilder.append(statSourceName);
            hashBuilder.append(refererDomain);
            hashBuilder.append(tunnelled);
            hashBuilder.append(operatingMode);
            hashBuilder.append(domainCached);
            hashBuilder.append(connectionType);
            hashBuilder.append(connectionSubType);
            hashBuilder.append(optimizationLevel);
            hashBuilder.append(serverRegionHost);
            hashBuilder.append(serverRegionPort);
            hashBuilder.append(timestamp);
            hashBuilder.append(cacheable);
            hashBuilder.append(bytesInChunked);
            hashBuilder.append(videoThrottleRate);
            hashBuilder.append(protectionLevel);
            hashBuilder.append(networkAccessPointId);
            hashBuilder.append(activeNetwork);
            hashBuilder.append(signalLevel);
            hashBuilder.append(bondMode);

            cachedHash = hashBuilder.toHashCode();
        }

        return cachedHash;
    }

    @Override
    public String toString() {
        // cachedHash prints as null until hashCode has run once, so the output differs before and
        // after the key is first used in a map.
        return "RequestStatisticAggregateKey{" +
                "domain='" + domain + '\'' +
                ", statSource='" + statSource + '\'' +
                ", statSourceName='" + statSourceName + '\'' +
                ", refererDomain='" + refererDomain + '\'' +
                ", isTunnelled=" + tunnelled +
                ", operatingMode='" + operatingMode + '\'' +
                ", isDomainCached=" + domainCached +
                ", connectionType=" + connectionType +
                ", connectionSubType='" + connectionSubType + '\'' +
                ", optimizationLevel=" + optimizationLevel +
                ", serverRegionHost='" + serverRegionHost + '\'' +
                ", serverRegionPort=" + serverRegionPort +
                ", timestamp=" + timestamp +
                ", cacheable=" + cacheable +
                ", bytesInFromNetworkChunkedProcessed=" + bytesInChunked +
                ", videoThrottleRate=" + videoThrottleRate +
                ", protectionLevel=" + protectionLevel +
                ", networkAccessPointId=" + networkAccessPointId +
                ", activeNetwork=" + activeNetwork +
                ", signalLevel=" + signalLevel +
                ", bondMode=" + bondMode +
                ", hashCode=" + cachedHash +
                '}';
    }
}
