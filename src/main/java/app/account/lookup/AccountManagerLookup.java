/*
 * Resolves which account applies to a user name and URL or to an HTTP request, backed by a
 * persistent repository and a session storage that holds a loaded copy. Candidates come from an
 * explicit array, the loaded storage or a per-uid index, in that order. Matching runs the EXACT,
 * FALLBACK and DEFAULT user modes, each through path-length, subdomain and host-port passes, and
 * may retry with the request's Referer. Storage starts unloaded and is filled lazily by
 * refreshAccounts, which also resets the check flags that checkAccount uses.
 */
package app.account.lookup;

import com.velledex.common.config.AppConfig;
import com.velledex.common.config.CacheLookupConfig;
import com.velledex.common.config.GlobalConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import account.store.AccountKey;
import account.store.AccountRepository;
import app.account.Account2;
import app.account.store.AccountCache;
import app.account.store.AccountStorage;
import app.account.store.AccountStore;
import app.cache.storage.Callback2;
import app.cache.storage.UrlIndex;
import app.identity.ActualPreferences;
import app.net.tls.UrlUtils;
import app.store.api.StoreException;
import dns.transport.Headers;
import dns.transport.HttpRequest2;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

public class AccountManagerLookup implements AccountLookup {

    public static final Logger logger = MoboLogger.INSTANCE.getLogger(AccountManagerLookup.class.getName());
    /**
     * Persistent source for reloads, user and key searches, URL and domain searches, and password
     * updates.
     */
    public final AccountRepository repository;
    /**
     * Session copy of the accounts; getAccounts() returning null means nothing is loaded yet,
     * which triggers a reload or a fallback to the repository or index.
     */
    public final AccountStorage storage;
    /**
     * Per-uid account arrays, used as candidates when storage is unloaded and scanned in full by
     * applyFilter.
     */
    public final AccountIndex index = new AccountIndex();

    public AccountManagerLookup(AccountRepository repository, RequestMapHolder requestMaps) {
        this.repository = repository;
        CacheLookupConfig lookupConfig = MoboConfigInstance.get().getGlobal().getCacheLookup();

        // Unlimited mode keeps every loaded account; otherwise AccountCache is bounded by the
        // configured maximum number of session accounts.
        if (lookupConfig.isUnlimitedSessionAccounts()) {
            storage = new AccountStore();
        } else {
            storage = new AccountCache(lookupConfig.getMaxSessionAccounts());
        }
    }

    @Override
    public synchronized boolean checkAccount(Account2 newAccount, boolean refresh) {
        // The first call for a uid, or any call with refresh set, stores TRUE; later calls return
        // the stored flag until refreshAccounts clears the map.
        Boolean checkState = this.checked.get(newAccount.getUid());

        if (checkState == null || refresh) {
            checkState = Boolean.TRUE;
            this.checked.put(newAccount.getUid(), checkState);
        }

        return checkState;
    }

    @Override
    public List<Account2> getAccounts() throws StoreException {
        // A null array means storage is unloaded, so the repository is loaded first; if that still
        // yields null, an empty list is returned.
        Account2[] items = storage.getAccounts();

        if (items == null) {
            items = refreshAccounts();
        }

        List<Account2> itemsList = new LinkedList<Account2>();

        if (items != null) {
            for (Account2 item: items) {
                itemsList.add(item);
            }
        }

        return itemsList;
    }

    @Override
    public synchronized Account2[] refreshAccounts() throws StoreException {
        // Replaces the whole session copy with everything in the repository, and clears the check
        // flags under the same lock as checkAccount so every account is checked afresh.
        storage.setAccounts(repository.getAll());
        checked.clear();

        return storage.getAccounts();
    }

    @Override
    public void ensureAccountsLoaded(long uid, String requestUrl, Integer port) {
        // Loads only when storage is unloaded; a failing load is logged and swallowed, so callers
        // never see the error.
        if (null == storage.getAccounts()) {
            try {
                refreshAccounts();
            } catch (Exception e) {
                logger.error("AccountManagerLookup.connect error.", e);
            }
        }
    }

