/*
 * Reacts to setting changes posted on the event bus by looking up the changed name as a SettingKey
 * and calling the handler for that key, many of which read the new value back from SettingsStore2
 * or the KeyValueStore and push it into a Wi-Fi, proxy, DNS or VPN collaborator. It also carries
 * maintenance operations (purging account caches, resetting statistics, clearing backups and logs)
 * that collect error text into a returned string instead of throwing. Several collaborators are
 * injected through setters after construction, so the methods that use them check for null first.
 * Subclasses supply the abstract handlers.
 */
package app.vpn.control;

import com.velledex.common.config.MoboConfigInstance;
import com.velledex.manager.EventBus;
import com.velledex.utilities.MelvinorUserSettingsAPI;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;
import com.velledex.utilities.paths.MoboPaths;

import account.store.AccountRepository;
import account.store.PreferencesManager;
import app.account.Account2;
import app.api.ActivityRecognizer;
import app.api.CacheManager;
import app.api.DynamicCacheAllocator;
import app.api.SystemStatsTracker;
import app.billing.prefs.ConnectionDao;
import app.billing.prefs.DaoRegistry;
import app.billing.prefs.FileStore;
import app.billing.prefs.MessageDao;
import app.billing.prefs.RecordDao;
import app.cache.file.ConnectionInfoManager;
import app.identity.ActualPreferences;
import app.inject.FeatureManager;
import app.net.connection.ConnectionManager;
import app.net.connection.DcpRequestRouter;
import app.net.tls.DnsBlocker;
import app.settings.Asserts;
import app.settings.CacheMode2;
import app.settings.KeyValueStore;
import app.settings.LogUtils;
import app.settings.NamedStore;
import app.settings.OtherVpnRunningEvent;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.StringUtils;
import app.store.api.StoreException;
import app.store.api.StoreManager;
import crash.reporting.ReportSink;
import com.google.common.eventbus.Subscribe;

import java.io.File;
import java.sql.SQLException;
import java.util.HashSet;

import org.slf4j.Logger;

public abstract class SettingsController implements SettingsControllerApi {
	// ===================================================================
	// Constants
	// ===================================================================

	public static final Logger logger = MoboLogger.INSTANCE.getLogger(SettingsController.class.getSimpleName());

	// ===================================================================
	// Members
	// ===================================================================

	public final FeatureManager vpnManager;
	/**
	 * Holds the state last computed by applyEnabledState and is what isEnabled returns; it stays
	 * false until applyEnabledState first runs.
	 */
	public boolean enabled = false;
	public final KeyValueStore preferenceStore;

	/**
	 * Injected later through setClientController, so it is null until then; onRegistrationChanged
	 * checks for that case.
	 */
	public UpdateController clientController;
	public final SettingsStore2 settings;
	public final ConnectionManager wifiController;
	public final ConnectionInfoManager proxySettings;
	public final DaoRegistry statisticsFactory;
	public final SystemStatsTracker throttlingController;
	public final CacheManager accountPurger;
	public final VpnBase statusNotifier;
	/**
	 * Injected later through setObjectStoreManager; clearBackups returns a fixed message instead
	 * of calling it while it is null.
	 */
	public StoreManager objectStoreManager;
	public final ReportSink eventLogger;
	public final EventBus eventBus;
	public final ProtectionService resultHandler;
	/**
	 * Injected through setAccountManager; purgeAccountCache and resetStatistics skip their account
	 * work while it is null.
	 */
	public AccountRepository accountManager;
	/**
	 * Injected through setPreferences; resetStatistics resets per-account and global stats only
	 * when both this and accountManager are set.
	 */
	public PreferencesManager preferences;
	public DynamicCacheAllocator connectionHandler;
	public ActivityRecognizer activityDetector;

