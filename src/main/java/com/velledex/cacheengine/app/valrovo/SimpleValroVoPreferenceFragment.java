/*
 * Builds the preference list for the secure Wi-Fi screen from an XML resource, storing values in
 * the app's named shared-preferences file when one is set. Each of the networks-to-secure and
 * server-region rows is either given localized titles or removed, depending on the feature config
 * and, for the first, location permission. onResume reconfigures the list view and swaps in a
 * fresh divider decoration.
 */
package com.velledex.cacheengine.app.valrovo;

import android.content.Context;
import android.os.Bundle;
import androidx.preference.PreferenceManager;

import androidx.preference.ListPreference;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.preference.PreferenceFragmentCompat;

import com.velledex.common.config.FeatureUIConfig;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.MoboConfigInstance;

import app.inject.AppBootstrap;
import app.inject.WifiUtils;
import app.ui.theme.DividerItemDecoration;
import app.resources.PreferenceResources;
import app.settings.SettingKey;

public class SimpleValroVoPreferenceFragment extends PreferenceFragmentCompat {

    private DividerItemDecoration dividerDecoration;

    @Override
    public void onResume() {
        super.onResume();
        RecyclerView recyclerView = getListView();
        // Removes the previous divider first, so repeated resumes do not stack dividers.
        if (dividerDecoration != null) {
            recyclerView.removeItemDecoration(dividerDecoration);
        }
        dividerDecoration = new DividerItemDecoration(getActivity(), RecyclerView.VERTICAL);
        recyclerView.addItemDecoration(dividerDecoration);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // With a prefs name set, values persist to that file, and XML defaults fill only keys that
        // have no value yet. Without one, the manager's default file is used and no defaults are
        // written here.
        if (AppBootstrap.prefsName != null) {
            this.getPreferenceManager().setSharedPreferencesName(AppBootstrap.prefsName);
            PreferenceManager.setDefaultValues(this.getActivity(), AppBootstrap.prefsName, Context.MODE_PRIVATE,
                    PreferenceResources.simple_secure_wifi_preference_fragment, true);
        }
        this.addPreferencesFromResource(PreferenceResources.simple_secure_wifi_preference_fragment);

        final FeatureUIConfig.ValroVoFeatureUIConfig config = getValroVoFeatureUiConfig();

        final ListPreference secureWifis = (ListPreference) this
                .findPreference(SimpleValroVoActivity.PROTECT_SECURE_WIFIS_SETTING);

        // The row stays only when config does not hide it and location permission is granted;
        // otherwise it is removed, and the activity's lookups by this key return null.
        if (!config.isHideSettingProtectSecureWifis() && WifiUtils.hasLocationPermission(getContext(), null)) {
            final String hint = LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.wifiNetworksToSecure.name());
            secureWifis.setTitle(hint);
            secureWifis.setDialogTitle(hint);
        } else {
            this.getPreferenceScreen().removePreference(secureWifis);
        }

        final ListPreference serverLoc = (ListPreference) this.findPreference(SettingKey.DCP_SERVER_REGION.getKey());
        if (!config.isHideSettingServerRegion()) {
            final String hint = LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.secureServerLocation.name());
            serverLoc.setTitle(hint);
            serverLoc.setDialogTitle(hint);
        } else {
            this.getPreferenceScreen().removePreference(serverLoc);
        }
    }

    /**
     * Reads the config again on each call rather than caching it.
     */
    public final FeatureUIConfig.ValroVoFeatureUIConfig getValroVoFeatureUiConfig() {
        return MoboConfigInstance.get().getGlobal().getFeatureUI().getValroVoFeatureUI();
    }

}
