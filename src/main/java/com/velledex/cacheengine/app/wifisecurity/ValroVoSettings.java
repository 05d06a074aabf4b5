/*
 * Runs the Secure Wi-Fi settings screen as an Android activity. It loads licenses and lists
 * purchase or unsubscribe options for them, shows protection statistics, and hosts the master
 * protection switch along with the optional bond, optimize, warning, auto-secure and auto-update
 * switches. onCreate injects dependencies and binds views. It then either uses licenses passed in
 * the intent extras or subscribes an RxJava observable that emits database licenses and, when
 * needed, server licenses. Every license list goes through handleLicenses to the UI thread, where
 * reloadUI clears and rebuilds the list. Purchases and unsubscribes start from button clicks and
 * end in the LicenseCallback methods, which close the shared loading dialog, clear
 * purchaseInProgress and show the returned licenses. Static access* helpers let nested and
 * anonymous classes reach shared fields, and developer-mode buttons edit preferences or run
 * AsyncTasks that expire, resubscribe or delete licenses.
 */
package com.velledex.cacheengine.app.wifisecurity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.agent.messaging.model.LicenseType;
import com.velledex.agent.messaging.model.ProductForClient;
import com.velledex.cacheengine.UIHelper;
import com.velledex.cacheengine.manager.CacheStateReceiver;
import com.velledex.cacheengine.permissions.PermissionsHelper;
import com.velledex.cacheengine.widget.ChromeAwareViewTooltip;
import com.velledex.common.config.BrandingConfig;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.UserMessagingConfig;
import com.velledex.common.config.smf.SwfUiConfig;
import com.velledex.common.config.utils.SimpleDialogConfig;
import com.velledex.manager.EventBus;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.logging.MoboLogger;
import com.velledex.utilities.paths.MoboPaths;
import app.settings.StringUtils;

import app.net.connection.ConnectionManager;
import app.net.connection.DcpCallbacks;
import app.net.connection.ProxyController;
import app.settings.Controller;
import app.settings.ConnectionGate;
import app.settings.NetworkRedirectListener;
import app.settings.SettingsStore2;
import app.settings.StateHandler;
import app.cache.file.AbstractConnectionManager;
import app.cache.file.ConnectionInfoManager;
import app.cache.file.ConnectionMonitor;
import app.vpn.control.CommandListener;
import app.vpn.control.ManualModeController;
import app.vpn.control.NetworkTrafficRedirectingListener;
import app.vpn.control.PrivacyToggle;
import app.vpn.control.ProtectionService;
import app.vpn.control.SettingsControllerApi;
import app.vpn.control.VpnBase;
import app.inject.FeatureManager;
import app.inject.PreferenceChangeBridge;
import app.wifisecurity.inject.SwfStatusProvider;
import app.resources.LayoutRes;
import app.resources.StringResources;
import app.resources.ViewIds;
import e.g.t.licenseevents.LicenseEventListener;
import app.billing.core.ProductManager;
import app.billing.core.ProductManagerFactory;
import billing.license.BillingSetupListener;
import billing.license.LicenseCallback;
import billing.license.LicenseCheckListener;
import billing.license.LicenseListener;
import billing.license.ServiceValidationListener;
import app.store.api.StoreManager;
import app.billing.prefs.DaoRegistry;
import app.billing.prefs.SettingsDaoProvider;
import app.billing.product.DeviceInfo;
import app.activation.MessageTemplates;
import app.api.AgentSettings;
import app.api.CacheManager;
import app.api.CacheUsageInfo;
import app.reminder.License;
import app.reminder.UpgradeReminderScheduler;
import app.billing2.SetupWizard;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;

import org.slf4j.Logger;
import android.content.Intent;
import android.net.Uri;
import android.view.ContextThemeWrapper;
import app.activation.LicenseUtils;
import billing.license.LicenseLookup;
import app.billing.smf.SmfWrapperException;
import app.resources.StyleRes;
import app.settings.Asserts;
import app.settings.CcpaRequests;
import app.settings.Feature;
import app.settings.SettingKey;
import com.velledex.agent.messaging.model.ProductBillingMethod;
import com.velledex.utilities.exceptions.NotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeoutException;
import android.content.pm.PackageManager;
import android.os.Bundle;
import com.velledex.proxyserver.CaptivePortalHandler;
import app.permission.PermissionModule;
import app.settings.TaskScheduler;
import app.core.wifi.WifiProtectionManager;
import java.text.DateFormat;
import android.Manifest;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import com.velledex.cacheengine.manager.ServiceManager;
import app.settings.SettingsProvider;
import app.inject.AppBootstrap;
import app.billing.license.BillingResponse;
import app.permission.PermissionUtils;
import app.settings.PermissionHelper;
import billing.license.ProductLookup;
import com.velledex.common.config.GlobalConfig;
import com.velledex.utilities.Constants;
import app.res.R;
import java.util.Locale;
import android.annotation.SuppressLint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import billing.license.soc.SocHelper;
import app.billing.license.BillingProvider;
import app.billing.ValroVoBillingProvider;
import app.resources.DrawableIds;
import app.settings.SecurityState;
import app.settings.WifiSecureType;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ScrollView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.velledex.logger.LogLevel;
import app.agent.request.MmcCommunications;
import app.resources.ConfigArrays;
import app.inject.MelvinorContextHolder;
import app.inject.AppSubcomponent;
import app.inject.WifiUtils;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import android.os.PowerManager;
import android.os.Process;
import android.view.MenuItem;
import com.velledex.common.config.smf.MccMncBrandsConfig;
import com.velledex.utilities.NetworkTrafficRedirectingState;
import app.permission.HandlerProvider;
import app.permission.PermissionResultHandler;
import platform.compat.PendingIntents;
import app.billing.provider.BillingProviderFactory;
import app.settings.PromptPolicy;
import java.util.Calendar;
import android.os.AsyncTask;
import android.view.Menu;
import app.billing.core.ResubscribeManager;
import billing.license.LicenseState;
import app.billing.prefs.ProductDao;
import app.billing.prefs.ProfileDao;
import java.sql.SQLException;

/**
 * The billing and state interfaces implemented here are called back by licenseManager, the event
 * bus and other collaborators. Several of these callbacks post their UI work through
 * runOnUiThread, so they can be invoked from a background thread without touching views directly.
 */
