/*
 * Base settings screen for one feature. It loads a preference XML chosen by the subclass, shows an
 * on/off switch with the key "pref_feature_enabled" when the feature is owned, and sends switch
 * changes through onToggled. Turning a running feature off asks for confirmation in a dialog: OK
 * saves the off state and calls onFeatureStateChanged(false), while Cancel or back saves the on
 * state again. Subclasses supply the feature type, its current state, how to save it and the XML
 * resource, and each subclass here calls super.addPreferences() first.
 */
package app.settings.security;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.velledex.cacheengine.app.main.settings.feature.CustomFeatureSwitchPreference;
import com.velledex.common.config.BrandingConfig;
import com.velledex.common.config.FeatureUIConfig;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.LocalizedTextConfig.CustomizableStrings;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.logging.MoboLogger;

import app.settings.SettingsStore2;
import app.inject.AppBootstrap;
import app.inject.MelvinorContextHolder;
import app.inject.AppSubcomponent;
import app.inject.FeatureManager;
import app.settings.features.ToggleListener;
import app.settings.preference.BrandedPreferenceFragment;
import app.status.StatusApi;
import app.ui.feature.secondary.FeatureSecondaryFragment;
import app.ui.theme.BrandingStyler;

import javax.inject.Inject;

import org.slf4j.Logger;

public abstract class BaseFeatureSettingsFragment extends BrandedPreferenceFragment implements ToggleListener {

	public static final Logger LOG = MoboLogger.INSTANCE.getLogger(FeatureSecondaryFragment.class.getSimpleName());

	/**
	 * Filled by BaseFeatureSettingsFragment_MembersInjector during onCreate and null until then.
	 */
	@Inject public SettingsStore2 moboSharedPrefs;
	@Inject public StatusApi uiStatusAPI;
	@Inject public FeatureManager featureManager;

	@Override
	public void onToggled(boolean isOn) {
		// Only the on-to-off change needs confirmation, meaning the feature reads on and the
		// switch now reports off. Every other case, including a toggle while the feature reads
		// off, saves the on state at once, redraws the switch and notifies the subclass.
		if (isFeatureOn() && !isOn) {
			// The message fills the format slot of the localized turn-off template with the
			// feature's display name.
			AlertDialog dialog = new AlertDialog.Builder(getActivity())
					.setTitle("")
					.setMessage(String.format(LocalizedTextConfig.get(CustomizableStrings.turnOffConfirmation.name()),
												 FeatureUIConfig.getFeatureDisplayName(getFeatureType())))
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(LocalizedTextConfig.get(CustomizableStrings.promptButtonOK.name()),
							(dialog1, whichButton) -> {
								onTurnOffConfirmed(dialog1, whichButton);
							}).setNegativeButton(LocalizedTextConfig.get(CustomizableStrings.promptButtonCancel.name()),
							(dialog1, whichButton) -> {
								onTurnOffCancelled(dialog1, whichButton);
							}).setOnCancelListener(dialog1 -> {
								// Dismissing with back or an outside tap counts as Cancel, so the
								// on state is saved again and the switch is redrawn.
								onTurnOffCancelled(dialog1, DialogInterface.BUTTON_NEGATIVE);
							}).create();
			dialog.show();
			BrandingStyler.applyDialogBranding(dialog,
					MoboConfigInstance.get().getGlobal().getBrandingConfig(),
					false, false, true);
		} else {
			saveFeatureState(true);
			updateSwitchState();
			onFeatureStateChanged(true);
		}
	}

