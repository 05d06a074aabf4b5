/*
 * Static helpers that connect Account2 records to the app configurations held by
 * MoboConfigInstance. Matching runs from configFor through findMatchingConfig to matchesAppId.
 * matchesAppId checks an app id either by the URL host against a domain pattern (optionally
 * followed by response-header checks) or by response headers alone. resolveAppConfig picks an
 * account's config through a fixed fallback chain that ends at the default app, and the
 * sync-depth, test-interval, URL and username helpers all go through it. createAccount,
 * applyDefaults and mergeAccount fill accounts from global defaults or from a template.
 */
package app.account;

import com.velledex.common.config.AppConfig;
import com.velledex.common.config.AppConfigId;
import com.velledex.common.config.FormAuthConfig;
import com.velledex.common.config.GlobalConfig;
import com.velledex.common.config.MoboConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.RequestMatcherConfig;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.identity.ActualPreferences;
import agent.config.sync.AccountCache;
import account.store.AccountKind;
import account.store.AccountRepository;
import app.net.tls.UrlUtils;
import dns.transport.HttpResponse;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.slf4j.Logger;

public class AccountMatcher {

    public static final Logger logger = MoboLogger.INSTANCE.getLogger(AccountMatcher.class.getName());

    /** Compares the hostname of {@code url} to the domain specified in {@code appId}. */
    public static boolean matchesDomain(AppConfigId appId, URL url) {
        try {
            // The domain is a regular expression that must match the whole host, so
            // ".*\.example\.com" accepts "a.example.com" but not "example.com.au". A bad pattern
            // or a null domain is caught and reported as no match.
            return url.getHost().matches(appId.getDomain());
        } catch (RuntimeException e) {
            // pattern threw exception
        }
        return false;
    }

    /** Tests the header fields in {@code response} against {@link AppConfigId#getResponses() appId} */
    public static boolean matchesHeaders(AppConfigId appId, HttpResponse response) {
        // An id that has no response matchers never matches by headers; the case is logged as an
        // error.
        if (appId.getResponses() != null) {
            return matchesAnyConfig(appId.getResponses(), response);
        } else {
            logger.error("Missing header-based app ID");
            return false;
        }
    }

    public static boolean matchesAnyConfig(RequestMatcherConfig[] matchers, HttpResponse response) {
        // Returns true on the first matcher that accepts the response's raw headers and body. An
        // empty matcher array gives false.
        for (RequestMatcherConfig appMatcher : matchers) {
            String headerString = response.toRawHeaders();
            String responseBody = response.getBodyString();
            if (appMatcher.isMatch(true, null, headerString, responseBody)) {
                return true;
            }
        }
        return false;
    }

    public static void createAccount(String domain, boolean inAppBrowser, ActualPreferences appPrefs, AccountCache accountCache) throws MalformedURLException {
        // The order matters. Defaults come first, then sync depth and test interval are resolved
        // from the fresh account: its default syncDepth of 2 is kept, and with useDefaults true
        // the interval comes from the default app's config, raised to the minimum.
        final Account2 account = new Account2();
        AccountMatcher.applyDefaults(account);
        account.setSyncDepth(AccountMatcher.resolveSyncDepth(account));
        account.setTestIntervalValue(AccountMatcher.resolveTestInterval(account, appPrefs));
        // URL normalization can throw MalformedURLException here, in which case the account is
        // never added to the cache.
        account.setUrl(domain);
        // Forced on after applyDefaults, overriding the global auto-base default for accounts
        // created this way.
        account.setAutoBase(true);
        if (inAppBrowser) {
            account.setLegacyFlag(true);
        }
        accountCache.addAccount(account);
    }

