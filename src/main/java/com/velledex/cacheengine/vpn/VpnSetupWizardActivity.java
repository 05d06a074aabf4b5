/*
 * Runs the setup wizard screen. onCreate builds a SetupWizardController from the injected services
 * and uses shouldShowWizard to decide whether any step is still pending; if none is, it completes
 * setup at once. displayStepOnThread renders each step from its config and attaches a
 * SetupButtonListener to the main button, whose PerformStepCallback picks the next screen.
 * Purchases come back through onActivityResult and the product-holder listener methods.
 * setupComplete starts the VPN service unless the client is disabled, then opens the main UI.
 */
package com.velledex.cacheengine.vpn;

import app.mvp.base.ToolbarView;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.velledex.cacheengine.app.main.base.BaseToolbarActivity;
import com.velledex.cacheengine.app.main.web.WebViewActivity;
import com.velledex.cacheengine.app.misc.SubscriptionsActivity;
import com.velledex.cacheengine.manager.ManagedConfigBroadcastReceiver;
import com.velledex.cacheengine.manager.ServiceManager;
import com.velledex.common.config.DnsProtocolConfig;
import com.velledex.common.config.ExternalLinks;
import com.velledex.common.config.GlobalConfig;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.ManagedConfigurationConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.SetupInputConfig;
import com.velledex.common.config.SetupStepConfig;
import com.velledex.common.config.SetupStepPurchaseConfig;
import com.velledex.common.config.SetupWizardConfig;
import com.velledex.common.config.WifiBondingConfig;
import com.velledex.common.config.utils.SimpleDialogConfig;
import com.velledex.manager.EventBus;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.exceptions.OtherVpnRunningException;
import com.velledex.utilities.logging.MoboLogger;

import app.reminder.License;
import app.foreground.UiHelper;
import app.foreground.LoadingDialog;
import app.foreground.NetworkHelper;
import app.settings.SettingKey;
import app.settings.Asserts;
import app.settings.SettingsStore2;
import app.settings.StringUtils;
import app.inject.FeatureManager;
import app.inject.MelvinorContextHolder;
import app.vpn.control.ProtectionService;
import app.vpn.control.VpnBase;
import auth.provider.DeeplinkHandler;
import app.permission.HandlerProvider;
import app.cache.vpn.OpenLanriLixHandler;
import app.cache.vpn.SetupWizardController;
import app.cache.vpn.ObjectHolder;
import app.cache.vpn.InputFieldView;
import app.welviza.WelviZaView;
import app.ui.theme.BrandingStyler;
import app.core.vpn.styling.PreferencesFragment;
import app.resources.DimenIds;
import app.resources.ViewIds;
import app.resources.LayoutRes;
import app.billing2.SetupWizard;
import app.billing2.Labeled;
import app.billing.core.ProductManagerFactory;
import billing.license.LicenseState;
import billing.license.ProductHolderListener;
import app.activation.LicenseUtils;
import app.account.lookup.VpnController;
import app.billing.product.ConnectivityListener;
import app.billing.product.DeviceInfo;
import app.cache.store3.ResourceStore;
import app.cache.store3.MockResourceStore;
import agent.console.MmcClient;
import app.api.ConfigSource;
import app.api.ReportingPreferences;
import app.codec.JsonParser;
import platform.compat.PendingIntents;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.slf4j.Logger;

public class VpnSetupWizardActivity extends BaseToolbarActivity<ToolbarView, ObjectHolder> implements SharedPreferences.OnSharedPreferenceChangeListener, ProductHolderListener, androidx.core.app.ActivityCompat.OnRequestPermissionsResultCallback {

  private static final String KEY_PRODUCT_HOLDER = "productHolder";
  /**
   * Boolean extra on the main-UI launch intent; it carries the controller's isWizardCompleted2
   * value at launch time.
   */
  public static final String EXTRA_SETUPWIZARD_DONE = "setup_wizard_done";
  /**
   * Request code for the subscription screen; only a RESULT_OK reply carrying this code goes on to
   * complete the purchase step.
   */
  private static final int REQUEST_CODE_SUBSCRIBE = 114;

  /**
   * Public so that SetupButtonListener and PerformStepCallback in this package log under the same
   * tag as the activity.
   */
  public static final org.slf4j.Logger LOGGER = MoboLogger.INSTANCE.getLogger(VpnSetupWizardActivity.class.getSimpleName());

  /**
   * The injected services below are null until injectDependencies runs; onCreate passes them all
   * to the SetupWizardController, and several are also used directly in this class.
   */
  @Inject
  public MmcClient mmcCommunications;
  @Inject
  public ProtectionService serviceManagerState;
  @Inject
  public EventBus eventBus;
  @Inject
  public VpnController authManager;
  @Inject
  public ConfigSource managedConfiguration;
  @Inject
  public DeviceInfo clientContext;
  @Inject
  public SettingsStore2 moboSharedPrefs;
  @Inject
  public JsonParser jsonParser;
  @Inject
  public HandlerProvider requestPermissionResultHandlerFactory;
  @Inject
  public DeeplinkHandler deepLinkHandlerFactory;
  @Inject
  public ReportingPreferences protectionStatusChangeListener;
  @Inject
  public FeatureManager featureManager;
  @Inject
  public ConnectivityListener autoActivationHelper;
  @Inject
  public ProductManagerFactory productManagerFactory;
  @Inject
  public VpnBase uiHelper;

  public View titleTopMargin;
  public TextView title;
  public View toolbarBottomMargin;
  public ScrollView scrollView;
  public ImageView downScrollArrow;
  public ImageView downScrollArrowBackground;
  public LinearLayout preferences;

  /**
   * Text views handed to BrandingStyler.styleSetupScreen; the list is rebuilt on each full step
   * render and then extended with input labels added for that step.
   */
  public final List<TextView> brandedTextViews = new ArrayList<>();
  public View root;
  public ImageView icon;
  public ImageView iconFitWidth;
  public TextView subtitleAboveIcon;
  public TextView subtitle;
  public TextView description;
  public TextView descriptionBottom;
  public TextView cancelText;

  public Button button;
  public TextView subActionButtonText;
  public View subtitleDescVertMarginView;
  public AppBarLayout appBarLayout;
  public ImageView toolbarLogo;
  /**
   * Progress dialog shown while purchase products load; the controller gets it through setDialogs.
   */
  private LoadingDialog dialogDisplayer;
  /**
   * Package-private so that SetupButtonListener and PerformStepCallback can drive it. It is
   * created in onCreate even when the wizard is skipped, because setupComplete calls
   * onWizardCompleted on it.
   */
  SetupWizardController setupWizard;
  /**
   * Set only when onCreate decides to show the wizard; otherwise it stays null until onDestroy
   * tries to unregister it.
   */
  private BroadcastReceiver wifiReceiver;
  /**
   * Set by launchMainUI so that onResume does not launch the main UI a second time.
   */
  private boolean isMainUILaunched = false;
  /**
   * Value of the "action" extra. "resubscribe" changes the cancel-link and purchase-step checks,
   * and makes launchMainUI return a result instead of starting the main UI.
   */
  private String subscriptionAction;
  public LinearLayout inputForm;
  /**
   * Comes from the intent, the saved state or the subscription screen's reply; when true and the
   * purchase step is active, rendering that step completes it at once.
   */
  private boolean didPurchase;
  /**
   * Set by PerformStepCallback before a failed step is redrawn; it blocks the automatic button
   * click for that render and is cleared at the end of a full render.
   */
  boolean stepFailed = false;
  /**
   * Maps field keys ("email", "firstName", "lastName", "activationInvite", "activationLink" or an
   * enum field name) to their views; SetupButtonListener passes the map to setInputFields2.
   */
  final Map<String, Labeled> inputFields = new HashMap<>();
  /**
   * True while a sub-action step is drawn in place of its parent; back then returns to the current
   * step instead of cancelling.
   */
  private boolean isShowingSubAction = false;
  /**
   * Read once when the activity object is constructed, so later config changes are not picked up
   * here.
   */
  private ExternalLinks externalLinks = MoboConfigInstance.get().getGlobal().getExternalLinks();
  public LinearLayout purchaseButtonHolder;
  public TextView purchaseHeader;
  public TextView purchaseRestore;

  public void customiseUI() {
    BrandingStyler.applyToolbarBranding(appBarLayout);
  }

