/*
 * Settings screen for the ZTNA feature. It adds no preferences beyond the base ones and ties the
 * feature's on/off state to featureManager's ZTNA calls.
 */
package app.settings.security;

import android.app.Fragment;
import android.os.Bundle;

import app.inject.MelvinorContextHolder;
import app.inject.AppSubcomponent;
import app.resources.PreferenceResources;
import app.settings.Feature;

public class ZtnaSettingsFragment extends BaseFeatureSettingsFragment {

public static Fragment newInstance() {
        return new ZtnaSettingsFragment();
    }

    @Override
    public void addPreferences() {
        super.addPreferences();

    }

    @Override
    public Feature getFeatureType() {
        return Feature.ZTNA;
    }

    @Override
    public int getPreferencesResource() {
        return PreferenceResources.settings_ztna;
    }

    @Override
    public boolean isFeatureOn() {
        // State comes from featureManager, not from a stored preference.
        return featureManager.isZtnaActive();
    }

    @Override
    public void saveFeatureState(boolean isOn) {
        featureManager.setZtnaEnabled(isOn);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection runs after super.onCreate, so featureManager stays unset until then, and
        // isFeatureOn or saveFeatureState must not be reached earlier.
        super.onCreate(savedInstanceState);
        ((AppSubcomponent) MelvinorContextHolder.INSTANCE.requireContext(getActivity().getApplicationContext()).getComponent()).injectZtnaSettings(this);
    }

    @Override
    public void onFeatureStateChanged(boolean isOn) {

    }


}
