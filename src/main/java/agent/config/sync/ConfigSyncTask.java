/*
 * Synchronizes an agent's local accounts and global preferences with configuration sent by a
 * management server. configure parses the CT_JSON parameter into configSettings, which execute
 * needs. execute may first fetch and apply a YAML config file, then runs syncAccounts and then
 * syncGlobalPreferences. Account syncing matches entries in the inherited cache to server accounts
 * by an AccountKey of site-config and server oids, updates or adds them through
 * applyAccountSettings, and removes entries the server no longer lists. The optional runtime
 * settings store and Apple YAML handler come in through setters and may stay null.
 */
package agent.config.sync;

import com.velledex.agent.messaging.model.Account;
import com.velledex.agent.messaging.model.AgentConfigTemplate;
import com.velledex.agent.messaging.model.CacheMode;
import com.velledex.agent.messaging.model.ConfigurationSettings;
import com.velledex.common.config.GlobalConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.Platform;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.account.Account2;
import app.account.AccountMatcher;
import app.api.HttpUtils;
import app.api.SoftwareUpdater;
import app.billing.product.EventLogger;
import app.billing.product.LoggerFactory;
import app.identity.ActualPreferences;
import app.io.StreamCopier;
import app.io.UrlDownloader;
import app.net.tls.UrlUtils;
import app.settings.CacheMode2;
import app.settings.SettingsStore2;
import app.settings.SettingKey;
import app.store.api.StoreException;
import app.core.util.lang.HashBuilder;
import app.io.StreamUtils;
import app.settings.StringUtils;
import app.vpn.control.ProblemReporterSubmitter;
import agent.console.MmcTransport;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

/*
 * Keeps the config in sync with the server
 */
public class ConfigSyncTask extends AgentTaskBase {
    /**
     * Operational log; ALERT_LOG below also receives the download and preference-save failures
     * that should raise alerts.
     */
    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(ConfigSyncTask.class.getSimpleName());
    public static final EventLogger ALERT_LOG = LoggerFactory.getLogger(ConfigSyncTask.class);
    /**
     * Server configuration parsed by configure; execute and both sync methods dereference it, so
     * configure must run before execute.
     */
    public ConfigurationSettings configSettings;
    public boolean initialized;
    /**
     * Optional runtime settings store; when null the DEBUG_MODE update in syncGlobalPreferences is
     * skipped. It is also passed to SoftwareUpdater when locating the YAML file.
     */
    public SettingsStore2 runtimeSettings = null;
    /**
     * When set on an Apple platform, YAML URLs are handed to this transport through
     * setServerAddress instead of being downloaded and applied here.
     */
    public MmcTransport appleYamlHandler =null;

    /**
     * Builds a StreamCopier that copies the whole input into the output and closes both streams in
     * a finally block, so they are closed even when the copy throws.
     */
    public static StreamCopier createCopyHandler(final String fileVersion) {
        return new StreamCopier() {
            @Override
            public long copy(InputStream in, OutputStream out) throws IOException {
                try {
                    return StreamUtils.copy(in, out);
                } finally {
                    StreamUtils.closeQuietly(in);
                    StreamUtils.closeQuietly(out);
                }
            }
        };
    }

