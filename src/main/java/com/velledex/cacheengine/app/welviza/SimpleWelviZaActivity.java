/*
 * Implements an abstract Android home screen with four feature buttons, and hands taps, menu
 * actions, preference changes, commands and service state changes to a WelviZaPresenter built over
 * a WelviZaView. onCreate injects dependencies through the app subcomponent, then builds the view
 * and presenter and wires the buttons and toolbar. onResume starts the presenter, registers the
 * cache state receiver, runs a cellular access check, and loads licenses on a background thread
 * once paid features exist and setup is complete. onPause, onStop and onDestroy undo this work and
 * clear the shared "showing main UI" flag. Subclasses supply the activity classes for each feature
 * screen, the settings screen and the service start.
 */
package com.velledex.cacheengine.app.welviza;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.velledex.cacheengine.UIHelper;
import com.velledex.cacheengine.app.trial.SimpleIconTextActivity;
import com.velledex.cacheengine.manager.CacheStateReceiver;
import com.velledex.cacheengine.widget.WelviZaButton;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.logging.MoboLogger;

import app.settings.ScanCallback;
import app.settings.WifiSecureType;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.TrialManager2;
import app.settings.Feature;
import app.welviza.WelviZaPresenter;
import app.welviza.WelviZaView;
import app.vpn.control.ProtectionService;
import app.vpn.control.SettingsControllerApi;
import app.vpn.control.CommandListener;
import app.vpn.control.PrivacyToggle;
import app.vpn.control.VpnBase;
import app.permission.HandlerProvider;
import app.inject.AppSubcomponent;
import app.inject.MelvinorContextHolder;
import app.inject.CcpaRequestNotifier;
import app.inject.FeatureManager;
import app.resources.ViewIds;
import app.resources.DrawableIds;
import app.resources.StringResources;
import app.core.res.MenuIds;
import net.melroro.SocketManagerProvider;
import net.melroro.SocketManagerHolder;
import app.billing.core.ProductManagerFactory;
import app.billing.core.ProductManager;
import billing.license.ServiceValidationListener;
import billing.license.LicenseState;
import app.billing.product.DeviceInfo;
import app.activation.LicenseUtils;
import app.api.CacheUsageInfo;
import app.api.ProblemReportHost;
import app.cache.file.AbstractConnectionManager;
import app.foreground.UiHelper;
import app.foreground.NetworkHelper;
import app.billing.provider.BillingProviderFactory;
import app.ui.theme.BrandingStyler;
import platform.compat.PendingIntents;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import org.slf4j.Logger;

/**
 * Acts as command, preference-change and service-validation listener. Most callbacks go straight
 * to the presenter. unableToValidateService only logs.
 */
public abstract class SimpleWelviZaActivity extends AppCompatActivity implements CommandListener, SharedPreferences.OnSharedPreferenceChangeListener, ServiceValidationListener {
    /**
     * The Constant LOGGER.
     */
    public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(SimpleWelviZaActivity.class.getSimpleName());


    /**
     * The injected fields stay null until injectSimpleWelviZa runs in onCreate, so no member may
     * touch them before that call.
     */
    @Inject
    public ProductManagerFactory productManagerFactory;
    /**
     * Supplies the content layout, the value used to pick the logo image, and the activity class
     * opened by startSupportRequestActivity.
     */
    @Inject
    public DeviceInfo clientContext;
    @Inject
    public FeatureManager featureManager;
    @Inject
    public CacheUsageInfo telephonyManager;
    @Inject
    public SettingsStore2 moboSharedPrefs;
    @Inject
    public ProblemReportHost prHelper;

    /**
     * The mobo shared prefs listener.
     */
    @Inject
    public SettingsControllerApi moboSharedPrefsListener;
    @Inject
    public VpnBase uiHelper;

    @Inject
    public ProtectionService serviceManagerState;


    /**
     * Its isConnected result decides whether setupLicenses shows the loading dialog.
     */
    @Inject
    public AbstractConnectionManager connectionDetailsManager;

    @Inject
    public PrivacyToggle platformRestrictions;
    /**
     * The what code that DismissDialogHandler acts on. It ignores any other code.
     */
    private static final int MSG_DISMISS_DIALOG = 0;
    /**
     * Milliseconds before the loading dialog is dismissed by force: 10000 ms is 10 seconds, even
     * if license loading is still running.
     */
    private static final int LOADING_DIALOG_TIME_OUT = 10000;
    /**
     * Replaced on each showLoadingDialog call, so hideLoadingDialog can only dismiss the most
     * recently created dialog.
     */
    private Dialog loadingDialog;
    @Inject
    public TrialManager2 trialUtils;

