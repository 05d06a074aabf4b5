/*
 * Settings screen for the Optimize feature. Beside the inherited on/off switch, it shows a
 * data-savings level list, a maximum cache percentage list and a per-site display switch, all
 * titled and filled from LocalizedTextConfig. A new savings level goes to FeatureManager and into
 * the list's summary, and onResume redraws that summary from FeatureManager. Turning the feature
 * on or off goes to FeatureManager's optimize methods.
 */
package app.settings.security;

import android.app.Fragment;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;

import com.velledex.cacheengine.preference.BrandedListPreference;
import com.velledex.cacheengine.preference.BrandedSwitchPreference;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.LocalizedTextConfig.CustomizableStrings;

import app.settings.SettingKey;
import app.inject.MelvinorContextHolder;
import app.inject.AppSubcomponent;
import app.resources.PreferenceResources;

public class OptimizeFeatureSettingsFragment extends BaseFeatureSettingsFragment {
	public BrandedListPreference dataSavingsPref;

	public static Fragment newInstance() {
		return new OptimizeFeatureSettingsFragment();
	}

	/**
	 * Only String values are handled. The summary is updated before FeatureManager stores the
	 * level, and returning true lets the list keep the choice.
	 */
	private boolean onDataSavingsChanged(Preference preference, Object newValue) {
		if (newValue instanceof String) {
			String dataSavingsLevel = (String) newValue;
			updateDataSavingsSummary(dataSavingsLevel);
			featureManager.setDataSavingsLevel(dataSavingsLevel);
		}
		return true;
	}

	/**
	 * Levels "1", "3" and "7" map to the first three dataSavingsLevelNames entries, cut to the
	 * text before the first colon and trimmed: "Low : saves less" gives "Low". Any other level
	 * leaves an empty summary. Those three entries must contain a colon, or indexOf returns -1 and
	 * substring throws. A null level throws in the switch.
	 */
	public void updateDataSavingsSummary(String savingsLevel) {
		String[] savingsNames = LocalizedTextConfig.getArray(CustomizableStrings.dataSavingsLevelNames.name());
		String savingsValue = "";
		switch (savingsLevel) {
			case "1":
				savingsValue = savingsNames[0].substring(0, savingsNames[0].indexOf(':')).trim();
				break;
			case "3":
				savingsValue = savingsNames[1].substring(0, savingsNames[1].indexOf(':')).trim();
				break;
			case "7":
				savingsValue = savingsNames[2].substring(0, savingsNames[2].indexOf(':')).trim();
				break;
		}
		dataSavingsPref.setSummary(savingsValue);
	}

	@Override
	public void addPreferences() {
		super.addPreferences();
		// The key of the savings list comes from FeatureManager rather than from SettingKey.
		dataSavingsPref = (BrandedListPreference) findPreference(featureManager.getDataSavingsLevelKey().getKey());
		BrandedListPreference maxCachePref = (BrandedListPreference) findPreference(SettingKey.CACHE_PERCENTAGE_NEW.getKey());
		BrandedSwitchPreference showInAppPref = (BrandedSwitchPreference) findPreference(SettingKey.GUI_PER_SITE_SHOWING.getKey());

		setLocalizedTitle(dataSavingsPref, LocalizedTextConfig.get((CustomizableStrings.optimizeSettingTitleLevel.name())));
		setLocalizedTitle(maxCachePref, LocalizedTextConfig.get((CustomizableStrings.optimizeSettingTitleMaxCacheUsage.name())));
		setLocalizedTitle(showInAppPref, LocalizedTextConfig.get((CustomizableStrings.optimizeShowByDomainTitle.name())));

		dataSavingsPref.setEntries(LocalizedTextConfig.getArray((CustomizableStrings.dataSavingsLevelNames.name())));
		dataSavingsPref.setEntryValues(LocalizedTextConfig.getArray((CustomizableStrings.dataSavingsLevelValues.name())));

		maxCachePref.setEntries(LocalizedTextConfig.getArray((CustomizableStrings.cachePercentNames.name())));
		maxCachePref.setEntryValues(LocalizedTextConfig.getArray((CustomizableStrings.cachePercentValues.name())));

		setupSwitchPreference(showInAppPref,
				moboSharedPrefs.getBooleanValue(SettingKey.GUI_PER_SITE_SHOWING),
				LocalizedTextConfig.get(CustomizableStrings.statusEnabled.name()),
				LocalizedTextConfig.get(CustomizableStrings.statusDisabled.name()));

		// The default is the stored savings level while Optimize is off, and the optimization
		// level value while it is on.
		if (!featureManager.isOptimizeActive()) {
			dataSavingsPref.setDefaultValue(featureManager.getDataSavingsLevel());
		} else {
			dataSavingsPref.setDefaultValue(featureManager.getOptimizationLevelValue());
		}

		dataSavingsPref.setOnPreferenceChangeListener((preference, newValue) -> onDataSavingsChanged(preference, newValue));

		String[] cachePercentValues = LocalizedTextConfig.getArray((CustomizableStrings.cachePercentNames.name()));
		// Each percent sign becomes a space plus the localized singular word, so with the word
		// "percent", "50%" becomes "50 percent".
		String[] cachePercentLabels = new String[cachePercentValues.length];
		for (int i = 0; i < cachePercentValues.length; i++) {
			cachePercentLabels[i] = cachePercentValues[i].replaceAll("%", " " + LocalizedTextConfig.get((CustomizableStrings.percentSingular.name())));
		}

		// The relabeled names are passed along with the stored percentage and the value array,
		// with the preference looked up again by its key.
		setupListPreference((ListPreference) findPreference(SettingKey.CACHE_PERCENTAGE_NEW.getKey()),
				moboSharedPrefs.getStringValue(SettingKey.CACHE_PERCENTAGE_NEW),
				LocalizedTextConfig.getArray((CustomizableStrings.cachePercentValues.name())),
				cachePercentLabels);
	}

	@Override
	public app.settings.Feature getFeatureType() {
		return app.settings.Feature.OPTIMIZE;
	}

	@Override
	public int getPreferencesResource() {
		return PreferenceResources.settings_optimize;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppSubcomponent subcomponent = (AppSubcomponent) MelvinorContextHolder.INSTANCE.requireContext(
				getActivity().getApplicationContext()).getComponent();
		subcomponent.injectOptimizeFeatureSettings(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The summary follows the level that FeatureManager holds each time the screen resumes.
		updateDataSavingsSummary(featureManager.getDataSavingsLevel());
	}

	@Override
	public boolean isFeatureOn() {
		return featureManager.isOptimizeActive();
	}

	@Override
	public void saveFeatureState(boolean isOn) {
		featureManager.setOptimizeEnabled(isOn);
	}

	@Override
	public void onFeatureStateChanged(boolean isOn) {

	}
}
