/*
 * Holds the live state of the domain blacklist: the enabled flag, the active DomainBlacklist, the
 * enabled categories and the resolved browser app ids, plus in-memory sets of domains the user
 * allowed, blocked or that were checked. configure swaps all configured values under one lock;
 * lookups copy the DomainBlacklist reference under that lock and then query it outside it. The
 * per-domain sets are concurrent and stored lowercased, so they are read and written without the
 * lock. configure must run before any call that reaches domainBlacklist, since it starts out null.
 */
package app.blacklist;

import com.velledex.common.config.BlacklistConfig;
import com.velledex.common.config.MoboConfig;
import com.velledex.utilities.exceptions.NotFoundException;

import app.api.blacklist.DomainBlacklist;
import app.cache.engine.IdResolver;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.StringUtils;

import java.net.UnknownHostException;
import java.util.AbstractSet;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * Current state information for the domain blacklist service.
 */
public class BlacklistServiceImpl implements BlacklistService {

    public final IdResolver store;
    /**
     * Guards enabled, temporaryTtl, domainBlacklist and the configured collections when configure
     * replaces them.
     */
    public final Object lock = new Object();

    public boolean enabled = false;
    public DomainBlacklist domainBlacklist;
    public Set<Integer> browserAppIds = new HashSet<>();
    public Set<String> blacklistCategories = new HashSet<>();
    public long temporaryTtl = 60;

    /**
     * Domains recorded by checkDomain with remember set; emptied only by clearChecked.
     */
    public final AbstractSet<String> checkedDomains = new ConcurrentSkipListSet<>();
    /**
     * User decisions kept in memory: an allowed mark makes checkDomain return false, a blocked
     * mark makes isBlacklisted return true, both without consulting the store.
     */
    public final AbstractSet<String> allowedDomains = new ConcurrentSkipListSet<>();
    public final AbstractSet<String> blockedDomains = new ConcurrentSkipListSet<>();

    public BlacklistServiceImpl(IdResolver store) {
        this.store = store;
    }


    @Override
    public boolean isChecked(String domainName) {
        // A null domain counts as never checked.
        if (domainName == null) {
            return false;
        }
        domainName = normalizeDomain(domainName);
        return checkedDomains.contains(domainName);

    }

    @Override
    public long getTemporaryTtl() {
        return this.temporaryTtl;
    }

    @Override
    public void blockDomain(String domainName) {
        DomainBlacklist blacklist;
        synchronized (lock) {
            // Copies the reference under the lock, then works outside it so slow store calls do
            // not hold the lock.
            blacklist = domainBlacklist;
        }
        blacklist.blockDomain(domainName);
        // After the store update, sets version 1 on the blacklist, then marks the domain locally
        // so later isBlacklisted calls short-circuit.
        blacklist.setVersion(1);
        markBlocked(domainName);
    }

    @Override
    public void allowDomain(String domainName) {
        DomainBlacklist blacklist;
        synchronized (lock) {
            blacklist = domainBlacklist;
        }
        blacklist.allowDomain(domainName);
        // The store records the decision first; the local allowed mark then makes checkDomain skip
        // the category lookup for this domain.
        markAllowed(domainName);
    }

    public static String normalizeDomain(String domain) {
        // Lowercases so that "Example.COM" and "example.com" hit the same set entry.
        return StringUtils.nullToEmpty(domain).toLowerCase();
    }

    @Override
    public boolean isBlacklisted(String domainName) {
        if (domainName == null) {
            return false;
        }

        // A local blocked mark wins before the store is asked.
        if (isMarkedBlocked(domainName)) {
            return true;
        }

        DomainBlacklist blacklist;
        synchronized (lock) {
            blacklist = domainBlacklist;
        }

        // Asks only the store's user-blocked check; the category lookup is done in checkDomain
        // instead.
        return blacklist.isBlocked(domainName);
    }

    @Override
    public boolean isEnabled() {
        synchronized (lock) {
            return enabled;
        }

    }

    @Override
    public boolean checkDomain(String domainName, boolean remember) {
        // Remembers the domain before the allowed check, so even allowed domains are reported by
        // isChecked.
        if (remember) {
            checkedDomains.add(normalizeDomain(domainName));
        }

        if (isMarkedAllowed(domainName)) {
            // Whitelisted by user
            return false;
        }

        DomainBlacklist blacklist;
        synchronized (lock) {
            blacklist = domainBlacklist;
        }
        // Category-based lookup against the categories set by the last configure call.
        return blacklist.isDomainBlacklisted(domainName, blacklistCategories);
    }

    /**
     * Mark the domain as allowed.
     * @param domainName the target domain name
     */
    public final void markAllowed(String domainName) {
        allowedDomains.add(normalizeDomain(domainName));
    }

    /**
     * Mark the domain as blocked.
     * @param domainName the target domain name
     */
    public final void markBlocked(String domainName) {
        blockedDomains.add(normalizeDomain(domainName));
    }

    public void clearChecked() {
        checkedDomains.clear();
    }

    public final boolean isMarkedAllowed(String domainName) {
        return allowedDomains.contains(normalizeDomain(domainName));
    }

    public final boolean isMarkedBlocked(String domainName) {
        return blockedDomains.contains(normalizeDomain(domainName));
    }

    /**
     * Synchronously update configuration values. This must be done
     * in a way that is safe for access by multiple worker threads.
     * @param settings the settings store
     * @param domainBlacklist the blacklist used for domain lookups
     */
    public void configure(SettingsStore2 settings, MoboConfig mobo, DomainBlacklist domainBlacklist) throws UnknownHostException {
        BlacklistConfig blacklistConfig = mobo.getGlobal().getBlacklistConfig();
        synchronized (lock) {
            // Reads temporaryTtl, enabled, browser apps and categories, then publishes the new
            // blacklist, all in one locked block so readers that take the lock see a consistent
            // set.
            this.temporaryTtl = mobo.getGlobal().getBlacklistConfig().getTemporaryTTL();
            this.enabled = settings.getBooleanValue(SettingKey.BLACKLIST_ENABLED);

            // loadBrowserApps only adds to browserAppIds, so ids from earlier configure calls stay
            // in the set.
            loadBrowserApps(mobo.getGlobal().getBrowserApps());

            // Categories are replaced rather than merged: cleared, then filled from the current
            // settings.
            this.blacklistCategories.clear();
            String[] enabledCategories = blacklistConfig.getBlacklistCategories(settings);
            this.blacklistCategories.addAll(Arrays.asList(enabledCategories));

            this.domainBlacklist = domainBlacklist;
        }
    }

    /**
     * Resolves each package name to an id through the store; names that cannot be resolved are
     * skipped, and a null array adds nothing. When called directly, outside configure, the lock is
     * not held.
     */
    public final void loadBrowserApps(String[] browserPackageNames) {
        if (browserPackageNames != null) {
            for (String packageName: browserPackageNames) {
                try {
                    browserAppIds.add(this.store.resolveId(packageName));
                }
                catch (NotFoundException e) {
                    continue;
                }
            }
        }
    }
}
