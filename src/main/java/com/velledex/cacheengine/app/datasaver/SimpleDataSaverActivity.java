/*
 * Drives a data-saver screen that switches an optimization feature on and off, shows the monthly
 * amount saved with everyday equivalents, and keeps the cache-percentage setting's summary in step
 * with stored preferences. onCreate reads the data-doubler feature config, injects dependencies,
 * syncs the on/off button and looks up the savings views. Each onResume starts a MonthlyStatsTask
 * and also shows the savings string UIHelper already holds; the task's result later redraws the
 * same views through updateSavings. The cache summary is refreshed on resume and whenever its
 * preference key changes, using the preference fragment in this activity's layout.
 */
package com.velledex.cacheengine.app.datasaver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.velledex.cacheengine.UIHelper;
import com.velledex.cacheengine.app.SimpleBaseActivity;
import com.velledex.common.config.FeatureUIConfig;
import com.velledex.common.config.MoboConfigInstance;

import app.api.CacheManager;
import app.inject.MelvinorContextHolder;
import app.inject.AppSubcomponent;
import app.resources.DrawableIds;
import app.resources.LayoutRes;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.StringUtils;
import app.store.api.StoreManager;
import app.billing.prefs.DaoRegistry;
import app.billing.prefs.SettingsDaoProvider;

import org.slf4j.Logger;

public abstract class SimpleDataSaverActivity extends SimpleBaseActivity {
    /**
     * Read once per onCreate; it decides the title, whether tapping the screen opens another
     * activity, and whether the cache setting is shown.
     */
    private FeatureUIConfig.DataDoubleFeatureUIConfig featureUIConfig;
    public LinearLayout savingsLayout;
    public TextView savingsTextView;
    public View marginView;
    /**
     * A new instance is built and executed on every onResume.
     */
    public MonthlyStatsTask monthlyStatsTask;

    /**
     * Activity opened when the parent view is tapped; it is used only when the feature config
     * marks the screen clickable.
     */
    public abstract Class<?> getWelviZaActivity();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the config is already set if the base class calls
        // getBaseTitle or getFeatureUIConfig while it is being created.
        this.featureUIConfig =
                MoboConfigInstance.get().getGlobal().getFeatureUI().getDataDoublerFeatureUI();

        super.onCreate(savedInstanceState);
        
        // Injection runs before the button is synced below, so the injected dependencies are in
        // place first.
        AppSubcomponent component = (AppSubcomponent) MelvinorContextHolder.INSTANCE
                .requireContext(getApplicationContext()).getComponent();
        component.injectDataSaver(this);

        updateDataSavingsEnabled();

        savingsLayout = (LinearLayout) findViewById(ViewIds.simple_data_saver_activity_savings_layout);
        marginView = findViewById(ViewIds.simple_parent_activity_gray_margin);
        savingsTextView = (TextView) findViewById(ViewIds.simple_data_saver_activity_savings_textview);

        firstIcon.setImageResource(DrawableIds.data_saver_vise);

