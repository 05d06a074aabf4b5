/*
 * Holds the app's latest savings and protection statistics in static fields, and builds the
 * dialogs and view settings that show them. StatsUpdateTask runs in the background. It builds a
 * report reader through createStatsReader and fills the fields through the update and fetch
 * helpers: first for the configured reporting period and, when asked, for all time. Screens then
 * read the values through the getters, or through replacePlaceholders, which swaps %%fieldName%%
 * tokens by reflecting over this class's own fields. The two show dialog helpers both go through
 * createSecurityDialog, which wires an apply button to launch an intent and a close button to
 * dismiss.
 */
package com.velledex.cacheengine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.LocalizedTextConfig.CustomizableStrings;
import com.velledex.common.config.MoboConfigInstance;

import app.settings.BucketCounter;
import app.stats.report.SavingsReportBase;
import app.stats.report.SessionStatsLoader;
import app.settings.SettingsStore2;
import app.settings.WifiSecurityHelper;
import app.settings.StringUtils;
import app.vpn.control.VpnBase;
import app.report.DataUsageReportFactory;
import app.inject.AppBootstrap;
import app.resources.ViewIds;
import app.resources.LayoutRes;
import app.resources.StyleRes;
import app.billing.prefs.DaoRegistry;
import app.billing.prefs.SettingsDaoProvider;
import app.store.api.StoreManager;
import app.api.CacheManager;

import java.lang.reflect.Field;

import org.slf4j.Logger;

/**
 * Generic UI utility methods.
 */
public class UIHelper {

    /**
     * Every static field's name is also a placeholder key for replacePlaceholders, so renaming a
     * field changes which %%name%% token it fills. Both this field and maliciousSitesBlocked start
     * empty, while the counters start at "0" or 0 until StatsUpdateTask writes them.
     */
    public static String monthlyDataSavings       = "";

    /**
     * Already formatted with units by getWifiBytesProtectedText, so callers show these strings as
     * they are.
     */
    public static String wifiBytesProtectedAllTime   = "0";
    public static String wifiBytesProtectedLastPeriod   = "0";

    /**
     * Raw counts from the report reader, set by StatsUpdateTask and read through getAppsProtected
     * and getWebsitesProtected.
     */
    public static long appsProtectedAllTime = 0L;
    public static long websitesProtectedAllTime = 0L;
    public static long appsProtectedLastPeriod = 0L;
    public static long websitesProtectedLastPeriod = 0L;

    /**
     * Raw byte counts. replacePlaceholders formats a long field as bytes only when its name
     * contains the first unit name it is given; any other long is inserted as a plain number.
     */
    public static long boostedBytesLastPeriod = 0L;
    /**
     * A double, so replacePlaceholders always inserts it with String.valueOf and no unit
     * formatting.
     */
    public static double boostedPerformanceIncrease = 0;
    public static long totalBytesLastPeriod = 0L;
    
    public static long boostedBytesAllTime = 0L;
    public static double boostedPerformanceIncreaseAllTime = 0;
    public static long totalBytesAllTime = 0L;

    /**
     * Session counts are kept as decimal strings, written by updateWifiSessionCounts, with one
     * all-time and one last-period value for each kind.
     */
    public static String totalWifiSessionsAcceleratedAllTime   = "0";
    public static String totalWifiSessionsAcceleratedLastPeriod = "0";

    public static String protectedWifiSessionsAllTime   = "0";
    public static String protectedWifiSessionsLastPeriod = "0";

    public static String unProtectedWifiSessionsAllTime   = "0";
    public static String unProtectedWifiSessionsLastPeriod = "0";

    public static String totalWifiSessionsAllTime   = "0";
    public static String totalWifiSessionsLastPeriod = "0";

    public static String safeWebRequestsScanned = "0";
    public static String maliciousSitesBlocked  = "";

    public static boolean isBlankText(String text) {
    	return StringUtils.isBlank(text);
    }