public class ValroVoSettings extends PermissionsHelper.PermissionsBaseActivity implements View.OnClickListener,
		LicenseCallback, BillingSetupListener, CommandListener, NetworkRedirectListener,
		SharedPreferences.OnSharedPreferenceChangeListener, ServiceValidationListener, LicenseListener,
		LicenseCheckListener {
	/**
	 * Starts the cache service and supplies the activity classes this screen opens:
	 * getActivityClass for the CCPA request and the hidden tap gesture, getWorkerClass after a
	 * client reset or service-plan change. It is also passed to every
	 * MessageTemplates.replacePlaceholders call.
	 */
	@Inject
	public DeviceInfo activityRouter;
	/**
	 * licenseAdapter and dialogView are registered on this bus in onResume and unregistered in
	 * onPause, so they receive events only while the screen is in the foreground.
	 */
	@Inject
	public EventBus eventBus;
	/**
	 * PreferenceChangeBridge built with this activity in onCreate; like licenseAdapter, it is
	 * registered on eventBus only between onResume and onPause.
	 */
	public PreferenceChangeBridge dialogView;

	/**
	 * Notified through onNewFeaturesShown when the new-features dialog is shown in onResume. The
	 * developer upgrade-reminder button checks isConfigured on it and calls reset.
	 */
	@Inject
	public UpgradeReminderScheduler eventTracker;

	@Inject
	public SettingsControllerApi scanHelper;

	@Inject
	public ConnectionManager accountManager;

	/**
	 * Gives the current connection type and the captive state checked in onResume. onCreate adds
	 * connectionListener to it and unregisterListeners removes that same listener in onDestroy. It
	 * is also passed into the SwfStatusProvider built in onCreate.
	 */
	@Inject
	public AbstractConnectionManager connectionMonitor;

	/**
	 * Passed as the last argument of each MessageTemplates.replacePlaceholders call in
	 * showSimpleDialog, so dialog text placeholders are filled from it together with preferences,
	 * activityRouter and bondOptimizePrefs.
	 */
	@Inject
	public ConnectionMonitor styleHelper;

	/**
	 * Enabled in onResume on Android M and N when power save mode is on, the app is not exempt
	 * from battery optimisation, Wi-Fi privacy is enabled, and the battery saver dialog has been
	 * shown.
	 */
	@Inject
	public PrivacyToggle cacheHelper;

	/**
	 * Central settings store used throughout the screen. onCreate passes it to setSettings right
	 * after injection, and every feature check, dialog-once flag and developer toggle in this
	 * class reads or writes through it.
	 */
	@Inject
	public SettingsStore2 preferences;

	/**
	 * Not referenced by the methods of this class.
	 */
	@Inject
	public Controller controller;

	/**
	 * Reads and writes the bond, optimize and secure feature states. The feature switches are
	 * synced from isBondActive and isOptimizeActive, and successful purchases and applyTurnOnState
	 * call setSecureEnabled(true).
	 */
	@Inject
	public FeatureManager bondOptimizePrefs;

	/**
	 * Reports the current connection through getCurrentTypeInfo: its type, its name (used as the
	 * SSID), and whether it is connected and secure. The master switch listener,
	 * updateSwfProtection and onPurchaseFinished read it.
	 */
	@Inject
	public ConnectionInfoManager clientInfoProvider;

	/**
	 * Passed to every LicenseLoadTask as its apiClient argument.
	 */
	@Inject
	public StoreManager networkClient;

	/**
	 * Receives the screen's analytics events through onUnableToValidate, called with this class's
	 * name as source, an event text ending in the license id and analyticsFlowTag, a null message
	 * and -1. onResume also calls onError with the class's simple name.
	 */
	@Inject
	public LicenseEventListener analytics;

	/**
	 * Passed into the SwfStatusProvider that onCreate builds.
	 */
	@Inject
	public DcpCallbacks sessionStore2;

	@Inject
	public ConnectionGate featureFlags;

	@Inject
	public CacheManager connectivityChecker;

	/**
	 * Holds the unsecured-Wi-Fi warning flag shown by warningOptionsSwitch and the current SSID
	 * used in messages and broadcasts. applyTurnOnState writes a one-shot auto-secure entry into
	 * it.
	 */
	@Inject
	public AgentSettings ssidPrefs;

	@Inject
	public CacheUsageInfo deviceInfo;

	@Inject
	public ProxyController sessionStore;

	/**
	 * resolveHost is applied to user-facing HTML before display: tooltips, license rows, the
	 * hotspot and VPN bodies, and the free-trial and not-supported texts. requestOverlayPermission
	 * is called from maybeShowRatingPrompt.
	 */
	@Inject
	public VpnBase licenseRefresher;

	/**
	 * Told whether the main UI is showing: true in onResume, false in onPause, onStop and
	 * onDestroy. It is asked to checkRestriction when the UI opens and after protection settings
	 * change.
	 */
	@Inject
	public ProtectionService analyticsTracker;

	/**
	 * Database registry passed to each LicenseLoadTask and to RemoveLocalLicensesTask, which
	 * clears its user and profile tables.
	 */
	@Inject
	public DaoRegistry cacheDatabase;

	@Inject
	public SettingsDaoProvider settingsDaoProvider;

	/**
	 * Factory for ProductManager instances. onCreate and onResume cast it to
	 * BillingProviderFactory to register this activity, createBillingClient asks it for the
	 * SECURE_WIFI manager, and ExpireLicensesTask asks it for a separate one.
	 */
	@Inject
	public ProductManagerFactory billingManager;
	/**
	 * Only used by the developer generic-reminder override button, which checks isRunning and then
	 * calls stop.
	 */
	@Inject
	public Controller brandingConfig;

	/**
	 * Holds manual mode and auto-protection state. autoSecureOptionsSwitch shows the inverse of
	 * isManualModeEnabled, and the master switch and applyTurnOnState call updateSsid on it.
	 */
	@Inject
	public ManualModeController autoSecurePrefs;
	/**
	 * Dismissed and cleared under stateLock by dismissSwitchUpdateDialog. Within this class it is
	 * assigned only through accessSetConfirmDialog.
	 */
	public AlertDialog confirmDialog;
	/**
	 * Holds the captive-portal dialog so its own buttons can dismiss it and onPause can close it
	 * if it is still showing when the screen leaves the foreground.
	 */
	public AlertDialog activeDialog;
	/**
	 * Optimize feature switch. setupFeatureSwitches binds it only while the OPTIMIZE feature is
	 * enabled, so it stays null until then and code reading it must allow for that.
	 */
	public Switch autoSwitch;
	/**
	 * Initialised from AUTOUPDATE_ENABLED in onCreate; every change is written back by
	 * saveAutoUpdateSetting.
	 */
	public Switch autoUpdateOptionsSwitch;
	/**
	 * Checked when manual mode is off. Every change goes through confirmAutoSecureDisable, which
	 * may ask for confirmation before switching to manual mode.
	 */
	public Switch autoSecureOptionsSwitch;
	/**
	 * Initialised from the warn-unsecured setting; every change goes through
	 * confirmWarningsDisable, which asks before turning warnings off.
	 */
	public Switch warningOptionsSwitch;
	/**
	 * Bond feature switch. setupFeatureSwitches binds it only while the BOND feature is enabled.
	 */
	public Switch bondSwitch;
	/**
	 * Row that expands or collapses the more-info (AOID) section through toggleAoidSection.
	 */
	public LinearLayout moreInfoOption;

	/**
	 * Statistics period chosen in the report spinner. Spinner position 0 maps to LAST_30_DAYS and
	 * position 1 to ALL_TIME, matching the order of the keywords labels.
	 */
	public enum HistoryRange {
		LAST_30_DAYS, ALL_TIME
	}

	public static int sharedCounter;

	/**
	 * Shared by the nested task classes, which log through ValroVoSettings.logger.
	 */
	public static final Logger logger = MoboLogger.INSTANCE.getLogger(ValroVoSettings.class.getName());

	/**
	 * Selected statistics tab: 0 for the protected-hotspots tab and 1 for the bonded tab.
	 * applySelectedIndex sets it, and applyToggleColors, updateConnectionStats and refreshStats
	 * branch on it.
	 */
	public int selectedIndex = 0;
	/**
	 * Set to this in onCreate. launchPurchase casts it to LicenseCallback, and the server and
	 * product-holder fetches cast it to ServiceValidationListener, so it must be assigned before
	 * licenses can be loaded or bought.
	 */
	public Activity activity;
	/**
	 * Labels for the report spinner, filled in the static block in HistoryRange order.
	 */
	public static final String[] keywords;
	/**
	 * Expanded state of the manage-subscription section, flipped by toggleManageSubscription.
	 */
	public boolean loadingFlag = false;
	/**
	 * Expand or collapse arrow of the manage-subscription section.
	 */
	public ImageView headerImage;
	/**
	 * Expand or collapse arrow of the more-info section.
	 */
	public ImageView iconImage;
    public Button backButton;
    public Button alertsButton;
	/**
	 * Main protection switch. updateGlobalSwitch looks it up lazily if it is null and attaches
	 * checkedChangeListener once.
	 */
	public Switch masterSwitch;
	/**
	 * Label of the second (bonded) statistics tab; applyToggleColors gives it the active
	 * background and text colour when selectedIndex is 1.
	 */
	public TextView titleText;
	/**
	 * Description in the manage-subscription section. addLicenses and updateStatusText write the
	 * current plan or expiry status here.
	 */
	public TextView descriptionText;
	/**
	 * Label under the main statistic circle. applyToggleColors switches it between the
	 * hotspots-protected and sessions-enhanced texts.
	 */
	public TextView circleStatLabel;
	/**
	 * Status text under the master switch. updateGlobalSwitch looks it up lazily and fills it with
	 * the SwfStatus message as HTML.
	 */
	public TextView summaryText;
	public Button aboutButton;
	/**
	 * Manage-subscription button. addLicenses tags it with the active subscription's service id
	 * and type so onClick can find that license, and hides it for service plans and plain free
	 * periods.
	 */
	public Button actionButton;
	public Button blockButton;
	public Button autoSecureButton;
	public Button activateAllLicensesButton;
	public View summaryCard;
	/**
	 * Inflated warning-options panel added under warningOptionsParent. It holds the warning,
	 * auto-secure, auto-update, bond and optimize switches and stays hidden until toggleDetails
	 * expands it.
	 */
	public View detailsPanel;
	/**
	 * Expand or collapse arrow of the warning-options section.
	 */
	public ImageView expandIcon;
	/**
	 * Parent into which onCreate adds the more-info panel.
	 */
	public LinearLayout contentLayout;
	/**
	 * NetworkTrafficRedirectingListener built in onCreate and registered on eventBus only between
	 * onResume and onPause.
	 */
	public NetworkTrafficRedirectingListener licenseAdapter;
	/**
	 * Manage-subscription block. updateLicensesVisibility shows it when the subscription UI is
	 * wanted and hides it otherwise.
	 */
	public LinearLayout licenseLayout;
	/**
	 * Report period spinner bound to keywords in onCreate.
	 */
	public Spinner licenseSpinner;
	/**
	 * Expanded state of the warning-options section, flipped by toggleDetails.
	 */
	public boolean expanded = false;
	/**
	 * Label of the first (protected) statistics tab; it receives the active tint when
	 * selectedIndex is 0.
	 */
	public TextView countText;
	/**
	 * Count shown in the main statistic circle, filled by updateConnectionStats with either the
	 * protected or the accelerated session count.
	 */
	public TextView connectionsText;
	/**
	 * Header row of the manage-subscription section; tapping it toggles the expanded view.
	 */
	public LinearLayout footerLayout;
    public Button addLicenseToResubscribeButton;
    /**
     * Expanded state of the more-info section, flipped by toggleAoidSection.
     */
    public boolean busy = false;

	/**
	 * ProductManager made by createBillingClient in onCreate, or lazily by the loader observable
	 * when it is still null. onDestroy resets it and sets it to null.
	 */
	public ProductManager licenseManager = null;
	/**
	 * Preferred product, taken from the intent extras or chosen by ProductLookup after a database
	 * or server load. Its name fills the toolbar and the turn-off confirmation, and its
	 * descriptions feed bindDescription.
	 */
	public ProductForClient product = null;
	/**
	 * Licenses currently shown. setConnectionList replaces the list on the UI thread. onClick,
	 * launchPurchase, findLicense, initFreePeriod and the loader callbacks read it, and it is null
	 * until the first load.
	 */
	public List<License> licenses = null;

	/**
	 * Set in onCreate when the caller passed both products and licenses. A successful purchase
	 * then finishes the activity instead of showing the new licenses.
	 */
	public boolean finishOnPurchase = false;
	/**
	 * Creation time of this instance, used only to log elapsed milliseconds for loading and for
	 * the loader callbacks.
	 */
	public Long startTime = System.currentTimeMillis();
	/**
	 * True while the activity is paused: onPause sets it and onResume clears it.
	 */
	public AtomicBoolean busyFlag = new AtomicBoolean(false);
	/**
	 * True from the loader's onSubscribe until it emits a non-empty list or completes. While it is
	 * true, onClick parks the click instead of handling it.
	 */
	public AtomicBoolean loadingPending = new AtomicBoolean(false);
	/**
	 * Set by onClick when it parks a click. The loader's onComplete consumes it with
	 * getAndSet(false) and replays the parked click, and checkCaptivePortal skips its dialog while
	 * it is set.
	 */
	public AtomicBoolean captivePortalChecked = new AtomicBoolean(false);
    /**
     * Lets only one checkCaptivePortal probe run at a time. It is cleared when the probe thread
     * ends and again when the captive-portal dialog is dismissed.
     */
    public AtomicBoolean captivePortalTestStarted = new AtomicBoolean(false);
    /**
     * Stops a second add-security or unsubscribe dialog from opening. onClick sets it before
     * showing one, and each dialog's dismiss listener clears it.
     */
    public boolean actionInProgress = false;
	/**
	 * Guards launchPurchase and UnsubscribeClickListener against starting a second operation. The
	 * purchase, restore, unsubscribe and timeout callbacks clear it, and so does onResume.
	 */
	public boolean purchaseInProgress = false;
	/**
	 * View whose click arrived while licenses were still loading; the loader's onComplete passes
	 * it back to onClick.
	 */
	public View pendingClickedView = null;
	/**
	 * Tap counter for the warnings title and description. At 8 taps it is reset to 0 and the
	 * activityRouter activity opens; onResume also zeroes it.
	 */
	public int pendingLicenseCount;
	/**
	 * Tap counter for the AOID text; at 8 or more taps ENABLE_CLIENT_DEV_OPTIONS is set. Opening
	 * the do-not-warn list resets it to 0.
	 */
	public int doNotWarnCount;
	/**
	 * License being unsubscribed. UnsubscribeClickListener stores it before the request, so a
	 * failed unsubscribe can hand it to handleUnsubscribeFail2.
	 */
	public License pendingLicense;
	/**
	 * Master switch listener, created and attached once by updateGlobalSwitch and reused by its
	 * confirmation helpers.
	 */
	public CompoundButton.OnCheckedChangeListener checkedChangeListener;
    /**
     * The single shared loading dialog; null means none is shown. showLoadingDialog creates it and
     * dismissLoadingDialog clears it.
     */
    public AlertDialog loadingDialog = null;
	/**
	 * Set once a permission flow has started. handlePermissions and handlePermissions2 return
	 * early while it is set and showLicenseError stays silent; onResume uses it to decide on a
	 * server load and then clears it.
	 */
	public boolean connectedFlag = false;
	/**
	 * Read only by showLicenseError, which shows nothing while this is true.
	 */
	public boolean enabledFlag = false;
	/**
	 * Last flag given to subscribeOnLicenseLoader. The loader observable reads it when it runs to
	 * decide whether to fetch from the server after the database.
	 */
	public boolean shouldLoadFromServer = false;
	/**
	 * Name of the latest lifecycle step (onCreate, onPause, onResume or onStop), used in log
	 * messages.
	 */
	public String lastActivityTransition = null;
	/**
	 * Set when the do-not-warn list is opened, or when reloadUI skips a rebuild, so the next
	 * onResume does not reload licenses. onResume clears it afterwards unless the captive-portal
	 * branch runs.
	 */
	public boolean doNotWarnOpened = false;
	/**
	 * When true, a load timeout shows no error dialog and showLicenseError stays silent.
	 */
	public boolean handlingClientException = false;
	/**
	 * Starts true. onCreate sets it to false when the setup wizard still needs its prereq phase,
	 * which holds back license loading until onResume sees the setup_wizard_prereq_done extra.
	 */
	public boolean performingPrereq = true;

	/**
	 * Screen UI configuration, read once from the global config when the activity object is
	 * constructed.
	 */
	public SwfUiConfig swfUiConfig = MoboConfigInstance.get().getGlobal().getSwfUiConfig();
	/**
	 * onCreate replaces the injected value with a new SwfStatusProvider built from the injected
	 * collaborators. It supplies the SWF status and message shown by the master switch, and the
	 * suppression flag.
	 */
	@Inject
	public SwfStatusProvider productLoader;
	/**
	 * Lock held while loadingDialog is checked, built or dismissed.
	 */
	public final Object dialogLock = new Object();

	public Toolbar toolbar;
	public LinearLayout moreInfoTab;
	/**
	 * Main statistic circle. applyBrandingColors tints it, and refreshStats gives it a click
	 * listener that shows the tooltip.
	 */
	public View contentView;
    /**
     * Expanded part of the manage-subscription section, hidden in onCreate and shown by
     * toggleManageSubscription.
     */
    public View manageSubscriptionExpandedView;
    /**
     * Registered in onResume with its stateChangeFilter and unregistered in onPause.
     */
    public CacheStateReceiver cacheStateReceiver;
	/**
	 * Row around the master switch. updateGlobalSwitch hides it when the config hides the main
	 * switch and no license is active.
	 */
	public LinearLayout bottomLayout;
    public LinearLayout cardLayout;
    public Button buyButton1;
    public Button buyButton2;
    public Button cancelButton;
    public Button buyButton3;
    public Button secondCancelButton;
    public Button buyButton4;
    public Button buyButton5;
    public Button buyButton6;
    public Button buyButton7;
    public Button buyButton8;
    public Button buyButton9;
    public Button buyButton10;
    public Button buyButton11;
    public Button buyButton12;
    public Button buyButton13;
    public Button buyButton14;
    public Button buyButton15;
    public Button buyButton16;
    public Button buyButton17;
    public Button buyButton18;
    public Button buyButton19;
    public Button buyButton20;
    public Button optionButton1;
    public Button optionButton2;
    public Button optionButton3;
    public Button optionButton4;
    public Button optionButton5;
    public Button optionButton6;
    public Button optionButton7;
    public Button optionButton8;
    public Button optionButton9;

    /**
     * Cold observable built once by createLicenseLoaderObservable; each subscription runs the
     * whole database-then-server load again.
     */
    public Observable<List<License>> licenseLoader = null;
	/**
	 * Disposable of the current loader subscription. While it is null or disposed,
	 * subscribeOnLicenseLoader may start a new subscription.
	 */
	public Disposable activeTask = null;

	/**
	 * Suffix added to analytics event texts. It defaults to icon and is replaced by the
	 * analytics_flow_tag extra when onCreate finds one.
	 */
	public String analyticsFlowTag = "icon";

	public long lastTimestamp = 0L;

	/**
	 * Statistics task for the current period. onResume replaces it on every resume, and
	 * setStatsPeriod replaces it whenever the period changes.
	 */
	public LicenseLoadTask licenseLoadTask;

    /**
     * UIHelper.StatsUpdateTask bound to this activity. When the base task finishes, it refreshes
     * the statistics tooltips through accessRefreshStats.
     */
    public class LicenseLoadTask extends UIHelper.StatsUpdateTask {

		/**
		 * false goes to the base constructor's seventh parameter and shouldTry3gIfUnknown to the
		 * eighth. Every caller in this class passes isAllTimeRange() here, so the selected range
		 * reaches the base task through that parameter.
		 */
		public LicenseLoadTask(Context context, Logger logger, SettingsStore2 prefs, DaoRegistry cacheDatabase,
				StoreManager apiClient, SettingsDaoProvider settingsDao, boolean shouldTry3gIfUnknown,
				CacheManager connectivityChecker) {
			super(context, logger, prefs, cacheDatabase, apiClient, settingsDao, false, shouldTry3gIfUnknown,
					connectivityChecker);

		}

		@Override
		public void onPostExecute(String msg) {
			// Runs on the UI thread after the base task's background work has finished.
			accessRefreshStats(ValroVoSettings.this);
		}

	};

	/**
	 * Replaces the shown licenses and rebuilds the screen. handleLicenses posts this to the UI
	 * thread, so views are touched only there.
	 */
	private void setConnectionList(List connections) {

		licenses = connections;
		reloadUI();
	}

	/**
	 * Current statistics period. setStatsPeriod changes it and restarts the statistics task, and
	 * isAllTimeRange reads it.
	 */
	public HistoryRange historyRange = HistoryRange.LAST_30_DAYS;
	/**
	 * Click on the protected tab: selects index 0 and refreshes the tab views and counts.
	 */
	private void onFirstTabClick(View view) {
		applySelectedIndex(0);
	}

	/**
	 * Click on the bonded tab: selects index 1 and refreshes the tab views and counts.
	 */
	private void onSecondTabClick(View view) {

		applySelectedIndex(1);

	}

	/**
	 * Target of connectionListener. Every connection type other than NONE restarts the cache
	 * service, so it is running again as soon as any network comes up.
	 */
	private void onConnectionTypeChanged(ConnectionType connectionType) {
		if (connectionType != ConnectionType.NONE) {
			activityRouter.startCacheService();
		}

	}

	static {
		String logsDir = MoboPaths.USER_DIR.getValue() + "/logs";
		TimeUnit.SECONDS.toMillis(5L);
		final int checked = android.R.attr.state_checked;
		// Spinner labels in HistoryRange order, so spinner position and enum ordinal match.
		keywords = new String[] { "Last 30 days", "All time" };

		// State sets for ColorStateList. Index 0 matches an unchecked view (the negated state) and
		// index 1 a checked one, so colour arrays used with it must be ordered off first, then on.
		checkedStateColors = new int[][] { new int[] { -checked }, new int[] { checked } };
	}

	/**
	 * Declared after the static block that assigns it; Java allows a static initialiser to assign
	 * a later static field.
	 */
	public static final int[][] checkedStateColors;

	// Static accessors used by nested classes and callbacks.

	public static void accessUpdateLicenseViews(ValroVoSettings settings) {
		settings.reloadUI();
	}

	public static void accessShowProviderTempError(ValroVoSettings settings) {
		settings.showProviderTempError();
	}

	public static void accessShowMessageDialog(ValroVoSettings settings, String message) {
		settings.showMessageDialog(message);
	}

	/**
	 * Only builds the observable; nothing loads until subscribeOnLicenseLoader subscribes to it.
	 */
	public static void accessLoadProducts(ValroVoSettings settings) {
		settings.createLicenseLoaderObservable();
	}

	public static void accessUpdateSummary(ValroVoSettings settings) {
		settings.updateStats();
	}

	public static void accessSetHistoryRange(ValroVoSettings settings, HistoryRange range) {
		settings.setStatsPeriod(range);
	}

	public static Switch accessGetWarningOptionsSwitch(ValroVoSettings settings) {
		return settings.warningOptionsSwitch;
	}


	public static void accessConfirmSwitchChange(ValroVoSettings settings, Switch toggle,
			CompoundButton.OnCheckedChangeListener listener, String title, String message, boolean checked,
			SimpleCallbackAPI callback) {
		settings.confirmFeatureSwitch(toggle, listener, title, message, checked, callback);
	}

	public static void accessStartProtection(ValroVoSettings settings) {
		settings.applyTurnOnState();
	}

	public static Switch accessGetBondSwitch(ValroVoSettings settings) {
		return settings.bondSwitch;
	}

	public static AtomicBoolean accessGetLoadingPending(ValroVoSettings settings) {
		return settings.loadingPending;
	}

	public static Disposable accessGetActiveTask(ValroVoSettings settings) {
		return settings.activeTask;
	}

	public static Disposable accessSetActiveTask(ValroVoSettings settings, Disposable task) {
		settings.activeTask = task;
		return task;
	}

	public static void accessCheckCaptivePortal(ValroVoSettings settings) {
		settings.checkCaptivePortal();
	}

	public static Long accessGetStartTime(ValroVoSettings settings) {
		return settings.startTime;
	}

	public static int accessGetPendingLicenseCount(ValroVoSettings settings) {
		return settings.pendingLicenseCount;
	}

	public static void accessShowLicenses(ValroVoSettings settings, List list) {
		settings.addLicenses(list);
	}

	public static int accessSetPendingLicenseCount(ValroVoSettings settings, int count) {
		settings.pendingLicenseCount = count;
		return count;
	}

	/**
	 * Post-increment: returns the count before adding one. For example it returns 7 when the
	 * counter becomes 8, which is why callers read the count again afterwards.
	 */
	public static int accessIncrementPendingLicenseCount(ValroVoSettings settings) {
		return settings.pendingLicenseCount++;
	}

	public static void accessCancelTasks(ValroVoSettings settings) {
		settings.disposeLicenseLoader();
	}

	public static AtomicBoolean accessGetCaptivePortalChecked(ValroVoSettings settings) {
		return settings.captivePortalChecked;
	}

	public static View accessGetPendingClickedView(ValroVoSettings settings) {
		return settings.pendingClickedView;
	}

	public static void accessDismissDialogs(ValroVoSettings settings) {
		settings.dismissSwitchUpdateDialog();
	}

	public static String accessGetLastActivityTransition(ValroVoSettings settings) {
		return settings.lastActivityTransition;
	}

	/**
	 * Reads the database directly and may return null when that read fails; it also updates
	 * product as a side effect.
	 */
	public static List accessGetActiveLicenses(ValroVoSettings settings) {
		return settings.loadLicensesFromDB2();
	}

	public static Switch accessGetAutoSwitch(ValroVoSettings settings) {
		return settings.autoSwitch;
	}

	public static Switch accessGetAutoUpdateOptionsSwitch(ValroVoSettings settings) {
		return settings.autoUpdateOptionsSwitch;
	}

	public static int accessGetDoNotWarnCount(ValroVoSettings settings) {
		return settings.doNotWarnCount;
	}

	/**
	 * Post-increment like accessIncrementPendingLicenseCount; the AOID tap handler reads the new
	 * count separately.
	 */
	public static int accessIncrementDoNotWarnCount(ValroVoSettings settings) {
		return settings.doNotWarnCount++;
	}

	/**
	 * Forces a server fetch after the database, whatever shouldLoadFromServer held before.
	 */
	public static void accessRefreshLicenses(ValroVoSettings settings) {
		settings.subscribeOnLicenseLoader(true);
	}

	public static AtomicBoolean accessGetBusyFlag(ValroVoSettings settings) {
		return settings.busyFlag;
	}

	public static void accessHideLoadingDialog(ValroVoSettings settings) {
		settings.dismissLoadingDialog();
	}

	public static AtomicBoolean accessGetCaptivePortalTestStarted(ValroVoSettings settings) {
		return settings.captivePortalTestStarted;
	}

	public static License accessSetPendingLicense(ValroVoSettings settings, License license) {
		settings.pendingLicense = license;
		return license;
	}

	public static boolean accessSetActionInProgress(ValroVoSettings settings, boolean inProgress) {
		settings.actionInProgress = inProgress;
		return inProgress;
	}

	public static AlertDialog accessGetLoadingDialog(ValroVoSettings settings) {
		return settings.loadingDialog;
	}

	/**
	 * Wraps the drawable with DrawableCompat so a tint can be set, and returns the wrapper, which
	 * callers must use instead of the original. Color.parseColor throws IllegalArgumentException
	 * for a string it cannot parse, such as an empty one.
	 */
	public static Drawable tintDrawable(Drawable drawable, String color) {
		Drawable wrapped = DrawableCompat.wrap(drawable);
		DrawableCompat.setTint(wrapped, Color.parseColor(color));
		return wrapped;
	}

	public static void accessShowLoadingDialog(ValroVoSettings settings) {
		settings.showLoadingDialog();
	}

	public static void accessSetProtectionState(ValroVoSettings settings, boolean enabled) {
		settings.updateSwfProtection(enabled);
	}

	public static AlertDialog accessSetConfirmDialog(ValroVoSettings settings, AlertDialog dialog) {
		settings.confirmDialog = dialog;
		return dialog;
	}

	// Tints thumb and track of a switch by its checked state.
	public static void tintSwitch(Switch toggle, String thumbOnColor, String thumbOffColor, String trackOnColor,
			String trackOffColor) {
		// Index 0 holds the off colour and index 1 the on colour, matching checkedStateColors,
		// whose first state set is unchecked and second is checked.
		int[] thumbColors = { Color.parseColor(thumbOffColor), Color.parseColor(thumbOnColor) };
		int[] trackColors = { Color.parseColor(trackOffColor), Color.parseColor(trackOnColor) };
		// Tinting is applied only on API 16 and newer; on older releases the switch keeps its
		// default look.
		if (Build.VERSION.SDK_INT >= 16) {
			DrawableCompat.setTintList(DrawableCompat.wrap(toggle.getThumbDrawable()),
					new ColorStateList(checkedStateColors, thumbColors));
			DrawableCompat.setTintList(DrawableCompat.wrap(toggle.getTrackDrawable()),
					new ColorStateList(checkedStateColors, trackColors));
			toggle.setTextColor(Color.GREEN);
		}
	}

	public static void accessCheckPermissions(ValroVoSettings settings) {
		settings.checkPermissions();
	}


	public static void accessStopProtection(ValroVoSettings settings) {
		settings.updateSwfProtection(false);
	}

	public static void setTintedBackground(View view, int drawableRes, String color) {
		Drawable drawable = tintDrawable(view.getResources().getDrawable(drawableRes), color);
		// setBackground exists from API 16; older releases need the older setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= 16) {
			view.setBackground(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}

	public static Switch accessGetMasterSwitch(ValroVoSettings settings) {
		return settings.masterSwitch;
	}


	public static void accessUpdateSwitches(ValroVoSettings settings) {
		settings.setupFeatureSwitches();
	}

	public static void accessSetControlsEnabled(ValroVoSettings settings, boolean enabled) {
		settings.updateLicensesVisibility(enabled);
	}

	public static void accessUpdateStats(ValroVoSettings settings) {
		settings.updateStats();
	}

	public static void accessRefreshStats(ValroVoSettings settings) {
		settings.refreshStats();
	}

	public static void accessUpdateTabs(ValroVoSettings settings) {
		// Reapplies the current tab, which redraws its colours and counts.
		settings.applySelectedIndex(settings.selectedIndex);
	}

	public static void accessAddLicenseOptions(ValroVoSettings settings, List list) {
		settings.addLicenses(list);
	}

	public static boolean accessSetConnectedFlag(ValroVoSettings settings, boolean connected) {
		settings.connectedFlag = connected;
		return connected;
	}

	/**
	 * Same work as accessUpdateSwitches: rebuilds the bond and optimize switches.
	 */
	public static void accessInitViews(ValroVoSettings settings) {
		settings.setupFeatureSwitches();
	}

	public static void accessUpdateToolbar(ValroVoSettings settings) {
		settings.updateToolbarTitle(settings.product);
	}

	public static View accessGetManageSubscriptionExpandedView(ValroVoSettings settings) {
		return settings.manageSubscriptionExpandedView;
	}

	/**
	 * Reloads with the last server flag that subscribeOnLicenseLoader stored.
	 */
	public static void accessLoadLicenses(ValroVoSettings settings) {
		settings.subscribeOnLicenseLoader(settings.shouldLoadFromServer);
	}

	public static void accessShowTooltip(ValroVoSettings settings, View view, CharSequence htmlText,
			String backgroundColor, String textColor) {
		settings.showTooltip(view, htmlText, backgroundColor, textColor);
	}

	/**
	 * Builds a custom dialog from a SimpleDialogConfig. Title, body, footnote and button text each
	 * go through replacePlaceholders and then Html.fromHtml. With rightAligned set, the button is
	 * pushed to the right; the dialog is shown directly, without showAlertDialog's finishing
	 * check.
	 */
	public void showSimpleDialog(SimpleDialogConfig cfg, boolean rightAligned) {
		logger.warn("showSimpleDialog: {}", cfg.getTitle());
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View dialogLayout = inflater.inflate(LayoutRes.secure_wifi_new_features_dialog, null, false);
		((TextView) dialogLayout.findViewById(ViewIds.txtTitle))
				.setText(Html.fromHtml(MessageTemplates.replacePlaceholders(cfg.getTitle(), preferences, activityRouter,
						bondOptimizePrefs, styleHelper)));

		final TextView txtBody = (TextView) dialogLayout.findViewById(ViewIds.txtBody);
		// LinkMovementMethod makes links in the HTML body clickable.
		txtBody.setMovementMethod(LinkMovementMethod.getInstance());
		txtBody.setText(Html.fromHtml(MessageTemplates.replacePlaceholders(cfg.getBody(), preferences, activityRouter,
				bondOptimizePrefs, styleHelper)));

		((TextView) dialogLayout.findViewById(ViewIds.txtFootnote))
				.setText(Html.fromHtml(MessageTemplates.replacePlaceholders(cfg.getFootNote(), preferences, activityRouter,
						bondOptimizePrefs, styleHelper)));

		TextView txtOkay = (TextView) dialogLayout.findViewById(ViewIds.btnOkay);
		txtOkay.setText(Html.fromHtml(MessageTemplates.replacePlaceholders(cfg.getBtnText(), preferences, activityRouter,
				bondOptimizePrefs, styleHelper)));

		// rightAligned replaces the button's layout params: wrap-content width, match-parent
		// height, right gravity and a 50-pixel right margin.
		if (rightAligned) {
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			p.gravity = Gravity.RIGHT;
			p.setMargins(0, 0, 50, 0);
			txtOkay.setLayoutParams(p);
		}

		builder.setView(dialogLayout);
		AlertDialog dialog = builder.create();
		// The listener captures the dialog, so the dialog is created before the listener is
		// attached and before it is shown.
		txtOkay.setOnClickListener((view) -> {
			dialog.dismiss();
		});

		dialog.show();

	}

	/**
	 * Does nothing when the config has no provider temp error dialog. Otherwise it shows its
	 * localised texts through showTerminationDialog with finishOnClose set, which closes the
	 * screen unless developer mode is unlocked.
	 */
	public final void showProviderTempError() {
		SimpleDialogConfig tempError = swfUiConfig.getProviderTempErrorDialog();
		if (tempError != null) {
			showTerminationDialog(LocalizedTextConfig.get(tempError.getTitle()),
					LocalizedTextConfig.get(tempError.getBody()), LocalizedTextConfig.get(tempError.getBtnText()), true);
		}
	}

	/**
	 * Shows message as a long Toast on the application context. It is posted to the UI thread, so
	 * it may be called from background threads and task callbacks.
	 */
	public final void showMessageDialog(String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Only the latest tooltip is kept; showTooltip and refreshStats close it before a new one
	 * appears.
	 */
	public ChromeAwareViewTooltip.ChromeAwareTooltipView tooltipView;
	/**
	 * Closes any previous tooltip, passes the text through resolveHost, and shows a centred
	 * tooltip below view. The tooltip hides itself after 4000 ms or on tap. Colours are hex
	 * strings for Color.parseColor.
	 */
	public final void showTooltip(View view, CharSequence htmlText, String backgroundColor, String textColor) {

		logger.warn("showingTooltip");
		if (tooltipView != null) {
			tooltipView.close();
		}
		htmlText = licenseRefresher.resolveHost(htmlText.toString());
		final ChromeAwareViewTooltip tooltip = ChromeAwareViewTooltip.forView(this, view);
		tooltip.autoHide(true, 4000);

		tooltip.clickToHide(true);

		tooltip.align(ChromeAwareViewTooltip.Align.CENTER);
		tooltip.position(ChromeAwareViewTooltip.Position.BOTTOM);
		tooltip.text(htmlText.toString());
		tooltip.color(Color.parseColor(backgroundColor));
		tooltip.textColor(Color.parseColor(textColor));
		tooltip.corner(10);
		tooltip.arrowWidth(15);
		tooltip.arrowHeight(15);
		tooltip.distanceWithView(0);

		tooltipView = tooltip.show();

	}

    /**
     * Inflates one license row, fills its description, button and promo text, and appends it to
     * listLayout followed by a 1-pixel black divider. The button's tags (purchase flag, service id
     * and type name) are what onClick uses to find the license again. It always returns true.
     */
    public boolean addLicenseOption(LinearLayout listLayout, String msg, String btnText, String productId,
                                      boolean useCurrentStatus, boolean isPurchase, String promoText,
                                      LicenseType type,
                                      long tempTimeMillis) {

        // getLicenseItemLayoutId is a hook, so a subclass can supply a different row layout with
        // the same view ids.
        View licenseItem = LayoutInflater.from(this).inflate(getLicenseItemLayoutId(), null);

        View divider = new View(this);
        divider.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                1
        ));
        divider.setBackgroundColor(Color.BLACK);

        TextView licenseMsg = (TextView) licenseItem.findViewById(ViewIds.license_description);

        final TextView promoContainer = ((TextView) licenseItem.findViewById(ViewIds.license_item_promo_text_1));
        // Blank promo text hides the promo view. Further down, the promo text is written only for
        // rows whose button is enabled.
        if (StringUtils.isBlank(promoText)) {
            promoContainer.setVisibility(View.GONE);
        }

        // resolveHost runs on the raw HTML. Then the trailing whitespace that Html.fromHtml leaves
        // after block elements is trimmed so the row has no blank tail.
        final CharSequence value = trimTrailingWhitespace(Html.fromHtml(licenseRefresher.resolveHost(msg)));

        licenseMsg.setText(value);

        final Button licsenceBtn = (Button) licenseItem.findViewById(ViewIds.license_buy_button);

        // Button text containing RE-SUBSCRIBE is treated as HTML and shrunk to 13sp. Any other
        // text is set as plain text.
        if (btnText.contains("RE-SUBSCRIBE")) {
            licsenceBtn.setText(Html.fromHtml(btnText));
            licsenceBtn.setTextSize(13);

        } else {
            licsenceBtn.setText(btnText);
        }

        // useCurrentStatus carries the enable flag from addLicenses. Only enabled rows get this
        // activity as click listener; disabled rows are greyed to 10% alpha and cannot be pressed.
        if (useCurrentStatus) {
            licsenceBtn.setOnClickListener(this);
            if (promoText != null) {
                promoContainer.setText(promoText);
                promoContainer.bringToFront();
                licenseItem.invalidate();
            }
        } else {
            licsenceBtn.setEnabled(false);
            licsenceBtn.setAlpha(0.1f);
        }
        // These three tags are the keys onClick and findLicense use to map a pressed button back
        // to its license, so any row meant to be clickable must carry them.
        licsenceBtn.setTag(StringResources.purchase_boolean, Boolean.valueOf(isPurchase));
        licsenceBtn.setTag(StringResources.license_service_id, productId);
        licsenceBtn.setTag(StringResources.license_type, type.name());
        applyButtonColors(licsenceBtn);


        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        listLayout.addView(licenseItem, layoutParams);

        listLayout.addView(divider);
        logger.warn("added btn: {}", productId);
        return true;
    }

	/**
	 * Set once the user-messaging dialog has been shown, so showUserMessaging(false) does not show
	 * it again on this instance.
	 */
	public boolean initialized = false;
	/**
	 * Lock held while confirmDialog is dismissed and cleared in dismissSwitchUpdateDialog.
	 */
	public final Object stateLock = new Object();

	/**
	 * Shows the configured user-messaging dialog once per activity instance unless force is true.
	 * When the config or its dialog is missing, nothing is shown and initialized stays false, so a
	 * later call tries again.
	 */
	public final void showUserMessaging(boolean force) {
		if (!initialized || force) {

			UserMessagingConfig userMessagingConfig = MoboConfigInstance.get().getGlobal().getUserMessagingConfig();
			if (userMessagingConfig != null && userMessagingConfig.getDialogConfig() != null) {
				SimpleDialogConfig dialogConfig = userMessagingConfig.getDialogConfig();
				logger.warn("show user messaging dialog with: {}", dialogConfig);
				showSimpleDialog(dialogConfig, true);
				initialized = true;
			}
		}
	}

	/**
	 * Developer dialog. The chosen item index, 0, 1 or 2, becomes the ResubscribeTask action,
	 * which selects SINGLE_REGULAR, SUBSCRIPTION or SOC_SUBSCRIPTION licenses.
	 */
	public void showSetLicenseDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Set License");
		builder.setItems(new String[] { "24 hour", "Monthly", "SOC" }, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The task works in the background on the activity's licenses and reports through
				// a toast; new Void[0] only fills execute's varargs parameter.
				new ResubscribeTask(which).execute(new Void[0]);
			}
		});
		builder.show();
	}

    public Button purchaseButton;
    public Button restorePurchaseButton;
    public Button manageSubscriptionButton;
    public Button privacyPolicyButton;
    public Button termsButton;
    public Button helpButton;
    public Button feedbackButton;
    public Button ccpaButton;
    public Button settingsButton;

    /**
     * Shows the CCPA dialog that lets the user ask to know or delete their data.
     */
    public final void showCcpaDialog() {
        // Themed with StyleRes.myDialog, like the other custom dialogs here. Positive asks to know
        // the data, negative asks to delete it, and neutral cancels.
        AlertDialog.Builder dialog = new AlertDialog.Builder(
                new ContextThemeWrapper(this, StyleRes.myDialog));
        dialog.setTitle(getString(StringResources.ccpa_request_toolbar_title));
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int buttonId) {
                // Both stay null for Cancel, so nothing is started below.
                CcpaRequests.CcpaRequestType request = null;
                String requestStr = null;
                switch (buttonId) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        logger.warn("CCPA: user select delete");
                        request = CcpaRequests.CcpaRequestType.CCPA_DELETE;
                        requestStr = CcpaRequests.describeRequest(request);
                        break;
                    case DialogInterface.BUTTON_NEUTRAL:
                        logger.warn("CCPA: user cancelled dialog");
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        logger.warn("CCPA: user select know more");
                        request = CcpaRequests.CcpaRequestType.CCPA_KNOW;
                        requestStr = CcpaRequests.describeRequest(request);
                        break;
                    default:
                        // Only the three buttons set on this dialog can reach the listener, so any
                        // other id trips the assertion.
                        Asserts.assertWithMessage(false, "Not possible");
                }

                // Starts the activityRouter activity with the request description and the request
                // type's label as extras.
                if (requestStr != null) {
                    Intent intent = new Intent(getApplicationContext(), activityRouter.getActivityClass());
                    intent.putExtra("description", requestStr);
                    intent.putExtra("action", request.getLabel());
                    startActivity(intent);
                }
            }
        };
        dialog.setPositiveButton(getString(StringResources.ccpa_request_to_know_radio_txt), listener);
        dialog.setNeutralButton(
                LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.promptButtonCancel.name()), listener);
        dialog.setNegativeButton(getString(StringResources.ccpa_delete_radio_txt), listener);
        logger.warn("show CCPA dialog");
        // showAlertDialog refuses to show when the activity is finishing and applies the branded
        // button text colour.
        showAlertDialog(dialog);
    }

    /**
     * Show the welcome dialog described by the global welcome configuration, if there is one.
     */
    public final void showWelcomeDialog() {
        logger.warn("showWelcomeDialog");
        // clear the flag so the dialog is shown only once
        preferences.setBooleanValue(SettingKey.SHOW_WELCOME_DIALOG, false);
        // Without a welcome config the flag is still cleared, so the welcome dialog is dropped for
        // good rather than retried.
        SimpleDialogConfig dialogCfg = MoboConfigInstance.get().getGlobal().getWelcomeConfig();
        if (dialogCfg != null) {
            logger.warn("showWelcomeDialog with dialogconfig: {}", dialogCfg);
            showSimpleDialog(dialogCfg, true);
        }
    }

    /**
     * Add the licenses to the screen and update what has been received.
     *
     * @param licenses List of licenses to show the user.
     */
    public final void addLicenses(List<License> licenses) {
        // Precondition: licenses and licenseManager are non-null, since the size and the provider
        // setting are read straight away. reloadUI passes the licenses field, which is null until
        // the first load.
        logger.warn("number of licenses to add: {}", licenses.size());
        LinearLayout licenseContainer = (LinearLayout) findViewById(ViewIds.license_list);
        boolean serverReachable = preferences.getBooleanValue(SettingKey.LICENSES_SERVER_REACHABLE);
        // LicenseLookup answers questions about the whole list. The four flags below decide
        // whether the subscription UI or the list of purchase options is shown.
        LicenseLookup licenseLookup = new LicenseLookup(licenses);
        // The free license is the active one whose id matches the provider setting from
        // licenseManager.
        License freeLicense = licenseLookup.findActiveFreeLicense(licenseManager.getProviderSetting());
        boolean isUsingFreePeriod = freeLicense != null;
        License subscription = licenseLookup.findActiveRecurringSubscription();
        boolean hasSubscription = subscription != null;
        License socRecurringSubscription = licenseLookup.findActiveSocSubscription();
        boolean hasSocRecurringSubscription = socRecurringSubscription != null;
        boolean hasServicePlan = licenseLookup.hasActiveServicePlan();
        logger.warn(
                "isUsingFreePeriod: {} hasSubscription: {} hasServicePlan: {} hasSOC: {}",
                isUsingFreePeriod, hasSubscription, hasServicePlan, hasSocRecurringSubscription);

        // Any active free period, recurring subscription, service plan or SOC subscription
        // switches to the subscription UI. For example, a list holding only an expired 24-hour
        // license gives false, so purchase rows are shown instead.
        boolean showSubscriptionUI = isUsingFreePeriod || hasSubscription || hasServicePlan
                || hasSocRecurringSubscription;
        logger.warn("showSubscriptionUI: {}", showSubscriptionUI);

        // the button text is kept from one license to the next unless a branch below sets it
        String buttonText = null;
        boolean licenseAdded = false;
        for (License license : licenses) {
            // make a new license button and set all the necessary fields.
            boolean enable = true;
            boolean purchase = true;

            // skip hidden licenses
            if (license.isDisplaySequenceNegative())
                continue;

            // Skip unknown license type
            if (!ProductManager.isKnownLicenseType(license))
                continue;

            // skip the singleActive license if subscription is already active
            if (isLicenseEligible(license)) {
                continue;
            }

            // Skip disabled products
            if (ProductManager.isBillingMethodDisabled(license.getProductBillingMethod(), preferences))
                continue;

            // Check if we have the format available for the license
            if (license.getLicenseType().equals(LicenseType.SOC_SUBSCRIPTION)) {
                // Only SOC subscriptions go through this check; licenses of other types pass
                // straight on.
                if (!licenseManager.removeLicense(license)) {
                    logger.warn("{} not available on device, skipping", license.getLicenseId());
                    continue;
                }
            }

            LicenseType type = license.getLicenseType();
            String description = license.getFormattedShortDescription();
            // A 24-hour license is offered for purchase only when it has expired and no free
            // period is active. Otherwise it is shown disabled, with its inactive button text and
            // an Expires line formatted as MMM-d, yyyy h:mm a in the default locale and time zone.
            if (type.equals(LicenseType.SINGLE_REGULAR)) {
                if (license.isExpired() && !isUsingFreePeriod) {
                    buttonText = license.getFormattedPurchaseButtonTextActive();
                    purchase = true;
                    enable = true;
                } else {
                    buttonText = license.getFormattedPurchaseButtonTextInactive();
                    String expires = "Expires: "
                            + new SimpleDateFormat("MMM-d, yyyy h:mm a").format(new Date(license.getExpirationDate()));
                    description = "<html><body><h2>24-hour Secure Wi-Fi</h2><p><expires></p></body></html>"
                            .replace("<expires>", expires);
                    purchase = false;
                    enable = false;
                }
            }

            // Subscriptions take one of three states. An expiration of 0 or less means never
            // bought. A cancelled date means re-subscribe text with the expiry. Anything else is
            // either expired and purchasable or running and shown as owned.
            if (type.equals(LicenseType.SUBSCRIPTION) || type.equals(LicenseType.SOC_SUBSCRIPTION)) {
                if (license.getExpirationDate() <= 0) {
                    // If both a free period and a subscription are active, buttonText keeps
                    // whatever an earlier license in the loop set, or null for the first license,
                    // and purchase stays at its initial true.
                    if (!isUsingFreePeriod || !hasSubscription) {
                        buttonText = license.getFormattedPurchaseButtonTextActive();
                        purchase = true;
                    }
                } else if (license.getCancelledDate() > 0) {
                    String expires = String.format(
                            "Expires: %s",
                            new SimpleDateFormat(getString(StringResources.exp_date_format)).format(new Date(
                                    license.getExpirationDate())));
                    // The re_subscribe_btn_exp placeholder inside re_subscribe_btn is replaced
                    // with the Expires text built just above.
                    buttonText = getString(StringResources.re_subscribe_btn).replace(
                            getString(StringResources.re_subscribe_btn_exp), expires);
                    purchase = true;
                } else {
                    // An expired subscription is offered again only when it was not resubscribed
                    // and no other recurring subscription is active; otherwise the row shows the
                    // inactive text and a click leads to unsubscribe.
                    if (license.isExpired() && !license.isResubscribed() && !hasSubscription) {
                        buttonText = license.getFormattedPurchaseButtonTextActive();
                        purchase = true;
                    } else {
                        buttonText = license.getFormattedPurchaseButtonTextInactive();
                        logger.debug("subscription expiration date > 0 and not expired. hasSubscription=true");
                        purchase = false;
                    }
                }

                // A subscription row is disabled only when the server is unreachable, the license
                // has expired with a positive expiration date, and it uses the billing method
                // compared here. For example, an expired license with the server unreachable but
                // any other billing method stays enabled.
                enable = serverReachable || !license.isExpired()
                        || license.getExpirationDate() <= 0
                        || license.getProductBillingMethod()
                        != ProductBillingMethod.SPRINT_BOKU_SERVICE;
            }

            // Outside a free period, a row is turned back into an enabled purchase when another
            // license at a different, higher level is a cancelled but unexpired subscription.
            // Licenses at the same level, including this one, are skipped.
            if (!isUsingFreePeriod) {
                for (License dependentLicense : licenses) {
                    if (dependentLicense.getLicenseLevel() == license.getLicenseLevel()) {
                        continue;
                    }
                    if (isCancelledSubscription(license, dependentLicense)) {
                        logger.warn("subscriptionCancelledButNotExpired");
                        buttonText = license.getFormattedPurchaseButtonTextActive();
                        purchase = true;
                        enable = true;
                        break;
                    }
                }
            }

            // Until PURCHASE_TO_MMC_STATE_KNOWN is set, rows with this billing method stay
            // disabled, whatever the checks above decided.
            if (!preferences.getBooleanValue(SettingKey.PURCHASE_TO_MMC_STATE_KNOWN)
                    && license.getProductBillingMethod() == ProductBillingMethod.SPRINT_BOKU_SERVICE) {
                enable = false;
            }

            // The row matching the active recurring or SOC subscription also fills the
            // manage-subscription section: actionButton gets its service id and type tags for
            // onClick, plus this row's text and description. && binds tighter than ||, so each
            // half pairs a type with its own id check.
            if (type.equals(LicenseType.SUBSCRIPTION) && hasSubscription
                    && license.getLicenseId().equals(subscription.getLicenseId())
                    || type.equals(LicenseType.SOC_SUBSCRIPTION) && hasSocRecurringSubscription
                    && license.getLicenseId().equals(socRecurringSubscription.getLicenseId())) {
                // new button for subscrption
                actionButton.setTag(StringResources.license_service_id, license.getServiceId());
                actionButton.setTag(StringResources.license_type, license.getLicenseType().name());

                descriptionText.setText(trimTrailingWhitespace(Html.fromHtml(description)));

                actionButton.setText(buttonText);
                applyButtonColors(actionButton);
            }

            // Only licenses that isPreferredFor accepts become rows; other licenses may still have
            // updated the manage-subscription section above.
            if (licenseLookup.isPreferredFor(license, preferences)) {
                // get new button text based on license type. If the user had a free trial and hit the button they
                // should be prompted to pay
                if (type.equals(LicenseType.SUBSCRIPTION) && !hasSubscription && license.getTrialPeriodMs() > 0
                        && !preferences.getBooleanValue(SettingKey.HAS_USED_FREE_TRIAL)) {
                    // The free-trial label replaces the button text only for a SUBSCRIPTION with a
                    // trial period when no subscription is active and HAS_USED_FREE_TRIAL is
                    // unset; onPurchaseFinished sets that key after a trial purchase.
                    buttonText = getString(StringResources.free_trial);
                }

                logger.warn(
                        "addLicense - buttonText={}, licenseID={}, serviceId={}, enable={}, purchase={}, promoText={}",
                        buttonText,
                        license.getLicenseId(),
                        license.getServiceId(),
                        enable,
                        purchase,
                        license.getFormattedPromoText01());
                // add the button to the screen
                addLicenseOption(licenseContainer, description, buttonText, license.getServiceId(), enable,
                        purchase, license.getFormattedPromoText01(), license.getLicenseType(),
                        license.getTrialPeriodMs());
                // Tells the fallback below that at least one purchase row exists.
                licenseAdded = true;
            }
        }

        logger.warn("addLicense: updateLicensesVisibility: showSubUi: {}", showSubscriptionUI);
        // Visibility switches between the subscription UI and the purchase list first, so the
        // status text chosen below lands in the section that is showing.
        updateLicensesVisibility(showSubscriptionUI);
        // Service-plan status is used only when neither kind of subscription is active. The plan's
        // label replaces the description and actionButton is hidden.
        if (hasServicePlan && !hasSubscription && !hasSocRecurringSubscription) {
            try {
                updateStatusText(licenseLookup.getActiveServicePlan());

            } catch (NotFoundException exception) {
                // hasServicePlan and getActiveServicePlan use the same list, so a
                // NotFoundException here trips the assertion.
                Asserts.assertWithMessage(
                        false, "hasServicePlan set with no license detected");
            }
        } else if (isUsingFreePeriod && freeLicense != null) {
            // For a free period without any subscription, the description shows only the free
            // license's expiry and actionButton is hidden, since there is nothing to unsubscribe
            // from.
            if (!hasSubscription && !hasSocRecurringSubscription) {
                String expires = String.format("Expires: %s",
                        new SimpleDateFormat("MMM-d, yyyy h:mm a").format(new Date(freeLicense.getExpirationDate())));
                descriptionText.setText(Html.fromHtml(expires));
                actionButton.setVisibility(View.GONE);
            }
        } else if (hasSubscription) {
            // An active subscription with a negative display sequence was skipped by the loop, so
            // its status text is written here instead.
            if (subscription.isDisplaySequenceNegative()) {
                updateStatusText(subscription);
            }
        }

        // When no row was added and no subscription UI is shown, a service-plan entry is tried as
        // a last resort, and the error dialog appears if that adds nothing. An empty list goes
        // straight to the error.
        if (!licenseAdded && licenses.size() > 0 && !showSubscriptionUI) {
            licenseAdded = addServicePlanSection(licenses, licenseContainer);
            if (!licenseAdded) {
                logger.warn("!licenseAdded");
                showLicenseError();
            } else {
                logger.warn("licenseAdded");
            }
        } else if (licenses.size() == 0) {
            showLicenseError();
        }
    }

    /**
     * Tells the user that the network is behind a captive portal and offers to open the web browser
     * to sign in.
     */
    public final void showCaptivePortalDialog() {

        // The dialog is non-cancelable, so the user must pick one of the two buttons. activeDialog
        // keeps it so the listeners and onPause can dismiss it.
        LayoutInflater inflater = LayoutInflater.from(this);
        View title = inflater.inflate(LayoutRes.dialog_title, null);
        ((TextView) title.findViewById(ViewIds.dialog_title_text)).setText(StringResources.behind_captive_portal);

        View theOnlyTwoButtonDialog = inflater.inflate(LayoutRes.two_button_dialog, null);
        ((TextView) theOnlyTwoButtonDialog.findViewById(ViewIds.dialog_description)).setText(
                StringResources.behind_captive_portal_body);

        // button2 opens the browser and button1 cancels; the listeners further down look both
        // buttons up again by the same ids.
        TextView tv = (TextView) theOnlyTwoButtonDialog.findViewById(ViewIds.button2);
        tv.setText(StringResources.open_browser);

        tv = (TextView) theOnlyTwoButtonDialog.findViewById(ViewIds.button1);
        tv.setText(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.promptButtonCancel.name()));

        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(this, StyleRes.myDialog));
        builder.setCustomTitle(title)
                .setView(theOnlyTwoButtonDialog)
                .setCancelable(false);
        // AlertDialog.Builder.show creates and shows the dialog and returns it, so activeDialog is
        // showing from here on.
        activeDialog = builder.show();

        Button openBrowser = (Button) theOnlyTwoButtonDialog.findViewById(ViewIds.button2);
        openBrowser.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activeDialog.dismiss();
                launchCaptivePortalSignin();
            }
        });

        Button cancel = (Button) theOnlyTwoButtonDialog.findViewById(ViewIds.button1);
        // Cancel resumes license loading, with a server fetch only when billing is available.
        cancel.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activeDialog.dismiss();
                logger.debug("onResume - launchCaptivePortalDialog (" + android.os.Process.myPid() + ")");
                subscribeOnLicenseLoader(licenseManager.isBillingAvailable(preferences));
            }
        });

        // Dismissal by any path clears captivePortalTestStarted, so checkCaptivePortal can run
        // again on a later resume.
        activeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                accessGetCaptivePortalTestStarted(ValroVoSettings.this).set(false);
            }
        });

    }

    /**
     * Subscribes to the license loader unless a subscription is still active.
     *
     * @param loadFromServer Whether or not to load from the server.
     */
    public final void subscribeOnLicenseLoader(boolean loadFromServer) {
        logger.warn("subscribeOnLicenseLoader() shouldLoadFromServer={}, licenseLoaderDisposible={}",
                loadFromServer, activeTask == null ? "null" : activeTask.isDisposed());
        // Stored before the observable is created because the observable reads this field each
        // time it runs.
        shouldLoadFromServer = loadFromServer;
        createLicenseLoaderObservable();
        // Only one subscription runs at a time. A call while one is still live only updates
        // shouldLoadFromServer.
        if (activeTask == null || (activeTask != null && activeTask.isDisposed())) {
            // Loading runs on the io scheduler and results arrive on the main thread. The timeout,
            // from the billing config, applies to the wait for the first item and between items,
            // and surfaces as a TimeoutException in onError.
            licenseLoader.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .timeout(MoboConfigInstance.get().getGlobal().getBillingConfig()
                                    .getLoadLicenseTimeoutMS(), TimeUnit.MILLISECONDS)
                    .subscribe(new Observer<List<License>>() {
                        @Override
                        public void onComplete() {
                            logger.warn("onComplete");
                            // Order matters: the pending flag and the loading dialog are cleared
                            // before the parked click is replayed, so onClick takes its normal
                            // path instead of parking the click again.
                            accessGetLoadingPending(ValroVoSettings.this).set(false);
                            dismissLoadingDialog();
                            // onSubscribe stored this disposable before any event, so it is
                            // non-null here; it is disposed and cleared so the next
                            // subscribeOnLicenseLoader can subscribe again.
                            accessGetActiveTask(ValroVoSettings.this).dispose();
                            accessSetActiveTask(ValroVoSettings.this, null);
                            // getAndSet(false) tests and consumes the parked-click marker in one
                            // step, so the click is replayed at most once.
                            if (accessGetCaptivePortalChecked(ValroVoSettings.this).getAndSet(false) == true) {
                                onClick(accessGetPendingClickedView(ValroVoSettings.this));
                                dismissLoadingDialog();
                            }
                            // The licenses field is handed to handleLicenses once more, so the
                            // screen is rebuilt from the last list after loading ends.
                            if (licenses != null) {
                                handleLicenses(licenses);
                            }
                            logger.debug("licenseLoaderObservable - onComplete elapsedTime(ms)={}",
                                    (System.currentTimeMillis() - accessGetStartTime(ValroVoSettings.this)));
                        }

                        @Override
                        public void onError(Throwable e) {
                            logger.error("licenseLoaderObservable - Error", e);
                            // disposeLicenseLoader disposes the subscription and closes the
                            // loading dialog but leaves activeTask set. Because it is disposed,
                            // the next subscribeOnLicenseLoader may still start.
                            disposeLicenseLoader();
                            // SMF errors are only logged, timeouts go to onLicenseLoadTimeout, and
                            // any other error shows the license error only when nothing is on
                            // screen yet.
                            if (e instanceof SmfWrapperException) {
                                logLicenseError((SmfWrapperException) e);
                            } else if (e instanceof TimeoutException) {
                                onLicenseLoadTimeout();
                            } else {
                                // If no licenses are shown yet, show the user an error
                                if (licenses == null || licenses.size() <= 0) {
                                    showLicenseError();
                                }
                            }
                        }

                        @Override
                        public void onNext(List<License> result) {
                            logger.warn("licenseLoaderObservable - onNext - size={}, elapsedTime(ms)={}",
                                    result.size(), (System.currentTimeMillis() - accessGetStartTime(ValroVoSettings.this)));

                            // An empty list keeps the loading dialog and the pending flag, since
                            // the server may still send licenses. It is still passed to
                            // handleLicenses, so an empty list reaches addLicenses and its error
                            // path.
                            if (result.size() > 0) {
                                logger.warn("licenseLoaderObservable - dismissLoadingDialog");
                                dismissLoadingDialog();
                                accessGetLoadingPending(ValroVoSettings.this).set(false);
                            }
                            handleLicenses(result);
                        }

                        @Override
                        public void onSubscribe(Disposable dispo) {
                            logger.warn("licenseLoaderObservable - onSubscribe");
                            // onSubscribe runs before the observable's body, so the pending flag
                            // and activeTask are set before any list arrives. The loading dialog
                            // appears only if no licenses are shown yet.
                            accessGetLoadingPending(ValroVoSettings.this).set(true);
                            accessSetActiveTask(ValroVoSettings.this, dispo);
                            if (licenses == null || licenses.size() <= 0) {
                                logger.warn("licenseLoaderObservable - launchLoadingDialog");
                                showLoadingDialog();
                            }
                        }
                    });
        }
    }

    /**
     * Launch a login using the Web browser. This is intended to work behind a
     * captive portal.
     */
    public final void launchCaptivePortalSignin() {
        // Opens a fixed plain-HTTP address with ACTION_VIEW, so a captive portal on the network
        // can redirect that request to its sign-in page.
        logger.warn("launchCaptivePortalSigninDialog");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.gstatic.com/generate_204"));
        startActivity(intent);
    }

    /**
     * True when dependentLicense is a higher-level SUBSCRIPTION with a cancelled date that has not
     * expired yet. For example, a level-1 license checked against a cancelled, unexpired level-2
     * subscription gives true; at level 1 it gives false, because the level must be strictly
     * higher.
     */
    public final boolean isCancelledSubscription(License license, License dependentLicense) {
        return license.getLicenseLevel() < dependentLicense.getLicenseLevel()
                && dependentLicense.getLicenseType() == LicenseType.SUBSCRIPTION
                && dependentLicense.getCancelledDate() > 0
                && !dependentLicense.isExpired();
    }

    /**
     * Applies the branded background and text colours when configured; blank values leave the
     * button's own colours. brandingConfig2 is assigned in onCreate before the first
     * handleLicenses or loader subscription, so rows built later can read it.
     */
    public final void applyButtonColors(Button button) {
        if (!StringUtils.isBlank(brandingConfig2.getButtonEnabledBackgroundColorHex())) {
            button.setBackgroundColor(Color.parseColor(brandingConfig2.getButtonEnabledBackgroundColorHex()));
        }
        if (!StringUtils.isBlank(brandingConfig2.getButtonEnabledTextColorHex())) {
            button.setTextColor(Color.parseColor(brandingConfig2.getButtonEnabledTextColorHex()));
        }
    }

    /**
     * Non-cancelable dialog shown when loading times out with nothing on screen. Retry starts a
     * fresh instance of this activity, and both Retry and Exit close this instance unless
     * developer mode is unlocked.
     */
    public void launchLicenseLoadErrorDialog() {
        logger.error("launchLicenseLoadErrorDialog");
        LayoutInflater inflater = LayoutInflater.from(this);
        /* Title */
        View title = inflater.inflate(LayoutRes.dialog_title, null);
        View theOnlyTwoButtonDialog = inflater.inflate(LayoutRes.two_button_dialog, null);
        ((TextView) theOnlyTwoButtonDialog.findViewById(ViewIds.dialog_description)).setText(Html
                .fromHtml(getResources().getString(StringResources.license_load_timeout)));
        // restart login
        Button retryButton = (Button) theOnlyTwoButtonDialog.findViewById(ViewIds.button1);
        retryButton.setText(getResources().getString(StringResources.retry_button));
        // exit
        Button exitButton = (Button) theOnlyTwoButtonDialog.findViewById(ViewIds.button2);
        exitButton.setText(getResources().getString(StringResources.exit_button));

        final AlertDialog errorDialog = new AlertDialog.Builder(
                new ContextThemeWrapper(this, StyleRes.myDialog))
                .setView(theOnlyTwoButtonDialog)
                .setCustomTitle(title)
                .setCancelable(false)
                .show();
        retryButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (errorDialog != null) {
                    if (errorDialog.isShowing()) {
                        errorDialog.dismiss();
                    }
                }
                getHostContext();
                getHostContext();
                // Retry restarts this activity with a new intent. The current one finishes only if
                // developer mode is locked.
                Intent intent2 = new Intent(ValroVoSettings.this, ValroVoSettings.this.getClass());
                startActivity(intent2);
                // In developer mode this instance stays open as well, so the new instance is added
                // on top of it.
                if (!preferences.isDeveloperModeUnlocked()) {
                    finish();
                }
            }
        });
        exitButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                errorDialog.dismiss();
                if (!preferences.isDeveloperModeUnlocked()) {
                    finish();
                }
            }
        });
    }

    /**
     * True only when the ENCRYPT feature is licensed and WIFI_PRIVACY is set. onResume uses it to
     * decide whether to show the battery saver dialog.
     */
    public final boolean isWifiPrivacyEnabled() {
        boolean encryptEnabled = LicenseUtils.isFeatureEnabled(preferences, Feature.ENCRYPT);
        boolean wifiPrivacy = preferences.getBooleanValue(SettingKey.WIFI_PRIVACY);
        return encryptEnabled && wifiPrivacy;
    }

    public Button buyButton;

    /**
     * Updating dialog shown by launchSwitchDialog. While it is non-null, later calls do not create
     * another one.
     */
    public AlertDialog switchDialog;

    /**
     * Stores per-SSID protection flags and temporary disables; updateSwfProtection writes to it.
     */
    @Inject
    public WifiProtectionManager wifiProtection;

    /**
     * Time at which launchSwitchDialog last created its dialog.
     */
    public long switchDialogTime = 0L;

    /**
     * Lock held while launchSwitchDialog checks and creates switchDialog.
     */
    public final Object switchDialogLock = new Object();

    /**
     * Which statistics tooltip's learn-more span was tapped, passed to showSecurityLevelTooltip.
     */
    public enum SecureBondMode {
        SECURE,
        BOND
    }

    /**
     * Confirms a purchase, showing the license name, long description and inactive purchase text.
     * Add calls launchPurchase, which dismisses this dialog once the purchase starts. Back press
     * and the Cancel link both report a cancelled purchase, and any dismissal clears the
     * actionInProgress flag that onClick set.
     */
    public final void showAddSecurityDialog(final License license) {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View dialogTitleView = createTitleView();
        ((TextView) dialogTitleView.findViewById(ViewIds.add_security_dialog_title_text)).setText(license.getFormattedLicenseName());
        /** add security dialog **/
        View alertDialogTwoButton = inflater.inflate(LayoutRes.add_security_dialog, null);
        // hide the checkbox option here
        LinearLayout checkBoxContainer = (LinearLayout) alertDialogTwoButton.findViewById(ViewIds.add_security_dialog_checkbox_parent);
        checkBoxContainer.setVisibility(View.GONE);
        TextView desc = (TextView) alertDialogTwoButton.findViewById(ViewIds.add_security_dialog_description);
        desc.setText(Html.fromHtml(license.getFormattedLongDescription()));
        Button addSecurityButton = (Button) alertDialogTwoButton.findViewById(ViewIds.add_security_dialog_add_button);
        addSecurityButton.setText(license.getFormattedPurchaseButtonTextInactive());
        TextView tvCancel = (TextView) alertDialogTwoButton.findViewById(ViewIds.add_security_dialog_decline_button);
        tvCancel.setText(StringResources.cancel_underline);
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(this, StyleRes.myDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);
        builder.setCustomTitle(dialogTitleView)
                .setView(alertDialogTwoButton)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // The back-press cancel and the Cancel link send identical event texts, so
                        // both count the same way in analytics.
                        analytics.onUnableToValidate("ValroVoSettings", "9 - SMF, user cancelled purchase of " +
                                license.getLicenseId() + "-" + analyticsFlowTag, null, -1L);
                    }
                });


        final AlertDialog dialog = builder.show();

        addSecurityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is passed so launchPurchase can dismiss it once the purchase flow
                // starts.
                launchPurchase(license, dialog);
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                analytics.onUnableToValidate("ValroVoSettings", "9 - SMF, user cancelled purchase of " +
                        license.getLicenseId() + "-" + analyticsFlowTag, null, -1L);
                dialog.dismiss();
            }
        });


        // Reset the dialog-shown flag when the dialog is dismissed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                accessSetActionInProgress(ValroVoSettings.this, false);
            }
        });
    }

    /*
     * This routine shows the loading screen.  It should be called to force the loading screen
     * during potentially slow operations like checking a license.
     */
    public final void showLoadingDialog() {
        synchronized (dialogLock) {
            // Builds a dialog only when none is recorded; otherwise it logs whether the existing
            // one is showing.
            if (loadingDialog == null) {
                logger.warn("launchLoadingDialog...");
                getHostContext();
                ContextThemeWrapper dialogContext = new ContextThemeWrapper(this, StyleRes.myDialog);
                final AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext)
                        .setMessage(getString(StringResources.license_loading_dialog));

                // A Cancel button is offered only while developer mode is unlocked.
                // Otherwise the dialog has no negative button.
                if (preferences.isDeveloperModeUnlocked()) {
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                }

                // The builder is prepared on the calling thread; show and the assignment to
                // loadingDialog are posted to the UI thread. On the UI thread runOnUiThread runs
                // the body at once.
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        logger.warn("launchLoadingDialog show on UI thread");
                        loadingDialog = builder.show();
                    }
                });
            } else {
                logger.warn("launchLoadingDialog already exist, isShowing(): {}", loadingDialog.isShowing());
            }
        }
    }

    public final void checkCaptivePortal() {
        //check if a test has begun, only run this test when no test has run.
        if (captivePortalTestStarted.getAndSet(true)) {
            return;
        }
        // The probe runs on its own thread, and only the dialog is posted to the UI thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The dialog is skipped while a parked click is waiting, because the loader's
                    // completion will replay that click.
                    if (CaptivePortalHandler.isCaptivePortal() && !accessGetCaptivePortalChecked(ValroVoSettings.this).get()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showCaptivePortalDialog();
                            }
                        });
                    }
                } catch (Exception e) {
                    //if anything bad happens, don't display dialog.
                    logger.error("error with captive portal test, exiting. ", e);
                } finally {
                    // Cleared in finally, so a probe that throws can still be retried on a later
                    // resume.
                    accessGetCaptivePortalTestStarted(ValroVoSettings.this).set(false);
                }
            }
        }).start();
    }

    public void showSecurityLevelTooltip(SecureBondMode securityLevel) {
        switch (securityLevel) {
            case BOND:
                logger.warn("showing bond tool tip");
            case SECURE:
                logger.warn("showing bond tool tip");
                break;
            default:
                break;
        }
    }

    /**
     * Returns true and posts the dialog to the UI thread when the config defines a provider temp
     * error dialog. False means no dialog is shown.
     */
    public boolean handleProviderTempError() {
        if (swfUiConfig.getProviderTempErrorDialog() != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProviderTempError();
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Shows a non-cancelable updating dialog at most once at a time and schedules
     * dismissSwitchUpdateDialog through TaskScheduler 30000 ms later.
     */
    public final void launchSwitchDialog() {
        synchronized (switchDialogLock) {
            if (switchDialog == null) {
                // The chained assignment records the creation time in switchDialogTime and the
                // local used for logging.
                long now = switchDialogTime = System.currentTimeMillis();
                logger.warn("launchSwitchDialog...{}", now);
                getHostContext();
                ContextThemeWrapper dialogContext = new ContextThemeWrapper(this, StyleRes.myDialog);
                switchDialog = new AlertDialog.Builder(dialogContext).setCancelable(false)
                        .setMessage(getString(StringResources.main_switch_updating_dialog)).show();
                // dismiss the switch dialog after 30 seconds
                TaskScheduler.INSTANCE.scheduleAfter(new Runnable() {
                    @Override
                    public void run() {
                        dismissSwitchUpdateDialog();
                    }
                }, 30000L);
            }
        }
    }

    /**
     * Returns source without its trailing whitespace; subSequence keeps any spans. null becomes an
     * empty string. For example, Hi followed by two newlines has length 4, the loop stops with i
     * at 1, and subSequence(0, 2) gives Hi; all-whitespace input ends with i at -1 and gives an
     * empty sequence.
     */
    public CharSequence trimTrailingWhitespace(CharSequence source) {

        if (source == null)
            return "";

        int i = source.length();

        // loop back to the first non-whitespace character
        while (--i >= 0 && Character.isWhitespace(source.charAt(i))) {
        }

        return source.subSequence(0, i + 1);
    }

    /**
     * Shows the read-phone-state dialog when the phone-number permission chosen by
     * PermissionsHelper is not granted. reloadUI calls it when that prompt is not cancellable, and
     * onResume for one brand override on older Android versions.
     */
    public final void checkPermissions() {
        String permission = PermissionsHelper.getPhoneNumberPermission();

        if (!PermissionModule.INSTANCE.getFactory().createStrategy(this, preferences).isPermissionGranted(permission)) {
            showReadPhoneStateDialog();
        }
    }

    /**
     * General message dialog with an HTML body and one button. The button dismisses it, optionally
     * starts a fresh instance of this activity with bundle as extras, and optionally finishes this
     * one. Back press only dismisses.
     */
    public void showRemoveWarningsDialog(String title, String desc, String button,
                                         final boolean finishActivity, final boolean startActivity, final Bundle bundle) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View titleView = inflater.inflate(LayoutRes.dialog_title, null);
        View dialogView = inflater.inflate(LayoutRes.remove_warnings_dialog, null);

        TextView descriptionTextView = (TextView) dialogView.findViewById(ViewIds.remove_warnings_dialog_description);
        descriptionTextView.setText(Html.fromHtml(desc));

        Button gotItButton = (Button) dialogView.findViewById(ViewIds.remove_warnings_dialog_gotit_button);
        gotItButton.setText(button);

        TextView titleTextView = (TextView) titleView.findViewById(ViewIds.dialog_title_text);
        titleTextView.setText(title);

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, StyleRes.myDialog));
        builder.setView(dialogView).setCustomTitle(titleView).setCancelable(true);

        final AlertDialog dialog = builder.show();

        gotItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (startActivity) {
                    ValroVoSettings.this.getHostContext();
                    ValroVoSettings.this.getHostContext();
                    Intent i = new Intent(ValroVoSettings.this, ValroVoSettings.this.getClass());

                    if (bundle != null) {
                        i.putExtras(bundle);
                    }

                    ValroVoSettings.this.startActivity(i);
                }

                if (finishActivity) {
                    ValroVoSettings.this.finish();
                }
            }
        });
    }

    /**
     * Reuses the add-security layout. The decline link becomes Unsubscribe, handled by
     * UnsubscribeClickListener, and the main button keeps the subscription. Dismissal clears
     * actionInProgress.
     */
    public final void showUnsubscribeDialog(final License license) {
        final View dialogTitleView = createTitleView();
        TextView title = (TextView) dialogTitleView.findViewById(ViewIds.add_security_dialog_title_text);
        LocalizedTextConfig.CustomizableStrings unsubscribeButtonText = LocalizedTextConfig.CustomizableStrings.unsubscribeButtonText;
        title.setText(LocalizedTextConfig.get(unsubscribeButtonText.name()));
        LayoutInflater inflater = getLayoutInflater();
        final View alertDialogTwoButton = inflater.inflate(LayoutRes.add_security_dialog, null);
        LinearLayout checkBoxContainer = (LinearLayout) alertDialogTwoButton.findViewById(ViewIds.add_security_dialog_checkbox_parent);
        checkBoxContainer.setVisibility(View.GONE);
        TextView desc = (TextView) alertDialogTwoButton.findViewById(ViewIds.add_security_dialog_description);
        desc.setText(StringResources.unsubscribe_detailed);
        TextView unsubscribe = (TextView) alertDialogTwoButton.findViewById(ViewIds.add_security_dialog_decline_button);
        unsubscribe.setText(LocalizedTextConfig.get(unsubscribeButtonText.name()));
        Button keepSecurity = (Button) alertDialogTwoButton.findViewById(ViewIds.add_security_dialog_add_button);
        keepSecurity.setText(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.unsubscribeCancelButtonText.name()));
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(this, StyleRes.myDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);
        builder.setCustomTitle(dialogTitleView)
                .setView(alertDialogTwoButton)
                .setCancelable(true);
        final AlertDialog dialog = builder.show();
        // UnsubscribeClickListener does nothing while a purchase or unsubscribe is in progress, so
        // repeated taps send one request.
        unsubscribe.setOnClickListener(new UnsubscribeClickListener(this, license, dialog));
        keepSecurity.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                analytics.onUnableToValidate("ValroVoSettings", "3.25 - SWF Screen, Keep security "
                        + license.getLicenseId() + "-" + analyticsFlowTag, null, -1L);
                dialog.dismiss();
            }
        });

        // Reset the dialog-shown flag when the dialog is dismissed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                accessSetActionInProgress(ValroVoSettings.this, false);
            }
        });
    }

    /**
     * Closes the loading dialog and releases the purchase guard, then shows the provider temp
     * error dialog if one is configured.
     */
    @Override
    public void onRestoreFailed() {
        logger.warn("onRestoreFinished: failed");
        dismissLoadingDialog();
        purchaseInProgress = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleProviderTempError();
            }
        });
    }

    /**
     * Finds the license whose id equals the provider setting and decides whether a free period
     * applies. The first time one applies, a dialog shows the days left. The licenses field must
     * be non-null here.
     */
    public final void initFreePeriod() {
        long expirationDate = 0;
        boolean freePeriod = false;
        for (License license : licenses) {
            if (license.getLicenseId().equals(licenseManager.getProviderSetting())) {
                logger.warn("PARTNER_FREE expiration date: {} ", license.getExpirationDate());
                logger.warn("Is Expired: {}", license.isExpired());

                // An expired license with a real expiration date ends the check. An expiration of
                // 0 counts as not started yet.
                if (!license.isExpired() || license.getExpirationDate() == 0) {
                    // Examples: configured free period 0 with expiration 0 logs not allowed; a
                    // positive free period with expiration 0 starts the period through
                    // initializeFreePeriod; an unexpired dated license reuses its own expiration
                    // date.
                    if (MoboConfigInstance.get().getGlobal().getFreePeriod() != 0 || license.getExpirationDate() != 0) {

                        if (license.getExpirationDate() == 0 && MoboConfigInstance.get().getGlobal().getFreePeriod() > 0) {
                            logger.warn("Free period needs setup getFreePeriod: {}", MoboConfigInstance.get().getGlobal().getFreePeriod());
                            expirationDate = licenseManager.initializeFreePeriod(license);
                            freePeriod = true;
                        } else if (!license.isExpired()) {
                            logger.warn("Free period already initialized");
                            expirationDate = license.getExpirationDate();
                            freePeriod = true;
                        }

                    } else {
                        logger.warn("Free period not allowed");
                    }
                } else {
                    logger.warn("Free period is expired");
                }
                // Only the first license with the matching id is considered.
                break;
            }
        }

        // Only show this dialog once
        if (freePeriod && !(preferences.getBooleanValue(SettingKey.FREE_PERIOD_DIALOG_SHOWN))) {
            // Set flag to true so this dialog is not shown again
            preferences.setBooleanValue(SettingKey.FREE_PERIOD_DIALOG_SHOWN, true);
            showFreeTrialDialog(expirationDate);
        }
    }

    /**
     * Starts at most one purchase at a time. SINGLE_REGULAR uses the in-app flow, and SUBSCRIPTION
     * and SOC_SUBSCRIPTION the subscription flow, unless a higher-level cancelled but unexpired
     * subscription is owned; then a toast names its end date and the guard is released.
     * SERVICE_PLAN uses purchaseAsync.
     */
    public void launchPurchase(License license, AlertDialog dialog) {
        if (!purchaseInProgress) {
            boolean canPurchase = true;
            purchaseInProgress = true;
            analytics.onUnableToValidate("ValroVoSettings", "03 - SWF Screen, clicked " + license.getLicenseId(), null, -1L);
            if (dialog != null) {
                dialog.dismiss();
            }
            // The request code is derived from the license so the billing result can be matched to
            // it.
            int requestCode = ProductManager.getPurchaseCode(license);
            if (license.getLicenseType() == LicenseType.SINGLE_REGULAR) {
                for (License owned : licenses) {
                    if (!isCancelledSubscription(license, owned)) {
                        continue;
                    }
                    logger.warn("subscriptionCancelledButNotExpired");
                    DateFormat format = new SimpleDateFormat("MM/dd/yyyy");
                    format.format(new Date(owned.getExpirationDate()));
                    // The toast is the cancelled_subscription_is_valid text followed by the owned
                    // subscription's end date as MM/dd/yyyy in the default time zone.
                    showMessageDialog(getResources().getString(StringResources.cancelled_subscription_is_valid)
                            + format.format(new Date(owned.getExpirationDate())));
                    purchaseInProgress = false;
                    canPurchase = false;
                    break;
                }
                if (canPurchase) {
                    logger.debug("launchInAppPurchaseFlow");
                    // activity is this instance, so the purchase reports back through its
                    // LicenseCallback methods, such as onPurchaseFinished and onPurchaseTimedOut.
                    // The loading dialog is shown after the call returns.
                    licenseManager.purchase(product, license, "inapp", requestCode, (LicenseCallback) activity,
                            MoboConfigInstance.get().getGlobal().getBillingConfig().getPurchaseTimeoutMS());
                    logger.debug("purchase - launchLoadingDialog");
                    showLoadingDialog();
                }
                return;
            }
            if (license.getLicenseType() == LicenseType.SUBSCRIPTION || license.getLicenseType() == LicenseType.SOC_SUBSCRIPTION) {
                for (License owned : licenses) {
                    if (!isCancelledSubscription(license, owned)) {
                        continue;
                    }
                    logger.warn("subscriptionCancelledButNotExpired");
                    DateFormat format = new SimpleDateFormat("MM/dd/yyyy");
                    format.format(new Date(owned.getExpirationDate()));
                    showMessageDialog(getResources().getString(StringResources.cancelled_subscription_is_valid)
                            + format.format(new Date(owned.getExpirationDate())));
                    purchaseInProgress = false;
                    canPurchase = false;
                    break;
                }
                if (canPurchase) {
                    logger.debug("launchSubscriptionPurchaseFlow");
                    licenseManager.purchase(product, license, "subs", requestCode, (LicenseCallback) activity,
                            MoboConfigInstance.get().getGlobal().getBillingConfig().getPurchaseTimeoutMS());
                    logger.debug("launchSubscriptionPurchaseFlow - launchLoadingDialog");
                    showLoadingDialog();
                }
                return;
            }
            // Service plans skip the cancelled-subscription check, and the loading dialog is shown
            // before the asynchronous purchase begins.
            if (license.getLicenseType() == LicenseType.SERVICE_PLAN) {
                showLoadingDialog();
                licenseManager.purchaseAsync(license, this, false,
                        MoboConfigInstance.get().getGlobal().getBillingConfig().getPurchaseTimeoutMS());
            }
        }
    }

    /**
     * Shows the AOID section only when the stored AOID differs from the value a fresh
     * SettingsProvider reports. The section then shows the AOID and the app version, and repeated
     * taps on the AOID turn on client developer options.
     */
    public final void updateAoidView() {
        SettingKey key = SettingKey.AOID;
        long aoid = preferences.getLongValue(key);
        if (aoid != new SettingsProvider().getSettingValue(key).getLongValue()) {
            ((TextView) findViewById(ViewIds.aoid_view_aoid)).setText(String.valueOf(aoid));
            try {
                ((TextView) findViewById(ViewIds.aoid_view_version))
                        .setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
            } catch (PackageManager.NameNotFoundException e) {
                // the version text stays unset
            }
            findViewById(ViewIds.secure_wifi_settings_aoid_parent).setVisibility(View.VISIBLE);
            ((TextView) findViewById(ViewIds.aoid_view_aoid)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    accessIncrementDoNotWarnCount(ValroVoSettings.this);
                    // enough taps on the AOID enable the client developer options
                    if (accessGetDoNotWarnCount(ValroVoSettings.this) >= 8) {
                        preferences.setBooleanValue(SettingKey.ENABLE_CLIENT_DEV_OPTIONS, true);
                    }
                }
            });
        } else {
            findViewById(ViewIds.secure_wifi_settings_aoid_parent).setVisibility(View.GONE);
        }
    }

    /**
     * Prompts for the notification permission, then for location when shouldPromptPermission
     * reports it missing.
     */
    public void requestPermissions() {
        PermissionsHelper.promptPostNotificationPermission(this, preferences);
        requestLocationPermission();
    }

    /**
     * Offers a retry after a timed-out purchase. Retry calls launchPurchase with this dialog,
     * which is dismissed once the purchase restarts; Cancel reports a cancelled purchase.
     */
    public void showPurchaseTimeoutDialog(final License license) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogTitleView = inflater.inflate(LayoutRes.dialog_title, null);
        View alertDialogTwoButton = inflater.inflate(LayoutRes.two_button_dialog, null);
        ((TextView) alertDialogTwoButton.findViewById(ViewIds.dialog_description))
                .setText(Html.fromHtml(getResources().getString(StringResources.purchase_timeout)));
        Button retryButton = (Button) alertDialogTwoButton.findViewById(ViewIds.button1);
        retryButton.setText(getResources().getString(StringResources.retry_button));
        Button cancelButton = (Button) alertDialogTwoButton.findViewById(ViewIds.button2);
        cancelButton.setText(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.promptButtonCancel.name()));
        final AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, StyleRes.myDialog)).setView(alertDialogTwoButton)
                .setCustomTitle(dialogTitleView).show();
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchPurchase(license, dialog);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analytics.onUnableToValidate("ValroVoSettings", "9 - SMF, user cancelled purchase of " +
                        license.getLicenseId() + "-" + analyticsFlowTag, null, -1L);
                dialog.dismiss();
            }
        });
    }

    /**
     * Records the master switch choice. Off sets SWF_TEMPORARILY_DISABLED_FOR_SSID. When
     * PROTECT_SECURE_WIFIS is set and Wi-Fi is connected, the current network name also gets its
     * protection flag: off disables it for getDisableDuration, on clears any temporary disable.
     */
    public final void updateSwfProtection(boolean checked) {

        if (checked == false) {
            // SWF was toggled off by the user
            preferences.setBooleanValue(SettingKey.SWF_TEMPORARILY_DISABLED_FOR_SSID, true);
        }

        if (preferences.getBooleanValue(SettingKey.PROTECT_SECURE_WIFIS)
                && clientInfoProvider.getCurrentTypeInfo().getType().equals(ConnectionType.WIFI)
                && clientInfoProvider.getCurrentTypeInfo().isConnected()) {
            final WifiProtectionManager wifiProtection = this.wifiProtection;
            wifiProtection.setSsidProtection(wifiProtection.getSettings(), clientInfoProvider.getCurrentTypeInfo().name,
                    checked);
            if (!checked) {
                wifiProtection.disableForSsid(wifiProtection.getSettings(),
                        clientInfoProvider.getCurrentTypeInfo().name,
                        this.wifiProtection.getDisableDuration());
            } else {
                wifiProtection.resetTemporaryDisable(wifiProtection.getSettings());
            }
        }

    }

    /**
     * shouldPromptPermission(true) is true exactly when location permission is missing; the
     * fine-location flow then starts unless a permission flow is already running.
     */
    public void requestLocationPermission() {
        if (shouldPromptPermission(true)) {
            logger.warn("prompt for location permission");
            handlePermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }
    public LinearLayout optionsLayout;
    public View headerView;
    public TextView statusText;

    public Button buyButtonG;
    public Button buyButtonN1;
    public Button buyButtonO1;
    public Button buyButtonP1;
    public Button buyButtonQ1;
    public Button buyButtonR1;
    public Button buyButtonT1;
    public Button buyButtonU1;
    public Button buyButtonV1;
    public Button buyButtonW1;
    public Button buyButtonX1;
    public Button buyButtonZ1;
    public Button cancelButtonA;
    public Button buyButtonD;
    public Button buyButtonE;
    public Button buyButtonF;
    public Button buyButtonH;
    public Button buyButtonI;
    public Button buyButtonJ;
    public Button buyButtonK;
    public Button buyButtonN;
    public Button buyButtonO;
    public Button buyButtonP;
    public Button buyButtonQ;
    public Button buyButtonR;
    public Button buyButtonS;
    public Button buyButtonT;
    public Button buyButtonU;
    public Button buyButtonV;
    public Button buyButtonW;
    public Button buyButtonY;

    /**
     * Passed to ServiceManager.enableOnLicenseChange after a successful purchase.
     */
    @Inject public ProtectionService protectionService;

    @Inject public StoreManager storeManager;

    @Inject public DaoRegistry daoRegistry;

    /**
     * Passed to each LicenseLoadTask as its settings DAO.
     */
    @Inject public SettingsDaoProvider connectionRepository;

    /**
     * Passed to each LicenseLoadTask as its connectivity checker.
     */
    @Inject public CacheManager cacheManager;

    /**
     * After a successful purchase its current SSID gets auto-secure turned on.
     */
    @Inject public AgentSettings agentSettings;
    public boolean readPhoneStateDialogShown = false;
    /**
     * Branding colours from the global config, assigned in onCreate. Switch, button, toggle and
     * dialog tinting all read it.
     */
    public BrandingConfig brandingConfig2;

    /**
     * Explains why the phone permission is needed, closing the loading dialog first. OK opens the
     * app's system settings when the permission was marked never-ask, and otherwise starts the
     * request flow. Cancel, when allowed, reruns onResume; otherwise the dialog cannot be
     * dismissed. The prompt time is stored.
     */
    public void showReadPhoneStateDialog(){
        logger.warn("Q: launchReadPhoneStateSettingsDialog");
        readPhoneStateDialogShown = true;
        dismissLoadingDialog();
        getHostContext();
        final AlertDialog.Builder readPhoneStateDialog = new AlertDialog.Builder(this);
        final String token = PermissionsHelper.getPhoneNumberPermission();
        String title = LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.permissionReadPhoneDialogTitle.name());
        String body = LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.permissionReadPhoneDialogBody.name());

        // Configured text wins. A blank title or body falls back to built-in strings, with the
        // body formatted with the app label.
        if (StringUtils.isBlank(title)) title = getString(StringResources.permission_dialog_title);
        if (StringUtils.isBlank(body)) {
            final String bodyFormat = getString(StringResources.rps_permission_dialog_text);
            getHostContext();
            body = String.format(bodyFormat, AppBootstrap.getAppLabel(this));
        }

        readPhoneStateDialog.setMessage(Html.fromHtml(body))
                .setTitle(title)
                .setPositiveButton(StringResources.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (PermissionUtils.isNeverAskPermission(Manifest.permission.READ_PHONE_STATE, preferences)) {
                            logger.warn("smf: showSettings page for RPS");
                            final Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            final Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        } else {
                            // connectedFlag is cleared first because handlePermissions2 returns
                            // early while it is set.
                            accessSetConnectedFlag(ValroVoSettings.this,false);

                            handlePermissions2(token);
                        }
                        dialog.cancel();
                    }
                });

        if(MoboConfigInstance.get().getGlobal().getSwfUiConfig().isReadPhoneStatePromptCancellable()) {
            readPhoneStateDialog.setNegativeButton(StringResources.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    logger.warn("user cancel RPS request dialog");
                    // Calls onResume directly to redo the resume work, such as deciding whether to
                    // load licenses, without the permission.
                    ValroVoSettings.this.onResume();
                }
            });
        } else {
            readPhoneStateDialog.setCancelable(false);
        }


        // Posted to the UI thread so this method can be called from loader or billing callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                readPhoneStateDialog.create().show();
            }
        });

        // Stores the prompt time; setLongIfChanged writes only when the value differs.
        preferences.setLongIfChanged(SettingKey.READ_PHONE_STATE_PERMISSION_PROMPT_MILLS, System.currentTimeMillis());
    }

    /**
     * Runs after onCreate has bound the buttons; onResume and the disable-dev-mode button call it.
     * Every listed button must be non-null.
     */
    public final void updateButtonVisibility() {

        final int setBtnVisibility;

        if (preferences.isDeveloperModeUnlocked()){
            setBtnVisibility = View.VISIBLE;
        } else {
            setBtnVisibility = View.GONE;
        }
        // The developer buttons that onCreate binds are shown only in developer mode.
        Button[] devButtons = {deleteProductsLicensesButton, changeMmcAddressButton, setBitrateButton,
                expireLicensesAtTime, updateExpirationToPastButton, forceGetLicenses, forceUpdateLicenses,
                loggingLevelButton, modifyMMCIntervalButton, showAddSecurity, verifyLicenseState,
                switchMMCPurchaseReporting, simulateValidationErrorButton, disableDevModeButton,
                modifyBillingIntervalButton, addLicenseToResubscribeButton, resetClientButton,
                overrideGracePeriodButton, copyDownloadedYmlButton, capturePacketsButton, promptTestingButton,
                testUrl, overrideUpdateCheckIntervalButton, overrideUpgradeRemindersButton,
                overrideGenericRemindersButton, activateAllLicensesButton, changeBondSettingsButton,
                changeDcpSettingsButton, testOtherSocStatus, testInactiveAgentStatusButton,
                simulateGetFeatureFailure, simulateGetFeatureEmptyButton, simulateGetSubscriberFailureButton,
                simulateGetSubscriberExceptionButton, simluateGetSubscriberDatTokenExpiredOnce,
                simulateSubscriptionPeriodButton, setBillingMsisdn};
        for (Button devButton : devButtons) {
            devButton.setVisibility(setBtnVisibility);
        }

        // maybeShowRatingPrompt acts only when the developer buttons are being shown.
        maybeShowRatingPrompt(setBtnVisibility == View.VISIBLE);
    }

    /**
     * Reads licenses from the local database and, when there are any, picks the preferred product
     * from the cached products, updating product. Any exception is logged and gives null, so
     * callers must handle null as well as an empty list.
     */
    public List<License>loadLicensesFromDB2(){
        logger.debug("loadLicensesFromDB()");
        final long startMs = System.currentTimeMillis();
        List<License> licenses = null;
        try {
            licenses = licenseManager.getLicensesFromDatabase();

            if (licenses != null && licenses.size() > 0) {
                ProductLookup productLookup = new ProductLookup(licenseManager.getCachedProducts());
                product = productLookup.findPreferredProduct();
            }
        } catch(Exception ex){
            logger.warn("could not retrieve licenses from db ", ex);
        }
        logger.debug("loadLicensesFromDB elapsedTime(ms)={}", (System.currentTimeMillis() - startMs));
        return licenses;
    }

    /**
     * Shows the bond and optimize rows only when their features are licensed, syncs each switch
     * with the stored state, and attaches a confirming listener. Each listener's apply step calls
     * setupFeatureSwitches again, so the switches are rebuilt from storage after every change.
     */
    public final void setupFeatureSwitches(){

        {
            Switch s;
            final View bondFeatureLayout = detailsPanel.findViewById(ViewIds.bond_feature_switch_layout);
            if ((LicenseUtils.isFeatureEnabled(preferences, Feature.BOND))) {
                bondFeatureLayout.setVisibility(View.VISIBLE);
                s = detailsPanel.findViewById(ViewIds.bond_feature_switch);
                bondSwitch = s;
                applySwitchBranding(s);

                // The listener is removed before setChecked so that syncing the switch does not
                // trigger a confirmation.
                s.setOnCheckedChangeListener(null);
                s.setChecked(bondOptimizePrefs.isBondActive());

                s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    private void applyBondChange(Boolean isChecked) {
                        bondOptimizePrefs.setBondEnabledWithFilter(isChecked, null);
                        setupFeatureSwitches();
                    }

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Turning bond on applies true at once. Turning it off asks first: Yes
                        // applies false, No re-checks the switch with its listener detached and
                        // applies true.
                        confirmFeatureSwitch(ValroVoSettings.accessGetBondSwitch(ValroVoSettings.this),
                                this,
                                LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.disableBondDialogTitle.name()),
                                LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.disableBondDialogText.name()),
                                isChecked, (SimpleCallbackAPI<Boolean>) (Boolean isNowChecked) -> applyBondChange(isNowChecked));
                    }
                });
            } else {
                bondFeatureLayout.setVisibility(View.GONE);
            }
        }
        {
            final View optimizeFeatureLayout = detailsPanel.findViewById(ViewIds.optimize_feature_switch_layout);
            if ((LicenseUtils.isFeatureEnabled(preferences, Feature.OPTIMIZE))) {
                optimizeFeatureLayout.setVisibility(View.VISIBLE);
                autoSwitch = detailsPanel.findViewById(ViewIds.optimize_feature_switch);
                applySwitchBranding(autoSwitch);
                // Detached before setChecked for the same reason as the bond switch.
                autoSwitch.setOnCheckedChangeListener(null);
                boolean oc = bondOptimizePrefs.isOptimizeActive();
                autoSwitch.setChecked(oc);
                autoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    private void applyOptimizeChange(Boolean isChecked) {
                        bondOptimizePrefs.setOptimizeEnabled(isChecked);
                        setupFeatureSwitches();
                    }

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Same confirm-then-apply flow as bond, using the optimize disable title
                        // and body.
                        confirmFeatureSwitch(accessGetAutoSwitch(ValroVoSettings.this),
                                this,
                                getString(StringResources.optimize_feature_disable_title), getString(StringResources.optimize_feature_disable_body),
                                isChecked, (SimpleCallbackAPI<Boolean>) (Boolean isNowChecked) -> applyOptimizeChange(isNowChecked));
                    }
                });
            } else {
                optimizeFeatureLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Writes SettingsProvider.ZERO_TIME into LAST_LICENSE_CHECK_TIME; the MMC address picker calls
     * it before storing a new address.
     */
    public void recordLicenseCheckTime() {
        preferences.setLongIfChanged(SettingKey.LAST_LICENSE_CHECK_TIME, SettingsProvider.ZERO_TIME.getTimeMillis());
    }

    /**
     * Fetches licenses from the server and updates product from the cached products.
     * licenseManager gets a callback that starts the phone-number permission flow when needed.
     * Exceptions are logged and give null; activity must already be set, since it is cast to
     * ServiceValidationListener.
     */
    public final List<License> loadLicensesFromServer2() {
        logger.debug("loadLicensesFromServer()");

        List<License> licenses = null;
        try {
            final Runnable doHandlePermissions = new Runnable() {
                @Override
                public void run() {
                    final String permToken = PermissionsHelper.getPhoneNumberPermission();
                    logger.warn("doHandlePermissions: {}", permToken);
                    ValroVoSettings.this.handlePermissions(permToken);
                }
            };

            logger.warn("Smf upgrade: swfsettings getlic from server");
            licenses = licenseManager.getLicensesFromServer(doHandlePermissions, true, (ServiceValidationListener) ValroVoSettings.this.activity);

            if (licenseManager.getCachedProducts() != null) {
                ProductLookup productLookup = new ProductLookup(licenseManager.getCachedProducts());
                product = productLookup.findPreferredProduct();
            }
        } catch (Exception ex) {
            logLicenseError(ex);
        }
        return licenses;
    }

    /**
     * true shows the subscription UI (report spinner, report, manage-subscription section,
     * more-info description) and hides the session stats and the purchase list; false does the
     * reverse. The two description views may be absent from the layout and are null-checked; the
     * others must exist.
     */
    public void updateLicensesVisibility(boolean visibile) {
        logger.warn("updateLicensesVisibility: {}", visibile);
        final View reportSpinnerParent = findViewById(ViewIds.protection_report_spinner_parent);
        final View reportParent = findViewById(ViewIds.protection_report_parent);
        final View sessionStatsLayout = findViewById(ViewIds.wifi_session_stats);
        final View licensesLayout = findViewById(ViewIds.license_list);
        final View wifiDescriptionNoSub = findViewById(ViewIds.wifi_description_nosub);
        final View wifiDescriptionMoreInfo = findViewById(ViewIds.wifi_description_moreinfo);

        if (visibile) {
            if (wifiDescriptionNoSub != null) wifiDescriptionNoSub.setVisibility(View.GONE);
            if (wifiDescriptionMoreInfo != null)  wifiDescriptionMoreInfo.setVisibility(View.VISIBLE);
            reportSpinnerParent.setVisibility(View.VISIBLE);
            reportParent.setVisibility(View.VISIBLE);
            licenseLayout.setVisibility(View.VISIBLE);
            sessionStatsLayout.setVisibility(View.GONE);
            licensesLayout.setVisibility(View.GONE);
        } else {
            if (wifiDescriptionNoSub != null) wifiDescriptionNoSub.setVisibility(View.VISIBLE);
            // The more-info description is hidden on this path only while hasActiveSubscription
            // returns false.
            if (wifiDescriptionMoreInfo != null && !hasActiveSubscription()) wifiDescriptionMoreInfo.setVisibility(View.GONE);
            reportSpinnerParent.setVisibility(View.GONE);
            reportParent.setVisibility(View.GONE);
            licenseLayout.setVisibility(View.GONE);
            sessionStatsLayout.setVisibility(View.VISIBLE);
            licensesLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles a purchase result. OK and already-owned both count as success: protection is
     * re-enabled, auto-secure is set for the current network, a used trial is recorded, secure and
     * WIFI_PRIVACY are turned on, and the licenses are shown unless the activity should finish. A
     * user cancel only reports analytics; other results show a toast or a dialog.
     */
    @Override
    public void onPurchaseFinished(BillingResponse responseCode, List<License> licenses) {
        logger.warn("onPurchaseFinished() - response={} licenses size: {}", responseCode.name(), (licenses != null) ? licenses.size() : 0);
        purchaseInProgress = false;
        SimpleDialogConfig config = null;
        dismissLoadingDialog();

        String message = responseCode.getMessage();

        if (responseCode == BillingResponse.BILLING_RESPONSE_RESULT_OK || responseCode == BillingResponse.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
            getHostContext();
            ServiceManager.enableOnLicenseChange(preferences, this, protectionService);
            logger.warn("onPurchaseFinished() -response: {}", responseCode.name());
            agentSettings.setAutoSecure(agentSettings.getCurrentSsid(), clientInfoProvider.getCurrentTypeInfo().name, true);

            if (licenses != null) {
                for (License license : licenses) {
                    if (license.getLicenseType() == LicenseType.SUBSCRIPTION) {
                        // A successful SUBSCRIPTION purchase with a trial period marks the free
                        // trial as used, so addLicenses no longer offers the free-trial button
                        // text.
                        if (license.getTrialPeriodMs() > 0) {
                            preferences.setBooleanValue(SettingKey.HAS_USED_FREE_TRIAL, true);
                        }
                    }
                }
            }

            String dialogText = getResources().getString(StringResources.secure_wifi_protection);
            ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // The success text names the SSID only on a connected, unmetered Wi-Fi; otherwise the
            // generic success text is used. WifiInfo.getSSID may return the name wrapped in
            // quotes.
            if (networkInfo != null && ConnectivityManager.TYPE_WIFI == networkInfo.getType() && networkInfo.isConnected()
                    && !connectivityManager.isActiveNetworkMetered()) {
                WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifiManager.getConnectionInfo();
                dialogText += info.getSSID();
            } else {
                dialogText = getResources().getString(StringResources.purchase_successful);
            }

            bondOptimizePrefs.setSecureEnabled(true);

            // A message in the response replaces the toast with a dialog built from that message.
            if (StringUtils.isBlank(message)) {
                showMessageDialog(dialogText);
            } else {
                config = createDialogConfig(message, getString(StringResources.ok));
            }

            preferences.setBooleanValue(SettingKey.WIFI_PRIVACY, true);

            // A screen opened with caller-supplied licenses closes after a purchase; otherwise the
            // returned list is shown.
            if (finishOnPurchase) {
                finish();
            } else {
                handleLicenses(licenses);
            }
        } else if (responseCode == BillingResponse.BILLING_RESPONSE_RESULT_USER_CANCELED) {
            final String eventFrom = "ValroVoSettings";
            final String eventTo = "09 \u2013 Boku payment panel \u2013 user cancelled";
            final String msg = null;
            final long startTime = -1L;
            analytics.onUnableToValidate(eventFrom, eventTo, msg, startTime);
            // Returning here skips the config dialog; the user cancel produces no message for the
            // user.
            return;
        } else if (responseCode == BillingResponse.BILLING_RESPONSE_RESULT_NO_FUNDS) {
            logger.error("error with purchase, no funds");
            if (StringUtils.isBlank(message)) {
                showMessageDialog(getResources().getString(StringResources.insufficient_funds_message));
            } else {
                config = createDialogConfig(message, getString(StringResources.ok));
            }
        } else {
            logger.error("error with purchase");

            if (StringUtils.isBlank(message)) {
                showMessageDialog(getResources().getString(StringResources.error_toast_message));
            } else {
                config = createDialogConfig(message, getString(StringResources.ok));
            }
        }

        // The config dialog is posted to the UI thread, so this callback also works when invoked
        // off it.
        if (config != null) {
            final SimpleDialogConfig _config = config;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showConfigDialog(_config);
                }
            });
        }
    }

    /**
     * Common way to show a builder dialog. It refuses with an assertion when the activity is
     * finishing, makes links in the message clickable, and tints the positive and negative button
     * text with the branded colour once the dialog is shown.
     */
    public void showAlertDialog(AlertDialog.Builder debugBuilder) {
        if (isFinishing()) {
            Asserts.assertWithMessage(false, "Can't launch dialog due to main activity no longer available");
            logger.error("UI finishing: can't configureAndShowAlertDialog");
            return;
        }

        final AlertDialog dialog = debugBuilder.create();

        TextView view = (TextView) dialog.findViewById(android.R.id.message);
        // The message view may not exist yet on a dialog that has been created but not shown,
        // hence the null check.
        if (view != null) {
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }

        final String textColorHex = brandingConfig2.getAlertDialogButtonTextColorHex();
        if (!StringUtils.isBlank(textColorHex)) {
            // Buttons exist only after the dialog is shown, so the tint is applied in the show
            // listener.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor(textColorHex));
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor(textColorHex));
                }
            });
        }

        dialog.show();
    }

   /**
    * Runs after autoSecureOptionsSwitch changes. Unchecked asks before switching to manual mode:
    * OK turns auto protection off and rebuilds the feature switches, Cancel re-checks the switch.
    * Checked turns auto protection back on and refreshes the master switch.
    */
   public final void confirmAutoSecureDisable() {
       if(!autoSecureOptionsSwitch.isChecked()){
           String title = getResources().getString(StringResources.auto_secure_disable_title);
           String message = getResources().getString(StringResources.auto_secure_disable_description);
           String ok = getResources().getString(StringResources.auto_secure_disable_ok);
           String cancel = getResources().getString(StringResources.auto_secure_disable_cancel);

           final AlertDialog.Builder settingsDialog = new AlertDialog.Builder(this);
           settingsDialog.setMessage(message).setTitle(title)
                   .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int whichButton) {
                           autoSecureOptionsSwitch.setChecked(false);
                           autoSecurePrefs.setAutoProtection(false);
                           setupFeatureSwitches();
                       }
                   })
                   .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int whichButton) {
                           // setChecked(true) changes the switch state, so the switch listener
                           // runs this method again and its checked branch re-enables auto
                           // protection.
                           autoSecureOptionsSwitch.setChecked(true);
                       }
                   });

           logger.warn("show disable auto secure dialog");
           showAlertDialog(settingsDialog);
       } else {
           autoSecureOptionsSwitch.setChecked(true);
           autoSecurePrefs.setAutoProtection(true);
           enableAutoSecure();
       }
    }

    /**
     * Only a real change restarts the statistics task: the old task is cancelled and a new one
     * runs with the new range. licenseLoadTask must exist, which onResume ensures. The spinner's
     * first callback after layout reports LAST_30_DAYS, which is already set, so it does nothing.
     */
    public final void setStatsPeriod(final HistoryRange range) {
        if (this.historyRange != range) {
            this.historyRange = range;
            licenseLoadTask.cancel(true);
            this.licenseLoadTask = null;
            this.licenseLoadTask = new LicenseLoadTask(this, logger, preferences, cacheDatabase, networkClient, connectionRepository, isAllTimeRange(), cacheManager);
            licenseLoadTask.execute();
        }
    }

    /**
     * When the developer buttons are visible and bond is enabled, asks licenseRefresher for the
     * overlay permission.
     */
    public final void maybeShowRatingPrompt(final boolean buttonsVisible) {
        if (buttonsVisible) {
            if (FeatureManager.isBondEnabled(preferences)) {
                licenseRefresher.requestOverlayPermission(this);
            }
        }
    }

    /**
     * Writes the switch's current state into AUTOUPDATE_ENABLED.
     */
    public final void saveAutoUpdateSetting() {
        preferences.setBooleanValue(SettingKey.AUTOUPDATE_ENABLED, this.autoUpdateOptionsSwitch.isChecked());
    }

    /**
     * Fills the sessions summary, sets the circle count for the selected tab, and refreshes the
     * tooltips. includeExpired receives the all-time flag from its callers.
     */
    public final void updateConnectionStats(final boolean includeExpired) {

        final TextView connectionView = (TextView) ValroVoSettings.this.findViewById(ViewIds.secure_wifi_settings_number_of_connections_text);

        // The summary always ends with the in_last_30_days label, whichever range is selected.
        connectionView.setText(String.format("%s %s", UIHelper.getWifiSessionsSummary(preferences), getString(StringResources.in_last_30_days)));



        // Tab 0 shows protected sessions; any other tab shows accelerated sessions.
        if (this.selectedIndex == 0) {
            connectionsText.setText(UIHelper.getProtectedWifiSessions(includeExpired));
        } else {
            connectionsText.setText(UIHelper.getTotalWifiSessionsAccelerated(includeExpired));
        }
        ValroVoSettings.this.refreshStats();
    }

    /**
     * Builds the loader observable once. Each run creates licenseManager if needed, sends the
     * database licenses, then sends server licenses when the database gave none or
     * shouldLoadFromServer is set, and completes. For example, three cached licenses with the flag
     * false send one list; an empty database sends an empty list, then the server's.
     */
    public final void createLicenseLoaderObservable() {
        if (licenseLoader == null){
            logger.warn("createLicenseLoaderObservable - lastActivityTransition={} shouldLoadFromServer: {}", lastActivityTransition, shouldLoadFromServer);
            licenseLoader = Observable.create(new ObservableOnSubscribe<List<License>>() {
                @Override
                public void subscribe(final ObservableEmitter<List<License>> emitter)  throws Exception{
                    try {
                        if (licenseManager == null) {
                            licenseManager = createBillingClient();
                        }
                        logger.warn("loading from db");
                        List<License> licenses = loadLicensesFromDB2();

                        // A null database result sends nothing, while an empty list is still sent.
                        if (licenses != null) {
                            logger.warn("licenses from db: {}", licenses.size());
                            emitter.onNext(licenses);
                        }

                        // The server is skipped only when the database returned at least one
                        // license and no server load was requested.
                        if (licenses != null && !licenses.isEmpty() && !shouldLoadFromServer) {
                            logger.warn("licenseLoaderObservable - lastActivityTransition={} do not load from server", ValroVoSettings.accessGetLastActivityTransition(ValroVoSettings.this));
                        } else {
                            logger.warn("smf: licenseLoaderObservable - lastActivityTransition={}, loading from server", ValroVoSettings.accessGetLastActivityTransition(ValroVoSettings.this));
                            List<License> serverLicenses = loadLicensesFromServer2();
                            if (serverLicenses != null) {
                                logger.warn("licenseLoaderObservable - licenses from server: {}", serverLicenses.size());
                                emitter.onNext(serverLicenses);
                            }
                        }
                        logger.debug("licenseLoaderObservable - e.onComplete()");
                        emitter.onComplete();
                    }catch (Exception ex){
                        // Any exception in the load becomes onError, where SMF errors, timeouts
                        // and other failures are handled separately.
                        emitter.onError(ex);
                    }
                }
            });

        }
    }
    /**
     * The more-info panel; onCreate sets it to moreInfoView, and toggleAoidSection shows or hides
     * it.
     */
    public View aoidExpandedView;
    public LinearLayout cardLayoutN;
    /**
     * Used only as the start time in the dismissSwitchUpdateDialog log message.
     */
    public long lastUpdateTime = 0L;

    /**
     * Called with the enable_secure_wifi extra. true clears the per-SSID disable and the
     * VPN-cancelled flag and turns secure on; false does nothing.
     */
    public void clearSwfSuppression(boolean enabled) {
        if (enabled) {
            preferences.setBooleanValue(SettingKey.SWF_TEMPORARILY_DISABLED_FOR_SSID, false);
            bondOptimizePrefs.setSecureEnabled(true);
            preferences.setBooleanValue(SettingKey.VPN_USER_CANCELLED, false);
        }
    }

    /**
     * Fills every statistic for the current range. The performance increase is shown with one
     * decimal and a percent sign in the default locale, so 12.345 becomes 12.3%, or 12,3% where a
     * decimal comma is used.
     */
    public final void updateStats() {
        boolean allTime = isAllTimeRange();
        updateConnectionStats(allTime);
        ((TextView) findViewById(R.id.data_stat)).setText(UIHelper.getWifiBytesProtected(allTime));
        ((TextView) findViewById(R.id.websites_stat)).setText(String.valueOf(UIHelper.getWebsitesProtected(allTime)));
        ((TextView) findViewById(R.id.apps_stat)).setText(String.valueOf(UIHelper.getAppsProtected(allTime)));
        TextView cellularDataView = (TextView) findViewById(R.id.cellular_data_used_stat);
        TextView performanceView = (TextView) findViewById(R.id.txt_bond_performance_increase);
        double performanceIncrease;
        if (allTime) {
            cellularDataView.setText(UIHelper.getBoostedBytesAllTimeText());
            performanceIncrease = UIHelper.getBoostedPerformanceIncreaseAllTime();
        } else {
            cellularDataView.setText(UIHelper.getBoostedBytesLastPeriodText());
            performanceIncrease = UIHelper.getBoostedPerformanceIncrease();
        }
        performanceView.setText(String.format(Locale.getDefault(), "%.1f%%", performanceIncrease));
    }

    /**
     * Only logs.
     */
    @Override
    public void onFinished() {
        logger.warn("ValroVoSettings clientProvider sync issue detected: {}");
    }

    /**
     * Dismisses and forgets the loading dialog under dialogLock. The field is cleared even when no
     * dialog exists, so the next showLoadingDialog builds a new one.
     */
    public void dismissLoadingDialog() {
        synchronized (dialogLock) {
            if (loadingDialog != null) {
                logger.warn("launchLoadingDialog dismissed elapsedTime(ms)={} isShowing={}", System.currentTimeMillis() - startTime, loadingDialog.isShowing());
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }

    /**
     * Re-enabling (renabling true) calls back true at once. Disabling asks first: Yes calls back
     * false; No puts the switch back on with its listener detached, so the change does not
     * re-enter the listener, then calls back true.
     */
    public final void confirmFeatureSwitch(final Switch featureSwitch, final CompoundButton.OnCheckedChangeListener checkedChangeListener, String title, String message, boolean renabling, SimpleCallbackAPI<Boolean> callback) {
        if (renabling) {
            callback.callback(true);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(getString(android.R.string.yes),
                            (dialog, which) -> callback.callback(false))
                    .setNegativeButton(getString(android.R.string.no),
                            (dialog, which) -> {
                                featureSwitch.setOnCheckedChangeListener(null);
                                featureSwitch.setChecked(true);
                                featureSwitch.setOnCheckedChangeListener(checkedChangeListener);
                                callback.callback(true);
                            });
            logger.warn("show featureSwitch dialog: {}", title);
            showAlertDialog(builder);
        }
    }

    /**
     * Stores the tab, shows the tab toggle and the bonded statistics only when BOND is licensed,
     * tinted from branding, then refreshes the counts for the current range.
     */
    public final void applySelectedIndex(int index) {
        selectedIndex = index;

        if (LicenseUtils.isFeatureEnabled(preferences, Feature.BOND)) {
            BrandingConfig brandingConfig = MoboConfigInstance.get().getGlobal().getBrandingConfig();
            findViewById(R.id.stats_toggle_view).setVisibility(View.VISIBLE);
            findViewById(R.id.stats_bonded_view).setVisibility(View.VISIBLE);
            applyToggleColors(brandingConfig.getToggleActiveBackgroundColorHex(), brandingConfig.getToggleActiveTextColorHex(),
                    brandingConfig.getToggleInactiveBackgroundColorHex(), brandingConfig.getToggleInactiveTextColorHex());
        } else {
            findViewById(R.id.stats_toggle_view).setVisibility(View.GONE);
            findViewById(R.id.stats_bonded_view).setVisibility(View.GONE);

        }
        updateConnectionStats(isAllTimeRange());
    }

    /**
     * Dismisses confirmDialog if it is showing and clears it, under stateLock, so the next dialog
     * starts fresh.
     */
    public final void dismissSwitchUpdateDialog() {
        synchronized (stateLock) {
            if (confirmDialog != null && confirmDialog.isShowing()) {
                logger.warn("switchUpdateDialog dismissed elapsedTime(ms)={}", System.currentTimeMillis() - lastUpdateTime);
                confirmDialog.dismiss();
            }
            confirmDialog = null;
        }
    }

    /**
     * A timeout matters only when no licenses are shown. The load error dialog is then posted to
     * the UI thread unless a client exception is being handled; otherwise the timeout is only
     * logged.
     */
    public void onLicenseLoadTimeout() {
        if (licenses == null || licenses.size() == 0) {
            if (!handlingClientException) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        launchLicenseLoadErrorDialog();
                    }
                });
            } else {
                logger.warn("LicenseLoader timed out, but handlingClientException: {} or has license", handlingClientException);
            }
        } else {
            logger.warn("LicenseLoader timed out, but handlingClientException: {} or has license", handlingClientException);
        }
    }

    /**
     * Gives the whole toggle the inactive background, then gives the selected tab the active
     * background and text colour and clears the other tab's background. An index other than 0 or 1
     * leaves both tabs inactive and both overlays hidden.
     */
    public final void applyToggleColors(String activeBg, String activeText, String inactiveBg, String inactiveText) {
        setTintedBackground(findViewById(R.id.stats_toggle_view), R.drawable.toggle_both_background, inactiveBg);
        View protectedOv = findViewById(R.id.stats_protected_view);
        View bondedOv = findViewById(R.id.stats_bonded_view);

        if (selectedIndex == 0) {
            protectedOv.setVisibility(View.VISIBLE);
            circleStatLabel.setText(R.string.hotspots_protected);
            setTintedBackground(countText, R.drawable.toggle_active_background, activeBg);
            countText.setTextColor(Color.parseColor(activeText));
        } else {
            protectedOv.setVisibility(View.GONE);
            countText.setBackgroundDrawable(null);
            countText.setTextColor(Color.parseColor(inactiveText));
        }

        if (selectedIndex == 1) {
            bondedOv.setVisibility(View.VISIBLE);
            circleStatLabel.setText(R.string.wifi_sessions_enhanced);
            setTintedBackground(titleText, R.drawable.toggle_active_background, activeBg);
            titleText.setTextColor(Color.parseColor(activeText));
        } else {
            bondedOv.setVisibility(View.GONE);
            titleText.setBackgroundDrawable(null);
            titleText.setTextColor(Color.parseColor(inactiveText));
        }
    }

    /**
     * Disposes the running subscription and closes the loading dialog. activeTask stays set, and
     * because it is disposed the next subscribeOnLicenseLoader can start.
     */
    public final void disposeLicenseLoader() {
        if (activeTask != null) {
            logger.warn("licenseLoaderDisposible dispose");
            activeTask.dispose();
            dismissLoadingDialog();
        }
    }

    /**
     * Flips the manage-subscription section and moves focus to its description when it opens.
     */
    public final void toggleManageSubscription() {
        loadingFlag = !loadingFlag;
        if (!loadingFlag) {
            headerImage.setImageResource(R.drawable.ic_action_expand);
            manageSubscriptionExpandedView.setVisibility(View.GONE);
        } else {
            headerImage.setImageResource(R.drawable.ic_action_collapse);
            manageSubscriptionExpandedView.setVisibility(View.VISIBLE);
            findViewById(R.id.manage_subscription_description).requestFocus();
        }
    }

    /**
     * Posts handlePermissions2 to the UI thread unless a permission flow is already running.
     */
    public void handlePermissions(final String permission) {
        if (connectedFlag) {
            logger.warn("Already handling permissions");
            return;
        }

        logger.warn("doHandlePermissions");
        runOnUiThread(new Runnable() {
            public void run() {
                handlePermissions2(permission);
            }
        });
    }

    /**
     * Expanding refreshes the AOID view, the tabs, the CCPA entry when configured, the statistics
     * and the license list; collapsing only hides the panel.
     */
    public final void toggleAoidSection() {
        busy = !busy;
        if (!busy) {
            iconImage.setImageResource(R.drawable.ic_action_expand);
            aoidExpandedView.setVisibility(View.GONE);
        } else {
            iconImage.setImageResource(R.drawable.ic_action_collapse);
            aoidExpandedView.setVisibility(View.VISIBLE);
            updateAoidView();

            applySelectedIndex(selectedIndex);
            if (swfUiConfig.isDisplayCcpa()) {
                showCcpaRequest();
            }
            updateStats();
            // reloadUI rebuilds the license list and may show the welcome or user-messaging
            // dialogs again.
            reloadUI();
            findViewById(R.id.aoid_view_aoid).requestFocus();
        }
    }

    /**
     * Reveals the CCPA row and attaches its dialog once; while the row is already visible this
     * does nothing.
     */
    public void showCcpaRequest() {
        View ccpaLayout = aoidExpandedView.findViewById(R.id.ccpa_layout);
        TextView ccpaLabel = (TextView) aoidExpandedView.findViewById(R.id.ccpa_label);
        if (ccpaLayout.getVisibility() != View.VISIBLE) {
            logger.warn("activate ccpa request view");
            ccpaLayout.setVisibility(View.VISIBLE);
            ccpaLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    showCcpaDialog();
                }
            });
        }
    }

    /**
     * Refreshes the master switch from the current SWF status on the UI thread; many state changes
     * call it.
     */
    public final void enableAutoSecure() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                updateGlobalSwitch();
            }
        });

    }

    /**
     * Syncs the master switch and its status text with SwfStatusProvider and attaches the toggle
     * listener the first time. Because it calls setChecked itself, the listener ignores changes
     * made while the switch is not pressed.
     */
    public final void updateGlobalSwitch() {
        logger.warn("onSWFButtonChange");
        SwfStatusProvider statusProvider = productLoader;
        getHostContext();
        SwfStatusProvider.SwfStatus swfState = statusProvider.getSwfStatus(this);
        boolean swfStatusSecured = swfState.isSecured();
        String swfStatusMessage = swfState.getMessage();
        if (masterSwitch == null) {
            masterSwitch = (Switch) findViewById(R.id.secure_wifi_settings_switch);
            applySwitchBranding(masterSwitch);
        }
        if (checkedChangeListener == null) {
            checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

                // Callback of the optimize confirmation raised by a switch-off on cellular or
                // roaming. It stores the choice; true forces the master switch back on. The
                // feature switches are rebuilt in both cases.
                private void applyOptimizeChoice(Boolean selection) {
                    updateGlobalSwitch();
                    bondOptimizePrefs.setOptimizeEnabled(selection);
                    if (selection) {
                        accessGetMasterSwitch(ValroVoSettings.this).setChecked(true);
                        accessGetMasterSwitch(ValroVoSettings.this).invalidate();
                    }

                    setupFeatureSwitches();
                }

                @Override
                public void onCheckedChanged(CompoundButton btn, boolean checked) {
                    // Changes made while the switch is not pressed, such as the sync in
                    // updateGlobalSwitch, are ignored; a user press passes.
                    if (!btn.isPressed()) {
                        return;
                    }
                    ConnectionType ct = clientInfoProvider.getCurrentTypeInfo().getType();
                    String ssid = clientInfoProvider.getCurrentTypeInfo().name;
                    boolean encryptState = LicenseUtils.isFeatureEnabled(preferences, Feature.ENCRYPT);
                    String stateString = encryptState ? "PURCHASED" : "NOT PURCHASED";
                    // The switch is disabled while the change is handled and re-enabled at the end
                    // of this method, which returns before any dialog it opened is answered.
                    accessGetMasterSwitch(ValroVoSettings.this).setEnabled(false);
                    accessGetMasterSwitch(ValroVoSettings.this).invalidate();

                    logger.warn("toggle changed: " + checked);
                    if (!checked) {
                        // Suppression and the SSID update happen at once, before the user confirms
                        // the switch-off in the dialog.
                        productLoader.setSuppressed(true);
                        autoSecurePrefs.updateSsid(false);
                        analytics.onUnableToValidate("ValroVoSettings", "2.41 - SWF Screen - Toggle button OFF, " + ct.toString() + ", " + ssid + ", " + stateString, null, -1L);

                        // Turning off while optimizing on cellular or roaming asks about
                        // optimization instead of confirming the switch-off.
                        if (bondOptimizePrefs.isOptimizeActive() && ((ct == ConnectionType.CELLULAR) || (ct == ConnectionType.ROAMING))) {
                            confirmFeatureSwitch(accessGetAutoSwitch(ValroVoSettings.this), this, getString(R.string.optimize_feature_disable_title),
                                    getString(R.string.optimize_feature_disable_body), false, new SimpleCallbackAPI<Boolean>() {

                                        @Override
                                        public void callback(Boolean state) {
                                            applyOptimizeChoice(state);

                                        }
                                    });
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(btn.getContext());
                            // The confirmation names the product, so product must be set before
                            // the switch can be turned off this way.
                            builder.setMessage(String.format(getString(R.string.turn_off_confirmation), product.getProductName())).setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    logger.warn("turned off secure wifi via dialog");
                                    accessGetMasterSwitch(ValroVoSettings.this).setChecked(false);
                                    updateGlobalSwitch();
                                    updateSwfProtection(false);
                                    analyticsTracker.checkRestriction(Constants.ServiceEvent.SETTINGS_CHANGE);
                                }
                            });
                            builder.setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    accessGetMasterSwitch(ValroVoSettings.this).setChecked(true);
                                    accessGetMasterSwitch(ValroVoSettings.this).invalidate();
                                }
                            });
                            logger.warn("show global switch warning dialog");
                            showAlertDialog(builder);
                        }
                    } else {
                        // toggling on
                        AlertDialog.Builder builder;
                        analytics.onUnableToValidate("ValroVoSettings", "2.40 - SWF Screen - Toggle button ON, " + ct.toString() + ", " + ssid + ", " + stateString, null, -1L);

                        preferences.setBooleanValue(SettingKey.SWF_TEMPORARILY_DISABLED_FOR_SSID, false);

                        String appLabel = AppBootstrap.getAppLabel(ValroVoSettings.this);
                        String offNotPurchased = "";
                        // displayMessage: explain why the switch stays off; prompt: ask for location permission first
                        boolean displayMessage = false;
                        boolean prompt = false;
                        String dialogTitle = "";
                        // Turning on shows an explanation and keeps the switch off when the
                        // ENCRYPT feature is not licensed, a hotspot is active, another VPN is
                        // active, the connection is not Wi-Fi, or the last case below applies.
                        // Otherwise protection starts, after a location prompt when required.
                        if (!encryptState) {
                            offNotPurchased = getString(R.string.please_purchase_first);
                            displayMessage = true;
                        } else {
                            SwfStatusProvider theStatus = productLoader;
                            getHostContext();
                            SwfStatusProvider.SwfStatus state = theStatus.getSwfStatus(ValroVoSettings.this);
                            // The hotspot and other-VPN cases are recognised by comparing the
                            // status message with the configured status strings.
                            if (StringUtils.isEqual(state.getMessage(),
                                    LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.swfStatusDisabledHotspotOn.name()))) {
                                displayMessage = true;
                                dialogTitle = getString(R.string.hotspot_is_active_title);
                                offNotPurchased = licenseRefresher.resolveHost(getString(R.string.hotspot_is_active_body));

                            } else {
                                SwfStatusProvider otherStatus = productLoader;
                                getHostContext();
                                SwfStatusProvider.SwfStatus otherState = otherStatus.getSwfStatus(ValroVoSettings.this);
                                if (StringUtils.isEqual(otherState.getMessage(),
                                        LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.swfStatusDisabledOtherVPNOn.name()))) {
                                    displayMessage = true;
                                    dialogTitle = getString(R.string.other_vpn_active_dialog_title);
                                    offNotPurchased = licenseRefresher.resolveHost(getString(R.string.other_vpn_active_dialog_body));
                                } else if (ct != ConnectionType.WIFI) {
                                    // Asserts that optimize is not active while turning on away
                                    // from Wi-Fi.
                                    Asserts.assertCondition(!bondOptimizePrefs.isOptimizeActive());
                                    displayMessage = true;
                                    offNotPurchased = "<html><body><h2>Cellular is already secure</h2><p>" + appLabel + " will automatically turn on when you connect to Wi-Fi.</p>";
                                    if (MoboConfigInstance.get().getGlobal().getFeatureUI().isFeatureDisplayed(Feature.OPTIMIZE)) {
                                        offNotPurchased += "<p>To turn on Video Optimization, go to Options and change the setting.</p>";
                                    }

                                    offNotPurchased += "</body ></html >";
                                } else if (preferences.getBooleanValue(SettingKey.PROTECT_SECURE_WIFIS) || clientInfoProvider.getCurrentTypeInfo().isSecure() || autoSecurePrefs.isManualModeEnabled()) {
                                    if (autoSecurePrefs.isManualModeEnabled()) {

                                        // In manual mode, missing location permission sends the
                                        // turn-on through the permission prompt.
                                        if (ValroVoSettings.this.shouldPromptPermission(false)) {
                                            prompt = true;
                                            logger.warn("manual mode enabled, toggle turning on without location permission");
                                        } else {
                                            prompt = false;
                                        }
                                    } else {
                                        prompt = false;
                                    }
                                } else {
                                    offNotPurchased = "<html><body><h2>" + ssidPrefs.getCurrentSsid() + " is already secure</h2><p>" + appLabel + " will automatically turn on when you connect to an unsecured Wi-Fi.</p></body></html>";
                                    displayMessage = true;
                                }
                            }

                        }
                        // requestLocationPermission runs its callback right after starting the
                        // request, so protection is turned on without waiting for the user's
                        // answer.
                        if (prompt) {
                            logger.warn("prompt for location permission from global on");
                            requestLocationPermission(new SimpleCallbackAPI<Void>() {
                                @Override
                                public void callback(Void o) {
                                    updateGlobalSwitch();
                                    applyTurnOnState();
                                }
                            });
                        } else if (!displayMessage) {
                            // enabled
                            updateGlobalSwitch();
                            applyTurnOnState();
                        } else {
                            // The switch is unchecked before the explanation dialog appears, and
                            // OK unchecks it again.
                            accessGetMasterSwitch(ValroVoSettings.this).setChecked(false);

                            builder = new AlertDialog.Builder(btn.getContext());
                            builder.setMessage(Html.fromHtml(offNotPurchased)).setCancelable(false).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    accessGetMasterSwitch(ValroVoSettings.this).setChecked(false);
                                }
                            });
                            // A title is set only for the hotspot and other-VPN explanations.
                            if (!dialogTitle.isEmpty()) {
                                builder.setTitle(dialogTitle);
                            }
                            showAlertDialog(builder);
                        }
                    }
                    accessGetMasterSwitch(ValroVoSettings.this).setEnabled(true);
                    accessGetMasterSwitch(ValroVoSettings.this).invalidate();

                }
            };
            masterSwitch.setOnCheckedChangeListener(checkedChangeListener);
        }
        // The switch row is hidden when the config hides the main switch without a license and
        // LICENSE_ACTIVE is false. Otherwise the switch mirrors isSecured and the status message
        // is shown as HTML.
        final GlobalConfig global = MoboConfigInstance.get().getGlobal();
        bottomLayout = (LinearLayout) findViewById(R.id.secure_wifi_settings_switch_parent);
        if (global.getFeatureUI().isHideMainSwitchWithoutLicense() && !preferences.getBooleanValue(SettingKey.LICENSE_ACTIVE)) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            if (bottomLayout.getVisibility() != View.VISIBLE) {
                bottomLayout.setVisibility(View.VISIBLE);
            }
            masterSwitch.setChecked(swfStatusSecured);
            masterSwitch.invalidate();
            if (summaryText == null) {
                summaryText = (TextView) findViewById(R.id.secure_wifi_settings_switch_state);
            }

            summaryText.setText(Html.fromHtml(swfStatusMessage));
        }

    }

    public final void confirmWarningsDisable() {
        // When the warnings switch is off, a dialog asks for confirmation. Cancel turns the switch
        // back on and keeps retry enabled. When the switch is on, it is kept checked and retry
        // enabled is stored, as Cancel does.
        if (!warningOptionsSwitch.isChecked()) {
            AlertDialog.Builder builder;
            String txt = getResources().getString(R.string.auto_secure_disable_ok);
            String txt2 = getResources().getString(R.string.auto_secure_disable_cancel);
            builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.secure_wifi_warning_detailed).setTitle(R.string.secure_wifi_warning).setPositiveButton(txt, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    accessGetWarningOptionsSwitch(ValroVoSettings.this).setChecked(false);
                    accessGetWarningOptionsSwitch(ValroVoSettings.this).invalidate();
                    ssidPrefs.setWarnUnsecuredEnabled(false);

                }
            }).setNegativeButton(txt2, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // setChecked(true) changes the switch state, so the switch listener runs
                    // confirmWarningsDisable again and its checked branch stores the enabled
                    // setting.
                    accessGetWarningOptionsSwitch(ValroVoSettings.this).setChecked(true);
                    ssidPrefs.setWarnUnsecuredEnabled(true);

                }
            });
            logger.warn("show Secure Wi-Fi warnings dialog");
            showAlertDialog(builder);
        } else {
            warningOptionsSwitch.setChecked(true);
            ssidPrefs.setWarnUnsecuredEnabled(true);
        }
    }
    /**
     * Zeroed in onResume.
     */
    public int mode;

    /**
     * Closes any tooltip and sets the statistic circle to show the secure or bond tooltip for the
     * selected tab. An empty configured text leaves the circle's previous click listener in place.
     */
    public final void refreshStats() {
        ChromeAwareViewTooltip.ChromeAwareTooltipView currentTooltip = tooltipView;
        if (currentTooltip != null) {
            currentTooltip.close();
        }
        if (this.selectedIndex == 0) {
            String toolTipText = LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.statsSecureToolTipText.name());
            if (!toolTipText.isEmpty()) {
                String learnMore = getString(StringResources.learn_more);
                // The index is taken from the HTML-rendered plain text so it lines up with the
                // character positions of the Html.fromHtml result.
                int learnMoreIndexInText = Html.fromHtml(toolTipText).toString().indexOf(learnMore);
                SpannableStringBuilder sb;
                if (learnMoreIndexInText > 1) {
                    // The cast relies on Html.fromHtml returning a SpannableStringBuilder, which
                    // the platform implementation does.
                    sb = (SpannableStringBuilder) Html.fromHtml(toolTipText);
                    sb.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            analytics.onUnableToValidate("ValroVoSettings", "2.32 - SWF Screen - Secure Tool Tip", null, -1L);
                            showSecurityLevelTooltip(SecureBondMode.SECURE);
                        }
                    }, learnMoreIndexInText, learnMoreIndexInText + learnMore.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sb.toString();
                }
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ValroVoSettings settings = ValroVoSettings.this;
                        // The tooltip receives the configured text and fixed black and white
                        // colours; showTooltip runs it through resolveHost.
                        ValroVoSettings.accessShowTooltip(settings, settings.contentView, toolTipText, "#000000", "#FFFFFF");
                    }
                });
            }
        } else if (this.selectedIndex == 1) {
            String toolTipText = LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.statsBondToolTipText.name());
            if (!toolTipText.isEmpty()) {
                String learnMore = getString(StringResources.learn_more);
                int learnMoreIndexInText = Html.fromHtml(toolTipText).toString().indexOf(learnMore);
                SpannableStringBuilder sb;
                if (learnMoreIndexInText > 1) {
                    sb = (SpannableStringBuilder) Html.fromHtml(toolTipText);
                    sb.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            analytics.onUnableToValidate("ValroVoSettings", "2.32 - SWF Screen - Bond Tool Tip", null, -1L);
                            showSecurityLevelTooltip(SecureBondMode.BOND);
                        }
                    }, learnMoreIndexInText, learnMoreIndexInText + learnMore.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sb.toString();
                }
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ValroVoSettings settings = ValroVoSettings.this;
                        ValroVoSettings.accessShowTooltip(settings, settings.contentView, toolTipText, "#000000", "#FFFFFF");
                    }
                });
            }
        }
    }

    /**
     * Developer menu whose item index becomes the ExpireLicensesTask action, with
     * expiringDemoServiceId passed as the new expiration time. Items 3 and 4 are blank and match
     * no case in the task, so choosing them ends in the error toast.
     */
    public final void showExpireLicensesDialog(final long expiringDemoServiceId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Expire licenses");
        builder.setItems(new String[]{"24 hour:exp only", "Monthly:exp only", "All:exp only", " ", " ", "All: Exp + Provider Date", "Add one day to unexpired", "Set Monthly to next day"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                new ExpireLicensesTask(which, expiringDemoServiceId).execute();
            }
        });
        builder.show();
    }

    /**
     * Entry point for new license lists. It posts setConnectionList to the UI thread, so loader,
     * billing and task callbacks can all call it.
     */
    public final void handleLicenses(List<License> list) {
        runOnUiThread(() -> setConnectionList(list));
    }

    /**
     * Flips the warning-options panel. Opening it focuses the do-not-warn button and rebuilds the
     * feature switches, so they reflect the stored state.
     */
    public final void toggleDetails() {
        expanded = !expanded;
        if (!expanded) {
            expandIcon.setImageResource(DrawableIds.ic_action_expand);
            detailsPanel.setVisibility(View.GONE);
        } else {
            expandIcon.setImageResource(DrawableIds.ic_action_collapse);
            detailsPanel.setVisibility(View.VISIBLE);
            findViewById(ViewIds.do_not_warn_list_button_text).requestFocus();
            setupFeatureSwitches();
        }
    }

    /**
     * Turns protection on. It lifts suppression; in manual mode on Wi-Fi without location
     * permission, it stores a one-shot placeholder SSID as secured. It then records the choice,
     * clears the excessive-restart disable, enables secure and SSID tracking, asks the service to
     * recheck, and rebuilds the switches.
     */
    public void applyTurnOnState() {
        productLoader.setSuppressed(false);

        if (autoSecurePrefs.isManualModeEnabled()
                && connectionMonitor.getConnectionType() == ConnectionType.WIFI
                && !hasPermissionGranted()) {
            logger.warn("Add one-shot fake SSID when toggle on in manual mode for wifi without location permission");
            ssidPrefs.setAutoSecure("__ONESHOT_FAKESSID__", SecurityState.SECURED.toString(), true);
        }

        updateSwfProtection(true);
        if (preferences.getBooleanValue(SettingKey.DISABLED_EXCESSIVE_RESTARTS)) {
            logger.warn("Re-enabling by user");
            preferences.setBooleanValue(SettingKey.DISABLED_EXCESSIVE_RESTARTS, false);
        }

        bondOptimizePrefs.setSecureEnabled(true);
        autoSecurePrefs.updateSsid(true);
        analyticsTracker.checkRestriction(Constants.ServiceEvent.SETTINGS_CHANGE);
        setupFeatureSwitches();
        enableAutoSecure();
    }

    /**
     * Removes every license row and divider so addLicenses can rebuild the list.
     */
    public final void clearLicenseList() {
        LinearLayout licenseList = findViewById(ViewIds.license_list);
        licenseList.removeAllViews();
    }

    /**
     * OK and item-not-owned both count as success: returned licenses are shown and, without a
     * message, a success toast appears. Other results show an error toast when there is no message
     * and hand pendingLicense to handleUnsubscribeFail2. A message in either case is shown in a
     * dialog instead.
     */
    @Override
    public void onUnsubscribeFinished(BillingResponse response, List<License> licenses) {
        logger.warn("onUnsubscribeFinished: {}, licenses size: {}", response.name(), licenses.size());
        dismissLoadingDialog();
        purchaseInProgress = false;
        String message = response.getMessage();
        if (response == BillingResponse.BILLING_RESPONSE_RESULT_OK || response == BillingResponse.BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED) {
            if (licenses != null && !licenses.isEmpty()) {
                handleLicenses(licenses);
            }
            if (StringUtils.isEmpty(message)) {
                showMessageDialog(getResources().getString(StringResources.unsubscribed_sucessfully_message));
            }
        } else {
            if (StringUtils.isEmpty(message)) {
                showMessageDialog(getResources().getString(StringResources.error_toast_message));
            }
            licenseManager.handleUnsubscribeFail2(pendingLicense);
        }

        if (!StringUtils.isEmpty(message)) {
            final SimpleDialogConfig config = createDialogConfig(message, getString(StringResources.ok));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showConfigDialog(config);
                }
            });
        }
    }

    /**
     * Any unexpired restored license counts as a restore: the welcome dialog is requested, an
     * optional message is shown and the licenses are displayed. With none, an OK response shows
     * the no-subscription dialog and any other response goes to onRestoreFailed. licenses must be
     * non-null.
     */
    @Override
    public void onRestoreFinished(BillingResponse response, List<License> licenses) {
        logger.warn("onRestoreFinished: response: {}", response);
        purchaseInProgress = false;
        dismissLoadingDialog();
        boolean verificationNeeded = false;
        for (License license : licenses) {
            if (!license.isExpired()) {
                verificationNeeded = true;
                break;
            }
        }
        if (verificationNeeded) {
            preferences.setBooleanValue(SettingKey.SHOW_WELCOME_DIALOG, true);
            String message = response.getMessage();
            if (!StringUtils.isEmpty(message)) {
                showTerminationDialog(null, message, getString(StringResources.ok), false);
            }
            handleLicenses(licenses);
        } else if (response.equals(BillingResponse.BILLING_RESPONSE_RESULT_OK)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showNoSubscriptionDialog();
                }
            });
        } else {
            onRestoreFailed();
        }
    }

    /**
     * Returns the first license whose service id equals tag and whose type name equals
     * licenseType, or null. For example, a button tagged with id S and SUBSCRIPTION matches only
     * the SUBSCRIPTION license with id S, not a SINGLE_REGULAR one with the same id. The licenses
     * field must be non-null.
     */
    public License findLicense(String tag, String licenseType) {
        License returnValue = null;
        for (License l : licenses) {
            if (l.getServiceId().equals(tag) && l.getLicenseType().name().equals(licenseType)) {
                returnValue = l;
                break;
            }
        }
        return returnValue;
    }

    /**
     * Replaces the description with the localised subscription label for license and hides
     * actionButton.
     */
    public final void updateStatusText(License license) {
        descriptionText.setText(LocalizedTextConfig.get(this.getLicenseLabel(license)));
        actionButton.setVisibility(View.GONE);
    }

    /**
     * Puts product's short description into both description views. The more and view placeholders
     * become the learn-more and terms texts, which turn into clickable spans opening the long
     * description or the terms. A null product leaves the views as they are.
     */
    public void bindDescription(ProductForClient product) {
        if (product != null) {
            String shortDescription = product.getShortDescription();
            final String learnMore = getString(StringResources.learn_more);
            final String licenseTAC = getResources().getString(StringResources.license_terms_conditions_policy);
            shortDescription = shortDescription.replace("<more/>", learnMore).replace("<view/>", licenseTAC);

            // Positions are found in the rendered plain text so they match the builder's spans
            // below; -1 means the placeholder text was not present.
            int learnMoreIndexInText = Html.fromHtml(shortDescription).toString().indexOf(learnMore);
            int licenseTACIndexInText = Html.fromHtml(shortDescription).toString().indexOf(licenseTAC);
            SpannableStringBuilder sb = (SpannableStringBuilder) Html.fromHtml(shortDescription);
            if (learnMoreIndexInText != -1) {
                sb.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        analytics.onUnableToValidate("ValroVoSettings", "2.32 - SWF Screen - Learn more", null, -1L);
                        showRemoveWarningsDialog("About Secure Wi-Fi", product.getLongDescription(), getResources().getString(StringResources.dismiss), false, false, null);
                    }
                }, learnMoreIndexInText, learnMoreIndexInText + learnMore.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (licenseTACIndexInText != -1) {
                sb.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        analytics.onUnableToValidate("ValroVoSettings", "2.33 - SWF Screen - Terms and conditions", null, -1L);
                        showRemoveWarningsDialog("Terms & Conditions", product.getTermsAndConditions(), getResources().getString(StringResources.dismiss), false, false, null);
                    }
                }, licenseTACIndexInText, licenseTACIndexInText + licenseTAC.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            ((TextView) findViewById(ViewIds.wifi_description_nosub)).setText(trimTrailingWhitespace(sb));
            ((TextView) findViewById(ViewIds.wifi_description_nosub)).setMovementMethod(LinkMovementMethod.getInstance());
            ((TextView) findViewById(ViewIds.wifi_description_moreinfo)).setText(trimTrailingWhitespace(sb));
            ((TextView) findViewById(ViewIds.wifi_description_moreinfo)).setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Convenience method for creating a Dialog configuration to display a simple message dialog with a single dismissal button.
     * @param message to display
     * @param dismissText label for the dismissal button
     * @return Dialog configuration
     */
    public final SimpleDialogConfig createDialogConfig(String message, String dismissText) {
        SimpleDialogConfig config = new SimpleDialogConfig();
        config.setBody(message);
        config.setBtnText(dismissText);
        return config;
    }

    /**
     * Returns a config key name, not display text; updateStatusText resolves it with
     * LocalizedTextConfig.get. The override key is chosen when override SOC codes are configured
     * and SocHelper finds a match for this license.
     */
    public final String getLicenseLabel(License license) {
        String manageSubscriptionSectionText = LocalizedTextConfig.CustomizableStrings.manageSubscriptionSectionText.name();
        //Check if we should override the manageSubscriptionSectionText with manageSubscriptionSectionOverrideText
        if (swfUiConfig.getOverrideSubscriptionStatusSocCodes().length > 0 && SocHelper.isSocStatusMatch(license, preferences, swfUiConfig)) {
            manageSubscriptionSectionText = LocalizedTextConfig.CustomizableStrings.manageSubscriptionSectionOverrideText.name();
        }
        return manageSubscriptionSectionText;
    }

    /**
     * Updates the application toolbar title with the name of the given product.
     * @param product with a name
     */
    public final void updateToolbarTitle(ProductForClient product) {
        if (product != null && toolbar != null)
            toolbar.setTitle(product.getProductName());
    }

    /**
     * Releases the purchase guard and the loading dialog, then offers a retry on the UI thread.
     */
    @Override
    public void onPurchaseTimedOut(final License license) {
        logger.warn("Timed out attempting to purchase");
        if (license != null) {
            logger.warn("Timed out: {}", license.getLicenseId());
        }
        purchaseInProgress = false;
        dismissLoadingDialog();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showPurchaseTimeoutDialog(license);
            }
        });

    }

    /**
     * Hook for the license row layout; addLicenseOption inflates whatever it returns.
     */
    public int getLicenseItemLayoutId() {
        return LayoutRes.license_item;
    }

    /**
     * Content layout set in onCreate. A replacement must provide every view id this class looks
     * up.
     */
    public int getLayoutId() {
        return LayoutRes.secure_wifi_settings;
    }

    /**
     * Inflates the view used as the title of the add-security dialog.
     * @return a new instance of the title view
     */
    @SuppressLint("InflateParams")
    public View createTitleView() {
        return getLayoutInflater().inflate(LayoutRes.add_security_dialog_title, null);
    }

    /**
     * Inflates the view used as the warning options panel of a dialog.
     * @return a new instance of the warning options view
     */
    @SuppressLint("InflateParams")
    public View createWarningOptionsView() {
        return getLayoutInflater().inflate(LayoutRes.warning_options, null);
    }

    /**
     * Inflates the view used as the 'more info' panel of a dialog.
     * @return a new instance of the 'more info' view
     */
    @SuppressLint("InflateParams")
    public View createMoreInfoView() {
        return getLayoutInflater().inflate(LayoutRes.more_info, null);
    }

    /**
     * Tints a switch only when the enabled circle colour is configured. The other three colours
     * must then be valid, since Color.parseColor rejects an empty string.
     */
    public final void applySwitchBranding(Switch s) {
        if (!brandingConfig2.getSwitchCircleEnabledColorHex().isEmpty()) {
            tintSwitch(s,
                    brandingConfig2.getSwitchCircleEnabledColorHex(),
                    brandingConfig2.getSwitchCircleDisabledColorHex(),
                    brandingConfig2.getSwitchTrackEnabledColorHex(),
                    brandingConfig2.getSwitchTrackDisabledColorHex());
        }
    }

    /**
     * The second argument is true here, while ExpireLicensesTask requests its own manager with
     * false.
     */
    public ProductManager createBillingClient() {
        return billingManager.getProductManager(WifiSecureType.SECURE_WIFI, true);
    }

    /**
     * Tints the statistic circle and its texts when branding colours are configured, then
     * refreshes the counts. connectionsText and contentView must already be bound.
     */
    public final void applyBrandingColors() {
        if (!StringUtils.isEmpty(brandingConfig2.getValroVoStatsCircleColorHex())) {
            setTintedBackground(contentView, DrawableIds.hotspots_protected_circle, brandingConfig2.getValroVoStatsCircleColorHex());
        }
        //Text color
        if (!StringUtils.isEmpty(brandingConfig2.getSwitchCircleEnabledTextHex())) {
            circleStatLabel.setTextColor(Color.parseColor(brandingConfig2.getSwitchCircleEnabledTextHex()));
        }
        if (!StringUtils.isEmpty(brandingConfig2.getSwitchCircleEnabledTextHex())) {
            connectionsText.setTextColor(Color.parseColor(brandingConfig2.getSwitchCircleEnabledTextHex()));
        }

        updateConnectionStats(isAllTimeRange());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        logger.debug("onActivityResult requestCode={}, resultCode={}", requestCode, resultCode);
        // Only ValroVoBillingProvider instances are offered the result. The super call happens
        // only when one of them handles it, and the loop stops after the first that does.
        for (BillingProvider billingProvider : licenseManager.getBillingProviders()) {
            if (ValroVoBillingProvider.class.isInstance(billingProvider)) {
                if (billingProvider.onActivityResult(requestCode, resultCode, data)) {
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
                }
            }
        }
    }

    /**
     * On success, while the purchase-to-MMC state is unknown, only the first billing provider is
     * initialised, because the loop breaks after one.
     */
    @Override
    public void onBillingSetupFinished(final BillingResponse result) {
        logger.warn("onBillingsetupFinished: " + result.toString());
        if (result == BillingResponse.BILLING_RESPONSE_RESULT_OK) {
            logger.debug("billing set up finished.");
            if (!preferences.getBooleanValue(SettingKey.PURCHASE_TO_MMC_STATE_KNOWN)) {
                for (BillingProvider p : licenseManager.getBillingProviders()) {
                    p.initialize();
                    break;
                }
            }
        } else {
            logger.error("error setting up billing");
        }
    }

    /**
     * Shared click handler for license buttons and actionButton. While licenses load, the click is
     * parked for the loader to replay. Otherwise the button's tags locate the license: purchase
     * buttons go to launchPurchase for service plans or licenses without a long description, else
     * to the add-security dialog; other buttons open the unsubscribe dialog.
     */
    @Override
    public void onClick(final View view) {
        if (loadingPending.get()) {
            // Still loading: show the loading dialog and keep the click for later
            logger.debug("onClick - launchLoadingDialog");
            showLoadingDialog();
            captivePortalChecked.set(true);
            pendingClickedView = view;
        } else {
            // The tags come from addLicenseOption for rows and from addLicenses for actionButton.
            License license = findLicense((String) view.getTag(StringResources.license_service_id),
                    (String) view.getTag(StringResources.license_type));
            if (license == null) {
                logger.error("onClick: no license assigned to button for serviceId={}",
                        view.getTag(StringResources.license_service_id));
                return;
            }

            // actionButton never gets a purchase tag, so the tag is null and actionButton always
            // leads to the unsubscribe dialog.
            Boolean licenseDialog = (Boolean) view.getTag(StringResources.purchase_boolean);
            logger.info("onClick: purchase={}", licenseDialog);
            if (licenseDialog != null && licenseDialog) {
                analytics.onUnableToValidate(
                        "ValroVoSettings",
                        "2.5 - SWF Screen, clicked button " + license.getLicenseId() + "-" + analyticsFlowTag, null, -1L);

                if (license.getFormattedLongDescription()==null || license.getFormattedLongDescription().length()<1 || license.getLicenseType().equals(LicenseType.SERVICE_PLAN) || license.getLicenseType().equals(LicenseType.SOC_SERVICE_PLAN)) {
                    launchPurchase(license, null);
                } else {
                    if (!actionInProgress) {
                        actionInProgress = true;
                        showAddSecurityDialog(license);
                    }
                }
            } else {
                //Show an unsubscribe dialog
                analytics.onUnableToValidate(
                        "ValroVoSettings",
                        "2.5 - SWF Screen, clicked button unsubscribe " + license.getLicenseId() + "-" + analyticsFlowTag, null, -1L);
                if (!actionInProgress) {
                    actionInProgress = true;
                    showUnsubscribeDialog(license);
                }
            }
        }
    }

    /**
     * Commands 300, 301, 400 and 401 refresh the master switch; every other command is only
     * logged.
     */
    @Override
    public void onCommand(Context c, int command, int extra, String message) {
        logger.warn("command: {}", command);
        switch (command) {
            case 401:
            case 400:
            case 301:
            case 300:
                enableAutoSecure();
                break;
        }
    }
    public Switch stateSwitch;
    public LinearLayout warningOptionsParent;
    public LinearLayout warningOption;

    public View moreInfoView;
    public final Object lock = new Object();
    public Button disableDevModeButton;
    public Button switchMMCPurchaseReporting;
    public Button forceGetLicenses;
    public Button forceUpdateLicenses;
    public Button resetClientButton;
    public Button overrideGracePeriodButton;
    public Button loggingLevelButton;
    public Button expireLicensesAtTime;
    public Button updateExpirationToPastButton;
    public Button copyDownloadedYmlButton;
    public Button simulateValidationErrorButton;
    public Button capturePacketsButton;
    public Button promptTestingButton;
    public Button testUrl;
    public Button overrideUpdateCheckIntervalButton;
    public Button overrideUpgradeRemindersButton;
    public Button overrideGenericRemindersButton;
    public Button showAddSecurity;
    public Button verifyLicenseState;
    public Button modifyBillingIntervalButton;
    public Button simulateGetFeatureFailure;
    public Button testOtherSocStatus;
    public Button changeBondSettingsButton;
    public Button changeDcpSettingsButton;
    public Button testInactiveAgentStatusButton;
    public Button simulateGetFeatureEmptyButton;
    public Button simulateGetSubscriberFailureButton;
    public Button simulateGetSubscriberExceptionButton;
    public Button modifyMMCIntervalButton;
    public Button simulateSubscriptionPeriodButton;
    public Button setBillingMsisdn;
    public Button simluateGetSubscriberDatTokenExpiredOnce;
    public Button restorePurchasesButton;
    public Button copyButtonPlaceholderUnused;
    public Button deleteProductsLicensesButton;
    public Button changeMmcAddressButton;
    public Button setBitrateButton;

    /**
     * Order matters. Injection follows setContentView and comes before anything that reads
     * injected fields. brandingConfig2, licenseManager and activity are set before the first
     * license list is shown or loaded. connectionsText and contentView are bound before
     * applyBrandingColors.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.warn("ValroVoSettings onCreate()");
        super.onCreate(savedInstanceState);
        logger.debug("ValroVoSettings - onCreate lastActivityTransition={}", lastActivityTransition);
        lastActivityTransition = "onCreate";
        setContentView(getLayoutId());

        ((AppSubcomponent) MelvinorContextHolder.INSTANCE.requireContext(getApplicationContext()).getComponent()).injectValroVoSettings(this);

        // The injected store is handed to the base activity.
        setSettings(preferences);

        // While the setup wizard still needs its prereq phase, license loading is held back here
        // and in onResume.
        if (SetupWizard.needsPrereqPhase(preferences)) {
            performingPrereq = false;
            logger.warn("Showing wizard before product loading for prereq steps");
        }

        ((BillingProviderFactory) billingManager).setActivity(this);

        activityRouter.startCacheService();
        licenseManager = createBillingClient();
        // Replaces the injected SwfStatusProvider with one built from this screen's collaborators.
        productLoader = new SwfStatusProvider(preferences, sessionStore2, clientInfoProvider, connectionMonitor, analyticsTracker, ssidPrefs, autoSecurePrefs, bondOptimizePrefs, licenseRefresher);

        // Only logs that a database reset on upgrade is requested.
        if (licenseManager.shouldResetDbOnUpgrade()) {
            logger.warn("DB products reset from UI");
        }

        Bundle extras = getIntent().getExtras();
        List<License> userLicenses = null;

        // The caller may pass products and licenses. When both are present, the screen shows them
        // directly and finishes after a purchase.
        if (extras != null) {
            try {
                ArrayList<ProductForClient> bundleProducts = (ArrayList<ProductForClient>) extras.getSerializable(MmcCommunications.productTableName);
                ProductLookup lookup = new ProductLookup(bundleProducts);
                product = lookup.findPreferredProduct();
            } catch (NullPointerException e) {
                logger.warn("Products not available in bundle");
            }

            userLicenses = (ArrayList<License>) extras.getSerializable(MmcCommunications.licenseTableName);

            // The flag is read twice, but enableValroVo is reached only when it is true, so it
            // always receives true.
            if (extras.getBoolean("enable_secure_wifi", false)) {
                clearSwfSuppression(extras.getBoolean("enable_secure_wifi", false));
            }
            // A missing analytics_flow_tag leaves the default suffix.
            if (extras.containsKey("analytics_flow_tag")){
                logger.warn("analyticsTag contained: " + extras.getString("analytics_flow_tag"));
                analyticsFlowTag = extras.getString("analytics_flow_tag");
            }else{
                logger.warn("analyticsTag not contained, default to: " + analyticsFlowTag);
            }
        }

        // Read before any switch, button or row is tinted.
        brandingConfig2 = MoboConfigInstance.get().getGlobal().getBrandingConfig();

        actionButton = (Button) findViewById(ViewIds.manage_subscription_unsubscribe_button);
        actionButton.setOnClickListener(this);

        activity = this;

        toolbar = (Toolbar) findViewById(ViewIds.preload_toolbar);
        toolbar.setNavigationIcon(DrawableIds.secure_wifi);

        setSupportActionBar(toolbar);

        ScrollView scrollView = (ScrollView) findViewById(ViewIds.secure_wifi_settings_scrollview);

        licenseLayout = (LinearLayout) findViewById(ViewIds.manage_subscription_parent);
        footerLayout = (LinearLayout) findViewById(ViewIds.manage_subscription);
        footerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleManageSubscription();
            }
        });

        headerImage = (ImageView) findViewById(ViewIds.manage_subscription_button);

        manageSubscriptionExpandedView = findViewById(ViewIds.manage_subscription_expanded_view);
        manageSubscriptionExpandedView.setVisibility(View.GONE);

        descriptionText = (TextView) findViewById(ViewIds.manage_subscription_description);

        warningOptionsParent = (LinearLayout) findViewById(ViewIds.secure_wifi_settings_warning_options_parent);
        warningOption = (LinearLayout) findViewById(ViewIds.secure_wifi_settings_warning_option);

        warningOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleDetails();
            }
        });

        expandIcon = (ImageView) findViewById(ViewIds.secure_wifi_settings_warning_options_button);
        // The warning-options panel is added hidden; toggleDetails shows it.
        detailsPanel = createWarningOptionsView();
        warningOptionsParent.addView(detailsPanel);
        detailsPanel.setVisibility(View.GONE);

        TextView warningsTitle = detailsPanel.findViewById(ViewIds.warning_options_warnings_title);
        // The title names the app label.
        warningsTitle.setText(getString(StringResources.unsecured_wifi_warning, AppBootstrap.getAppLabel(this)));
        // Eight taps on the title or description open the hidden activity
        warningsTitle.setOnClickListener(view -> {
            accessIncrementPendingLicenseCount(this);

            if (accessGetPendingLicenseCount(this) >= 8) {
                accessSetPendingLicenseCount(this, 0);
                startActivity(new Intent(getApplicationContext(), this.activityRouter.getActivityClass()));
            }
        });

        TextView warningsMessage = findViewById(ViewIds.warning_options_warnings_description);
        // Looked up through the activity, which finds it because detailsPanel is already attached
        // to the window hierarchy.
        warningsMessage.setOnClickListener(view -> {
            accessIncrementPendingLicenseCount(this);

            if (accessGetPendingLicenseCount(this) >= 8) {
                accessSetPendingLicenseCount(this, 0);
                startActivity(new Intent(getApplicationContext(), this.activityRouter.getActivityClass()));
            }
        });

        warningOptionsSwitch = (Switch) detailsPanel.findViewById(ViewIds.warning_options_switch);
        applySwitchBranding(warningOptionsSwitch);
        // Set before the listener is attached, so this initial setChecked does not open the
        // confirmation.
        warningOptionsSwitch.setChecked(ssidPrefs.isWarnUnsecuredEnabled());
        warningOptionsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                confirmWarningsDisable();
            }
        });

        autoSecureOptionsSwitch = (Switch) detailsPanel.findViewById(ViewIds.auto_secure_options_switch);
        applySwitchBranding(autoSecureOptionsSwitch);
        // Checked means automatic mode, the inverse of manual mode.
        autoSecureOptionsSwitch.setChecked(!autoSecurePrefs.isManualModeEnabled());
        autoSecureOptionsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                confirmAutoSecureDisable();
            }
        });

        autoUpdateOptionsSwitch = (Switch) detailsPanel.findViewById(ViewIds.auto_update_options_switch);
        applySwitchBranding(autoUpdateOptionsSwitch);
        // The switch reflects the auto-update key's value, the same getBooleanValue check used for
        // the boolean toggles below.
        autoUpdateOptionsSwitch.setChecked(this.preferences.getBooleanValue(SettingKey.AUTOUPDATE_ENABLED));
        autoUpdateOptionsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveAutoUpdateSetting();
            }
        });

        // Binds the bond and optimize switches now, before the panel is first expanded.
        setupFeatureSwitches();

        Button doNotWarnButton = detailsPanel.findViewById(ViewIds.warning_options_do_not_warn_me_button);
        // Without location permission the button asks for it instead of opening the list, and the
        // empty callback does nothing afterwards. Opening the list sets doNotWarnOpened, so
        // returning from it does not reload licenses.
        doNotWarnButton.setOnClickListener(view -> {
            if (!WifiUtils.hasLocationPermission(getApplicationContext(), preferences)) {
                requestLocationPermission((swfStatus) -> {});
            } else {
                doNotWarnOpened = true;
                Intent intent = new Intent(view.getContext(), DoNotWarnListActivity.class);
                doNotWarnCount = 0;
                startActivity(intent);
            }
        });

        contentLayout = (LinearLayout) findViewById(ViewIds.secure_wifi_settings_more_info_options_parent);
        moreInfoOption = (LinearLayout) findViewById(ViewIds.secure_wifi_settings_more_info_option);
        moreInfoOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleAoidSection();
            }
        });

        iconImage = (ImageView) findViewById(ViewIds.secure_wifi_settings_more_info_button);
        moreInfoView = createMoreInfoView();
        // The more-info panel is the AOID section that toggleAoidSection expands and collapses.
        aoidExpandedView = moreInfoView;
        contentLayout.addView(moreInfoView);
        moreInfoView.setVisibility(View.GONE);

        boolean expandByDefault;
        // Caller-provided licenses are shown at once and the open_options extra may expand the
        // options. Otherwise database licenses are used, and the loader starts unless the prereq
        // phase is pending.
        if (product != null && userLicenses != null && userLicenses.size() > 0) {
            finishOnPurchase = true;
            logger.debug("onCreate - launchedFromAddSecurityDialog");
            handleLicenses(userLicenses);
            expandByDefault = extras.getBoolean("open_options", false);
        } else {
            List<License> loadedLicenses = loadLicensesFromDB2();
            // The field is set directly so the visibility check below sees the database content
            // before the loader sends anything.
            licenses = loadedLicenses;
            if (performingPrereq) {
                logger.warn("onCreate - subscribeOnLicenseLoader licenses={} ({})", loadedLicenses == null ? "null" : loadedLicenses.size(), android.os.Process.myPid());
                subscribeOnLicenseLoader(licenseManager.isBillingAvailable(preferences));
            }
            expandByDefault = false;
        }

        boolean foundSubscriptions = false;
        if (licenses != null) {
            LicenseLookup lookup = new LicenseLookup(licenses);
            // Active, expired or cancelled licenses all count as subscriptions for the initial
            // layout.
            foundSubscriptions = lookup.hasActiveLicense() || lookup.hasExpiredLicense() || lookup.hasCancelledLicense();
        }

        updateLicensesVisibility(foundSubscriptions);
        logger.warn("onCreate: updateLicensesVisibility, showSubscriptionUI {}", foundSubscriptions);

        bindDescription(product);

        ImageView statusIcon = (ImageView) findViewById(ViewIds.secure_wifi_settings_state_info_icon);
        // The status icon shows the security icon when ENCRYPT is licensed and a warning icon
        // otherwise.
        if (LicenseUtils.isFeatureEnabled(preferences, Feature.ENCRYPT)) {
            statusIcon.setImageResource(DrawableIds.ic_security_black_24dp);
        } else {
            statusIcon.setImageResource(DrawableIds.ic_action_warning);
        }

        // toggleDetails flips expanded from false, so this opens the options panel.
        if (expandByDefault) {
            toggleDetails();
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, keywords);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        licenseSpinner = (Spinner) findViewById(ViewIds.report_spinner);
        licenseSpinner.setAdapter(adapter);
        // Position 0 selects the last 30 days and position 1 all time, in keywords order.
        licenseSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if(position==0) {
                            setStatsPeriod(HistoryRange.LAST_30_DAYS);
                        }else if(position==1) {
                            setStatsPeriod(HistoryRange.ALL_TIME);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        // The receiver and bus listeners are created here but registered only in onResume.
        cacheStateReceiver = new CacheStateReceiver(this);
        licenseAdapter = new NetworkTrafficRedirectingListener(this);
        dialogView = new PreferenceChangeBridge(this);

        deleteProductsLicensesButton = (Button) findViewById(ViewIds.delete_products_licenses);
        changeMmcAddressButton = (Button) findViewById(ViewIds.change_mmc_address);
        setBitrateButton = (Button) findViewById(ViewIds.preload_settings_set_bitrate_button);
        expireLicensesAtTime = (Button) findViewById(ViewIds.expire_licenses);
        updateExpirationToPastButton = (Button) findViewById(ViewIds.update_expiration_to_past);
        forceGetLicenses = (Button) findViewById(ViewIds.force_get_licenses);
        forceUpdateLicenses = (Button) findViewById(ViewIds.force_update_licenses);
        loggingLevelButton = (Button) findViewById(ViewIds.logging_level);
        modifyMMCIntervalButton = (Button) findViewById(ViewIds.override_mmc_interval);
        showAddSecurity = (Button) findViewById(ViewIds.showAddSec);
        verifyLicenseState = (Button) findViewById(ViewIds.verifyLicenseState);
        switchMMCPurchaseReporting = (Button) findViewById(ViewIds.switchMMCPurchaseReporting);
        simulateValidationErrorButton = (Button) findViewById(ViewIds.simulateValidationError);
        disableDevModeButton = (Button) findViewById(ViewIds.disable_dev_mode);
        modifyBillingIntervalButton = (Button) findViewById(ViewIds.overrideBillingProviderInterval);
        addLicenseToResubscribeButton = (Button) findViewById(ViewIds.addLicenseToResubscribeList);
        resetClientButton = (Button) findViewById(ViewIds.resetClient);
        overrideGracePeriodButton = (Button) findViewById(ViewIds.overrideGracePeriod);

        contentView = findViewById(ViewIds.main_stat_circle_layout);
        circleStatLabel = (TextView) findViewById(ViewIds.txt_circle_stat_label);

        connectionsText = (TextView) findViewById(ViewIds.number_of_hotspots_protected);
        // applyBrandingColors calls updateConnectionStats and refreshStats, which need
        // connectionsText and contentView, so those are bound first.
        applyBrandingColors();

        countText = (TextView)findViewById(ViewIds.toggle_option_protected);
        titleText = (TextView)findViewById(ViewIds.toggle_option_bonded);
        // Runs after countText and titleText are bound, because applyToggleColors tints them.
        applySelectedIndex(selectedIndex);
        countText.setOnClickListener(v -> onFirstTabClick(v));
        titleText.setOnClickListener(v -> onSecondTabClick(v));

        // Developer bitrate dialog: OK stores the entered text, as typed, in THROTTLING_MAX_KBPS.
        setBitrateButton.setOnClickListener(new View.OnClickListener(){
            public final void showBitrateDialog(View v) {
                LayoutInflater factory = LayoutInflater.from(v.getContext());
                final View textEntryView = factory.inflate(LayoutRes.bitrate_set_dialog,null);
                AlertDialog.Builder ad = new AlertDialog.Builder(v.getContext());
                ad.setView(textEntryView );
                final EditText input = (EditText)textEntryView.findViewById(ViewIds.bitrate_set_dialog_edittext);
                ad.setPositiveButton(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.promptButtonOK.name()),
                        new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                preferences.setStringValue(SettingKey.THROTTLING_MAX_KBPS,input.getText().toString());
                                dialog.dismiss();
                            }
                        }
                );
                ad.setNegativeButton(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.promptButtonCancel.name()),
                        new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                );
                AlertDialog dialog = ad.create();
                dialog.show();
            }

            @Override
            public void onClick(View v) {
                showBitrateDialog(v);
            }
        });

        // Developer MMC interval dialog. A valid long marks the interval as overridden and stores
        // it; other input is logged and ignored.
        modifyMMCIntervalButton.setOnClickListener(new View.OnClickListener() {
            public final void showMmcIntervalDialog(View v) {
                LayoutInflater factory = LayoutInflater.from(v.getContext());
                final View textEntryView = factory.inflate(LayoutRes.override_mmc_interval_dialog, null);
                AlertDialog.Builder ad = new AlertDialog.Builder(v.getContext());
                ad.setView(textEntryView);
                final EditText input = (EditText) textEntryView.findViewById(ViewIds.override_set_dialog_edittext);
                ad.setPositiveButton(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.promptButtonOK.name()),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    Long value = Long.parseLong(input.getText().toString());
                                    preferences.setBooleanValue(SettingKey.MMC_REQUEST_INTERVAL_OVERRIDDEN, true);
                                    preferences.setLongIfChanged(SettingKey.MMC_REQUEST_INTERVAL, value);
                                } catch (NumberFormatException e) {
                                    logger.error("Invalid value {}", input);
                                }
                                dialog.dismiss();
                            }
                        }
                );
                ad.setNegativeButton(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.promptButtonCancel.name()),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                );
                AlertDialog dialog = ad.create();
                dialog.show();
            }

            @Override
            public void onClick(View v) {
                showMmcIntervalDialog(v);
            }
        });

        // Developer billing-provider interval dialog. A valid long marks the interval as
        // overridden and stores it; other input is logged and ignored.
        modifyBillingIntervalButton.setOnClickListener(new View.OnClickListener(){
            public final void showBillingIntervalDialog(View v) {
                LayoutInflater factory = LayoutInflater.from(v.getContext());
                final View textEntryView = factory.inflate(LayoutRes.override_billingprovider_interval_dialog,null);
                AlertDialog.Builder ad = new AlertDialog.Builder(v.getContext());
                ad.setView(textEntryView );
                final EditText input = (EditText)textEntryView.findViewById(ViewIds.override_bp_dialog_edittext);
                ad.setPositiveButton( LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.promptButtonOK.name()),
                        new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try{
                                    Long value = Long.parseLong(input.getText().toString());
                                    preferences.setBooleanValue(SettingKey.BP_QUERY_INTERVAL_OVERRIDDEN, true);
                                    preferences.setLongIfChanged(SettingKey.BP_QUERY_INTERVAL, value);
                                } catch (NumberFormatException e) {
                                    logger.error("Invalid value {}", input);
                                }
                                dialog.dismiss();
                            }
                        }
                );
                ad.setNegativeButton(getString(android.R.string.cancel),
                        new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                );
                AlertDialog dialog = ad.create();
                dialog.show();
            }

            @Override
            public void onClick(View v) {
                showBillingIntervalDialog(v);
            }
        });

        // Opens the resubscribe test menu.
        addLicenseToResubscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSetLicenseDialog();
            }

        });

        // Resets the client in the background and restarts at the worker activity on success.
        resetClientButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ClientResetTask().execute();
            }
        });

        // Developer dialog that stores a subscription expiry grace period in milliseconds. Input
        // that is not a number is logged and ignored.
        overrideGracePeriodButton.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                LayoutInflater factory = LayoutInflater.from(v.getContext());
                final View textEntryView = factory.inflate(LayoutRes.override_mmc_interval_dialog,null);
                AlertDialog.Builder ad = new AlertDialog.Builder(v.getContext());
                ad.setView(textEntryView );
                TextView label = (TextView) textEntryView.findViewById(ViewIds.override_text_label);
                label.setText("Sub Exp Grace Period (millis):");
                final EditText input = (EditText) textEntryView.findViewById(ViewIds.override_set_dialog_edittext);
                ad.setPositiveButton(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.promptButtonOK.name()),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    Long value = Long.parseLong(input.getText().toString());
                                    preferences.setLongIfChanged(SettingKey.BILLING_SUB_GRACE_PERIOD_MS, value);
                                } catch (NumberFormatException e) {
                                    logger.error("Invalid value {}", input);
                                }
                                dialog.dismiss();
                            }
                        }
                );
                ad.setNegativeButton(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.promptButtonCancel.name()),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                );
                AlertDialog dialog = ad.create();
                dialog.show();
            }
        });

        // Names and values come from two parallel string arrays, and the chosen index selects the
        // value.
        changeMmcAddressButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setTitle("Example");
                final String[] names = getResources().getStringArray(ConfigArrays.mmc_names);
                final String[] values = getResources().getStringArray(ConfigArrays.mmc_values);

                builder.setItems(names, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        dialog.dismiss();
                        logger.warn("MMC update to : {}", values[item]);
                        // The last license check time is reset before the address changes.
                        recordLicenseCheckTime();
                        preferences.setStringValue(SettingKey.MMC_ADDRESS, values[item]);
                    }
                });
                builder.show();
            }
        });

        // Deletes local products and licenses in the background and resets the related settings.
        deleteProductsLicensesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new RemoveLocalLicensesTask(cacheDatabase, preferences, getApplicationContext()).execute();
            }
        });

        // Expires the chosen licenses at the current time.
        expireLicensesAtTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExpireLicensesDialog(System.currentTimeMillis());
            }
        });

        // Expires them at now minus the configured check-before-expiration lead time, so the new
        // expiry is already that far in the past.
        updateExpirationToPastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExpireLicensesDialog(System.currentTimeMillis() - MoboConfigInstance.get().getGlobal().getCheckLicenseBeforeExpirationTimeInMillis());
            }
        });

        forceGetLicenses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs on a plain thread. For each stored product, builds its billing provider and
                // fetches licenses from it; products without a provider are logged and skipped.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Get a listing of all the products we have installed
                        List<ProductForClient> products = licenseManager.getProductsFromDatabase();

                        // Get the Licenses for each.
                        if (products != null) {
                            for (ProductForClient p : products) {

                                try {
                                    BillingProvider billingProvider = licenseManager.createBillingProvider(p.getProductBillingMethod(), true);
                                    licenseManager.getLicensesFromProvider(billingProvider, p.getProductId(), true, null);
                                } catch (NotFoundException nfe) {
                                    logger.error("No billing provider available for: {}", p.getProductBillingMethod());
                                }
                            }
                        }

                    }
                }).start();

            }
        });

        forceUpdateLicenses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The boolean dev toggles follow one pattern: read the key's value, then
                // store its negation. The toast reports either the negated value or a fresh read
                // of the key.
                boolean enabled = preferences.getBooleanValue(SettingKey.FORCE_UPDATE_LICENSE);
                preferences.setBooleanValue(SettingKey.FORCE_UPDATE_LICENSE, !enabled);
                accessShowMessageDialog(ValroVoSettings.this, "Force update license: " + !enabled);
            }
        });

        // The item index is turned into a level with LogLevel.fromInt, which expects the adapter
        // to list LogLevel.values() in order.
        loggingLevelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setTitle("Logging Level");

                final ArrayAdapter<String> adapter = new ArrayAdapter<String>(v.getContext(), android.R.layout.select_dialog_singlechoice);
                for (LogLevel level : LogLevel.values()) {
                    adapter.add(level.toString());
                }
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        dialog.dismiss();
                        LogLevel logLevel = LogLevel.fromInt(item);
                        MoboLogger.INSTANCE.setDefaultLevel(logLevel);
                        MoboLogger.INSTANCE.resetLogging();
                        accessShowMessageDialog(ValroVoSettings.this, "Log level set to " + logLevel);
                    }
                });
                builder.show();
            }
        });


        // Finishes this screen, then opens the unsecured network activity with a copy of the
        // current licenses and a test SSID.
        showAddSecurity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent i = new Intent(ValroVoSettings.this, UnsecuredWifiNetworkActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                if (licenses != null) {
                    i.putExtra(MmcCommunications.licenseTableName, new ArrayList<>(licenses));
                }
                i.putExtra(MmcCommunications.ssidKey, "TEST");
                startActivity(i);
            }
        });

        // Lists every license whose last verified expiration differs from its expiration, or
        // Licenses good when none do. A null database result shows nothing.
        verifyLicenseState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuilder s = new StringBuilder();
                List<License> licenses = loadLicensesFromDB2();
                if (licenses != null) {
                    for (License l : licenses) {
                        if (l.getLastVerifiedExpirationDate() != l.getExpirationDate()) {
                            s.append("\nLicense: ").append(l.getServiceId());
                            s.append("\nexp: ").append(l.getExpirationDate());
                            s.append("\nver: ").append(l.getLastVerifiedExpirationDate());
                        }
                    }
                    if (s.toString().isEmpty()) {
                        s.append("Licenses good");
                    }
                    accessShowMessageDialog(ValroVoSettings.this, s.toString());
                }
            }
        });

        switchMMCPurchaseReporting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean enabled = preferences.getBooleanValue(SettingKey.DISABLE_MMC_REPORTING);
                preferences.setBooleanValue(SettingKey.DISABLE_MMC_REPORTING, !enabled);
                accessShowMessageDialog(ValroVoSettings.this, "MMC Reporting Disabled: " + preferences.getBooleanValue(SettingKey.DISABLE_MMC_REPORTING));

            }
        });


        simulateValidationErrorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean enabled = preferences.getBooleanValue(SettingKey.SIMULATE_VALIDATION_ERROR);
                preferences.setBooleanValue(SettingKey.SIMULATE_VALIDATION_ERROR, !enabled);
                accessShowMessageDialog(ValroVoSettings.this, "Simulate Validation error: " + preferences.getBooleanValue(SettingKey.SIMULATE_VALIDATION_ERROR));

            }
        });
        // Sets DEVELOPER_MODE to 0, hides the developer buttons and lowers logging to WARN.
        disableDevModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences.setIntValue(SettingKey.DEVELOPER_MODE, 0);
                updateButtonVisibility();
                MoboLogger.INSTANCE.setDefaultLevel(LogLevel.WARN);
                MoboLogger.INSTANCE.resetLogging();
            }
        });



        copyDownloadedYmlButton = (Button) findViewById(ViewIds.copy_downloaded_yml);
        copyDownloadedYmlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without storage read permission it asks and needs another tap. With permission,
                // it applies mobo_config.yml from the Downloads folder, and any error message
                // appears as a toast.
                try {
                    final List<String> permissions = new LinkedList<>();
                    permissions.add("android.permission.READ_EXTERNAL_STORAGE");
                    if (ContextCompat.checkSelfPermission(v.getContext(), permissions.get(0))
                            != PackageManager.PERMISSION_GRANTED) {

                        accessShowMessageDialog(ValroVoSettings.this, "Need permission, try again after granting");
                        ActivityCompat.requestPermissions(activity, permissions.toArray(new String[1]),
                                1234);
                    } else {
                        try {
                            final File ymlConfig = new File(
                                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                                            + File.separator + "mobo_config.yml");
                            if (!ymlConfig.exists()) {
                                throw new IOException("File not found: " + ymlConfig);
                            }
                            final byte[] yml = java.nio.file.Files.readAllBytes(ymlConfig.toPath());
                            MoboConfigInstance.applyYaml(yml);
                            accessShowMessageDialog(ValroVoSettings.this, "Successfully applied new partner YML");
                        } catch (IOException e) {
                            accessShowMessageDialog(ValroVoSettings.this, e.getMessage());
                        }
                    }
                } catch (Exception e) {
                    accessShowMessageDialog(ValroVoSettings.this, e.getMessage());
                }
            }
        });

        capturePacketsButton = (Button) findViewById(ViewIds.capture_packets);
        capturePacketsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean enabled = preferences.getBooleanValue(SettingKey.TRACE_PACKETS);
                preferences.setBooleanValue(SettingKey.TRACE_PACKETS, !enabled);
                accessShowMessageDialog(ValroVoSettings.this, "Trace packets: now "+ !enabled);
            }
        });

        promptTestingButton = (Button) findViewById(ViewIds.prompt_testing);
        promptTestingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean enabled = preferences.getBooleanValue(SettingKey.UNLICENSED_PROMPT_TEST);
                preferences.setBooleanValue(SettingKey.UNLICENSED_PROMPT_TEST, !enabled);
                accessShowMessageDialog(ValroVoSettings.this, "Unlicensed Prompt test: "+ !enabled);
            }
        });

        testUrl = (Button) findViewById(ViewIds.test_DNS_url);
        testUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean enabled = preferences.getBooleanValue(SettingKey.TEST_DO_NOT_SELL_URL);
                preferences.setBooleanValue(SettingKey.TEST_DO_NOT_SELL_URL, !enabled);
                accessShowMessageDialog(ValroVoSettings.this, "Test DNS URL: now "+ !enabled);
            }
        });

        overrideUpdateCheckIntervalButton = (Button) findViewById(ViewIds.override_update_check_interval);
        overrideUpdateCheckIntervalButton.setOnClickListener( new View.OnClickListener(){
            public final void showUpdateCheckDialog(View v) {
                LayoutInflater factory = LayoutInflater.from(v.getContext());
                final View textEntryView = factory.inflate(LayoutRes.override_update_check_interval_dialog,null);
                AlertDialog.Builder ad = new AlertDialog.Builder(v.getContext());
                ad.setView(textEntryView );
                final EditText input = (EditText)textEntryView.findViewById(ViewIds.override_update_check_dialog_edittext);
                ad.setPositiveButton(getString(android.R.string.ok),
                        new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try{
                                    // The value is in minutes. It is stored, and the next update
                                    // check is set that many minutes from now; for example 5 gives
                                    // 5 * 60 * 1000 = 300000 ms, computed in long arithmetic.
                                    Integer value = Integer.parseInt(input.getText().toString());
                                    preferences.setIntValue(SettingKey.OVERRIDE_UPDATE_CHECK_INTERVAL, value);
                                    long delayMillis = value * 60L * 1000L;
                                    preferences.setLongIfChanged(SettingKey.SOFTWAREUPDATECHECK_TIME, System.currentTimeMillis() + delayMillis);
                                } catch (NumberFormatException e) {
                                    logger.error("Invalid value {}", input);
                                }

                                dialog.dismiss();
                            }
                        }
                );
                ad.setNegativeButton(getString(android.R.string.cancel),
                        new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                );
                AlertDialog dialog = ad.create();
                dialog.show();
            }

            @Override
            public void onClick(View v) {
                showUpdateCheckDialog(v);
            }
        });

        overrideUpgradeRemindersButton = (Button) findViewById(ViewIds.override_upgrade_reminder_schedules);
        overrideUpgradeRemindersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the upgrade reminders only when some are configured.
                if (eventTracker.isConfigured()) {
                    boolean enabled = preferences.getBooleanValue(SettingKey.OVERRIDE_UPGRADE_REMINDER_SCHEDULES);
                    preferences.setBooleanValue(SettingKey.OVERRIDE_UPGRADE_REMINDER_SCHEDULES, !enabled);
                    accessShowMessageDialog(ValroVoSettings.this, "Overide upgrade reminder schedules: reset" + !enabled);
                    eventTracker.reset();
                } else {
                    accessShowMessageDialog(ValroVoSettings.this, "No upgrade reminders configured");
                }
            }
        });

        overrideGenericRemindersButton = (Button) findViewById(ViewIds.override_generic_reminder_schedules);
        overrideGenericRemindersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the generic reminders only while brandingConfig reports them running.
                if (brandingConfig.isRunning()) {
                    boolean enabled = preferences.getBooleanValue(SettingKey.OVERRIDE_GENERIC_REMINDER_SCHEDULES);
                    preferences.setBooleanValue(SettingKey.OVERRIDE_GENERIC_REMINDER_SCHEDULES, !enabled);
                    accessShowMessageDialog(ValroVoSettings.this, "Overide Generic reminder schedules: reset" + !enabled);
                    brandingConfig.stop();
                } else {
                    accessShowMessageDialog(ValroVoSettings.this, "No reminders configured");
                }
            }
        });

        activateAllLicensesButton = (Button) findViewById(ViewIds.activate_all_licenses);
        activateAllLicensesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View viewStart) {
                LayoutInflater factory = LayoutInflater.from(viewStart.getContext());
                final View textEntryView = factory.inflate(LayoutRes.activate_all_licenses_mins_dialog, null);
                AlertDialog.Builder ad = new AlertDialog.Builder(viewStart.getContext());
                ad.setView(textEntryView);
                final EditText input = (EditText) textEntryView.findViewById(ViewIds.activate_all_licenses_dialog_edittext);
                // Prefilled with the stored minute count.
                input.setText(String.valueOf(preferences.getLongValue(SettingKey.ACTIVATE_ALL_LICENSES_MINS)));
                ad.setPositiveButton(getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // A valid minute count is stored, the welcome dialog is
                                    // requested, and local licenses are deleted so they are
                                    // fetched again.
                                    Long mins = Long.parseLong(input.getText().toString());
                                    logger.warn("activateAllLicenses: {}", mins);
                                    preferences.setLongIfChanged(SettingKey.ACTIVATE_ALL_LICENSES_MINS, mins);
                                    preferences.setBooleanValue(SettingKey.SHOW_WELCOME_DIALOG, true);
                                    new RemoveLocalLicensesTask(cacheDatabase, preferences, getApplicationContext()).execute();
                                } catch (NumberFormatException e) {
                                    logger.error("Invalid value {}", input);
                                }
                                dialog.dismiss();
                            }
                        }
                );
                ad.setNegativeButton(getString(android.R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                );
                AlertDialog alertDialog = ad.create();
                alertDialog.show();
            }
        });

        changeBondSettingsButton = (Button) findViewById(ViewIds.change_bond_settings);
        changeBondSettingsButton.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                final String policyNames[] = MoboConfigInstance.get()
                        .getGlobal().getWifiBonding().getPolicyNames();
                // With no matching policy, no item is checked
                int checkedItem = policyNames.length;
                String current = preferences.getStringValue(SettingKey.WIFI_BONDING_POLICY);
                for (int i = 0, length = policyNames.length; i < length; i++) {
                    if(StringUtils.areEqual(current,policyNames[i])) {
                        checkedItem = i;
                        break;
                    }
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(ValroVoSettings.this);
                builder.setTitle("Bond setting");
                builder.setSingleChoiceItems(policyNames, checkedItem, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.setStringValue(SettingKey.WIFI_BONDING_POLICY, policyNames[which]);
                        dialog.cancel();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });

        changeDcpSettingsButton = (Button) findViewById(ViewIds.change_dcp_settings);
        // Region names and values are parallel arrays. Index 0 is preselected when the stored
        // region is not found.
        changeDcpSettingsButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ValroVoSettings.this);
                builder.setTitle("Select WPP region");
                final String[] stringArray = getResources().getStringArray(ConfigArrays.server_region_names);
                final String[] values = getResources().getStringArray(ConfigArrays.server_region_values);
                final ArrayAdapter<String> regionAdapter = new ArrayAdapter<String>(ValroVoSettings.this, android.R.layout.select_dialog_singlechoice);

                for (String name : stringArray ) {
                    regionAdapter.add(name);
                }

                String current = preferences.getStringValue(SettingKey.DCP_SERVER_REGION);

                int index = 0;

                for(int i = 0; i< stringArray.length; ++i) {
                    if(current.equals(values[i])) {
                        index = i;
                        break;
                    }
                }

                builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.setSingleChoiceItems(regionAdapter, index, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Selecting a region stores its value at once and confirms the chosen name
                        // in a second dialog.
                        preferences.setStringValue(SettingKey.DCP_SERVER_REGION, values[which]);
                        String strName = regionAdapter.getItem(which);
                        AlertDialog.Builder builderInner = new AlertDialog.Builder(ValroVoSettings.this);
                        builderInner.setMessage(strName);
                        builderInner.setTitle("Selected Region: ");

                        builderInner.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        builderInner.show();
                    }
                });

                builder.show();
            }
        });

        testOtherSocStatus = (Button) findViewById(ViewIds.test_other_soc_status);
        testOtherSocStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends a detection broadcast for the current SSID, then toggles
                // TEST_OTHER_SOC_STATUS only when override SOC codes are configured.
                final Intent changeDetectionIntent = new Intent("com.melvinor.mitm.MITM_Detected");
                changeDetectionIntent.putExtra(MmcCommunications.ssidKey, ssidPrefs.getCurrentSsid());
                ValroVoSettings settings = ValroVoSettings.this;
                settings.getHostContext();
                PendingIntents.sendPackageBroadcast(settings, changeDetectionIntent);

                String[] socCodes = swfUiConfig.getOverrideSubscriptionStatusSocCodes();
                if (socCodes.length > 0) {
                    boolean enabled = preferences.getBooleanValue(SettingKey.TEST_OTHER_SOC_STATUS);
                    preferences.setBooleanValue(SettingKey.TEST_OTHER_SOC_STATUS, !enabled);
                    accessShowMessageDialog(ValroVoSettings.this, "test other SOC status: " + preferences.getBooleanValue(SettingKey.TEST_OTHER_SOC_STATUS));
                } else {
                    accessShowMessageDialog(ValroVoSettings.this, "no soc codes configured for override status");
                }
            }
        });


        testInactiveAgentStatusButton = (Button) findViewById(ViewIds.test_inactive_agent_status);
        testInactiveAgentStatusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean enabled = preferences.getBooleanValue(SettingKey.TEST_INACTIVE_AGENT_STATUS);
                preferences.setBooleanValue(SettingKey.TEST_INACTIVE_AGENT_STATUS, !enabled);
                accessShowMessageDialog(ValroVoSettings.this, "test inactive agent status: " + preferences.getBooleanValue(SettingKey.TEST_INACTIVE_AGENT_STATUS));
            }
        });

        simulateGetFeatureFailure = (Button) findViewById(ViewIds.simluate_get_feature_failure);
        simulateGetFeatureFailure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean enabled = preferences.getBooleanValue(SettingKey.SIMULATE_SMF_GET_FEATURE_FAILURE);
                preferences.setBooleanValue(SettingKey.SIMULATE_SMF_GET_FEATURE_FAILURE, !enabled);
                accessShowMessageDialog(ValroVoSettings.this, "simulate getFeature failure: " + preferences.getBooleanValue(SettingKey.SIMULATE_SMF_GET_FEATURE_FAILURE));

                // Turning the simulation on also empties the set of initialised billing licenses.
                if (preferences.getBooleanValue(SettingKey.SIMULATE_SMF_GET_FEATURE_FAILURE)) {
                    logger.warn("smf: dev option, clear initialized licenses list");
                    preferences.setStringSetValue(SettingKey.BILLING_PROVIDER_INITIALIZED_LICENSES, new HashSet<>());
                }
            }
        });


        simulateGetFeatureEmptyButton = (Button) findViewById(ViewIds.simulate_get_feature_empty);
        simulateGetFeatureEmptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean enabled = preferences.getBooleanValue(SettingKey.SIMULATE_SMF_GET_FEATURE_RETURN_EMPTY);
                preferences.setBooleanValue(SettingKey.SIMULATE_SMF_GET_FEATURE_RETURN_EMPTY, !enabled);
                accessShowMessageDialog(ValroVoSettings.this, "no subscription found: " + preferences.getBooleanValue(SettingKey.SIMULATE_SMF_GET_FEATURE_RETURN_EMPTY));
            }
        });

        simulateGetSubscriberFailureButton = (Button) findViewById(ViewIds.simluate_get_subscriber_failure);
        simulateGetSubscriberFailureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean enabled = preferences.getBooleanValue(SettingKey.SIMULATE_SMF_GET_SUBSCRIBER_FAILURE);
                preferences.setBooleanValue(SettingKey.SIMULATE_SMF_GET_SUBSCRIBER_FAILURE, !enabled);
                accessShowMessageDialog(ValroVoSettings.this, "simulate getSubscriber failure: " + preferences.getBooleanValue(SettingKey.SIMULATE_SMF_GET_SUBSCRIBER_FAILURE));
            }
        });


        simulateGetSubscriberExceptionButton = (Button) findViewById(ViewIds.simluate_get_subscriber_exception);
        simulateGetSubscriberExceptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setTitle("Subscriber Exception types");

                final List<String> exceptions = new ArrayList<>(SocHelper.RetryType.values().length);
                for (SocHelper.RetryType type : SocHelper.RetryType.values()) {
                    exceptions.add(type.name());
                }
                final String[] exceptionNames = exceptions.toArray(new String[exceptions.size()]);
                builder.setItems(exceptionNames, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        dialog.dismiss();
                        logger.warn("Set subscriberException to: {}", exceptionNames[item]);

                        // NONE is stored as an empty string; any other name is stored as it is.
                        if (exceptionNames[item].equals(SocHelper.RetryType.NONE.name())) {
                            preferences.setStringValue(SettingKey.SIMULATE_SMF_GET_SUBSCRIBER_EXCEPTION, "");
                        } else {
                            preferences.setStringValue(SettingKey.SIMULATE_SMF_GET_SUBSCRIBER_EXCEPTION, exceptionNames[item]);
                        }

                        accessShowMessageDialog(ValroVoSettings.this, "Set subscriberException to:: " + preferences.getStringValue(SettingKey.SIMULATE_SMF_GET_SUBSCRIBER_EXCEPTION));
                    }
                });
                builder.show();
            }
        });


        simluateGetSubscriberDatTokenExpiredOnce = (Button) findViewById(ViewIds.simluate_get_subscriber_dat_expire);
        simluateGetSubscriberDatTokenExpiredOnce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean enabled = preferences.getBooleanValue(SettingKey.SIMULATE_SMF_GET_SUB_DAT_TOKEN_EXPIRATION);
                preferences.setBooleanValue(SettingKey.SIMULATE_SMF_GET_SUB_DAT_TOKEN_EXPIRATION, !enabled);
                accessShowMessageDialog(ValroVoSettings.this, "simulate getSubscriberInfo dat token expired once: " + preferences.getBooleanValue(SettingKey.SIMULATE_SMF_GET_SUB_DAT_TOKEN_EXPIRATION));
            }
        });

        simulateSubscriptionPeriodButton = (Button) findViewById(ViewIds.simulate_subscription_period);
        simulateSubscriptionPeriodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater factory = LayoutInflater.from(v.getContext());
                final View textEntryView = factory.inflate(LayoutRes.dev_option_string, null);

                AlertDialog.Builder ad = new AlertDialog.Builder(v.getContext());
                ad.setTitle("Simulate Subscription Expiration (minutes)");
                ad.setView(textEntryView);
                final EditText input = (EditText) textEntryView.findViewById(ViewIds.string_value);
                // Prefilled with the stored period in minutes.
                input.setText(String.valueOf(preferences.getIntValue(SettingKey.SUBSCRIPTION_PERIOD_MINUTES)));
                ad.setPositiveButton(getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    int period = Integer.parseInt(input.getText().toString());
                                    logger.warn("Simulate Expiration min: {}", period);
                                    preferences.setIntValue(SettingKey.SUBSCRIPTION_PERIOD_MINUTES, period);
                                } catch (NumberFormatException e) {
                                    logger.error("Invalid value {}", input);
                                }
                                dialog.dismiss();
                            }
                        }
                );
                ad.setNegativeButton(getString(android.R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                );
                AlertDialog alertDialog = ad.create();
                alertDialog.show();
            }
        });


        setBillingMsisdn = (Button) findViewById(ViewIds.setBillingMsisdn);
        setBillingMsisdn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater factory = LayoutInflater.from(v.getContext());
                final View textEntryView = factory.inflate(LayoutRes.dev_option_string, null);
                AlertDialog.Builder ad = new AlertDialog.Builder(v.getContext());
                ad.setTitle("Test MSISDN");
                ad.setView(textEntryView);
                final EditText input = (EditText) textEntryView.findViewById(ViewIds.string_value);
                input.setText(preferences.getStringValue(SettingKey.BILLING_TEST_MSISDN));
                ad.setPositiveButton(getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    String value = input.getText().toString();
                                    logger.warn("test msisdn set: {}", value);
                                    preferences.setStringValue(SettingKey.BILLING_TEST_MSISDN, value);
                                    // Any non-empty MSISDN switches the billing test environment
                                    // on, and an empty one switches it off.
                                    MoboConfigInstance.get().getGlobal().getDlpBilling().setTestEnvironment(!StringUtils.isEmpty(value));
                                    accessShowMessageDialog(ValroVoSettings.this, "Set msisdn to: " + value);
                                } catch (NumberFormatException e) {
                                    logger.error("Invalid value {}", input);
                                }
                                dialog.dismiss();
                            }
                        }
                );
                ad.setNegativeButton(getString(android.R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                );
                AlertDialog alertDialog = ad.create();
                alertDialog.show();
            }
        });


        restorePurchasesButton = (Button) findViewById(ViewIds.restore_purchases);
        restorePurchasesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The restore runs on TaskScheduler with this activity as the listener.
                TaskScheduler.INSTANCE.execute(new Runnable() {
                    public void run() {
                        licenseManager.restorePurchases(ValroVoSettings.this);
                    }
                });
            }
        });

        final TextView txtStatsData = (TextView) findViewById(ViewIds.txtStatsData);
        final TextView txtStatsWebsites = (TextView) findViewById(ViewIds.txtStatsWebsites);
        final TextView txtStatsApps = (TextView) findViewById(ViewIds.txtStatsApps);
        // The statistic labels come from the localised config.
        txtStatsData.setText(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.valroVoStatsDataLabel.name()));
        txtStatsApps.setText(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.valroVoStatsAppsLabel.name()));
        txtStatsWebsites.setText(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.valroVoStatsWebsitesLabel.name()));

        // Keep WebView contents debugging turned off
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(false);
        }
        // Kept in a field so unregisterListeners can remove the same instance in onDestroy.
        connectionListener = type -> onConnectionTypeChanged(type);
        connectionMonitor.addListener(connectionListener);

        logger.warn("onCreate complete");
    }
    @Inject
    public StoreManager storeClient;

    /**
     * Passed to PermissionUtils.promptPermissionsIfNeeded for the location prompt.
     */
    @Inject
    public HandlerProvider layoutReader;

    public View rootView;

    /**
     * Resets and drops licenseManager and removes the connection listener before calling super.
     */
    @Override
    public void onDestroy() {
        logger.warn("onDestroy");
        analyticsTracker.setShowingMainUI(getClass().getSimpleName(), false);
        if (licenseManager != null) {
            licenseManager.reset();
            licenseManager = null;
        }
        unregisterListeners();
        super.onDestroy();
    }

    /**
     * A change in traffic redirection refreshes the statistics and the master switch.
     */
    @Override
    public void onNetworkTrafficRedirectingStateChange(NetworkTrafficRedirectingState state) {
        logger.warn("state: " + state);
        updateStats();
        enableAutoSecure();
    }

    /**
     * Stores the new intent so the next onResume reads its data, extras and prereq flag.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * An item whose order is 0 closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getOrder() == 0)
            finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reverses onResume's registrations and closes the captive-portal dialog, so nothing is left
     * attached while the screen is in the background.
     */
    @Override
    public void onPause() {
        logger.warn("onPause() - lastActivityTransition={}", lastActivityTransition);
        lastActivityTransition = "onPause";
        busyFlag.set(true);
        analyticsTracker.setShowingMainUI(getClass().getSimpleName(), false);
        PendingIntents.unregisterReceiverSafely(this, cacheStateReceiver);
        eventBus.unregister(licenseAdapter);
        eventBus.unregister(dialogView);

        if (activeDialog != null && activeDialog.isShowing()) {
            activeDialog.dismiss();
        }
        super.onPause();
    }

    /**
     * Handles a developer deep link, the prereq-done flag and battery optimisation. It then
     * restarts the statistics task, decides whether to reload licenses, registers the receiver and
     * bus listeners, and shows queued dialogs.
     */
    @Override
    public void onResume() {

        super.onResume();

        Intent intent = getIntent();
        Uri data = intent.getData();
        // One specific URI turns on developer mode, and the data is then cleared from the intent
        // so it is not applied again.
        if (data != null && data.getScheme() != null && data.getScheme().equals("melvinor")) {
            if (data.getHost() != null && data.getHost().equals("sswf")) {
                if (data.getPath() != null && data.getPath().equals("/devops/" + 280028)) {
                    logger.warn("Enabling dev options");
                    preferences.setIntValue(SettingKey.DEVELOPER_MODE, 9);
                    intent.setData(null);
                }
            }
        }
        boolean completedPrereq = intent.getBooleanExtra("setup_wizard_prereq_done",
                false);

        // Finishing the prereq step re-enables license loading; for one brand override on Android
        // P or older, permissions are checked at once.
        if (completedPrereq) {
            logger.warn("onResume: completed prereq");

            performingPrereq = true;
            if (StringUtils.equals(MoboConfigInstance.get().getGlobal().getMccMncBrandsConfig().getBrandOverride(), MccMncBrandsConfig.SMF_BRANDS.MAG.name()) && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P)
                checkPermissions();
            activityRouter.startCacheService();
        }

        logger.warn("in onResume - lastTransitionWasOnPause={}", lastActivityTransition);
        String previousEvent = lastActivityTransition;
        lastActivityTransition = "onResume";

        ((BillingProviderFactory) billingManager).setActivity(this);

        mode = 0;
        pendingLicenseCount = 0;

        // Handling the battery optimizations
        // Doze mode is enabled for Android M and up
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            String packString = getPackageName();

            // If power save mode is on and the app is not exempt from battery optimizations
            if (powerManager.isPowerSaveMode() && !powerManager.isIgnoringBatteryOptimizations(packString) && isWifiPrivacyEnabled()) {
                UIHelper.showBatterySaverDialog(this);
                cacheHelper.setEnabled(true);
            }
        }

        purchaseInProgress = false;

        busyFlag.set(false);

        analyticsTracker.setShowingMainUI(getClass().getSimpleName(), true);
        analytics.onError(getClass().getSimpleName());

        analyticsTracker.checkRestriction(Constants.ServiceEvent.UI_OPENED);
        updateAoidView();

        applySelectedIndex(selectedIndex);
        // A new statistics task runs on every resume for the current range.
        licenseLoadTask = new LicenseLoadTask(this, logger,
                preferences, cacheDatabase, networkClient, connectionRepository,
                isAllTimeRange(), cacheManager);
        licenseLoadTask.execute();

        final Bundle bundle = getIntent().getExtras();

        if (bundle != null && bundle.getBoolean("enable_secure_wifi", false)) {
            clearSwfSuppression(bundle.getBoolean("enable_secure_wifi", false));
        }

        // Behind a captive portal, the portal check replaces the license reload; the portal
        // dialog's Cancel button starts the load later.
        if (connectionMonitor.isCaptive()) {
            checkCaptivePortal();
        } else {
            // The reload is skipped after returning from the do-not-warn list, while prereq is
            // pending, when the wizard was completed in the store, or while a loading dialog is
            // showing.
            if (doNotWarnOpened) {
                logger.warn("Resume from UI activity, do not reload licenses.");
            } else if (!performingPrereq) {
                logger.warn("performingPrereq: do not reload licenses");
            } else if (SetupWizard.isWizardCompletedInStore(preferences)) {
                logger.warn("completedWizard: do not reload licenses");
            } else if (loadingDialog != null && loadingDialog.isShowing()) {
                logger.warn("onResume - subscribeOnLicenseLoader already loading license, !subscribeOnLicenseLoader");
            } else {
                logger.warn("onResume - subscribeOnLicenseLoader ({}), lastActivityTransition={}, previousEvent= {}, isCompletedPrereq: {}, isHandlingPermissions: {}", Process.myPid(), lastActivityTransition, previousEvent, completedPrereq, connectedFlag);
                // The server is asked only right after the prereq step or a permission flow, and
                // only when billing is available. For example, a plain resume loads the database
                // alone unless it is empty.
                subscribeOnLicenseLoader((completedPrereq || connectedFlag) && licenseManager.isBillingAvailable(preferences));
            }
            doNotWarnOpened = false;
        }
        // Cleared after its use above, so the next resume starts without a pending permission
        // flow.
        connectedFlag = false;

        registerReceiver(cacheStateReceiver, cacheStateReceiver.stateChangeFilter);

        enableAutoSecure();


        eventBus.register(licenseAdapter);
        eventBus.register(dialogView);

        updateButtonVisibility();
        // Show the new features dialog when the config provides one
        if (MoboConfigInstance.get().getGlobal().getNewFeatureConfig() != null) {
            SimpleDialogConfig config = MoboConfigInstance.get().getGlobal().getNewFeatureConfig().getDialogConfig();
            if (preferences.getBooleanValue(SettingKey.INTRO_NEW_FEATURES) && config != null) {
                showNewFeatures(config);
                eventTracker.onNewFeaturesShown();
            }
        }

        if (preferences.getBooleanValue(SettingKey.SHOW_WELCOME_DIALOG)) {
            showWelcomeDialog();
        }

        if (intent.getBooleanExtra("show_user_messaging_dialog", false)) {
            intent.removeExtra("show_user_messaging_dialog");
            logger.warn("showing userMessaging dialog from intent");
            showUserMessaging(true);
        }
    }


    /**
     * Privacy, secure override, license, VPN revoked and VPN cancelled keys refresh the master
     * switch. AOID refreshes its section, and a set UPGRADE_SERVICE_PLAN_FIX restarts at the
     * worker activity. Keys are compared ignoring case.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        logger.warn("key: {}", key);
        if (key.equalsIgnoreCase(SettingKey.WIFI_PRIVACY.getKey()) || key.equalsIgnoreCase(SettingKey.FEATURE_OVERRIDE_SECURE.getKey()) || key.equalsIgnoreCase(SettingKey.LICENSE_ACTIVE.getKey())
                || key.equalsIgnoreCase(SettingKey.VPN_REVOKED.getKey()) || key.equalsIgnoreCase(SettingKey.VPN_USER_CANCELLED.getKey())) {
            enableAutoSecure();
        } else if (key.equalsIgnoreCase(SettingKey.AOID.getKey())) {
            updateAoidView();
        } else if (key.equalsIgnoreCase(SettingKey.MMC_ADDRESS.getKey())) {
            // nothing to refresh for this key
        } else if (key.equalsIgnoreCase(SettingKey.UPGRADE_SERVICE_PLAN_FIX.getKey()) && preferences.getBooleanValue(SettingKey.UPGRADE_SERVICE_PLAN_FIX)) {
            logger.warn("Service plans fixed, refresh UI", key);
            startActivity(new Intent(this, activityRouter.getWorkerClass()));
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        analyticsTracker.setShowingMainUI(getClass().getSimpleName(), false);
        logger.warn("onStop() - lastActivityTransition={}", lastActivityTransition);
        lastActivityTransition = "onStop";
    }

    /**
     * Only logs the failure.
     */
    public void logLicenseError(final Exception e) {
        logger.warn("could not retrieve license from server: {}", e);
    }


    /**
     * The result depends only on hasPermissionGranted: true exactly when location permission is
     * missing. The check also updates setCanGetSsids.
     */
    public boolean shouldPromptPermission(boolean userPing) {
        boolean isPermAvailable = hasPermissionGranted();


        boolean exceededDailyInterval = PromptPolicy.shouldPromptDaily(preferences, SettingKey.LAST_LOCATION_PERMISSION_PROMPT_MILLS);
        boolean isAllowedIfNotPrompted = userPing || preferences.getLongValue(SettingKey.LAST_LOCATION_PERMISSION_PROMPT_MILLS) == 0;
        logger.debug("isPermAvailable={}, isHandlingClientException={}, allowedIfNotPrompted={}, exceededDailyInterval={}", isPermAvailable, handlingClientException, isAllowedIfNotPrompted, exceededDailyInterval);

        return !isPermAvailable;
    }

    /**
     * Runs at most one permission flow until connectedFlag is cleared. For phone state or number:
     * when not granted and marked never-ask, it opens the settings dialog; otherwise it requests
     * the permission and marks never-ask when denied without rationale. When granted, it clears
     * never-ask. Fine location goes through promptPermissionsIfNeeded.
     */
    public void handlePermissions2(final String permission) {
        if (connectedFlag) {
            logger.warn("Already handling permissions");
            return;
        }
        logger.warn("smf: handlePermissions: {}", permission);

        if (permission.equals(Manifest.permission.READ_PHONE_STATE) || permission.equals(Manifest.permission.READ_PHONE_NUMBERS)) {
            if (!PermissionModule.INSTANCE.getFactory().createStrategy(this, preferences).isPermissionGranted(Manifest.permission.READ_PHONE_STATE)) {
                if (PermissionHelper.isNeverAskPermission(Manifest.permission.READ_PHONE_STATE, preferences)) {
                    logger.warn("smf: showSettings page for RPS");
                    showPermissionSettingsDialog(); // user chose never ask again, so point them to the app settings
                } else {
                    PermissionUtils.requestPermission(Manifest.permission.READ_PHONE_STATE, this, preferences, new PermissionResultHandler.PermissionResultCallback() {
                        @Override
                        public void callback(PermissionResultHandler.PermissionResult result) {
                            logger.warn("smf: checkPermissionState, grant result: {}", result.getGrantResult());
                            if (result.getGrantResult() == PackageManager.PERMISSION_GRANTED) {
                                showMessage(permission);
                            } else {
                                if (!ActivityCompat.shouldShowRequestPermissionRationale(ValroVoSettings.this, permission)) {
                                    PermissionHelper.setNeverAskPermission(Manifest.permission.READ_PHONE_STATE, true, preferences);
                                    logger.warn("User chose never ask for {}", Manifest.permission.READ_PHONE_STATE);
                                }
                            }
                        }
                    });
                }
                // Set for both the settings dialog and the request, so repeated calls return early
                // until onResume clears it.
                connectedFlag = true;
            } else {
                logger.warn("Have permission {}", Manifest.permission.READ_PHONE_STATE);
                PermissionHelper.setNeverAskPermission(Manifest.permission.READ_PHONE_STATE, false, preferences);
            }
        } else if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
            logger.warn("Background location permissions");

            List<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);

            getHostContext();
            PermissionUtils.promptPermissionsIfNeeded(this, permissions, preferences, true, this.layoutReader);
            connectedFlag = true;
        }
    }


    /**
     * Adds one check-subscription row for the first license the loop matches, with configured
     * texts and the license id as the button's service id. Returns whether a row was added.
     */
    public final boolean addServicePlanSection(List<License> licenseList, LinearLayout entryLayout) {
        License servicePlan = null;
        boolean shownServicePlan = false;
        for (License license1 : licenseList) {
            if (license1.getProductBillingMethod().equals(LicenseType.SOC_SERVICE_PLAN) || license1.getProductBillingMethod().equals(LicenseType.SERVICE_PLAN)) {
                shownServicePlan = true;
                servicePlan = license1;
                break;
            }
        }

        if (shownServicePlan) {
            addLicenseOption(entryLayout, LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.checkSubscriptionText.name()),
                    LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.checkSubscriptionButton.name()), servicePlan.getLicenseId(),
                    true, true, "", servicePlan.getLicenseType(), 0);
        }
        return shownServicePlan;
    }

    /**
     * Hook that returns false here; updateLicensesVisibility consults it.
     */
    public boolean hasActiveSubscription() {
        return false;
    }

    public final boolean isAllTimeRange() {
        return historyRange == HistoryRange.ALL_TIME;
    }

    /**
     * Non-cancelable HTML message with one button, posted to the UI thread and shown through
     * showAlertDialog. With finishOnClose, the button also finishes the activity unless developer
     * mode is unlocked.
     */
    public void showTerminationDialog(final String title, final String msg, final String okbtn, final boolean finishOnClose) {
        logger.error("showAppTerminationDialog: {}, message: {}", title, msg);
        final AlertDialog.Builder builder;

        getHostContext();
        builder = new AlertDialog.Builder(this).setMessage(Html.fromHtml(msg)).setCancelable(false)
                .setTitle(title).setPositiveButton(okbtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (finishOnClose && !preferences.isDeveloperModeUnlocked()) {
                            finish();
                        }
                    }
                });

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showAlertDialog(builder);
            }

        });
    }

    /**
     * Full rebuild after a license list change: license rows, toolbar, description, permission
     * prompts, master switch, welcome and user-messaging dialogs, and the phone check when its
     * prompt is not cancellable. While the setup wizard's prereq phase is pending, nothing is
     * rebuilt.
     */
    public final void reloadUI() {
        logger.warn("smf: reloadUI");
        if (!SetupWizard.needsPrereqPhase(preferences)) {
            clearLicenseList();
            // addLicenses needs the licenses field to be non-null at this point.
            addLicenses(licenses);
            updateToolbarTitle(product);
            bindDescription(product);

            requestPermissions();

            enableAutoSecure();
            preferences.setBooleanValue(SettingKey.MAIN_UI_SHOWN_WITH_LICENSE, true);

            if (preferences.getBooleanValue(SettingKey.SHOW_WELCOME_DIALOG)) {
                showWelcomeDialog();
            }

            showUserMessaging(false);

            if (!MoboConfigInstance.get().getGlobal().getSwfUiConfig().isReadPhoneStatePromptCancellable()) {
                checkPermissions();
            }
        } else {
            // Skip reloading while secure mode is active
            doNotWarnOpened = true;
        }
    }


    /**
     * Days left are the millisecond difference divided by 86,400,000 and truncated toward zero.
     * For example, 2.5 days left shows 2, and an expiry 1.5 days in the past shows -1.
     */
    public final void showFreeTrialDialog(long expiry) {
        Calendar now = Calendar.getInstance();
        Calendar expiryCal = Calendar.getInstance();
        expiryCal.setTimeInMillis(expiry);
        long days = (expiryCal.getTimeInMillis() - now.getTimeInMillis()) / (86400 * 1000);
        String freeTrialDesc = licenseRefresher.resolveHost(getString(StringResources.free_trial_message));
        getHostContext();
        int styleResourceAlertDialog = StyleRes.myDialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, styleResourceAlertDialog))
                .setCancelable(false)
                .setTitle(StringResources.free_trial)
                .setMessage(String.format(freeTrialDesc, (int) days))
                .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Also stores the result through setCanGetSsids, so every permission check updates that flag.
     */
    public boolean hasPermissionGranted() {
        getHostContext();
        boolean hasLocationPermission = WifiUtils.hasLocationPermission(this, preferences);
        autoSecurePrefs.setCanGetSsids(hasLocationPermission);
        return hasLocationPermission;
    }

    /**
     * Clears INTRO_NEW_FEATURES before showing, so the dialog appears only once.
     */
    public void showNewFeatures(SimpleDialogConfig config) {
        preferences.setBooleanValue(SettingKey.INTRO_NEW_FEATURES, false);
        showSimpleDialog(config, false);
    }

    /**
     * Stays silent while a permission flow, the enabled flag or a client exception is active. With
     * the license server reachable it shows not-available; otherwise an unable-to-retrieve dialog
     * that finishes unless developer mode is unlocked.
     */
    public void showLicenseError() {
        if (!connectedFlag && !enabledFlag && !handlingClientException) {

            if (preferences.getBooleanValue(SettingKey.LICENSES_SERVER_REACHABLE)) {
                showNotAvailableDialog();

            } else {
                logger.error("showNoLicensesDialog: unable to retrieve");
                Runnable dialog = new Runnable() {
                    public void run() {
                        showRemoveWarningsDialog("Secure Wi-Fi", getResources().getString(StringResources.unable_to_retrieve), getResources().getString(StringResources.ok), !preferences.isDeveloperModeUnlocked(), false, null);
                    }
                };
                runOnUiThread(dialog);
            }
        } else {
            logger.error("PERM: handling Permission, ");
        }
    }

    @Override
    public void unableToValidateService(String title, String message, String buttonText) {
        logger.warn("unableToValidateService");

    }

    /**
     * Shown only when configured. OK finishes unless developer mode is unlocked, and back press
     * just dismisses.
     */
    public void showNoSubscriptionDialog() {
        SimpleDialogConfig noSubscriptionFoundDialog = swfUiConfig.getNoSubscriptionFoundDialog();
        if (noSubscriptionFoundDialog != null) {
            final String title = LocalizedTextConfig.get(noSubscriptionFoundDialog.getTitle());
            final String msg = LocalizedTextConfig.get(noSubscriptionFoundDialog.getBody());
            final String okbtn = LocalizedTextConfig.get(noSubscriptionFoundDialog.getBtnText());
            logger.warn("showNoSubscriptionFoundDialog");
            getHostContext();

            final AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setMessage(Html.fromHtml(msg)).setCancelable(true)
                    .setTitle(title)
                    .setPositiveButton(okbtn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!preferences.isDeveloperModeUnlocked()) {
                                finish();
                            }
                        }
                    });

            showAlertDialog(builder);
        }
    }

    /**
     * Non-cancelable dialog naming the app label. Its button finishes the activity unless
     * developer mode is unlocked.
     */
    public void showNotAvailableDialog() {
        logger.error("showNotAvailableDialog");

        getHostContext();
        int styleResourceAlertDialog = StyleRes.myDialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, styleResourceAlertDialog))
                .setCancelable(false)
                .setTitle(getString(StringResources.not_available_title));
        String body = getString(StringResources.not_available_body);
        getHostContext();
        builder.setMessage(String.format(body, AppBootstrap.getAppLabel(this)))
                .setPositiveButton(getString(StringResources.not_supported_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!preferences.isDeveloperModeUnlocked()) {
                            finish();
                        }
                    }
                });
        builder.show();
    }

    /**
     * Shows the not-supported texts, with the body run through resolveHost, as a termination
     * dialog that closes the screen.
     */
    public final void showNotSupportedDialog() {
        logger.error("showNotSupportedDialog");
        showTerminationDialog(getString(StringResources.not_supported_title), licenseRefresher.resolveHost(getString(StringResources.not_supported_body)), getString(StringResources.not_supported_btn), true);
    }


    /**
     * OK opens the app's system details page; Cancel finishes the activity. Back press is allowed
     * only when the prompt is configured cancellable or developer mode is unlocked.
     */
    public final void showPermissionSettingsDialog() {
        getHostContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(ValroVoSettings.this);
        String message = getString(StringResources.need_read_phone_state_permission);
        getHostContext();
        builder.setMessage(String.format(message, AppBootstrap.getAppLabel(this)))
                .setPositiveButton(StringResources.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        // Cleared so the resume after the settings page is not treated as a return
                        // from the do-not-warn list.
                        doNotWarnOpened = false;
                        startActivity(intent);

                    }
                })
                .setNegativeButton(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.promptButtonCancel.name()), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        builder.setCancelable(MoboConfigInstance.get().getGlobal().getSwfUiConfig().isReadPhoneStatePromptCancellable() || preferences.isDeveloperModeUnlocked());

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows a message config with the button in its default position.
     */
    public void showConfigDialog(SimpleDialogConfig config) {
        showSimpleDialog(config, false);
    }
    public View statusView;

    public boolean isPurchaseFlowActive() {
        return false;
    }

    public void refreshLicenses(SimpleCallbackAPI<Void> callback) {}

    public void onLicenseChanged(License license) {}

    public boolean isLicenseHandled(License license) {
        return false;
    }

    public void onBillingReady() {}

    public void onBillingUnavailable() {}

    public void onLicensesChecked() {}

    /**
     * Returns this activity.
     */
    public Context getHostContext() {
        return this;
    }

    /**
     * Empty hook; handlePermissions2 calls it with the permission name when the user grants it.
     */
    public void showMessage(String message) {}

    /**
     * Returns true without adding items, so the options menu is enabled but empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onStateChanged(Context context, ProtectionService.ServiceState2 state) {}

    /**
     * A single (non-recurring) license is left off the list while a recurring subscription is
     * already active.
     */
    public final boolean isLicenseEligible(License license) {
        boolean single = license.getLicenseType() == LicenseType.SINGLE_REGULAR
                || license.getLicenseType() == LicenseType.SOC_SINGLE;
        return single && licenses != null && new LicenseLookup(licenses).hasActiveRecurringSubscription();
    }

    /** Listener added to connectionMonitor in onCreate; kept so onDestroy can remove it. */
    public SimpleCallbackAPI<ConnectionType> connectionListener;

    /**
     * Removes the connection listener once and forgets it, so a second call does nothing.
     */
    public final void unregisterListeners() {
        if (connectionListener != null) {
            connectionMonitor.removeListener(connectionListener);
            connectionListener = null;
        }
    }

    /**
     * Asks for the location permission (needed to read the Wi-Fi SSID), then hands on to the
     * callback.
     */
    public void requestLocationPermission(SimpleCallbackAPI<Void> callback) {
        // The callback runs right after the request starts, not after the user answers. While a
        // permission flow is already running the request is skipped, but the callback still runs.
        handlePermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        callback.callback(null);
    }

    public boolean isBackgroundMode() {
        return false;
    }

    /**
     * Expires licenses based on their type and the selected action.
     */
    public class ExpireLicensesTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Menu index from showExpireLicensesDialog: 0 24-hour, 1 monthly, 2 all, 5 all with the
         * flag, 6 move the stored last expiration a day ahead, 7 add a day to a monthly license.
         * Other values change nothing.
         */
        public int action = -1;
        /**
         * New expiration time in milliseconds for actions 0, 1, 2 and 5.
         */
        public long expirationTime = -1;
        /**
         * Licenses fetched in the background; onPostExecute shows them if present.
         */
        public List<License> licenses;

        public ExpireLicensesTask(int action, long expirationTime) {
            this.action = action;
            this.expirationTime = expirationTime;
        }

        @Override
        public Boolean doInBackground(Void... params) {
            ValroVoSettings.logger.warn("ValroVoSettings: doInBackground");
            // The task uses its own ProductManager, requested with false as the second argument.
            ProductManager pm = billingManager.getProductManager(WifiSecureType.SECURE_WIFI, false);
            LicenseState productHolder = new LicenseState();
            try {
                // A fetch failure is logged and leaves the empty LicenseState created above.
                productHolder = pm.fetchProductHolder(false, (ServiceValidationListener) activity);
            } catch (SmfWrapperException e) {
                logLicenseError(e);
                logger.warn("SmfWrappedException: {}", e);
            }
            logger.warn("getProductHolder(): MissingReadPhoneStatePermission={}", productHolder.isRecurringActive());
            // When isRecurringActive reports true, the phone-state permission flow starts and the
            // task returns false without changing anything.
            if (productHolder.isRecurringActive()) {
                logger.warn("MissingReadPhoneStatePermission...");
                handlePermissions("android.permission.READ_PHONE_STATE");
                return false;
            }
            boolean success = false;
            if (productHolder.getProducts() != null) {
                licenses = productHolder.getLicenses();
                logger.warn("About to expire some or all licenses: expirationDate {}, now {}", expirationTime, System.currentTimeMillis());
                if (licenses != null && licenses.size() > 0) {
                    for (License l : licenses) {
                        if (l.isExpired() && action != 7) continue;
                        // set when the loop should end after this license
                        boolean stop = false;
                        // continue inside the switch skips to the next license, while break leaves
                        // only the switch and stop then ends the loop.
                        switch (action) {
                            case 0: // expire 24hr
                                if (l.getLicenseType() != LicenseType.SINGLE_REGULAR) continue;
                                pm.expireLicense(l, expirationTime, false);
                                if (!pm.updateLicenseInDatabase(l)) {
                                    logger.error("Error updating license in db while trying to expire licenses.");
                                } else {
                                    success = true;
                                    logger.warn("1: license expired " + l.getLicenseId());
                                }
                                break;
                            // The monthly case stops after the first license it updates.
                            case 1: // expire monthly
                                if (l.getLicenseType() != LicenseType.SUBSCRIPTION) continue;
                                pm.expireLicense(l, expirationTime, false);
                                if (!pm.updateLicenseInDatabase(l)) {
                                    logger.error("Error updating license in db while trying to expire licenses.");
                                } else {
                                    success = true;
                                    logger.warn("2: license expired " + l.getLicenseId());
                                    stop = true;
                                }
                                break;
                            case 2: // expire all licenses
                                pm.expireLicense(l, expirationTime, false);
                                if (!pm.updateLicenseInDatabase(l)) {
                                    logger.error("Error updating license in db while trying to expire licenses.");
                                } else {
                                    success = true;
                                    logger.warn("3: license expired " + l.getLicenseId());
                                }
                                break;
                            case 5: // expire all licenses, with the flag set
                                pm.expireLicense(l, expirationTime, true);
                                if (!pm.updateLicenseInDatabase(l)) {
                                    logger.error("Error updating license in db while trying to expire licenses.");
                                } else {
                                    success = true;
                                    logger.warn("5: license expired" + l.getLicenseId());
                                }
                                break;
                            case 6:  //move MMC ahead 24 hrs
                                // 86,400,000 ms is 24 hours.
                                pm.setLastExpiration(l, l.getExpirationDate() + 86400000L); // 24hrs
                                logger.warn("6: license MMC exp change" + l.getLicenseId());
                                break;
                            case 7: // add 24 hrs to monthly
                                if (!l.getLicenseType().equals(LicenseType.SUBSCRIPTION)) continue;
                                // Action 7 stops after the first monthly license, whether or not
                                // the database update succeeded.
                                l.setExpirationDate(System.currentTimeMillis() + 86400000L, true);
                                if (!pm.updateLicenseInDatabase(l)) {
                                    logger.error("Error updating license in db while trying to add date to Monthly license.");
                                } else {
                                    success = true;
                                    logger.warn("7: Monthly license now active: " + l.getLicenseId());
                                }
                                stop = true;
                                break;
                            default:
                                continue;
                        }
                        if (stop) break;
                    }
                } else {
                    logger.warn("Licenses are null");
                    success = false;
                }
            } else {
                logger.warn("products are null");
                success = false;
            }
            if (success) {
                if (action != 7) {
                    preferences.setBooleanValue(SettingKey.LICENSE_ACTIVE, false);
                } else {
                    preferences.setBooleanValue(SettingKey.LICENSE_ACTIVE, true);
                }
            }
            return success;
        }

        @Override
        public void onPostExecute(Boolean success) {
            // Success shows the new expiration time in milliseconds. reloadUI rebuilds with the
            // old list, then handleLicenses swaps in the fetched list and rebuilds again.
            if (success) {
                CharSequence text = "Expiration date changed to " + expirationTime;
                Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
                toast.show();
                if (licenses != null) {
                    reloadUI();
                    handleLicenses(licenses);
                }
            } else {
                CharSequence text = "Error changing expiration date.";
                Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }

    /**
     * Adds a license to the resubscribe list based on the selected action.
     */
    public class ResubscribeTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * 0 single, 1 monthly, 2 SOC subscription; any other value falls back to single.
         */
        public int action = -1;

        public ResubscribeTask(int action) {
            this.action = action;
        }

        @Override
        public Boolean doInBackground(Void... params) {
            LicenseType removeAfterHandled = LicenseType.SINGLE_REGULAR;
            switch (action) {
                case 0:
                    logger.warn("Adding 24 to resubscribe list");
                    removeAfterHandled = LicenseType.SINGLE_REGULAR;
                    break;
                case 1:
                    logger.warn("Adding monthly to resubscribe list");
                    removeAfterHandled = LicenseType.SUBSCRIPTION;
                    break;
                case 2:
                    logger.warn("Adding SOC to resubscribe list");
                    removeAfterHandled = LicenseType.SOC_SUBSCRIPTION;
                    break;
                default:
                    removeAfterHandled = LicenseType.SINGLE_REGULAR;
                    break;
            }
            boolean foundCandidate = false;

            for (License l : licenses) {
                if (l.getLicenseType() != removeAfterHandled) continue;
                if (l.getServiceId().equalsIgnoreCase("FREE_PERIOD")) continue;
                if (removeAfterHandled.equals(LicenseType.SOC_SUBSCRIPTION) && !l.isAvailableOnDevice())
                    continue;
                logger.warn("Resubscribe test candidate found: {}", l.getServiceId());
                foundCandidate = true;
                final ResubscribeManager resubscribeManager = new ResubscribeManager(preferences);
                l.setCancelledDate(System.currentTimeMillis());
                l.setExpirationDate(System.currentTimeMillis(), true);
                licenseManager.updateLicenseInDatabase(l);
                resubscribeManager.markForResubscribe(l);
                logger.warn("Current resubsribe parameters: {}", preferences.getStringSetValue(SettingKey.LICENSES_TO_RESUBSCRIBE).toString());
                // 0 makes the resubscribe time already due.
                preferences.setLongIfChanged(SettingKey.RESUBSCRIBE_TIME, 0L);
                break;
            }
            if (foundCandidate) {} else {
                return false;
            }
            return true;
        }

        @Override
        public void onPostExecute(Boolean success) {
            if (success) {
                String resubParams = preferences.getStringSetValue(SettingKey.LICENSES_TO_RESUBSCRIBE).toString();
                CharSequence text = "Current resubsribe parameters: " + resubParams;
                Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
                toast.show();
            } else {
                CharSequence text = "Error Adding to Resubscribe list";
                Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }

    /**
     * Static so it can run without an activity; the toast uses the given context.
     */
    public static class RemoveLocalLicensesTask extends AsyncTask<Void, Void, Boolean> {

        public final DaoRegistry database;
        public final SettingsStore2 preferences;
        public final Context context;
        /**
         * Default success toast text; the four-argument constructor replaces it when given a
         * non-null message.
         */
        public String successMessage = "Licenses removed successfully from local DB.  Restarting";

        public RemoveLocalLicensesTask(DaoRegistry database, SettingsStore2 preferences,
                                       Context context) {
            this(database, preferences, context, null);
        }

        public RemoveLocalLicensesTask(DaoRegistry database, SettingsStore2 preferences,
                                       Context context, String successMessage) {
            this.database = database;
            this.preferences = preferences;
            this.context = context;
            if (successMessage != null) {
                this.successMessage = successMessage;
            }
        }

        @Override
        public Boolean doInBackground(Void... params) {
            ProfileDao profileDao = database.getProfileDao();
            ProductDao userDao = database.getUserDao();
            // Both tables are opened before they are cleared. Only userDao is closed in finally;
            // profileDao is left open.
            try {
                userDao.open();
                userDao.clear();
                profileDao.open();
                profileDao.clearProfiles();
                logger.warn("RemoveLocal Success");
                return Boolean.TRUE;
            } catch (SQLException e1) {
                logger.warn("RemoveLocal Failed ", e1);
                return Boolean.FALSE;
            } finally {
                userDao.close();
            }
        }

        @Override
        public void onPostExecute(Boolean success) {
            // Success resets license state: LICENSE_ACTIVE false, the purchase-to-MMC state marked
            // known, and the resubscribe and initialised-license sets emptied.
            if (success) {
                Toast toast = Toast.makeText(context, successMessage, Toast.LENGTH_LONG);
                toast.show();
                preferences.setBooleanValue(SettingKey.LICENSE_ACTIVE, false);
                preferences.setBooleanValue(SettingKey.PURCHASE_TO_MMC_STATE_KNOWN, true);
                preferences.setStringSetValue(SettingKey.LICENSES_TO_RESUBSCRIBE, new HashSet<String>());
                preferences.setStringSetValue(SettingKey.BILLING_PROVIDER_INITIALIZED_LICENSES, new HashSet<String>());
            } else {
                Toast toast = Toast.makeText(context, "Error removing licenses.", Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }

    /**
     * Resets the client and restarts at the worker activity.
     */
    public class ClientResetTask extends AsyncTask<Void, Void, Boolean> {
        public ClientResetTask() {}

        @Override
        public Boolean doInBackground(Void... params) {
            if (licenseManager.resetClient()) {
                logger.warn("Client reset");
                return true;
            }
            return false;
        }

        @Override
        public void onPostExecute(final Boolean success) {
            if (success) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CharSequence text = "Reset client complete";
                        Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
                        toast.show();
                        Intent intent = new Intent(getApplicationContext(), activityRouter.getWorkerClass());
                        startActivity(intent);
                        finish();
                    }
                });
            } else {
                CharSequence text = "Reset client error";
                Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }

    /**
     * Static listener that holds its activity explicitly. It shares purchaseInProgress with
     * launchPurchase, so only one purchase or unsubscribe runs at a time.
     */
    public static class UnsubscribeClickListener implements View.OnClickListener {

      public final License license;
      public final AlertDialog dialog;
      public final ValroVoSettings owner;

      public UnsubscribeClickListener(ValroVoSettings owner, License license, AlertDialog dialog) {
        this.owner = owner;
        this.license = license;
        this.dialog = dialog;
      }

      @Override
      public void onClick(View v) {
        if(!this.owner.purchaseInProgress) {
          ValroVoSettings.logger.warn("unsubscribe button clicked by user for license {}", license);

          this.owner.purchaseInProgress = true;
          this.owner.analytics.onUnableToValidate("ValroVoSettings", "3.5 - SWF Screen, clicked unsubscribe " + license.getLicenseId() + "-" + this.owner.analyticsFlowTag, null,
              -1L);
          dialog.dismiss();
          // The unsubscribe runs on TaskScheduler. pendingLicense is stored first so
          // onUnsubscribeFinished can report a failure for that license.
          TaskScheduler.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
              ValroVoSettings.accessSetPendingLicense(owner, license);
              owner.licenseManager.unsubscribe(license, owner);
            }
          });
          // The loading dialog is shown at once while the unsubscribe runs; onUnsubscribeFinished
          // dismisses it.
          ValroVoSettings.accessShowLoadingDialog(owner);
        }
      }
    }
}