    public static AppConfig configFor(Account2 account, HttpResponse response) throws NotFoundException {
        final URL acctUrl;
        try {
            // An account whose stored URL cannot be parsed is treated as a broken state rather
            // than a missing config.
            acctUrl = new URL(account.getUrl());
        } catch (MalformedURLException mue) {
            throw new IllegalStateException("URL is invalid: " + account.getUrl());
        }
        // check the configured app by type/domain first, and then fall back to any other app configs
        try {
            // The account's own resolved config is tried alone first. Only when it no longer
            // matches are all configured apps searched, and a second NotFoundException propagates
            // to the caller.
            return findMatchingConfig(acctUrl, response, new AppConfig[]{AccountMatcher.resolveAppConfig(account)});
        } catch (NotFoundException nfeFirstAttempt) {
            logger.debug("App no longer matches: app=" + AccountMatcher.resolveAppConfig(account).getName() + ": acct=" + account);
            return findMatchingConfig(acctUrl, response, MoboConfigInstance.get().getApps());
        }
    }

    /** Attempts to determine the config which exactly matches {@code url} and {@code response} */
    public static AppConfig findMatchingConfig(URL url, HttpResponse response, AppConfig[] configs) throws NotFoundException {
        // Returns the first config, in array order, whose primary id or config id matches. Configs
        // with neither id are skipped, and when none matches a NotFoundException names the url and
        // response.
        for (AppConfig config : configs) {
            if (config.getId() != null || config.getConfigId() != null) {
                if (matchesAppId(url, response, config.getId())
                        || matchesAppId(url, response, config.getConfigId())) {
                    return config;
                }
            }
        }
        throw new NotFoundException("No matching App found: url=" + url + " response=" + response);
    }

    public static Account2 loadAccount(AccountRepository repository, int accountUid) throws NotFoundException {
        try {
            // Any failure from the repository reaches the caller as a NotFoundException. An
            // existing one is rethrown as is, and anything else is wrapped.
            return repository.getByUidIncludingReserved(accountUid);
        } catch (Exception e) {
            if (e instanceof NotFoundException) {
                throw (NotFoundException) e;
            } else {
                throw new NotFoundException(e);
            }
        }
    }

    /**
     * The fallback order is the account's attached config, then the app looked up by app key, then
     * the app looked up by app type, then the default app. Each step that throws NotFoundException
     * moves on to the next. For example, an account with only appType "mail" reaches getApp with
     * its null key first, then getApp("mail").
     */
    public static AppConfig resolveAppConfig(MoboConfig moboConfig, Account2 account) {
        if (account == null) {
            return moboConfig.getDefaultApp();
        } else if (account.hasAppConfig() || account.getAppKey() != null || account.hasAppType()) {
            try {
                return account.getAppConfig();
            } catch (NotFoundException ignore) {}
            try {
                return moboConfig.getApp(account.getAppKey());
            } catch (NotFoundException ignore) {}
            try {
                return moboConfig.getApp(account.getAppTypeRequired());
            } catch (NotFoundException ignore) {}
        }
        return moboConfig.getDefaultApp();
    }

    public static AppConfig resolveAppConfig(Account2 account) {
        return resolveAppConfig(MoboConfigInstance.get(), account);
    }

    public static AppConfig getAppConfig(Account2 account) throws NotFoundException {
        // A null result, such as a missing default app, becomes a NotFoundException naming the
        // account.
        AppConfig appConfig = resolveAppConfig(account);
        if (appConfig == null) {
            throw new NotFoundException("No app config for " + account);
        }
        return appConfig;
    }

    /**
     * An account is managed by the console when it carries a server oid (kept in the last sync
     * time; 0 marks a local account).
     */
    public static boolean isManaged(Account2 account) {
        return account.getServerOid() > 0;
    }

    public static FormAuthConfig formAuthConfig(Account2 account) throws NotFoundException {
        throw new NotFoundException("Not supported");
    }

    /**
     * A positive custom depth on the account wins; otherwise the depth comes from the resolved app
     * config's sync settings.
     */
    public static int resolveSyncDepth(Account2 account) {
        try {
            return account.getCustomSyncDepth();
        } catch (NotFoundException nfe) {
            return resolveAppConfig(account).getSync().getDepth();
        }
    }

