/*
 * Settings screen for the Bond feature. Beside the inherited on/off switch, it shows a cellular
 * usage policy list and four switches whose checked states come from SettingsStore2. The policy
 * list is built from WifiBondingConfig, a new choice is checked and saved through applyPolicy, and
 * its summary shows the stored policy name. Turning the dead-zone switch on leads to
 * checkPromptForLocation, which asks for fine location only when it isn't granted yet. Turning the
 * feature on or off goes to FeatureManager.
 */
package app.settings.security;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.Toast;

import com.velledex.cacheengine.UIHelper;
import com.velledex.cacheengine.preference.BrandedSwitchPreference;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.LocalizedTextConfig.CustomizableStrings;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.WifiBondingConfig;
import com.velledex.utilities.exceptions.NotFoundException;

import app.settings.SettingKey;
import app.inject.MelvinorContextHolder;
import app.inject.AppSubcomponent;
import app.api.ProblemReportHost;
import app.permission.HandlerProvider;
import app.permission.PermissionModule;
import app.permission.PermissionUtils;
import app.resources.PreferenceResources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

public class BondFeatureSettingsFragment extends BaseFeatureSettingsFragment {
	public ListPreference wifiPolicyPref;
	public BrandedSwitchPreference bondKeepVpnPref;
	public BrandedSwitchPreference showBondNotificationsPref;
	public BrandedSwitchPreference detectActivityPref;
	public BrandedSwitchPreference trackDeadZonesPref;

	@Inject
	public ProblemReportHost prHelper;
	@Inject
	public HandlerProvider permResultHandlerFactory;

	public static Fragment newInstance() {
		return new BondFeatureSettingsFragment();
	}

	/**
	 * Non-String values are ignored. Returning true lets the list accept the choice even when
	 * applyPolicy rejects the policy and shows a toast.
	 */
	private boolean onPolicyChanged(Preference preference, Object value) {
		if (value instanceof String) {
			applyPolicy((String) value, true);
		}
		return true;
	}