  /**
   * Falls back to a MockResourceStore when the handler throws NotFoundException, so the controller
   * still gets a store when no deep link applies.
   */
  public ResourceStore getDeeplinkHandler() {
    try {
      return deepLinkHandlerFactory.handle();
    } catch (NotFoundException nfe) {
      return new MockResourceStore();
    }
  }

  /**
   * Returning false hides the base toolbar's menu; displayStepOnThread also checks this value when
   * a step hides its logo.
   */
  @Override
  public boolean showToolbarMenu() {
    return false;
  }

  @Override
  public boolean showToolbarSettings() {
    return false;
  }

  @Override
  public boolean showToolbarInfo() {
    return false;
  }

  @Override
  public ObjectHolder createPresenter() {
    return new ObjectHolder();
  }

  @Override
  public int getLayoutId() {
    return LayoutRes.setup_wizard;
  }

  @Override
  public void setBackgroundColor(String hex) {
    // no-op
  }

  @Override
  public void injectDependencies() {
    MelvinorContextHolder.INSTANCE.requireContext(this.getApplicationContext()).inject(this);
  }

  /**
   * The didPurchase extra of the reply overrides the flag, and a reply without data keeps the
   * current value. completePurchaseStep then asserts that the current step is PURCHASE.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    LOGGER.debug("Wiz:Billing: onActivityResult requestCode={}, resultCode={}", requestCode, resultCode);
    if (requestCode == REQUEST_CODE_SUBSCRIBE && resultCode == RESULT_OK) {
      didPurchase = data != null ? data.getBooleanExtra("didPurchase", didPurchase) : didPurchase;
      completePurchaseStep();
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Cases are checked in this order: a sub-action on screen returns to the current step (back does
   * nothing if no step is found), a step with a cancel link behaves like tapping that link, no
   * active license finishes the activity, and any other case gets default back handling.
   */
  @Override
  public void onBackPressed() {
    SetupStepConfig setupStep = null;
    try {
      setupStep = setupWizard.getCurrentStep();
    } catch (NotFoundException e) {
      // ignore
    }
    if (isShowingSubAction) {
      if (setupStep != null) {
        displayStep(setupStep);
      }
    } else if (setupStep != null && setupWizard.isStepValid(setupStep, StringUtils.isEqual(subscriptionAction, "resubscribe"))) {
      this.cancelText.performClick();
    } else if (!moboSharedPrefs.getBooleanValue(SettingKey.LICENSE_ACTIVE)) {
      this.finish();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    GlobalConfig globalConfig = MoboConfigInstance.get().getGlobal();
    SetupWizardConfig wizConfig = globalConfig.getSetupWizardConfig();
    
    // A missing deep link handler yields a MockResourceStore, so the controller is always given a
    // store.
    ResourceStore deepLinkHandler = getDeeplinkHandler();

    // The dialog is created before the controller so it can be attached right after construction.
    dialogDisplayer = new LoadingDialog(this);
    setupWizard = new SetupWizardController(
        wizConfig,
        getApplicationContext(),
        moboSharedPrefs,
        eventBus,
        serviceManagerState,
        featureManager,
        authManager,
        deepLinkHandler,
        managedConfiguration,
        protectionStatusChangeListener,
        autoActivationHelper,
        productManagerFactory,
        requestPermissionResultHandlerFactory,
        mmcCommunications,
        jsonParser,
        uiHelper
    );
    setupWizard.setDialogs(dialogDisplayer);

    // Intent extras are read first and the saved state is read second, so after recreation the
    // saved values win; each read keeps the current value as its default.
    Intent intent = this.getIntent();
    if (intent != null && intent.hasExtra("action")) {
      subscriptionAction = intent.getStringExtra("action");
      didPurchase = intent.getBooleanExtra("didPurchase", didPurchase);
    }
    if (savedInstanceState != null) {
      subscriptionAction = savedInstanceState.getString("action", subscriptionAction);
      didPurchase = savedInstanceState.getBoolean("didPurchase", didPurchase);
    }

    // When nothing is pending, setup finishes right away and none of the views, receivers or
    // listeners below are set up.
    if (!shouldShowWizard(getApplicationContext(), serviceManagerState, moboSharedPrefs)){
      LOGGER.warn("WIZ: already enabled, just launch activity");
      setupComplete();
    } else {
      LOGGER.warn("WIZ: should show wizard");

      // All step widgets are looked up once here; displayStepOnThread only changes their content
      // and visibility.
      appBarLayout = (AppBarLayout) findViewById(ViewIds.appbar_layout);

      root = findViewById(ViewIds.root);
      appBarLayout = (AppBarLayout) findViewById(ViewIds.appbar_layout);
      title = (TextView) findViewById(ViewIds.setup_title);
      titleTopMargin = findViewById(ViewIds.setup_title_top_margin);
      subtitle = (TextView) findViewById(ViewIds.setup_subtitle);
      subtitleAboveIcon = (TextView) findViewById(ViewIds.setup_subtitle_above_icon);
      button = (Button) findViewById(ViewIds.setup_button);
      description = (TextView) findViewById(ViewIds.setup_description);
      descriptionBottom = (TextView) findViewById(ViewIds.setup_description_bottom);
      subtitleDescVertMarginView = findViewById(ViewIds.setup_subtitle_desc_vert_margin);
      cancelText = (TextView) findViewById(ViewIds.setup_cancel_text);
      subActionButtonText = (TextView) findViewById(ViewIds.setup_sub_action);
      icon = (ImageView) findViewById(ViewIds.setup_icon);
      iconFitWidth = (ImageView) findViewById(ViewIds.setup_icon_fit_width);

      scrollView = (ScrollView) findViewById(ViewIds.scroll_view);
      downScrollArrow = (ImageView) findViewById(ViewIds.scroll_down_arrow);
      downScrollArrowBackground = (ImageView) findViewById(ViewIds.scroll_down_arrow_background_circle);
      inputForm = (LinearLayout) findViewById(ViewIds.input_form);
      preferences = (LinearLayout) findViewById(ViewIds.setup_preferences);

      purchaseHeader = (TextView) findViewById(ViewIds.purchase_header_text);
      purchaseRestore = (TextView) findViewById(ViewIds.purchase_restore);
      purchaseButtonHolder = (LinearLayout) findViewById(ViewIds.purchase_button_holder);

      // forward wifi on/off changes to the wizard
      IntentFilter i = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
      // Only the final ENABLED and DISABLED states reach the controller; transitional states and a
      // missing extra (read as WIFI_STATE_UNKNOWN) are ignored.
      wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          int wifiStateExtra = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
              WifiManager.WIFI_STATE_UNKNOWN);
          if (wifiStateExtra == WifiManager.WIFI_STATE_ENABLED) {
            LOGGER.warn("WIZ: WIFI state enabled");
            setupWizard.onWifiStateChanged(true);
          } else if (wifiStateExtra == WifiManager.WIFI_STATE_DISABLED) {
            setupWizard.onWifiStateChanged(false);
          }
        }
      };
      // The receiver, the bus registration and the preference listener are all undone in
      // onDestroy.
      registerReceiver(wifiReceiver, i);
      setupWizard.registerBus();

      // Makes this activity the listener for default shared preferences; onSharedPreferenceChanged
      // only reacts to MMC_CLIENT_DISABLED.
      SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
      sharedPref.registerOnSharedPreferenceChangeListener(this);

      toolbar = (Toolbar) findViewById(ViewIds.toolbar);
      toolbarLogo = (ImageView) findViewById(ViewIds.logo_image);
      toolbarBottomMargin = findViewById(ViewIds.toolbar_bottom_margin);

      setSupportActionBar(toolbar);
      this.getSupportActionBar().setTitle(null);
      // contrastTextColor supplies the logo drawable id. The code treats a return of -100 as no
      // logo and hides the whole toolbar; displayStepOnThread applies the same rule per step.
      if (WelviZaView.contrastTextColor(clientContext) == -100) {
        toolbar.setVisibility(View.GONE);
      } else {
        toolbarLogo.setImageResource(WelviZaView.contrastTextColor(clientContext));
      }

      customiseUI();

