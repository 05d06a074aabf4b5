package com.velledex.cacheengine.app.wifisecurity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.velledex.agent.messaging.model.ProductForClient;
import com.velledex.cacheengine.manager.CacheStateReceiver;
import com.velledex.cacheengine.permissions.PermissionsHelper;
import com.velledex.common.config.BrandingConfig;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.smf.SwfUiConfig;
import com.velledex.logger.LogLevel;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;
import app.reminder.License;
import app.api.AgentSettings;
import app.billing.prefs.DaoRegistry;
import app.billing.core.ProductManager;
import app.billing.core.ProductManagerFactory;
import billing.license.BillingSetupListener;
import billing.license.LicenseCallback;
import billing.license.LicenseCheckListener;
import billing.license.LicenseListener;
import billing.license.LicenseLookup;
import billing.license.ProductLookup;
import billing.license.ServiceValidationListener;
import billing.license.soc.SocHelper;
import app.billing.license.BillingProvider;
import app.agent.request.MmcCommunications;
import app.core.billing.routing.ActivityRouter;
import app.activation.LicenseUtils;
import app.net.connection.DcpCallbacks;
import app.core.lifecycle.ActivityAware;
import app.cache.file.AbstractConnectionManager;
import app.cache.file.ConnectionInfoManager;
import app.core.platform.compat.Broadcasts;
import app.resources.ConfigArrays;
import app.resources.DrawableIds;
import app.resources.LayoutRes;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.inject.AppBootstrap;
import app.core.service.AppContextHolder;
import app.inject.AppSubcomponent;
import app.inject.FeatureManager;
import app.inject.PreferenceChangeBridge;
import app.inject.WifiUtils;
import app.vpn.control.CommandListener;
import app.vpn.control.ManualModeController;
import app.vpn.control.NetworkTrafficRedirectingListener;
import app.vpn.control.ProtectionService;
import app.vpn.control.VpnBase;
import app.wifisecurity.inject.SwfStatusProvider;
import app.settings.Controller;
import app.settings.Feature;
import app.settings.NetworkRedirectListener;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.StateHandler;
import app.settings.TaskScheduler;
import app.core.util.common.FileUtils;
import app.core.util.common.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import org.slf4j.Logger;

public class ValroVoSettings extends PermissionsHelper.PermissionsBaseActivity implements View.OnClickListener, LicenseCallback, BillingSetupListener, CommandListener, NetworkRedirectListener, SharedPreferences.OnSharedPreferenceChangeListener, ServiceValidationListener, LicenseListener, LicenseCheckListener {

    public static int doNotWarnCount;
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(ValroVoSettings.class.getName());
    public static final String[] keywords;
    public SwfUiConfig swfUiConfig = MoboConfigInstance.get().getGlobal().getSwfUiConfig();

    public enum HistoryRange {
        LAST_30_DAYS, ALL_TIME
    }
    public String analyticsFlowTag = "icon";

    public LinearLayout licenseLayout;
    public LinearLayout footerLayout;
    public ImageView headerImage;
    public View manageSubscriptionExpandedView;
    public TextView descriptionText;
    public Button activateAllLicensesButton;
    public Button actionButton;
    public View contentView;
    public TextView circleStatLabel;
    public TextView connectionsText;
    public TextView countText;
    public TextView titleText;
    public int selectedIndex = 0;
    public CacheStateReceiver cacheStateReceiver;
    public NetworkTrafficRedirectingListener licenseAdapter;
    public PreferenceChangeBridge dialogView;
    public Toolbar toolbar;
    public Switch stateSwitch;

    @Inject
    public SettingsStore2 preferences;
    @Inject
    public AbstractConnectionManager connectionMonitor;
    @Inject
    public ProductManagerFactory billingManager;
    @Inject
    public ConnectionInfoManager clientInfoProvider;
    @Inject
    public ActivityRouter activityRouter;
    @Inject
    public DcpCallbacks sessionStore2;
    @Inject
    public ProtectionService analyticsTracker;
    @Inject
    public AgentSettings licenseClient;
    @Inject
    public ManualModeController autoSecurePrefs;
    @Inject
    public FeatureManager bondOptimizePrefs;
    @Inject
    public VpnBase licenseRefresher;
    @Inject
    public DaoRegistry cacheDatabase;
    @Inject
    public StateHandler eventTracker;
    @Inject
    public Controller brandingConfig;
    public ProductManager licenseManager = null;
    public ProductForClient product = null;
    public List<License> licenses = null;
    public boolean finishOnPurchase = false;
    public AtomicBoolean captivePortalChecked = new AtomicBoolean(false);