    @Inject
    public HandlerProvider permResultHandlerFactory;


    /**
     * The gps location.
     */
    @Inject
    public ScanCallback gpsLocation;


    /**
     * The ui.
     */
    public WelviZaView ui;
    public WelviZaPresenter presenter;


    /**
     * The cache state receiver.
     */
    private CacheStateReceiver receiver = null;

    /**
     * Written on the setupLicenses background thread and read inside a runOnUiThread task. It
     * keeps the last fetched holder across calls.
     */
    private LicenseState productHolder = null;
    /**
     * Created lazily by the first setupLicenses run. onStop calls reset on it but keeps the
     * reference, so later runs reuse the same manager.
     */
    private ProductManager productManager = null;

    /**
     * Provides the socket manager handed to the cellular connection test in checkDataAccess.
     */
    public final SocketManagerProvider channelFactoryProvider = new SocketManagerHolder();

    /**
     * Dismisses one specific dialog when it gets MSG_DISMISS_DIALOG. The no-argument Handler
     * constructor binds it to the looper of the creating thread, which is the UI thread when
     * called from showLoadingDialog.
     */
    public static class DismissDialogHandler extends Handler {
        public final Dialog dialog;

        public DismissDialogHandler(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_DISMISS_DIALOG) {
                hideDialog(dialog);
            }
        }

    }

    /**
     * Keeps more than one cellular test from running at once. It is set true by getAndSet before a
     * test starts and reset in the callback's finally block.
     */
    private AtomicBoolean networkTesting = new AtomicBoolean(false);

    /**
     * Shows a battery saver warning when needed, then starts an asynchronous cellular reachability
     * test. If cellular data is blocked, it warns according to which feature is active.
     */
    private void checkDataAccess() {
        // warn about power saver if active
        int sdkVer = android.os.Build.VERSION.SDK_INT;
        // Range check: M is API 23 and O is API 26, so only API 23 to 25 are checked. The dialog
        // appears only when power save is on and the app is not exempt from battery optimizations.
        if (sdkVer >= android.os.Build.VERSION_CODES.M && sdkVer < android.os.Build.VERSION_CODES.O) {
            Context appCtx = getApplicationContext();
            PowerManager pm = (PowerManager) appCtx.getSystemService(Context.POWER_SERVICE);
            if (pm.isPowerSaveMode()) { // Low-power mode
                if(!pm.isIgnoringBatteryOptimizations(getPackageName())) // not exempt
                    UIHelper.showBatterySaverDialog(SimpleWelviZaActivity.this);
            }
        }

        // skip if a test is already running
        if(!networkTesting.getAndSet(true)) {
            final Context context = getApplicationContext();

            NetworkHelper.testCellularConnection(context,
                    new SimpleCallbackAPI<Boolean>() {
                        @Override
                        public void callback(Boolean value) {
                            try {
                                // A null or false result means nothing is shown. When the test
                                // reports a block, the Data Saver dialog wins if OPTIMIZE is
                                // active and Wi-Fi is off. Otherwise a toast appears if BOND is
                                // active, and at most one of the two messages is shown.
                                if(value != null && value) { // cellular blocked
                                    if (featureManager.isOptimizeActive() && !NetworkHelper.isWifiConnected(context)) {
                                        LOGGER.warn("cellular is blocked, prompt disable Data Saver");

                                        // show instructions to disable Data Saver
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                UIHelper.showDataBlockedDialog(SimpleWelviZaActivity.this);
                                            }
                                        });
                                    } else if (featureManager.isBondActive()) {
                                        LOGGER.warn("cellular is blocked, warn no bonding");

                                        UiHelper.showToast(context, getString(StringResources.cellular_blocked_unable_to_bond), Toast.LENGTH_LONG);
                                    }
                                }
                            } finally {
                                // Runs even if the feature checks throw, so a failed callback does
                                // not block later tests.
                                networkTesting.set(false);
                            }
                        }
                    },
                    channelFactoryProvider.getSocketManager());
        }
    }

    /**
     * Static so the static handler can call it. Only dismisses a dialog that is non-null and
     * showing, and it swallows any exception thrown by dismiss.
     */
    private static void hideDialog(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    private void hideLoadingDialog() {
        hideDialog(loadingDialog);
    }

    /**
     * Removes the tap listener, hides the next-item marker and clears the foreground, so the
     * button is shown but does nothing.
     */
    private void setWelviZaButtonNotClickable(WelviZaButton button) {
        button.setOnClickListener(null);
        button.setNextItemVisible(false);
        button.setForeground(null);
    }

    /**
     * Each call creates a new dialog and queues its own 10 second dismissal, so a dialog never
     * outlives the timeout even if loading hangs.
     */
    private void showLoadingDialog() {
        loadingDialog = UIHelper.createLoadingDialog(SimpleWelviZaActivity.this);
        loadingDialog.show();

        new DismissDialogHandler(loadingDialog).sendEmptyMessageDelayed(MSG_DISMISS_DIALOG, LOADING_DIALOG_TIME_OUT);
    }


    /**
     * Builds a full-width divider 5 dp tall, converted to pixels through the display density. For
     * example, density 2.0 gives 10 pixels. Its colour comes from the branding home background
     * hex.
     */
    public View getDivider() {
        View divider = new View(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (5 * getResources().getDisplayMetrics().density));
        divider.setLayoutParams(params);
        divider.setBackgroundColor(Color.parseColor(MoboConfigInstance.get().getGlobal().getBrandingConfig().getHomeBackgroundColorHex()));
        return divider;
    }

    /**
     * INVISIBLE keeps each button's layout space. The global hide flags are also set in the shared
     * config, not only in this view.
     */
    public void hideFeaturesUI() {
        LOGGER.warn("DISABLE: UI hidden");
        ui.getFeatureButton(Feature.ENCRYPT).setVisibility(View.INVISIBLE);
        ui.getFeatureButton(Feature.BLOCK).setVisibility(View.INVISIBLE);
        ui.getFeatureButton(Feature.OPTIMIZE).setVisibility(View.INVISIBLE);
        ui.getFeatureButton(Feature.BOND).setVisibility(View.INVISIBLE);
        MoboConfigInstance.get().getGlobal().setHideDataSaver(true);
        MoboConfigInstance.get().getGlobal().setHideSafeWeb(true);
        MoboConfigInstance.get().getGlobal().setHideValroVo(true);
        MoboConfigInstance.get().getGlobal().setHideLanriLix(true);
    }


    /**
     * Only request code 111 closes this screen. Code 112, the other code used by the start
     * methods, leaves it open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // close this activity when a feature screen started with request code 111 returns
        if (requestCode == 111) {
            finish();
        }
    }

    @Override
    public void onCommand(Context context, int cmd, int status, String message) {
        presenter.onCommand(context, cmd, status, message);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection must come before setContentView and WelviZaView creation, because both read
        // injected fields.
        MelvinorContextHolder holder = MelvinorContextHolder.INSTANCE;
        AppSubcomponent subcomponent = (AppSubcomponent) holder.requireContext(getApplicationContext()).getComponent();
        subcomponent.injectSimpleWelviZa(this);

        setContentView(clientContext.getFrontLayoutRes());
        receiver = new CacheStateReceiver(this);

        ui = new WelviZaView(this, moboSharedPrefs, trialUtils, uiHelper);
        // The view is populated from config before the presenter is built over it and initialised.
        ui.populateFeaturesFromConfig();
        presenter = new WelviZaPresenter(subcomponent, ui);
        presenter.init();

        // Each feature button either forwards taps to the matching presenter handler or is made
        // inert, depending on the view's clickable check.
        if (ui.isValroVoClickable()) {
            ui.getFeatureButton(Feature.ENCRYPT).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.onEncryptClick();
                }
            });
        } else {
            setWelviZaButtonNotClickable(ui.getFeatureButton(Feature.ENCRYPT));
        }

        if (ui.isSafeWebClickable()) {
            ui.getFeatureButton(Feature.BLOCK).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.onBlockClick();
                }
            });
        } else {
            setWelviZaButtonNotClickable(ui.getFeatureButton(Feature.BLOCK));
        }

        if (ui.isDataSaverClickable()) {
            ui.getFeatureButton(Feature.OPTIMIZE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.onOptimizeClick();
                }
            });
        } else {
            setWelviZaButtonNotClickable(ui.getFeatureButton(Feature.OPTIMIZE));
        }

        if (ui.isLanriLixClickable()) {
            ui.getFeatureButton(Feature.BOND).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.onBondClick();
                }
            });
        } else {
            setWelviZaButtonNotClickable(ui.getFeatureButton(Feature.BOND));
        }

        // The premium button gets a listener only when at least one feature is enabled. Otherwise
        // no listener is set here.
        if (!LicenseUtils.hasNoEnabledFeatures(moboSharedPrefs)) {
            ui.getPremiumButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.onSubscribeClick();
                }
            });
        }

        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        ImageView logoImage = (ImageView) findViewById(ViewIds.logo_image);

        // Branding
        logoImage.setImageResource(WelviZaView.contrastTextColor(clientContext));
        toolbar.setOverflowIcon(getResources().getDrawable(DrawableIds.ic_action_more_vert));

        // Set an empty title so the application name is not shown
        toolbar.setTitle("");


        BrandingStyler.applyToolbarBranding((AppBarLayout) findViewById(ViewIds.appbar_layout));

        // Runs after the title is cleared, so the action bar takes the toolbar with an empty
        // title.
        setSupportActionBar(toolbar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Example: if isSendPROnly is false, isHelpOnly is true and developer mode is unlocked,
        // neither branch applies and the full activity_welviza menu is kept.
        int id = MenuIds.activity_welviza;

        // pr_only takes precedence. help_only applies only while developer mode is locked;
        // otherwise the full menu is used.
        if (presenter.getMenuConfig().isSendPROnly()) {
            id = MenuIds.pr_only;
        } else if (presenter.getMenuConfig().isHelpOnly() && !moboSharedPrefs.isDeveloperModeUnlocked()) {
            id = MenuIds.help_only;
        }

        // Inflate the menu items for use in the action bar
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(id, menu);
        // The view gets the menu before presenter.refreshMenu updates its items.
        this.ui.setMenu(menu);
        presenter.refreshMenu(menu);
        BrandingStyler.applyToolbarBranding((AppBarLayout) findViewById(ViewIds.appbar_layout));
        return true;
    }

    @Override
    public void onDestroy() {
        // Clears the main UI flag before the framework teardown.
        setShowingFalse();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return presenter.onMenuItemSelected(item);
    }

    @Override
    public void onPause() {
        // Reverses onResume: the presenter is unregistered, the showing flag is cleared and the
        // receiver registered in onResume is removed.
        presenter.unregister();
        setShowingFalse();
        PendingIntents.unregisterReceiverSafely(SimpleWelviZaActivity.this, receiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.start();

        // Handles any pending CCPA request result each time the screen comes back to the
        // foreground.
        CcpaRequestNotifier.INSTANCE.checkPendingResult(this, moboSharedPrefs);

        // Uses the receiver's own stateChangeFilter. This call must stay paired with the
        // unregister in onPause.
        registerReceiver(receiver, receiver.stateChangeFilter);
        checkDataAccess();

        checkSafeDnsReady();

        // load premium licenses in the background once setup is complete
        if (LicenseUtils.hasPaidFeatures()) {
            if (MoboConfigInstance.get().getGlobal().getSetupWizardConfig().isWizardCompleted(moboSharedPrefs)) {
                setupLicenses();
            }
        }

        presenter.start();
        // Keyed by the concrete subclass's simple name. It is set true here and cleared by
        // setShowingFalse in onPause, onStop and onDestroy.
        serviceManagerState.setShowingMainUI(getClass().getSimpleName(), true);

    }

    /**
     * Empty hook called on every onResume. Subclasses may override it.
     */
    public void checkSafeDnsReady() {
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        presenter.onSharedPreferenceChanged(preferences, key);
    }

    @Override
    public void onStateChanged(Context context, ProtectionService.ServiceState2 state) {
        presenter.onStateChanged(context, state);
    }

    @Override
    public void onStop() {
        // Resets the product manager but keeps the reference, so setupLicenses will not rebuild
        // it.
        LOGGER.warn("onStop: productManager.close");
        setShowingFalse();
        if (productManager != null) {
            productManager.reset();
        }

        super.onStop();
    }

    /**
     * Restarts this screen by finishing it and launching the same intent again.
     */
    public void reloadUI() {
        this.finish();
        this.startActivity(this.getIntent());
    }


    public void setShowingFalse() {
        serviceManagerState.setShowingMainUI(getClass().getSimpleName(), false);
    }


    /**
     * Shows the loading dialog only when connected, then fetches licenses off the UI thread. The
     * first run builds the product manager. Later runs refetch only when FORCE_UPDATE_LICENSE is
     * set, then clear that flag. The dialog is hidden when the thread finishes.
     */
    public void setupLicenses() {
        LOGGER.warn("Billing: setupLicenses");

        if (connectionDetailsManager.isConnected()) {
            showLoadingDialog();
        } else {
            hideLoadingDialog();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // Runs on a background thread

                    LOGGER.warn("Billing: SimpleWelviZaActivity: async license loading");
                    if (productManager == null) {
                        LOGGER.warn("Billing: SimpleWelviZaActivity: config PMFactory");
                        ((BillingProviderFactory) productManagerFactory).setActivity(ui.activity);

                        productManager = productManagerFactory.getProductManager(WifiSecureType.SECURE_WIFI, true);
                        productHolder = productManager.fetchProductHolder(false, SimpleWelviZaActivity.this);

                        LOGGER.warn("Billing license loading complete: {}", productHolder.getLicenseCount());
                    } else if (moboSharedPrefs.getBooleanValue(SettingKey.FORCE_UPDATE_LICENSE)) {
                        productHolder = productManager.fetchProductHolder(false, SimpleWelviZaActivity.this);
                        moboSharedPrefs.setBooleanValue(SettingKey.FORCE_UPDATE_LICENSE, false);

                        LOGGER.warn("Billing license loading complete: {}", productHolder.getLicenseCount());
                    } else {
                        LOGGER.warn("Billing: did not force product holder reload");
                    }

                    // When this run did not fetch, a holder from an earlier run is still passed to
                    // the view again.
                    if (productHolder != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ui.onLicensesLoaded(productHolder.getLicenses(), productHolder.isServiceActive());
                            }
                        });

                    }

                } catch (Throwable t) {
                    LOGGER.error("Error writing stats", t);
                }

                // Sits outside the try, so the loading dialog is dismissed on success and on
                // failure alike.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingDialog();
                    }
                });

            }
        }).start();

    }

    /**
     * Request code 111 makes onActivityResult finish this screen when the feature screen returns.
     * Code 112 keeps it.
     */
    public void startDataSaverActivity(boolean withStartActivityForResult) {
        Intent intent = new Intent(this, getSimpleDataSaverClass());
        startActivityForResult(intent, withStartActivityForResult ? 111 : 112);
    }

    public void startEndOfTrialActivity() {
        SimpleIconTextActivity.start(this, DrawableIds.ic_launcher, presenter.getTrialConfig().getEndDisplayText());
        finish();
    }

    /**
     * The anonymous HashMap initializer runs while this instance is being built, before subclass
     * fields are set. The four abstract class getters must therefore not depend on subclass
     * instance state.
     */
    private final Map<Feature, Class<?>> featureActivityClassMap = new HashMap<Feature, Class<?>>() {{
        put(Feature.BLOCK, getSimpleSafeWebClass());
        put(Feature.ENCRYPT, getSimpleValroVoClass());
        put(Feature.BOND, getSimpleLanriLixClass());
        put(Feature.OPTIMIZE, getSimpleDataSaverClass());
    }};

    /**
     * Looks up the screen class in featureActivityClassMap and throws IllegalStateException for
     * any feature with no entry, including null.
     */
    public void startFeatureActivity(Feature uiFeature, boolean withStartActivityForResult) {
        Class activityClass = featureActivityClassMap.get(uiFeature);
        if (activityClass == null) {
            throw new IllegalStateException("Unsupported uiFeature=" + uiFeature);
        }
        Intent intent = new Intent(this, activityClass);
        startActivityForResult(intent, withStartActivityForResult ? 111 : 112);
    }

    public void startSafeWebActivity(boolean withStartActivityForResult) {
        Intent intent = new Intent(this, getSimpleSafeWebClass());
        startActivityForResult(intent, withStartActivityForResult ? 111 : 112);
    }

    public void startValroVoActivity(boolean withStartActivityForResult) {
        Intent intent = new Intent(this, getSimpleValroVoClass());
        startActivityForResult(intent, withStartActivityForResult ? 111 : 112);
    }


    abstract public void startSettingsActivity();

    /**
     * Uses plain startActivity with no request code, so returning from support never triggers the
     * finish in onActivityResult.
     */
    public void startSupportRequestActivity() {
        Intent intent = new Intent(getApplicationContext(), clientContext.getActivityClass());
        startActivity(intent);
    }

    public void startLanriLixActivity(boolean withStartActivityForResult) {
        Intent intent = new Intent(this, getSimpleLanriLixClass());
        startActivityForResult(intent, withStartActivityForResult ? 111 : 112);
    }

    /**
     * Subclasses start their own service here. No shown code calls it.
     */
    abstract public void startCacheService();

    abstract public Class<?> getSimpleDataSaverClass();

    abstract public Class<?> getSimpleSafeWebClass();

    abstract public Class<?> getSimpleValroVoClass();

    abstract public Class<?> getSimpleLanriLixClass();


    @Override
    public void unableToValidateService(String errCode, String errName, String errMsg) {
        LOGGER.error("unableToValidateService");
    }



}