    @Override
    public void applyFilter(Account2 selectedAccount, String userName,
                            String url, ActualPreferences prefs,
                            FilterBuilder filterBuilder) {
        // Collects index accounts for this user whose stored password does not match the URL,
        // narrows them through storage, then overwrites their passwords with the one in prefs.
        List<Account2> matchingAccounts = index.selectMatching(new ArrayList<Account2>(),
                selectedAccount, userName, url);
        matchingAccounts = storage.filterAccounts(matchingAccounts,
                selectedAccount, userName, url);
        fixPasswords(matchingAccounts, userName, url, prefs);

        // The filter builder receives the selected account after the password fix; a malformed
        // account URL is only logged.
        try {
            filterBuilder.accept(selectedAccount);
        } catch (MalformedURLException mue) {
            logger.error("Bad url: acct=" + selectedAccount, mue);
        }
    }

    @Override
    public Account2[] findAccounts(String userName) throws StoreException {
        // Direct search by user name; the URL-based search below runs only when this finds
        // nothing.
        Account2[] accts = repository.findBy(userName, null, Boolean.TRUE);

        if (accts == null || accts.length == 0) {
            // A user name that is not a URL, or a failing match-configuration lookup, leaves the
            // direct search's null or empty result in place.
            try {
                URL url = new URL(userName);
                Account2[] found = repository.findBy(null, new AccountKey(url.getHost(),
                        url.getPort()), Boolean.TRUE);

                if (found != null) {
                    List<Account2> acctList = new LinkedList<Account2>();

                    for (Account2 acct : found) {
                        // Keeps only accounts whose app match configuration reports a host-port
                        // match for this string, using that app's ignore-case setting.
                        if (app.account.AccountMatcher.resolveAppConfig(acct).getCache()
                                .getAccountMatchConfig(acct, app.account.AccountMatcher.resolveAppConfig(acct).isUrlIgnoreCase(), userName, null, null)
                                .getHostPort()) {
                            acctList.add(acct);
                        }
                    }

                    // If the key search found accounts but none pass the filter, the result is an
                    // empty array.
                    accts = acctList.toArray(new Account2[acctList.size()]);
                }
            } catch (MalformedURLException | NotFoundException e) {
                // keep the result of the direct lookup
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug("accts.length = " + ((accts != null) ? accts.length : 0));
        }

        return accts;
    }

    @Override
    public Account2 getAccountFor(String user, String url, ActualPreferences prefs)
            throws StoreException, NotFoundException {
        // Loaded storage wins, else the repository's accounts for the URL; findBest passes no
        // storage either way, so accounts are compared by their own URLs.
        Account2[] accts = (storage.getAccounts() != null)
                ? storage.getAccounts() : repository.findAllByUrl(url);
        Account2 item = findBest(user, url, accts, matchRules, prefs);

        // Second chance over the repository's accounts for the URL's domain, even when the first
        // search used storage.
        if (null == item) {
            accts = repository.findAllByDomain(url);

            item = findBest(user, url, accts, matchRules, prefs);
        }

        if (null == item) {
            throw new NotFoundException("Unable to find account for username = " + user + " url = " + url);
        }

        return item;
    }

    @Override
    public void updateAccount(Account2 item) throws StoreException, NotFoundException {
        repository.updateObject(item);
    }

    public final Map<Integer, Boolean> checked = new HashMap<Integer, Boolean>();

    @Override
    public Account2 getAccountForRequest(long uid, String userName, String url,
                                         HttpRequest2 request, boolean force, boolean includeSubdomain,
                                         UrlIndex urlIndex, ActualPreferences prefs, Callback2 cb)
            throws StoreException {
        // refresh is false, so storage is not reloaded; candidates come from storage or the uid
        // index.
        Account2 account = lookupAccount(uid, userName, url, request, force,
                false, urlIndex, prefs, cb, null);

        // Retries only when storage reports it knows the URL; the domain accounts are searched
        // directly, and a hit is added to storage.
        if (account == null && hasAccountFor(url)) {
            Account2[] accts = repository.findAllByDomain(url);

            if (accts != null) {
                account = lookupAccount(uid, userName, url, request, force,
                        false, urlIndex, prefs, cb, accts);

                if (account != null) {
                    storage.addAccount(account);
                }
            }
        }

        // An account returned by either attempt is marked used in storage.
        if (account != null) {
            storage.markUsed(account);
        }

        return account;
    }

    @Override
    public Account2 getAccountForUrl(String url, ActualPreferences prefs)
            throws StoreException, NotFoundException {
        // With an empty user the EXACT pass calls matchesAccount with "" and the DEFAULT pass
        // accepts any user name.
        return getAccountFor("", url, prefs);
    }

    @Override
    public boolean hasMatchingAccount(long uid, String host, int port) {
        // Storage accounts if loaded, else the index entry for this uid; no candidates gives
        // false.
        Account2[] accounts = (storage.getAccounts() != null)
                ? storage.getAccounts() : index.accountsFor(uid);

        if (accounts != null) {
            for (Account2 acct: accounts) {
                if (isUsable(acct)) {
                    // True when the account URL or an alias matches host and port, or the
                    // account's domain matches http or https at host:port.
                    if (UrlUtils.urlMatchesHost(acct.getUrl(),
                            acct.getHostAliasList(), host, port) ||
                            matchesLocalHost(acct.getUrl(), host, port)) {
                        return true;
                    }
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Asks storage only, so it reflects the loaded session copy, not the repository.
     */
    public final boolean hasAccountFor(String url) {
        return storage.containsAccount(url);
    }

    public void fixPasswords(List<Account2> matchingAccounts,
                             String userName, String url, ActualPreferences prefs) {
        // Skipped when prefs or the list is null; each account gets the prefs password for this
        // URL and is saved at once.
        if ((prefs != null) && (null != matchingAccounts)) {
            try {
                for (Account2 acct : matchingAccounts) {
                    acct.setPassword(url, prefs.getPassword());

                    logger.warn("Fixing password for acct: " + acct);

                    repository.updateObject(acct);
                }
            } catch (StoreException se) {
                // Both catches sit outside the loop, so a failed save leaves the remaining
                // accounts un-updated.
                logger.warn("AccountManagerLookup.fixAccountPassword", se);
            } catch (NotFoundException e) {
                logger.warn("AccountManagerLookup.fixAccountPassword", e);
            }
        }
    }

    public final Account2 lookupAccount(long uid, String userName, String url,
                                        HttpRequest2 request, boolean force, boolean refresh,
                                        UrlIndex urlIndex, ActualPreferences prefs, Callback2 cb,
                                        Account2[] accounts) throws StoreException {
        boolean fromStorage;
        Account2[] candidates;

        // Storage is handed to the matchers only when candidates came from storage, letting them
        // compare against storage's URL for each account.
        if (accounts != null) {
            candidates = accounts;
            fromStorage = false;
        } else if (storage.getAccounts() != null) {
            candidates = storage.getAccounts();
            fromStorage = true;
        } else {
            candidates = index.accountsFor(uid);
            fromStorage = false;
        }

        // A refresh swaps the chosen candidates for a fresh repository load but leaves fromStorage
        // unchanged.
        if (refresh) {
            if (logger.isDebugEnabled()) {
                logger.debug("Refreshing accounts for url: " + url);
            }
            candidates = refreshAccounts();
        }

        // Domain mode matches on host domain only, ignoring the user name, and skips the URL index
        // and active-account handling below.
        boolean domainAccountMatchMode = MoboConfigInstance.get().getGlobal().isDomainAccountMatchMode();

        if (domainAccountMatchMode) {
            return findForReferer(uid, userName, url, request, force, refresh, urlIndex, prefs, cb,
                    candidates, fromStorage ? storage : null);
        }

        Account2 account = findBestMatch(userName, url, candidates, matchRules, prefs,
                fromStorage ? storage : null);

        // With no match on the URL, the request's Referer header is tried against the same
        // candidates.
        if (account == null && request != null && request.getHeaders() != null) {
            String referer = request.getHeaders().getFirst(Headers.Name2.REFERER);

            if (referer != null) {
                account = findBestMatch(userName, referer, candidates, matchRules, prefs,
                        fromStorage ? storage : null);
            }
        }

        if (account != null && request != null) {
            // An empty body counts the same as no body.
            boolean hasBody = request.getBody() != null && request.getBody().length > 0;

            // The current account is set only when the URL index accepts the URL; otherwise the
            // match is returned without changing it.
            if (urlIndex.add(url, hasBody)) {
                CurrentAccountHolder.getInstance().setAccount(account);
                logger.warn("getBestMatch: for url=" + url + " setting activeAccount=" + account.toString());
            }
        } else {
            // no match for this request: fall back to the active account unless it was already checked
            Account2 active = CurrentAccountHolder.getInstance().getAccount();

            // This branch also runs when an account matched but request is null; the active
            // account is taken only when checkAccount returns false, and the callback then
            // receives the URL.
            if (active != null && !checkAccount(active, force)) {
                logger.warn("getBestMatch: for url=" + url + " using activeAccount=" + active.toString());

                if (cb != null) {
                    cb.onUrl(url);
                }

                account = active;
            }
        }

        return account;
    }

    /**
     * Storage-free variant: accounts are compared by their own URLs.
     */
    public static Account2 findBest(String user, String url,
                                    Account2[] accounts, MatchRules mr, ActualPreferences prefs) {
        return findBestMatch(user, url, accounts, mr, prefs, null);
    }

    public static Account2 findBestMatch(String user, String url,
                                         Account2[] accounts, MatchRules mr, ActualPreferences prefs,
                                         AccountStorage storage) {
        // Passes widen in order: EXACT user match, then accounts with no user name if fallback is
        // allowed, then DEFAULT. For a non-empty user, DEFAULT tests the same as EXACT; for a null
        // or empty user, it accepts every account.
        Account2 item = findWithMode(user, url, accounts, mr,
                MatchMode.EXACT, storage);

        if ((null == item) && isFallbackAllowed(prefs)) {
            item = findWithMode(user, url, accounts, mr, MatchMode.FALLBACK,
                    storage);
        }

        if (null == item) {
            item = findWithMode(user, url, accounts, mr, MatchMode.DEFAULT,
                    storage);
        }

        return item;
    }

    public static boolean isFallbackAllowed(ActualPreferences prefs) {
        GlobalConfig globalConfig = MoboConfigInstance.get().getGlobal();

        // Uses the offline flag when the last sync status is true and the online-only flag when it
        // is false.
        return (prefs.getLastSyncStatus()) ? globalConfig
                .isAccountFallbackOfflineEnabled() : globalConfig
                .isAccountFallbackOnlineOnly();
    }

    public static Account2 findWithMode(String user, String url,
                                        Account2[] accounts, MatchRules mr, MatchMode matchMode,
                                        AccountStorage storage) {
        // A null array or URL, or a URL that does not parse, yields null.
        if ((accounts == null) || (url == null)) {
            return null;
        }

        try {
            Account2 rc = null;
            List<Account2> accountList = new ArrayList<Account2>();
            URL fullUrl = new URL(url);
            int maxMatch = 0;
            boolean matchesUrl = false;

            // First pass: usable accounts of this mode that match host, port and the URL rule. An
            // identical URL with the same fragment wins at once; otherwise the longest account
            // path containing the URL wins, and on a tie the earlier account is kept.
            for (Account2 acct : accounts) {
                if (isUsable(acct)) {
                    if (matchesMode(matchMode, user, acct)) {
                        if (matchesHostPort(acct, fullUrl, storage)) {
                            if (app.account.AccountMatcher.matchesUrl(acct, url)) {
                                if (UrlUtils.isSameUrlWithAliases(
                                        acct.getUrl(),
                                        acct.getHostAliasList(), url)) {
                                    if (UrlAccountMatcher.sameFragment(acct.getUrl(), url)) {
                                        rc = acct;
                                        matchesUrl = true;
                                        break;
                                    }
                                }

                                int pathMatchLength = matchPathLength(acct, url);

                                if (pathMatchLength > 0) {
                                    accountList.add(acct);
                                }

                                if (pathMatchLength > maxMatch) {
                                    rc = acct;
                                    maxMatch = pathMatchLength;
                                }
                            }
                        }
                    }
                }
            }

            // With two or more path candidates and no exact URL, UrlAccountMatcher.selectAccount
            // makes the final choice from rc and the list.
            if ((rc != null) && !matchesUrl && (accountList.size() > 1)) {
                rc = UrlAccountMatcher.selectAccount(fullUrl, rc, accountList);
            }

            // Second pass: subdomain-enabled accounts that fail the direct host-port test but
            // whose domain covers the URL host; the first such account wins.
            if (rc == null) {
                for (Account2 acct : accounts) {
                    if (isUsable(acct)) {
                        if (MatchRules.includesSubdomains(acct)) {
                            if (matchesMode(matchMode, user, acct)) {
                                if (!matchesHostPort(acct, fullUrl, storage)) {
                                    if (matchesUrl(fullUrl, acct, storage)) {
                                        rc = acct;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Last pass: accounts whose app match configuration reports a host-port match. There
            // is no break, so the last qualifying account in the array wins; an account whose
            // lookup throws is skipped.
            if (rc == null) {
                for (Account2 acct : accounts) {
                    try {
                        if (isUsable(acct)) {
                            if (MatchRules.matchesHostPort(acct, url)) {
                                if (matchesMode(matchMode, user, acct)) {
                                    if (matchesHostPort(acct, fullUrl, storage)) {
                                        rc = acct;
                                    }
                                }
                            }
                        }
                    } catch (NotFoundException e) {
                    }
                }
            }

            return rc;
        } catch (MalformedURLException mue) {
            return null;
        }
    }

    public static boolean isUsable(Account2 acct) {

        // Disabled accounts, and those with a cache size of zero or less, never match.
        return acct.getEnabled() && (acct.getMaxCacheSize() > 0);
    }

    public static boolean matchesMode(MatchMode matchMode, String user,
                                      Account2 acct) {
        if (matchMode == MatchMode.EXACT) {
            return matchesExact(user, acct);
        } else if (matchMode == MatchMode.FALLBACK) {
            return matchesFallback(user, acct);
        } else {
            return matchesAny(user, acct);
        }
    }

    public static boolean matchesLocalHost(String acctUrl, String host,
                                           int port) {
        try {
            if (UrlUtils.matchesDomain(acctUrl, new URL("http", host, port,
                    "/").toString())
                    || UrlUtils.matchesDomain(acctUrl, new URL("https", host,
                    port, "/").toString())) {
                return true;
            }
        } catch (MalformedURLException mue) {
        }

        return false;
    }

    public static boolean matchesUrl(URL fullUrl, Account2 acct,
                                     AccountStorage accountStore) {
        // Storage's URL for the account takes priority; if storage has none, the account's own
        // domain spec is used.
        if (accountStore != null) {
            try {
                return UrlUtils.hostEndsWithDomain(fullUrl,
                        accountStore.getAccountUrl(acct));
            } catch (NotFoundException e) {
            }
        }

        return UrlUtils.matchesDomainSpec(fullUrl, acct.getUrl());
    }

    public static boolean matchesHostPort(Account2 acct, URL fullUrl,
                                          AccountStorage accountStore) {
        if (accountStore != null) {
            try {
                return UrlUtils.hostPortMatches(accountStore.getAccountUrl(acct),
                        acct.getHostAliasList(), fullUrl.getHost(),
                        (fullUrl.getPort() == -1) ? fullUrl.getDefaultPort()
                                : fullUrl.getPort());
            } catch (NotFoundException e) {
            }
        }

        return UrlUtils.urlMatchesHost(acct.getUrl(), acct.getHostAliasList(),
                fullUrl.getHost(), (fullUrl.getPort() == -1) ? fullUrl
                        .getDefaultPort() : fullUrl.getPort());
    }

    public static boolean matchesExact(String user, Account2 acct) {
        // A null user is matched as an empty user name.
        return AccountMatcher.matchesAccount((user == null) ? "" : user, acct);
    }

    public static boolean matchesFallback(String user, Account2 acct) {
        // Matches only accounts with an empty user name, and only for a caller who supplied a
        // non-empty one.
        return (acct.getUsername().length() == 0) && (user != null)
                && (user.length() > 0);
    }

    public static boolean matchesAny(String user, Account2 acct) {
        return ((user == null) || user.equals(""))
                || AccountMatcher.matchesAccount(user, acct);
    }

    public static int matchPathLength(Account2 acct, String url) {
        AppConfig appConfig = app.account.AccountMatcher.resolveAppConfig(acct);

        if (UrlUtils.isWithinBaseUrl(acct.getUrl(), acct.getHostAliasList(), url, appConfig.isUrlIgnoreCase())) {
            try {
                return new URL(acct.getUrl()).getPath().length();
            } catch (MalformedURLException mue) {
            }
        }

        return 0;
    }

    public static Account2 findForReferer(long uid, String userName,
                                          String url, HttpRequest2 req, boolean forceReconnect,
                                          boolean allSubDomains, UrlIndex urlIndex, ActualPreferences prefs,
                                          Callback2 cb, Account2[] accounts, AccountStorage accountStore) {
        // Null or empty candidates give null. The first account whose domain covers the URL host
        // is taken, else the same search over a non-empty Referer; a malformed URL or Referer
        // gives null.
        if ((accounts != null) && (accounts.length > 0)) {
            try {
                URL fullUrl = new URL(url);
                Account2 acct = findFirstInUrl(fullUrl, accounts, accountStore);

                if (acct == null && req != null && req.getHeaders() != null) {
                    String referer = req.getHeaders().getFirst(
                            Headers.Name2.REFERER);

                    if ((referer != null) && !referer.equals("")) {
                        fullUrl = new URL(referer);
                        acct = findFirstInUrl(fullUrl, accounts, accountStore);
                    }
                }

                return acct;
            } catch (MalformedURLException mue) {
                return null;
            }
        }

        return null;
    }

    public static Account2 findFirstInUrl(URL fullUrl, Account2[] accounts,
                                          AccountStorage accountStore) {
        for (Account2 acct : accounts) {
            // Checks only cache size, not the enabled flag, and returns the first match in array
            // order.
            if ((acct.getMaxCacheSize() > 0) && matchesUrl(fullUrl, acct,
                    accountStore)) {
                return acct;
            }
        }

        return null;
    }

    public static class AccountIndex {
        /**
         * Maps a uid to its account array; reads and scans are synchronized on the index.
         */
        public final Map<Long, Account2[]> accountsByKey = new HashMap<Long, Account2[]>();

        public final synchronized Account2[] accountsFor(long uid) {
            return accountsByKey.get(uid);
        }

        /**
         * Appends to the caller's list across the accounts of every uid, not just one.
         */
        public synchronized List<Account2> selectMatching(List<Account2> matches,
                                                          Account2 selectedAccount, String userName,
                                                          String url) {
            for (Account2[] accountList : accountsByKey.values()) {
                for (Account2 acct : accountList) {
                    if (AccountMatchHelper.isMatch(selectedAccount, acct, userName, url)) {
                        matches.add(acct);
                    }
                }
            }

            return matches;
        }
    }

    public static class AccountMatchHelper {
        public static boolean isMatch(Account2 selectedAccount, Account2 acct,
                                      String userName, String url) {
            // Matches an account that has a user name, allows the selected account's URL, matches
            // the user name and whose stored password does not match the URL; fixPasswords then
            // rewrites exactly this set.
            if ((userName != null) && (url != null) && !acct.getUsername().isEmpty()) {
                if (UrlUtils.isUrlAllowed(acct.getUrl(), acct.getHostAliasList(), selectedAccount.getUrl())) {
                    if (AccountMatcher.matchesAccount(userName, acct)) {
                        if (!acct.matchesPassword(url)) {
                            return true;
                        }
                    }
                }
            }

            return false;
        }

        /**
         * Base domain of the URL's host, or of the raw string when it does not parse as a URL.
         */
        public static String hostOf(String url) {
            String host;

            try {
                host = UrlUtils.baseDomain(new URL(url).getHost());
            } catch (MalformedURLException mue) {
                host = UrlUtils.baseDomain(url);
            }

            return host;
        }
    }

    public static class MatchRules {

        public MatchRules() {
            new HashMap<String, Boolean>();
            new HashMap<String, Boolean>();
        }

        /**
         * Asks the account's app cache configuration whether host-port matching holds for this
         * URL; a NotFoundException from that lookup reaches the caller.
         */
        public static boolean matchesHostPort(Account2 acct, String url) throws NotFoundException {
            AppConfig appConfig = app.account.AccountMatcher.resolveAppConfig(acct);

            return appConfig.getCache()
                    .getAccountMatchConfig(acct, app.account.AccountMatcher.resolveAppConfig(acct).isUrlIgnoreCase(), url, null, null)
                    .getHostPort();
        }

        /**
         * Read from the account's app configuration; enables findWithMode's subdomain pass for
         * that account.
         */
        public static boolean includesSubdomains(Account2 acct) {
            AppConfig appConfig = app.account.AccountMatcher.resolveAppConfig(acct);

            return appConfig.getIncludeSubdomains();
        }
    }

    /**
     * Order used by findBestMatch, from the strictest user match to the loosest.
     */
    public enum MatchMode {
        EXACT, FALLBACK, DEFAULT;
    }

    /**
     * Passed as the MatchRules argument by getAccountFor and lookupAccount.
     */
    public final MatchRules matchRules = new MatchRules();
}
