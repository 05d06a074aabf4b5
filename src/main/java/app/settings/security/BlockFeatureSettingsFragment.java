/*
 * Settings screen for the Block feature. Beside the inherited on/off switch, it can show a
 * protection-level multi-select and a DNS level preference, each with a summary kept in line with
 * stored settings. Choosing categories rewrites the category summary, saves a combined blacklist
 * level through SettingsStore2 and refreshes the DNS summary; onResume triggers the same refresh.
 * The DNS summary is also rebuilt when the DNS preference changes or its key changes in
 * SharedPreferences. Turning the feature on or off goes to FeatureManager's block methods.
 */
package app.settings.security;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;

import com.velledex.cacheengine.preference.DnsPreference;
import com.velledex.cacheengine.preference.ReadOnlyMultiSelectListPref;
import com.velledex.common.config.BlacklistConfig;
import com.velledex.common.config.DnsConfig;
import com.velledex.common.config.DnsProtocolConfig;
import com.velledex.common.config.FeatureUIConfig;
import com.velledex.common.config.GlobalConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.exceptions.NotFoundException;

import app.settings.SettingKey;
import app.inject.MelvinorContextHolder;
import app.inject.AppSubcomponent;
import app.codec.JsonParser;
import app.resources.PreferenceResources;
import app.resources.StringResources;

import java.util.Iterator;
import java.util.Set;

import javax.inject.Inject;