    /* Applies the server's account settings to the local entry. Parts the user
     * may customize are only overwritten when the entry is new or not customized.
     */
    public static void applyAccountSettings(boolean allowLocalAccounts, Account accountConfig, Account2 accountEntry)
            throws MalformedURLException {
        // An entry whose serverOid is still 0 has never been synced, so every guarded section
        // below is written for it unconditionally.
        boolean init = (accountEntry.getServerOid() == 0);

        //General
        accountEntry.setSiteConfigOid(accountConfig.getSiteConfigOid());
        accountEntry.setServerOid(accountConfig.getServerOid());
        // These general fields are overwritten on every sync, whatever the user customized
        // locally.
        accountEntry.setLegacyPollInterval(accountConfig.getViewSeq());
        accountEntry.setLogRequests(accountConfig.isUserEditable());
        accountEntry.setFollowRedirects(accountConfig.isUserDisableable());
        accountEntry.setCheckResponses(accountConfig.isUserSyncable());
        accountEntry.setUseProxy(accountConfig.isUserCanEditCacheDetails());
        accountEntry.setKeepAlive(accountConfig.isUserCanEditConnectivity());
        accountEntry.setVerifyPeer(accountConfig.isUserCanEditLocation());
        accountEntry.setVerifyHost(accountConfig.isUserCanEditSyncSchedule());
        accountEntry.setSendCookies(accountConfig.isUserCanPurgeCache());

        //Enabled flag
        if(init || !accountConfig.isUserDisableable()) {
            // Applied for new entries or when the server does not let the user disable the
            // account; otherwise the local enabled state is kept.
            accountEntry.setEnabled(accountConfig.isEnabled());
        }

        // URL, name, template flags and host aliases are rewritten when the entry is new, when the
        // user may not edit the location, or when the entry's ignore-errors flag is false.
        // applyAccountUrl may throw RuntimeException on a malformed URL.
        if(init || !accountConfig.isUserCanEditLocation() || !accountEntry.isIgnoreErrors()) {
            applyAccountUrl(accountConfig, accountEntry);

            String name = accountConfig.getName();
            // A blank server name clears the local name rather than keeping the old one.
            if(!StringUtils.isBlank(name)) {
                accountEntry.setName(name);
            } else {
                accountEntry.setName(null);
            }

            accountEntry.setTemplate(accountConfig.isAccountTemplate());
            accountEntry.setAutoBase(accountConfig.isAutoBaseUrl());
            // An empty or missing alias list leaves the existing local aliases untouched.
            if(accountConfig.getHostAliases() != null && accountConfig.getHostAliases().size() > 0) {
                accountEntry.setHostAliases(toStringArray(accountConfig.getHostAliases()));
            }

            // Cleared after the update, so a later sync overwrites these fields again unless the
            // flag is set back to true.
            accountEntry.setIgnoreErrors(false);
        } else {
            String logmsg = "Acct: oid=" + accountEntry.getServerOid() + " url/location customized, not updating";
            LOG.info(logmsg);
        }

        accountEntry.setRequiresAuth(accountConfig.isPwRequired());
        // When the server no longer requires a password, both the stored password and its hash are
        // cleared.
        if(!accountConfig.isPwRequired()) {
            accountEntry.setPassword(null, null);
            accountEntry.clearPasswordHash();
        }

        accountEntry.setCacheEnabled(accountConfig.isIwaEnabled());
        // The form-based auth config name is only copied when form-based auth is on; otherwise the
        // previous value stays.
        if(accountConfig.isUseFormBasedAuth()) {
            accountEntry.setLegacyDescription(accountConfig.getFormBasedAuthConfigName());
        }

        // Connectivity-test settings follow the same rule: new entry, not user-editable, or entry
        // not in strict mode. Strict mode is then cleared, so later syncs keep updating these
        // fields.
        if(init || !accountConfig.isUserCanEditConnectivity() || !accountEntry.isStrict()) {
            accountEntry.setUseDefaults(accountConfig.isTestModeAuto());
            accountEntry.setTestIntervalValue(accountConfig.getTestInterval());
            accountEntry.setTestTimeout(accountConfig.getTestTimeout());
            // toTestType maps by enum name, so an unknown server test type throws
            // IllegalArgumentException, which syncAccounts catches as a RuntimeException.
            accountEntry.setProtocol(toTestType(accountConfig.getTestType()));
            Integer port = accountConfig.getTestTcpPort();
            // A null port keeps the current override.
            if(port!= null) {
                accountEntry.setPortOverride(port);
            }
            accountEntry.setCustomName(accountConfig.getTestHttpUrl());

            accountEntry.setStrictMode(false);
        } else {
            String logmsg = "Acct: oid=" + accountEntry.getServerOid() + " connectivity test customized, not updating";
            LOG.info(logmsg);
        }

        GlobalConfig globalConfig = MoboConfigInstance.get().getGlobal();
        // Cache size is written for new entries, or when the dynamic cache percent default is not
        // above 0 and the entry is not both user-editable and validated. Example: an existing
        // entry with a percent of 10 keeps its size, and the skip is only logged.
        if(init || !((accountConfig.isUserCanEditCacheDetails() && accountEntry.isValidated())
                || globalConfig.getDynamicCacheTotalSizePercentDefault() > 0)) {
            // The server maximum is passed together with the global maximum size. Clearing
            // validated means later syncs keep overwriting the size while the dynamic percent is
            // not above 0.
            accountEntry.setCacheSizeRange(accountConfig.getCacheMax(), globalConfig.getMaxSize());            
            accountEntry.setValidated(false);
        } else {
            String logmsg = "Acct: oid=" + accountEntry.getServerOid() + " cache size customized, not updating";
            LOG.info(logmsg);
        }

        // The forced app type is applied on every sync.
        accountEntry.setAppKey(accountConfig.getAppTypeForce());
    }