    public boolean actionInProgress = false;
    public String lastActivityTransition = null;
    public View detailsPanel;
    public ImageView expandIcon;
    public LinearLayout warningOptionsParent;
    public LinearLayout warningOption;
    public Switch warningOptionsSwitch;
    public Switch autoSecureOptionsSwitch;
    public Switch autoUpdateOptionsSwitch;
    public CompoundButton.OnCheckedChangeListener checkedChangeListener;

    public View moreInfoView;
    public ImageView iconImage;
    public LinearLayout moreInfoOption;
    public LinearLayout contentLayout;
    public boolean doNotWarnOpened = false;
    public SwfStatusProvider productLoader;
    public Activity activity;
    public boolean performingPrereq = true;
    public final Object lock = new Object();

    public Spinner licenseSpinner;

    public BrandingConfig brandingConfig2;
    public Button disableDevModeButton;
    public Button switchMMCPurchaseReporting;
    public Button addLicenseToResubscribeButton;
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.warn("ValroVoSettings onCreate()");
        super.onCreate(savedInstanceState);
        logger.debug("ValroVoSettings - onCreate lastActivityTransition={}", lastActivityTransition);
        lastActivityTransition = "onCreate";
        // The layout must be inflated before injection and every findViewById below.
        setContentView(getLayoutId());

        ((AppSubcomponent) AppContextHolder.INSTANCE.requireContext(getApplicationContext()).getComponent()).injectValroVoSettings(this);

        // Injected fields such as preferences are usable only after the inject call just above.
        // Binding must stay after it.
        bindPrefs(preferences);

        // In secure mode the prerequisite steps run first. Clearing performingPrereq stops
        // onCreate from subscribing to the license loader below.
        if (isSecureModeActive()) {
            performingPrereq = false;
            logger.warn("Showing wizard before product loading for prereq steps");
        }

        ((ActivityAware) billingManager).setActivity(this);

        // Pending routed activity state is flushed before the billing client and status provider
        // are created.
        activityRouter.flush();
        licenseManager = createBillingClient();
        productLoader = new SwfStatusProvider(preferences, sessionStore2, clientInfoProvider, connectionMonitor, analyticsTracker, licenseClient, autoSecurePrefs, bondOptimizePrefs, licenseRefresher);

        // This only logs. Any DB reset happens inside the manager's check.
        if (licenseManager.shouldResetDbOnUpgrade()) {
            logger.warn("DB products reset from UI");
        }

        Bundle extras = getIntent().getExtras();
        List<License> userLicenses = null;

