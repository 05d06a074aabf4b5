/*
 * Map key that groups StatAggregate entries for domain statistics. Both constructors end in the
 * first one, which stores the resolved host as returned by InetHelper.stripTrailingDot and the
 * timestamp as returned by DateUtils.startOfDayMillis. Stats that differ only in those raw forms
 * therefore share a key. equals and hashCode cover the same thirteen fields, and the hash is
 * computed once and cached.
 */
package app.cache.aggregate.stat;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.web.net.InetHelper;

import app.core.util.lang.EqualsBuilder;
import app.core.util.lang.HashBuilder;
import app.settings.DateUtils;
import app.cache.stats2.ResourceStats;

public class DomainStatKey {

  public final String domain;
  public final String statSource;
  public final String resolvedHost;

  /* statistics-based */
  public final boolean tunnelled;
  public final String operatingMode;
  public final boolean domainCached;
  public final ConnectionType connectionType;
  public final int connectionSubType;
  public final String serverRegion;
  /**
   * Not final, yet read by equals and hashCode, so it must not change once the hash is cached or
   * the key sits in a map.
   */
  public int optimizationLevel;
  public final long timestamp;

  public final boolean cacheable;
  /**
   * Also part of equality and of the cached hash, so the same rule holds: no change after the key
   * is used.
   */
  public long bytesIn;

  /**
   * Null until the first hashCode call stores the result; later calls return it without
   * recomputing.
   */
  public Integer cachedHash = null;

  // the connectionSubType string is not part of the key
  public DomainStatKey(String domain,
                       String statSource,
                       String resolvedHost,
                       boolean tunnelled,
                       String operatingMode,
                       boolean domainCached,
                       ConnectionType connectionType,
                       String connectionSubType,
                       int connectionSubTypeCode,
                       String serverRegion,
                       int optimizationLevel,
                       long timestamp,
                       boolean cacheable,
                       long bytesIn) {
    this.domain = domain;
    this.statSource = statSource;
    // The normalised host returned by InetHelper.stripTrailingDot, not the raw argument, is what equals and
    // hashCode compare.
    this.resolvedHost = InetHelper.stripTrailingDot(resolvedHost);
    this.tunnelled = tunnelled;
    this.operatingMode = operatingMode;
    this.domainCached = domainCached;
    this.connectionType = connectionType;
    // connectionSubType holds the int argument; the connectionSubType string is dropped.
    this.connectionSubType = connectionSubTypeCode;
    this.serverRegion = serverRegion;
    this.optimizationLevel = optimizationLevel;
    // Two stats whose raw timestamps DateUtils.startOfDayMillis maps to the same value get equal
    // keys if every other field matches.
    this.timestamp = DateUtils.startOfDayMillis(timestamp);
    this.cacheable = cacheable;
    this.bytesIn = bytesIn;
  }

  /**
   * Positional mapping as in RequestStatKey; getPath fills resolvedHost and isSecure fills the
   * cacheable field.
   */
  public DomainStatKey(ResourceStats vbxStat) {
    this(vbxStat.getDomain(),
        vbxStat.getScheme(),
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
        vbxStat.getLastModifiedMs());
  }

  public String getDomain() {
    return domain;
  }

  public String getResolvedHost() {
    return resolvedHost;
  }

  public long getTimestamp() {
    return timestamp;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == null) {
      return false;
    }
    if (obj == this) {
      return true;
    }
    // Requires an exact class match, so a subclass instance never equals a DomainStatKey.
    if (obj.getClass() != DomainStatKey.class) {
      return false;
    }

    DomainStatKey rhs = (DomainStatKey) obj;
    EqualsBuilder equalsBuilder = new EqualsBuilder();
    equalsBuilder.append(domain, rhs.domain);
    equalsBuilder.append(statSource, rhs.statSource);
    equalsBuilder.append(resolvedHost, rhs.resolvedHost);
    equalsBuilder.append(tunnelled, rhs.tunnelled);
    equalsBuilder.append(operatingMode, rhs.operatingMode);
    equalsBuilder.append(domainCached, rhs.domainCached);
    equalsBuilder.append(connectionType, rhs.connectionType);
    equalsBuilder.append(connectionSubType, rhs.connectionSubType);
    equalsBuilder.append(serverRegion, rhs.serverRegion);
    equalsBuilder.append(optimizationLevel, rhs.optimizationLevel);
    equalsBuilder.append(timestamp, rhs.timestamp);
    equalsBuilder.append(cacheable, rhs.cacheable);
    equalsBuilder.append(bytesIn, rhs.bytesIn);
    return equalsBuilder.isEquals();
  }

  @Override
  public int hashCode() {
    if (cachedHash == null) {
      // Appends the same fields that equals compares, so equal keys feed the builder identical
      // values.
      HashBuilder hashBuilder = new HashBuilder(17, 37);
      hashBuilder.append(domain);
      hashBuilder.append(statSource);
      hashBuilder.append(resolvedHost);
      hashBuilder.append(tunnelled);
      hashBuilder.append(operatingMode);
      hashBuilder.append(domainCached);
      hashBuilder.append(connectionType);
      hashBuilder.append(connectionSubType);
      hashBuilder.append(serverRegion);
      hashBuilder.append(optimizationLevel);
      hashBuilder.append(timestamp);
      hashBuilder.append(cacheable);
      hashBuilder.append(bytesIn);

      cachedHash = hashBuilder.toHashCode();
    }

    return cachedHash;
  }
}
