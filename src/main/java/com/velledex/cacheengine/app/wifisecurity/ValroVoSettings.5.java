package com.velledex.cacheengine.app.wifisecurity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.agent.messaging.model.ProductForClient;
import com.velledex.cacheengine.UIHelper;
import com.velledex.cacheengine.permissions.PermissionsHelper;
import com.velledex.common.config.BrandingConfig;
import com.velledex.common.config.GlobalConfig;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.smf.SwfUiConfig;
import com.velledex.utilities.Constants;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.logging.MoboLogger;
import app.reminder.License;
import app.res.R;
import app.settings.SettingKey;
import app.settings.Asserts;
import app.settings.SettingListener;
import app.settings.SettingsStore2;
import app.settings.Feature;
import app.util.StringUtils;
import app.cache.file.ConnectionInfoManager;
import app.inject.AppBootstrap;
import app.inject.FeatureManager;
import app.vpn.control.ManualModeController;
import app.vpn.control.ProtectionService;
import app.vpn.control.CommandListener;
import app.vpn.control.VpnBase;
import app.wifisecurity.inject.SwfStatusProvider;
import app.api.AgentSettings;
import app.inject.PreferenceChangeBridge;
import app.activation.LicenseUtils;
import billing.license.LicenseCallback;
import app.billing.core.license.SetupListener;
import billing.license.ServiceValidationListener;
import app.billing.core.license.ClientLoadCallback;
import app.billing.core.license.ReadyCallback;
import reactive.core.disposables.LoaderSubscription;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import org.slf4j.Logger;

public class ValroVoSettings extends PermissionsHelper.PermissionsBaseActivity implements View.OnClickListener, LicenseCallback, SetupListener, CommandListener, SettingListener, SharedPreferences.OnSharedPreferenceChangeListener, ServiceValidationListener, ClientLoadCallback, ReadyCallback {
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(ValroVoSettings.class.getName());
    public View contentView;
    public int selectedIndex = 0;
    public LinearLayout bottomLayout;
    @Inject public PreferenceChangeBridge analytics;
    @Inject public VpnBase licenseRefresher;
    @Inject public ConnectionInfoManager clientInfoProvider;
    @Inject public AgentSettings licenseClient;
    @Inject public FeatureManager bondOptimizePrefs;
    @Inject public ProtectionService analyticsTracker;
    @Inject public SettingsStore2 preferences;
    @Inject public ManualModeController autoSecurePrefs;
    public boolean loadingFlag = false;
    public TextView countText;
    public TextView circleStatLabel;
    public TextView titleText;
    public TextView connectionsText;
    public Switch masterSwitch;
    public boolean busy = false;
    public Toolbar toolbar;
    public ImageView headerImage;
    public SwfStatusProvider productLoader;
    public Button buyButtonW;
    public ImageView iconImage;
    public Button buyButtonE;
    public Button buyButtonF;
    public Button buyButtonG;
    public TextView summaryText;
    public View manageSubscriptionExpandedView;
    public View aoidExpandedView;
    public LinearLayout cardLayoutN;
    public Switch warningOptionsSwitch;
    public BrandingConfig brandingConfig;
    public CompoundButton.OnCheckedChangeListener checkedChangeListener;
    public ProductForClient product = null;
    public List<License> licenses = null;
    public Long startTime = System.currentTimeMillis();
    public final Object dialogLock = new Object();
    public boolean connectedFlag = false;
    public boolean handlingClientException = false;
    public AlertDialog loadingDialog;
    public SwfUiConfig swfUiConfig = MoboConfigInstance.get().getGlobal().getSwfUiConfig();
    public final Object stateLock = new Object();
    public AlertDialog confirmDialog;
    public LoaderSubscription activeTask = null;
    public long lastUpdateTime = 0L;
    public boolean initialized = false;

    public void clearSwfSuppression(boolean enabled) {
        // This only does anything when enabled is true. It clears the per-SSID suppression and the
        // user-cancelled VPN flag, and turns SWF back on.
        if (enabled) {
            preferences.setBooleanValue(SettingKey.SWF_TEMPORARILY_DISABLED_FOR_SSID, false);
            bondOptimizePrefs.setSwfEnabled(true);
            preferences.setBooleanValue(SettingKey.VPN_USER_CANCELLED, false);
        }
    }