	// ===================================================================
	// Constructors
	// ===================================================================
	public SettingsController(FeatureManager vpnManager,
							  KeyValueStore preferenceStore,
							  SettingsStore2 settings,
							  ConnectionManager wifiController,
							  ConnectionInfoManager proxySettings,
							  DaoRegistry statisticsFactory,
							  SystemStatsTracker throttlingController,
							  CacheManager accountPurger,
							  VpnBase statusNotifier,
							  ReportSink eventLogger,
							  EventBus eventBus,
							  ProtectionService resultHandler,
							  ActivityRecognizer activityDetector) {
		// Only the constructor arguments are stored here; clientController, objectStoreManager,
		// accountManager, preferences and connectionHandler stay null until their setters run.
		this.vpnManager= vpnManager;
		this.preferenceStore= preferenceStore;
		this.settings = settings;
		this.wifiController = wifiController;
		this.proxySettings = proxySettings;
		this.statisticsFactory = statisticsFactory;
		this.throttlingController = throttlingController;
		this.accountPurger = accountPurger;
		this.statusNotifier = statusNotifier;
		this.eventLogger = eventLogger;
		this.eventBus = eventBus;
		this.resultHandler = resultHandler;
		this.activityDetector = activityDetector;
	}

	// ===================================================================
	// Implementation Methods
	// ===================================================================
	@Subscribe
	public void onEvent(NamedStore storeEvent) {
		logger.debug("onEvent , StoreEvent object: {}", storeEvent.toString());
		// A null result means the event name has no SettingKey, and then nothing is logged or
		// applied.
		SettingKey pref = SettingKey.findByKey(storeEvent.getName());

		if (null != pref) {
			// isSensitivePreference returns false for every key, so the warn branch is the one
			// taken; there a key whose getSensitive is true has its raw value masked before it
			// reaches the log.
			if (isSensitivePreference(pref)) {
				logger.debug("Preference change detected: {}={}", pref, settings.getRawValue(pref));
			} else {
				logger.warn("Preference change detected: {}={}", pref, (pref.getSensitive() ? LogUtils.maskSensitive(settings.getRawValue(pref)) : settings.getRawValue(pref)));
			}
			// Unlisted keys reach the default case and do nothing. Some keys share one handler,
			// such as OPTIMIZATION_LEVEL and FEATURE_OVERRIDE_OPTIMIZE, and each override key fans
			// out to two handlers.
			switch (pref) {
			case SAVE_TO_SDCARD:
				this.applySaveToSdcard();
				break;
			case DEBUG_MODE:
				this.applyDebugMode();
				break;
			case LICENSE_ACTIVE:
				this.applyLicenseActive();
				break;
			case STATS_POST_USAGE:
				this.resetStatsPostUsage();
				break;
			// The two override cases together make the same four calls, in the same order, as
			// refreshLicenseState.
			case FEATURE_OVERRIDE_BLOCK:
				this.applyBlacklist();
				this.applySafeDns();
				break;
			case FEATURE_OVERRIDE_BOND:
				this.applyDoubleTap();
				this.applyLoadBalancing();
				break;
			case OPTIMIZATION_LEVEL:
			case FEATURE_OVERRIDE_OPTIMIZE:
				this.applyOptimizationLevel();
				break;
			case WIFI_PRIVACY:
			case FEATURE_OVERRIDE_SECURE:
				this.applyWifiPrivacy();
				break;
			case MMC_ADDRESS:
				this.applyMmcAddress();
				break;
			case DISABLED_EXCESSIVE_RESTARTS:
				this.applyDisabledExcessiveRestarts(pref);
				break;
			case MMC_CLIENT_DISABLED:
				this.applyMmcClientDisabled(pref);
				break;
			case ALLOW_WIFI_COMPRESSION: {
				this.applyAllowWifiCompression(pref);
				break;
			}
			case ENABLED_BANDWIDTH_MANAGEMENT_CONFIGS: {
				this.applyBandwidthConfigs(pref);
				break;
			}
			// clearMaxKbpsOverride reads the flag itself and writes it back to false, so it acts
			// only on a true value.
			case CLEAR_MAX_KBPS:
				clearMaxKbpsOverride();
				break;
			case MMC_REQUEST_INTERVAL:
				this.applyMmcRequestInterval();
				break;
			case DCP_SERVER_REGION:
				this.applyDcpServerRegion();
				break;
			case THROTTLING_MAX_KBPS:
				this.applyThrottlingMaxKbps();
				break;
			case DCP_MAX_SERVER_QUOTA:
				this.applyDcpMaxServerQuota();
				break;
			case PURCHASE_TO_MMC_STATE_KNOWN:
				logPreferenceValue(pref);
				break;
			case DNS_USE_SAFE_DNS: 
				this.applySafeDns();
				break;
			case PROXY_USE_GLOBALPROXY:
				this.applyProxyUseGlobal();
				break;
			case CACHE_PERCENT:
				this.applyCachePercent();
				break;
			// This flag is a one-shot request: the handler runs the cleanup only when the flag is
			// true and then writes it back to false.
			case CACHE_CLEAR_FLAG:
				this.clearOdbBackupsIfRequested();
				break;
			case CHROME_DCP_CACHING_ENABLE:
				this.onChromeDcpCachingChanged();
				break;
			case LOG_LEVEL:
				this.applyLogLevel();
				break;
			case DOUBLE_TAP:
				this.applyDoubleTap();
				break;
			case DOUBLE_TAP_MINRSSI:
				this.applyDoubleTapMinRssi();
				break;
			case WIFI_LOADBAL_ENABLED:
				this.applyLoadBalancing();
				break;
			case WIFI_LOADBAL_PERCENT:
				this.applyLoadBalPercent();
				break;
			case WIFI_LOADBAL_WIFITHRESHOLD:
				this.applyWifiThreshold();
				break;
			case PROTECT_SECURE_WIFIS:
				this.applyProtectSecureWifis();
				break;
			case WIFI_RSSI_AUTOSWITCH:
				this.applyWifiRssiAutoswitch();
				break;
			case DUPLICATE_RESPONSE:
				this.applyDuplicateResponse();
				break;
			case ENABLED:
				this.applyEnabled();
				break;
			case BLACKLIST_ENABLED:
				this.applyBlacklist();
				break;
			case FORWARD_ALL_CELLULAR_TRAFFIC:
				this.applyForwardCellularTraffic();
				break;
			case CRASH_DEBUG:
				this.applyCrashDebug();
				break;
			case SHOW_BANDWIDTH_OVERLAY:
				this.applyBandwidthOverlay();
				break;
			case USER_HAS_BEEN_PROMPTED_FOR_READ_PHONE_STATE_PERM: 
				this.applyPermissionPrompt();
				break;
			case DATA_SAVINGS_LEVEL_UI:
				this.applyDataSavingsLevel();
				break;
			case WIFI_BONDING_POLICY: {
				applyBondingPolicy();
				break;
			}
			case DEVELOPER_MODE:
				this.applyDeveloperMode();
				break;
			case BACKGROUND_EXECUTION_LIMITS_DETECTED: {
				this.applyBackgroundExecutionLimits();
				break;
			}
			case DNS_SAFE_DNS_LEVEL:
				applyDnsSafeDnsLevel();
				break;
			case PRIVATE_DNS:
				applyPrivateDns();
				break;
			case VPN_REVOKED:
				handleVpnRevoked();
				break;
			case PROTECTED_NETWORK_ID_PREVIOUS: 
				restoreProtectedNetworkId();
				break;
			case DETECT_USER_ACTIVITY:
				applyUserActivityDetection();
				break;
			// Any of the three registration keys changing stops the client controller, whichever
			// one changed.
			case SPS_CUSTOMERID:
			case SPS_AUTHNKEY:
			case SPS_DEVICEID:
				this.onRegistrationChanged(pref);
				break;
			case SDK_OTHER_VPN_RUNNING:
				this.postVpnRunningEvent();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Resets the settings flag.
	 */
	public void resetStatsPostUsage() {
		// The approval is cleared by storing null, not false.
		settings.setMmcApprovedDetailedStats(null);
	}

	/**
	 * Just log the value.
	 */
	public void logPreferenceValue(SettingKey pref) {
		logger.info(pref.getKey() + "value: " + settings.getBooleanValue(pref));
	}

	/**
	 * Stops the client controller when the registration details change.
	 */
	public final void onRegistrationChanged(SettingKey pref) {
		// The if below still guards the stop call, so a missing controller is logged as an error
		// instead of causing a NullPointerException even if the assertion lets execution continue.
		Asserts.assertWithMessage(this.clientController != null, "clientController is null");
		if (this.clientController != null) {
			logger.warn("onRegistrationChanged, pref={}", pref.getKey());
			this.clientController.stop();
		} else {
			logger.error("onRegistrationChanged, pref={} clientController=null", pref.getKey());
		}
	}

	/**
	 * Hides the unprotected notice unless blocking is enabled, then refreshes the DNS blocker.
	 */
	public void applySafeDns() {
		// The unprotected notice is cancelled only when blocking is off; DnsBlocker.reset runs in
		// both cases.
		if (!FeatureManager.isBlockEnabled(settings)) {
			ProtectionNotifier.cancelNotice(statusNotifier);
		}
		DnsBlocker.reset();
	}

	/**
	 * Reapplies the licence-gated block and bond features, as their override changes do.
	 */
	public void refreshLicenseState() {
		this.applyBlacklist();
		this.applySafeDns();
		this.applyDoubleTap();
		this.applyLoadBalancing();
	}

	/**
	 * Passes the VPN revoked state to the VPN manager.
	 */
	public final void handleVpnRevoked() {
		// The stored VPN_REVOKED boolean is passed through unchanged as the listeners-enabled
		// flag.
		vpnManager.setListenersEnabled(settings.getBooleanValue(SettingKey.VPN_REVOKED));
	}

	/**
	 * Posts whether another VPN is running.
	 */
	public final void postVpnRunningEvent() {
		eventBus.post(new OtherVpnRunningEvent(settings.getBooleanValue(SettingKey.SDK_OTHER_VPN_RUNNING)));
	}

	/**
	 * Restores the previous protected network id, if one is stored.
	 */
	public final void restoreProtectedNetworkId() {
		// An empty or missing previous id leaves PROTECTED_NETWORK_ID as it is, so it is never
		// overwritten with an empty value.
		String previous = settings.getStringValue(SettingKey.PROTECTED_NETWORK_ID_PREVIOUS);
		if (StringUtils.isNotEmpty(previous)) {
			settings.setStringValue(SettingKey.PROTECTED_NETWORK_ID, previous);
		}
	}

	@Override
	public void setClientController(UpdateController clientController) {
		this.clientController = clientController;
	}

	/** Applies a changed MMC address. */
	public abstract void applyMmcAddress();

	public abstract void applyForwardCellularTraffic();

	/**
	 * Enables or disables RSSI based WiFi autoswitching.
	 */
	public void applyWifiRssiAutoswitch() {
		wifiController.setEnabled(settings.getBooleanValue(SettingKey.WIFI_RSSI_AUTOSWITCH));
	}

	public void applyMmcClientDisabled(SettingKey pref) {}

	public void applyDoubleTapMinRssi(){
		// The value is stored as a string; a non-numeric value makes parseInt throw
		// NumberFormatException out of this handler and so out of onEvent.
		wifiController.setTimeout(Integer.parseInt(settings.getStringValue(SettingKey.DOUBLE_TAP_MINRSSI)));
	}

	@Override
	public void setObjectStoreManager(StoreManager objectStoreManager) {
		this.objectStoreManager = objectStoreManager;
	}

	/**
	 * Shares the isBondEnabled check with applyDoubleTap, so one flag drives both setSecure here
	 * and setActive there.
	 */
	public void applyLoadBalancing() {
		wifiController.setSecure(FeatureManager.isBondEnabled(settings));
	}

	@Override
	public String purgeAccountCache() {
		// Failures are collected as lines in the returned string; an IllegalThreadStateException
		// is only logged and leaves accounts null.
		StringBuilder result = new StringBuilder();
		Account2[] accounts = null;
		if (null != this.accountManager) {
			try {
				accounts = this.accountManager.getAll();
				if( logger.isDebugEnabled() ) {
					logger.debug("Deleting cache for accounts: " + accounts.length);
				}
			} catch (StoreException e) {
				logger.error("Getting all accounts", e);
				result.append("Error getting all accounts\n");
			} catch (IllegalThreadStateException e) {
				logger.warn("AccountManager has shut down.", e);
			}
		}

		// Accounts stay null when there is no account manager, a StoreException occurred or the
		// manager has shut down; in each case the fallback empties the Cache folder under USER_DIR
		// instead. Example: three accounts, one without follow-redirects, give two deleteAccount
		// calls, one permission line in the result, then one analyzeAccounts call on all three.
		if (null != accounts) {
			for (Account2 account : accounts) {
				// Only accounts with follow-redirects are purged. Each one without it adds a
				// permission message; deleteAccounts below only re-checks the usage of all accounts.
				if (account.isFollowRedirects() ) {
					if( logger.isDebugEnabled() ) {
						logger.debug("Clearing account: " + account);
					}
					this.accountPurger.deleteAccount(account, true);
				} else {
					result.append("User does not have permission to purge the cache\n");
				}
			}
			this.accountPurger.analyzeAccounts(accounts, true);
		} else {
			result.append(this.clearFolder(new File(MoboPaths.USER_DIR.toString() + "Cache")));
		}
		return result.toString();
	}


	public void applyLoadBalPercent() {
		// Set the new % of traffic for the WiFi Controller.
		String percent = settings.getStringValue(SettingKey.WIFI_LOADBAL_PERCENT);
		// The percentage is passed on as the raw stored string without parsing.
		wifiController.setWifiBondingPercent(percent);
	}

	/**
	 * Records whether the service is enabled and reports the state change.
	 */
	@Override
	public void applyEnabledState() {
		// Turning the service on also clears DISABLED_EXCESSIVE_RESTARTS and empties
		// UNEXPECTED_INITIALIZATION_TIMES; turning it off leaves both as they are.
		if (settings.getBooleanValue(SettingKey.ENABLED)) {
			// reset this when the user turns on the service
			settings.setBooleanValue(SettingKey.DISABLED_EXCESSIVE_RESTARTS, false);
			settings.setStringSetValue(SettingKey.UNEXPECTED_INITIALIZATION_TIMES, new HashSet<String>());
			this.enabled = true;
		} else {
			this.enabled = false;
		}
		// Report the new enabled state
		this.eventLogger.reportStateChange(System.currentTimeMillis(), (this.enabled ? 6 : 7) );
		// Four state changes are reported, each picking one code of a pair by the enabled flag:
		// enabled reports 6, 4, 0, 2 in that order, disabled reports 7, 5, 1, 3.
		this.eventLogger.reportStateChange(System.currentTimeMillis(), (this.enabled ? 4 : 5) );
		this.eventLogger.reportStateChange(System.currentTimeMillis(), (this.enabled ? 0 : 1) );
		this.eventLogger.reportStateChange(System.currentTimeMillis(), (this.enabled ? 2 : 3) );
	}

	public void applyWifiThreshold() {
		// Set the new WiFi load balancing threshold
		wifiController.setPollInterval(settings.getIntValue(SettingKey.WIFI_LOADBAL_WIFITHRESHOLD));
	}

	public abstract void applyProxyUseGlobal();

	@Override
	public void setPreferences(PreferencesManager preferences) {
		this.preferences = preferences;
	}

	@Override
	public void setConnectionHandler(DynamicCacheAllocator connectionHandler) {
		this.connectionHandler = connectionHandler;
	}

	@Override
	public String resetStatistics() {
		// Global and per-account statistics are reset first, and only when both preferences and
		// accountManager are set; the data-source part below runs independently of that.
		StringBuilder result = new StringBuilder();
		if (null!=this.preferences && null!=this.accountManager) {
			ActualPreferences prefs = preferences.getActualPreferences();
			prefs.getStats().reset();
			try {
				// The global stats are saved before any account is touched, so a failure here
				// skips every account and adds only the ODB error line.
				preferences.updateObject(prefs);

				// Reserved accounts are reset too. A NotFoundException on one account adds a line
				// and the loop moves on; any other throwable ends the loop and is reported as an
				// ODB error.
				for (Account2 account : this.accountManager.findAllIncludingReserved()) {
					account.getStats().reset();
					try {
						this.accountManager.updateObject(account);
					} catch (NotFoundException e) {
						result.append("Error reseting stats for account: ").append(account.getName()).append('\n');
						logger.error("Reseting stats for account", e);
					}
				}
			} catch (Throwable t) {
				result.append("Error resetting ODB stats\n");
				logger.error("Error resetting ODB stats", t);
			}
		}

		// Each data source is opened, then purged or compacted, and is always closed in a finally
		// block. A failure is appended to the result and the next source still runs.
		DaoRegistry factory = this.statisticsFactory;
		// The data sources are reset whenever a statistics factory exists, even if the account
		// step was skipped or failed.
		if (null != factory) {
			ConnectionDao bytesDataSouce = factory.getConnectionDao();
			try {
				// If open throws, the inner try is never entered, so close is not called and the
				// outer catch records the error.
				bytesDataSouce.open();
				try {
					bytesDataSouce.purgeAll();
				} catch (SQLException t) {
					result.append("Error reseting stats for DailyDomainCachedBytesDataSource\n");
					logger.error("Reseting stats for DailyDomainCachedBytesDataSource", t);
				} finally {
					bytesDataSouce.close();
				}
			} catch (SQLException t) {
				result.append("Error reseting stats for DailyDomainCachedBytesDataSource\n");
				logger.error("Reseting stats for DailyDomainCachedBytesDataSource", t);
			}

			MessageDao domainStatDs = factory.getMessageDao();
			try {
				domainStatDs.open();
				try {
					domainStatDs.purge();
				} catch (SQLException t) {
					result.append("Error reseting stats for DomainStatisticDataSource\n");
					logger.error("Reseting stats for DomainStatisticDataSource", t);

				} finally {
					domainStatDs.close();
				}
			} catch (SQLException t) {
				result.append("Error reseting stats for DomainStatisticDataSource\n");
				logger.error("Reseting stats for DomainStatisticDataSource", t);
			}

			// The two record DAOs are compacted, whereas the connection, message and file stores
			// are purged or cleared.
			RecordDao curDs = factory.getRecordDao();
			try {
				curDs.open();
				try {
					curDs.compact();
				} catch (SQLException t) {
					result.append("Error reseting stats for UserStatisticDataSource\n");
					logger.error("Reseting stats for UserStatisticDataSource", t);
				} finally {
					curDs.close();
				}
			} catch (SQLException t) {
				result.append("Error reseting stats for UserStatisticDataSource\n");
				logger.error("Reseting stats for UserStatisticDataSource", t);
			}

			RecordDao monDs = factory.getArchiveDao();
			try {
				monDs.open();
				try {
					monDs.compact();
				} catch (SQLException t) {
					result.append("Error reseting stats for MonthlyStatisticDataSource\n");
					logger.error("Reseting stats for MonthlyStatisticDataSource", t);
				} finally {
					monDs.close();
				}
			} catch (SQLException t) {
				result.append("Error reseting stats for MonthlyStatisticDataSource\n");
				logger.error("Reseting stats for MonthlyStatisticDataSource", t);
			}

			FileStore fileDs = factory.getTransactionDao();
			try {
				fileDs.open();
				try {
					fileDs.clear();
				} catch (SQLException t) {
					result.append("Error reseting stats for TrackedResourceDataSource\n");
					logger.error("Reseting stats for TrackedResourceDataSource", t);
				} finally {
					fileDs.close();
				}
			} catch (SQLException t) {
				result.append("Error reseting stats for TrackedResourceDataSource\n");
				logger.error("Reseting stats for TrackedResourceDataSource", t);
			}

			// The hook runs after all five sources have been tried, whether or not any of them
			// failed.
			this.afterStatsReset();
		}
		return result.toString();
	}

	/**
	 * Hook called after the statistics data sources have been reset.
	 */
	public void afterStatsReset() {
	}
	
	public void applyChromeDcpCaching() {
		// When the preference has never been stored, the global config value serves as the
		// default.
		this.proxySettings.setCachingEnabled(this.preferenceStore.getBoolean(MelvinorUserSettingsAPI.PREF_ENABLE_CHROME_DCP_CACHING, MoboConfigInstance.get().getGlobal().isEnableChromeDataCompressionProxyCaching()));
	}

	public void onChromeDcpCachingChanged() {
		this.applyChromeDcpCaching();		
	}

	@Override
	public boolean isEnabled() {
		return this.enabled;
	}
	
	/**
	 * Set ODB caching (WRITE) and passthrough only (PASSTHROUGH_ONLY) flags based on DebugMode value.
	 */
	public void applyDebugMode() {
		// The stored string is parsed as an int; "2" selects WRITE_TO_CACHE, any integer outside 0
		// to 3 falls back to NORMAL, and a non-numeric string makes parseInt throw.
		// DcpRequestRouter.debugMode is a static field, so the choice applies class-wide.
		int debugMode= Integer.parseInt(settings.getStringValue(SettingKey.DEBUG_MODE));
		switch(debugMode){
			case 0: DcpRequestRouter.debugMode = CacheMode2.NORMAL; break;
			case 1: DcpRequestRouter.debugMode = CacheMode2.PASSTHROUGH_ONLY; break;
			case 2: DcpRequestRouter.debugMode = CacheMode2.WRITE_TO_CACHE; break;
			case 3: DcpRequestRouter.debugMode = CacheMode2.READ_FROM_CACHE; break;
			default: DcpRequestRouter.debugMode = CacheMode2.NORMAL;
		}
	}
	
	@Override
	public void setAccountManager(AccountRepository accountManager) {
		this.accountManager = accountManager;
	}
	
	public void applyDuplicateResponse() {
		// Same pattern as applyChromeDcpCaching: the stored preference wins, and otherwise the
		// global config default applies.
		this.proxySettings.setTransientState(this.preferenceStore.getBoolean(MelvinorUserSettingsAPI.DUPLICATE_RESPONSE, MoboConfigInstance.get().getGlobal().isDuplicateResponseDetection()));
	}
	
	@Override
	public String clearBackups() {
		// This local String shadows the class logger inside this method and holds the result text.
		String logger = null;
		if(objectStoreManager!=null) {
			logger = objectStoreManager.clearBackups();
		} else {
			logger = "ObjectStoreManager not set.";
		}
		return logger;
	}

	public void applyLogLevel() {
		LogUtils.applyLogLevel(this.settings);
	}
	
	public String clearFolder(File folder) {
		StringBuilder result = new StringBuilder();
		// listFiles returns null when the path is not a readable directory, which is reported as
		// an error line.
		File[] logFiles = folder.listFiles();
		if (logFiles != null) {
			for (File file : logFiles) {
				// mobo.log is never deleted
				if (!file.toString().endsWith("mobo.log") ) {
					// A directory is emptied by recursion before it is deleted; if it still holds
					// a kept mobo.log, its own delete fails and adds an error line. The skip tests
					// the whole path, so any name ending in mobo.log is kept at every depth.
					if (file.isDirectory()) {
						result.append(this.clearFolder(file));
					}
					if (!file.delete()) {
						String msg = "Error deleting: " + file.toString();
						logger.error(msg);
						result.append(msg).append('\n');
					}
				}
			}
		} else {
			result.append("Error reading folder ").append(folder.toString()).append('\n');
			logger.error(result.toString());
		}
		return result.toString();
	}
	
	@Override
	public String clearLogs() {
		// Because clearFolder keeps mobo.log files, the current log survives clearing.
		return clearFolder(new File(MoboPaths.USER_DIR.toString() + "logs"));
	}
	
	public void applyDoubleTap() {
		wifiController.setActive(FeatureManager.isBondEnabled(settings));
	}

	/**
	 * The switch has only a default branch, so this always returns false.
	 */
	public final boolean isSensitivePreference(SettingKey pref) {
		boolean isSensitive = false;
		switch (pref) {
		default:
		// no preference is treated as sensitive
		}
		return isSensitive;
	}

	public void applyDataSavingsLevel() {
		this.vpnManager.enableOptimizationIfActive();
	}
	
	public void applyPermissionPrompt() {}
	
	public void applyUserActivityDetection() {
		// The detector is started or stopped on every change of the flag, matching the stored
		// value.
		if (settings.getBooleanValue(SettingKey.DETECT_USER_ACTIVITY)) {
			activityDetector.start();
		} else {
			activityDetector.stop();
		}
	}

	public void applyBondingPolicy() {
		this.vpnManager.applyBondingPolicy();
	}

	public abstract void applyEnabled();

	public abstract void applyLicenseActive();

	public abstract void applyWifiPrivacy();

	public abstract void applyAllowWifiCompression(SettingKey pref);

	public void applyBandwidthConfigs(SettingKey pref) {
		this.throttlingController.reload();
	}
	
	public abstract void applyOptimizationLevel();

	public abstract void applyBackgroundExecutionLimits();

	public abstract void applyBlacklist();
	
	public abstract void applyCachePercent();

	public abstract void applyDcpMaxServerQuota();

	public abstract void applyDcpServerRegion();

	public abstract void applySaveToSdcard();

	public abstract void applyThrottlingMaxKbps();

	public abstract void applyMmcRequestInterval();

	public void applyCrashDebug() {}

	public abstract void applyBandwidthOverlay();

	public abstract void applyDeveloperMode();

	public abstract void applyDisabledExcessiveRestarts(SettingKey pref);
	
	public abstract void applyProtectSecureWifis();
	
	public abstract void applyDnsSafeDnsLevel();
	
	public void applyPrivateDns() {}
	
	/**
	 * Removes the max kbps override when requested and resets the request flag.
	 */
	public void clearMaxKbpsOverride() {
		SettingKey key = SettingKey.CLEAR_MAX_KBPS;
		// Only a true flag removes THROTTLING_MAX_KBPS_OVERRIDE; the flag is written false in both
		// cases. Example: true removes the override and resets the flag, false only rewrites
		// false.
		if (this.preferenceStore.getBoolean(key.getKey(), false)) {
			this.preferenceStore.remove(SettingKey.THROTTLING_MAX_KBPS_OVERRIDE.getKey());
		}
		this.preferenceStore.putBoolean(key.getKey(), false);
	}

	/**
	 * Purges caches, statistics, ODB backups and logs when requested and resets the request flag.
	 */
	public void clearOdbBackupsIfRequested() {
		SettingKey key = SettingKey.CACHE_CLEAR_FLAG;
		// The cleanup runs in the order account cache, statistics, backups, logs. Only the backups
		// result is logged; the other returned strings are dropped. The flag is reset whether or
		// not the cleanup ran.
		if (this.preferenceStore.getBoolean(key.getKey(), false)) {
			purgeAccountCache();
			resetStatistics();
			String backupsResult = clearBackups();
			logger.debug("Clear ODB backups result: {}", backupsResult);
			clearLogs();
		}
		this.preferenceStore.putBoolean(key.getKey(), false);
	}

}