    /**
     * Shows the dialog before returning it, so the caller gets an open dialog it can keep and
     * dismiss later. The title is the app name, and the apply button opens the system battery
     * optimization settings list.
     */
    public static AlertDialog showBatterySaverDialog(Context context){
        AlertDialog batterySaverDialog = createSecurityDialog(context,
                StyleRes.myDialog,
                LayoutRes.add_security_dialog_title,
                ViewIds.add_security_dialog_title_text,
                AppBootstrap.getAppName(context),
                LayoutRes.battery_saver_disabled_dialog,
                ViewIds.dialog_description,
                LocalizedTextConfig.get(CustomizableStrings.batterySaverReenableDetailed.name()),
                ViewIds.dialog_next_button,
                new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS),
                ViewIds.dialog_cancel_button, true);
        batterySaverDialog.show();
        return batterySaverDialog;
    }

    /**
     * Reuses the battery saver content layout with different text. The apply intent names the
     * system Settings data usage summary activity by its component, not by an action.
     */
    public static AlertDialog showDataBlockedDialog(Context context) {
        AlertDialog dataBlockedDialog = createSecurityDialog(context,
                StyleRes.myDialog,
                LayoutRes.add_security_dialog_title,
                ViewIds.add_security_dialog_title_text,
                LocalizedTextConfig.get(CustomizableStrings.dataBlockedTitle.name()),
                LayoutRes.battery_saver_disabled_dialog,
                ViewIds.dialog_description,
                LocalizedTextConfig.get(CustomizableStrings.dataBlockedDetailed.name()),
                ViewIds.dialog_next_button,
                new Intent().setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity")),
                ViewIds.dialog_cancel_button, true);
        dataBlockedDialog.show();
        return dataBlockedDialog;
    }

    /**
     * Copies saved and total bytes for the last days into the static fields. The performance
     * figure is only replaced when total bytes are non-zero: with saved 400 and total 1000 all
     * three are updated, but with total 0 boostedPerformanceIncrease keeps its earlier value. A
     * null report leaves every field unchanged.
     */
    public static void updateBoostedBytesLastPeriod(SavingsReportBase statsReader, int days, Logger log) {
    	SavingsReportBase.UsageTotals wifiBoostedBytesInfo = statsReader.getBoostedBytes(days);
    	if (wifiBoostedBytesInfo != null) {
    		boostedBytesLastPeriod = wifiBoostedBytesInfo.getSavedBytes();
    		totalBytesLastPeriod = wifiBoostedBytesInfo.getTotalBytes();
    		log.warn("DTSTAT: Boosted bytes: {} totalBytesLastPeriod: {}", boostedBytesLastPeriod, totalBytesLastPeriod);
    		if (totalBytesLastPeriod != 0) {
    			boostedPerformanceIncrease = wifiBoostedBytesInfo.getPerformanceIncrease();
        		log.warn("DTSTAT: PerformanceIncrease: {}", boostedPerformanceIncrease);
    		} else {
    			log.warn("Last period total bytes not available");
    		}
    	} else {
    		log.warn("wifiBoostedBytesInfo is null, not updating wi-fi boosted bytes info");
    	}
    }

    public static void updateBoostedBytesAllTime(SavingsReportBase statsReader, Logger log) {
    	// Passing null for the day count asks the reader for all-time totals, matching the null
    	// convention used in getWifiBytesProtectedText.
    	SavingsReportBase.UsageTotals wifiBoostedBytesInfo = statsReader.getBoostedBytes(null);
    	if (wifiBoostedBytesInfo != null) {
    		boostedBytesAllTime = wifiBoostedBytesInfo.getSavedBytes();
    		totalBytesAllTime = wifiBoostedBytesInfo.getTotalBytes();
    		log.warn("DTSTAT: All time boostedBytes: {} totalBytes: {}", boostedBytesAllTime, totalBytesAllTime);
    		if (totalBytesAllTime != 0) {
    			boostedPerformanceIncreaseAllTime = wifiBoostedBytesInfo.getPerformanceIncrease();
        		log.warn("DTSTAT: PerformanceIncreaseAllTime: {}", boostedPerformanceIncreaseAllTime);
    		} else {
    			log.warn("All time total bytes not available");
    		}
    	} else {
    		log.warn("All time wifiBoostedBytesInfo is null, not updating wi-fi boosted bytes info");
    	}
    }

    /**
     * A null days value selects the all-time fields, and any other value selects the last-period
     * fields; the same loader is called either way. The total is the sum of secured and unsecured
     * counts, so 3 secured and 2 unsecured store "3", "2" and "5".
     */
    public static void updateWifiSessionCounts(DaoRegistry settingsDao, Integer days, Logger log) {
    	final BucketCounter bucketCounter = SessionStatsLoader.loadWifiSessions(settingsDao, days, log);
        if (days != null) {
            protectedWifiSessionsLastPeriod = String.valueOf(bucketCounter.getSecuredCount());
            unProtectedWifiSessionsLastPeriod = String.valueOf(bucketCounter.getUnsecuredCount());
            totalWifiSessionsLastPeriod = String.valueOf(bucketCounter.getSecuredCount() + bucketCounter.getUnsecuredCount());

            totalWifiSessionsAcceleratedLastPeriod = String.valueOf(bucketCounter.sumOfAcceleratedCounts());

            log.warn("DTSTAT: updateWifiSessionCounts() days=" + days + "\n" +
                    "protectedWifiSessionsLastPeriod=" + protectedWifiSessionsLastPeriod + "\n" +
                    "unProtectedWifiSessionsLastPeriod = " + unProtectedWifiSessionsLastPeriod + "\n" +
                    "totalWifiSessionsLastPeriod = " + totalWifiSessionsLastPeriod + "\n" +
                    "totalWifiSessionsAcceleratedLastPeriod = " + totalWifiSessionsAcceleratedLastPeriod);

        } else {
            protectedWifiSessionsAllTime = String.valueOf(bucketCounter.getSecuredCount());
            unProtectedWifiSessionsAllTime = String.valueOf(bucketCounter.getUnsecuredCount());
            totalWifiSessionsAllTime = String.valueOf(bucketCounter.getSecuredCount() + bucketCounter.getUnsecuredCount());

            totalWifiSessionsAcceleratedAllTime = String.valueOf(bucketCounter.sumOfAcceleratedCounts());

            log.warn("DTSTAT: updateWifiSessionCounts() days=NULL" + "\n" +
                    "protectedWifiSessionsAllTime=" + protectedWifiSessionsAllTime + "\n" +
                    "unProtectedWifiSessionsAllTime = " + unProtectedWifiSessionsAllTime + "\n" +
                    "totalWifiSessionsAllTime = " + totalWifiSessionsAllTime + "\n" +
                    "totalWifiSessionsAcceleratedAllTime = " + totalWifiSessionsAcceleratedAllTime);

        }
    }


    /**
     * Delegates only to updateBoostedBytesAllTime; the other all-time figures are filled directly
     * in StatsUpdateTask.doInBackground.
     */
    public static void updateAllTimeStats(SavingsReportBase statsReader, Logger log) {
    	updateBoostedBytesAllTime(statsReader, log);
    }
    
    public static long fetchAppsProtected(SavingsReportBase statsReader, boolean isAllTime) {
        return statsReader.countAppsProtected(isAllTime);
    }

    public static long fetchWebsitesProtected(SavingsReportBase statsReader, boolean isAllTime) {
        return statsReader.countWebsitesProtected(isAllTime);
    }

    /**
     * For all time the day count is null; otherwise it is the configured maximum server quota
     * range, which may differ from the sessions reporting period used elsewhere in the task.
     */
    public static String getWifiBytesProtectedText(SavingsReportBase statsReader, boolean isAllTime, String[] unitNames) {
		Integer days = isAllTime ? null : com.velledex.common.config.MoboConfigInstance.get().getGlobal().getMaxServerQuotaRange();
		return WifiSecurityHelper.formatBytesWithUnits(statsReader.countWifiBytesProtected(days), true, unitNames);
    }

    /**
     * Builds but does not show the dialog. The description has %%APPNAME%% replaced before
     * Html.fromHtml parses it, so the app name may carry HTML. Both views are inflated without a
     * parent, because the builder attaches them. The click listeners are set after create() so
     * they can capture the final dialog and dismiss it. Each id passed in must exist in the layout
     * it is looked up in, or findViewById returns null and the cast or call fails.
     */
    public static AlertDialog createSecurityDialog(final Context context, int dialogStyle, int titleView, int titleTextView, String titleText, int contentView, int descriptionTextView, String descriptionText, int buttonApply, final Intent applyIntent, int buttonClose, boolean cancelable) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View newView = inflater.inflate(titleView, null);
        TextView tv = (TextView) newView.findViewById(titleTextView);
        tv.setText(titleText);

        View contentLayout = inflater.inflate(contentView, null);
        TextView textView = (TextView) contentLayout.findViewById(descriptionTextView);
        descriptionText = descriptionText.replace("%%APPNAME%%", AppBootstrap.getAppName(context));
        textView.setText(Html.fromHtml(descriptionText));

        final AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(context, dialogStyle))
                .setCustomTitle(newView)
                .setView(contentLayout).setCancelable(cancelable)
                .create();

        contentLayout.findViewById(buttonApply).setOnClickListener(
                new View.OnClickListener() {
                    @Override
					public void onClick(View v) {
                        // The activity is started before dismissing, so the dialog closes only
                        // once startActivity has returned without throwing.
                        context.startActivity(applyIntent);
                        dialog.dismiss();
                    }
                });

        contentLayout.findViewById(buttonClose).setOnClickListener(
                new View.OnClickListener() {
                    @Override
					public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        return dialog;
    }

    /**
     * Fills UIHelper's static fields off the main thread and returns the monthly savings text as
     * its result. Values are written to the shared statics as each step finishes, so a getter
     * called mid-run can see new last-period values next to old all-time ones.
     */
    public static class StatsUpdateTask extends AsyncTask<Object, Void, String> {
        public final Context              context;
        public final Logger               logger;
        public final SettingsStore2 provider;
        public final DaoRegistry wifiSessionsSource;
        public final StoreManager statsSource;
        public final SettingsDaoProvider    serverQuota;
        /**
         * The only two non-final fields; they can be switched between constructing the task and
         * executing it.
         */
        public       boolean              scanSafeWeb;
        public       boolean              includeAllTime;
        public final CacheManager   statsFeed;

        public StatsUpdateTask(Context context,
                               Logger log,
                               SettingsStore2 provider,
                               DaoRegistry wifiSessionsSource,
                               StoreManager statsSource,
                               SettingsDaoProvider serverQuota,
                               boolean scanSafeWeb,
                               boolean includeAllTime,
                               CacheManager statsFeed) {
            this.context = context;
            this.logger = log;
            this.provider = provider;
            this.wifiSessionsSource = wifiSessionsSource;
            this.statsSource = statsSource;
            this.serverQuota = serverQuota;
            this.scanSafeWeb = scanSafeWeb;
            this.includeAllTime = includeAllTime;
            this.statsFeed = statsFeed;
        }

        @Override
        public String doInBackground(Object... args) {
            SavingsReportBase statsReader = UIHelper.createStatsReader(context, provider, wifiSessionsSource, serverQuota, statsSource, statsFeed);
            // The same unit array is used for monthly savings and both protected-bytes texts, so
            // all share one set of unit labels.
            String[] unitNames = SavingsReportBase.UNIT_NAMES.toArray(new String[0]);
            monthlyDataSavings = statsReader.formatMonthSent(unitNames);

            // Update last period wi-fi session counts.
            int wifiSessionsReportingPeriodDays = com.velledex.common.config.MoboConfigInstance.get().getGlobal().getWifiSessionsReportingPeriodDays();
            // Last-period counts are always refreshed; all-time counts below only when
            // includeAllTime is set.
            updateWifiSessionCounts(wifiSessionsSource, wifiSessionsReportingPeriodDays, logger);

            // Update all-time wi-fi session counts.
            if (includeAllTime) {
                updateWifiSessionCounts(wifiSessionsSource, null, logger);
            }

            wifiBytesProtectedLastPeriod = UIHelper.getWifiBytesProtectedText(statsReader, false, unitNames);
            appsProtectedLastPeriod = fetchAppsProtected(statsReader, false);
            websitesProtectedLastPeriod = fetchWebsitesProtected(statsReader, false);
            if (includeAllTime) {
                wifiBytesProtectedAllTime = UIHelper.getWifiBytesProtectedText(statsReader, true, unitNames);
                appsProtectedAllTime = fetchAppsProtected(statsReader, true);
                websitesProtectedAllTime = fetchWebsitesProtected(statsReader, true);
            }

            // The blocked-site count is only refreshed when a server quota source was supplied;
            // otherwise the field keeps its previous value, which starts empty.
            if (serverQuota != null) {
                maliciousSitesBlocked = String.valueOf(statsReader.countBlocked(wifiSessionsReportingPeriodDays));
            }

            if (scanSafeWeb) {
            	// Uses the sessions reporting period, the same day count as the blocked-site
            	// figure above.
            	safeWebRequestsScanned = String.valueOf(statsReader.countRequestsScanned(wifiSessionsReportingPeriodDays)); 
            }

            // Boosted bytes come last; their all-time counterpart goes through updateAllTimeStats
            // under the same includeAllTime flag.
            updateBoostedBytesLastPeriod(statsReader, wifiSessionsReportingPeriodDays, logger);
            if (includeAllTime) {
            	updateAllTimeStats(statsReader, logger);
            }
            // Returns the same string already stored in monthlyDataSavings.
            return monthlyDataSavings;
        }
    }

	public static long getAppsProtected(boolean isAllTime) {
		return isAllTime ? appsProtectedAllTime : appsProtectedLastPeriod;
	}

	/**
	 * Uses the default formatter, unlike formatBoostedBytesLastPeriod, which takes explicit unit
	 * names.
	 */
	public static String getBoostedBytesAllTimeText() {
		return WifiSecurityHelper.formatBytes(boostedBytesAllTime);
	}

	public static String getBoostedBytesLastPeriodText() {
		return WifiSecurityHelper.formatBytes(boostedBytesLastPeriod);
	}

	/**
	 * Formats the boosted bytes of the last period with the given unit names.
	 */
	public static String formatBoostedBytesLastPeriod(String[] units) {
		return WifiSecurityHelper.formatBytesWithUnits(boostedBytesLastPeriod, true, units);
	}

	public static double getBoostedPerformanceIncrease() {
		return boostedPerformanceIncrease;
	}
	
	public static double getBoostedPerformanceIncreaseAllTime() {
		return boostedPerformanceIncreaseAllTime;
	}

	/**
	 * Not cancelable, so back presses do not close it; the caller must show it and dismiss it.
	 */
	public static Dialog createLoadingDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, StyleRes.myDialog));
        builder.setMessage(LocalizedTextConfig.get(CustomizableStrings.loading.name()));
        builder.setCancelable(false);
        return builder.create();
	}

	public static String getMaliciousSitesBlocked() {
		return maliciousSitesBlocked;
	}

	public static String getMonthlyDataSavings() {
		return monthlyDataSavings;
	}

	public static String getProtectedWifiSessions(boolean isAllTime) {
		return isAllTime ? protectedWifiSessionsAllTime : protectedWifiSessionsLastPeriod;
	}

	public static String getSafeWebRequestsScanned() {
		return safeWebRequestsScanned;
	}

	/**
	 * The cast fails with ClassCastException if the factory's getStats result is not a
	 * SavingsReportBase.
	 */
	public static SavingsReportBase createStatsReader(Context context, SettingsStore2 provider,
			DaoRegistry wifiSessionsSource, SettingsDaoProvider serverQuota,
			StoreManager statsSource, CacheManager statsFeed) {
		return (SavingsReportBase) new DataUsageReportFactory(context, provider, wifiSessionsSource, serverQuota, statsSource, statsFeed).getStats();
	}

	public static String getUnProtectedWifiSessions(boolean isAllTime) {
		return isAllTime ? unProtectedWifiSessionsAllTime : unProtectedWifiSessionsLastPeriod;
	}

	public static long getWebsitesProtected(boolean isAllTime) {
		return isAllTime ? websitesProtectedAllTime : websitesProtectedLastPeriod;
	}

	public static String getWifiBytesProtected(boolean isAllTime) {
		return isAllTime ? wifiBytesProtectedAllTime : wifiBytesProtectedLastPeriod;
	}

	public static String getTotalWifiSessionsAccelerated(boolean isAllTime) {
		return isAllTime ? totalWifiSessionsAcceleratedAllTime : totalWifiSessionsAcceleratedLastPeriod;
	}

	/**
	 * Always reports the last period, not all time.
	 */
	public static String getWifiSessionsSummary(SettingsStore2 provider) {
		return buildWifiSessionsSummary(provider, false);		
	}

	/**
	 * A global config flag picks the figure: with secure features enabled and 3 protected sessions
	 * it gives "3 " plus the localized protected label; otherwise it uses the unprotected count
	 * and label.
	 */
	public static String buildWifiSessionsSummary(SettingsStore2 provider, boolean isAllTime) {
		return MoboConfigInstance.get().getGlobal().getFeature().isSecureEnabled() ?
				getProtectedWifiSessions(isAllTime) + " "
				+ LocalizedTextConfig.get(CustomizableStrings.wifiSessionsProtected.name())
				: getUnProtectedWifiSessions(isAllTime) + " "
				+ LocalizedTextConfig.get(CustomizableStrings.wifiSessionsUnprotected.name());
	}

	/**
	 * Does nothing when the input method service is missing or inactive.
	 */
	public static void hideKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager)activity.
				getSystemService(Context.INPUT_METHOD_SERVICE);

		if (imm != null && imm.isActive()) {
			// When a view has focus, its focus is cleared before the keyboard is hidden from its
			// window; without a focused view the call is made with the token of a new, unattached
			// view.
			View currentFocus = activity.getCurrentFocus();
			if(currentFocus != null) {
				currentFocus.clearFocus();
				imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
			} else {
				imm.hideSoftInputFromWindow(new View(activity).getWindowToken(), 0);
			}
			// A second hide request is always made against the decor view's window, limited to
			// implicitly shown keyboards.
			imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(),
					InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
	}

	/**
	 * Returns null for null or empty text. Each declared field whose %%name%% token appears is
	 * read statically and its value inserted. Because field.get boxes a long as Long, a long whose
	 * name contains units[0], compared as is or lowercased, is formatted as bytes; other values
	 * use String.valueOf, so a double gives "1.5". units must have at least one entry once a long
	 * field matches.
	 */
	public static String replacePlaceholders(String displayText, String[] units) {
		if (StringUtils.isEmpty(displayText))
			return null;

		for (Field field : UIHelper.class.getDeclaredFields()) {
			if (displayText.contains("%%" + field.getName() + "%%")) {
				Object value = null;
				try {
					field.setAccessible(true);
					value = field.get(null);
					if (value instanceof Long &&
							(field.getName().contains(units[0]) ||
							field.getName().contains(units[0].toLowerCase()))) {
						long bytes = field.getLong(null);
						value = WifiSecurityHelper.formatBytesWithUnits(bytes, true, units);
					}
				} catch (IllegalAccessException e) {
					// Only the message of the access failure is kept; the original exception is
					// not attached as the cause.
					throw new IllegalStateException(e.getMessage());
				}
				String replacement = String.valueOf(value);
				displayText = displayText.replace("%%" + field.getName() + "%%", replacement);
			}
		}
		return displayText;
	}

	@SuppressLint("SetJavaScriptEnabled")
	public static void configureWebView(final WebView webView) {
		// JavaScript and DOM storage are on, file access is off and the cache is never used, so
		// every page load fetches fresh content. Zoom is enabled together with the built-in,
		// on-screen zoom controls.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setAllowFileAccess(false);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	}
}