      // Tapping the arrow refreshes its visibility and then scrolls 500 pixels further down.
      downScrollArrowBackground.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (scrollView == null) {
            return;
          }
          updateDownArrowVisibility();
          scrollView.smoothScrollBy(0, 500);
        }
      });

      // The content counts as scrolled to the bottom when its bottom edge is within the visible
      // window. For example, a child bottom of 1800 with a height of 1200 and a scrollY of 600
      // gives 1800 <= 1800, which hides the arrow.
      scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
          View view = scrollView.getChildAt(0);
          if (view != null) {
            boolean bottom = view.getBottom() <= scrollView.getHeight() + scrollView.getScrollY();
            setScrollDownArrowVisible(!bottom);
          }
        }
      });
    }
  }

  @Override
  public void onStop() {
    LOGGER.info("Wizard: onStop");
    // onStop, onPause and onDestroy each clear the showing-main-UI mark under this class's simple
    // name; only onResume sets it back to true.
    serviceManagerState.setShowingMainUI(this.getClass().getSimpleName(), false);
    super.onStop();
  }

  @Override
  public void onDestroy() {
    LOGGER.warn("Wizard: onDestroy");
    serviceManagerState.setShowingMainUI(this.getClass().getSimpleName(), false);

    // These calls are wrapped so that any exception, for example when onCreate skipped the
    // registrations, is only logged and super.onDestroy still runs.
    try {
      PendingIntents.unregisterReceiverSafely(this, wifiReceiver);
      setupWizard.unregisterBus();
      SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
      sharedPref.unregisterOnSharedPreferenceChangeListener(this);
    } catch (Exception e) {
      LOGGER.warn("WIZ: setup wizard registration error: {}", e.getMessage());
    }
    super.onDestroy();
  }

  @Override
  public void onPause() {
    serviceManagerState.setShowingMainUI(this.getClass().getSimpleName(), false);
    LOGGER.info("Wizard: onPause");
    super.onPause();
  }

  /**
   * Hides the loading dialog that the purchase step opened and shows the license-not-found dialog,
   * whose retry button registers this listener again.
   */
  @Override
  public void onProductHolderLoadError(Exception error) {
    LOGGER.error("Wiz:Billing: hideLoading onProductHolderLoadError, showPurchaseErrorDialog: {}", error.getMessage());
    dialogDisplayer.hideProgress();
    showPurchaseErrorDialog();
  }

  /**
   * With an active license, the step is redrawn whatever the products are. A null holder or an
   * empty license list is routed to onProductHolderLoadError as a NotFoundException. Nothing at
   * all happens when canContinue() returns false.
   */
  @Override
  public void onProductHolderLoaded(LicenseState productHolder) {
    LOGGER.warn("Wiz:Billing: onProductHolderLoaded has productHolder={}", productHolder != null);
    if (!canContinue()) {
      LOGGER.warn("Wiz:Billing: onProductHolderLoaded cannot continue");
      return;
    }
    LOGGER.warn("hideLoading: productHolder loaded");
    dialogDisplayer.hideProgress();
    if (moboSharedPrefs.getBooleanValue(SettingKey.LICENSE_ACTIVE)) {
      LOGGER.warn("Wiz:Billing: onProductHolderLoaded has active license");
      displayCurrentStep();
    } else if (productHolder == null || productHolder.getLicenses().isEmpty()) {
      LOGGER.warn("Wiz:Billing: onProductHolderLoaded isEmpty");
      onProductHolderLoadError(new NotFoundException());
    } else {
      displayCurrentStep();
    }
  }

  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // onCreate has already read these values, but reading them again here keeps them in line with
    // the restored bundle; the current values are the defaults.
    didPurchase = savedInstanceState.getBoolean("didPurchase", didPurchase);
    subscriptionAction = savedInstanceState.getString("action", subscriptionAction);
  }

  /**
   * Marks this screen as the showing UI and then redraws the current step. No redraw happens while
   * the controller's auto-activation dialog is open.
   */
  @Override
  public void onResume()
  {
    super.onResume();
    LOGGER.info("Wizard: onResume");
    serviceManagerState.setShowingMainUI(this.getClass().getSimpleName(), true);

    // skip rendering while the auto-activation dialog is showing
    if (setupWizard.isAutoActivationShowing()) {
      return;
    }

    displayCurrentStep();

    // The main UI opens once the wizard is complete and either no activation email recipients are
    // configured or the email has been sent. If displayCurrentStep already reached setupComplete,
    // launchMainUI has set isMainUILaunched, so this check does not launch the main UI a second
    // time.
    if (!isMainUILaunched && setupWizard.isWizardCompleted2() &&
        ((MoboConfigInstance.get().getGlobal().getActivationEmailConfig().getRecipients().length == 0)
         || moboSharedPrefs.getBooleanValue(SettingKey.ACTIVATION_EMAIL_SENT))) {
      launchMainUI();
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saved under the same "didPurchase" and "action" keys that onCreate and
    // onRestoreInstanceState read.
    outState.putBoolean("didPurchase", didPurchase);
    outState.putString("action", subscriptionAction);
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    LOGGER.warn("WIZ: SetupActivity share pref: {}", key);

    // The key is compared without regard to case. The main UI is launched only when the flag has
    // turned true; clearing the flag does nothing here.
    if (key.equalsIgnoreCase(SettingKey.MMC_CLIENT_DISABLED.getKey())) {
      if (moboSharedPrefs.getBooleanValue(SettingKey.MMC_CLIENT_DISABLED)) {
        LOGGER.warn("WIZ: DISABLED, move on!!");
        launchMainUI();
      }
    }
  }

  @Override
  public void unableToValidateService(String error, String reason, String statusDesc) {
    LOGGER.error("Wiz:Billing: unableToValidateService, errorDescription={}, errorCode={}", error, reason);
    dialogDisplayer.hideProgress();
    showPurchaseErrorDialog();
  }

  private void displayCurrentStep() {
    displayCurrentStep(null);
  }

  /**
   * A non-null argument is displayed instead of the controller's current step; PerformStepCallback
   * passes its parent step here so that a redraw returns to the step the sub-action was opened
   * from. When no step is given and none is found, the wizard is bypassed through setupComplete
   * and an error is logged.
   */
  final void displayCurrentStep(SetupStepConfig prevAction) {

    SetupStepConfig setupStep = prevAction;
    if (setupStep == null) {
      try {
        setupStep = setupWizard.getCurrentStep();
      } catch (NotFoundException e) {
        setupStep = null;
      }
    }

    // A step flagged for the test MSISDN dialog shows that dialog before the step is drawn; the
    // dialog does not block the rendering that follows.
    if (setupStep != null && setupStep.isShowTestMsisdnDialog()) {
      showMsisdnEntryDialog();
    }

    LOGGER.warn("WIZ: displayCurrentStep {}", setupStep);
    if (setupWizard.isWizardCompleted2() || setupStep == null) {
      if (setupStep == null) {
        LOGGER.error("Bypassing setup while incomplete");
      } else {
        LOGGER.warn("WIZ: displayCurrentStep setupComplete");
      }
      setupComplete();
    } else {
      // SETUP_WIZARD_SHOWN is written only once, the first time a step is actually displayed.
      if (!moboSharedPrefs.getBooleanValue(SettingKey.SETUP_WIZARD_SHOWN)) {
        moboSharedPrefs.setBooleanValue(SettingKey.SETUP_WIZARD_SHOWN, true);
      }
      displayStep(setupStep);
    }
  }

  /**
   * Returns true when the VPN is not ready. If another VPN is running, the prompt is suppressed
   * and false is returned instead of propagating the exception.
   */
  @SuppressWarnings("boxing")
  public static boolean shouldShowVpnPrompt(Context context, ProtectionService serviceManagerState, SettingsStore2 prefs) {
    // return true if the user needs to set up a vpn
    boolean shouldShow;
    try {
      shouldShow = !OpenLanriLixHandler.isVpnReady(context, serviceManagerState, prefs);
    } catch (OtherVpnRunningException e) {
      LOGGER.debug("WIZ: Another VPN is running", e);
      shouldShow = false;
    }
    return shouldShow;
  }

  /**
   * Shows the wizard when at least one reason applies and, if the config requires an active
   * license, the feature is enabled. For example, with no license activated, a required license
   * and the feature disabled, the method returns false. With the license activated, the VPN ready,
   * no pending Wi-Fi step and no opt-in needed, it also returns false.
   */
  public static boolean shouldShowWizard(Context context, ProtectionService serviceManagerState, SettingsStore2 prefs) {
    GlobalConfig globalConfig = MoboConfigInstance.get().getGlobal();
    SetupWizardConfig wizConfig = globalConfig.getSetupWizardConfig();

    // if there aren't any steps in the wizard to display, then
    // there's no point in showing it.
    final int numSteps = wizConfig.getSteps().size();
    // An empty step list always skips the wizard, before any preference or network state is read.
    if (numSteps == 0) {
      return false;
    }

    // A Wi-Fi step counts only when it is configured, secure or bonding is enabled, Wi-Fi is not
    // enabled, and the user has not chosen to ignore the Wi-Fi prompt.
    final boolean hasWifiStep = wizConfig.isSetupStep(SetupStepConfig.SetupWizardStepAction.PROMPT_WIFI);
    final boolean isSecureDisabled = !globalConfig.getFeature().isSecureEnabled();
    final boolean isConnectedToWifi = NetworkHelper.isWifiEnabled(context);
    final boolean ignoredPrompt = prefs.getBooleanValue(SettingKey.SETUP_WIFI_STATE_IGNORED);
    final boolean isBondDisabled = !globalConfig.getFeature().isBondEnabled();

    // Opt-in is needed only when the config asks for it and OPTIMIZE_OPTED_IN is still false.
    final boolean isOptInRequired = wizConfig.isOptInRequired() && !prefs.getBooleanValue(SettingKey.OPTIMIZE_OPTED_IN);

    final boolean isLicenseActivated = SetupWizard.isWizardCompletedInStore(prefs);
    final boolean isFeatureEnabled = LicenseUtils.isFeatureEnabled(prefs, null);

    final boolean isLicenseRequired = wizConfig.isActiveLicenseRequired();

    final boolean shouldShowVpnPrompt = shouldShowVpnPrompt(context, serviceManagerState, prefs);

    final boolean shouldShowKillSwitchVpn = !SetupWizard.isWizardCompletedInStore(prefs);

    LOGGER.warn("WIZ: shouldShowVpnPrompt={}", shouldShowVpnPrompt);

    // show the wizard if some step is still pending, as long as a required license check passes
    return (!isLicenseActivated ||
        (shouldShowVpnPrompt && shouldShowKillSwitchVpn) ||
        (hasWifiStep && (!isSecureDisabled || !isBondDisabled) && !isConnectedToWifi && !ignoredPrompt) ||
        isOptInRequired) &&
        (!isLicenseRequired || isFeatureEnabled);
  }

  /**
   * The view is inflated without attaching it and is then added to the form explicitly. Its label
   * is registered for branding, and the field is stored under the given key; a repeated key
   * replaces the map entry while the earlier view stays in the form.
   */
  private InputFieldView addInputFieldView(String key, LocalizedTextConfig.CustomizableStrings label) {
    View inputView = getLayoutInflater().inflate(InputFieldView.LAYOUT_ID, inputForm, false);
    InputFieldView inputField = new InputFieldView(inputView);
    inputField.setLabel(LocalizedTextConfig.get(label.name()));
    brandedTextViews.add(inputField.getLabel());
    inputField.setText("");
    inputForm.addView(inputView);
    inputFields.put(key, inputField);
    return inputField;
  }

  /**
   * With a cancel step, which is the parent of a sub-action, the method goes back to that step.
   * Otherwise it reacts to the current step's action. An action string that is not a
   * SetupWizardStepAction name makes valueOf throw IllegalArgumentException.
   */
  private void cancelTextClicked(SetupStepConfig cancelStep) {
    if(cancelStep != null) {
      displayStep(cancelStep);
    } else {
      SetupStepConfig currentStep;
      try {
        currentStep = setupWizard.getCurrentStep();
      } catch (NotFoundException e) {
        LOGGER.warn("WIZ: cancelTextClicked() no step found", e);
        return;
      }
      SetupStepConfig.SetupWizardStepAction currentAction = SetupStepConfig.SetupWizardStepAction.valueOf(currentStep.getAction());

      switch (currentAction) {
        case PROMPT_WIFI:
          showWifiStepCancelDialog(currentStep);
          break;
        case PROMPT_VPN:
          showCancelVpnPrompt(currentStep);
          break;
        // The license is refreshed first. If that makes the wizard complete, the activity closes
        // with didPurchase set; otherwise the main button is clicked to run the purchase step.
        case PURCHASE:
          LicenseUtils.refreshLicense(moboSharedPrefs);
          if (SetupWizard.isWizardCompletedInStore(moboSharedPrefs)) {
            closeThisActivity();
          } else {
            button.performClick();
          }
          break;
        default:
          showStepCancelDialog();
          break;
      }/* end switch()*/
    }
  }

  /**
   * Returns RESULT_OK with didPurchase set to true through the base class's finishThisActivity.
   */
  private void closeThisActivity() {
    Intent data = new Intent();
    data.putExtra("didPurchase", true);
    finishThisActivity(RESULT_OK, data);
  }

  /**
   * The assertion checks that the current step is PURCHASE, and a missing step becomes an
   * IllegalStateException. The button click is posted to the UI thread, so the purchase step runs
   * through SetupButtonListener like a normal tap.
   */
  private void completePurchaseStep() {
    LOGGER.debug("Wiz:Billing: completePurchaseStep()");
    //Only complete if purchase step
    try {
      Asserts.assertCondition(setupWizard.getCurrentStep().getStepAction() == SetupStepConfig.SetupWizardStepAction.PURCHASE);
      LOGGER.warn("hideLoading completed purchase");
      dialogDisplayer.hideProgress();
      runOnUiThread(() -> clickSetupButton());
    } catch (NotFoundException nfe) {
      throw new IllegalStateException(nfe);
    }
  }

  private void displayStep(SetupStepConfig setupStep) {
    // the step UI is built on the main thread
    runOnUiThread(() -> displayPlainStep(setupStep));
  }

  private void clickSetupButton() {
    button.performClick();
  }

  /**
   * A null previous step means the step is not a sub-action, so its cancel link acts according to
   * the step's own action.
   */
  private void displayPlainStep(SetupStepConfig setupStep) {
    displayStepOnThread(setupStep, null);
  }

  private void displayStepOnThread(final SetupStepConfig setupStep, SetupStepConfig prevStep)
  {
    LOGGER.warn("WIZ: showing setup UI for: type={}, action={}", setupStep.getType(), setupStep.getAction());

    //Logo Image and Display on toolbar according to Config
    ImageView logo = (ImageView) findViewById(ViewIds.logo_image);
    // A logo override name that resolves to no drawable (id 0) falls back to the contrast logo;
    // -100 from that call hides the toolbar, just as onCreate does.
    boolean showLogo = !setupStep.isHideLogo();
    int logoId = UiHelper.getDrawableResId(getApplicationContext(), setupStep.getLogoOverrideName());
    
    if (logoId == 0) {
      logoId = WelviZaView.contrastTextColor(clientContext);
      if (logoId == -100) {
        showLogo = false;
      }
    }
    if(!showLogo) {
      toolbar.setVisibility(View.GONE);
    } else {
      logo.setImageResource(logoId);
    }

    // The cancel link is shown only for steps the controller accepts, taking the resubscribe flag
    // into account; a new click listener replaces the previous one on each render.
    boolean hasCancelButton = setupWizard.isStepValid(setupStep,
        StringUtils.isEqual(subscriptionAction, "resubscribe"));
    LOGGER.debug("WIZ: step action={}, showCancelButton={}, subscriptionAction={}",
        setupStep.getAction(), hasCancelButton, subscriptionAction);
    if (hasCancelButton) {
      cancelText.setText(setupStep.getCancelButtonText());
      cancelText.setPaintFlags(cancelText.getPaintFlags() |   Paint.UNDERLINE_TEXT_FLAG);
      cancelText.setVisibility(View.VISIBLE);
      cancelText.setOnClickListener(new View.OnClickListener() {
        @Override
         public void onClick(View view)
        {
          onCancelStepClicked(prevStep, view);
        }
      });
    } else {
      cancelText.setVisibility(View.GONE);
    }

    // This decides whether back returns to the current step or is handled as a cancel.
    isShowingSubAction = prevStep != null;

    subtitleDescVertMarginView.setVisibility(View.GONE);//margin between subtitle and description

    //main layout visibility section
    int toolbarVisibility = showLogo ? View.VISIBLE : View.GONE;
    toolbarLogo.setVisibility(toolbarVisibility);
    titleTopMargin.setVisibility(toolbarVisibility);
    toolbarBottomMargin.setVisibility(toolbarVisibility);
    // Because showToolbarMenu returns false, a step that hides its logo always hides the toolbar.
    if (setupStep.isHideLogo() && !showToolbarMenu()) {
      toolbar.setVisibility(View.GONE);
    }

    //Description Text section
    if (StringUtils.isEmptyString(setupStep.getDescriptionText())) {
      // The description goes through setTextViewHTML so that its links open through launchUrl. The
      // gap between subtitle and description is shown only when both are present.
      description.setVisibility(View.GONE);
    } else {
      String receivedText = setupStep.getDescriptionText();
      setTextViewHTML(description, receivedText);
      description.setGravity(setupStep.isCenterDescription() ? Gravity.CENTER : Gravity.START);
      description.setVisibility(View.VISIBLE);

      if (StringUtils.isBlank(setupStep.getSubtitle()) == false)
      {
        //if description text has, the subtitleDesc margin is visible
        subtitleDescVertMarginView.setVisibility(View.VISIBLE);
      }
    }

    //Description Text Bottom section
    if (StringUtils.isBlank(setupStep.getDescriptionBottomText())) {
      descriptionBottom.setVisibility(View.GONE);
    } else {
      String receivedText = setupStep.getDescriptionBottomText();
      CharSequence addTextReplacementForBottomDesc = updateDisplayText(receivedText);
      descriptionBottom.setText(addTextReplacementForBottomDesc);
      setTextViewHTML(descriptionBottom, receivedText);
      // Text containing a "<ul>" list is aligned to the start edge; any other text is centred.
      if (receivedText != null && receivedText.contains("<ul>")) {
        descriptionBottom.setGravity(Gravity.START);
      } else {
        descriptionBottom.setGravity(Gravity.CENTER_HORIZONTAL);
      }
      descriptionBottom.setVisibility(View.VISIBLE);
    }

    //Sub Action section
    if (setupStep.getSubAction() != null) {
      // The sub-action link draws its step over the current one, with the current step as the
      // parent.
      subActionButtonText.setVisibility(View.VISIBLE);
      subActionButtonText.setText(updateDisplayText(setupStep.getSubActionButtonText()));
      subActionButtonText.setPaintFlags(subActionButtonText.getPaintFlags() |   Paint.UNDERLINE_TEXT_FLAG);
      subActionButtonText.setPaintFlags(subActionButtonText.getPaintFlags() |   Paint.UNDERLINE_TEXT_FLAG);
      subActionButtonText.setOnClickListener(new View.OnClickListener() {
           @Override
        public void onClick(View view)
        {
          subActionButtonClicked(setupStep);
        }
      });
    } else {
      subActionButtonText.setVisibility(View.GONE);
    }

    //Title Text section
    if (!StringUtils.isBlank(setupStep.getTitle())) {
      title.setVisibility(View.VISIBLE);
      title.setText(updateDisplayText(setupStep.getTitle()));
    } else {
      title.setVisibility(View.GONE);
    }

    //Subtitle Text section
    TextView renderSubtitle = setupSubTitle(setupStep);

    // All purchase views are hidden first and shown again below only when this step needs them.
    purchaseHeader.setVisibility(View.GONE);
    purchaseRestore.setVisibility(View.GONE);
    purchaseButtonHolder.setVisibility(View.GONE);

    boolean showPurchaseButtons = setupWizard.isPurchaseStepNeeded(setupStep,
        StringUtils.isEqual(subscriptionAction, "resubscribe"));
    boolean isLoadedAndShowingPurchaseButtons = purchaseButtonHolder.getChildCount() > 0;

    LOGGER.error("WIZ: stepAction={}, showPurchaseButtons={}, isLoadedAndShowingPurchaseButtons={}, has productHolder={}",
        setupStep.getStepAction(), showPurchaseButtons, isLoadedAndShowingPurchaseButtons, setupWizard.getProductHolder() != null);
    // A purchase step with no products, or with zero licenses, shows the progress dialog and
    // registers this activity as listener. The onProductHolderLoaded or onProductHolderLoadError
    // callbacks hide the dialog later.
    if (setupStep.getStepAction() == SetupStepConfig.SetupWizardStepAction.PURCHASE && (setupWizard.getProductHolder() == null || setupWizard.getProductHolder().getLicenseCount() == 0)) {
      LOGGER.warn("showLoading: no productHolder for purchase step");
      dialogDisplayer.showProgress();
      setupWizard.registerListener(this);
    } else {
      LOGGER.warn("hideLoading: productHolder available for purchase step");
      dialogDisplayer.hideProgress();
    }
    // Purchase steps replace the main button with one button per license. The header and restore
    // text are resolved and parsed as HTML, and their colours come from hex strings in the
    // purchase config.
    if (showPurchaseButtons) {
      LOGGER.warn("Wiz:Billing: showPurchaseButtons");
      button.setVisibility(View.GONE);
      purchaseButtonHolder.setVisibility(View.VISIBLE);

      SetupStepPurchaseConfig config = setupStep.getPurchaseConfig();
      String purchaseHeaderText = config.getHeaderText();
      if (StringUtils.isNotEmptyString(purchaseHeaderText)) {
        purchaseHeader.setVisibility(View.VISIBLE);
        purchaseHeader.setText(Html.fromHtml(uiHelper.resolveHost(purchaseHeaderText)));
        purchaseHeader.setTextColor(Color.parseColor(config.getHeaderTextColorHex()));
      }

      String purchaseRestoreText = config.getRestoreText();
      // The restore link appears only while the purchase step is still pending and restore text is
      // configured.
      if (setupWizard.isPurchaseStepPending(setupStep) && StringUtils.isNotEmptyString(purchaseRestoreText)) {
        purchaseRestore.setVisibility(View.VISIBLE);
        purchaseRestore.setText(Html.fromHtml(uiHelper.resolveHost(purchaseRestoreText)));
        purchaseRestore.setTextColor(Color.parseColor(config.getRestoreTextColorHex()));
        purchaseRestore.setOnClickListener(v -> onPurchaseRestoreClicked(v));
      }

      // Buttons are added only when a product holder exists; addPurchaseButtons adds nothing if
      // the holder already has children, so redraws do not duplicate them.
      LicenseState licenseState = setupWizard.getProductHolder();
      if (licenseState != null) {
        setupPurchaseButtons(licenseState.getLicenses());
      }

    } else {
      LOGGER.warn("Wiz:Billing: !showPurchaseButtons");
      button.setVisibility(View.VISIBLE);
      setupButtonUi(button, setupStep.getButtonText(), setupStep);
    }

    // For BOND_SETTING and SAFEWEB_SETTING steps, setupPreferencesView replaces this listener
    // further down.
    button.setOnClickListener(new SetupButtonListener(this, setupStep, prevStep));

    // after a purchase, complete the purchase step right away
    if (didPurchase && setupWizard.isPurchaseStepActive(setupStep)) {
      // Returning here skips the branding, the input form and the reset of stepFailed for this
      // render.
      completePurchaseStep();
      return;
    }

    // The branding list restarts with the fixed text views; labels for this step's input fields
    // are appended below.
    brandedTextViews.clear();
    brandedTextViews.add(title);
    brandedTextViews.add(renderSubtitle);
    brandedTextViews.add(description);
    brandedTextViews.add(descriptionBottom);

    // The form, the controller's fields and the local map are emptied on every render, so values
    // typed on a previous step are dropped.
    inputForm.setVisibility(View.GONE);
    setupWizard.clearInputFields();
    inputFields.clear();
    inputForm.removeAllViews();
    preferences.setVisibility(View.GONE);

    //set up the icon/fit width icon view
    ImageView localIcon; // icon cannot shadow main icon so we need a new variable
    // Only one of the two icon views is used per step and the other one is hidden.
    if(setupStep.isIconScaleToWidth())
    {
      localIcon = iconFitWidth;
      icon.setVisibility(View.GONE);
    }
    else
    {
      localIcon = icon;
      iconFitWidth.setVisibility(View.GONE);
    }

    // An unknown image name (resolved id 0) is logged and hides the icon; a known image is still
    // hidden when the step turns off isShowIcon.
    String imageName = setupStep.getImageName();
    if (StringUtils.isNotEmptyString(imageName)) {
      int imageId = UiHelper.getDrawableResId(getApplicationContext(), imageName);
      if (imageId == 0) {
        LOGGER.error("Unknown image {}", imageName);
        localIcon.setVisibility(View.GONE);
      } else {
        localIcon.setImageResource(imageId);
        localIcon.setVisibility(setupStep.isShowIcon() ? View.VISIBLE : View.GONE);
      }
    } else {
      localIcon.setVisibility(View.GONE);
    }

    final GlobalConfig globalConfig = MoboConfigInstance.get().getGlobal();

    // This is set only for input-field steps; the other step types never click the button
    // automatically.
    boolean shouldTriggerSetupButton = false;
    if (setupStep.getType().equals(SetupStepConfig.SetupWizardType.BOND_SETTING) || setupStep.getType().equals(SetupStepConfig.SetupWizardType.SAFEWEB_SETTING)) {
      setupPreferencesView(setupStep);
    } else if (setupStep.getType().equals(SetupStepConfig.SetupWizardType.DISPLAY_ONLY)) {
      preferences.setVisibility(View.GONE);
    } else if (setupStep.getType().equals(SetupStepConfig.SetupWizardType.DATA_COLLECTION)) {
      // nothing to set up for this step type
    } else if (setupStep.getType().equals(SetupStepConfig.SetupWizardType.INPUT_FIELD)) {
      inputForm.setVisibility(View.VISIBLE);
      List<SetupInputConfig.SetupInputConfigField> enabledFields = new ArrayList<>();

      SetupInputConfig inputConfig = setupStep.getInputConfig();

      InputFieldView firstNameFieldView = null;
      InputFieldView lastNameFieldView = null;
      InputFieldView activationEmailView = null;

      // Each required field adds its view in config order; a field type without a case here throws
      // IllegalStateException.
      for (SetupInputConfig.SetupInputConfigField field : inputConfig.getRequiredInputFields()) {
        enabledFields.add(field);
        switch (field) {
        case EMAIL:
          addInputFieldView("email", LocalizedTextConfig.CustomizableStrings.activationInviteInputLabel);
          break;
        case FIRST_NAME:
          firstNameFieldView = addInputFieldView("firstName", LocalizedTextConfig.CustomizableStrings.firstNameInputLabel);
          break;
        case LAST_NAME:
          lastNameFieldView = addInputFieldView("lastName", LocalizedTextConfig.CustomizableStrings.lastNameInputLabel);
          break;
        case ACTIVATION_INVITE_INPUT:
          addInputFieldView("activationInvite", LocalizedTextConfig.CustomizableStrings.activationInviteInputLabel);
          break;
        // The OTP steps read these fields under the field's own name (SetupWizard.setInputFields2).
        case SUBSCRIBER_MSISDN:
          addInputFieldView(field.name(), LocalizedTextConfig.CustomizableStrings.subscriberMsisdnInputLabel);
          break;
        case SUBSCRIBER_OTP_CODE:
          addInputFieldView(field.name(), LocalizedTextConfig.CustomizableStrings.subscriberOtpCodeInputLabel);
          break;
        case OTP_TERMS_AND_CONDITIONS:
          final CheckBox terms = new CheckBox(this);
          terms.setText(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.licenseTermsConditionsPolicy.name()));
          inputForm.addView(terms);
          inputFields.put(field.name(), new Labeled() {
            @Override public String getText() { return String.valueOf(terms.isChecked()); }
            @Override public void setText(String txt) { terms.setChecked("true".equals(txt)); }
            @Override public void setVisible(boolean visible) { terms.setVisibility(visible ? View.VISIBLE : View.GONE); }
          });
          break;
        case ACTIVATION_LINK:
          View activationInputView = getLayoutInflater().inflate(InputFieldView.LAYOUT_ID, inputForm, false);
          activationEmailView = new InputFieldView(activationInputView);

          activationEmailView.setChangeListener(text -> updateNameFieldsVisibility(text));
          activationEmailView.setLabel(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.activationInputLabel.name()));
          brandedTextViews.add(activationEmailView.getLabel());
          // When the activation step is not enabled (valid input already cached), the activation
          // field is hidden and left out of enabledFields. It stays in inputFields, so it is still
          // submitted.
          if (!setupWizard.isStepEnabled(field.name())) {
            activationInputView.setVisibility(View.GONE);
            enabledFields.remove(field);
          } else {
            activationInputView.setVisibility(View.VISIBLE);
          }
          inputForm.addView(activationInputView);
          inputFields.put("activationLink", activationEmailView);
          break;
        default:
          throw new IllegalStateException("Unsupported input field: "+field.name());
        }
      }

      // A non-blank managed-config value replaces the controller's activation input and also fills
      // the name fields from managed config. With no such value, a check is scheduled when managed
      // config is expected to arrive.
      String activationInput = setupWizard.getActivationInput();
      String managedConfigActivationInput = ManagedConfigurationConfig.getManagedConfigActivationInput(managedConfiguration);

      if (!StringUtils.isBlank(managedConfigActivationInput)) {
        ManagedConfigurationConfig managedConfig = MoboConfigInstance.get().getGlobal().getManagedConfiguration();
        activationInput = managedConfigActivationInput;
        if (firstNameFieldView != null) {
          firstNameFieldView.setText(ManagedConfigurationConfig.getManagedConfigValue(managedConfiguration, managedConfig,
              managedConfig.getFirstNameKey(), uiHelper));
        }
        if (lastNameFieldView != null) {
          lastNameFieldView.setText(ManagedConfigurationConfig.getManagedConfigValue(managedConfiguration, managedConfig,
              managedConfig.getLastNameKey(), uiHelper));
        }
      } else if (ManagedConfigurationConfig.isExpectingManagedConfigActivationInput()) {
        scheduleManagedConfigCheck();
      }

      // Setting the text also calls the change listener that was attached above, so the name
      // fields' visibility follows the pre-filled input.
      if (activationEmailView != null) {
        activationEmailView.setText(activationInput);
      }

      // submit automatically when the input is already usable and the last attempt did not fail
      boolean autoActivationPending = (!setupWizard.isStepEnabled(activationInput) || ManagedConfigurationConfig.canDoManagedConfigActivation(inputFields)) && !stepFailed;

      // The first enabled field's description replaces the step description. For example, when the
      // activation field is hidden and removed from the list, the next required field's
      // description is used.
      if (!enabledFields.isEmpty()) {
        String descriptionText = setupStep.getInputConfig().getInputFieldDescription().get(enabledFields.get(0));
        if (!StringUtils.isBlank(descriptionText)) {
          description.setVisibility(View.VISIBLE);
          description.setText(descriptionText);
        }
      }
      shouldTriggerSetupButton = autoActivationPending;
    }

    // Styling runs after every text view of this step has been collected.
    BrandingStyler.styleSetupScreen(
        globalConfig,
        setupStep,
        this,
        appBarLayout,
        root,
        button,
        brandedTextViews.toArray(new TextView[]{})
    );
    BrandingStyler.styleSetupButton(globalConfig, setupStep, downScrollArrowBackground);
    BrandingStyler.applyBackgroundOverride(globalConfig, setupStep , downScrollArrow);

    // Each step starts at the top. The arrow check is posted so that it runs after layout, when
    // the heights are known.
    scrollView.scrollTo(0, 0);

    scrollView.post(new Runnable() {
      @Override
      public void run() {
        updateDownArrowVisibility();
      }
    });

    // The automatic click comes after the listener and the styling are in place, so it runs the
    // step through SetupButtonListener exactly as a tap would.
    if (shouldTriggerSetupButton) {
      LOGGER.error("Wiz: triggering button click");
      button.performClick();
    }

    // Clearing the flag here means only the render right after a failure skips the automatic
    // submission.
    stepFailed = false;
  }

  /**
   * The reply comes back to onActivityResult under REQUEST_CODE_SUBSCRIBE.
   */
  private void goToSubscriptionActivity(License license) {
    Intent intent = SubscriptionsActivity.createActionIntent(this, "subscribe", license, true);
    startActivityForResult(intent, REQUEST_CODE_SUBSCRIBE);
  }

  /**
   * Each button has a fixed width and a small bottom margin, except the last one. It is styled
   * with the purchase step's config, and a missing purchase step becomes an IllegalStateException.
   */
  private Button inflatePurchaseButtonView(License license, boolean isLast) {
    Button button = (Button)getLayoutInflater().inflate(LayoutRes.setup_wizard_button, null);
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(DimenIds.setup_wiz_button_width), LinearLayout.LayoutParams.WRAP_CONTENT);
    if (isLast == false) {
      lp.setMargins(0, 0, 0, getResources().getDimensionPixelSize(DimenIds.setup_wiz_small_margin));
    }
    button.setLayoutParams(lp);

    String purchaseButtonText = license.getFormattedPurchaseButtonTextInactive();
    LOGGER.warn("Wiz:Billing: purchase button text: {}", purchaseButtonText);

    try {
      setupButtonUi(button, purchaseButtonText, SetupWizard.getPurchaseStep());
    } catch (NotFoundException nfe) {
      throw new IllegalStateException("Purchase step not found when inflating a purchase button", nfe);
    }
    return button;
  }

  /**
   * With the "resubscribe" action, the activity returns a result to its caller. Otherwise it
   * starts the class given by clientContext.getBroadcastClass() in a fresh task and finishes;
   * failures are only logged.
   */
  private void launchMainUI()
  {
    LOGGER.warn("WIZ6");
    isMainUILaunched = true;
    if ("resubscribe".equals(subscriptionAction)) {
      LOGGER.warn("WIZ: launchMainUI() Closing activity for subscriptionAction={}", subscriptionAction);
      closeThisActivity();
    } else {
      Intent startActivity = new Intent(this, clientContext.getBroadcastClass());
      Intent i = getIntent();
      // The data URI and the enable_and_close flag of the intent that opened the wizard are passed
      // on to the main UI.
      if (i != null) {
        startActivity.setData(i.getData());
        startActivity.putExtra("enable_and_close", getIntent().getBooleanExtra("enable_and_close", false));
      }
      // NEW_TASK together with CLEAR_TASK replaces the whole task, so back from the main UI does
      // not return to the wizard.
      startActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      startActivity.putExtra(EXTRA_SETUPWIZARD_DONE, setupWizard.isWizardCompleted2());
      try
      {
        startActivity(startActivity);
        finish();
        LOGGER.warn("WIZ: launchMainUI started activity");
      } catch (Exception e) {
        LOGGER.error("WIZ: launchMainUI startActivity/finish error", e);
      }
    }
  }

  private void launchUrl(String url) {
    // The in-app choice comes from the external-links config read when this activity was
    // constructed.
    launchUrl(url, externalLinks.isDisplayInApp());
  }

  private void launchUrl(String url, boolean displayInApp) {
    if(displayInApp) {
      WebViewActivity.start(this, url, "");
      LOGGER.warn("start webview for: {}", url);
    } else {
      Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      startActivity(browserIntent);
      LOGGER.warn("start browser for: {}", url);
    }
  }

  /**
   * Replaces the URLSpan with a ClickableSpan over the same range and flags, so clicks go through
   * launchUrl instead of the default handler. The URL is parsed with java.net.URL first, and a
   * malformed URL is only asserted and logged. A URL that matches the terms-and-conditions link
   * (ignoring case) opens in the app when the config asks for that.
   */
  private void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span)
  {
    int start = strBuilder.getSpanStart(span);
    int end = strBuilder.getSpanEnd(span);
    int flags = strBuilder.getSpanFlags(span);
    ClickableSpan clickable = new ClickableSpan() {
      @Override
      public void onClick(View view) {
        String url = span.getURL();
        try
        {
          @SuppressWarnings("unused")
            URL validTestUrl = new URL(url);
          LOGGER.warn("onClick span: {}", url);
          if (url.equalsIgnoreCase(externalLinks.getTermsAndConditions()) &&
              externalLinks.isShouldDisplayTermsInApp()) {
            launchUrl(url, true);
            LOGGER.warn("start T&C webview");
          } else {
            launchUrl(url);
          }
        } catch (MalformedURLException e) {
          Asserts.assertWithMessage(false, "URL is malformed" + url);
          LOGGER.error("URL is malformed: {}", url);
        }
      }
    };
    strBuilder.setSpan(clickable, start, end, flags);
    strBuilder.removeSpan(span);
  }

  private void onCancelStepClicked(SetupStepConfig cancelStep, View view) {
    LOGGER.warn("SETUPWIZ: cancel clicked");
    cancelTextClicked(cancelStep);
  }

  /**
   * The step is redrawn only when the restore reports success; a failure leaves the screen as it
   * is.
   */
  private void onPurchaseRestoreClicked(View v) {
    LOGGER.warn("Billing: purchaseRestore button clicked");
    SimpleCallbackAPI<Boolean> cb = new SimpleCallbackAPI<Boolean>() {
      @Override
      public void callback(Boolean productHolder) {
        LOGGER.warn("WIZ: restore complete, success: {}", productHolder);
        if (productHolder) {
          displayCurrentStep();
        }
      }
    };
    setupWizard.restorePurchasesAsync(cb);
  }

  /**
   * The name fields are shown only for non-empty input that the controller does not treat as an
   * enabled step. For example, clearing the activation field hides both name fields.
   */
  private void updateNameFieldsVisibility(String activationInput) {
    boolean enabled = !StringUtils.isEmpty(activationInput) && !setupWizard.isStepEnabled(activationInput);
      Labeled firstNameFieldView = inputFields.get("firstName");
      if (firstNameFieldView != null) {
        firstNameFieldView.setVisible(enabled);
      }
      Labeled lastNameFieldView = inputFields.get("lastName");
      if (lastNameFieldView != null) {
        lastNameFieldView.setVisible(enabled);
      }
  }

  /**
   * Hidden licenses are filtered out before the buttons are built. With three licenses, only the
   * button at index 2 gets isLast and no bottom margin.
   */
  private void addPurchaseButtons(List<License> licenses) {
    if (purchaseButtonHolder.getChildCount() > 0) {
      return;
    }

    licenses = billing.license.LicenseUtils.filterOutHidden(licenses);

    int numPurchaseButtons = licenses.size();
    for (int i = 0; i < numPurchaseButtons; i++) {

      boolean isLast = (i + 1 == numPurchaseButtons);

      final License subscription = licenses.get(i);
      Button button = inflatePurchaseButtonView(subscription, isLast);
      button.setOnClickListener(v -> onPurchaseButtonClicked(subscription, v));
      purchaseButtonHolder.addView(button);
    }
  }

  private void onPurchaseButtonClicked(License subscription, View v) {
    goToSubscriptionActivity(subscription);
  }

  private void setupPurchaseButtons(List<License> licenses) {
    runOnUiThread(() -> addPurchaseButtons(licenses));
  }

  /**
   * Tells the controller the VPN permission was refused and then redraws whatever step comes next.
   */
  private void onCancelVpnStepConfirm() {
    setupWizard.onVpnPermissionResult(false);
    displayCurrentStep();
  }

  private void scheduleManagedConfigCheck() {
    ManagedConfigBroadcastReceiver.startSchedule(getApplicationContext());
  }

  /**
   * The arrow and its background circle are always shown or hidden together; nothing happens
   * before onCreate has looked them up.
   */
  private void setScrollDownArrowVisible(boolean visible) {
    if (downScrollArrow != null && downScrollArrowBackground != null) {
      downScrollArrow.setVisibility(visible ? View.VISIBLE : View.GONE);
      downScrollArrowBackground.setVisibility(!visible ? View.GONE : View.VISIBLE);
    }
  }

  /**
   * The text is resolved and parsed as HTML, then styled with the given step's config.
   */
  private void setupButtonUi(Button button, String text, SetupStepConfig setupStep) {
    button.setText(updateDisplayText(text));
    BrandingStyler.styleSetupButton(MoboConfigInstance.get().getGlobal(), setupStep, button);
  }

  /**
   * PerformStepCallback also calls this. The controller is told the wizard is done first, the VPN
   * start command is sent unless MMC_CLIENT_DISABLED is set, and then the main UI opens.
   */
  final void setupComplete() {
    LOGGER.warn("WIZ: Setup is complete");
    setupWizard.onWizardCompleted();
    if (!moboSharedPrefs.getBooleanValue(SettingKey.MMC_CLIENT_DISABLED)) {
      LOGGER.warn("WIZ: starting VPN");
      ServiceManager.sendCommand(this, ServiceManager.CMD_START);
    }
    launchMainUI();
  }

  /**
   * Shows a preference fragment for Wi-Fi bonding or the safe-DNS level, and replaces the main
   * button's listener with one that finishes the wizard or redraws on success. A failed step
   * leaves the screen unchanged.
   */
  private void setupPreferencesView(final SetupStepConfig setupStep) {
    preferences.setVisibility(View.VISIBLE);
    icon.setVisibility(View.GONE);
    setupSubTitle(setupStep);
    PreferencesFragment fragment;
    if (setupStep.getType().equals(SetupStepConfig.SetupWizardType.BOND_SETTING)) {
      WifiBondingConfig wifiBonding = MoboConfigInstance.get().getGlobal().getWifiBonding();
      fragment = PreferencesFragment.newInstance(SettingKey.WIFI_BONDING_POLICY, wifiBonding.getSettingsDescriptions(),
          wifiBonding.getPolicyNames(), setupStep, DimenIds.setup_wiz_preferences_text_size);
    } else if (setupStep.getType().equals(SetupStepConfig.SetupWizardType.SAFEWEB_SETTING)) {
      // Levels follow the iteration order of the explicit DNS map. Each description shows the
      // display name in bold on its own line, followed by the description text.
      Map<String, DnsProtocolConfig> explicit = MoboConfigInstance.get().getGlobal().getDns().getExplicit();
      List<String> descriptions = new ArrayList<>(explicit.size());
      String[] levels = new String[explicit.size()];
      List<String> keys = new ArrayList<>(explicit.keySet());
      for (int i = 0; i < keys.size(); i++) {
        DnsProtocolConfig dnsConfig = explicit.get(keys.get(i));
        levels[i] = keys.get(i);
        descriptions.add("<b>" + dnsConfig.getDisplayName() + "</b><br>" + dnsConfig.getDescription());
      }
      fragment = PreferencesFragment.newInstance(SettingKey.DNS_SAFE_DNS_LEVEL, descriptions, levels, setupStep,
          DimenIds.setup_wiz_preferences_text_size);
    } else {
      fragment = null;
    }
    if (fragment != null) {
      // The container is emptied and the fragment is put in its place; commitAllowingStateLoss
      // allows the commit even after the state has been saved.
      preferences.removeAllViews();
      androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.replace(preferences.getId(), fragment);
      transaction.commitAllowingStateLoss();
    }
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        LOGGER.warn("WIZ: setup button clicked (preferences)");
        setupWizard.performStep(setupStep, new SimpleCallbackAPI<Boolean>() {
          @Override
          public void callback(Boolean success) {
            LOGGER.warn("WIZ: performStep: {}", success);
            if (success) {
              if (setupWizard.isWizardCompleted2()) {
                setupComplete();
              } else {
                displayCurrentStep();
              }
            }
          }
        });
      }
    });
  }

  /**
   * The step picks either the subtitle above the icon or the normal subtitle and hides the other
   * one. The chosen view is returned so that it can be branded, and a blank subtitle hides it as
   * well.
   */
  private TextView setupSubTitle(SetupStepConfig setupStep) {
    TextView subtitleView;
    if (setupStep.isShowIconBelowSubtitle()) {
      subtitleView = subtitleAboveIcon;
      subtitle.setVisibility(View.GONE);
    } else {
      subtitleView = subtitle;
      subtitleAboveIcon.setVisibility(View.GONE);
    }
    if (StringUtils.isBlank(setupStep.getSubtitle())) {
      subtitleView.setVisibility(View.GONE);
    } else {
      subtitleView.setVisibility(View.VISIBLE);
      subtitleView.setText(updateDisplayText(setupStep.getSubtitle()));
      subtitleView.setMovementMethod(LinkMovementMethod.getInstance());
    }
    return subtitleView;
  }

  /**
   * Without a cancel-dialog config, the cancel is confirmed straight away. Otherwise a
   * non-cancelable dialog with host-resolved texts asks first, and only the positive button
   * confirms.
   */
  private void showCancelVpnPrompt(SetupStepConfig setupStep) {
    SimpleDialogConfig cancelDialogConfig = setupStep.getCancelDialogConfig();
    if (cancelDialogConfig == null) {
      onCancelVpnStepConfirm();
      return;
    }
    String dialogTitle = uiHelper.resolveHost(cancelDialogConfig.getTitle());
    String dialogBody = uiHelper.resolveHost(cancelDialogConfig.getBody());
    String confirmText = uiHelper.resolveHost(cancelDialogConfig.getBtnText());
    String dismissText = uiHelper.resolveHost(cancelDialogConfig.getBtn2Text());
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(dialogTitle);
    builder.setMessage(dialogBody);
    builder.setNegativeButton(dismissText, (dialog, which) -> {});
    builder.setPositiveButton(confirmText, (dialog, which) -> onCancelVpnStepConfirm());
    builder.setCancelable(false);
    builder.show();
  }

  /**
   * Whatever is typed, including an empty string, is stored under BILLING_TEST_MSISDN when OK is
   * pressed.
   */
  private void showMsisdnEntryDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("TEST BUILD - NOT FOR GA");
    builder.setMessage("Enter MSISDN to test against DOP NON-PROD enviornment");
    final EditText input = new EditText(this);
    input.setInputType(InputType.TYPE_CLASS_TEXT);
    builder.setView(input);
    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        String msisdn = input.getText().toString();
        moboSharedPrefs.setStringValue(SettingKey.BILLING_TEST_MSISDN, msisdn);
      }
    });
    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
      }
    });
    builder.show();
  }

  /**
   * Posted to the UI thread because the billing callbacks that call it may arrive on other
   * threads.
   */
  private void showPurchaseErrorDialog() {
    runOnUiThread(() -> showLicenseNotFoundDialog());
  }

  private void showLicenseNotFoundDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.subscriptionLicenseNotFoundTitle.name()));
    builder.setMessage(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.subscriptionLicenseNotFoundMessage.name()));
    builder.setPositiveButton(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.subscriptionRetry.name()),
        (dialog, which) -> {
          dialog.dismiss();
          // Retry re-registers this activity as product-holder listener, so the load result is
          // delivered again through onProductHolderLoaded or onProductHolderLoadError.
          setupWizard.registerListener(this);
        });
    builder.setCancelable(true);
    builder.create().show();
  }

  /**
   * In this dialog the negative button finishes the activity and the positive one only closes the
   * dialog, leaving the user on the step.
   */
  private void showStepCancelDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.setupWizCancelTitle.name()));
    builder.setMessage(uiHelper.resolveHost(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.setupWizardCancelMessage.name())));
    builder.setNegativeButton(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.setupWizCancelNegative.name()),
        (dialog, which) -> finish());
    builder.setPositiveButton(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.setupWizCancelPositive.name()),
        (dialog, which) -> {});
    builder.setCancelable(false);
    builder.show();
  }

  private void showWifiStepCancelDialog(SetupStepConfig setupStep) {
    LOGGER.warn("WIZ: wifi prompt");
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.setupWizCancelWifiTitle.name()));
    builder.setMessage(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.setupWizCancelWifiMessage.name()));
    // Ignoring Wi-Fi stores SETUP_WIFI_STATE_IGNORED, which shouldShowWizard also reads, and then
    // completes the step and redraws.
    builder.setNegativeButton(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.setupWizCancelWifiNegative.name()),
        (dialog, which) -> {
          moboSharedPrefs.setBooleanValue(SettingKey.SETUP_WIFI_STATE_IGNORED, true);
          setupWizard.completeStepAndProceed(null);
          displayCurrentStep();
        });
    builder.setPositiveButton(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.setupWizCancelWifiPosition.name()),
        (dialog, which) -> {
          setupWizard.performStep(setupStep, null);
          displayCurrentStep();
        });
    builder.setCancelable(false);
    builder.show();
  }

  /**
   * The sub-action is drawn with its parent as the previous step, which makes cancel and back
   * return to the parent.
   */
  private void subActionButtonClicked(SetupStepConfig setupStep) {
    SetupStepConfig subAction = setupStep.getSubAction();
    if (subAction == null) {
      throw new IllegalStateException("subAction is empty");
    }
    runOnUiThread(() -> displayStepOnThread(subAction, setupStep));
  }

  /**
   * Placeholders are resolved by resolveHost before the text is parsed as HTML.
   */
  private Spanned updateDisplayText(String text) {
    return Html.fromHtml(uiHelper.resolveHost(text));
  }

  /**
   * The arrow shows when the content is taller than the visible area. For example, a height of
   * 1000, padding of 20 and 20, and a child of 1200 give 1000 < 1240, so the arrow is visible.
   */
  private void updateDownArrowVisibility() {
    boolean visible = false;
    View child = scrollView.getChildAt(0);
    if (child != null) {
      int childHeight = child.getHeight();
      // content taller than the visible area
      if (scrollView.getHeight() < childHeight + scrollView.getPaddingTop() + scrollView.getPaddingBottom()) {
        visible = true;
      }
    }
    setScrollDownArrowVisible(visible);
  }

  /**
   * Parses the text, swaps every URLSpan found for a ClickableSpan through makeLinkClickable, and
   * sets LinkMovementMethod so the spans respond to taps.
   */
  public void setTextViewHTML(TextView view, String html) {
    CharSequence sequence = updateDisplayText(html);
    SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
    URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
    for (URLSpan span : urls) {
      LOGGER.warn("links detected: {}", span.getURL());
      makeLinkClickable(strBuilder, span);
    }
    view.setText(strBuilder);
    view.setMovementMethod(LinkMovementMethod.getInstance());
  }

}