    /**
     * Returns an empty array for null, so callers never get null back.
     */
    public static String[] toStringArray(List<String> list) {
        if(list == null) {
            return new String[0];
        }
        return list.toArray(new String[0]);
    }

    /**
     * Converts by constant name; null stays null, and a name absent from Account2.TestType throws
     * IllegalArgumentException.
     */
    public static Account2.TestType toTestType(Account.ConnectTestType testType) {
        if(testType == null) {
            return null;
        }
        return Account2.TestType.valueOf(testType.name());
    }

    /**
     * The raw server URL is always stored as the site config URL, which urlAndNameMatch prefers
     * when matching entries on later syncs.
     */
    public static void applyAccountUrl(Account accountConfig, Account2 accountEntry) {
        accountEntry.setSiteConfigUrl(accountConfig.getUrl());
        try {
            String url = accountConfig.getUrl();
            // Regex URLs go through setUrlInternal with both flags true instead of setUrl, and the
            // regex-match flag records which path was taken.
            if(accountConfig.isUrlRegEx()) {
                accountEntry.setUrlInternal(true, true, url);
                accountEntry.setRegexMatch(true);
            } else {
                accountEntry.setUrl(url);
                accountEntry.setRegexMatch(false);
            }
        } catch(MalformedURLException e) {
            LOG.error("Validation mismatch for url", e);
            // Rethrown unchecked; syncAccounts logs it per account and still marks that server
            // account as checked.
            throw new RuntimeException("Validation mismatch for url.");
        }
    }

    /**
     * Copies the server's config template into the actual preferences and always saves them, even
     * when the template is null; a save failure is only logged.
     */
    public final void syncGlobalPreferences() {

        ActualPreferences actual = context.getPreferencesManager().getActualPreferences();

        AgentConfigTemplate config = configSettings.getConfigTemplate();

        if (config != null) {
            LOG.warn("Got settings: " + config.toString() );

            actual.setConfirmPwUpdate(config.isConfirmPwUpdate());
            context.setClientDisabled(config.isClientsDisabled());

            // Remembered before the update so DEBUG_MODE changes are logged or reverted only on a
            // real transition.
            ActualPreferences.CacheModeState mode = actual.getCacheModeState();
            CacheMode cacheMode = config.getCacheMode();
            if (cacheMode != null) {
                try {
                    // Maps by enum name; a server mode missing from CacheModeState throws
                    // IllegalArgumentException, which is caught below and leaves the mode
                    // unchanged.
                    actual.setCacheModeState(ActualPreferences.CacheModeState.valueOf(cacheMode.name()));
                    if (runtimeSettings != null) {
                        // MEASURE_ONLY writes the PASSTHROUGH_ONLY ordinal as a string on every
                        // sync but only logs when the mode changed. Leaving MEASURE_ONLY for
                        // another mode writes the NORMAL ordinal; other transitions leave
                        // DEBUG_MODE alone.
                        if ( actual.getCacheModeState() == ActualPreferences.CacheModeState.MEASURE_ONLY ) {
                            runtimeSettings.setStringValue(SettingKey.DEBUG_MODE, Integer.toString(CacheMode2.PASSTHROUGH_ONLY.ordinal()));
                            if (!mode.equals(actual.getCacheModeState())) {
                                LOG.warn("Set DEBUG_MODE to PASSTHROUGH_ONLY");
                            }
                        }
                        else if (!mode.equals(actual.getCacheModeState())) {
                            if (mode == ActualPreferences.CacheModeState.MEASURE_ONLY) {
                                runtimeSettings.setStringValue(SettingKey.DEBUG_MODE, Integer.toString(CacheMode2.NORMAL.ordinal()));
                                LOG.warn("Set DEBUG_MODE to NORMAL");
                            }
                        }
                    }

                } catch (IllegalArgumentException e) {
                    LOG.warn("No cache mode value of: " + cacheMode.name());
                }
            }

            // Local encryption is only switched on here, never off: it is set when it is locally
            // off and the server wants it on, while the always flag mirrors the server value.
            boolean cacheEncryption = (!actual.isEncryptCache() && config.isEncryptCache());
            if (cacheEncryption) {
                actual.setEncryptCache(config.isEncryptCache());
            }
            actual.setEncryptCacheAlways(config.isEncryptCache());            
        }

        try {
            context.getPreferencesManager().savePreferences(actual);
        } catch(StoreException e) {
            LOG.error("Unable to update global preferences", e);
        }
    }

