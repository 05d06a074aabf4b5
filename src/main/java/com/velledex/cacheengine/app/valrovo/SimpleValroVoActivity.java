/*
 * Runs the secure Wi-Fi screen: an abstract activity that shows protected-session and
 * protected-byte counts, an on/off button, and a preference fragment holding a networks-to-secure
 * list, a server-region list and an automatic/manual protection switch. onCreate reads config,
 * injects dependencies, fills the list entries and registers an event-bus listener, which
 * onDestroy unregisters. onResume refreshes the displayed values and starts a stats task whose
 * completion updates the session count again. Preference edits arrive through
 * onSharedPreferenceChanged, which routes each key to a handler that keeps the stored setting, the
 * summaries and the protection controller in step. The button state is recomputed from the stored
 * redirect state and Wi-Fi privacy flag, and turning it on over cellular only shows a warning.
 */
package com.velledex.cacheengine.app.valrovo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

import androidx.preference.PreferenceFragmentCompat;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.cacheengine.UIHelper;
import com.velledex.cacheengine.app.SimpleBaseActivity;
import com.velledex.cacheengine.widget.WelviZaSwitchPreference;
import com.velledex.common.config.FeatureUIConfig;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.WifiPrivacyOnlyProxyForwardingConfig;
import com.velledex.utilities.Constants;
import com.velledex.utilities.NetworkTrafficRedirectingState;
import com.velledex.utilities.logging.MoboLogger;

import app.settings.ConnectionTypeInfo;
import app.settings.NetworkRedirectListener;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.cache.file.ConnectionInfoManager;
import app.vpn.control.ManualModeController;
import app.vpn.control.NetworkTrafficRedirectingListener;
import app.inject.AppSubcomponent;
import app.inject.MelvinorContextHolder;
import app.resources.ConfigArrays;
import app.resources.DrawableIds;
import app.resources.LayoutRes;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.billing.prefs.DaoRegistry;
import app.billing.prefs.SettingsDaoProvider;
import app.store.api.StoreManager;
import app.api.CacheManager;
import app.api.AgentSettings;

import javax.inject.Inject;

import org.slf4j.Logger;

/**
 * Secure wifi screen.
 */
public abstract class SimpleValroVoActivity extends SimpleBaseActivity implements NetworkRedirectListener {

    /**
     * Key of the networks-to-secure list in the fragment; its value is an index string into the
     * network-name titles.
     */
    public static final String PROTECT_SECURE_WIFIS_SETTING = "protect_secure_wifis_stub";
    /**
     * Key of the switch whose checked state means automatic protection and unchecked means manual
     * mode.
     */
    public static final String PROTECT_MANUAL_MODE_SETTING = "protection_mode";
    public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(SimpleValroVoActivity.class.getSimpleName());

    @Inject
    public ConnectionInfoManager cacheEngineContext;
    @Inject
    public AgentSettings ssidPreferences;
    @Inject
    public ManualModeController manualProtectionManager;
    /**
     * Key used in onCreate to find the server-region list; updateServerRegionSummary finds that
     * row by the DCP_SERVER_REGION key instead.
     */
    private static final String SERVER_REGION = "server_region";
    public MonthlyStatsTask monthlyStatsTask;
    private PreferenceScreen rootPreferences;
    private TextView txtWifiProtectedLabel;
    private FeatureUIConfig.ValroVoFeatureUIConfig featureUIConfig;
    private PreferenceFragmentCompat prefFragment;
    private WelviZaSwitchPreference protectionSwitchPreference;
    private WifiPrivacyOnlyProxyForwardingConfig wifiPrivacyConfig;
    private NetworkTrafficRedirectingListener networkRedirectingListener;
    /**
     * Asks the connection manager whether the current connection is cellular; used to block
     * turning the button on and to force it off in manual mode.
     */
    private boolean isCellular() {
        return cacheEngineContext.getCurrentTypeInfo().isCellularConnected();
    }