	@Override
	public void addPreferences() {
		super.addPreferences();

		wifiPolicyPref = (ListPreference) findPreference("wifi_boost_policy_pref");
		bondKeepVpnPref = (BrandedSwitchPreference) findPreference(SettingKey.BOND_KEEP_VPN_ON_CELLULAR.getKey());
		showBondNotificationsPref = (BrandedSwitchPreference) findPreference(SettingKey.SHOW_BOND_NOTIFICATIONS.getKey());
		detectActivityPref = (BrandedSwitchPreference) findPreference(SettingKey.DETECT_USER_ACTIVITY.getKey());
		trackDeadZonesPref = (BrandedSwitchPreference) findPreference(SettingKey.TRACK_DEAD_ZONES.getKey());

		setLocalizedTitle(wifiPolicyPref, LocalizedTextConfig.get(CustomizableStrings.bondSettingTitleCellularUsagePolicy.name()));

		WifiBondingConfig wifiBondingConfig = MoboConfigInstance.get().getGlobal().getWifiBonding();
		// Entry i pairs title i with text i and with policy name i from getPolicyNames(), so the
		// three arrays match by position. The loop runs over the titles, so the texts array needs
		// at least as many items. Title "T" and text "X" become a newline, "T:", a newline and
		// "X".
		String[] policyDescriptions = wifiBondingConfig.getPolicyDescriptionTitles();
		String[] policyExplanations = wifiBondingConfig.getPolicyDescriptionTexts();
		List<String> list = new ArrayList<>();
		for (int i = 0; i < policyDescriptions.length; i++) {
			list.add(String.format("\n%s:\n%s", policyDescriptions[i], policyExplanations[i]));
		}
		String[] listVals = new String[list.size()];
		list.toArray(listVals);
		wifiPolicyPref.setEntries(listVals);
		wifiPolicyPref.setEntryValues(wifiBondingConfig.getPolicyNames());

		// A stored policy that the config does not list is treated as broken setup, and the
		// NotFoundException becomes an IllegalStateException that names the policy.
		String policy = moboSharedPrefs.getStringValue(SettingKey.WIFI_BONDING_POLICY);
		int index;
		try {
			index = wifiBondingConfig.getPolicyIndex(policy);
			wifiPolicyPref.setValueIndex(index);
		} catch (NotFoundException e) {
			throw new IllegalStateException("Invalid policy: " + policy);
		}

		wifiPolicyPref.setOnPreferenceChangeListener((preference, newValue) -> onPolicyChanged(preference, newValue));
		// Saves the stored policy again and shows it as the summary. fromUser is false, so no
		// toast is possible here.
		applyPolicy(moboSharedPrefs.getStringValue(SettingKey.WIFI_BONDING_POLICY), false);

		setLocalizedTitle(bondKeepVpnPref, LocalizedTextConfig.get(CustomizableStrings.bondKeepVpnRunningOnCellularTitle.name()));
		// Each switch shows its key's stored value.
		bondKeepVpnPref.setChecked(moboSharedPrefs.getBooleanValue(SettingKey.BOND_KEEP_VPN_ON_CELLULAR));

		setLocalizedTitle(showBondNotificationsPref, LocalizedTextConfig.get(CustomizableStrings.bondShowBondNotificationsTitle.name()));
		showBondNotificationsPref.setChecked(moboSharedPrefs.getBooleanValue(SettingKey.SHOW_BOND_NOTIFICATIONS));

		setLocalizedTitle(detectActivityPref, LocalizedTextConfig.get(CustomizableStrings.bondActivityBased.name()));
		detectActivityPref.setChecked(moboSharedPrefs.getBooleanValue(SettingKey.DETECT_USER_ACTIVITY));

		setLocalizedTitle(trackDeadZonesPref, LocalizedTextConfig.get(CustomizableStrings.bondTrackDeadZones.name()));
		// Detach the listener while the stored state is applied, then attach the new one
		trackDeadZonesPref.setOnPreferenceChangeListener(null);
		trackDeadZonesPref.setChecked(moboSharedPrefs.getBooleanValue(SettingKey.TRACK_DEAD_ZONES));
		trackDeadZonesPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// newValue is a Boolean, so equals(true) holds only when the switch is turned on.
				// The change is accepted either way.
				if (newValue.equals(true)) {
					checkPromptForLocation();
				}
				return true;
			}
		});
	}

	/**
	 * getPolicyValues is called only for its NotFoundException. A policy the config knows is saved
	 * under WIFI_BONDING_POLICY, and the summary is read back from the store. An unknown policy is
	 * neither saved nor shown, and when the user chose it, the localized message with the policy
	 * name appears as a long toast.
	 */
	public final void applyPolicy(String policy, boolean fromUser) {
		try {
			MoboConfigInstance.get().getGlobal().getWifiBonding().getPolicyValues(policy);
			moboSharedPrefs.setStringValue(SettingKey.WIFI_BONDING_POLICY, policy);
			wifiPolicyPref.setSummary(moboSharedPrefs.getStringValue(SettingKey.WIFI_BONDING_POLICY));
		} catch (NotFoundException e) {
			if (fromUser) {
				String unsupportedPolicyMsg = String.format(
						LocalizedTextConfig.get(CustomizableStrings.bondSettingUsupportedPolicy.name()), policy);
				app.foreground.UiHelper.showToast(getActivity(), unsupportedPolicyMsg, Toast.LENGTH_LONG);
			}
		}
	}

	@Override
	public app.settings.Feature getFeatureType() {
		return app.settings.Feature.BOND;
	}

	@Override
	public int getPreferencesResource() {
		return PreferenceResources.settings_bond;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppSubcomponent subcomponent = (AppSubcomponent) MelvinorContextHolder.INSTANCE.requireContext(
				getActivity().getApplicationContext()).getComponent();
		// The Bond fields are injected after super.onCreate has injected the base fields and
		// loaded the XML.
		subcomponent.inject(this);
	}

	@Override
	public boolean isFeatureOn() {
		return featureManager.isBondActive();
	}

	@Override
	public void saveFeatureState(boolean isOn) {
		// Passes a null filter along with the new state.
		featureManager.setBondEnabledWithFilter(isOn, null);
	}

	private List<String> locationPermissions() {
		// Double-brace initialization creates an anonymous ArrayList subclass that holds only
		// ACCESS_FINE_LOCATION.
		return new ArrayList<String>() {{
			add(android.Manifest.permission.ACCESS_FINE_LOCATION);
		}};
	}

	@Override
	public void onFeatureStateChanged(boolean isOn) {
	}

	public void checkPromptForLocation() {
		LOG.warn("checkPromptForLocation() called");
		// getActivity() returns null while the fragment is not attached, and then nothing is
		// prompted.
		Activity activity = getActivity();
		if (activity == null) {
			LOG.error("checkPromptForLocation() Activity is null");
			return;
		}

		UIHelper.hideKeyboard(activity);

		// No prompt when the strategy from PermissionModule already reports fine location as
		// granted.
		if (PermissionModule.INSTANCE.getFactory().createStrategy(activity,
				moboSharedPrefs).isPermissionGranted(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
			return;
		}

		// The requested list passes through filterPromptablePermissions, and a prompt is tried
		// only when something is left. The boolean from promptPermissions decides which log line
		// is written.
		List<String> filteredPermissions = PermissionUtils.filterPromptablePermissions(
				PermissionUtils.collectPermissions(() -> locationPermissions()),
				moboSharedPrefs, getActivity());

		if (!filteredPermissions.isEmpty() && PermissionUtils.promptPermissions(activity, filteredPermissions,
				moboSharedPrefs, permResultHandlerFactory)) {
			LOG.warn("checkPromptForLocation() Prompting for permissions {}",
					Arrays.toString(filteredPermissions.toArray(new String[] {})));
		} else {
			LOG.debug("checkPromptForLocation() Not prompting for location permission");
		}
	}
}