    /**
     * Reconciles local accounts with the server list in four passes: confirm or drop managed
     * entries, add or update an entry for each server account, remove synced entries the server no
     * longer sends, and optionally drop user-created entries.
     */
    public final void syncAccounts() {
        ActualPreferences actual = context.getPreferencesManager().getActualPreferences();
        try {
            //Check for global automatic settings
            if (configSettings.getSiteConfigAllowUserSites() != null) {
                // Preferences are saved here only when the allow-user-sites value actually
                // changed.
                if (actual.isAllowUserSites() != configSettings.getSiteConfigAllowUserSites()) {
                    //Value changed
                    LOG.warn("Allow local sites: " +  configSettings.getSiteConfigAllowUserSites() );
                    actual.setAllowUserSites(configSettings.getSiteConfigAllowUserSites());

                    try {
                        context.getPreferencesManager().savePreferences(actual);
                    } catch(StoreException e) {
                        LOG.error("Unable to update global preferences", e);
                    }
                }
            }

            List<Account> serverAccounts = configSettings.getServerAccounts();
            // A missing server list counts as empty, so every synced local entry is removed below.
            if(serverAccounts == null) {
                serverAccounts = new ArrayList<Account>();
            }

            // Template entries are included in the matching and removal passes.
            List<Account2> entries = cache.getAllIncludingTemplates();

            // Verify managed accounts
            boolean copied = false;
            Iterator<Account2> iter = entries.iterator();
            while (iter.hasNext()) {
                Account2 entry = iter.next();
                // Entries that already carry the sync override are left for the later passes;
                // confirmManagedAccount sets that override on the entries it matches.
                if (entry.getSyncOverride()) {
                    continue;
                }
                // Unmanaged entries and managed entries matching no server account are removed. A
                // match may also copy server oids onto the entry before it is written back.
                if (confirmManagedAccount(entry, serverAccounts)) {
                    LOG.info("Confirmed account " + entry.toString()  +
                            " as managed account: " + 
                            "siteConfigOid=" + entry.getSiteConfigOid() +
                            " serverOid=" + entry.getServerOid());

                    cache.replaceAccount(entry, entry, null);
                } else {
                    // Not in Server list, delete from local list
                    LOG.warn("Removing unconfirmed account: " + entry.toString());

                    cache.removeAccount(entry);
                }
                // Set for every processed entry, so the list is reloaded whenever at least one
                // entry lacked the sync override.
                copied = true;
            }
            // Reload the entries if any account was changed
            if (copied) {
                entries = cache.getAllIncludingTemplates();
            }
            /* Index existing accounts by key */
            Map<AccountKey, Account2> accountMap = new HashMap<AccountKey, Account2>();
            // Indexed by (siteConfigOid, serverOid); when two entries share a key, the later one
            // wins.
            for (Iterator<Account2> i = entries.iterator(); i.hasNext(); ) {

                Account2 entry = i.next();
                accountMap.put(entryKey(entry), entry);
            }

            // Collects the full key of every server account seen, including accounts whose
            // processing failed, so their local entries are not removed below.
            Set<AccountKey> checkedAccounts = new HashSet<AccountKey>();
            boolean allowLocalAccounts = actual.isAllowUserSites();

            /* Sync new accounts */
            for(Account accountConfig : serverAccounts) {

                // Looks up by full key first, then by serverOnlyKey. Example: server account (7,
                // 42) matches a local entry keyed (7, 42), or failing that one keyed (0, 42).
                Account2 accountEntry = accountMap.get(accountKey(accountConfig));

                try {
                    if(accountEntry == null) {
                        if ((accountEntry = accountMap.get(serverOnlyKey(accountConfig))) == null) {
                            LOG.warn("Received new account: " + accountConfig);

                            accountEntry = new Account2();
                            // Defaults are applied first so the server settings override them.
                            AccountMatcher.applyDefaults(accountEntry);
                            applyAccountSettings(allowLocalAccounts, accountConfig, accountEntry);

                            // If dynamic caching is enabled, new accounts start disabled.
                            if (MoboConfigInstance.get().getGlobal().getDynamicCacheTotalSizePercentDefault() > 0) {
                                // Overrides the enabled value that applyAccountSettings just
                                // copied from the server.
                                accountEntry.setEnabled(Boolean.FALSE);
                            }

                            cache.addAccount(accountEntry);
                        }
                        else {
                            LOG.debug("Received existing account: " + accountConfig);
                            // The clone keeps the state before the update, so replaceAccount
                            // receives both the old and the updated entry.
                            Account2 previousState = (Account2)accountEntry.clone();

                            applyAccountSettings(allowLocalAccounts, accountConfig, accountEntry);

                            cache.replaceAccount(previousState, accountEntry, entries);
                        }
                    } else {
                        LOG.debug("Received existing account: " + accountConfig);
                        Account2 previousState = (Account2)accountEntry.clone();

                        applyAccountSettings(allowLocalAccounts, accountConfig, accountEntry);

                        cache.replaceAccount(previousState, accountEntry, entries);

                    }
                } catch( MalformedURLException e ) {
                    // One bad account is logged and skipped, and the loop continues with the rest.
                    LOG.warn("Incoming account has malformed url: " + accountConfig.getServerOid() );
                } catch( RuntimeException e ) {
                    LOG.warn("Error processing incoming account: " + accountConfig.getServerOid(),  e );
                }
                checkedAccounts.add(accountKey(accountConfig));

            }

            /* Sync Removed Accounts */
            for(Account2 account : entries) {

                // Only synced entries, with serverOid above 0, can be removed here. Example: local
                // entry (5, 42) survives if the server sent (5, 42) or (0, 42).
                if(account.getServerOid() > 0) {
                    if(!checkedAccounts.contains(entryKey(account)) && !checkedAccounts.contains(entryServerOnlyKey(account))) {
                        LOG.warn("Removing account: " + account);
                        cache.removeAccount(account);
                    }
                } 
            }

            /*
             * Clean out local accounts when allow user sites is disabled by the admin
             */
            if(!actual.isAllowUserSites() && (configSettings.getSiteConfigDeleteDisallowedUserSites() == null || configSettings.getSiteConfigDeleteDisallowedUserSites().isEmpty())) {

                // Runs only when user sites are disallowed and the delete-disallowed setting is
                // null or empty; entries with serverOid 0 and no template uid are removed.
                Iterator<Account2> i = entries.iterator();
                while(i.hasNext()) {
                    Account2 account = i.next();
                    int templateUid = 0;
                    try {
                        // A missing template uid counts as 0, so such an entry is treated as
                        // user-created.
                        templateUid = account.getTemplateUid();
                    } catch(NotFoundException e) { }
                    if(account.getServerOid() == 0 && templateUid == 0) {                        
                        cache.removeAccount(account);
                    }
                }
            }

        } finally {
            // Runs even if a pass threw: the cache is cleared, the sync-done flag is set and
            // preferences are saved, with a save failure logged to both loggers.
            cache.clear();
            actual.setGlobalSyncDone(true);

            try {
                context.getPreferencesManager().savePreferences(actual);
            } catch(StoreException e) {
                LOG.error("Unable to update global preferences", e);
                ALERT_LOG.logError("Unable to update global preferences", e);
            }
        }
    }

