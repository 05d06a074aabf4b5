/*
 * Implements DomainBlacklist over two backends: the user's own blocked domains live in a settings
 * string set under USER_BLOCKED_DOMAINS, while category data, seen-domain records, installed
 * version and working-file progress live in the SettingsDao database. Every database method opens
 * the connection, makes one call and closes it in a finally block, so the connection is released
 * even when the call throws. User-blocked lookups read settings only, and category lookups read
 * the database only.
 */
package app.blacklist;

import com.velledex.common.config.BlacklistConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.logging.MoboLogger;

import app.api.blacklist.DomainBlacklist;
import app.billing.prefs.SettingsDao;
import app.cache.store2.BlacklistDao;
import app.settings.SettingKey;
import app.settings.SettingsStore2;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

import org.slf4j.Logger;

/**
 * Persistent storage for blacklist data.
 */
public class BlacklistStore implements DomainBlacklist {

    public static final Logger log = MoboLogger.INSTANCE.getLogger(BlacklistStore.class.getName());

    public final SettingsDao database;
    public final SettingsStore2 settings;

    @Inject
    public BlacklistStore(SettingsDao database, SettingsStore2 settings) {
        this.database = database;
        this.settings = settings;
    }

    @Override
    public boolean isAvailable() {
        // Availability comes from the global blacklist config on each call, not from stored state.
        return MoboConfigInstance.get().getGlobal().getBlacklistConfig().isAvailable();
    }

    @Override
    public void add(final String domain, String category) throws SQLException {
        database.open();
        try {
            // Wraps the single domain in a one-element set because the database API adds domains
            // in bulk for a category.
            Set<String> data = new HashSet<String>() {{
                add(domain);
            }};
            database.addDomains(data, category);
        }
        finally {
            database.close();
        }
    }

    @Override
    public void setVersion(int version) {
    }

    @Override
    public void unblockDomain(final String domain, String category) throws SQLException {
        // Removes the normalized name from settings but passes the raw name to the database, so
        // both backends are cleared for this domain.
        Set<String> blockedDomains = new HashSet<>();
        blockedDomains.addAll(settings.getStringSetValue(SettingKey.USER_BLOCKED_DOMAINS));
        blockedDomains.remove(BlacklistDao.normalizeDomain(domain));
        settings.setStringSetValue(SettingKey.USER_BLOCKED_DOMAINS, blockedDomains);

        database.open();
        try {
            Set<String> data = new HashSet<String>() {{
               add(domain);
            }};
            database.removeDomains(data, category);
        }
        finally {
            database.close();
        }
    }

    @Override
    public void clearUserBlockedDomains() {
        // Clears only the settings-based user list; database rows are untouched.
        settings.setStringSetValue(SettingKey.USER_BLOCKED_DOMAINS, new HashSet<>());
    }

    @Override
    public boolean isBlocked(String originalDomain) {
        // Normalizes the same way blockDomain does before storing, so a lookup matches whatever
        // casing was blocked.
        final String domain = BlacklistDao.normalizeDomain(originalDomain);
        Set<String> blackListedDomains = settings.getStringSetValue(SettingKey.USER_BLOCKED_DOMAINS);
        return blackListedDomains.contains(domain);
    }

    @Override
    public void blockDomain(String domain) {
        if (domain == null) {
            log.warn("addUserBlockedDomain: invalid null domain");
            return;
        }
        String normalized = BlacklistDao.normalizeDomain(domain);

        // Copies the stored set into a new set, adds the domain, and writes the whole set back.
        Set<String> updated = new HashSet<>();
        updated.addAll(settings.getStringSetValue(SettingKey.USER_BLOCKED_DOMAINS));
        updated.add(normalized);
        settings.setStringSetValue(SettingKey.USER_BLOCKED_DOMAINS, updated);
        // The settings update above has already been saved when this runs, so an SQL failure here
        // is logged and the domain stays blocked.
        try {
            database.open();
            try {
                database.recordDomainSeen(domain, true);
            }
            finally {
                database.close();
            }
        }
        catch (SQLException e) {
            log.warn("Error recording blocked domain " + domain, e);
        }
    }

    @Override
    public void allowDomain(String domain) {
        try {
            database.open();
            try {
                // Only records the domain as seen with the flag false; the settings list is not
                // changed, so a previously blocked domain stays in USER_BLOCKED_DOMAINS.
                database.recordDomainSeen(domain, false);
            }
            finally {
                database.close();
            }
        }
        catch (SQLException e) {
            log.warn("Error recording allowed domain " + domain, e);
        }
    }

    @Override
    public long getWorkingFilePosition() throws SQLException {
        database.open();
        try {
            return database.getWorkingFilePosition();
        }
        finally {
            database.close();
        }
    }

    @Override
    public BlacklistConfig.BlacklistCategories getCategory(String domain) throws SQLException {
        database.open();
        try {
            // Maps the raw category stored in the database through the global config into a
            // BlacklistCategories value.
            return MoboConfigInstance.get().getGlobal().getBlacklistConfig().mapDbCategory(database.getCategory(domain));
        }
        finally {
            database.close();
        }
    }

    @Override
    public boolean isDomainBlacklisted(String domain, Set<String> categories) {
        boolean result = false;
        try {
            database.open();
            try {
                result = database.containsAny(domain, categories);
            }
            finally {
                database.close();
            }
        }
        catch (Exception e) {
            log.warn("Error looking up domain blacklist, domain=" + domain, e);
        }
        return result;
    }

    @Override
    public void setWorkingFileName(String filename) throws SQLException {
        database.open();
        try {
            database.setWorkingFileName(filename);
        }
        finally {
            database.close();
        }
    }

    @Override
    public void setInstalledVersion(String version) throws SQLException {
        database.open();
        try {
            database.setInstalledVersion(version);
        }
        finally {
            database.close();
        }
    }

    @Override
    public String getInstalledVersion() throws SQLException {
        database.open();
        try {
            return database.getInstalledVersion();
        }
        finally {
            database.close();
        }
    }

    @Override
    public void setWorkingFilePosition(long position) throws SQLException {
        database.open();
        try {
            database.setWorkingFilePosition(position);
        }
        finally {
            database.close();
        }
    }

    @Override
    public String getWorkingFileName() throws SQLException {
        database.open();
        try {
            return database.getWorkingFileName();
        }
        finally {
            database.close();
        }
    }

    @Override
    public void deleteBlockedItemsBefore(long thresholdMs) throws SQLException {
        database.open();
        try {
            // Forwards the threshold unchanged to the database's removeBefore.
            database.removeBefore(thresholdMs);
        }
        finally {
            database.close();
        }
    }
}