    public final void refreshStats() {
        boolean allTime = isAllTimeRange();
        updateConnectionStats(allTime);
        ((TextView) findViewById(R.id.data_stat)).setText(UIHelper.getDataStat(allTime));
        ((TextView) findViewById(R.id.websites_stat)).setText(String.valueOf(UIHelper.getWebsitesStat(allTime)));
        ((TextView) findViewById(R.id.apps_stat)).setText(String.valueOf(UIHelper.getAppsStat(allTime)));
        TextView cellularDataView = (TextView) findViewById(R.id.cellular_data_used_stat);
        TextView performanceView = (TextView) findViewById(R.id.txt_bond_performance_increase);
        double performanceIncrease;
        if (allTime) {
            cellularDataView.setText(UIHelper.getAllTimeCellularDataText());
            performanceIncrease = UIHelper.getAllTimeBondPerformanceIncrease();
        } else {
            cellularDataView.setText(UIHelper.getCellularDataText());
            performanceIncrease = UIHelper.getBondPerformanceIncrease();
        }
        // The value is printed with one decimal in the device locale, so 12.345 becomes "12.3%".
        // Some locales use a comma instead of a dot.
        performanceView.setText(String.format(Locale.getDefault(), "%.1f%%", performanceIncrease));
    }

    @Override
    public void onFinished() {
        logger.warn("ValroVoSettings clientProvider sync issue detected: {}");
    }