    @Override
    public void configure(Map<String, Object> params) {
        // The cast requires CT_JSON to hold a String or to be absent.
        String csJsonStr = (String) params.get("CT_JSON");
        LOG.debug("configureTask - csJsonStr=" + csJsonStr);

        // Replaces any settings from an earlier configure call.
        this.configSettings = pluginStore.parseInto(csJsonStr, ConfigurationSettings.class);
    }

    @Override
    public String execute(String serverAddress, SettingsStore2 settings, ProblemReporterSubmitter reporter) {
        LOG.info("Non-template config settings: " + configSettings.toString());

        // The YAML update runs before account syncing, which reads the global config. It is
        // skipped while initialized is true or when the global config says to skip it.
        if (!initialized && !MoboConfigInstance.get().getGlobal().isSkipYamlUpdate()) {
            // The server id from the preferences is passed as ownerGuid; download failures are
            // only logged, so syncing still continues.
            processYamlUpdate(context.getPreferencesManager().getActualPreferences().getServerId());
        }
         // Apply configSettings to agent settings
        syncAccounts();
        syncGlobalPreferences();
        // Always returns null.
        return null;
    }

    /**
     * Returns true and sets the sync override when a server account matches by both oids, or by
     * URL and name; a URL-and-name match also copies the server's oids onto the local entry.
     * Unmanaged entries are rejected before any comparison.
     */
    public final boolean confirmManagedAccount(Account2 localAccount, List<Account> serverAccountList) {
        if (!AccountMatcher.isManaged(localAccount)) {
            LOG.warn("Account {} is not Managed", localAccount.getDescription());
            return false;
        }
        for(Account serverAccount : serverAccountList) {
            if (oidsMatch(serverAccount, localAccount)) {
                localAccount.setSyncOverride(true);
                return true;
            }
            if (urlAndNameMatch(serverAccount, localAccount)) {
                localAccount.setSyncOverride(true);
                localAccount.setServerOid(serverAccount.getServerOid());
                localAccount.setSiteConfigOid(serverAccount.getSiteConfigOid());

                return true;
            }
        }

        return false;
    }

