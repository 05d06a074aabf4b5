package com.velledex.cacheengine.app.misc;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import javax.inject.Inject;

import app.api.CacheManager;
import app.billing.prefs.DaoRegistry;
import app.billing.prefs.SettingsDaoProvider;
import app.inject.AppSubcomponent;
import app.inject.MelvinorContextHolder;
import app.net.connection.UidResolver;
import app.settings.SettingsStore2;
import app.stats.adapter.StatsAdapter;
import app.store.api.StoreManager;

/**
 * Debug screen of the old UI front screen's menu (action_debug): the per-account statistics list.
 * Its fields are filled by app.support.DebugActivityMembersInjector.
 */
public class DebugActivity extends AppCompatActivity {
    @Inject
    public CacheManager cacheUsage;
    @Inject
    public UidResolver procReader;
    @Inject
    public SettingsStore2 moboSharedPrefs;
    @Inject
    public StoreManager objectStoreManager;
    @Inject
    public DaoRegistry dataUsageDataSourceFactory;
    @Inject
    public SettingsDaoProvider domainBlacklistDataSourceFactory;

    public StatsAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AppSubcomponent) MelvinorContextHolder.INSTANCE.requireContext(getApplicationContext()).getComponent()).injectDebug(this);
        adapter = new StatsAdapter();
        adapter.context = this;
        ListView list = new ListView(this);
        list.setAdapter(adapter);
        setContentView(list);
    }
}
