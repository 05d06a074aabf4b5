/*
 * Map key built from a name, a timestamp passed through DateUtils.startOfDayMillis, and a
 * connection type. equals and hashCode use exactly these three fields, and the hash is cached
 * after the first call.
 */
package app.cache.aggregate.stat;

import com.velledex.agent.messaging.model.ConnectionType;

import app.core.util.lang.EqualsBuilder;
import app.core.util.lang.HashBuilder;
import app.settings.DateUtils;

public class NetworkKey {

  public final String name;
  public final long durationMillis;
  public final ConnectionType connectionType;

  public Integer cachedHash = null;

  /**
   * The fourth argument is not stored and has no effect on equality.
   */
  public NetworkKey(String ssid, long timestamp, ConnectionType connectionType, String ignored) {
    name = ssid;
    // Holds the value DateUtils.startOfDayMillis returns for the timestamp argument.
    durationMillis = DateUtils.startOfDayMillis(timestamp);
    this.connectionType = connectionType;
  }

  public ConnectionType getConnectionType() {
    return connectionType;
  }

  public String getName() {
    return name;
  }

  public long getDurationMillis() {
    return durationMillis;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == null) {
      return false;
    }
    if (obj == this) {
      return true;
    }
    // Requires an exact class match, so subclass instances never compare equal.
    if (obj.getClass() != NetworkKey.class) {
      return false;
    }

    NetworkKey rhs = (NetworkKey) obj;
    EqualsBuilder equalsBuilder = new EqualsBuilder();
    equalsBuilder.append(name, rhs.name);
    equalsBuilder.append(durationMillis, rhs.durationMillis);
    equalsBuilder.append(connectionType, rhs.connectionType);
    return equalsBuilder.isEquals();
  }

  @Override
  public int hashCode() {
    if (cachedHash == null) {
      HashBuilder hashBuilder = new HashBuilder(17, 37);
      hashBuilder.append(name);
      hashBuilder.append(durationMillis);
      hashBuilder.append(connectionType);

      cachedHash = hashBuilder.toHashCode();
    }

    return cachedHash;
  }
}