    /**
     * Value key over the two oids, used to index local entries and to track checked server
     * accounts. equals and hashCode use exactly these fields, so equal keys hash alike in HashMap
     * and HashSet.
     */
    public static class AccountKey {
        public final long siteConfigOid;
        public final long serverOid;

        public AccountKey(long siteConfigOid, long serverOid) {
            this.siteConfigOid = siteConfigOid;
            this.serverOid = serverOid;
        }

        @Override
        public boolean equals(Object o) {
            if(o == this) {
                return true;
            }
            if(!(o instanceof AccountKey)) {
                return false;
            }
            AccountKey that = (AccountKey) o;
            return this.siteConfigOid == that.siteConfigOid && this.serverOid == that.serverOid;
        }

        @Override
        public int hashCode() {
            final HashBuilder b = new HashBuilder();
            b.add(siteConfigOid);
            b.add(serverOid);
            return b.build();
        }
    }

    public final AccountKey accountKey(Account a) {
        return new AccountKey(a.getSiteConfigOid(), a.getServerOid());
    }

    public final AccountKey entryKey(Account2 a) {
        return new AccountKey(a.getSiteConfigOid(), a.getServerOid());
    }

    /**
     * Uses 0 for the site-config oid, so a server account can find a local entry stored without
     * one.
     */
    public final AccountKey serverOnlyKey(Account a) {
        return new AccountKey(0, a.getServerOid());
    }

    public final AccountKey entryServerOnlyKey(Account2 a) {
        return new AccountKey(0, a.getServerOid());
    }

    /**
     * If the local name is missing (NotFoundException), the names match only when the server name
     * is null or empty.
     */
    public final boolean nameMatches(Account serverAccount, Account2 localAccount) {
        try {
            return localAccount.getName().equals(serverAccount.getName());
        } catch (NotFoundException nfe) {
            return (serverAccount.getName() == null || serverAccount.getName().length() == 0);
        }
    }

    /**
     * Compares against the local site config URL when it is set, falling back to the entry URL,
     * and also requires the names to match.
     */
    public final boolean urlAndNameMatch(Account serverAccount, Account2 localAccount) {
        return ( UrlUtils.isSameUrl(serverAccount.getUrl(),
                (localAccount.getSiteConfigUrl() != null) ? localAccount.getSiteConfigUrl() : localAccount.getUrl()) &&
                nameMatches(serverAccount, localAccount));
    }

    /**
     * Both oids must be equal; 0 on both sides also counts as a match.
     */
    public final boolean oidsMatch(Account serverAccount, Account2 localAccount) {
        return serverAccount.getServerOid() == localAccount.getServerOid() &&
                serverAccount.getSiteConfigOid() == localAccount.getSiteConfigOid();
    }

