/*
 * Keeps an installed version string, a working file name and position, and per-domain categories;
 * domains are added or removed as a set under one category, and containsAny checks one domain
 * against several categories.
 */
package app.billing.prefs;

import java.sql.SQLException;
import java.util.Set;

public interface SettingsDao extends DataAccess {

    String getInstalledVersion() throws SQLException;

    String getWorkingFileName() throws SQLException;

    long getWorkingFilePosition() throws SQLException;

    void setWorkingFilePosition(long position) throws SQLException;

    void recordDomainSeen(String domain, boolean isSkipped) throws SQLException;

    void setInstalledVersion(String version) throws SQLException;

    void setWorkingFileName(String filename) throws SQLException;

    String getCategory(String domain) throws SQLException;

    void removeDomains(Set<String> domains, String category) throws SQLException;

    void addDomains(Set<String> domains, String category) throws SQLException;

    boolean containsAny(String domain, Set<String> categories) throws SQLException;

    void removeBefore(long min) throws SQLException;
}