    public void dismissLoadingDialog() {
        // dialogLock guards loadingDialog. The field is always cleared, even when it was already
        // null, so a second call does nothing.
        synchronized (dialogLock) {
            if (loadingDialog != null) {
                logger.warn("launchLoadingDialog dismissed elapsedTime(ms)={} isShowing={}", System.currentTimeMillis() - startTime, loadingDialog.isShowing());
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }

    public final void confirmFeatureSwitch(final Switch featureSwitch, final CompoundButton.OnCheckedChangeListener checkedChangeListener, String title, String message, boolean renabling, SimpleCallbackAPI<Boolean> callback) {
        // When re-enabling, no dialog is shown and the callback gets true at once. Otherwise "yes"
        // passes false, and "no" passes true after the switch is put back on.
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
                                // The listener is detached before the switch is set back to
                                // checked so that the revert does not fire the listener and ask
                                // the same question again. It is reattached afterwards so later
                                // user taps are still handled.
                                featureSwitch.setOnCheckedChangeListener(null);
                                featureSwitch.setChecked(true);
                                featureSwitch.setOnCheckedChangeListener(checkedChangeListener);
                                callback.callback(true);
                            });
            logger.warn("show featureSwitch dialog: {}", title);
            showAlertDialog(builder);
        }
    }

    public final void applySelectedIndex(int index) {
        selectedIndex = index;

        if (LicenseUtils.isFeatureEnabled(preferences, Feature.BOND)) {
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

    public final void dismissSwitchUpdateDialog() {
        // stateLock guards confirmDialog. dismiss is called only while the dialog is showing, and
        // the field is cleared in either case.
        synchronized (stateLock) {
            if (confirmDialog != null && confirmDialog.isShowing()) {
                logger.warn("switchUpdateDialog dismissed elapsedTime(ms)={}", System.currentTimeMillis() - lastUpdateTime);
                confirmDialog.dismiss();
            }
            confirmDialog = null;
        }
    }

    /**
     * The error dialog appears only when no licenses have loaded and no client exception is being
     * handled. Every other case is only logged.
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

    public final void applyToggleColors(String activeBg, String activeText, String inactiveBg, String inactiveText) {
        setTintedBackground(findViewById(R.id.stats_toggle_view), R.drawable.toggle_both_background, inactiveBg);
        View protectedOv = findViewById(R.id.stats_protected_view);
        View bondedOv = findViewById(R.id.stats_bonded_view);

        // Index 0 shows the protected stats and index 1 shows the bonded stats. Any other value
        // hides both and draws both labels inactive.
        if (selectedIndex == 0) {
            protectedOv.setVisibility(View.VISIBLE);
            circleStatLabel.setText(R.string.hotspots_protected);
            setTintedBackground(countText, R.drawable.toggle_active_background, activeBg);
            // Color.parseColor throws on a malformed hex string, so the branding colors must be
            // valid color strings.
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
     * The loading dialog is dismissed only when a task exists. The activeTask field is not cleared
     * here, so a later call disposes the same task again.
     */
    public final void disposeLicenseLoader() {
        if (activeTask != null) {
            logger.warn("licenseLoaderDisposible dispose");
            activeTask.dispose();
            dismissLoadingDialog();
        }
    }

    public final void toggleManageSubscription() {
        // loadingFlag is used here as the expanded state of the manage subscription section. Each
        // call flips it, so the section alternates between expanded and collapsed.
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

    public void handlePermissions(final String permission) {
        // While connectedFlag is set, new permission requests are dropped. Otherwise the work is
        // posted to the UI thread.
        if (connectedFlag) {
            logger.warn("Already handling permissions");
            return;
        }

        logger.warn("doHandlePermissions");
        runOnUiThread(new Runnable() {
            public void run() {
                doHandlePermissions(permission);
            }
        });
    }

    public final void toggleAoidSection() {
        // busy is used here as the expanded state of the AOID section. The section's contents are
        // refreshed only when it expands.
        busy = !busy;
        if (!busy) {
            iconImage.setImageResource(R.drawable.ic_action_expand);
            aoidExpandedView.setVisibility(View.GONE);
        } else {
            iconImage.setImageResource(R.drawable.ic_action_collapse);
            aoidExpandedView.setVisibility(View.VISIBLE);
            showAoidInfo();

            updateToggle();
            if (swfUiConfig.isDisplayCcpa()) {
                showCcpaRequest();
            }
            updateSummary();
            refreshView();
            findViewById(R.id.aoid_view_aoid).requestFocus();
        }
    }

    public void showCcpaRequest() {
        View ccpaLayout = aoidExpandedView.findViewById(R.id.ccpa_layout);
        TextView ccpaLabel = (TextView) aoidExpandedView.findViewById(R.id.ccpa_label);
        // The click listener is attached only the first time the CCPA row becomes visible. Later
        // calls leave it as it is.
        if (ccpaLayout.getVisibility() != View.VISIBLE) {
            logger.warn("activate ccpa request view");
            ccpaLayout.setVisibility(View.VISIBLE);
            ccpaLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    openCcpaRequest(ValroVoSettings.this);
                }
            });
        }
    }

    public final void enableAutoSecure() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                runAutoSecureUpdate(ValroVoSettings.this);
            }
        });

    }

    public final void updateGlobalSwitch() {
        logger.warn("onSWFButtonChange");
        SwfStatusProvider statusProvider = productLoader;
        getActivityContext();
        SwfStatusProvider.SwfStatus swfState = statusProvider.getSwfStatus(this);
        boolean swfStatusSecured = swfState.isSecured();
        String swfStatusMessage = swfState.getMessage();
        if (masterSwitch == null) {
            masterSwitch = (Switch) findViewById(R.id.secure_wifi_settings_switch);
            applySwitchColors(masterSwitch);
        }
        // The listener is created and attached only once, however often this method runs.
        if (checkedChangeListener == null) {
            checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

                // After the user answers the optimize question, optimize is set to that answer.
                // When the answer is true, the auto switch is turned back on.
                private void applyOptimizeChoice(Boolean selection) {
                    refreshSwitchState(ValroVoSettings.this);
                    bondOptimizePrefs.setOptimizeEnabled(selection);
                    if (selection) {
                        getAutoSwitch(ValroVoSettings.this).setChecked(true);
                        getAutoSwitch(ValroVoSettings.this).invalidate();
                    }

                    refreshOptimizeState(ValroVoSettings.this);
                }

                @Override
                public void onCheckedChanged(CompoundButton btn, boolean checked) {
                    // Changes made in code, such as setChecked from a dialog button or from
                    // updateGlobalSwitch, arrive here with isPressed() false. Returning early
                    // stops those changes from re-running the whole toggle flow and opening a
                    // second dialog.
                    if (!btn.isPressed()) {
                        return;
                    }
                    ConnectionType ct = clientInfoProvider.currentConnection().getConnectionType();
                    String ssid = clientInfoProvider.currentConnection().getSsid();
                    boolean encryptState = LicenseUtils.isFeatureEnabled(preferences, Feature.ENCRYPT);
                    String stateString = encryptState ? "PURCHASED" : "NOT PURCHASED";
                    // The auto switch is disabled while the toggle is handled and re-enabled at
                    // the end of this method on every branch. A new early return added after this
                    // line would leave the switch stuck disabled.
                    getAutoSwitch(ValroVoSettings.this).setEnabled(false);
                    getAutoSwitch(ValroVoSettings.this).invalidate();

                    logger.warn("toggle changed: " + checked);
                    if (!checked) {
                        getStatusModel(ValroVoSettings.this).setSuppressed(true);
                        autoSecurePrefs.updateSsid(false);
                        analytics.onUnableToValidate("ValroVoSettings", "2.41 - SWF Screen - Toggle button OFF, " + ct.toString() + ", " + ssid + ", " + stateString, null, -1L);

                        // On cellular or roaming with optimize active, turning off asks about
                        // optimize first, and applyOptimizeChoice receives the answer. On any
                        // other connection, the plain turn-off confirmation is shown instead.
                        if (bondOptimizePrefs.isOptimizeActive() && ((ct == ConnectionType.CELLULAR) || (ct == ConnectionType.ROAMING))) {
                            showFeatureSwitchConfirmation(ValroVoSettings.this, getOptimizeSwitch(ValroVoSettings.this), this, getString(R.string.optimize_feature_disable_title),
                                    getString(R.string.optimize_feature_disable_body), false, new SimpleCallbackAPI<Boolean>() {

                                        @Override
                                        public void callback(Boolean state) {
                                            applyOptimizeChoice(state);

                                        }
                                    });
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(btn.getContext());
                            // product is used here without a null check. It starts as null, so
                            // this dialog needs a loaded product before the user can turn the
                            // switch off.
                            builder.setMessage(String.format(getString(R.string.turn_off_confirmation), product.getProductName())).setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    logger.warn("turned off secure wifi via dialog");
                                    getAutoSwitch(ValroVoSettings.this).setChecked(false);
                                    refreshSwitchState(ValroVoSettings.this);
                                    updateValroVoState(ValroVoSettings.this, false);
                                    analyticsTracker.checkRestriction(Constants.ServiceEvent.SETTINGS_CHANGE);
                                }
                            });
                            builder.setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    getAutoSwitch(ValroVoSettings.this).setChecked(true);
                                    getAutoSwitch(ValroVoSettings.this).invalidate();
                                }
                            });
                            logger.warn("show global switch warning dialog");
                            showAlertDialog(builder);
                        }
                    } else {
                        // toggling on
                        AlertDialog.Builder builder;
                        analytics.onUnableToValidate("ValroVoSettings", "2.40 - SWF Screen - Toggle button ON, " + ct.toString() + ", " + ssid + ", " + stateString, null, -1L);

                        // The per-SSID suppression is cleared before any of the checks below run.
                        // It stays cleared even when a dialog then keeps the switch off.
                        preferences.setBooleanValue(SettingKey.SWF_TEMPORARILY_DISABLED_FOR_SSID, false);

                        String appLabel = AppBootstrap.getAppLabel(ValroVoSettings.this);
                        String offNotPurchased = "";
                        // displayMessage: explain why the switch stays off; prompt: ask for location permission first
                        boolean displayMessage = false;
                        boolean prompt = false;
                        String dialogTitle = "";
                        // The checks run in a fixed order: license missing, hotspot active,
                        // another VPN active, not on Wi-Fi, then the manual, already-protected or
                        // unsecurable case. The first match decides which message is shown, so
                        // reordering them changes which reason the user sees.
                        if (!encryptState) {
                            offNotPurchased = getString(R.string.please_purchase_first);
                            displayMessage = true;
                        } else {
                            SwfStatusProvider theStatus = getStatusModel(ValroVoSettings.this);
                            getActivityContext();
                            SwfStatusProvider.SwfStatus state = theStatus.getSwfStatus(ValroVoSettings.this);
                            // The status is recognised by comparing its message text with the
                            // configured localized string. If the configured text changes, this
                            // branch stops matching.
                            if (StringUtils.isEqual(state.getMessage(),
                                    LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.swfStatusDisabledHotspotOn.name()))) {
                                displayMessage = true;
                                dialogTitle = getString(R.string.hotspot_is_active_title);
                                offNotPurchased = licenseRefresher.resolveHost(getString(R.string.hotspot_is_active_body));

                            } else {
                                SwfStatusProvider otherStatus = getStatusModel(ValroVoSettings.this);
                                getActivityContext();
                                SwfStatusProvider.SwfStatus otherState = otherStatus.getSwfStatus(ValroVoSettings.this);
                                if (StringUtils.isEqual(otherState.getMessage(),
                                        LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.swfStatusDisabledOtherVPNOn.name()))) {
                                    displayMessage = true;
                                    dialogTitle = getString(R.string.other_vpn_active_dialog_title);
                                    offNotPurchased = licenseRefresher.resolveHost(getString(R.string.other_vpn_active_dialog_body));
                                } else if (ct != ConnectionType.WIFI) {
                                    // This asserts that optimize is not active at this point. A
                                    // device on cellular with optimize active is expected to have
                                    // been handled when the switch was turned off.
                                    Asserts.assertCondition(!bondOptimizePrefs.isOptimizeActive());
                                    displayMessage = true;
                                    offNotPurchased = "<html><body><h2>Cellular is already secure</h2><p>" + appLabel + " will automatically turn on when you connect to Wi-Fi.</p>";
                                    if (MoboConfigInstance.get().getGlobal().getFeatureUI().isFeatureDisplayed(Feature.OPTIMIZE)) {
                                        offNotPurchased += "<p>To turn on Video Optimization, go to Options and change the setting.</p>";
                                    }

                                    offNotPurchased += "</body ></html >";
                                } else if (preferences.hasKey(SettingKey.PROTECT_SECURE_WIFIS) || !clientInfoProvider.currentConnection().isSecurable() || autoSecurePrefs.isManualModeEnabled()) {
                                    if (autoSecurePrefs.isManualModeEnabled()) {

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
                                    offNotPurchased = "<html><body><h2>" + licenseClient.getVersion() + " is already secure</h2><p>" + appLabel + " will automatically turn on when you connect to an unsecured Wi-Fi.</p></body></html>";
                                    displayMessage = true;
                                }
                            }

                        }
                        // When prompting, the switch is turned on only inside the callback, after
                        // the permission request. Otherwise it is turned on right away, or a
                        // dialog explains why it stays off.
                        if (prompt) {
                            logger.warn("prompt for location permission from global on");
                            requestLicenseData(new SimpleCallbackAPI<Void>() {
                                @Override
                                public void callback(Void o) {
                                    refreshSwitchState(ValroVoSettings.this);
                                    applyTurnOnState();
                                }
                            });
                        } else if (!displayMessage) {
                            // enabled
                            refreshSwitchState(ValroVoSettings.this);
                            applyTurnOnState();
                        } else {
                            // The switch is set back off before the explanation dialog is shown.
                            // The dialog cannot be cancelled, so only OK closes it.
                            getAutoSwitch(ValroVoSettings.this).setChecked(false);

                            builder = new AlertDialog.Builder(btn.getContext());
                            builder.setMessage(Html.fromHtml(offNotPurchased)).setCancelable(false).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    getAutoSwitch(ValroVoSettings.this).setChecked(false);
                                }
                            });
                            // An empty title means no title is set. The purchase and "already
                            // secure" messages have no title.
                            if (!dialogTitle.isEmpty()) {
                                builder.setTitle(dialogTitle);
                            }
                            showAlertDialog(builder);
                        }
                    }
                    getAutoSwitch(ValroVoSettings.this).setEnabled(true);
                    getAutoSwitch(ValroVoSettings.this).invalidate();

                }
            };
            masterSwitch.setOnCheckedChangeListener(checkedChangeListener);
        }
        final GlobalConfig global = MoboConfigInstance.get().getGlobal();
        bottomLayout = (LinearLayout) findViewById(R.id.secure_wifi_settings_switch_parent);
        // Without an active license, and when config asks for it, the whole switch row is hidden.
        // In that case the switch state and the summary text are left unchanged.
        if (global.getFeatureUI().isHideMainSwitchWithoutLicense() && !preferences.hasKey(SettingKey.LICENSE_ACTIVE)) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            if (bottomLayout.getVisibility() != View.VISIBLE) {
                bottomLayout.setVisibility(View.VISIBLE);
            }
            // This call happens after the listener is attached. It is not a user press, so the
            // isPressed() guard in the listener ignores it.
            masterSwitch.setChecked(swfStatusSecured);
            masterSwitch.invalidate();
            if (summaryText == null) {
                summaryText = (TextView) findViewById(R.id.secure_wifi_settings_switch_state);
            }

            summaryText.setText(Html.fromHtml(swfStatusMessage));
        }

    }

    public final void confirmAutoSecureDisable() {
        // When the warnings switch is off, a dialog asks for confirmation. Cancel turns the switch
        // back on and keeps retry enabled. When the switch is on, it is simply kept checked.
        if (!warningOptionsSwitch.isChecked()) {
            AlertDialog.Builder builder;
            String txt = getResources().getString(R.string.auto_secure_disable_ok);
            String txt2 = getResources().getString(R.string.auto_secure_disable_cancel);
            builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.secure_wifi_warning_detailed).setTitle(R.string.secure_wifi_warning).setPositiveButton(txt, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    getWarningsSwitch(ValroVoSettings.this).setChecked(false);
                    handleWarningsDisabled(ValroVoSettings.this);
                    licenseClient.setRetryEnabled(false);

                }
            }).setNegativeButton(txt2, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    getWarningsSwitch(ValroVoSettings.this).setChecked(true);
                    licenseClient.setRetryEnabled(true);

                }
            });
            logger.warn("show Secure Wi-Fi warnings dialog");
            showAlertDialog(builder);
        } else {
            warningOptionsSwitch.setChecked(true);
        }
    }

}
