package app.cache.reuse;

import app.account.Account2;
import app.cache.file.ConnectionInfoManager;
import app.cache.file.ResponseFreshness;
import app.identity.ActualPreferences;

import java.io.File;

/**
 * Decides whether a stale cached copy may still be served, its refresh left for later.
 */
public final class CacheReuseHelper {
    private CacheReuseHelper() {
    }

    /**
     * Only in intelligently-fresh mode, for a request that needs no server authentication, whose
     * response neither forbids reuse without revalidation (no-cache, must-revalidate) nor lacks its
     * header file, and while the account's freshness window is open: the account recorded its
     * window (ConnectionInfoManager.recordTimestamp) after the copy's headers were stored and no
     * rule cleared it since (resetFreshness to 0).
     */
    public static boolean canReuse(ConnectionInfoManager context, Account2 account, File headerFile,
            ResponseFreshness freshness, ActualPreferences preferences, boolean needServerAuth) {
        if (needServerAuth || preferences.getFreshnessLevel() != ActualPreferences.FreshnessLevel.INTELLIGENTLY_FRESH) {
            return false;
        }
        if (freshness.noCache || freshness.mustRevalidate) {
            return false;
        }
        if (headerFile == null || !headerFile.exists()) {
            return false;
        }
        long sinceStored = System.currentTimeMillis() - headerFile.lastModified();
        return context.isRecent(account.getUid(), sinceStored);
    }
}
