/*
 * Runs an abstract screen that turns the bonding feature on and off and shows its counters:
 * sessions boosted, performance increase and data boosted by cellular. onCreate reads the feature
 * config before the base class runs, then injects pathManager and binds the counter views.
 * onResume starts a fresh MonthlyStatsTask and refreshes the toggle and counters at once. When the
 * task finishes, its onPostExecute refreshes two of those counters again. A toggle press goes
 * through onButtonStateChanged, which hands featureManager a validator from makeLanriLixValidator;
 * that validator answers false, after showing a dialog, to an enable request while the connection
 * manager is not idle.
 */
package com.velledex.cacheengine.app.lanrilix;

import androidx.appcompat.app.AlertDialog;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import com.velledex.cacheengine.UIHelper;
import com.velledex.cacheengine.app.SimpleBaseActivity;
import com.velledex.common.config.FeatureUIConfig;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.MoboConfigInstance;

import app.inject.AppSubcomponent;
import app.inject.MelvinorContextHolder;
import app.inject.FeatureManager;
import app.api.CacheManager;
import app.net.connection.ConnectionManager;
import core.platform.res.Drawables;
import core.platform.res.Ids;
import core.platform.res.Layouts;
import app.billing.prefs.DaoRegistry;
import app.billing.prefs.SettingsDaoProvider;
import app.store.api.StoreManager;
import platform.compat.ApiLevels;
import app.settings.Converter2;
import app.settings.SettingsStore2;

import java.util.Locale;

import javax.inject.Inject;

import org.slf4j.Logger;

public abstract class SimpleLanriLixActivity extends SimpleBaseActivity {
    /**
     * Null until onCreate assigns it, so getBaseTitle and getFeatureUIConfig depend on that
     * assignment having run.
     */
    private FeatureUIConfig.LanriLixFeatureUIConfig featureUIConfig;

	/**
	 * Bound in onCreate. percentageIncrease shows the formatted increase, while mbBoosted and
	 * mbBoostedUnits hold the number and the unit split from the boosted-bytes text.
	 */
	public TextView percentageIncrease;
	public TextView mbBoosted;
	public TextView mbBoostedUnits;
	/**
	 * A new task is created on each onResume and executed once.
	 */
	private MonthlyStatsTask monthlyStatsTask;

	/**
	 * Filled by injectLanriLixActivity in onCreate and passed to the validator as the connection
	 * manager whose idle state it checks.
	 */
	@Inject
	public ConnectionManager pathManager;

