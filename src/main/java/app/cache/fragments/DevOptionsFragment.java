/*
 * Builds the developer options settings screen of the cache engine app. It chooses between a
 * limited and a full preference layout, fills each widget from the SettingsStore2 store, and turns
 * edits back into typed settings, service commands and overlay changes. onActivityCreated injects
 * the collaborators, loads the layout and, when developer mode is unlocked, wires the dev
 * preferences through initPreferences; initEtpPrefs then runs for either layout. Settings changes
 * reach onSharedPreferenceChanged on the UI thread through an event bus bridge that is registered
 * in onResume and removed in onPause, and a key-by-key dispatch routes each change to an update or
 * save method. Service state broadcasts arrive through a CacheStateReceiver and decide which
 * toggles may be changed.
 */
package app.cache.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.widget.Toast;

import com.velledex.cacheengine.app.wifisecurity.ValroVoSettings;
import com.velledex.cacheengine.manager.CacheStateReceiver;
import com.velledex.cacheengine.manager.ServiceManager;
import com.velledex.cacheengine.preference.DnsPreference;
import com.velledex.cacheengine.preference.YesNoPreference;
import com.velledex.common.MoboSdkResponse;
import com.velledex.common.config.ConfigHelperApi;
import com.velledex.common.config.DnsProtocolConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.OpenVpnOutsideProtocolConfig;
import com.velledex.common.config.OutsideProtocolConfig;
import com.velledex.manager.EventBus;
import com.velledex.utilities.MelvinorUserSettingsAPI;
import com.velledex.utilities.NetworkTrafficRedirectingState;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;
import com.velledex.utilities.paths.MoboPaths;

import app.net.connection.ConnectionManager;
import app.net.connection.DcpRequestRouter;
import app.net.connection.ProxyConnection3;
import app.net.connection.UidResolver;
import app.settings.Asserts;
import app.settings.CacheMode2;
import app.settings.DateUtils;
import app.settings.FileUtils;
import app.settings.LogUtils;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.StringUtils;
import app.settings.TaskScheduler;
import app.inject.AppBootstrap;
import app.inject.MelvinorContextHolder;
import app.inject.AppSubcomponent;
import app.inject.CcpaRequestNotifier;
import app.inject.FeatureManager;
import app.inject.PreferenceChangeBridge;
import app.vpn.control.CacheApi;
import app.vpn.control.CommandListener;
import app.vpn.control.ProtectionService;
import app.vpn.control.ProtectionService.ServiceState2;
import app.vpn.control.UpdateController;
import app.vpn.control.VpnBase;
import app.billing2.SetupWizard;
import app.account.lookup.VpnController;
import app.billing.core.ProductManager;
import app.billing.core.ProductManagerFactory;
import billing.license.BillingSetupListener;
import app.billing.license.BillingResponse;
import app.posture.PostureMonitor;
import app.store.api.StoreManager;
import app.billing.prefs.DaoRegistry;
import app.billing.prefs.DeviceDao;
import app.cache.file.ConnectionInfoManager;
import app.api.CacheUsageInfo;
import app.api.DynamicCacheAllocator;
import app.api.blacklist.DomainBlacklist;
import app.cache.aggregate.DataUsageAggregator;
import app.foreground.UiHelper;
import platform.compat.PendingIntents;
import app.resources.PreferenceResources;

import java.io.IOException;

import javax.inject.Inject;

import org.slf4j.Logger;

/**
 * Preference fragment that is also the shared-preference listener, the service command listener
 * and the billing setup listener. The billing and command callbacks have empty bodies, so only
 * settings changes and service state changes drive the screen. The injected fields stay null until
 * onActivityCreated runs, and every other method depends on them.
 */
public class DevOptionsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, CommandListener, BillingSetupListener {

	public static final Logger log = MoboLogger.INSTANCE.getLogger(DevOptionsFragment.class.getName());
	/**
	 * Key of the preference category that holds the developer entries. Optional dev preferences
	 * are removed through this category, and the unlock click adds it back to the root screen.
	 */
	public static final CharSequence devCategoryKey = "pref_cat_dev";
	@Inject
	public UidResolver cacheController;

	@Inject
	public DomainBlacklist blockedSitesStore;

	@Inject
	public ProtectionService proxyManager;

	@Inject
	public StoreManager preferencesProvider;

	/**
	 * Created in onActivityCreated. onResume registers it on the event bus and onPause unregisters
	 * it; in between it replays each settings change into onSharedPreferenceChanged on the UI
	 * thread.
	 */
	public PreferenceChangeBridge stateCallback;

	public ProductManager clientService;

	@Inject
	public ProductManagerFactory serviceClient;

	@Inject
	public PostureMonitor postureChecker;

	@Inject
	public VpnController testModeController;

	@Inject
	public ConfigHelperApi configHelper;

	@Inject
	public UpdateController cacheStatsProvider;

	@Inject
	public DaoRegistry dbProvider;

	@Inject
	public EventBus eventBus;

	@Inject
	public ConnectionInfoManager prefsHelper;

	@Inject
	public CacheUsageInfo featureFlags;

	@Inject
	public SettingsStore2 settings;

	/**
	 * Built at the end of onActivityCreated with this fragment as its listener, so it already
	 * exists when the first onResume registers it with its stateChangeFilter.
	 */
	public CacheStateReceiver stateReceiver = null;
	/**
	 * Counts taps on the developer mode entry. initPreferences seeds it from the stored
	 * DEVELOPER_MODE value, and any value above 8 means the unlock has already happened.
	 */
	public int unlockTapCount = 0;

	@Inject
	public ConnectionManager proxyToggler;

	@Inject
	public VpnBase overlayController;

	/**
	 * Always returns false, so initPreferences always removes the safe DNS level preference from
	 * the dev category.
	 */
	public boolean isSafeDnsAvailable() {
		return false;
	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		// Injection has to come first, because everything below it reads the injected fields,
		// including isDeveloperModeUnlocked and all of the preference setup.
		AppSubcomponent appSubcomponent = ((AppSubcomponent) MelvinorContextHolder.INSTANCE.requireContext(getActivity().getApplicationContext()).getComponent());
		appSubcomponent.injectDevOptionsFragment(this);
		// Settings events arrive on a scheduler thread; the handlers update this screen's views.
		stateCallback = new PreferenceChangeBridge((prefs, key) -> getActivity().runOnUiThread(() -> onSharedPreferenceChanged(prefs, key)));

		// When a named preference file is configured, the preference manager is pointed at it
		// before any layout is inflated, so the widgets read and write that file. setDefaultValues
		// with readAgain true applies the full layout's defaults without overwriting values that
		// are already stored.
		if (AppBootstrap.prefsName != null) {
			getPreferenceManager().setSharedPreferencesName(AppBootstrap.prefsName);
			PreferenceManager.setDefaultValues(getActivity(), AppBootstrap.prefsName, Context.MODE_PRIVATE, PreferenceResources.settingsfragment, true);
		}

		final boolean developerModeUnlocked = settings.isDeveloperModeUnlocked();

		// Without developer mode unlocked only the limited layout is added; initPreferences
		// expects the full layout.
		if (!developerModeUnlocked) {
			addPreferencesFromResource(PreferenceResources.settingsfragment_limited);
		} else {
			//Show actual user's preferences
			addPreferencesFromResource(PreferenceResources.settingsfragment);
			initPreferences();
		}

		// Runs for both layouts. It either fills the ETP and CAS preferences or removes them when
		// no ETP session is found.
		initEtpPrefs();
		stateReceiver = new CacheStateReceiver(this);
	}

	/**
	 * Billing setup results trigger no change on this screen.
	 */
	@Override
	public void onBillingSetupFinished(BillingResponse clientResponse) {

	}