    /**
     * Any IOException from the download is swallowed and reported as false.
     */
    public boolean downloadYamlFromS3(String filePath) {
        LOG.warn("Download new YAML from S3 - FilePath=" + filePath);
        try {
            return downloadYamlFile(filePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * On Apple with a handler set, only the URL is handed over and true is returned without
     * downloading. Otherwise the file is read fully into memory, and the result of
     * MoboConfigInstance.applyYaml is returned.
     */
    public final boolean downloadAndApplyYaml(String url) throws  IOException{
        if (Platform.isApple() && appleYamlHandler!=null) {
            appleYamlHandler.setServerAddress(url);
            return true;
        }

        UrlDownloader urlDownloader = new UrlDownloader();
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] yamlData;
        StreamCopier copier = createCopyHandler(url);
        try {
            long bytes = urlDownloader.download(url, copier, os);
            LOG.warn("Downloaded url=" + url + " uncompressed size=" + bytes);
            yamlData = os.toByteArray();
            LOG.debug("yamlData=" + yamlData.length);
        } catch (IOException e) {
            String logmsg = "Error downloading YML file: url=" + url + " reason=" + e.getMessage();
            LOG.info(logmsg);
            ALERT_LOG.logInfo(logmsg);
            // Failures are logged to both loggers and rethrown with the URL in the message.
            throw new IOException(logmsg, e);
        }
        return MoboConfigInstance.applyYaml(yamlData);
    }

    /**
     * IOExceptions are logged and dropped, so callers never see download failures.
     */
    public void processYamlUpdate(String ownerGuid) {
        try {
            processMmcYamlUpdate(ownerGuid);
        } catch (IOException e) {
            LOG.error("Error processing YML update.", e);
        }
    }

    public boolean downloadYamlFile(String url) throws IOException {
        return downloadAndApplyYaml(url);
    }

    /**
     * Fetches the YAML for the owner from the URL that SoftwareUpdater builds and applies it.
     * Returns false when no custom file exists and throws IOException for other download failures.
     */
    public final boolean processMmcYamlUpdate(String ownerGuid) throws IOException {

        LOG.warn("Process new YAML from MMC - ownerGuid={}", ownerGuid);

        String serverPkgVer;
        try {

            // The server version is only used in log lines, so any failure to fetch it just leaves
            // it null.
            serverPkgVer = SoftwareUpdater.INSTANCE.fetchLatestVersionForOwner(ownerGuid, runtimeSettings).toString();
        } catch (Exception e) {
            LOG.info("Unable to verify resource group client version for yaml update={}", e.getMessage());
            serverPkgVer = null;
        }
        // Read from the manifest of the HttpUtils package; it is null when the manifest gives no
        // implementation version.
        String clientPkgVer = HttpUtils.class.getPackage().getImplementationVersion();

        String downloadUrl = SoftwareUpdater.INSTANCE.buildManagementConsoleUrl(ownerGuid, runtimeSettings);

        LOG.info("processYamlUpdateInternal: resource group version={}, client's version={}, downloadURL={}",
                serverPkgVer, clientPkgVer, downloadUrl);

        if (Platform.isApple() && appleYamlHandler!=null) {
            LOG.info("processYamlUpdateInternal: iOS downloadYaml={}", downloadUrl);
            appleYamlHandler.setServerAddress(downloadUrl);
            return true;
        }
        byte[] yamlData;
        try {
            yamlData = HttpUtils.fetchBytes(downloadUrl);
            LOG.info("YML Download complete: clientVer=" + clientPkgVer +",serverVer=" + serverPkgVer +
                ", downloadUrl: " + downloadUrl);
        } catch (FileNotFoundException fe) {
            // No custom file exists
            LOG.warn("No custom YML at: " + downloadUrl);
            // A missing file is an expected outcome, not an error. This catch has to come before
            // the broader IOException one, because Java rejects a catch that could never be
            // reached.
            return false;
        } catch (IOException e) {
            String logmsg = "Error downloading YML file: url=" + downloadUrl + " reason=" + e.getMessage();
            LOG.info(logmsg);
            ALERT_LOG.logInfo(logmsg);
            throw new IOException(logmsg, e);
        }
        return MoboConfigInstance.applyYaml(yamlData);
    }

    /**
     * May be given null, which turns off the DEBUG_MODE updates.
     */
    public void setRuntimeSettings(SettingsStore2 runtimeSettings) {
        this.runtimeSettings = runtimeSettings;
    }

    /**
     * A null handler makes the YAML methods download and apply the file themselves, even on Apple.
     */
    public void setAppleYamlHandler(MmcTransport appleYamlHandler) {
        this.appleYamlHandler = appleYamlHandler;
    }
}