    /**
     * Copies the stored PROTECT_SECURE_WIFIS flag into the list row's value and summary. When
     * config does not allow managing networks, the row is then removed, so later findPreference
     * calls return null and the null check skips the work.
     */
    private void onProtectValroVoSettingChanged() {
        ListPreference valroVoListPrefs = (ListPreference) prefFragment.findPreference(PROTECT_SECURE_WIFIS_SETTING);
        if (valroVoListPrefs != null) {
            String[] titles = LocalizedTextConfig.getArray(LocalizedTextConfig.CustomizableStrings.wifiNetworksToSecureNames.name());
            // The stored flag turns into an index: 1 when PROTECT_SECURE_WIFIS is true and 0
            // when it is not. The titles array needs at least two entries.
            int value = moboSharedPrefs.getBooleanValue(SettingKey.PROTECT_SECURE_WIFIS) ? 1 : 0;
            valroVoListPrefs.setValue(Integer.toString(value));
            valroVoListPrefs.setSummary(titles[value]);
            if (!wifiPrivacyConfig.isAllowManageNetworksToSecure()) {
                rootPreferences.removePreference(valroVoListPrefs);
            }
        }
    }

    /**
     * Reverse of onProtectValroVoSettingChanged: turns the list's selected index into the stored
     * flag. For "0" the flag becomes false and the summary titles[0]; for "1" it becomes true and
     * titles[1].
     */
    private void onUIProtectValroVoSettingChanged() {
        ListPreference valroVoListPrefs = (ListPreference) prefFragment.findPreference(PROTECT_SECURE_WIFIS_SETTING);
        if (valroVoListPrefs != null) {
            String[] titles = LocalizedTextConfig.getArray(LocalizedTextConfig.CustomizableStrings.wifiNetworksToSecureNames.name());
            // The preference value is the index of the selected entry.
            int value = 1;
            // A null or non-numeric value makes parseInt throw, and the default of 1 is kept, so
            // the flag is stored as true.
            try {
                value = Integer.parseInt(valroVoListPrefs.getValue());
            }catch(Exception ex) {
            }

            // Writing this key fires onSharedPreferenceChanged again with PROTECT_SECURE_WIFIS,
            // which runs onProtectValroVoSettingChanged and reads the value back.
            moboSharedPrefs.setBooleanValue(SettingKey.PROTECT_SECURE_WIFIS, value == 1);
            valroVoListPrefs.setSummary(titles[value]);
        }
    }

    /**
     * Syncs the switch from the controller: checked when manual mode is off. It is skipped when
     * the fragment has no such row.
     */
    private void setProtectManualModeSetting() {
        WelviZaSwitchPreference manualProtectionModesSwitchPref = (WelviZaSwitchPreference) prefFragment
                .findPreference(PROTECT_MANUAL_MODE_SETTING);

        if (manualProtectionModesSwitchPref != null)
            manualProtectionModesSwitchPref.setChecked(!manualProtectionManager.isManualModeEnabled());
    }