	@Override
	public void onPause() {
		// On Android, unregistering a receiver that is not registered throws a runtime exception.
		// The exception is swallowed so that pausing always goes on to unregister the event bus
		// callback.
		try {
			PendingIntents.unregisterReceiverSafely(getActivity(), stateReceiver);
		} catch (RuntimeException e) {
		}
		eventBus.unregister(stateCallback);
		super.onPause();
		// On Android M and later, when overlay permission is granted, the overlay controller is
		// asked to show the developer and bandwidth overlays once this screen pauses.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(getActivity())) {
			overlayController.showDeveloperOverlayIfEnabled();
			overlayController.showBandwidthOverlayIfEnabled();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Syncs the enabled checkbox and the save-to-SD-card state with the current service state
		// before the receiver starts delivering broadcasts. The screen is therefore correct even
		// if no broadcast ever arrives.
		onStateChanged(getActivity(), proxyManager.getServiceState());
		PendingIntents.registerReceiverCompat(getActivity(), stateReceiver, stateReceiver.stateChangeFilter);
		CcpaRequestNotifier.INSTANCE.checkPendingResult(getActivity(), settings);

		if (settings.isDeveloperModeUnlocked()) {
			// Re-sends the global proxy choice on every resume while developer mode is unlocked.
			final boolean useDefaultProxy = settings.getBooleanValue(SettingKey.PROXY_USE_GLOBALPROXY);
			ServiceManager.sendProxyMethodCommand(getActivity(), useDefaultProxy);
			// These refreshes go with initPreferences, which also runs only when developer mode is
			// unlocked. updateEnabledPref casts its preference without a null check.
			updateEnabledPref();
			updateCacheStats();
		}
		// From here until onPause, settings changes published on the event bus are replayed into
		// onSharedPreferenceChanged.
		eventBus.register(stateCallback);
		// On every resume, the DEVOPTION_OVERLAY_ENABLED setting decides whether both overlays are
		// shown or both are hidden.
		if(settings.getBooleanValue(SettingKey.DEVOPTION_OVERLAY_ENABLED)) {
			overlayController.showDeveloperOverlayIfEnabled();
			overlayController.showBandwidthOverlayIfEnabled();
		}else {
			// stop() hides the developer overlay and start() hides the bandwidth overlay.
			overlayController.hideDeveloperOverlay();
			overlayController.hideBandwidthOverlay();
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		log.warn("Settings changed: {}", key);
		if (key.equalsIgnoreCase(SettingKey.SAVE_TO_SDCARD.getKey())) {
			updateSaveToSdcard();
		} else if (key.equalsIgnoreCase("debug_mode")) {
			updateDebugMode();
		} else if (key.equalsIgnoreCase("log_level")) {
			updateLogLevelSummary();
		} else if (key.equalsIgnoreCase(MelvinorUserSettingsAPI.DUPLICATE_RESPONSE)) {
			updateDuplicateResponse();
		} else if (key.equalsIgnoreCase(SettingKey.PROXY_USE_GLOBALPROXY.getKey())) {
			// Unlike most branches, this one reads the new value straight from the
			// SharedPreferences passed in, with false as the default, and forwards it as a proxy
			// method command.
			ServiceManager.sendProxyMethodCommand(getActivity(), sharedPreferences.getBoolean(key, false));
		} else if (key.equalsIgnoreCase(SettingKey.CACHE_PERCENT.getKey())) {
			updateCacheStats();
		} else if (key.equalsIgnoreCase(MelvinorUserSettingsAPI.PREF_PER_SITE_SHOWING)) {
			// Only logged. When the key is missing, the default shown comes from the global
			// config's per-site flag.
			log.info("Show per-site UI? " + sharedPreferences.getBoolean(MelvinorUserSettingsAPI.PREF_PER_SITE_SHOWING, MoboConfigInstance.get().getGlobal().isPerSiteShowing()));
		} else if (key.equalsIgnoreCase(SettingKey.ENABLE_ON_REBOOT.getKey())) {
			log.info("Enable on reboot? " + sharedPreferences.getBoolean(SettingKey.ENABLE_ON_REBOOT.getKey(), true));
		} else if (key.equalsIgnoreCase(MelvinorUserSettingsAPI.PREF_ENABLE_CHROME_DCP_CACHING)) {
			updateChromeDcpCaching();
		} else if (key.equalsIgnoreCase(MelvinorUserSettingsAPI.PREF_SERVER_REGION)) {
			updateServerRegion();
		} else if (key.equalsIgnoreCase(MelvinorUserSettingsAPI.PREF_OPTIMIZATION_LEVEL)) {
			updateOptimizationLevel();
		} else if (key.equalsIgnoreCase(MelvinorUserSettingsAPI.PREF_MAX_KBPS)) {
			updateMaxKbps();
		} else if (key.equalsIgnoreCase(MelvinorUserSettingsAPI.WIFI_BONDING_PERCENT)) {
			updateWifiBondingPercent();
		} else if (key.equalsIgnoreCase(MelvinorUserSettingsAPI.PREF_SAFE_DNS_LEVEL) || key.equalsIgnoreCase(MelvinorUserSettingsAPI.PREF_USE_SAFE_DNS)) {
			updateSafeDnsSummary();
		} else if (key.equalsIgnoreCase(SettingKey.ACTIVATE_SECURE_WIFI_PURCHASING.getKey())) {
			updateLicenseActive();
		} else if (key.equalsIgnoreCase(SettingKey.MMC_ADDRESS.getKey())) {
			onMmcAddressChanged();
		} else if (key.equalsIgnoreCase(SettingKey.DOUBLE_TAP.getKey())) {
			// The double tap value, false when absent, is handed to the connection manager through
			// setDoubleTapEnabled.
			final boolean enabled = sharedPreferences.getBoolean(key, false);
			setDoubleTapEnabled(enabled);
		} else if (key.equalsIgnoreCase("doubletap_good_wifi_connections_threshold_stub")) {
			saveDoubleTapConnectionsThreshold();
		} else if (key.equalsIgnoreCase("doubletap_good_wifi_reads_threshold_stub")) {
			saveDoubleTapReadsThreshold();
		} else if (key.equalsIgnoreCase(SettingKey.MMC_REQUEST_INTERVAL_STRING.getKey())) {
			saveMmcRequestInterval();
		} else if (key.equals(SettingKey.WIFI_LOADBAL_WIFITHRESHOLD_STRING.getKey())) {
			applyWifiThreshold();
		} else if (key.equalsIgnoreCase(SettingKey.BP_QUERY_INTERVAL_STRING.getKey())) {
			saveBpQueryInterval();
		} else if (key.equalsIgnoreCase(SettingKey.SUBSCRIPTION_PERIOD_MINUTES_STRING.getKey())) {
			saveSubscriptionPeriod();
		} else if (key.equalsIgnoreCase(SettingKey.BILLING_SUB_GRACE_PERIOD_MS_STRING.getKey())) {
			saveBillingGracePeriod();
		} else if (key.equalsIgnoreCase(SettingKey.DNS_HANDLER_SIMULATE_ERROR_CODE_STRING.getKey())) {
			saveDnsSimulateErrorCode();
		} else if (key.equalsIgnoreCase(SettingKey.CAS_APIDOMAIN.getKey())) {
			// getString returns null when the key is absent, and that null is passed on to
			// overrideCasServer unchanged.
			String casServer = sharedPreferences.getString(key, null);
			overrideCasServer(casServer);
		} else if (key.equalsIgnoreCase(SettingKey.ETP_TRUE_CLIENT_IP.getKey())) {
			updateTrueClientIpPref();
		} else if (key.equalsIgnoreCase(SettingKey.ETP_AX_DOT_IP.getKey())) {
			updateAxDotIp();
		} else if (key.equalsIgnoreCase(SettingKey.PROTECTED_NETWORK_ID.getKey())) {
			refreshProtectedNetworkId();
		} else if (key.equalsIgnoreCase(SettingKey.SIMULATE_STATUS_CODE.getKey())) {
			saveSimulateStatusCode();
		} else if (key.equalsIgnoreCase(SettingKey.SIMULATE_INSTRUMENTATION_ONCE.getKey())
				|| key.equalsIgnoreCase(SettingKey.SIMULATE_ROOT.getKey())) {
			// Either simulation switch schedules a delayed posture check instead of running it
			// immediately.
			scheduleDevCheck();
		} else {
			log.error("Unknown/unsupported pref update, ignoring: {}", key);
		}
	}

	/**
	 * Runs on the TaskScheduler once the delay set in scheduleDevCheck has passed.
	 */
	private void logPosture(){
		log.error("POSTURE: Running dev setting check");
		postureChecker.runCheck();
	}

	public final void scheduleDevCheck()
	{
		// The delay is given in seconds and multiplied by 1000 for scheduleAfter, so a delay of 10
		// becomes 10000.
		final long delay = 10;
		log.error("POSTURE: Schedule running dev setting check for {} seconds time", delay);
		TaskScheduler.INSTANCE.scheduleAfter(() -> logPosture(), delay * 1000);
	}

	public final void updateChromeDcpCaching() {
		CheckBoxPreference checkBox = (CheckBoxPreference) findPreference("enableChromeDCPCaching");
		// Acts only while the Chrome DCP checkbox is still on screen. isChromeDcpSupported returns
		// false, so initPreferences removes that checkbox and this method then does nothing.
		if (checkBox != null) {
			boolean enabled = settings.getBooleanValue(SettingKey.CHROME_DCP_CACHING_ENABLE);
			prefsHelper.setCachingEnabled(enabled);
		}
	}

	public final void updateDebugMode() {
		String value = "UNDEFINED";
		// The stored mode must parse as an int. Values 0 to 3 map to NORMAL, PASSTHROUGH_ONLY,
		// WRITE_TO_CACHE and READ_FROM_CACHE, and also set the static DcpRequestRouter.debugMode.
		// Any other number leaves the router mode unchanged and shows UNDEFINED. For example, a
		// stored "2" sets WRITE_TO_CACHE on the router and shows it as the summary.
		int selected = Integer.parseInt(settings.getStringValue(SettingKey.DEBUG_MODE));
		ListPreference pref = (ListPreference) findPreference(MelvinorUserSettingsAPI.DEBUG_MODE);
		switch (selected) {
			case 0:
				value = CacheMode2.NORMAL.name();
				DcpRequestRouter.debugMode = CacheMode2.NORMAL;
				break;
			case 1:
				value = CacheMode2.PASSTHROUGH_ONLY.name();
				DcpRequestRouter.debugMode = CacheMode2.PASSTHROUGH_ONLY;
				break;
			case 2:
				value = CacheMode2.WRITE_TO_CACHE.name();
				DcpRequestRouter.debugMode = CacheMode2.WRITE_TO_CACHE;
				break;
			case 3:
				value = CacheMode2.READ_FROM_CACHE.name();
				DcpRequestRouter.debugMode = CacheMode2.READ_FROM_CACHE;
				break;
		}
		pref.setSummary(value);
	}

	public final void updateSafeDnsSummary() {
		DnsPreference pref = (DnsPreference) findPreference(MelvinorUserSettingsAPI.SAFE_DNS_LEVEL);
		String val = "";
		// When safe DNS is off, the summary reads Disabled. When the level is the literal ENTER
		// MANUALLY, it reads Entered manually. Otherwise the level is looked up among the enabled
		// DNS configs, and that config's display name replaces the raw level whenever it has one.
		if (!settings.getBooleanValue(SettingKey.DNS_USE_SAFE_DNS)) {
			val = "Disabled";
		} else {
			val = settings.getStringValue(SettingKey.DNS_SAFE_DNS_LEVEL);
			try {
				if (val.equals("ENTER MANUALLY")) {
					val = "Entered manually";
				} else {
					DnsProtocolConfig cfg = MoboConfigInstance.get().getGlobal().getDns().getEnabledConfig(val);
					if (cfg.getDisplayName() != null) {
						val = cfg.getDisplayName();
					}
				}
			} catch (NotFoundException e) {
				// An unknown level clears both the level and the on/off switch, shows a toast
				// naming the bad level, and leaves the summary empty.
				log.error("Unsupported DNS level, disabling it");
				settings.clearKey(SettingKey.DNS_SAFE_DNS_LEVEL);
				settings.clearKey(SettingKey.DNS_USE_SAFE_DNS);
				overlayController.showToast("Invalid DNS level: " + val, Toast.LENGTH_LONG);
				val = "";
			}
		}
		pref.setSummary(val);
	}

	public final void updateDuplicateResponse() {
		// Passes the stored DUPLICATE_RESPONSE flag to the connection info manager.
		boolean enabled = settings.getBooleanValue(SettingKey.DUPLICATE_RESPONSE);
		prefsHelper.setTransientState(enabled);
	}

	public final void updateLogLevelSummary() {
		// LogUtils.applyLogLevel receives the settings store and returns a level, and that level's
		// enum name becomes the summary. The null check lets this run from initEtpPrefs on either
		// layout.
		String value = LogUtils.applyLogLevel(settings).name();
		ListPreference pref = (ListPreference) findPreference("log_level");
		if (pref != null) {
			pref.setSummary(value);
		}
	}

	public final void updateMaxKbps() {
		EditTextPreference editTextPref = (EditTextPreference) findPreference(MelvinorUserSettingsAPI.PREF_MAX_KBPS);
		// The stored throttling override is shown verbatim in both the summary and the text. An
		// empty override also sets CLEAR_MAX_KBPS to true.
		String value = settings.getStringValue(SettingKey.THROTTLING_MAX_KBPS_OVERRIDE);
		editTextPref.setSummary(value);
		editTextPref.setText(value);
		if (value.length() == 0) {
			settings.setBooleanValue(SettingKey.CLEAR_MAX_KBPS, true);
		}
	}

	public final void updateSaveToSdcard() {
		ServiceState2 state = proxyManager.getServiceState();
		CheckBoxPreference pref = (CheckBoxPreference) findPreference("savetosd");
		if (pref != null) {
			String summary = settings.getBooleanValue(SettingKey.SAVE_TO_SDCARD) ? "Enabled" : "Disabled";
			// The checkbox can be changed only while the service is UNINITIALIZED or STOPPED. In
			// any other state it is disabled and the reason is appended; for example, a running
			// service with saving on shows Enabled (The Proxy must be disabled in order to change
			// this preference).
			if (state == ServiceState2.UNINITIALIZED || state == ServiceState2.STOPPED) {
				pref.setEnabled(true);
			} else {
				pref.setEnabled(false);
				summary += " (The Proxy must be disabled in order to change this preference)";
			}
			pref.setSummary(summary);
		}
	}

	public final void updateWifiBondingPercent() {
		EditTextPreference p = (EditTextPreference) findPreference(MelvinorUserSettingsAPI.WIFI_BONDING_PERCENT);
		// Only the edit text is refreshed; this method sets no summary.
		p.setText(settings.getStringValue(SettingKey.WIFI_LOADBAL_PERCENT));
	}

	/**
	 * Fills the ETP and CAS preferences from the settings store when
	 * testModeController.getSessionFor("ETP") succeeds. Its return value is not used, so the call
	 * serves only as an existence check. When it throws NotFoundException, the same four
	 * preferences are removed from the root instead.
	 */
	public final void initEtpPrefs() {
		updateLogLevelSummary();
		PreferenceScreen root = getPreferenceScreen();
		try {
			testModeController.getSessionFor("ETP");
			{
				SettingKey axIp = SettingKey.ETP_TRUE_CLIENT_IP;
				Preference pref = root.findPreference(axIp.getKey());
				pref.setSummary(settings.getStringValue(axIp));
				// The same persistence toggle used in initPreferences applies to each block here.
				pref.setPersistent(false);
				((EditTextPreference) pref).setText(settings.getStringValue(axIp));
				pref.setPersistent(true);
			}
			{
				SettingKey axDotIp = SettingKey.ETP_AX_DOT_IP;
				Preference pref = root.findPreference(axDotIp.getKey());
				pref.setSummary(settings.getStringValue(axDotIp));
				pref.setPersistent(false);
				((EditTextPreference) pref).setText(settings.getStringValue(axDotIp));
				pref.setPersistent(true);
			}
			//this is an alias for CAS server in ETP series
			{
				SettingKey casServer = SettingKey.CAS_APIDOMAIN;
				EditTextPreference pref = (EditTextPreference) root.findPreference(casServer.getKey());
				pref.setSummary(settings.getStringValue(casServer));
				pref.setPersistent(false);
				pref.setText(settings.getStringValue(casServer));
				pref.setPersistent(true);
			}
			{
				SettingKey pdGuid = SettingKey.CAS_DISABLE_PERSISTENT_DEVICEGUID;
				CheckBoxPreference pref = (CheckBoxPreference) root.findPreference(pdGuid.getKey());
				pref.setPersistent(false);
				pref.setChecked(settings.getBooleanValue(pdGuid));
				pref.setPersistent(true);
			}
		} catch (NotFoundException ignored) {
			Preference casPref = root.findPreference(SettingKey.CAS_APIDOMAIN.getKey());
			if (casPref != null) {
				root.removePreference(casPref);
			}
			// These three are removed without a null check, so they must be present in whichever
			// layout was loaded.
			root.removePreference(root.findPreference(SettingKey.ETP_AX_DOT_IP.getKey()));
			root.removePreference(root.findPreference(SettingKey.ETP_TRUE_CLIENT_IP.getKey()));
			root.removePreference(root.findPreference(SettingKey.CAS_DISABLE_PERSISTENT_DEVICEGUID.getKey()));
		}
	}

	/**
	 * Shows the OPENVPN outside protocol password taken from the config helper. The summary is
	 * StringUtils.truncate(pass, 40), with an ellipsis appended when the password is longer than
	 * 40 characters, and it stays empty when the password is null. The edit text holds the full
	 * value. When no OPENVPN config exists, the preference is removed from the dev category.
	 */
	public final void updateOpenVpnPassword() {
		PreferenceScreen root = getPreferenceScreen();
		PreferenceCategory pc = (PreferenceCategory) root.findPreference(devCategoryKey);
		EditTextPreference pref = (EditTextPreference) root.findPreference(SettingKey.DEV_OVERRIDE_OUTSIDEPROTOCOL_PASSWORD.getKey());
		String val = "";
		try {
			OpenVpnOutsideProtocolConfig cfg = (OpenVpnOutsideProtocolConfig) configHelper.getOutsideProtocolConfig(OutsideProtocolConfig.OutsideProtocol.OPENVPN);
			String pass = cfg.getPass();
			if (pass != null) {
				val = StringUtils.truncate(pass, 40) + ((pass.length() > 40) ? "..." : "");
			}
			pref.setSummary(val);
			pref.setPersistent(false);
			pref.setText(pass);
			pref.setPersistent(true);
			// The listener is attached again on each refresh, including the refresh that the
			// listener itself triggers after saving.
			pref.setOnPreferenceChangeListener(openVpnPasswordListener);
		} catch (NotFoundException nfe) {
			log.warn("OutsideProtocol.OPENVPN not found, hiding the dev override outside protocol password pref", nfe);
			pc.removePreference(pref);
		}
	}

	/**
	 * Wires up the full developer layout. Every preference looked up here without a null check
	 * must exist in the loaded layout, otherwise a NullPointerException follows. Each block fills
	 * a widget from the settings store, attaches a listener where the value needs validation or a
	 * side effect, or removes preferences whose feature is unavailable. The ETP probe, Chrome DCP
	 * support, ALLOW_DISABLE, the SDK level, per-app stats support and the stored tap count decide
	 * which preferences are removed.
	 */
	public final void initPreferences() {

		PreferenceScreen root = getPreferenceScreen();
		PreferenceCategory pc = (PreferenceCategory) root.findPreference(devCategoryKey);
		{
			SettingKey key = SettingKey.GUI_NOTIFICATION_ICON_SHOW;
			CheckBoxPreference p = (CheckBoxPreference) root.findPreference(key.getKey());
			// With persistence off, setChecked and setText only change the widget and are not
			// written back to shared preferences, so filling the screen raises no change events of
			// its own. Persistence is then switched back on so that later user edits are stored.
			// Most blocks below follow the same pattern.
			p.setPersistent(false);
			p.setChecked(settings.getBooleanValue(key));
			p.setPersistent(true);
		}

		Preference cachePercent = root.findPreference(SettingKey.CACHE_PERCENT.getKey());
		// The cache percent default is set from the global config's dynamic cache total size
		// percent default.
		cachePercent.setDefaultValue(MoboConfigInstance.get().getGlobal().getDynamicCacheTotalSizePercentDefault());

		EditTextPreference maxKbps = (EditTextPreference) root.findPreference(MelvinorUserSettingsAPI.PREF_MAX_KBPS);
		maxKbps.setPersistent(false);
		// The summary and the edit text both show the stored throttling override.
		String string = settings.getStringValue(SettingKey.THROTTLING_MAX_KBPS_OVERRIDE);
		maxKbps.setSummary(string);
		maxKbps.setPersistent(false);
		maxKbps.setText(string);
		maxKbps.setPersistent(true);

		{
			SettingKey key = SettingKey.ALLOW_WIFI_COMPRESSION;
			CheckBoxPreference p = (CheckBoxPreference) root.findPreference(key.getKey());
			p.setPersistent(false);
			p.setChecked(settings.getBooleanValue(key));
			p.setPersistent(true);
		}

		{
			SettingKey key = SettingKey.DETECT_USER_ACTIVITY;
			CheckBoxPreference p = (CheckBoxPreference) root.findPreference(key.getKey());
			p.setPersistent(false);
			p.setChecked(settings.getBooleanValue(key));
			p.setPersistent(true);
		}

		{
			SettingKey key = SettingKey.WIFI_LOADBAL_ENABLED;
			CheckBoxPreference p = (CheckBoxPreference) root.findPreference(key.getKey());
			p.setPersistent(false);
			// The bonding checkbox shows FeatureManager.isBondEnabled for the settings rather than
			// the raw WIFI_LOADBAL_ENABLED value.
			p.setChecked(FeatureManager.isBondEnabled(settings));
			p.setPersistent(true);
		}

		{
			SettingKey key = SettingKey.WIFI_LOADBAL_ROAMING;
			CheckBoxPreference p = (CheckBoxPreference) root.findPreference(key.getKey());
			p.setPersistent(false);
			p.setChecked(settings.getBooleanValue(key));
			p.setPersistent(true);
		}

		{
			SettingKey key = SettingKey.WIFI_LOADBAL_PERCENT;
			// This preference is found by the WIFI_BONDING_PERCENT key, but its text comes from
			// the WIFI_LOADBAL_PERCENT setting.
			Preference p = root.findPreference(MelvinorUserSettingsAPI.WIFI_BONDING_PERCENT);
			p.setPersistent(false);
			((EditTextPreference) p).setText(settings.getStringValue(key));
			p.setPersistent(true);
		}

		{
			SettingKey key = SettingKey.WIFI_RSSI_AUTOSWITCH;
			CheckBoxPreference p = (CheckBoxPreference) root.findPreference(key.getKey());
			p.setPersistent(false);
			p.setChecked(settings.getBooleanValue(key));
			p.setPersistent(true);
		}

		try {
			// Uses the same ETP existence probe as initEtpPrefs. The browser-only and forced
			// probe-fail switches are filled when a session exists; otherwise they are removed
			// along with CAS_APIDOMAIN.
			testModeController.getSessionFor("ETP");
			{
				SettingKey key = SettingKey.ETP_BROWSER_ONLY_MODE;
				CheckBoxPreference p = (CheckBoxPreference) root.findPreference(key.getKey());
				p.setPersistent(false);
				p.setChecked(settings.getBooleanValue(key));
				p.setPersistent(true);
			}

			{
				SettingKey key = SettingKey.ETP_FORCE_PROXY_PROBE_FAIL;
				CheckBoxPreference p = (CheckBoxPreference) root.findPreference(key.getKey());
				p.setPersistent(false);
				p.setChecked(settings.getBooleanValue(key));
				p.setPersistent(true);
			}
		} catch (NotFoundException ignored) {
			// Removes CAS_APIDOMAIN here, and initEtpPrefs skips it when it is already gone; both
			// run only when the ETP session is missing.
			root.removePreference(root.findPreference(SettingKey.CAS_APIDOMAIN.getKey()));
			root.removePreference(root.findPreference(SettingKey.ETP_BROWSER_ONLY_MODE.getKey()));
			root.removePreference(root.findPreference(SettingKey.ETP_FORCE_PROXY_PROBE_FAIL.getKey()));
		}


		{
			SettingKey key = SettingKey.BOND_SWITCH_RESETHANDLERS;
			CheckBoxPreference p = (CheckBoxPreference) root.findPreference(key.getKey());
			p.setPersistent(false);
			p.setChecked(settings.getBooleanValue(key));
			p.setPersistent(true);
		}

		// Mmc debug preferences
		updateMmcAddressSummary();
		{
			SettingKey key = SettingKey.MMC_REQUEST_INTERVAL_STRING;
			EditTextPreference p = (EditTextPreference) root.findPreference(key.getKey());
			// The interval is read as a long and shown as decimal text in both the summary and the
			// edit field. saveMmcRequestInterval parses edits back.
			String requestInterval = Long.toString(settings.getLongValue(SettingKey.MMC_REQUEST_INTERVAL));
			p.setSummary(requestInterval);
			p.setPersistent(false);
			p.setText(requestInterval);
			p.setPersistent(true);
		}


		{
			SettingKey key = SettingKey.DOUBLE_TAP_MINRSSI;
			EditTextPreference p = (EditTextPreference) root.findPreference(key.getKey());
			String minRssi = settings.getStringValue(key);
			p.setSummary(minRssi);
			p.setPersistent(false);
			p.setText(minRssi);
			// Persistence stays off for this preference, so this listener, through
			// validateAndSaveInteger, is the only path that stores the value.
			p.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					String value = (String) newValue;
					return validateAndSaveInteger(SettingKey.DOUBLE_TAP_MINRSSI, value, new SimpleCallbackAPI<Integer>() {
						@Override
						public void callback(Integer newValue) {
							// Accepts -90 through -40 inclusive. For example, -95 or -30 throws
							// here, and validateAndSaveInteger turns that into a toast and resets
							// the field to the stored value.
							if (newValue > -40 || newValue < -90) {
								throw new IllegalArgumentException("Invalid RSSI, must be -40 <= RSSI <= -90");
							}
						}
					});
				}
			});
		}

		{
			// These two threshold preferences use stub keys. Their text is filled from the integer
			// settings, and saveDoubleTapConnectionsThreshold or saveDoubleTapReadsThreshold parse
			// it back when the stub key changes.
			EditTextPreference p = (EditTextPreference) root.findPreference("doubletap_good_wifi_connections_threshold_stub");
			String connectionsAsString = String.valueOf(settings.getIntValue(SettingKey.DOUBLE_TAP_GOOD_WIFI_CONNECTIONS_THRESHOLD));
			p.setSummary(connectionsAsString);
			p.setPersistent(false);
			p.setText(connectionsAsString);
			p.setPersistent(true);
		}

		{
			EditTextPreference p = (EditTextPreference) root.findPreference("doubletap_good_wifi_reads_threshold_stub");
			String connectionsAsString = String.valueOf(settings.getIntValue(SettingKey.DOUBLE_TAP_GOOD_WIFI_READS_THRESHOLD));
			p.setSummary(connectionsAsString);
			p.setPersistent(false);
			p.setText(connectionsAsString);
			p.setPersistent(true);
		}

		{
			SettingKey key = SettingKey.FORWARD_ALL_CELLULAR_TRAFFIC;
			CheckBoxPreference p = (CheckBoxPreference) root.findPreference(key.getKey());
			p.setPersistent(false);
			p.setChecked(settings.getBooleanValue(key));
			p.setPersistent(true);
		}

		{
			SettingKey key = SettingKey.DISABLE_PORT_BLOCKING;
			CheckBoxPreference p = (CheckBoxPreference) root.findPreference(key.getKey());
			p.setPersistent(false);
			p.setChecked(settings.getBooleanValue(key));
			p.setPersistent(true);
		}

		{
			SettingKey key = SettingKey.SIMULATE_STATUS_CODE;
			EditTextPreference p = (EditTextPreference) root.findPreference(key.getKey());
			String statusCode = settings.getStringValue(key);
			p.setSummary(statusCode);
			p.setPersistent(false);
			p.setText(statusCode);
			p.setPersistent(true);
		}

		{
			SettingKey key = SettingKey.VPN_MTU;
			EditTextPreference p = (EditTextPreference) root.findPreference(key.getKey());
			String mtu = settings.getStringValue(key);
			p.setSummary(mtu);
			p.setPersistent(false);
			p.setText(mtu);
			p.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					String value = (String) newValue;
					return validateAndSaveInteger(SettingKey.VPN_MTU, value, new SimpleCallbackAPI<Integer>() {
						@Override
						public void callback(Integer newMtu) {
							// Valid MTUs run from 1500 to ProxyConnection3.getMaxBufferSize(),
							// inclusive. When traffic redirecting is STARTED, a command broadcast
							// carrying 115 and the text MTU changed is sent from inside this
							// check. It therefore goes out before validateAndSaveInteger stores
							// the new value.
							if (newMtu < 1500 || newMtu > ProxyConnection3.getMaxBufferSize()) {
								throw new IllegalArgumentException("Invalid MTU, must be 1500 <= MTU <= " + ProxyConnection3.getMaxBufferSize());
							}
							if (proxyManager.getNetworkTrafficRedirectingState() == NetworkTrafficRedirectingState.STARTED) {
								final String notify = "MTU changed";
								PendingIntents.sendPackageBroadcast(getActivity().getApplicationContext(), new Intent("com.velledex.cacheengine.ACTION_COMMAND")
										.putExtra("com.velledex.cacheengine.command", 115)
										.putExtra("com.velledex.cacheengine.string", notify));
							}
						}
					});
				}
			});
		}

		{
			SettingsStore2 settings = this.settings;
			SettingKey key = SettingKey.STATS_BY_APP;
			// The checkbox shows the stored STATS_BY_APP value, or the global config's proc reader
			// flag when nothing is stored.
			final boolean cfgVal = MoboConfigInstance.get().getGlobal().isUseProcReader();
			bindCheckBoxPreference(root, settings, key, cfgVal, new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// Persistence is off, so the listener writes the setting itself. It then sets
					// the injected resolver's queue and the static
					// DataUsageAggregator.browserDomainMode to the same value.
					DevOptionsFragment.this.settings.setBooleanValue(SettingKey.STATS_BY_APP, (Boolean) newValue);
					log.info(MelvinorUserSettingsAPI.PREF_STATS_BY_APP + " new value=" + newValue);
					final boolean b = (Boolean) newValue;
					if (b) {
						cacheController.setQueueEnabled(true);
						DataUsageAggregator.browserDomainMode = true;
					} else {
						cacheController.setQueueEnabled(false);
						DataUsageAggregator.browserDomainMode = false;
					}
					return true;
				}
			});

		}
		bindYesNoPreference(root, SettingKey.CACHE_CLEAR_FLAG.getKey(), new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// A yes answer reads a state string from the update controller. A non-empty string
				// is shown in an error dialog; an empty one shows nothing.
				if ((Boolean) newValue) {
					String state = cacheStatsProvider.getState();
					if (state.length() > 0) {
						AppBootstrap.showErrorDialog(state, getActivity());
					}
				}
				return true;
			}
		});
		// Add restart service button
		Preference restartService = root.findPreference(SettingKey.DEVOPTION_RESTART_SERVICE.getKey());
		restartService.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Sends the restart command with a Dev Options reason text and confirms with a
				// short toast.
				ServiceManager.sendRestartCommand(getActivity().getApplicationContext(), "Restarted from Dev Options");
				Toast.makeText(getActivity(), "Sent restart request.", Toast.LENGTH_SHORT).show();
				return true;
			}
		});
		Preference restartVPN = root.findPreference(SettingKey.DEVOPTION_RESTART_VPN.getKey());
		restartVPN.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				ServiceManager.sendStopAndStart(getActivity().getApplicationContext());
				Toast.makeText(getActivity(), "Sent restart VPN request.", Toast.LENGTH_SHORT).show();
				return true;
			}
		});
		bindYesNoPreference(root, SettingKey.CLEAR_BLOCKED_SITES.getKey(), new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if ((Boolean) newValue) {
					blockedSitesStore.clearUserBlockedDomains();
				}
				return true;
			}
		});
		EditTextPreference showSettings = (EditTextPreference) root.findPreference(SettingKey.SHOW_PREFS.getKey());
		showSettings.setPersistent(false);
		// Persistence is turned off and never turned back on, so the settings.toString() text
		// shown in this field is not saved back.
		showSettings.setText(settings.toString());

		bindYesNoPreference(root, SettingKey.COPY_APPDATA.getKey(), new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean changed = (Boolean) newValue;
				if (changed) {
					try {
						MoboPaths paths = MoboPaths.DATABASE_DIR;
						String file = paths.toString() + "/.*\\.db";
						// Copies every file in the database directory whose name matches the regex
						// .*\.db into the app's external files directory. The file string is used
						// only in the no-match message, and a copy count of 0 brings up a Copy
						// failed dialog.
						int copied = FileUtils.copyMatchingFiles(paths.toString(), ".*\\.db", getActivity().getExternalFilesDir(null).getAbsolutePath());
						if (copied == 0) {
							UiHelper.showAlertDialog(getActivity(), "Copy failed", "No files found matching: " + file, android.R.string.ok, false);
						}
					} catch (NotFoundException e) {
						UiHelper.showAlertDialog(getActivity(), "Copy failed", e.getMessage(), android.R.string.ok, false);
					}
				}
				return true;
			}
		});

		bindYesNoPreference(root, SettingKey.TRACE_DUMP.getKey(), new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference pref, Object newValue) {
				boolean changed = (Boolean) newValue;
				if (changed) {
					try {
						// The dump file goes into the logs folder under the user directory, named
						// with the current time in yyyy-MM-dd-HHmmss form. A toast shows either
						// the saved path or the IOException message.
						String file = MoboPaths.USER_DIR.getValue() + "/logs/tracedump-" + DateUtils.formatTimestampSafe(System.currentTimeMillis(), "yyyy-MM-dd-HHmmss") + ".txt";
						Asserts.writeThreadDump(file);
						Toast toast = Toast.makeText(getActivity(), "Saved: " + file, Toast.LENGTH_SHORT);
						toast.show();
					} catch (IOException ex) {
						Toast toast = Toast.makeText(getActivity(), "Error: " + ex.getMessage(), Toast.LENGTH_SHORT);
						toast.show();
					}
				}
				return true;
			}
		});

		bindYesNoPreference(root, "resend_network_access_point_mmc", new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference pref, Object newValue) {
				boolean changed = (Boolean) newValue;
				if (changed) {
					DeviceDao deviceDao = dbProvider.getDeviceDao();
					try {
						// The device table is opened and then cleared, and the DAO is always
						// closed in finally, even if clearing fails.
						deviceDao.open();
						deviceDao.clearDevices();
						Toast.makeText(getActivity(), "Cleared Network Access Point posted to MMC", Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
					} finally {
						deviceDao.close();
					}
				}
				return true;
			}
		});
		// getExternalFilesDir returns null when external storage is unavailable; in that case the
		// save-to-SD-card option is removed. Otherwise its enabled state follows the service
		// state.
		if (getActivity().getExternalFilesDir(null) != null) {
			updateSaveToSdcard();
		} else {
			CheckBoxPreference p = (CheckBoxPreference) findPreference("savetosd");
			pc.removePreference(p);
		}
		// Fills the summaries and checkboxes that onSharedPreferenceChanged keeps up to date
		// later.
		updateDebugMode();
		updateDuplicateResponse();
		updateOptimizationLevel();
		updateServerRegion();
		updateStatsByApp();
		updateSafeDnsSummary();

		if (isChromeDcpSupported()) {
			updateChromeDcpCaching();
		} else {
			pc.removePreference(findPreference(MelvinorUserSettingsAPI.PREF_ENABLE_CHROME_DCP_CACHING));
		}

		// The global proxy switch is removed unless ALLOW_DISABLE is set. On API levels below 18
		// it stays visible but is forced unchecked and disabled.
		if (!settings.getBooleanValue(SettingKey.ALLOW_DISABLE)) {
			pc.removePreference(findPreference(SettingKey.PROXY_USE_GLOBALPROXY.getKey()));
		} else if (Build.VERSION.SDK_INT < 18) {
			CheckBoxPreference p = (CheckBoxPreference) findPreference(SettingKey.PROXY_USE_GLOBALPROXY.getKey());
			p.setChecked(false);
			p.setEnabled(false);
		}

		{
			SettingKey key = SettingKey.DOUBLE_TAP;
			CheckBoxPreference preference = (CheckBoxPreference) root.findPreference(key.getKey());
			if (preference != null) {
				preference.setPersistent(false);
				// The double tap checkbox shows the bonding state from FeatureManager, and its
				// changes go through the overlay listener from createOverlayListener.
				final boolean b = FeatureManager.isBondEnabled(settings);
				preference.setChecked(b);
				preference.setPersistent(true);
				preference.setOnPreferenceChangeListener(createOverlayListener());
			}
		}

		//DEVOPTION_OVERLAY_ENABLED is available on M+
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			{
				SettingKey key = SettingKey.DEVOPTION_OVERLAY_ENABLED;
				CheckBoxPreference preference = (CheckBoxPreference) root.findPreference(key.getKey());
				preference.setPersistent(false);
				// Checked only when the setting is on and overlay permission is currently granted.
				// For example, a stored true with the permission revoked shows as unchecked.
				final boolean b = settings.getBooleanValue(key) && Settings.canDrawOverlays(getActivity());
				preference.setChecked(b);
				preference.setPersistent(true);
				preference.setOnPreferenceChangeListener(createOverlayListener());
			}

			{
				SettingKey key = SettingKey.SHOW_BANDWIDTH_OVERLAY;
				CheckBoxPreference preference = (CheckBoxPreference) root.findPreference(key.getKey());
				if (preference != null) {
					preference.setPersistent(false);
					final boolean b = settings.getBooleanValue(key) && Settings.canDrawOverlays(getActivity());
					preference.setChecked(b);
					preference.setPersistent(true);
					preference.setPersistent(true);
					preference.setOnPreferenceChangeListener(createOverlayListener());
				}
			}
		}

		// The summary and the text both show the integer threshold as a string.
		updateWifiThresholdSummary();
		((EditTextPreference) findPreference(SettingKey.WIFI_LOADBAL_WIFITHRESHOLD_STRING.getKey())).setText("" + settings.getIntValue(SettingKey.WIFI_LOADBAL_WIFITHRESHOLD));
		{
			SettingKey key = SettingKey.NOTIFY_OPEN_WIFI;
			CheckBoxPreference p = (CheckBoxPreference) root.findPreference(key.getKey());
			p.setPersistent(false);
			p.setChecked(settings.getBooleanValue(key));
			p.setPersistent(true);
		}

		{
			SettingKey valroVoPurchasing = SettingKey.ACTIVATE_SECURE_WIFI_PURCHASING;
			CheckBoxPreference p = (CheckBoxPreference) root.findPreference(valroVoPurchasing.getKey());
			if (p != null) {
				p.setPersistent(false);
				p.setChecked(settings.getBooleanValue(valroVoPurchasing));
				p.setPersistent(true);
			}
		}

		{
			// overrideSurveyReminderSchedules
			SettingKey key = SettingKey.OVERRIDE_SURVEY_REMINDER_SCHEDULES;
			CheckBoxPreference p = (CheckBoxPreference) root.findPreference(key.getKey());
			if (p != null) {
				p.setPersistent(false);
				p.setChecked(settings.getBooleanValue(key));
				p.setPersistent(true);
			}
		}
		{
			// checkBondingAllowed
			SettingKey key = SettingKey.CHECK_BONDING_ALLOWED;
			CheckBoxPreference p = (CheckBoxPreference) root.findPreference(key.getKey());
			if (p != null) {
				p.setPersistent(false);
				p.setChecked(settings.getBooleanValue(key));
				p.setPersistent(true);
			}
		}
		{
			// dns64Supported
			SettingKey key = SettingKey.DNS64_SUPPORTED;
			CheckBoxPreference p = (CheckBoxPreference) root.findPreference(key.getKey());
			if (p != null) {
				p.setPersistent(false);
				p.setChecked(settings.getBooleanValue(key));
				p.setPersistent(true);
			}
		}
		{
			SettingKey key = SettingKey.FORCE_REPORT_ERROR_ON_DISABLE;
			CheckBoxPreference p = (CheckBoxPreference) root.findPreference(key.getKey());
			if (p != null) {
				p.setPersistent(false);
				p.setChecked(settings.getBooleanValue(key));
				p.setPersistent(true);
			}
		}
		{
			// ForceCellIPv6
			SettingKey key = SettingKey.DEVOPTION_FORCE_CELL_IPV6;
			CheckBoxPreference p = (CheckBoxPreference) root.findPreference(key.getKey());
			if (p != null) {
				p.setPersistent(false);
				p.setChecked(settings.getBooleanValue(key));
				p.setPersistent(true);
			}
		}
		{
			// Disable Authz refresh
			SettingKey key = SettingKey.DEVOPTION_DISABLE_AUTHZ_REFRESH;
			CheckBoxPreference p = (CheckBoxPreference) root.findPreference(key.getKey());
			p.setPersistent(false);
			p.setChecked(settings.getBooleanValue(key));
			p.setPersistent(true);
		}

		{
			// activate all licenses minutes
			EditTextPreference p = (EditTextPreference) root.findPreference("activate_all_licenses_ui");
			if (p != null) {
				// This field has a listener but no prefill. Non-numeric input shows a toast and
				// stores nothing. A number is stored as ACTIVATE_ALL_LICENSES_MINS, every setup
				// wizard step is marked complete, and a task removes the local licenses. The
				// listener returns true in both cases, so the preference keeps the typed text.
				p.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						String activateAllLicensesVal = (String) newValue;
						//set the shared prefs value
						try {
							long minutes = Long.parseLong(activateAllLicensesVal);
							log.warn("activateAllLicenses: {}", minutes);
							settings.setLongIfChanged(SettingKey.ACTIVATE_ALL_LICENSES_MINS, minutes);
							SetupWizard.markAllStepsCompleted(settings);
							//remove the licenses from the local DB
							new ValroVoSettings.RemoveLocalLicensesTask(dbProvider, settings, getActivity().getApplicationContext(),
									"Licenses removed successfully from local DB, restart app").execute();
						} catch (NumberFormatException e) {
							Toast.makeText(getActivity(), "Activate all licenses minutes must be numeric", Toast.LENGTH_SHORT).show();
						}
						return true;
					}
				});
			}
		}
		{
			SettingKey key = SettingKey.SIMULATE_UNRESPONSIVE_WIFI_DNS;
			CheckBoxPreference p = (CheckBoxPreference) root.findPreference(key.getKey());
			p.setPersistent(false);
			p.setChecked(settings.getBooleanValue(key));
			p.setPersistent(true);
		}
		{
			SettingKey key = SettingKey.SIMULATE_UNRESPONSIVE_CELL_DNS;
			CheckBoxPreference p = (CheckBoxPreference) root.findPreference(key.getKey());
			p.setPersistent(false);
			p.setChecked(settings.getBooleanValue(key));
			p.setPersistent(true);
		}
		{
			Preference preference = findPreference(SettingKey.DEVELOPER_MODE.getKey());
			// Per-app stats are removed from the dev category when the resolver reports no
			// support.
			if(!cacheController.isSupported()){
				Preference p = findPreference(MelvinorUserSettingsAPI.PREF_STATS_BY_APP);
				pc.removePreference(p);
			}
			unlockTapCount = settings.getIntValue(SettingKey.DEVELOPER_MODE);

			// A stored count above 8 means the unlock finished on an earlier visit. Hidden
			// settings are switched on in the global config and the tap entry is removed.
			if (unlockTapCount > 8) {
				MoboConfigInstance.get().getGlobal().setShowHiddenSettings(true);
				root.removePreference(preference);
			}

			if(!isSafeDnsAvailable()){
				Preference p = findPreference(MelvinorUserSettingsAPI.PREF_SAFE_DNS_LEVEL);
				if(p != null){
					pc.removePreference(p);
				}
			}
			// Tapping the developer mode entry eight times unlocks the dev options category
			preference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// Trace from a count of 0: taps 1 to 4 are silent, and taps 5, 6 and 7 show 3,
					// 2 and 1 away. Tap 8 raises the count to 9, stores it, removes the entry and
					// adds the dev category. On the next load the stored 9 takes the above-8 path.
					// The cap at 8 keeps earlier taps from skipping past the exact-8 check.
					if (unlockTapCount < 8) {
						unlockTapCount++;
					}

					if(unlockTapCount >4 && unlockTapCount<8) {
						Toast.makeText(getActivity(), "You are now " + (8 - unlockTapCount) + " away from unlocking dev options.", Toast.LENGTH_SHORT).show();
					}

					if (unlockTapCount == 8) {
						unlockTapCount++;
						settings.setIntValue(SettingKey.DEVELOPER_MODE, unlockTapCount);
						root.removePreference(preference);
						root.addPreference(pc);
					}
					return true;
				}
			});
		}
		
		{
			// The integer minutes and the long milliseconds below are shown as text;
			// saveSubscriptionPeriod and saveBillingGracePeriod parse edits back.
			EditTextPreference p = (EditTextPreference) root.findPreference(SettingKey.SUBSCRIPTION_PERIOD_MINUTES_STRING.getKey());
			final String sub_period = Integer.toString(settings.getIntValue(SettingKey.SUBSCRIPTION_PERIOD_MINUTES));
			p.setPersistent(false);
			p.setText(sub_period);
			p.setPersistent(true);
		}
		
		{
			EditTextPreference p = (EditTextPreference) root.findPreference(SettingKey.BILLING_SUB_GRACE_PERIOD_MS_STRING.getKey());
			final String grace_period = Long.toString(settings.getLongValue(SettingKey.BILLING_SUB_GRACE_PERIOD_MS));
			p.setPersistent(false);
			p.setText(grace_period);
			p.setPersistent(true);
		}
		// Works even if savetosd was removed earlier, because updateSaveToSdcard checks the
		// preference for null.
		updateSaveToSdcard();
		{
			EditTextPreference p = (EditTextPreference) root.findPreference(SettingKey.DNS_HANDLER_SIMULATE_ERROR_CODE_STRING.getKey());
			String errorCode = String.valueOf(settings.getIntValue(SettingKey.DNS_HANDLER_SIMULATE_ERROR_CODE));
			p.setSummary(errorCode);
			p.setPersistent(false);
			p.setText(errorCode);
			p.setPersistent(true);
		}
		{
			EditTextPreference p = (EditTextPreference) root.findPreference(SettingKey.PROTECTED_NETWORK_ID.getKey());
			// String.valueOf turns a null stored ID into the text "null" for both the summary and
			// the field.
			String networkId = String.valueOf(settings.getStringValue(SettingKey.PROTECTED_NETWORK_ID));
			p.setSummary(networkId);
			p.setPersistent(false);
			p.setText(networkId);
			p.setPersistent(true);
		}
		// Runs last, and it may remove the password preference when no OPENVPN config exists.
		updateOpenVpnPassword();
	}

	/**
	 * Shows the cache percent setting plus the allocator's byte counts divided by 1024*1024. For
	 * example, 20, 524288000 and 125829120 give 20%, 500MB allocated, 120MB used. The local
	 * allocator variable shadows the settings field, so the percent is read through this.settings.
	 * Nothing changes when the status or the allocator is null.
	 */
	public final void updateCacheStats() {
		CacheApi cs = this.cacheStatsProvider.getStatus();
		if (cs != null) {
			DynamicCacheAllocator settings = cs.getCacheAllocator();
			PreferenceScreen root = getPreferenceScreen();
			SettingKey key = SettingKey.CACHE_PERCENT;
			Preference preference = root.findPreference(key.getKey());

			if (preference != null && settings != null) {
				preference.setSummary(String.format("%s%%, %dMB allocated, %dMB used", this.settings.getIntValue(key), settings.getAllocatedSize() / (1024 * 1024), settings.getUsedSize() / (1024 * 1024)));
			}
		}
	}

	/**
	 * Casts without a null check, so the enabled checkbox must exist; onResume calls this only on
	 * the unlocked path.
	 */
	public final void updateEnabledPref() {
		CheckBoxPreference p = (CheckBoxPreference) findPreference(MelvinorUserSettingsAPI.ENABLED);
		p.setChecked(settings.getBooleanValue(SettingKey.ENABLED));
	}

	/**
	 * Changes only the summary. initPreferences sets the edit text separately.
	 */
	public final void updateWifiThresholdSummary() {
		int value = this.settings.getIntValue(SettingKey.WIFI_LOADBAL_WIFITHRESHOLD);
		((EditTextPreference) findPreference(SettingKey.WIFI_LOADBAL_WIFITHRESHOLD_STRING.getKey())).setSummary("" + value);
	}

	public final void updateMmcAddressSummary() {
		String address = settings.getStringValue(SettingKey.MMC_ADDRESS);
		ListPreference lp = (ListPreference) findPreference(SettingKey.MMC_ADDRESS.getKey());
		lp.setSummary(address);
	}

	/**
	 * The default value is parsed from the optimize config's level string. The stored level must
	 * also parse as an int: 0 shows None, 1 Minimum, 7 Maximum, and any other number, such as 3,
	 * shows Standard.
	 */
	public final void updateOptimizationLevel() {
		{
			int defaultValue = Integer.parseInt(MoboConfigInstance.get().getGlobal().getOptimizeConfig().getLevel());
			Preference optPref = findPreference(MelvinorUserSettingsAPI.PREF_OPTIMIZATION_LEVEL);
			optPref.setDefaultValue(defaultValue);
			int level = Integer.parseInt(settings.getStringValue(SettingKey.OPTIMIZATION_LEVEL));
			String levelName;
			switch (level) {
				case 0:
					levelName = "None";
					break;
				case 1:
					levelName = "Minimum";
					break;
				case 7:
					levelName = "Maximum";
					break;
				default:
					levelName = "Standard";
					break;
			}
			optPref.setSummary(levelName);
		}
	}

	/**
	 * The stored region becomes both the list's default value and its summary.
	 */
	public final void updateServerRegion() {
		String prefRegion = settings.getStringValue(SettingKey.DCP_SERVER_REGION);
		ListPreference lp = (ListPreference) findPreference(MelvinorUserSettingsAPI.PREF_SERVER_REGION);
		lp.setDefaultValue(prefRegion);
		lp.setSummary(prefRegion);
	}

	public final void updateStatsByApp() {
		CheckBoxPreference cbp = (CheckBoxPreference) findPreference(MelvinorUserSettingsAPI.PREF_STATS_BY_APP);
		cbp.setChecked(settings.getBooleanValue(SettingKey.STATS_BY_APP));
	}

	/**
	 * Each listener it creates writes DEVOPTION_OVERLAY_ENABLED, whichever checkbox it is attached
	 * to. Turning it on requests overlay permission and then asks for the developer overlay;
	 * turning it off hides the developer overlay. The listener returns true, so the checkbox
	 * accepts the change.
	 */
	public final Preference.OnPreferenceChangeListener createOverlayListener() {
		return new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean enabled = (boolean) newValue;
				settings.setBooleanValue(SettingKey.DEVOPTION_OVERLAY_ENABLED, enabled);
				if (enabled) {
					overlayController.requestOverlayPermission(getActivity());
					overlayController.showDeveloperOverlayIfEnabled();
				}else {
					overlayController.hideDeveloperOverlay();
				}
				return true;
			}
		};
	}

	/**
	 * Copies the widget's current text into the setting and the summary. The dispatch calls this
	 * once the preference text has changed.
	 */
	public final void updateAxDotIp() {
		SettingKey axDotIp = SettingKey.ETP_AX_DOT_IP;
		EditTextPreference pref = (EditTextPreference) findPreference(axDotIp.getKey());
		String value = pref.getText();
		log.warn("AX DoT IP: {}", value);
		// The return value of setStringValue is ignored.
		settings.setStringValue(axDotIp, value);
		pref.setSummary(value);
	}

	public final void updateTrueClientIpPref() {
		SettingKey trueClientIp = SettingKey.ETP_TRUE_CLIENT_IP;
		EditTextPreference pref = (EditTextPreference) findPreference(trueClientIp.getKey());
		String value = pref.getText();
		log.warn("True Client IP: {}", value);
		settings.setStringValue(trueClientIp, value);
		pref.setSummary(value);
	}

	/**
	 * Created when the fragment is constructed, but it reads configHelper only when a change
	 * arrives, which is after injection. It writes the new password into the OPENVPN config, saves
	 * the config, logs the response and refreshes the preference. If the config is missing, it
	 * asserts with the error and returns false so the preference rejects the value.
	 */
	public final Preference.OnPreferenceChangeListener openVpnPasswordListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			try {
				OpenVpnOutsideProtocolConfig cfg = (OpenVpnOutsideProtocolConfig) configHelper.getOutsideProtocolConfig(OutsideProtocolConfig.OutsideProtocol.OPENVPN);
				cfg.setPass((String) newValue);
				MoboSdkResponse response = configHelper.setOutsideProtocolConfig(cfg);
				log.warn("Overriding Outside Protocol config Password response={}", response);
				updateOpenVpnPassword();
				return true;
			} catch (NotFoundException nfe) {
				Asserts.assertWithMessage(false, "Error setting OpenVpnOutsideProtocolConfig with dev password override, error=" + nfe.getMessage());
			}
			return false;
		}
	};

	/**
	 * Parses the text as a long. On success it stores the value through setLongIfChanged and marks
	 * the interval as overridden; any failure shows a toast. In both cases the field is rewritten
	 * from the stored long, so bad input such as abc reverts to the last stored interval.
	 */
	public final void saveBpQueryInterval() {
		EditTextPreference p = (EditTextPreference) findPreference(SettingKey.BP_QUERY_INTERVAL_STRING.getKey());
		try {
			long interval = Long.parseLong(p.getText());
			settings.setLongIfChanged(SettingKey.BP_QUERY_INTERVAL, interval);
			settings.setBooleanValue(SettingKey.BP_QUERY_INTERVAL_OVERRIDDEN, true);
		} catch (Exception e) {
			Toast.makeText(getActivity(), "Invalid MMC interval: " + p.getText(), Toast.LENGTH_SHORT).show();
		}
		String interval = Long.toString(settings.getLongValue(SettingKey.BP_QUERY_INTERVAL));
		p.setText(interval);
		p.setSummary(interval);
	}


	public final void setDoubleTapEnabled(boolean checked) {
		// Passes the double tap checkbox state to the injected connection manager.
		proxyToggler.setActive(checked);
	}

	/**
	 * Follows the same parse, store and re-read pattern, guarded against a missing stub
	 * preference. The value shown afterwards is read back through getStringValue of the integer
	 * key.
	 */
	public final void saveDoubleTapConnectionsThreshold() {
		EditTextPreference p = (EditTextPreference) findPreference("doubletap_good_wifi_connections_threshold_stub");
		String connectionsAsString = "";
		if (p != null) {
			try {
				int connections = Integer.parseInt(p.getText());
				settings.setIntValue(SettingKey.DOUBLE_TAP_GOOD_WIFI_CONNECTIONS_THRESHOLD, connections);
			} catch (Exception e) {
				Toast.makeText(getActivity(), "Invalid value: " + p.getText() + " error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
			}
			connectionsAsString = String.valueOf(settings.getStringValue(SettingKey.DOUBLE_TAP_GOOD_WIFI_CONNECTIONS_THRESHOLD));
			p.setText(connectionsAsString);
			p.setSummary(connectionsAsString);
		}
	}

	/**
	 * Works like saveDoubleTapConnectionsThreshold, but for the reads threshold.
	 */
	public final void saveDoubleTapReadsThreshold() {
		EditTextPreference p = (EditTextPreference) findPreference("doubletap_good_wifi_reads_threshold_stub");
		String connectionsAsString = "";
		if (p != null) {
			try {
				int connections = Integer.parseInt(p.getText());
				settings.setIntValue(SettingKey.DOUBLE_TAP_GOOD_WIFI_READS_THRESHOLD, connections);
			} catch (Exception e) {
				Toast.makeText(getActivity(), "Invalid value: " + p.getText() + " error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
			}
			connectionsAsString = String.valueOf(settings.getStringValue(SettingKey.DOUBLE_TAP_GOOD_WIFI_READS_THRESHOLD));
			p.setText(connectionsAsString);
			p.setSummary(connectionsAsString);
		}
	}

	/**
	 * Parses the grace period as long milliseconds. Invalid text shows a toast, and the field then
	 * reverts to the stored period.
	 */
	public final void saveBillingGracePeriod() {
		EditTextPreference p = (EditTextPreference) findPreference(SettingKey.BILLING_SUB_GRACE_PERIOD_MS_STRING.getKey());
		try {
			long grace = Long.parseLong(p.getText());
			settings.setLongIfChanged(SettingKey.BILLING_SUB_GRACE_PERIOD_MS, grace);
		} catch (Exception e) {
			Toast.makeText(getActivity(), "Invalid grace interval: " + p.getText(), Toast.LENGTH_SHORT).show();
		}
		String interval = Long.toString(settings.getLongValue(SettingKey.BILLING_SUB_GRACE_PERIOD_MS));
		p.setText(interval);
		p.setSummary(interval);
	}

	/**
	 * Integer.valueOf only checks that the text is numeric. Empty text stores nothing but still
	 * enables capture on the test mode controller. Text such as 5x shows a toast and clears the
	 * stored code, so the field then shows the cleared stored value.
	 */
	public final void saveSimulateStatusCode() {
		SettingKey simulateStatusCode = SettingKey.SIMULATE_STATUS_CODE;
		EditTextPreference p = (EditTextPreference) findPreference(simulateStatusCode.getKey());
		try {
			if (!(p.getText().isEmpty())) {
				Integer.valueOf(p.getText());
				settings.setStringValue(simulateStatusCode, p.getText());
			}
			testModeController.setCaptureEnabled(true);
		} catch (Exception e) {
			Toast.makeText(getActivity(), "Unable to set CAS error code to " + p.getText() + " : " + e.getMessage(), Toast.LENGTH_SHORT).show();
			settings.setStringValue(SettingKey.SIMULATE_STATUS_CODE, "");
		}
		String statusCode = settings.getStringValue(simulateStatusCode);
		p.setText(statusCode);
		p.setSummary(statusCode);
	}

	/**
	 * Only mirrors the stored protected network ID into the text and summary; it writes nothing.
	 */
	public final void refreshProtectedNetworkId() {
		SettingKey protectedNetworkId = SettingKey.PROTECTED_NETWORK_ID;
		EditTextPreference pref = (EditTextPreference) findPreference(protectedNetworkId.getKey());
		String value = settings.getStringValue(protectedNetworkId);
		pref.setText(value);
		pref.setSummary(value);
	}

	/**
	 * Stores and shows the given domain as it is, including null.
	 */
	public final void overrideCasServer(String casServer) {
		SettingKey casDomain = SettingKey.CAS_APIDOMAIN;
		EditTextPreference pref = (EditTextPreference) findPreference(casDomain.getKey());
		log.warn("Overriding CAS server: {}", casServer);
		settings.setStringValue(casDomain, casServer);
		pref.setSummary(casServer);
	}

	/**
	 * Always returns false, so initPreferences always removes the Chrome DCP caching preference.
	 */
	public boolean isChromeDcpSupported() {
		return false;
	}
	
	/**
	 * Parses the period as int minutes. Invalid text shows a toast, and the field then shows the
	 * stored period again.
	 */
	public final void saveSubscriptionPeriod() {
		EditTextPreference p = (EditTextPreference) findPreference(SettingKey.SUBSCRIPTION_PERIOD_MINUTES_STRING.getKey());
		try {
			int period = Integer.parseInt(p.getText());
			settings.setIntValue(SettingKey.SUBSCRIPTION_PERIOD_MINUTES, period);
		} catch (Exception e) {
			Toast.makeText(getActivity(), "Invalid subscription interval: " + p.getText(), Toast.LENGTH_SHORT).show();
		}
		String interval = Integer.toString(settings.getIntValue(SettingKey.SUBSCRIPTION_PERIOD_MINUTES));
		p.setText(interval);
		p.setSummary(interval);
	}

	/**
	 * Parses newValue as an int and runs the callback, which throws to reject a value. Only when
	 * both succeed is the text stored and true returned. On any exception, newValue is replaced by
	 * the stored value and the exception message is shown in a toast. Returning false makes the
	 * preference reject the edit, and it also returns false when the preference is missing.
	 */
	public final boolean validateAndSaveInteger(SettingKey key, String newValue, SimpleCallbackAPI<Integer> callback) {
		boolean valid = false;
		EditTextPreference p = (EditTextPreference) findPreference(key.getKey());
		if (p != null) {
			String currentValue = null;
			try {
				currentValue = newValue;
				Integer value = Integer.parseInt(currentValue);
				callback.callback(value);
				settings.setStringValue(key, currentValue);
				valid = true;
			} catch (Exception e) {
				newValue = settings.getStringValue(key);
				Toast toast = Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
				toast.show();
			}
			p.setText(newValue);
			p.setSummary(newValue);
		}
		return valid;
	}

	public void updateLicenseActive() {
		// LICENSE_ACTIVE is always set to the opposite of ACTIVATE_SECURE_WIFI_PURCHASING.
		if (settings.getBooleanValue(SettingKey.ACTIVATE_SECURE_WIFI_PURCHASING)) {
			settings.setBooleanValue(SettingKey.LICENSE_ACTIVE, false);
		} else {
			settings.setBooleanValue(SettingKey.LICENSE_ACTIVE, true);
		}
	}

	public final void onMmcAddressChanged() {
		String newMmcAddress;
		log.warn("TESTEST onmmcAddressChanged.");
		// Need to reset the agent guid now
		try {
			// If the preferences manager throws IllegalStateException here, the dialog instead
			// explains that the agent GUID could not be reset.
			preferencesProvider.getPreferencesManager().getActualPreferences().setAgentGuid("");
			newMmcAddress = "Re-registering with MMC...";
		} catch (IllegalStateException e) {
			newMmcAddress = "The mmc address was changed in the shared prefs, but the Agent GUID could not be reset. Enable the client and try again.";
		}
		updateMmcAddressSummary();
		// The dialog shows either outcome and has one neutral OK button that only dismisses it.
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
		alertDialog.setTitle("Alert");
		alertDialog.setMessage(newMmcAddress);
		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.show();
	}

	/**
	 * Works like saveBpQueryInterval, but for the MMC request interval and its overridden flag.
	 */
	public final void saveMmcRequestInterval() {
		EditTextPreference p = (EditTextPreference) findPreference(SettingKey.MMC_REQUEST_INTERVAL_STRING.getKey());
		try {
			long interval = Long.parseLong(p.getText());
			settings.setLongIfChanged(SettingKey.MMC_REQUEST_INTERVAL, interval);
			settings.setBooleanValue(SettingKey.MMC_REQUEST_INTERVAL_OVERRIDDEN, true);
		} catch (Exception e) {
			Toast.makeText(getActivity(), "Invalid MMC interval: " + p.getText(), Toast.LENGTH_SHORT).show();
		}
		String interval = Long.toString(settings.getLongValue(SettingKey.MMC_REQUEST_INTERVAL));
		p.setText(interval);
		p.setSummary(interval);
	}

	/**
	 * Turns persistence off and attaches the listener before setting the checked state, so the
	 * listener alone decides what gets stored. A missing preference is only logged.
	 */
	public final void bindCheckBoxPreference(PreferenceScreen root, SettingsStore2 settings, SettingKey key, boolean initializeToThis, OnPreferenceChangeListener listener) {
		CheckBoxPreference p = (CheckBoxPreference) root.findPreference(key.getKey());
		if (p != null) {
			p.setPersistent(false);
			p.setOnPreferenceChangeListener(listener);
			// The checkbox shows the stored value, or initializeToThis when none is stored.
			p.setChecked(settings.isStored(key) ? settings.getBooleanValue(key) : initializeToThis);
		} else {
			log.error("Invalid preference specified: " + key);
		}
	}

	/**
	 * Turns persistence off, so the yes/no answer is never stored and the listener acts on each
	 * answer. A missing preference is skipped silently.
	 */
	public final void bindYesNoPreference(PreferenceScreen root, String keyString, OnPreferenceChangeListener listener) {
		YesNoPreference pref = (YesNoPreference) root.findPreference(keyString);
		if (pref != null) {
			pref.setPersistent(false);
			pref.setOnPreferenceChangeListener(listener);
		}
	}

	/**
	 * Parses the error code as an int. Invalid text shows a toast, and the field then shows the
	 * stored code again.
	 */
	public final void saveDnsSimulateErrorCode() {
		EditTextPreference p = (EditTextPreference) findPreference(SettingKey.DNS_HANDLER_SIMULATE_ERROR_CODE_STRING.getKey());
		try {
			int value = Integer.parseInt(p.getText());
			settings.setIntValue(SettingKey.DNS_HANDLER_SIMULATE_ERROR_CODE, value);
		} catch (Exception e) {
			Toast.makeText(getActivity(), "Dns Handler Simulate Error code: " + p.getText(), Toast.LENGTH_SHORT).show();
		}
		String code = Integer.toString(settings.getIntValue(SettingKey.DNS_HANDLER_SIMULATE_ERROR_CODE));
		p.setText(code);
		p.setSummary(code);
	}

	/**
	 * When parsing fails, the failure is only logged; the typed text stays in the field and the
	 * summary keeps the old threshold.
	 */
	public final void applyWifiThreshold() {
		EditTextPreference p = (EditTextPreference) findPreference(SettingKey.WIFI_LOADBAL_WIFITHRESHOLD_STRING.getKey());
		try {
			settings.setIntValue(SettingKey.WIFI_LOADBAL_WIFITHRESHOLD, Integer.parseInt(p.getText()));
			updateWifiThresholdSummary();
		} catch (NumberFormatException e) {
			String error = e.getMessage();
			log.error("Invalid value " + error);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Resets the product manager only when one has been set.
		if (clientService != null) {
			clientService.reset();
		}
	}

	@Override
	public void onStateChanged(Context context, ServiceState2 state) {
		updateSaveToSdcard();
		CheckBoxPreference pref = (CheckBoxPreference) findPreference(MelvinorUserSettingsAPI.ENABLED);

		if (pref != null) {
			switch (state) {
				case STARTING:
				case STOPPING:
					pref.setEnabled(false);
					break;
				default:
					pref.setEnabled(true);
					break;
			}
		}
	}

	/**
	 * Service commands cause no change on this screen.
	 */
	@Override
	public void onCommand(Context context, int cmd, int value, String s) {
	}
}
