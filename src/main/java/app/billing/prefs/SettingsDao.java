package app.billing.prefs;

import java.sql.SQLException;
import java.util.Set;

/**
 * Key and value metadata together with the stored schema version.
 */
public interface SettingsDao extends DataAccess {

    String getSessionId() throws SQLException;

    String getDeviceId() throws SQLException;

    long getVersion() throws SQLException;

    void setVersion(long version) throws SQLException;

    void setFlag(String meta, boolean accept) throws SQLException;

    void putValue(String customerId) throws SQLException;

    void removeValue(String host) throws SQLException;

    String getValue(String meta) throws SQLException;

    void saveSet(Set<String> value, String meta) throws SQLException;

    void appendSet(Set<String> key, String host) throws SQLException;

    boolean containsAny(String value, Set<String> etag) throws SQLException;

    /**
     * Deletes entries older than the given minimum.
     */
    void removeBefore(long min) throws SQLException;
}
