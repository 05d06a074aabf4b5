/*
 * Copies an ActualPreferences object to and from a key-value store under eight fixed setting keys:
 * three strings and five longs.
 */
package com.velledex.common.objectstore;

import app.identity.ActualPreferences;
import app.settings.KeyValueStore;
import app.settings.SettingKey;

public class PreferencesStore implements PreferencesStoreAPI {

    private KeyValueStore sharedPreferencesStore;

    public PreferencesStore(KeyValueStore sharedPreferencesStore) {
        this.sharedPreferencesStore = sharedPreferencesStore;

    }


    @Override
    public ActualPreferences load() {
        // Each field starts at the default held by a fresh ActualPreferences, and that default is
        // passed as the fallback, so keys missing from the store keep it.
        ActualPreferences preferences = new ActualPreferences();

        preferences.setMcag(sharedPreferencesStore.getString(SettingKey.OLDPREF_MCAG.getKey(), preferences.getMcag()));
        preferences.setMcog(sharedPreferencesStore.getString(SettingKey.OLDPREF_MCOG.getKey(), preferences.getMcog()));
        preferences.setMcbg(sharedPreferencesStore.getString(SettingKey.OLDPREF_MCBG.getKey(), preferences.getMcbg()));

        preferences.setAoid(sharedPreferencesStore.getLong(SettingKey.OLDPREF_AOID.getKey(), preferences.getAoid()));

        preferences.setDaysActiveCount(sharedPreferencesStore.getLong(SettingKey.OLDPREF_DAYSACTIVE_COUNT.getKey(), preferences.getDaysActiveCount()));
        preferences.setDaysActiveLastPosted(sharedPreferencesStore.getLong(SettingKey.OLDPREF_DAYSACTIVE_LASTPOSTED.getKey(), preferences.getDaysActiveLastPosted()));
        preferences.setDaysActiveUpdateDate(sharedPreferencesStore.getLong(SettingKey.OLDPREF_DAYSACTIVE_UPDATEDATE.getKey(), preferences.getDaysActiveUpdateDate()));

        preferences.setMmcLastPostTime(sharedPreferencesStore.getLong(SettingKey.OLDPREF_MMC_LASTPOSTTIME.getKey(), preferences.getMmcLastPostTime()));


        return preferences;
    }

    /**
     * Writes the same eight keys that load reads, so a save followed by a load returns the saved
     * values.
     */
    @Override
    public void save(ActualPreferences preferences) {

        sharedPreferencesStore.putString(SettingKey.OLDPREF_MCAG.getKey(), preferences.getMcag());
        sharedPreferencesStore.putString(SettingKey.OLDPREF_MCOG.getKey(), preferences.getMcog());
        sharedPreferencesStore.putString(SettingKey.OLDPREF_MCBG.getKey(), preferences.getMcbg());

        sharedPreferencesStore.putLong(SettingKey.OLDPREF_AOID.getKey(), preferences.getAoid());

        sharedPreferencesStore.putLong(SettingKey.OLDPREF_DAYSACTIVE_COUNT.getKey(), preferences.getDaysActiveCount());
        sharedPreferencesStore.putLong(SettingKey.OLDPREF_DAYSACTIVE_LASTPOSTED.getKey(), preferences.getDaysActiveLastPosted());
        sharedPreferencesStore.putLong(SettingKey.OLDPREF_DAYSACTIVE_UPDATEDATE.getKey(), preferences.getDaysActiveUpdateDate());
        sharedPreferencesStore.putLong(SettingKey.OLDPREF_MMC_LASTPOSTTIME.getKey(), preferences.getMmcLastPostTime());
    }
}
