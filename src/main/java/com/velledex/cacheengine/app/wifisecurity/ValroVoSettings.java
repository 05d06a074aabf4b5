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
import com.velledex.cacheengine.ui.MoboViewTooltip;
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
import com.velledex.utilities.strings.StringUtils;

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
import app.ui.panel.SettingsPanel;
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

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import org.slf4j.Logger;

public class ValroVoSettings extends PermissionsHelper.PermissionsBaseActivity implements View.OnClickListener,
		LicenseCallback, BillingSetupListener, CommandListener, NetworkRedirectListener,
		SharedPreferences.OnSharedPreferenceChangeListener, ServiceValidationListener, LicenseListener,
		LicenseCheckListener {
	@Inject
	public DeviceInfo activityRouter;
	@Inject
	public EventBus eventBus;
	public PreferenceChangeBridge dialogView;

	@Inject
	public StateHandler eventTracker;

	@Inject
	public SettingsControllerApi scanHelper;

	@Inject
	public ConnectionManager accountManager;

	@Inject
	public AbstractConnectionManager connectionMonitor;

	@Inject
	public ConnectionMonitor styleHelper;

	@Inject
	public PrivacyToggle cacheHelper;

	@Inject
	public SettingsStore2 preferences;

	@Inject
	public Controller controller;

	@Inject
	public FeatureManager bondOptimizePrefs;

	@Inject
	public ConnectionInfoManager clientInfoProvider;

	@Inject
	public StoreManager networkClient;

	@Inject
	public LicenseEventListener analytics;

	@Inject
	public DcpCallbacks sessionStore2;

	@Inject
	public ConnectionGate featureFlags;

	@Inject
	public CacheManager connectivityChecker;

	@Inject
	public AgentSettings licenseClient;

	@Inject
	public CacheUsageInfo cacheUsageInfo;

	@Inject
	public ProxyController sessionStore;

	@Inject
	public VpnBase licenseRefresher;

	@Inject
	public ProtectionService analyticsTracker;

	@Inject
	public DaoRegistry cacheDatabase;

	@Inject
	public SettingsDaoProvider settingsDaoProvider;

	@Inject
	public ProductManagerFactory billingManager;
	public BrandingConfig brandingConfig;

	@Inject
	public ManualModeController autoSecurePrefs;
	public AlertDialog confirmDialog;
	public AlertDialog activeDialog;
	public Switch autoSwitch;
	public Switch autoUpdateOptionsSwitch;
	public Switch autoSecureOptionsSwitch;
	public Switch warningOptionsSwitch;
	public Switch bondSwitch;
	public LinearLayout moreInfoOption;

	public enum HistoryRange {
		LAST_30_DAYS, ALL_TIME
	}

	public static int sharedCounter;

	public static final Logger logger = MoboLogger.INSTANCE.getLogger(ValroVoSettings.class.getName());

	public int selectedIndex = 0;
	public Activity activity;
	public static final String[] keywords;
	public boolean loadingFlag = false;
	public ImageView headerImage;
	public ImageView iconImage;
    public Button backButton;
    public Button alertsButton;
	public Switch masterSwitch;
	public TextView titleText;
	public TextView descriptionText;
	public TextView circleStatLabel;
	public TextView summaryText;
	public Button aboutButton;
	public Button actionButton;
	public Button blockButton;
	public Button autoSecureButton;
	public Button activateAllLicensesButton;
	public View summaryCard;
	public View detailsPanel;
	public ImageView expandIcon;
	public LinearLayout contentLayout;
	public NetworkTrafficRedirectingListener licenseAdapter;
	public LinearLayout licenseLayout;
	public Spinner licenseSpinner;
	public boolean expanded = false;
	public TextView countText;
	public TextView connectionsText;
	public LinearLayout footerLayout;
    public Button addLicenseToResubscribeButton;
    public boolean busy = false;

	public ProductManager licenseManager = null;
	public ProductForClient product = null;
	public List<License> licenses = null;

	public boolean finishOnPurchase = false;
	public Long startTime = System.currentTimeMillis();
	public AtomicBoolean busyFlag = new AtomicBoolean(false);
	public AtomicBoolean loadingPending = new AtomicBoolean(false);
	public AtomicBoolean captivePortalChecked = new AtomicBoolean(false);
    public AtomicBoolean captivePortalTestStarted = new AtomicBoolean(false);
    public boolean actionInProgress = false;
	public boolean purchaseInProgress = false;
	public View pendingClickedView = null;
	public int pendingLicenseCount;
	public int doNotWarnCount;
	public License pendingLicense;
	public CompoundButton.OnCheckedChangeListener checkedChangeListener;
    public AlertDialog loadingDialog = null;
	public SettingsPanel settingsPanel;
	public boolean connectedFlag = false;
	public boolean enabledFlag = false;
	public boolean shouldLoadFromServer = false;
	public String lastActivityTransition = null;
	public boolean doNotWarnOpened = false;
	public boolean handlingClientException = false;
	public boolean performingPrereq = true;

	public SwfUiConfig swfUiConfig = MoboConfigInstance.get().getGlobal().getSwfUiConfig();
	@Inject
	public SwfStatusProvider productLoader;
	public final Object dialogLock = new Object();

	public Toolbar toolbar;
	public LinearLayout moreInfoTab;
	public View contentView;
    public View manageSubscriptionExpandedView;
    public CacheStateReceiver cacheStateReceiver;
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

    public g.b.c_2 licenseLoader = null;
	public g.b.j.b_2 activeTask = null;

	public String analyticsFlowTag = "icon";

	public long lastTimestamp = 0L;

	public LicenseLoadTask licenseLoadTask;

    /**
     * Background stats task that always passes false for the fixed flag of the parent task; when
     * it finishes it only triggers a stats refresh on the owning activity.
     */
    public class LicenseLoadTask extends UIHelper.StatsUpdateTask {

		public LicenseLoadTask(Context context, Logger logger, SettingsStore2 prefs, DaoRegistry cacheDatabase,
				StoreManager apiClient, SettingsDaoProvider settingsDao, boolean shouldTry3gIfUnknown,
				CacheManager connectivityChecker) {
			super(context, logger, prefs, cacheDatabase, apiClient, settingsDao, false, shouldTry3gIfUnknown,
					connectivityChecker);

		}

		@Override
		public void onPostExecute(String msg) {
			// The result string is ignored; the refresh reads its data again instead of using msg.
			accessRefreshStats(ValroVoSettings.this);
		}

	};

	/**
	 * Replaces the whole license list and redraws; a null list is stored as is and handed to
	 * reloadUI.
	 */
	private void setConnectionList(List connections) {

		licenses = connections;
		reloadUI();
	}

	public HistoryRange historyRange = HistoryRange.LAST_30_DAYS;
	private void onFirstTabClick(View view) {
		selectTab(0);
	}

	private void onSecondTabClick(View view) {

		selectTab(1);

	}

	/**
	 * Any change to a real connection flushes the injected router; switching to NONE leaves it
	 * untouched.
	 */
	private void onConnectionTypeChanged(ConnectionType connectionType) {
		if (connectionType != ConnectionType.NONE) {
			activityRouter.flush();
		}

	}

	static {
		// logsDir and the converted timeout are computed and then dropped, so only the keywords
		// and the state table below take effect.
		String logsDir = MoboPaths.USER_DIR.getValue() + "/logs";
		TimeUnit.SECONDS.toMillis(5L);
		final int checked = android.R.attr.state_checked;
		// Labels in the same order as HistoryRange: index 0 is LAST_30_DAYS and index 1 is
		// ALL_TIME.
		keywords = new String[] { "Last 30 days", "All time" };

		// Index 0 matches the unchecked state (negated attribute) and index 1 the checked state,
		// so colour arrays passed with this table must list the "off" colour first and the "on"
		// colour second.
		checkedStateColors = new int[][] { new int[] { -checked }, new int[] { checked } };
	}

	public static final int[][] checkedStateColors;

	// Static accessors used by nested classes and callbacks.

	public static void accessUpdateLicenseViews(ValroVoSettings settings) {
		settings.updateLicenseViews();
	}

	public static void accessShowProviderTempError(ValroVoSettings settings) {
		settings.showProviderTempError();
	}

	public static void accessShowMessageDialog(ValroVoSettings settings, String message) {
		settings.showMessageDialog(message);
	}

	public static void accessLoadProducts(ValroVoSettings settings) {
		settings.loadProducts();
	}

	public static void accessUpdateSummary(ValroVoSettings settings) {
		settings.updateSummary();
	}

	public static void accessSetHistoryRange(ValroVoSettings settings, HistoryRange range) {
		settings.setHistoryRange(range);
	}

	public static Switch accessGetWarningOptionsSwitch(ValroVoSettings settings) {
		return settings.warningOptionsSwitch;
	}

	public static void accessScheduleUpdate(ValroVoSettings settings, long delay) {
		settings.scheduleUpdate(delay);
	}

	public static void accessConfirmSwitchChange(ValroVoSettings settings, Switch toggle,
			CompoundButton.OnCheckedChangeListener listener, String title, String message, boolean checked,
			SimpleCallbackAPI callback) {
		settings.confirmSwitchChange(toggle, listener, title, message, checked, callback);
	}

	public static void accessStartProtection(ValroVoSettings settings) {
		settings.startProtection();
	}

	public static Switch accessGetBondSwitch(ValroVoSettings settings) {
		return settings.bondSwitch;
	}

	public static AtomicBoolean accessGetLoadingPending(ValroVoSettings settings) {
		return settings.loadingPending;
	}

	public static g.b.j.b_2 accessGetActiveTask(ValroVoSettings settings) {
		return settings.activeTask;
	}

	public static g.b.j.b_2 accessSetActiveTask(ValroVoSettings settings, g.b.j.b_2 task) {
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
		settings.showLicenses(list);
	}

	/**
	 * These setter accessors return the value they store so a caller can use the assignment as an
	 * expression.
	 */
	public static int accessSetPendingLicenseCount(ValroVoSettings settings, int count) {
		settings.pendingLicenseCount = count;
		return count;
	}

	public static int accessIncrementPendingLicenseCount(ValroVoSettings settings) {
		// Post-increment: returns the count before it is raised, so the first call returns 0 and
		// leaves the field at 1.
		return settings.pendingLicenseCount++;
	}

	public static void accessCancelTasks(ValroVoSettings settings) {
		settings.cancelTasks();
	}

	public static AtomicBoolean accessGetCaptivePortalChecked(ValroVoSettings settings) {
		return settings.captivePortalChecked;
	}

	public static View accessGetPendingClickedView(ValroVoSettings settings) {
		return settings.pendingClickedView;
	}

	public static void accessDismissDialogs(ValroVoSettings settings) {
		settings.dismissDialogs();
	}

	public static String accessGetLastActivityTransition(ValroVoSettings settings) {
		return settings.lastActivityTransition;
	}

	public static List accessGetActiveLicenses(ValroVoSettings settings) {
		return settings.getActiveLicenses();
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

	public static int accessIncrementDoNotWarnCount(ValroVoSettings settings) {
		// Post-increment, as above: the returned value is the count before this call.
		return settings.doNotWarnCount++;
	}

	public static void accessRefreshLicenses(ValroVoSettings settings) {
		settings.refreshLicenses();
	}

	public static AtomicBoolean accessGetBusyFlag(ValroVoSettings settings) {
		return settings.busyFlag;
	}

	public static void accessHideLoadingDialog(ValroVoSettings settings) {
		settings.hideLoadingDialog();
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
	 * Color.parseColor throws IllegalArgumentException on an unknown colour string, and a null
	 * color throws as well.
	 */
	public static Drawable tintDrawable(Drawable drawable, String color) {
		// The drawable is wrapped before tinting so the tint applies to the returned wrapper;
		// callers must use the returned drawable, not the one passed in.
		Drawable wrapped = DrawableCompat.wrap(drawable);
		DrawableCompat.setTint(wrapped, Color.parseColor(color));
		return wrapped;
	}

	public static void accessShowLoadingDialog(ValroVoSettings settings) {
		settings.showLoadingDialog();
	}

	public static void accessSetProtectionState(ValroVoSettings settings, boolean enabled) {
		settings.setProtectionState(enabled);
	}

	public static AlertDialog accessSetConfirmDialog(ValroVoSettings settings, AlertDialog dialog) {
		settings.confirmDialog = dialog;
		return dialog;
	}

	// Tints thumb and track of a switch by its checked state.
	public static void tintSwitch(Switch toggle, String thumbOnColor, String thumbOffColor, String trackOnColor,
			String trackOffColor) {
		// Order is off then on, matching the two rows of checkedStateColors; swapping the
		// arguments inverts the look of every switch tinted here.
		int[] thumbColors = { Color.parseColor(thumbOffColor), Color.parseColor(thumbOnColor) };
		int[] trackColors = { Color.parseColor(trackOffColor), Color.parseColor(trackOnColor) };
		// Below API 16 the switch is left untinted and its text colour unchanged.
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

	public static void accessLoadConfig(ValroVoSettings settings) {
		settings.loadConfig();
	}

	public static void accessStopProtection(ValroVoSettings settings) {
		settings.stopProtection();
	}

	/**
	 * Sets a tinted copy of a drawable resource as the view's background, using setBackground from
	 * API 16 and the older setBackgroundDrawable below it.
	 */
	public static void setTintedBackground(View view, int drawableRes, String color) {
		Drawable drawable = tintDrawable(view.getResources().getDrawable(drawableRes), color);
		if (Build.VERSION.SDK_INT >= 16) {
			view.setBackground(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}

	public static Switch accessGetMasterSwitch(ValroVoSettings settings) {
		return settings.masterSwitch;
	}

	public static SettingsPanel accessGetSettingsPanel(ValroVoSettings settings) {
		return settings.settingsPanel;
	}

	public static void accessUpdateSwitches(ValroVoSettings settings) {
		settings.updateSwitches();
	}

	public static void accessSetControlsEnabled(ValroVoSettings settings, boolean enabled) {
		settings.setControlsEnabled(enabled);
	}

	public static void accessUpdateStats(ValroVoSettings settings) {
		settings.updateStats();
	}

	public static void accessRefreshStats(ValroVoSettings settings) {
		settings.refreshStats();
	}

	public static void accessUpdateTabs(ValroVoSettings settings) {
		settings.updateTabs();
	}

	public static void accessAddLicenseOptions(ValroVoSettings settings, List list) {
		settings.addLicenseOptions(list);
	}

	public static boolean accessSetConnectedFlag(ValroVoSettings settings, boolean connected) {
		settings.connectedFlag = connected;
		return connected;
	}

	public static void accessInitViews(ValroVoSettings settings) {
		settings.initViews();
	}

	public static void accessUpdateToolbar(ValroVoSettings settings) {
		settings.updateToolbar();
	}

	public static View accessGetManageSubscriptionExpandedView(ValroVoSettings settings) {
		return settings.manageSubscriptionExpandedView;
	}

	public static void accessLoadLicenses(ValroVoSettings settings) {
		settings.loadLicenses();
	}

	public static void accessShowTooltip(ValroVoSettings settings, View view, CharSequence htmlText,
			String backgroundColor, String textColor) {
		settings.showTooltip(view, htmlText, backgroundColor, textColor);
	}

	/**
	 * Builds a dialog from the config, running title, body, footnote and button text through the
	 * message templates and rendering each as HTML. Only the body gets link handling, so links in
	 * other fields are not clickable.
	 */
	public void showSimpleDialog(SimpleDialogConfig cfg, boolean rightAligned) {
		logger.warn("showSimpleDialog: {}", cfg.getTitle());
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View dialogLayout = inflater.inflate(LayoutRes.secure_wifi_new_features_dialog, null, false);
		((TextView) dialogLayout.findViewById(ViewIds.txtTitle))
				.setText(Html.fromHtml(MessageTemplates.formatMessage(cfg.getTitle(), preferences, activityRouter,
						bondOptimizePrefs, styleHelper)));

		final TextView txtBody = (TextView) dialogLayout.findViewById(ViewIds.txtBody);
		txtBody.setMovementMethod(LinkMovementMethod.getInstance());
		txtBody.setText(Html.fromHtml(MessageTemplates.formatMessage(cfg.getBody(), preferences, activityRouter,
				bondOptimizePrefs, styleHelper)));

		((TextView) dialogLayout.findViewById(ViewIds.txtFootnote))
				.setText(Html.fromHtml(MessageTemplates.formatMessage(cfg.getFootNote(), preferences, activityRouter,
						bondOptimizePrefs, styleHelper)));

		TextView txtOkay = (TextView) dialogLayout.findViewById(ViewIds.btnOkay);
		txtOkay.setText(Html.fromHtml(MessageTemplates.formatMessage(cfg.getBtnText(), preferences, activityRouter,
				bondOptimizePrefs, styleHelper)));

		// When right aligned, the button is pinned right with a 50 px right margin; otherwise it
		// keeps the layout's own params.
		if (rightAligned) {
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			p.gravity = Gravity.RIGHT;
			p.setMargins(0, 0, 50, 0);
			txtOkay.setLayoutParams(p);
		}

		builder.setView(dialogLayout);
		AlertDialog dialog = builder.create();
		// The listener is set after create() so the lambda can capture the dialog it closes.
		txtOkay.setOnClickListener((view) -> {
			dialog.dismiss();
		});

		dialog.show();

	}

	/**
	 * Does nothing when no temp-error dialog is configured; the last argument true is passed
	 * through to showTerminationDialog.
	 */
	public final void showProviderTempError() {
		SimpleDialogConfig tempError = swfUiConfig.getProviderTempErrorDialog();
		if (tempError != null) {
			showTerminationDialog(LocalizedTextConfig.get(tempError.getTitle()),
					LocalizedTextConfig.get(tempError.getBody()), LocalizedTextConfig.get(tempError.getBtnText()), true);
		}
	}

	public final void showMessageDialog(String message) {
		// Posted to the UI thread so this can be called from background callbacks; the application
		// context keeps the toast from holding the activity.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
			}
		});
	}

	public MoboViewTooltip.TooltipView tooltipView;
	/**
	 * Only one tooltip is kept open: any previous one is closed first, and the new one hides
	 * itself after 4000 ms or on tap.
	 */
	public final void showTooltip(View view, CharSequence htmlText, String backgroundColor, String textColor) {

		logger.warn("showingTooltip");
		if (tooltipView != null) {
			tooltipView.close();
		}
		// Host placeholders in the text are resolved before display; a null htmlText throws here.
		htmlText = licenseRefresher.resolveHost(htmlText.toString());
		final MoboViewTooltip tooltip = MoboViewTooltip.on(this, view);
		tooltip.autoHide(true, 4000);

		tooltip.clickToHide(true);

		tooltip.align(MoboViewTooltip.Align.CENTER);
		tooltip.position(MoboViewTooltip.Position.BOTTOM);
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
     * Adds one license row followed by a 1 px black divider to listLayout and always returns true.
     * Each button carries its purchase flag, product id and license type as tags for the shared
     * click handler.
     */
    public boolean addLicenseOption(LinearLayout listLayout, String msg, String btnText, String productId,
                                      boolean useCurrentStatus, boolean isPurchase, String promoText,
                                      LicenseType type,
                                      long tempTimeMillis) {

        View licenseItem = LayoutInflater.from(this).inflate(getLicenseItemLayoutId(), null);

        View divider = new View(this);
        divider.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                1
        ));
        divider.setBackgroundColor(Color.BLACK);

        TextView licenseMsg = (TextView) licenseItem.findViewById(ViewIds.license_description);

        final TextView promoContainer = ((TextView) licenseItem.findViewById(ViewIds.license_item_promo_text_1));
        // A blank promo hides the promo view, but a non-null blank string is still set as its text
        // below when useCurrentStatus is true.
        if (StringUtils.isBlank(promoText)) {
            promoContainer.setVisibility(View.GONE);
        }

        final CharSequence value = trimTrailingWhitespace(Html.fromHtml(licenseRefresher.resolveHost(msg)));

        licenseMsg.setText(value);

        final Button licsenceBtn = (Button) licenseItem.findViewById(ViewIds.license_buy_button);

        // Only buttons whose text contains "RE-SUBSCRIBE" are parsed as HTML and shrunk to size
        // 13; other labels are shown as plain text. A null btnText throws here.
        if (btnText.contains("RE-SUBSCRIBE")) {
            licsenceBtn.setText(Html.fromHtml(btnText));
            licsenceBtn.setTextSize(13);

        } else {
            licsenceBtn.setText(btnText);
        }

        // Rows that do not use the current status get no click listener and are disabled and
        // nearly transparent, so they cannot start a purchase.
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
        licsenceBtn.setTag(StringResources.purchase_boolean, Boolean.valueOf(isPurchase));
        licsenceBtn.setTag(StringResources.license_service_id, productId);
        // type.name() throws if type is null, even for disabled rows.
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

	public boolean initialized = false;
	public final Object stateLock = new Object();

	/**
	 * Shows the configured user messaging dialog once per activity instance unless force is set.
	 * initialized is set only after a dialog is actually shown, so a missing config means the next
	 * call tries again.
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
	 * The index of the chosen item (0, 1 or 2, in the order listed) is passed to ResubscribeTask,
	 * so reordering the labels changes which option each one runs.
	 */
	public void showSetLicenseDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Set License");
		builder.setItems(new String[] { "24 hour", "Monthly", "SOC" }, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				new ResubscribeTask(which).execute(new Void[0]);
			}
		});
		builder.show();
	}

}
