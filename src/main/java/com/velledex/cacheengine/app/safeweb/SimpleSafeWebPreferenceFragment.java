/*
 * Builds the Safe Web settings list: a read-only protection-level view of the selected blacklist
 * categories, a DNS level chooser, and an internet-security entry that ends up hidden.
 * onCreatePreferences injects the settings store, loads the preference XML into the app's named
 * preferences file, then configures or removes each entry according to the feature UI config and
 * the stored DNS method. User changes flow through change listeners that write BLACKLIST_LEVEL or
 * DNS_SAFE_DNS_LEVEL to SettingsStore2 and refresh the matching summary. onResume restyles the
 * list and rebuilds the blacklist summary, which relies on onCreatePreferences having assigned
 * protectionLevelPreference first.
 */
package com.velledex.cacheengine.app.safeweb;

import android.os.Bundle;
import androidx.preference.PreferenceManager;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.preference.PreferenceFragmentCompat;

import com.velledex.cacheengine.preference.ReadOnlyMultiSelectListPreference;
import com.velledex.common.config.BlacklistConfig;
import com.velledex.common.config.DnsConfig;
import com.velledex.common.config.DnsProtocolConfig;
import com.velledex.common.config.FeatureUIConfig;
import com.velledex.common.config.GlobalConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.codec.JsonParser;
import app.inject.AppBootstrap;
import app.inject.MelvinorContextHolder;
import app.inject.AppSubcomponent;
import app.ui.theme.DividerItemDecoration;
import app.resources.PreferenceResources;
import app.resources.StringResources;
import app.settings.Asserts;
import app.settings.SettingKey;
import app.settings.SettingsStore2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import org.slf4j.Logger;

public class SimpleSafeWebPreferenceFragment extends PreferenceFragmentCompat {

    public final static Logger LOGGER = MoboLogger.INSTANCE.getLogger(SimpleSafeWebPreferenceFragment.class.getSimpleName());

    @Inject
    public SettingsStore2 preferences;
    @Inject
    public JsonParser configStore;
    /**
     * Both config fields are filled on first use by the getters below, so read them through those
     * getters unless a getter has already run.
     */
    public GlobalConfig globalConfig;
    public FeatureUIConfig.SafeWebFeatureUIConfig safeWebFeatureUIConfig;

    public ListPreference dnsLevelPreference;
    public ReadOnlyMultiSelectListPreference protectionLevelPreference;
    public ReadOnlyMultiSelectListPreference internetSecurityPreference;
    private DividerItemDecoration dividerDecoration;


    @Override
    public void onResume() {
        super.onResume();
        RecyclerView recyclerView = getListView();
        // The layout manager and decoration are set here, after super.onResume, so that they apply to
        // the list the base class built.
        if (dividerDecoration != null) {
            recyclerView.removeItemDecoration(dividerDecoration);
        }
        dividerDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(dividerDecoration);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());

        // protectionLevelPreference is assigned in onCreatePreferences, which must have run before this point.
        Set<String> blacklistSet = protectionLevelPreference.getValues();
        updateBlacklistSummary(blacklistSet);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        AppSubcomponent sc = (AppSubcomponent)MelvinorContextHolder.INSTANCE.requireContext(getActivity().getApplicationContext()).getComponent();
        // Injection must come first, because preferences is used further down to read the DNS
        // method and later to store changes.
        sc.injectSimpleSafeWebPreferenceFragment(this);
        // Use the app's preferences file and fill in its default values.
        if (AppBootstrap.prefsName != null) {
            getPreferenceManager().setSharedPreferencesName(AppBootstrap.prefsName);
            PreferenceManager.setDefaultValues(getActivity(), AppBootstrap.prefsName, 0, PreferenceResources.simple_safe_web_preference_fragment, true);
        }
        addPreferencesFromResource(PreferenceResources.simple_safe_web_preference_fragment);

        // Get internet security (just for information).
        internetSecurityPreference = (ReadOnlyMultiSelectListPreference) findPreference("safe_web_internet_security_ui");
        // The title is set even though this entry is hidden at the end of the method.
        internetSecurityPreference.setTitleText(getSafeWebFeatureUIConfig().getInternetSecurityLabel());