    public static int resolveTestInterval(Account2 account, ActualPreferences appPrefs) {
        // For example, with useDefaults true, an app interval of 5 and a global minimum of 15, the
        // result is 15. An account interval of 30 with defaults off gives 30.
        final int intervalMinutes = account.isUseDefaults() ? resolveAppConfig(account).getTestInterval() : account.getTestInterval();
        // never go below the minimum test interval
        return Math.max(intervalMinutes, minTestInterval(appPrefs));
    }

    public static int minTestInterval(ActualPreferences appPrefs) {
        // The minimum is read from global config alone; appPrefs does not affect the value.
        return MoboConfigInstance.get().getGlobal().getTestIntervalMinOffline();
    }

    public static void applyAppConfig(Account2 account, AppConfig appConfig) {
        // Aliases are replaced only when the app lists some, so an app with none leaves the
        // account's aliases untouched.
        account.setAppType(appConfig.getName());
        if (appConfig.getHostAliases().length > 0) {
            if (account.getHostAliases().length > 0) {
                logger.warn("Clearing out old host aliases: " + Arrays.toString(account.getHostAliases()));
            }
            account.setHostAliases(appConfig.getHostAliases());
        }
        try {
            // An unknown test type is only logged, and the account keeps its previous protocol.
            account.setProtocol(Account2.TestType.fromString(appConfig.getTestType()));
        } catch (NotFoundException nfe) {
            logger.error("Invalid test type: app=" + appConfig);
        }
        // This step can only turn username-based lookup on, never off.
        if (appConfig.isUsernameInLookupKey()) {
            logger.warn("Enabling username-based caching: previous value=" + account.isUsernameInLookupKey());
            account.setUsernameInLookupKey(true);
        }
    }

