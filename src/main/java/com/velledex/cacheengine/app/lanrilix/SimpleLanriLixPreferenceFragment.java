/*
 * Builds the settings screen for the bonding policy, whose value lives in a SettingsStore2 under
 * SettingKey.WIFI_BONDING_POLICY. onCreatePreferences injects fields, optionally switches to a
 * named shared preferences file with defaults, and inflates the XML. It then either removes the
 * policy list or fills it from WifiBondingConfig and selects the stored policy. A change listener
 * checks each new value against the config before storing it and updating the summary. onResume
 * re-applies list styling and refreshes the summary from the store.
 */
package com.velledex.cacheengine.app.lanrilix;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.preference.PreferenceFragmentCompat;

import com.velledex.common.config.FeatureUIConfig;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.WifiBondingConfig;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.inject.AppSubcomponent;
import app.inject.MelvinorContextHolder;
import app.inject.AppBootstrap;
import app.vpn.control.VpnBase;
import androidx.recyclerview.widget.DividerItemDecoration;
import core.platform.res.XmlResources;
import app.settings.SettingKey;
import app.settings.SettingsStore2;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;

public class SimpleLanriLixPreferenceFragment extends PreferenceFragmentCompat {

	public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(SimpleLanriLixPreferenceFragment.class.getSimpleName());

	/**
	 * Settings store that reads and writes the policy under SettingKey.WIFI_BONDING_POLICY.
	 */
	@Inject
	public SettingsStore2 featureManager;
	
	/**
	 * Used only to show a toast when a chosen policy is not in the config.
	 */
	@Inject public VpnBase toastHelper;

	/**
	 * Assigned in onCreatePreferences even when the preference is later removed from the screen,
	 * so onResume can still set its summary.
	 */
	public ListPreference policyPreference;
	/**
	 * Kept so onResume can remove the previous divider before adding a new one.
	 */
	private DividerItemDecoration dividerDecoration;

	/**
	 * Provides us access to {@link FeatureUIConfig.LanriLixFeatureUIConfig}!
	 * @return LanriLixFeatureUIConfig object to provide us access to Wi-Fi Boost config
	 */
	public final FeatureUIConfig.LanriLixFeatureUIConfig getLanriLixFeatureUI() {
		return MoboConfigInstance.get()
				.getGlobal()
				.getFeatureUI()
				.getLanriLixFeatureUI();
	}

    @Override
	public void onResume() {
		super.onResume();

		// Add dividers between the items.
		final RecyclerView lv = getListView();
		// Without this removal, each resume would add one more divider decoration and the dividers
		// would stack.
		if (dividerDecoration != null) {
			lv.removeItemDecoration(dividerDecoration);
		}
		dividerDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
		lv.addItemDecoration(dividerDecoration);

		// Set some RecyclerView options.
		lv.setHasFixedSize(true);
		// A new layout manager is set on each resume, replacing the previous one.
		lv.setLayoutManager(new LinearLayoutManager(getActivity()));
		lv.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());

		// Initialize/Update policy preference value
        policyPreference.setSummary(featureManager.getStringValue(SettingKey.WIFI_BONDING_POLICY));
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        // Injection must come first, because featureManager and toastHelper are used later in this
        // method and by the listener.
        AppSubcomponent component = (AppSubcomponent) MelvinorContextHolder.INSTANCE.requireContext(getActivity().getApplicationContext()).getComponent();
        component.injectPreferenceFragment(this);

        // When a custom file name is set, the screen uses that file and the XML defaults are
        // written there. readAgain true re-reads the XML, which still fills in only keys not yet
        // set.
        if (AppBootstrap.prefsName != null) {
			getPreferenceManager().setSharedPreferencesName(AppBootstrap.prefsName);
			PreferenceManager.setDefaultValues(getActivity(),
					AppBootstrap.prefsName, 0, XmlResources.simple_wifi_boost_preference_fragment, true);
		}

		// Now inflate the actual preferences...
		addPreferencesFromResource(XmlResources.simple_wifi_boost_preference_fragment);

		// Get the policy entries and update the policy preference
		policyPreference = (ListPreference) findPreference("wifi_boost_policy_pref");
		policyPreference.setTitle(LocalizedTextConfig.get(
				LocalizedTextConfig.CustomizableStrings.bondPreferenceTitle.name()));


		// check if we should hide the policy settings preference. If so, we remove it and move on.
		// Else, it will be displayed.
		if (getLanriLixFeatureUI().isHideSettingLanriLixPolicy()) {
			// Once removed, the list gets no entries, values or listener.
			getPreferenceScreen().removePreference(policyPreference);
		} else {
			// initialize policy preference
			final WifiBondingConfig cfg = MoboConfigInstance.get().getGlobal().getWifiBonding();
			String[] titles = cfg.getPolicyDescriptionTitles();
			String[] desc = cfg.getPolicyDescriptionTexts();
			List<String> policyDesc = new ArrayList<>();
			// Assumes desc has at least as many items as titles. Title "A" with text "B" gives the
			// entry "\nA:\nB".
			for (int i = 0; i < titles.length; i++) {
				policyDesc.add("\n" + titles[i] + ":\n" + desc[i]);
			}
			String[] policyDescriptions = new String[policyDesc.size()];
			policyDesc.toArray(policyDescriptions);
			policyPreference.setEntries(policyDescriptions);
			// Entry values pair with entries by index, so names, titles and texts must line up in
			// the same order.
			policyPreference.setEntryValues(cfg.getPolicyNames());

			final String policy = featureManager.getStringValue(SettingKey.WIFI_BONDING_POLICY);

			int selectedIndex;
			try {
				// The stored policy must be one of the configured names, or creating the screen
				// fails with IllegalStateException.
				selectedIndex = cfg.getPolicyIndex(policy);
			} catch (NotFoundException e) {
				throw new IllegalStateException("Invalid policy: " + policy);
			}

			policyPreference.setValueIndex(selectedIndex);
			// Checks, stores and summarizes each newly chosen value.
			policyPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object objValue) {
					if (objValue instanceof String) {
						String newPolicy = (String) objValue;
						try {
							// Called only as a check: a name the config does not know throws
							// NotFoundException, which skips storing and shows a toast.
							MoboConfigInstance.get().getGlobal().getWifiBonding().getPolicyValues(newPolicy);
							featureManager.setStringIfChanged(
									SettingKey.WIFI_BONDING_POLICY, newPolicy);
							// The summary is read back from the store rather than taken from
							// newPolicy.
							policyPreference.setSummary(featureManager.getStringValue(
									SettingKey.WIFI_BONDING_POLICY));
							return true;
						} catch (NotFoundException e) {
							toastHelper.showToast("Unsupported policy: " + newPolicy, Toast.LENGTH_LONG);
						}
					}
					// Reached for non-String values and after the toast; returning true lets the
					// preference accept the change.
					return true;
				}
			});
		}
	}

}