	// Make a function that validates a request to enable Wi-Fi Boost
	public static Converter2<Boolean, Boolean> makeLanriLixValidator(final ConnectionManager connectionManager,
															  final Activity activity, final FeatureManager featureManager) {
		// Returns its input unchanged except in one case: a true request while the connection
		// manager is not idle gives false. For example, func(true) while not idle shows the dialog
		// and returns false, and func(false) returns false with no dialog.
		return new Converter2<Boolean, Boolean>() {
			@Override
			public Boolean func(Boolean enableBond) {
				if (enableBond && !connectionManager.isIdle()) {
					// Tell the user
					AlertDialog.Builder a1 = new AlertDialog.Builder(activity);
					// The message template receives two arguments in order: the version name for
					// Lollipop, then the version name of the running SDK.
					String msg = String.format(LocalizedTextConfig.get(
							LocalizedTextConfig.CustomizableStrings.bondUnsupportedMessage.name()),
							ApiLevels.versionName(Build.VERSION_CODES.LOLLIPOP),
							ApiLevels.versionName(Build.VERSION.SDK_INT));
					a1.setTitle(LocalizedTextConfig.get(
							LocalizedTextConfig.CustomizableStrings.bondUnsupportedTitle.name()));
					// The dialog is not cancelable, so it closes only through the OK button, whose
					// handler turns the feature off.
					a1.setCancelable(false);
					a1.setMessage(msg);
					a1.setPositiveButton(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.promptButtonOK.name()),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface di, int i) {
									// Turns the feature off, passing a null filter instead of a
									// new validator.
									featureManager.setBondEnabledWithFilter(false, null);
								}
							});
					a1.show();
					return false;
				}
				return enableBond;
			}
		};
	}

	/**
	 * Update the sessions boosted count
	 */
	private void updateBoostedSessionCount() {
			// Called from onResume and again from MonthlyStatsTask.onPostExecute, so the count is
			// refreshed once the stats task has finished.
			firstIconTextLarge.setText(
					String.valueOf(UIHelper.getTotalWifiSessionsAccelerated(false)));
	}

	private void updateMBBoosted() {
		// Expects a space between number and unit: "12.5 MB" gives mbBoosted "12.5" and
		// mbBoostedUnits "MB", and any words after the unit are dropped.
		String mbBoostedText = UIHelper.formatBoostedBytesLastPeriod(getDataUnits());
		String[] parts = mbBoostedText.split(" ");
		String number = parts[0];
		String units = parts[1];
		mbBoosted.setText(number);
		mbBoostedUnits.setText(units);
	}

	/**
	 * Update the performance increase
	 */
	private void updatePerformanceIncrease() {
		// Formats with one decimal and a literal percent sign in the default locale, so 12.345
		// becomes "12.3%", or "12,3%" in locales that use a comma decimal.
		String text = String.format(Locale.getDefault(), "%.1f%%", UIHelper.getBoostedPerformanceIncrease());
		percentageIncrease.setText(text);
	}

	/**
	 * Check if Wifi Boost is enabled and update on/off toggle
	 */
	private void updateLanriLixEnabled() {
		// The toggle follows the state featureManager reports after a change, not the value the
		// user just chose.
		if (featureManager.isBondActive()) {
			setOnOffButtonOn();
		} else {
			setOnOffButtonOff();
		}
	}

	@Override
    public String getBaseTitle() {
        return featureUIConfig.getFeatureTitle();
    }

	@Override
    public int getContentView() {
        return Layouts.simple_wifi_boost_activity;
    }

    @Override
	public FeatureUIConfig.BaseFeatureUIConfig getFeatureUIConfig() {
		return featureUIConfig;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only for request code 456 and on API 23 or later, where Settings.canDrawOverlays
		// exists. The overlays are shown only once that permission is granted.
		if (requestCode == 456 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (Settings.canDrawOverlays(this)) {
				uiHelper.showDeveloperOverlayIfEnabled();
				uiHelper.showBandwidthOverlayIfEnabled();
			}
		}
	}

	/**
	 * Button Click Implementation
	 */
	@Override
	public void onButtonStateChanged(boolean isOn) {
		// A fresh validator is built on each press, bound to this activity so it can show its
		// dialog.
		featureManager.setBondEnabledWithFilter(isOn, makeLanriLixValidator(pathManager, this, featureManager));
		updateLanriLixEnabled();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the field is already set if the base class's onCreate
		// calls getBaseTitle or getFeatureUIConfig.
		this.featureUIConfig = MoboConfigInstance.get().getGlobal().getFeatureUI().getLanriLixFeatureUI();

        super.onCreate(savedInstanceState);

        // Injection runs after super.onCreate, and pathManager stays null until this line.
        AppSubcomponent component = (AppSubcomponent) MelvinorContextHolder.INSTANCE.requireContext(getApplicationContext()).getComponent();
        component.injectLanriLixActivity(this);

		// Initialize first icon
		firstIcon.setImageResource(Drawables.secure_wifi_wifi);
		firstIconTextSmall.setText(
				LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.bondSessionsBoostedShort.name()));

		percentageIncrease = (TextView) findViewById(Ids.simple_lanrilix_activity_performance_percentage);
		TextView txtBoostedByCellular = (TextView) findViewById(Ids.txt_boosted_by_cellular);
		txtBoostedByCellular.setText(LocalizedTextConfig.get(
				LocalizedTextConfig.CustomizableStrings.bondBoostedByCellular.name()));

		mbBoosted = (TextView) findViewById(Ids.simple_lanrilix_activity_mb);
		mbBoostedUnits = (TextView) findViewById(Ids.simple_lanrilix_bytes_mb);
	}

	@Override
	public void onResume() {
		super.onResume();
		// LOGGER, moboSharedPrefs and the data source fields are inherited and passed straight to
		// the base StatsUpdateTask.
		monthlyStatsTask = new MonthlyStatsTask(this, LOGGER, moboSharedPrefs, dataUsageDataSourceFactory,
                objectStoreManager, domainBlacklistDataSourceFactory, cacheUsage);
		monthlyStatsTask.execute();

		// Views are filled now with current values, before the task finishes.
		updateLanriLixEnabled();
		updateBoostedSessionCount();
		updatePerformanceIncrease();
		updateMBBoosted();
		uiHelper.requestOverlayPermission(this);
	}

	/**
	 * Inner rather than static, so onPostExecute can call the enclosing activity's update methods.
	 */
	public class MonthlyStatsTask extends UIHelper.StatsUpdateTask {
        public MonthlyStatsTask(Context ctx, Logger logger,
                         SettingsStore2 settings,
                         DaoRegistry daoFactory,
                         StoreManager objectStoreManager,
                         SettingsDaoProvider domainBlacklistDataSourceFactory,
		                 CacheManager cacheUsage) {
			super(ctx, logger, settings, daoFactory, objectStoreManager,
					domainBlacklistDataSourceFactory, false, false, cacheUsage);
		}

		/**
		 * Refreshes only the session count and the increase; the boosted-bytes counter is updated
		 * only in onResume.
		 */
		@Override
		public void onPostExecute(String s) {
			// Update wifi boost counters
			updateBoostedSessionCount();
			updatePerformanceIncrease();
		}
	}
}
