/*
 * Builds the settings screen for the ENCRYPT feature. It fills a switch for the AUTO_SECURE_WIFIS
 * key and a list for the DCP_SERVER_REGION key from stored values and localized text. It reads and
 * saves the feature's on/off state through featureManager's secure calls. The overrides give the
 * base fragment its feature type, preference resource and state hooks. featureManager and
 * moboSharedPrefs come from the app component that onCreate injects.
 */
package app.settings.security;

import android.app.Fragment;
import android.os.Bundle;

import com.velledex.cacheengine.preference.BrandedListPreference;
import com.velledex.cacheengine.preference.BrandedSwitchPreference;
import com.velledex.common.config.LocalizedTextConfig;

import app.inject.MelvinorContextHolder;
import app.inject.AppSubcomponent;
import app.resources.PreferenceResources;
import app.settings.Feature;
import app.settings.SettingKey;

public class SecureSettingsFragment extends BaseFeatureSettingsFragment {

    /**
     * Plain factory: the fragment takes no arguments, so no Bundle is set.
     */
    public static Fragment newInstance() {
        return new SecureSettingsFragment();
    }

    @Override
    public void addPreferences() {
        super.addPreferences();

        SettingKey hsPreferencesKey = SettingKey.AUTO_SECURE_WIFIS;
        // The cast assumes the entry under this key is a BrandedSwitchPreference. Any other type
        // throws ClassCastException, and a missing entry yields null.
        BrandedSwitchPreference hsPreference = (BrandedSwitchPreference) findPreference(hsPreferencesKey.getKey());


        SettingKey dcpRegionPreferenceKey = SettingKey.DCP_SERVER_REGION;
        BrandedListPreference dcpRegionPreference = (BrandedListPreference) findPreference(dcpRegionPreferenceKey.getKey());

        setLocalizedTitle(hsPreference, LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.secureSettingTitleAutoSecure.name()));
        setLocalizedTitle(dcpRegionPreference, LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.secureSettingTitleServerRegion.name()));
        // The switch starts from the stored boolean and gets separate localized texts for its on
        // and off states.
        setupSwitchPreference(hsPreference, moboSharedPrefs.getBooleanValue(hsPreferencesKey),
                LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.secureSettingTitleAutoSecureOn.name()),
                LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.secureSettingTitleAutoSecureOff.name()));
        // The list starts from the stored string and offers the nondev region values and names
        // read from localized config.
        setupListPreference(dcpRegionPreference, moboSharedPrefs.getStringValue(dcpRegionPreferenceKey),
                LocalizedTextConfig.getArray(LocalizedTextConfig.CustomizableStrings.serverRegionValuesNondev.name()),
                LocalizedTextConfig.getArray(LocalizedTextConfig.CustomizableStrings.serverRegionNamesNondev.name()));
    }

    @Override
    public Feature getFeatureType() {
        return Feature.ENCRYPT;
    }

    @Override
    public int getPreferencesResource() {
        return PreferenceResources.settings_secure;
    }

    @Override
    public boolean isFeatureOn() {
        // Live state comes from featureManager, not from the stored preferences read in
        // addPreferences.
        return featureManager.isSecureActive();
    }

    @Override
    public void saveFeatureState(boolean isOn) {
        featureManager.setSecureEnabled(isOn);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // featureManager and moboSharedPrefs are injected only after super.onCreate, so nothing that
        // reads them may run before this line.
        super.onCreate(savedInstanceState);

         ((AppSubcomponent) MelvinorContextHolder.INSTANCE.requireContext(getActivity().getApplicationContext()).getComponent()).injectSecureSettings(this);

    }

    @Override
    public void onFeatureStateChanged(boolean isOn) {

    }
}
