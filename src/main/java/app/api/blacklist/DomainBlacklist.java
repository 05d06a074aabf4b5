package app.api.blacklist;

import com.velledex.common.config.BlacklistConfig;

import java.sql.SQLException;
import java.util.Set;

/**
 * The local domain blacklist: categories of blacklisted domains from the downloaded lists, and the
 * domains the user blocked or allowed.
 */
public interface DomainBlacklist {

    boolean isAvailable();

    void add(String domain, String category) throws SQLException;

    void setVersion(int version);

    /** The working file position, 0 when no list was loaded. */
    long getWorkingFilePosition() throws SQLException;

    void unblockDomain(String domain, String category) throws SQLException;

    void clearUserBlockedDomains();

    boolean isBlocked(String domain);

    void blockDomain(String domain);

    void allowDomain(String domain);

    BlacklistConfig.BlacklistCategories getCategory(String domain) throws SQLException;

    boolean isDomainBlacklisted(String domain, Set<String> categories);

    void setWorkingFileName(String filename) throws SQLException;

    void setInstalledVersion(String version) throws SQLException;

    String getInstalledVersion() throws SQLException;

    void setWorkingFilePosition(long position) throws SQLException;

    String getWorkingFileName() throws SQLException;

    void deleteBlockedItemsBefore(long thresholdMs) throws SQLException;

    /**
     * The loaded list version as the console expects it in the blacklistVersion header; empty when
     * no list was loaded yet.
     */
    default String getBlacklistVersion() throws SQLException {
        long version = getWorkingFilePosition();
        return version > 0 ? String.valueOf(version) : "";
    }
}