public class BlockFeatureSettingsFragment extends BaseFeatureSettingsFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

	@Inject public JsonParser jsonParser;

	/**
	 * These fields are set in addPreferences and keep their objects even after the preferences are
	 * removed from the screen, so onResume can still update their summaries.
	 */
	public DnsPreference plumbProxyDnsPref;
	public GlobalConfig globalConfig;
	public FeatureUIConfig.SafeWebFeatureUIConfig safeWebUiConfig;
	public ReadOnlyMultiSelectListPref protectionLevelPref;
	public ReadOnlyMultiSelectListPref internetSecurityPref;

	/**
	 * Only Set values are handled, and returning true lets the preference keep the new value in
	 * every case.
	 */
	private boolean onProtectionLevelChanged(Preference preference, Object newValue) {
		if (newValue instanceof Set) {
			@SuppressWarnings("unchecked") Set<String> set = (Set<String>) newValue;
			updateCategorySummary(set);
			saveBlacklistLevel(set);
		}
		return true;
	}

	private boolean onDnsPreferenceChange(Preference preference, Object newValue) {
		updateDnsSummary();
		return true;
	}

	public final void updateDnsSummary() {
		DnsConfig dnsConfig = MoboConfigInstance.get().getGlobal().getDns();
		String summaryTxt;
		// With DNS_USE_SAFE_DNS off the summary reads "Disabled", whatever level is stored.
		if (!moboSharedPrefs.getBooleanValue(SettingKey.DNS_USE_SAFE_DNS)) {
			summaryTxt = "Disabled";
		} else {
            // The stored level is looked up among the enabled DNS configs. A match with a display
            // name shows that name, a match without one keeps the raw stored level, and a value
            // with no match shows "Entered manually".
            summaryTxt = moboSharedPrefs.getStringValue(SettingKey.DNS_SAFE_DNS_LEVEL);
            try {
                DnsProtocolConfig dnsProtocolConfig = dnsConfig.getEnabledConfig(summaryTxt);
                if (dnsProtocolConfig.getDisplayName() != null) {
                    summaryTxt = dnsProtocolConfig.getDisplayName();
                }
            } catch (NotFoundException e) {
                // Assume it's entered manually
                summaryTxt = "Entered manually";
            }
        }
        plumbProxyDnsPref.setSummary(summaryTxt);
	}

	/**
	 * Builds a comma-separated list of the localized malware, phishing and porn names, in the
	 * set's iteration order. A separator follows each element and the last two characters are then
	 * cut: malware plus phishing gives "M, P, " and then "M, P". An empty set shows the none
	 * label. The DNS summary is refreshed at the end too.
	 */
	public void updateCategorySummary(Set<String> categorySet) {
		StringBuilder stringBuilder = new StringBuilder();
		Iterator<String> iterator = categorySet.iterator();
		while (iterator.hasNext()) {
			String category = iterator.next();
			if (BlacklistConfig.BlacklistCategories.CATEGORY_MALWARE.isEqual(category)) {
				stringBuilder.append(getResources().getString(StringResources.malware_category));
			} else if (BlacklistConfig.BlacklistCategories.CATEGORY_PHISHING.isEqual(category)) {
				stringBuilder.append(getResources().getString(StringResources.phishing_category));
			} else if (BlacklistConfig.BlacklistCategories.CATEGORY_PORN.isEqual(category)) {
				stringBuilder.append(getResources().getString(StringResources.porn_category));
			}
			stringBuilder.append(", ");
		}
		if (stringBuilder.length() == 0) {
			stringBuilder.append(getResources().getString(StringResources.none_category));
		} else {
			stringBuilder.delete(stringBuilder.length() - 2, stringBuilder.length());
		}

		protectionLevelPref.setSummary(stringBuilder.toString());

		updateDnsSummary();
	}

	public static Fragment newInstance() {
		return new BlockFeatureSettingsFragment();
	}

	@Override
	public void addPreferences() {
		super.addPreferences();

		// The lookups below rely on the XML from getPreferencesResource() and run after super has
		// set up the feature switch.
		plumbProxyDnsPref = (DnsPreference) findPreference(SettingKey.DNS_SAFE_DNS_LEVEL.getKey());
		internetSecurityPref = (ReadOnlyMultiSelectListPref) findPreference("safe_web_internet_security_ui");
		protectionLevelPref = (ReadOnlyMultiSelectListPref) findPreference("safe_web_protection_level_ui");

		globalConfig = MoboConfigInstance.get().getGlobal();
		safeWebUiConfig = globalConfig.getFeatureUI().getSafeWebFeatureUI();

		internetSecurityPref.setTitleText(safeWebUiConfig.getInternetSecurityLabel());
		protectionLevelPref.setTitleText(safeWebUiConfig.getProtectionLevelLabel());

		// The listener is attached before the blacklist check, so it stays on the preference
		// object even when that preference is removed next.
		protectionLevelPref.setOnPreferenceChangeListener((preference, newValue) -> onProtectionLevelChanged(preference, newValue));

		if (!moboSharedPrefs.getBooleanValue(SettingKey.BLACKLIST_ENABLED)) {
			getPreferenceScreen().removePreference(protectionLevelPref);
		}

		// The internet-security entry is given a title above, yet it is always taken off the
		// screen.
		getPreferenceScreen().removePreference(internetSecurityPref);

		DnsConfig dnsConfig = MoboConfigInstance.get().getGlobal().getDns();
		// The DNS preference stays only when DNS is available and its method matches EXPLICIT, and
		// only then does it get a change listener.
		if (dnsConfig.isAvailable() && DnsConfig.DnsMethods.EXPLICIT.matches(dnsConfig.getMethod())) {
			plumbProxyDnsPref.setOnPreferenceChangeListener((preference, newValue) -> onDnsPreferenceChange(preference, newValue));
		} else {
			getPreferenceScreen().removePreference(plumbProxyDnsPref);
		}
	}

	@Override
	public app.settings.Feature getFeatureType() {
		return app.settings.Feature.BLOCK;
	}

	@Override
	public int getPreferencesResource() {
		return PreferenceResources.settings_block;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppSubcomponent subcomponent = (AppSubcomponent) MelvinorContextHolder.INSTANCE.requireContext(
				getActivity().getApplicationContext()).getComponent();
		subcomponent.injectBlockFeatureSettings(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// getValues() gives the selected categories, so both summaries are redrawn each time the
		// screen resumes.
		updateCategorySummary(protectionLevelPref.getValues());
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// The key comparison ignores case, and any other key is ignored.
		if (key.equalsIgnoreCase(SettingKey.DNS_SAFE_DNS_LEVEL.getKey())) {
			updateDnsSummary();
		}
	}

	@Override
	public boolean isFeatureOn() {
		return featureManager.isBlockActive();
	}

	@Override
	public void saveFeatureState(boolean isOn) {
		featureManager.setBlockEnabled(isOn);
	}

	/**
	 * An empty selection stores CATEGORY_NONE's value. Otherwise BlacklistCategories turns the
	 * selected names into one int, which is stored under BLACKLIST_LEVEL.
	 */
	public final void saveBlacklistLevel(Set<String> categorySet) {
		int value;
		if (categorySet.isEmpty()) {
			value = BlacklistConfig.BlacklistCategories.CATEGORY_NONE.getValue();
		} else {
			value = BlacklistConfig.BlacklistCategories.getEnabledCategories(categorySet);
		}
		moboSharedPrefs.setIntValue(SettingKey.BLACKLIST_LEVEL, value);
	}

	/**
	 * No extra work after a toggle, because the base class has already saved the state and redrawn
	 * the switch.
	 */
	@Override
	public void onFeatureStateChanged(boolean isOn) {

	}
}