    public static boolean matchesUrl(Account2 account, String url) {
        // Disabled accounts never match. Otherwise a URL under the account's base URL or one of
        // its host aliases matches first, and the stricter UrlUtils.compareUrls check is the
        // fallback. Both honour the app config's ignore-case flag.
        if (!account.getEnabled()) {
            return false;
        }
        final AppConfig appConfig = AccountMatcher.resolveAppConfig(account);
        if (UrlUtils.isWithinBaseUrl(account.getUrl(), account.getHostAliasList(), url, appConfig.isUrlIgnoreCase())) {
            return true;
        } else if (UrlUtils.compareUrls(account.getUrl(), account.getHostAliasList(), url, appConfig.isUrlIgnoreCase(), true, false)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean hasSynced(Account2 account) {
        return !neverSynced(account);
    }

    public static boolean isValidKind(int uid) {
        // True for values from the first kind's ordinal to the last's, which is 0 to count-1 since
        // ordinals start at 0. Account2's no-argument constructor keeps random uids out of this
        // range.
        return uid >= AccountKind.values()[0].ordinal() && uid <= AccountKind.values()[AccountKind.values().length - 1].ordinal();
    }

    /**
     * Never returns normally (its one caller, CacheRequestChecker.validateRequest, has no path after
     * it): the NotFoundException leads the caller into its credential checks.
     */
    public static void checkAccountExists(Account2 account) throws NotFoundException {
        throw new NotFoundException("No stored credentials checked: uid=" + account.getUid());
    }

    public static boolean neverSynced(Account2 account) {
        // Only exactly 0 counts as never synced. A negative server oid therefore counts as synced,
        // yet isManaged reports it as unmanaged.
        return account.getServerOid() == 0;
    }

    /** Compares the two username. If {@code testUsername} is {@code null}, then it is treated as blank */
    public static boolean usernameMatches(AppConfig appConfig, Account2 account, String testUsername) {
        // Since Account2.getUsername returns "" for a null username, an account without a username
        // matches a null or empty test username.
        if (testUsername == null) {
            testUsername = "";
        }
        return appConfig.isUsernameIgnoreCase() ? account.getUsername().equalsIgnoreCase(testUsername) : account.getUsername().equals(testUsername);
    }

    /** @see {@link #usernameMatches(AppConfig, Account2, String)} */
    public static boolean usernameMatches(Account2 account, String username) {
        return usernameMatches(resolveAppConfig(account), account, username);
    }

    /**
     * Determines whether {@code url} matches {@code appConfigId}.
     * @return {@code true} if matched
     */
    public static boolean matchesAppId(URL url, HttpResponse response, AppConfigId appConfigId) {
        // A null id never matches. In DOMAIN mode, a host match is enough unless the id also lists
        // response matchers, which must then match too. When the domain path does not apply or its
        // host check fails, a HEADER-mode id is checked against the response alone. Any
        // NotFoundException raised while reading the id counts as no match.
        try {
            if (appConfigId != null) {
                if (url != null && AppConfigId.AppIdMode.DOMAIN.matches(appConfigId.getMode()) && matchesDomain(appConfigId, url)) {
                    if (!appConfigId.hasResponses()) {
                        return true;
                    } else if (matchesHeaders(appConfigId, response)) {
                        return true;
                    }
                } else if (response != null && AppConfigId.AppIdMode.HEADER.matches(appConfigId.getMode())) {
                    if (matchesHeaders(appConfigId, response)) {
                        return true;
                    }
                }
            }
        } catch (NotFoundException nfe) {
            // appConfigId is invalid for all intents and purposes
        }
        return false;
    }

    /**
     Applies default properties to the given account which are specified in MoboConfig.
     */
    public static void applyDefaults(Account2 account) {
        // All three defaults come from the current MoboConfigInstance and overwrite whatever the
        // account held.
        final MoboConfig config = MoboConfigInstance.get();
        account.setAutoBase(config.getGlobal().getAutoBaseDefault());
        account.setUsernameInLookupKey(config.getDefaultApp().isUsernameInLookupKey());
        // The stored cache size is the smaller of the dynamic-cache default and the global
        // maximum: for example 300 and 500 give 300.
        account.setCacheSizeRange(config.getGlobal().getDynamicCacheDefaultMaxMB(), config.getGlobal().getMaxSize());
    }

    /**
     * Copies settings through the template's getters, so derived values are what get copied.
     * getPort gives the template's override or the port from its URL, getLabel gives its custom
     * name or its URL, getProtocol gives HTTP while defaults are on, and isRequiresAuth is true
     * when the template has no username. A null template returns acct untouched.
     */
    public static Account2 mergeAccount(Account2 acct, Account2 template) {
        if (template == null) {
            return acct;
        }
        if (template.isTemplate()) {
            // The template link is recorded only when the source is flagged as a template.
            acct.setTemplateUid(template.getUid());
        }
        acct.setEnabled(template.getEnabled());
        acct.setLogRequests(template.isLogRequests());
        acct.setSendCookies(template.isSendCookies());
        acct.setCheckResponses(template.isCheckResponses());
        acct.setUseProxy(template.isUseProxy());
        acct.setKeepAlive(template.isKeepAlive());
        acct.setVerifyPeer(template.isVerifyPeer());
        acct.setVerifyHost(template.isVerifyHost());
        acct.setFollowRedirects(template.isFollowRedirects());
        acct.setAutoBase(template.isAutoBase());
        acct.setRequiresAuth(template.isRequiresAuth());
        acct.setCacheEnabled(template.isCacheEnabled());
        acct.setUseDefaults(template.isUseDefaults());
        acct.setTestIntervalValue(template.getTestInterval());
        // A template without a timeout throws here, which leaves acct's own timeout unchanged.
        try {acct.setTestTimeout(template.getTestTimeout());} catch (NotFoundException e) {}
        acct.setProtocol(template.getProtocol());
        // The template's resolved port becomes acct's override. acct's getPort uses it only while
        // the useDefaults value copied above is false.
        acct.setPortOverride(template.getPort());
        acct.setCustomName(template.getLabel());
        GlobalConfig globalConfig = MoboConfigInstance.get().getGlobal();
        // The template's cache size is capped at the global maximum, as in applyDefaults.
        acct.setCacheSizeRange(template.getMaxCacheSize(), globalConfig.getMaxSize());
        // setHostAliases stores the array it is given, so acct ends up holding the same alias
        // array object the template returns.
        acct.setHostAliases(template.getHostAliases());
        return acct;
    }
}