        if (extras != null) {
            try {
                // A missing product list surfaces as a NullPointerException from the lookup. It is
                // caught so that launching without products falls through with product left null.
                ArrayList<ProductForClient> bundleProducts = (ArrayList<ProductForClient>) extras.getSerializable(MmcCommunications.productTableName);
                ProductLookup lookup = new ProductLookup(bundleProducts);
                product = lookup.findPreferredProduct();
            } catch (NullPointerException e) {
                logger.warn("Products not available in bundle");
            }

            // This may be null when the caller sent no licenses. The size check further down
            // guards that case.
            userLicenses = (ArrayList<License>) extras.getSerializable(MmcCommunications.licenseTableName);

            // The flag is read twice, but enableValroVo is reached only when it is true, so it
            // always receives true.
            if (extras.getBoolean("enable_secure_wifi", false)) {
                enableValroVo(extras.getBoolean("enable_secure_wifi", false));
            }
            // The default "icon" tag is kept unless the caller supplies one. An explicit null
            // value under the key replaces it with null.
            if (extras.containsKey("analytics_flow_tag")){
                logger.warn("analyticsTag contained: " + extras.getString("analytics_flow_tag"));
                analyticsFlowTag = extras.getString("analytics_flow_tag");
            }else{
                logger.warn("analyticsTag not contained, default to: " + analyticsFlowTag);
            }
        }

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
                onManageSubscriptionClick(ValroVoSettings.this);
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
                onWarningOptionClick(ValroVoSettings.this);
            }
        });

        expandIcon = (ImageView) findViewById(ViewIds.secure_wifi_settings_warning_options_button);
        detailsPanel = createWarningOptionsView();
        warningOptionsParent.addView(detailsPanel);
        detailsPanel.setVisibility(View.GONE);

        TextView warningsTitle = detailsPanel.findViewById(ViewIds.warning_options_warnings_title);
        warningsTitle.setText(getString(StringResources.unsecured_wifi_warning, AppBootstrap.getAppLabel(this)));
        // Eight taps on the title or description open the hidden activity
        warningsTitle.setOnClickListener(view -> {
            incrementTapCount(this);

            if (getTapCount(this) >= 8) {
                setTapCount(this, 0);
                startActivity(new Intent(getApplicationContext(), this.activityRouter.getActivityClass()));
            }
        });

        TextView warningsMessage = findViewById(ViewIds.warning_options_warnings_description);
        warningsMessage.setOnClickListener(view -> {
            incrementTapCount(this);

            if (getTapCount(this) >= 8) {
                setTapCount(this, 0);
                startActivity(new Intent(getApplicationContext(), this.activityRouter.getActivityClass()));
            }
        });

        warningOptionsSwitch = (Switch) detailsPanel.findViewById(ViewIds.warning_options_switch);
        applySwitchColors(warningOptionsSwitch);
        // Each switch is set to its stored state before its listener is attached. Initialising the
        // switch therefore does not fire a change handler.
        warningOptionsSwitch.setChecked(licenseClient.isOnline());
        warningOptionsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onWarningSwitchChanged(ValroVoSettings.this);
            }
        });

        autoSecureOptionsSwitch = (Switch) detailsPanel.findViewById(ViewIds.auto_secure_options_switch);
        applySwitchColors(autoSecureOptionsSwitch);
        // The auto-secure switch shows the inverse of manual mode: on means manual mode is off.
        autoSecureOptionsSwitch.setChecked(!autoSecurePrefs.isManualModeEnabled());
        autoSecureOptionsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onAutoSecureSwitchChanged(ValroVoSettings.this);
            }
        });

        autoUpdateOptionsSwitch = (Switch) detailsPanel.findViewById(ViewIds.auto_update_options_switch);
        applySwitchColors(autoUpdateOptionsSwitch);
        // The switch reflects whether the auto-update key is set, the same hasKey check used for
        // the boolean toggles below.
        autoUpdateOptionsSwitch.setChecked(this.preferences.hasKey(SettingKey.AUTOUPDATE_ENABLED));
        autoUpdateOptionsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onAutoUpdateSwitchChanged(ValroVoSettings.this);
            }
        });

        setupFeatureSwitches();

        Button doNotWarnButton = detailsPanel.findViewById(ViewIds.warning_options_do_not_warn_me_button);
        doNotWarnButton.setOnClickListener(view -> {
            // Without location permission, the request path is taken and the list is not opened.
            // The callback ignores the result, so the user has to tap again after granting.
            if (!WifiUtils.hasLocationPermission(getApplicationContext(), preferences)) {
                requestLicenseData((swfStatus) -> {});
            } else {
                doNotWarnOpened = true;
                Intent intent = new Intent(view.getContext(), DoNotWarnListActivity.class);
                // The counter is cleared each time the list is opened.
                doNotWarnCount = 0;
                startActivity(intent);
            }
        });

        contentLayout = (LinearLayout) findViewById(ViewIds.secure_wifi_settings_more_info_options_parent);
        moreInfoOption = (LinearLayout) findViewById(ViewIds.secure_wifi_settings_more_info_option);
        moreInfoOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMoreInfoClick(ValroVoSettings.this);
            }
        });

        iconImage = (ImageView) findViewById(ViewIds.secure_wifi_settings_more_info_button);
        moreInfoView = createMoreInfoView();
        contentLayout.addView(moreInfoView);
        moreInfoView.setVisibility(View.GONE);

        boolean expandByDefault;
        // A product plus a non-empty license list means the caller supplied everything in the
        // intent. The DB load is skipped, and the screen finishes once a purchase completes.
        // open_options is honoured only on this path; otherwise the details start collapsed.
        if (product != null && userLicenses != null && userLicenses.size() > 0) {
            finishOnPurchase = true;
            logger.debug("onCreate - launchedFromAddSecurityDialog");
            handleLicenses(userLicenses);
            expandByDefault = extras.getBoolean("open_options", false);
        } else {
            List<License> loadedLicenses = loadLicensesFromDB2();
            licenses = loadedLicenses;
            // The live license loader is attached only when no prerequisite wizard is pending. The
            // billing availability result is passed through as computed now.
            if (performingPrereq) {
                logger.warn("onCreate - subscribeOnLicenseLoader licenses={} ({})", loadedLicenses == null ? "null" : loadedLicenses.size(), android.os.Process.myPid());
                subscribeOnLicenseLoader2(licenseManager.isBillingAvailable(preferences));
            }
            expandByDefault = false;
        }

        // The subscription UI is shown when any license is active, expired or cancelled. A null or
        // empty license list leaves it hidden.
        boolean foundSubscriptions = false;
        if (licenses != null) {
            LicenseLookup lookup = new LicenseLookup(licenses);
            foundSubscriptions = lookup.hasActiveLicense() || lookup.hasExpiredLicense() || lookup.hasCancelledLicense();
        }

        updateLicensesVisibility(foundSubscriptions);
        logger.warn("onCreate: updateLicensesVisibility, showSubscriptionUI {}", foundSubscriptions);

        bindDescription(product);

        ImageView statusIcon = (ImageView) findViewById(ViewIds.secure_wifi_settings_state_info_icon);
        if (LicenseUtils.isFeatureEnabled(preferences, Feature.ENCRYPT)) {
            statusIcon.setImageResource(DrawableIds.ic_security_black_24dp);
        } else {
            statusIcon.setImageResource(DrawableIds.ic_action_warning);
        }

        if (expandByDefault) {
            toggleDetails();
        }

        // Spinner positions map to HistoryRange by index: 0 is LAST_30_DAYS and 1 is ALL_TIME.
        // Other positions are ignored, so keyword order must match.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, keywords);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        licenseSpinner = (Spinner) findViewById(ViewIds.report_spinner);
        licenseSpinner.setAdapter(adapter);
        licenseSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if(position==0) {
                            onHistoryRangeSelected(ValroVoSettings.this, HistoryRange.LAST_30_DAYS);
                        }else if(position==1) {
                            onHistoryRangeSelected(ValroVoSettings.this, HistoryRange.ALL_TIME);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        // These receivers and listeners are only constructed here. Registering and unregistering
        // them is left to the lifecycle callbacks.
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
        applyBrandingColors();

        countText = (TextView)findViewById(ViewIds.toggle_option_protected);
        titleText = (TextView)findViewById(ViewIds.toggle_option_bonded);
        // The tab state is applied before the click listeners are attached, using the current
        // selectedIndex (0 on a fresh create).
        updateTabSelection(selectedIndex);
        countText.setOnClickListener(v -> onFirstTabClick(v));
        titleText.setOnClickListener(v -> onSecondTabClick(v));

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
                                preferences.isStringValueSet(SettingKey.THROTTLING_MAX_KBPS,input.getText().toString());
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
                                    // On a valid number, the overridden flag is set before the
                                    // interval, so readers that see the flag find a value
                                    // alongside it. A bad entry is logged and the dialog still
                                    // closes.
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
                                    // This uses the same override-flag-then-value order as the
                                    // server interval, applied here to the billing provider query
                                    // interval.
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

        addLicenseToResubscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLicenseDialog();
            }

        });

        resetClientButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ClientResetTask(null).execute();
            }
        });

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
                                    // The grace period is stored in milliseconds, with no override
                                    // flag.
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
                        // names and values are parallel resource arrays. The chosen index picks
                        // the address, and the license check time is recorded before the address
                        // is switched.
                        logger.warn("MMC update to : {}", values[item]);
                        recordLicenseCheckTime();
                        preferences.isStringValueSet(SettingKey.MMC_ADDRESS, values[item]);
                    }
                });
                builder.show();
            }
        });

        deleteProductsLicensesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new RemoveLocalLicensesTask(cacheDatabase, preferences, getApplicationContext()).execute();
            }
        });

        expireLicensesAtTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This expires licenses at the current time, leaving them right at the expiry
                // boundary.
                expireLicensesAt(ValroVoSettings.this, System.currentTimeMillis());
            }
        });

        updateExpirationToPastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This expires licenses early by the configured pre-expiration check window, so
                // the expiry lands inside the window in which licenses are rechecked.
                expireLicensesAt(ValroVoSettings.this, System.currentTimeMillis() - MoboConfigInstance.get().getGlobal().getCheckLicenseBeforeExpirationTimeInMillis());
            }
        });

        forceGetLicenses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This runs on a background thread because the DB read and the provider calls
                // block. A product whose billing method has no provider is logged and skipped, so
                // the rest are still fetched.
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
                // The boolean dev toggles follow one pattern: read whether the key is set, then
                // store its negation. The toast reports either the negated value or a fresh read
                // of the key.
                boolean enabled = preferences.hasKey(SettingKey.FORCE_UPDATE_LICENSE);
                preferences.setBooleanValue(SettingKey.FORCE_UPDATE_LICENSE, !enabled);
                showToast(ValroVoSettings.this, "Force update license: " + !enabled);
            }
        });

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
                        // The dialog index is turned into a level with fromInt, so the adapter
                        // order must follow LogLevel.values().
                        LogLevel logLevel = LogLevel.fromInt(item);
                        MoboLogger.INSTANCE.setDefaultLevel(logLevel);
                        MoboLogger.INSTANCE.resetLogging();
                        showToast(ValroVoSettings.this, "Log level set to " + logLevel);
                    }
                });
                builder.show();
            }
        });


        showAddSecurity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current screen is finished before the unsecured-network screen opens. The
                // licenses are copied into an ArrayList so the extra is Serializable, and a fixed
                // SSID is supplied.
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

        verifyLicenseState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuilder s = new StringBuilder();
                List<License> licenses = loadLicensesFromDB2();
                if (licenses != null) {
                    for (License l : licenses) {
                        // Only licenses whose verified expiry differs from their stored expiry are
                        // listed. An empty report becomes "Licenses good". A null DB result shows
                        // no toast.
                        if (l.getLastVerifiedExpirationDate() != l.getExpirationDate()) {
                            s.append("\nLicense: ").append(l.getServiceId());
                            s.append("\nexp: ").append(l.getExpirationDate());
                            s.append("\nver: ").append(l.getLastVerifiedExpirationDate());
                        }
                    }
                    if (s.toString().isEmpty()) {
                        s.append("Licenses good");
                    }
                    showToast(ValroVoSettings.this, s.toString());
                }
            }
        });

        switchMMCPurchaseReporting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean enabled = preferences.hasKey(SettingKey.DISABLE_MMC_REPORTING);
                preferences.setBooleanValue(SettingKey.DISABLE_MMC_REPORTING, !enabled);
                showToast(ValroVoSettings.this, "MMC Reporting Disabled: " + preferences.hasKey(SettingKey.DISABLE_MMC_REPORTING));

            }
        });


        simulateValidationErrorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean enabled = preferences.hasKey(SettingKey.SIMULATE_VALIDATION_ERROR);
                preferences.setBooleanValue(SettingKey.SIMULATE_VALIDATION_ERROR, !enabled);
                showToast(ValroVoSettings.this, "Simulate Validation error: " + preferences.hasKey(SettingKey.SIMULATE_VALIDATION_ERROR));

            }
        });
        disableDevModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dev mode is cleared and logging returns to WARN in one click. The level is
                // applied through resetLogging.
                preferences.setIntValue(SettingKey.DEVELOPER_MODE, 0);
                resetDevMode(ValroVoSettings.this);
                MoboLogger.INSTANCE.setDefaultLevel(LogLevel.WARN);
                MoboLogger.INSTANCE.resetLogging();
            }
        });



        copyDownloadedYmlButton = (Button) findViewById(ViewIds.copy_downloaded_yml);
        copyDownloadedYmlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    final List<String> permissions = new LinkedList<>();
                    permissions.add("android.permission.READ_EXTERNAL_STORAGE");
                    // Without read permission the request is made and this click does nothing
                    // else. The user must tap again after granting. 1234 is the request code seen
                    // in the permission result.
                    if (ContextCompat.checkSelfPermission(v.getContext(), permissions.get(0))
                            != PackageManager.PERMISSION_GRANTED) {

                        showToast(ValroVoSettings.this, "Need permission, try again after granting");
                        ActivityCompat.requestPermissions(activity, permissions.toArray(new String[1]),
                                1234);
                    } else {
                        try {
                            final File ymlConfig = new File(
                                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                                            + File.separator + "mobo_config.yml");
                            // A missing file is raised as an IOException, so its message is the
                            // toast text. Any other failure while applying is caught by the outer
                            // handler.
                            if (!ymlConfig.exists()) {
                                throw new IOException("File not found: " + ymlConfig);
                            }
                            final String yml = FileUtils.readToString(ymlConfig);
                            MoboConfigInstance.applyYaml(yml);
                            showToast(ValroVoSettings.this, "Successfully applied new partner YML");
                        } catch (IOException e) {
                            showToast(ValroVoSettings.this, e.getMessage());
                        }
                    }
                } catch (Exception e) {
                    showToast(ValroVoSettings.this, e.getMessage());
                }
            }
        });

        capturePacketsButton = (Button) findViewById(ViewIds.capture_packets);
        capturePacketsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean enabled = preferences.hasKey(SettingKey.TRACE_PACKETS);
                preferences.setBooleanValue(SettingKey.TRACE_PACKETS, !enabled);
                showToast(ValroVoSettings.this, "Trace packets: now "+ !enabled);
            }
        });

        promptTestingButton = (Button) findViewById(ViewIds.prompt_testing);
        promptTestingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean enabled = preferences.hasKey(SettingKey.UNLICENSED_PROMPT_TEST);
                preferences.setBooleanValue(SettingKey.UNLICENSED_PROMPT_TEST, !enabled);
                showToast(ValroVoSettings.this, "Unlicensed Prompt test: "+ !enabled);
            }
        });

        testUrl = (Button) findViewById(ViewIds.test_DNS_url);
        testUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean enabled = preferences.hasKey(SettingKey.TEST_DO_NOT_SELL_URL);
                preferences.setBooleanValue(SettingKey.TEST_DO_NOT_SELL_URL, !enabled);
                showToast(ValroVoSettings.this, "Test DNS URL: now "+ !enabled);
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
                                    Integer value = Integer.parseInt(input.getText().toString());
                                    // The int override is saved before the derived check time, so
                                    // both reflect the same input. A NumberFormatException from
                                    // parseInt skips both writes.
                                    preferences.setIntValue(SettingKey.OVERRIDE_UPDATE_CHECK_INTERVAL, value);
                                    // The override is entered in minutes and stored as-is. The
                                    // next check time is pushed that far ahead of now. Example: an
                                    // input of 15 gives 15 × 60 × 1000 = 900000 ms. The 60L
                                    // literal promotes the product to long before multiplying.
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
                // Each override is flipped only when the matching reminder scheduler exists. After
                // the flip, the scheduler is reset or stopped so the new setting takes effect.
                if (eventTracker.isConfigured()) {
                    boolean enabled = preferences.hasKey(SettingKey.OVERRIDE_UPGRADE_REMINDER_SCHEDULES);
                    preferences.setBooleanValue(SettingKey.OVERRIDE_UPGRADE_REMINDER_SCHEDULES, !enabled);
                    showToast(ValroVoSettings.this, "Overide upgrade reminder schedules: reset" + !enabled);
                    eventTracker.reset();
                } else {
                    showToast(ValroVoSettings.this, "No upgrade reminders configured");
                }
            }
        });

        overrideGenericRemindersButton = (Button) findViewById(ViewIds.override_generic_reminder_schedules);
        overrideGenericRemindersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (brandingConfig.isRunning()) {
                    boolean enabled = preferences.hasKey(SettingKey.OVERRIDE_GENERIC_REMINDER_SCHEDULES);
                    preferences.setBooleanValue(SettingKey.OVERRIDE_GENERIC_REMINDER_SCHEDULES, !enabled);
                    showToast(ValroVoSettings.this, "Overide Generic reminder schedules: reset" + !enabled);
                    brandingConfig.stop();
                } else {
                    showToast(ValroVoSettings.this, "No reminders configured");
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
                // The field is prefilled with the stored minutes so that confirming without edits
                // keeps the same value.
                input.setText(String.valueOf(preferences.getLongValue(SettingKey.ACTIVATE_ALL_LICENSES_MINS)));
                ad.setPositiveButton(getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // A valid minutes value also forces the welcome dialog and
                                    // wipes local products and licenses. The new activation window
                                    // is applied only once licenses are fetched again. An
                                    // unparsable entry changes nothing.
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
                // The search stops at the first match, so duplicate policy names resolve to the
                // earliest index. The length is cached once because the array is final for this
                // click.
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
                        preferences.isStringValueSet(SettingKey.WIFI_BONDING_POLICY, policyNames[which]);
                        dialog.cancel();
                    }
                });
                AlertDialog dialog = builder.create();
                // Only choosing an item or the back action closes this dialog; touches outside do
                // not.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });

        changeDcpSettingsButton = (Button) findViewById(ViewIds.change_dcp_settings);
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

                // The index stays 0 unless a stored region value matches. With no match, the first
                // region is shown as checked. This relies on the names and values arrays being
                // parallel resources of equal length, since i indexes both.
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
                        // The chosen value is written before the confirmation dialog is built, so
                        // the region changes even if the user never acknowledges the inner dialog.
                        preferences.isStringValueSet(SettingKey.DCP_SERVER_REGION, values[which]);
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
                final Intent changeDetectionIntent = new Intent("com.melvinor.mitm.MITM_Detected");
                changeDetectionIntent.putExtra(MmcCommunications.ssidKey, licenseClient.getVersion());
                ValroVoSettings settings = ValroVoSettings.this;
                settings.getActivityContext();
                Broadcasts.sendPackageBroadcast(settings, changeDetectionIntent);

                String[] socCodes = swfUiConfig.getOverrideSubscriptionStatusSocCodes();
                // The SOC status override is toggled only when override SOC codes are configured.
                // The broadcast above is sent on every click either way.
                if (socCodes.length > 0) {
                    boolean enabled = preferences.hasKey(SettingKey.TEST_OTHER_SOC_STATUS);
                    preferences.setBooleanValue(SettingKey.TEST_OTHER_SOC_STATUS, !enabled);
                    showToast(ValroVoSettings.this, "test other SOC status: " + preferences.hasKey(SettingKey.TEST_OTHER_SOC_STATUS));
                } else {
                    showToast(ValroVoSettings.this, "no soc codes configured for override status");
                }
            }
        });


        testInactiveAgentStatusButton = (Button) findViewById(ViewIds.test_inactive_agent_status);
        testInactiveAgentStatusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean enabled = preferences.hasKey(SettingKey.TEST_INACTIVE_AGENT_STATUS);
                preferences.setBooleanValue(SettingKey.TEST_INACTIVE_AGENT_STATUS, !enabled);
                showToast(ValroVoSettings.this, "test inactive agent status: " + preferences.hasKey(SettingKey.TEST_INACTIVE_AGENT_STATUS));
            }
        });

        simulateGetFeatureFailure = (Button) findViewById(ViewIds.simluate_get_feature_failure);
        simulateGetFeatureFailure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean enabled = preferences.hasKey(SettingKey.SIMULATE_SMF_GET_FEATURE_FAILURE);
                preferences.setBooleanValue(SettingKey.SIMULATE_SMF_GET_FEATURE_FAILURE, !enabled);
                showToast(ValroVoSettings.this, "simulate getFeature failure: " + preferences.hasKey(SettingKey.SIMULATE_SMF_GET_FEATURE_FAILURE));

                // Turning on the getFeature failure simulation also empties the
                // initialized-licenses set, so initialization runs again under the simulated
                // failure.
                if (preferences.hasKey(SettingKey.SIMULATE_SMF_GET_FEATURE_FAILURE)) {
                    logger.warn("smf: dev option, clear initialized licenses list");
                    preferences.setStringSetValue(SettingKey.BILLING_PROVIDER_INITIALIZED_LICENSES, new HashSet<>());
                }
            }
        });


        simulateGetFeatureEmptyButton = (Button) findViewById(ViewIds.simulate_get_feature_empty);
        simulateGetFeatureEmptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean enabled = preferences.hasKey(SettingKey.SIMULATE_SMF_GET_FEATURE_RETURN_EMPTY);
                preferences.setBooleanValue(SettingKey.SIMULATE_SMF_GET_FEATURE_RETURN_EMPTY, !enabled);
                showToast(ValroVoSettings.this, "no subscription found: " + preferences.hasKey(SettingKey.SIMULATE_SMF_GET_FEATURE_RETURN_EMPTY));
            }
        });

        simulateGetSubscriberFailureButton = (Button) findViewById(ViewIds.simluate_get_subscriber_failure);
        simulateGetSubscriberFailureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean enabled = preferences.hasKey(SettingKey.SIMULATE_SMF_GET_SUBSCRIBER_FAILURE);
                preferences.setBooleanValue(SettingKey.SIMULATE_SMF_GET_SUBSCRIBER_FAILURE, !enabled);
                showToast(ValroVoSettings.this, "simulate getSubscriber failure: " + preferences.hasKey(SettingKey.SIMULATE_SMF_GET_SUBSCRIBER_FAILURE));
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

                        // Choosing NONE stores an empty string instead of the name, which clears
                        // the simulated exception.
                        if (exceptionNames[item].equals(SocHelper.RetryType.NONE.name())) {
                            preferences.isStringValueSet(SettingKey.SIMULATE_SMF_GET_SUBSCRIBER_EXCEPTION, "");
                        } else {
                            preferences.isStringValueSet(SettingKey.SIMULATE_SMF_GET_SUBSCRIBER_EXCEPTION, exceptionNames[item]);
                        }

                        showToast(ValroVoSettings.this, "Set subscriberException to:: " + preferences.getStringValue(SettingKey.SIMULATE_SMF_GET_SUBSCRIBER_EXCEPTION));
                    }
                });
                builder.show();
            }
        });


        simluateGetSubscriberDatTokenExpiredOnce = (Button) findViewById(ViewIds.simluate_get_subscriber_dat_expire);
        simluateGetSubscriberDatTokenExpiredOnce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean enabled = preferences.hasKey(SettingKey.SIMULATE_SMF_GET_SUB_DAT_TOKEN_EXPIRATION);
                preferences.setBooleanValue(SettingKey.SIMULATE_SMF_GET_SUB_DAT_TOKEN_EXPIRATION, !enabled);
                showToast(ValroVoSettings.this, "simulate getSubscriberInfo dat token expired once: " + preferences.hasKey(SettingKey.SIMULATE_SMF_GET_SUB_DAT_TOKEN_EXPIRATION));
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
                input.setText(String.valueOf(preferences.getIntValue(SettingKey.SUBSCRIPTION_PERIOD_MINUTES)));
                ad.setPositiveButton(getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // The period is in minutes. An invalid entry is logged and the
                                    // stored value is kept.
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
                                    preferences.isStringValueSet(SettingKey.BILLING_TEST_MSISDN, value);
                                    // A non-empty MSISDN switches billing to the test environment,
                                    // and clearing it switches back.
                                    MoboConfigInstance.get().getGlobal().getDlpBilling().setTestEnvironment(!StringUtils.isEmpty(value));
                                    showToast(ValroVoSettings.this, "Set msisdn to: " + value);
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
                // Restoring purchases runs on the shared scheduler, off the UI thread.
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
        txtStatsData.setText(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.valroVoStatsDataLabel.name()));
        txtStatsApps.setText(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.valroVoStatsAppsLabel.name()));
        txtStatsWebsites.setText(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.valroVoStatsWebsitesLabel.name()));

        // Keep WebView contents debugging turned off
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // This call exists only from API 19, hence the version guard.
            WebView.setWebContentsDebuggingEnabled(false);
        }
        // The connection listener is added last, after every view it may update has been bound.
        connectionMonitor.addListener(type -> onConnectionTypeChanged(type));

        logger.warn("onCreate complete");
    }
}
