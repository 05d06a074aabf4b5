/*
 * Builds the data-saver preference list from an XML resource and adjusts two list settings,
 * optimization level and cache percentage, using the data-doubler feature config and localized
 * string arrays. onCreatePreferences injects the feature manager and settings store and, when a
 * file name is set, points the fragment at the app's named preferences file. It then either
 * removes each setting or fills in its title and choices. A level change updates the summary and
 * passes the value to the feature manager, while onResume restyles the list and redraws the level
 * summary from the manager's current level.
 */
package com.velledex.cacheengine.app.datasaver;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velledex.common.config.FeatureUIConfig;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.MoboConfigInstance;

import app.inject.AppBootstrap;
import app.inject.MelvinorContextHolder;
import app.inject.AppSubcomponent;
import app.inject.FeatureManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import app.resources.PreferenceResources;
import app.resources.StringResources;
import app.settings.SettingKey;
import app.settings.SettingsStore2;

import javax.inject.Inject;

public class SimpleDataSaversPreferenceFragment extends PreferenceFragmentCompat {
    @Inject public FeatureManager dataSaverConfig;
    @Inject public SettingsStore2 moboSharedPrefs;
    /**
     * Kept so onResume and the change listener can update its summary; it stays assigned even
     * after being removed from the screen.
     */
    public ListPreference levelPreference;
    /**
     * Remembered so the next onResume can remove it before adding a new one; without this, each
     * resume would stack another divider.
     */
    private DividerItemDecoration dividerDecoration;

    // Sets up the list's dividers, layout and animator and shows the level summary
    @Override
    public void onResume() {
        super.onResume();

        RecyclerView recyclerView = getListView();
        if (dividerDecoration != null) {
            recyclerView.removeItemDecoration(dividerDecoration);
        }
        // 1 is DividerItemDecoration.VERTICAL, which draws a line between the rows of a vertical
        // list.
        dividerDecoration = new DividerItemDecoration(getActivity(), 1);
        recyclerView.addItemDecoration(dividerDecoration);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Read again on each resume, so a level changed elsewhere shows up in the summary.
        setLevelSummary(dataSaverConfig.getDataSavingsLevel());
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Injection runs first because dataSaverConfig is read further down in this method.
        AppSubcomponent component = (AppSubcomponent) MelvinorContextHolder.INSTANCE
              .requireContext(getActivity().getApplicationContext()).getComponent();
        component.injectDataSaversPreference(this);

        // Load the preferences from an XML resource
        if (AppBootstrap.prefsName != null) {
            // With a custom file name, the fragment reads and writes that file, and the XML
            // defaults are written into it for keys that have no stored value yet, before the XML
            // is inflated.
            getPreferenceManager().setSharedPreferencesName(AppBootstrap.prefsName);
            PreferenceManager
                  .setDefaultValues(getActivity(), AppBootstrap.prefsName, Context.MODE_PRIVATE,
                        PreferenceResources.simple_data_saver_preference_fragment, true);
        }

        addPreferencesFromResource(PreferenceResources.simple_data_saver_preference_fragment);

        FeatureUIConfig.DataDoubleFeatureUIConfig featureConfig = getDataDoublerFeatureConfig();

        //setup data saver level preference
        levelPreference = (ListPreference) findPreference(dataSaverConfig.getDataSavingsLevelKey().getKey());
        // A hidden level setting is removed from the screen rather than disabled.
        if (featureConfig.isHideSettingDataSavingsLevel()) {
           getPreferenceScreen().removePreference(levelPreference);
        } else {
            levelPreference.setTitle(StringResources.pref_optimization_level);
            levelPreference.setEntries(LocalizedTextConfig.getArray(LocalizedTextConfig.CustomizableStrings.dataSavingsLevelNames.name()));
            levelPreference.setEntryValues(LocalizedTextConfig.getArray(LocalizedTextConfig.CustomizableStrings.dataSavingsLevelValues.name()));
            // The default depends on the feature state: the stored level when optimization is off,
            // otherwise the manager's optimization level value.
            levelPreference.setDefaultValue(!dataSaverConfig.isOptimizeActive() ?
                  dataSaverConfig.getDataSavingsLevel() : dataSaverConfig.getOptimizationLevelValue());

            levelPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // A non-string value is accepted without touching the summary or the manager;
                    // both paths return true, so the preference saves the new value.
                    if (!(newValue instanceof String)) {
                        return true;
                    }
                    String val = (String) newValue;
                    setLevelSummary(val);
                    dataSaverConfig.setDataSavingsLevel(val);
                    return true;
                }
            });
        }

        //setup cache percentage preference
        ListPreference cachePercentPref = (ListPreference) findPreference(SettingKey.CACHE_PERCENTAGE_NEW.getKey());
        // Follows the same hide-or-fill pattern as the level; the activity skips its summary
        // update when this setting is hidden.
        if (featureConfig.isHideSettingCacheUsage()) {
            getPreferenceScreen().removePreference(cachePercentPref);
        } else {
            cachePercentPref.setTitle(StringResources.pref_cache_title);
            cachePercentPref.setEntries(LocalizedTextConfig.getArray(LocalizedTextConfig.CustomizableStrings.cachePercentNames.name()));
            cachePercentPref.setEntryValues(LocalizedTextConfig.getArray(LocalizedTextConfig.CustomizableStrings.cachePercentValues.name()));
        }
    }

    /**
     * Read from the global config on every call rather than cached.
     */
    public final FeatureUIConfig.DataDoubleFeatureUIConfig getDataDoublerFeatureConfig() {
        return MoboConfigInstance.get().getGlobal().getFeatureUI().getDataDoublerFeatureUI();
    }

    /**
     * Maps the stored level code to a display name: "1", "3" and "7" pick names 0, 1 and 2 and
     * keep only the trimmed text before the first ':', so "Low : less data" becomes "Low". Any
     * other code gives an empty summary.
     */
    public void setLevelSummary(String dataSavingsLevelValue) {
        String levelSummary = "";
        String[] dataSavingsLevelNames = LocalizedTextConfig.getArray(LocalizedTextConfig.CustomizableStrings.dataSavingsLevelNames.name());
        switch (dataSavingsLevelValue) {
            case "1":
                levelSummary = dataSavingsLevelNames[0].substring(0, dataSavingsLevelNames[0].indexOf(':')).trim();
                break;

            case "3":
                levelSummary = dataSavingsLevelNames[1].substring(0, dataSavingsLevelNames[1].indexOf(':')).trim();
                break;

            case "7":
                levelSummary = dataSavingsLevelNames[2].substring(0, dataSavingsLevelNames[2].indexOf(':')).trim();
                break;
        }
        levelPreference.setSummary(levelSummary);
    }


}