        // The tap handler is added only when the config says the screen is clickable; otherwise
        // this code attaches no click listener.
        if (this.featureUIConfig.isClickable()) {
            ViewGroup parentView = (ViewGroup) findViewById(ViewIds.simple_parent_activity_viewgroup);
            parentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View startedActivityView) {
                    Intent intent = new Intent(startedActivityView.getContext(), getWelviZaActivity());
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getContentView() {
        return LayoutRes.simple_data_saver_activity;
    }

    @Override
    public String getBaseTitle() {
        return this.featureUIConfig.getFeatureTitle();
    }

    @Override
    public void onResume() {
        super.onResume();
        monthlyStatsTask = new MonthlyStatsTask(this, LOGGER, moboSharedPrefs, dataUsageDataSourceFactory, objectStoreManager, domainBlacklistDataSourceFactory, this.cacheUsage);
        monthlyStatsTask.execute();
        updateDataSavingsEnabled();
        updateCachePercentSummary();
        // Shows the value UIHelper already has at once, so the screen is filled before the task's
        // result replaces it.
        String savings = UIHelper.getMonthlyDataSavings();
        updateSavings(savings);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        super.onSharedPreferenceChanged(sharedPreferences, key);

        // The key is compared case-insensitively, and only a cache-percentage change refreshes the
        // summary here.
        if (key.equalsIgnoreCase(SettingKey.CACHE_PERCENTAGE_NEW.getKey())) {
            updateCachePercentSummary();
        }
    }

    /**
     * Display the dynamic content of MonthlyStat in this function
     */
    public void updateSavings(String savings) {
        // Expects "<amount> <unit>", e.g. "12.5 MB": the large text gets "12.5" and the small text
        // gets the saved-unit template filled with "MB". On the early return below, every view
        // keeps its previous text and visibility.
        String[] savingsParts = savings.split(" ");
        if (savingsParts.length < 2)
            return; // Problem, momo value isn't what we think it is.

        String pData = savingsParts[0]; // amount
        String pDataUnit = savingsParts[1]; // amount size unit string

        firstIconTextLarge.setText(pData);
        firstIconTextSmall.setText(String.format(getString(StringResources.data_savings_unit_saved), pDataUnit));

        // The whole string is parsed again into one long using the display units. Each count below
        // is an integer division, so 400000 gives 8 emails (÷50000), 0 web pages (÷750000) and 0
        // videos (÷7000000).
        long savingsKb = StringUtils.parseSize(savings, getDataUnits());
        long numEmailsPerSavings = savingsKb / (50L * 1000L);
        long numWebPagesPerSavings = savingsKb / (750L * 1000L);
        long numVideosPerSavings = savingsKb / (7000L * 1000L);

        String savingsInTermsOfEquivalents = "";
        // A category is listed only from 3 upward, and each listed one adds its own new line in
        // the fixed order emails, web pages, videos.
        if (numEmailsPerSavings > 2)
            savingsInTermsOfEquivalents += "\n" + String.format(getString(StringResources.data_savings_more_emails), numEmailsPerSavings);
        if (numWebPagesPerSavings > 2)
            savingsInTermsOfEquivalents += "\n" + String.format(getString(StringResources.data_savings_more_web_pages), numWebPagesPerSavings);
        if (numVideosPerSavings > 2)
            savingsInTermsOfEquivalents += "\n" + String.format(getString(StringResources.data_savings_more_videos), numVideosPerSavings);

        // When no category qualifies, the savings panel and its gray margin are hidden together;
        // otherwise both are shown under the these_savings heading.
        if (savingsInTermsOfEquivalents.length() > 0){
            String text = getString(StringResources.these_savings) + savingsInTermsOfEquivalents;
            savingsTextView.setText(text);
            savingsLayout.setVisibility(View.VISIBLE);
            marginView.setVisibility(View.VISIBLE);
        } else {
            savingsLayout.setVisibility(View.GONE);
            marginView.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the feature's current active state onto the on/off button; it runs on create and on
     * every resume, so changes made elsewhere show up.
     */
    private void updateDataSavingsEnabled() {
        if (featureManager.isOptimizeActive()) {
            setOnOffButtonOn();
        } else {
            setOnOffButtonOff();
        }
    }

    private void updateCachePercentSummary() {
        // Returns early when the setting is hidden, because the preference fragment then removes
        // that preference and there is no summary to update.
        if (this.featureUIConfig.isHideSettingCacheUsage())
            return;

        PreferenceFragmentCompat prefFragment =
                (PreferenceFragmentCompat) getSupportFragmentManager().findFragmentById(ViewIds.simple_data_saver_preference_fragment_id);
        SettingKey cache_percentage_setting = SettingKey.CACHE_PERCENTAGE_NEW;
        ListPreference cachePercentPref =
                (ListPreference) prefFragment.findPreference(cache_percentage_setting.getKey());
        String cachePercentagePrefString = moboSharedPrefs.getStringValue(cache_percentage_setting);
        // Falls back to 50 when the stored string is not an integer; the parse failure is only
        // logged.
        int cachePercent = 50;

        try {
            cachePercent = Integer.parseInt(cachePercentagePrefString);
        } catch (Exception e) {
            LOGGER.warn("updateCachePercentSummary - couldn't parse " + cachePercentagePrefString
                    + ": " + e);
        }

        cachePercentPref.setSummary(cachePercent + "%%");
        // Also stores the parsed value as an int under a separate key, so CACHE_PERCENT follows
        // the string setting each time this runs.
        moboSharedPrefs.setIntValue(SettingKey.CACHE_PERCENT, cachePercent);
    }

    @Override
    public void onButtonStateChanged(boolean enabled) {
        // A toggle goes straight to featureManager; the button is read back from it only on create
        // and on resume.
        featureManager.setOptimizeEnabled(enabled);
    }

    @Override
    public FeatureUIConfig.BaseFeatureUIConfig getFeatureUIConfig() {
        return featureUIConfig;
    }

    //-------------------------------------------------
    // InnerClass

    public class MonthlyStatsTask extends UIHelper.StatsUpdateTask {

        public MonthlyStatsTask(Context context, Logger logger, SettingsStore2 moboSharedPrefs,
                                DaoRegistry dataUsageDataSourceFactory,
                                StoreManager objectStoreManager,
                                SettingsDaoProvider domainBlacklistDataSourceFactory,
                                CacheManager cacheUsage) {
            // Passes every dependency through unchanged and sets both boolean options of the base
            // task to false.
            super(context, logger, moboSharedPrefs, dataUsageDataSourceFactory, objectStoreManager, domainBlacklistDataSourceFactory, false, false, cacheUsage);
        }

        @Override
        public void onPostExecute(String rsp) {
            // Hands the result to updateSavings, which needs an amount and a unit separated by a
            // space.
            updateSavings(rsp);
        }
    }
    
}