        // Get protection level. Present selected blacklists. Save on change.
        protectionLevelPreference = (ReadOnlyMultiSelectListPreference) findPreference("safe_web_protection_level_ui");
        // When the setting is hidden, the preference is removed, but the field still holds it, so
        // onResume can still read its values and build a summary.
        if(getSafeWebFeatureUIConfig().isHideSettingProtectionLevel()) {
            getPreferenceScreen().removePreference(protectionLevelPreference);
        }else {
            protectionLevelPreference.setTitleText(getSafeWebFeatureUIConfig().getProtectionLevelLabel());
            protectionLevelPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Values that are not a Set are ignored but still accepted, since the listener
                    // returns true in every case.
                    if (newValue instanceof Set) {
                        Set<String> stringSet = (Set<String>) newValue;
                        updateBlacklistSummary(stringSet);
                        saveBlacklistLevel(stringSet);
                    }
                    return true;
                }
            });
        }

        // Set DNS Level
        dnsLevelPreference = (ListPreference) findPreference("dns_level_id");
        String dnsMethod = preferences.getStringValue(SettingKey.DNS_METHOD);
        // The DNS level applies only when the DNS method is explicit. Otherwise the entry is
        // removed from the screen and an error is logged.
        if (!DnsConfig.DnsMethods.EXPLICIT.matches(dnsMethod)) {
            LOGGER.error("SimpleSafeWebPreferenceFragment.onCreatePreferences() dns method is not explicit");
            getPreferenceManager().getPreferenceScreen().removePreference(dnsLevelPreference);
        } else {
            Map<String, DnsProtocolConfig> safeDnsList = getGlobalConfig().getDns().getExplicit();

            // entries and entryValues are parallel arrays indexed by position in safeDnsKeyList.
            // For keys [a, b], entryValues is [a, b] and entries holds each config's display name
            // and description, wrapped in newlines so each option shows as a padded multi-line
            // item.
            String[] entries = new String[safeDnsList.size()];
            String[] entryValues = new String[entries.length];
            List<String> safeDnsKeyList = new ArrayList<>(safeDnsList.keySet());
            for (int i = 0; i < safeDnsKeyList.size(); i++) {
                DnsProtocolConfig dnsProtocolConfig = safeDnsList.get(safeDnsKeyList.get(i));
                entryValues[i] = safeDnsKeyList.get(i);
                entries[i] = "\n" + dnsProtocolConfig.getDisplayName() + "\n" + dnsProtocolConfig.getDescription() + "\n";
            }

            // The field is used directly here; it is non-null only because
            // getSafeWebFeatureUIConfig was already called earlier in this method.
            dnsLevelPreference.setTitle(safeWebFeatureUIConfig.getProtectionLevelLabel());
            dnsLevelPreference.setDialogTitle(safeWebFeatureUIConfig.getProtectionLevelLabel());
            dnsLevelPreference.setEntries(entries);
            dnsLevelPreference.setEntryValues(entryValues);
            updateDnsLevelSummary();


            dnsLevelPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object value) {
                    String settingValue = String.valueOf(value);
                    // The new key is stored first so that updateDnsLevelSummary, which reads back
                    // from the store, shows the new choice.
                    preferences.setStringValue(SettingKey.DNS_SAFE_DNS_LEVEL, settingValue);

                    updateDnsLevelSummary();

                    return true;
                }
            });
        } // end of else

        // Hidden in every case, after its title was set earlier in this method.
        internetSecurityPreference.setVisible(false);
    }

    public final void saveBlacklistLevel(Set<String> blackList) {
        // An empty selection stores CATEGORY_NONE's value; otherwise getEnabledCategories turns
        // the selected names into a single int.
        int value = (blackList.isEmpty() ? BlacklistConfig.BlacklistCategories.CATEGORY_NONE.getValue() : BlacklistConfig.BlacklistCategories.getEnabledCategories(blackList));
        preferences.setIntValue(SettingKey.BLACKLIST_LEVEL, value);
    }

    /**
     * The config is loaded lazily and cached, so onCreatePreferences can use it even before any field has been set.
     */
    public GlobalConfig getGlobalConfig() {
        if (globalConfig == null) {
            globalConfig = MoboConfigInstance.get().getGlobal();
        }
        return globalConfig;
    }

    public FeatureUIConfig.SafeWebFeatureUIConfig getSafeWebFeatureUIConfig() {
        if (safeWebFeatureUIConfig == null) {
            safeWebFeatureUIConfig = getGlobalConfig().getFeatureUI().getSafeWebFeatureUI();
        }
        return safeWebFeatureUIConfig;
    }

    public final void updateDnsLevelSummary() {
        // The value and the default are both taken from the store, so the list's checked item
        // matches the saved level.
        String dnsLevel = preferences.getStringValue(SettingKey.DNS_SAFE_DNS_LEVEL);
        dnsLevelPreference.setDefaultValue(dnsLevel);
        dnsLevelPreference.setValue(dnsLevel);
        try {
            DnsProtocolConfig safeDns = getGlobalConfig().getDns().getEnabledConfig(dnsLevel);
            // Falls back to the raw key when the config has no display name.
            dnsLevelPreference.setSummary(safeDns.getDisplayName() != null ? safeDns.getDisplayName() : dnsLevel);
        } catch (NotFoundException ex) {
            // A level not found among the enabled configs only triggers an assertion and leaves
            // the previous summary in place.
            Asserts.assertWithMessage(false, "Not possible since pref can only be set to a valid level");
        }
    }

    public void updateBlacklistSummary(Set<String> blackList) {
        StringBuilder sb = new StringBuilder();
        // Every value appends a separator, including a value that matches none of the three
        // categories.
        for (String s : blackList) {
            if (BlacklistConfig.BlacklistCategories.CATEGORY_MALWARE.isEqual(s)) {
                sb.append(getResources().getString(StringResources.malware_category));
            } else if (BlacklistConfig.BlacklistCategories.CATEGORY_PHISHING.isEqual(s)) {
                sb.append(getResources().getString(StringResources.phishing_category));
            } else if (BlacklistConfig.BlacklistCategories.CATEGORY_PORN.isEqual(s)) {
                sb.append(getResources().getString(StringResources.porn_category));
            }
            sb.append(", ");
        }

        // An empty set shows the none label. Otherwise the trailing ", " is cut, so {malware,
        // phishing} builds "<malware>, <phishing>, " and ends as "<malware>, <phishing>", in set
        // iteration order.
        if (sb.length() == 0) {
            sb.append(getResources().getString(StringResources.none_category));
        } else {
            sb.delete(sb.length() - 2, sb.length());
        }
        protectionLevelPreference.setSummary(sb.toString());
    }
}