	@Override
	public void addPreferences() {
		CustomFeatureSwitchPreference switchPref = (CustomFeatureSwitchPreference) findPreference("pref_feature_enabled");
		// An unowned feature loses the switch entirely. An owned one gets its display name as the
		// title, its current state, and this fragment as the listener that receives onToggled.
		if (!isFeatureAvailable()) {
			getPreferenceScreen().removePreference(switchPref);
		} else {
			switchPref.setTitleText(FeatureUIConfig.getFeatureDisplayName(getFeatureType()));
			updateSwitchState();
			switchPref.setCheckListener(this);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection runs before the XML is loaded. Subclasses call super first and only then
		// inject their own fields.
		AppSubcomponent subcomponent = (AppSubcomponent) MelvinorContextHolder.INSTANCE.requireContext(
				getActivity().getApplicationContext()).getComponent();
		subcomponent.injectBaseFeatureSettings(this);
		// With a configured prefs name, the preference manager uses that file, and XML defaults
		// are written only for keys that have no stored value yet. Without one, the default
		// preferences file is used.
		if (AppBootstrap.prefsName != null) {
			getPreferenceManager().setSharedPreferencesName(AppBootstrap.prefsName);
			PreferenceManager.setDefaultValues(getActivity(), AppBootstrap.prefsName, Context.MODE_PRIVATE, getPreferencesResource(), true);
		}
		addPreferencesFromResource(getPreferencesResource());
	}

	/**
	 * Ownership of getFeatureType() is decided by StatusApi, and addPreferences uses the answer to
	 * decide whether the switch appears.
	 */
	public final boolean isFeatureAvailable() {
		app.settings.Feature featureType = getFeatureType();
		
		// Check if the feature is available to the user
		return uiStatusAPI.isFeatureOwned(featureType);
	}

	// Called after the feature has been switched on or off
	public abstract void onFeatureStateChanged(boolean isOn);

	/**
	 * Redraws the switch from isFeatureOn(): its checked state, the On/Off label and the branding
	 * colors. It then copies the same boolean into the default SharedPreferences under the switch
	 * key. Every save path here calls it after saving, so the switch follows the subclass's state
	 * rather than the tap.
	 */
	public void updateSwitchState() {
		CustomFeatureSwitchPreference switchPref = (CustomFeatureSwitchPreference) findPreference("pref_feature_enabled");
		switchPref.setChecked(isFeatureOn());
		switchPref.setStatusText(LocalizedTextConfig.get(isFeatureOn() ? CustomizableStrings.settingLabelOn.name() : CustomizableStrings.settingLabelOff.name()));

		BrandingConfig brandingConfig = MoboConfigInstance.get().getGlobal().getBrandingConfig();
		// Color.parseColor accepts #RRGGBB or #AARRGGBB and throws IllegalArgumentException for
		// anything else. The divider color is passed on as the raw hex string.
		switchPref.setEnabledColor(Color.parseColor(brandingConfig.getSettingActiveColorHex()));
		switchPref.setDisabledColor(Color.parseColor(brandingConfig.getSettingInactiveColorHex()));
		switchPref.setDividerColor(brandingConfig.getForegroundLineDividerColorHex());

		// apply() commits in memory at once and writes to disk in the background.
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putBoolean("pref_feature_enabled", isFeatureOn());
		editor.apply();
	}

	/**
	 * Names the feature for the ownership check and supplies the display name used in the switch
	 * title and the dialog.
	 */
	public abstract app.settings.Feature getFeatureType();

	/**
	 * The state the switch shows, read on every redraw and to decide whether turning off needs
	 * confirmation.
	 */
	public abstract boolean isFeatureOn();

	/**
	 * Called with true when turning on or after a cancelled turn-off, and with false only after OK
	 * in the dialog.
	 */
	public abstract void saveFeatureState(boolean isOn);

	/**
	 * Saves the on state again and redraws the switch from it. onFeatureStateChanged is not
	 * called, since the feature stays on.
	 */
	private void onTurnOffCancelled(DialogInterface dialog, int whichButton) {
		saveFeatureState(true);
		updateSwitchState();
		dialog.dismiss();
	}

	/**
	 * The XML loaded in onCreate must hold a CustomFeatureSwitchPreference with the key
	 * "pref_feature_enabled", because addPreferences casts and uses it.
	 */
	public abstract int getPreferencesResource();

	/**
	 * Saving comes before the redraw so that updateSwitchState reads the new off state, and the
	 * subclass is told last.
	 */
	private void onTurnOffConfirmed(DialogInterface dialog, int whichButton) {
		saveFeatureState(false);
		updateSwitchState();
		dialog.dismiss();
		onFeatureStateChanged(false);
	}
}