    /**
     * Shows the warning that replaces turning protection on over cellular; the button is left as
     * it was.
     */
    private void showCellularNetworkWarning() {
        LOGGER.warn("showCellularNetworkWarning");
        final String title = LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.cellularSwfActivationWarningTitle.name());
        final String message = LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.cellularSwfActivationWarningBody.name());
        @SuppressWarnings("deprecation")
        String html = "<html><body>" + "<h2>" + title + "</h2>" + "<p>" + message + "</p>" + "</body></html>";

        // Replace the app name placeholder in the localized text
        html = html.replace("%%APPNAME%%", "Secure");
        // Non-cancelable, so only the OK button closes it; its handler is empty and the dialog's
        // own dismissal on button click is all it does.
        new AlertDialog.Builder(SimpleValroVoActivity.this).setMessage(Html.fromHtml(html)).setCancelable(false)
                .setPositiveButton(
                        LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.promptButtonOK.name()),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        }).show();
    }

    /**
     * Runs after the protection switch changes. Unchecking it asks for confirmation first:
     * confirming switches to manual mode, cancelling restores automatic mode and re-checks the
     * switch. Checking it applies automatic mode at once. Dismissing the dialog with neither
     * button calls neither handler, so the controller is left unchanged.
     */
    private void updateManualModeSetting() {
        LOGGER.warn("Update manual mode settings current: {}", manualProtectionManager.isManualModeEnabled());
        SwitchPreference manualProtectionModesSwitchPref = (SwitchPreference) prefFragment
                .findPreference(PROTECT_MANUAL_MODE_SETTING);

        if (!manualProtectionModesSwitchPref.isChecked()) {

            String manualTitle = this.getResources().getString(StringResources.auto_secure_disable_title);
            String manualMsg = this.getResources().getString(StringResources.auto_secure_disable_description);
            String positiveAction = this.getResources().getString(StringResources.auto_secure_disable_ok);
            String negativeAction = this.getResources().getString(StringResources.auto_secure_disable_cancel);


            new AlertDialog.Builder(SimpleValroVoActivity.this).setMessage(manualMsg).setTitle(manualTitle).setPositiveButton(
                    positiveAction,

                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            updateProtectionMode(false);
                        }
                    }).setNegativeButton(negativeAction, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    updateProtectionMode(true);
                }
            }).show();

        } else {
            updateProtectionMode(true);
        }
        // Logs before any dialog answer, so it shows the switch as the user left it, not the final
        // choice.
        LOGGER.warn("Current manual switchPref setting: {}", manualProtectionModesSwitchPref.isChecked());
    }

    /**
     * Applies a mode choice: true means automatic, false manual. It updates the controller first,
     * then the switch's summary and checked state, then recomputes the on/off button.
     */
    private void updateProtectionMode(boolean turnOnProtectionModes) {

        manualProtectionManager.setAutoProtection(turnOnProtectionModes);

        SwitchPreference manualProtectionModesSwitchPref = (SwitchPreference) prefFragment
                .findPreference(PROTECT_MANUAL_MODE_SETTING);

        if (turnOnProtectionModes) {
            manualProtectionModesSwitchPref.setSummary("Automatic");
            manualProtectionModesSwitchPref.setChecked(true);
        } else {
            manualProtectionModesSwitchPref.setSummary("Manual");
            manualProtectionModesSwitchPref.setChecked(false);
        }
        updateValroVoEnabled();
    }

    /**
     * The button is on only when the stored redirect state is anything but STOPPED and
     * IS_WIFI_PRIVACY_ON is true. The stored string must exactly match a
     * NetworkTrafficRedirectingState constant name, or Enum.valueOf throws.
     */
    private void updateValroVoEnabled() {
        Boolean isEnabled = NetworkTrafficRedirectingState.valueOf(
                moboSharedPrefs.getStringValue(SettingKey.NETWORK_TRAFFIC_REDIRECTING_STATE)) != NetworkTrafficRedirectingState.STOPPED;
        Boolean isWifiPrivacyOn = moboSharedPrefs.getBooleanValue(SettingKey.IS_WIFI_PRIVACY_ON);

        // Goes through this class's overrides, so on cellular the "on" branch shows the warning
        // instead.
        if (isEnabled && isWifiPrivacyOn) {
            setOnOffButtonOn();
        } else {
            setOnOffButtonOff();
        }
    }

    /**
     * Refreshes the large session-count text; called from onResume and again when MonthlyStatsTask
     * finishes.
     */
    private void updateSecuredCount() {
        firstIconTextLarge.setText(UIHelper.getProtectedWifiSessions(false));
    }

    @Override
    public String getBaseTitle() {
        return this.featureUIConfig.getFeatureTitle();
    }

    @Override
    public int getContentView() {
        return LayoutRes.simple_secure_wifi_activity;
    }

    @Override
    public FeatureUIConfig.BaseFeatureUIConfig getFeatureUIConfig() {
        return this.featureUIConfig;
    }

    /**
     * In automatic mode on Wi-Fi, records the button choice as the auto-secure setting for the
     * current SSID and subtype. In manual mode, or on any other connection type, nothing is
     * recorded, but the restriction check below still runs.
     */
    @Override
    public void onButtonStateChanged(boolean enabled) {

        if (!manualProtectionManager.isManualModeEnabled()) {
            final ConnectionTypeInfo currentConnectionType = cacheEngineContext.getCurrentTypeInfo();
            if (currentConnectionType.getType().equals(ConnectionType.WIFI)) {
                final String ssid = ssidPreferences.getCurrentSsid();
                final String networkType = currentConnectionType.getSubType();
                ssidPreferences.setAutoSecure(ssid, networkType, enabled);

            }
        }

        serviceManagerState.checkRestriction(Constants.ServiceEvent.SETTINGS_CHANGE);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getBaseTitle and getFeatureUIConfig read this field, so it is assigned before
        // super.onCreate runs.
        this.featureUIConfig = MoboConfigInstance.get().getGlobal().getFeatureUI().getValroVoFeatureUI();
        super.onCreate(savedInstanceState);
        final AppSubcomponent appComponent = (AppSubcomponent) MelvinorContextHolder.INSTANCE.requireContext(this.getApplicationContext())
            .getComponent();
        // Fills the @Inject fields; the helpers that use them depend on this call having run.
        appComponent.injectValroVo(this);
        this.txtWifiProtectedLabel = (TextView) this.findViewById(ViewIds.wifi_protected_label);

        this.wifiPrivacyConfig = MoboConfigInstance.get().getGlobal().getProxyForwardingConfig();
        firstIcon.setImageResource(DrawableIds.secure_wifi_wifi);
        firstIconTextSmall.setText(
                LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.wifiSessionsProtected.name()));

        this.txtWifiProtectedLabel
                .setText(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.wifiProtected.name()));

        // The layout must contain this fragment; rootPreferences is kept so rows can be removed
        // from it later.
        this.prefFragment = (PreferenceFragmentCompat) this.getSupportFragmentManager()
                .findFragmentById(ViewIds.simple_secure_wifi_preference_fragment_id);
        this.rootPreferences = (PreferenceScreen) this.prefFragment.findPreference("root_preferences");
        // Entries come from the localized names array and entry values from the matching values
        // array; the "all" summary set here is replaced by onProtectValroVoSettingChanged in
        // onResume.
        ListPreference valroVoListPrefs = (ListPreference) prefFragment.findPreference(PROTECT_SECURE_WIFIS_SETTING);
        valroVoListPrefs
                .setSummary(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.allLabel.name()));
        valroVoListPrefs.setEntries(
                LocalizedTextConfig.getArray(LocalizedTextConfig.CustomizableStrings.wifiNetworksToSecureNames.name()));
        valroVoListPrefs.setEntryValues(LocalizedTextConfig.getArray(
                LocalizedTextConfig.CustomizableStrings.wifiNetworksToSecureValues.name()));

        // The server-region row gets the server-region names and values.
        ListPreference serverRegionListPrefs = (ListPreference) prefFragment.findPreference(SERVER_REGION);
        if (serverRegionListPrefs != null) {
            serverRegionListPrefs
                    .setSummary(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.serverAutoSelectName.name()));
            serverRegionListPrefs.setEntries(LocalizedTextConfig.getArray(
                    LocalizedTextConfig.CustomizableStrings.serverRegionNamesNondev.name()));
            serverRegionListPrefs.setEntryValues(LocalizedTextConfig.getArray(
                    LocalizedTextConfig.CustomizableStrings.serverRegionValuesNondev.name()));
        }

        // Redirect-state events reach onNetworkTrafficRedirectingStateChange through this
        // listener; the field is kept so onDestroy can unregister the same instance.
        networkRedirectingListener = new NetworkTrafficRedirectingListener(this);
        eventBus.register(networkRedirectingListener);
    }

    @Override
    public void onDestroy() {
        if (networkRedirectingListener != null) {
            eventBus.unregister(networkRedirectingListener);
        }
        super.onDestroy();
    }

    @Override
    public void onNetworkTrafficRedirectingStateChange(NetworkTrafficRedirectingState newState) {
        updateValroVoEnabled();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new task is built on each resume, since a task object is run once by execute.
        this.monthlyStatsTask = new MonthlyStatsTask(this, LOGGER, moboSharedPrefs,
                dataUsageDataSourceFactory, objectStoreManager, domainBlacklistDataSourceFactory, cacheUsage);
        monthlyStatsTask.execute();

        updateValroVoEnabled();
        onProtectValroVoSettingChanged();
        updateServerRegionSummary();
        setProtectManualModeSetting();

        // When neither the server location nor the networks to secure may be managed, the whole
        // preference list is hidden.
        if(!wifiPrivacyConfig.isAllowManageServerLocation() && !wifiPrivacyConfig.isAllowManageNetworksToSecure()) {
            prefFragment.getView().setVisibility(View.GONE);
        }

        updateSecuredCount();
        // The protected-bytes text is split on spaces into amount and unit; "12.5 MB" gives "12.5"
        // and "MB". The text must have at least two tokens, or reading lines[1] throws.
        String[] lines = UIHelper.getWifiBytesProtectedText(UIHelper.createStatsReader(this, moboSharedPrefs,
                        dataUsageDataSourceFactory, domainBlacklistDataSourceFactory, objectStoreManager,
                        cacheUsage),
                false, getDataUnits()).split(" ");
        String amount = lines[0];
        String unit = lines[1];
        ((TextView) findViewById(ViewIds.simple_secure_wifi_activity_textview_big)).setText(amount);
        ((TextView) findViewById(ViewIds.simple_secure_wifi_activity_bytes_textview)).setText(unit);
    }

    /**
     * Keys are compared ignoring case, and only the first matching branch runs. The last branch
     * forces the button off when the network type changes while in manual mode on cellular.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        super.onSharedPreferenceChanged(sharedPreferences, key);

        if (key.equalsIgnoreCase(SettingKey.DCP_SERVER_REGION.getKey())) {
            updateServerRegionSummary();
        } else if (key.equalsIgnoreCase(PROTECT_SECURE_WIFIS_SETTING)) {
            onUIProtectValroVoSettingChanged();
        } else if (key.equalsIgnoreCase(SettingKey.PROTECT_SECURE_WIFIS.getKey())) {
            onProtectValroVoSettingChanged();
        } else if (key.equalsIgnoreCase(PROTECT_MANUAL_MODE_SETTING)) {
            updateManualModeSetting();
        } else if(key.equalsIgnoreCase(SettingKey.LAST_NETWORK_TYPE.getKey()) && manualProtectionManager.isManualModeEnabled() && isCellular()) {
            setOnOffButtonOff();
        }
    }

    /**
     * Tells the controller the current SSID is unprotected before the base class updates the
     * button.
     */
    @Override
    public void setOnOffButtonOff() {
        manualProtectionManager.updateSsid(false);
        super.setOnOffButtonOff();
    }

    /**
     * On cellular the button is not turned on and the controller is not told; only the warning
     * appears.
     */
    @Override
    public void setOnOffButtonOn() {
        if(isCellular()) {
            showCellularNetworkWarning();
        } else {
            manualProtectionManager.updateSsid(true);
            super.setOnOffButtonOn();
        }
    }

    /**
     * Finds the stored region value in the resource values array and shows the name at the same
     * index. For example, if values[2] matches, names[2] becomes the summary. With no match the
     * summary is empty. The two arrays are read as parallel, so values needs at least as many
     * entries as names.
     */
    private void updateServerRegionSummary() {
        String serverRegion = "";
        ListPreference serverRegionListPrefs = (ListPreference) prefFragment
                .findPreference(SettingKey.DCP_SERVER_REGION.getKey());
        if (serverRegionListPrefs != null) {
            String origServerRegionValue = this.moboSharedPrefs.getStringValue(SettingKey.DCP_SERVER_REGION);
            String[] names = getResources().getStringArray(ConfigArrays.server_region_names);
            String[] values = getResources().getStringArray(ConfigArrays.server_region_values);

            for (int i = 0; i < names.length; i++) {
                if (origServerRegionValue.equals(values[i])) {
                    serverRegion = names[i];
                    break;
                }
            }
            serverRegionListPrefs.setSummary(serverRegion);

            // The row is removed after its summary is set, so later calls find no row and skip
            // this work.
            if (!wifiPrivacyConfig.isAllowManageServerLocation()) {
                rootPreferences.removePreference(serverRegionListPrefs);
            }
        }
    }

    /**
     * An inner class, so it can reach the activity; it ignores the stats string and only refreshes
     * the session count when it finishes.
     */
    public class MonthlyStatsTask extends UIHelper.StatsUpdateTask {

        public MonthlyStatsTask(Context context, Logger logger,
                    SettingsStore2 settings, DaoRegistry daoRegistry, StoreManager storeManager,
                    SettingsDaoProvider objectStoreManager, CacheManager cacheUsage) {
            super(context, logger, settings, daoRegistry, storeManager, objectStoreManager,
                    false, false, cacheUsage);
        }

        @Override
        public void onPostExecute(String statsString) {
            SimpleValroVoActivity.this.updateSecuredCount();
        }

    }
}
