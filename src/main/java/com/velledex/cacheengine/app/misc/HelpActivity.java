/*
 * Builds a help and account menu from a preference XML resource and runtime configuration, and
 * rebuilds it each time the screen resumes. onCreate injects the store, problem-report, settings
 * and host-resolving collaborators, and refreshPreferences reads them, so injection has to happen
 * first. refreshPreferences looks up each entry by key, applies localized titles and link intents,
 * and hides entries the menu config turns off. It also picks a subscribe, resubscribe or
 * unsubscribe action from license state and wires a tap counter that unlocks developer options.
 * The static on...Clicked and devTapCount helpers just forward to instance members for the
 * anonymous click listeners.
 */
package com.velledex.cacheengine.app.misc;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.view.MenuItem;
import android.widget.Toast;

import com.velledex.cacheengine.app.main.web.WebViewActivity;
import com.velledex.common.config.BillingConfig;
import com.velledex.common.config.ExternalLinks;
import com.velledex.common.config.GlobalConfig;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.LocalizedTextConfig.CustomizableStrings;
import com.velledex.common.config.MenuConfig;
import com.velledex.common.config.MoboConfigInstance;

import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.StringUtils;
import app.vpn.control.ProblemReporterSubmitter;
import app.vpn.control.VpnBase;
import app.inject.AppSubcomponent;
import app.inject.MelvinorContextHolder;
import app.resources.PreferenceResources;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.store.api.StoreManager;
import app.activation.LicenseUtils;
import app.api.ProblemReportHost;
import app.api.ProblemReports;

import javax.inject.Inject;

@SuppressWarnings("deprecation")
public class HelpActivity extends PreferenceActivity {

	/**
	 * Key of the developer-mode preference; the same setting also holds the persisted tap count as
	 * an int.
	 */
	public static final String DEVELOPER_MODE_KEY = SettingKey.DEVELOPER_MODE.getKey();

	/**
	 * Taps counted on the developer-mode entry. It is reloaded from settings on every refresh, so
	 * taps that were not yet persisted are lost when the activity resumes.
	 */
	public int devTapCount = 0;

	/**
	 * Opens the subscriptions screen in subscribe mode without requiring a license. All three
	 * subscription launches use request code 113.
	 */
	public final void startSubscription() {
		Intent in = SubscriptionsActivity.createIntentWithoutLicense(getApplicationContext(), "subscribe", true);
		startActivityForResult(in, 113);
	}

	/**
	 * Launches the same subscribe intent as startSubscription; this is the path for the entry
	 * shown when an upgrade is available.
	 */
	public final void startSubscriptionFlow() {
		Intent subscriptionIntent = SubscriptionsActivity.createIntentWithoutLicense(getApplicationContext(), "subscribe", true);
		startActivityForResult(subscriptionIntent, 113);
	}

	/**
	 * Opens the same screen in unsubscribe mode; this is reached when paid features exist, the
	 * license is not valid and no upgrade is available.
	 */
	public final void startUnsubscription() {
		Intent subscriptionIntent = SubscriptionsActivity.createIntentWithoutLicense(getApplicationContext(), "unsubscribe", true);
		startActivityForResult(subscriptionIntent, 113);
	}

	/**
	 * Files a problem report with no user input, using the injected store, report host, submitter
	 * and settings.
	 */
	public final void sendSilentPr() {
		ProblemReports.submitReport("Menu Support silent PR", null, moboSharedPrefs, objectStoreManager, problemReportHelper, null, problemReporterSubmitter, true);
	}

	/**
	 * A null preference is ignored because findPreference returns null for keys missing from the
	 * inflated resource. Otherwise the text passes through resolveHost before it becomes the
	 * title.
	 */
	public final void setLocalizedTitle(Preference p, String localizedTextKey) {
		if (p == null) {
			return;
		}

		String localizedText = uiHelper.resolveHost(localizedTextKey);
		p.setTitle(localizedText);
	}

	/**
	 * Points the preference at the in-app web view and uses its current title as the page title,
	 * so the title must already be set and non-null when this runs.
	 */
	public void setWebLinkIntent(Preference p, String address) {
		p.setIntent(WebViewActivity.createIntent(this, address, p.getTitle().toString()));
	}

	@Inject
	public StoreManager objectStoreManager;

	@Inject
	public ProblemReportHost problemReportHelper;

	@Inject
	public ProblemReporterSubmitter problemReporterSubmitter;

	@Inject
	public VpnBase uiHelper;

	@Inject
	public SettingsStore2 moboSharedPrefs;

	/**
	 * Unlike setWebLinkIntent, this builds an ACTION_VIEW intent that Android hands to whichever
	 * app handles the URL, after resolveHost rewrites it.
	 */
	public final Intent buildLinkIntent(String url) {
		String resolvedUrl = uiHelper.resolveHost(url);

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(resolvedUrl));
		return intent;
	}

	/**
	 * Reads injected fields, so it must run after onCreate. Calling it from onResume lets config
	 * or license changes show up each time the screen returns.
	 */
	public final void refreshPreferences() {
		// The old hierarchy is cleared first because addPreferencesFromResource adds to the
		// existing screen, and repeated resumes would otherwise duplicate every entry.
		if (getPreferenceScreen() != null) {
			getPreferenceScreen().removeAll();
		}

		addPreferencesFromResource(PreferenceResources.help);

		GlobalConfig config = MoboConfigInstance.get().getGlobal();
		MenuConfig menuConfig = config.getMenuConfig();

		ExternalLinks links = config.getExternalLinks();

		PreferenceCategory support = (PreferenceCategory) findPreference("pref_cat_support");

		Preference problemReport = findPreference("pref_problem_report");

		Preference supportTitleOverride = findPreference("onlineDocumentation");

		Preference unsubscribe = findPreference("pref_un_subscribe");

		Preference faq = findPreference("pref_frequently_asked_questions");
		PreferenceCategory about = (PreferenceCategory) findPreference("pref_cat_about");
		Preference version = findPreference("pref_version");

		Preference mainWebsite = findPreference("pref_main_website");
		Preference unified = findPreference("pref_licenses");
		Preference privacyPolicy = findPreference("pref_privacy_policy");
		Preference tandc = findPreference("pref_terms");

		PreferenceCategory settingsCategory = (PreferenceCategory) findPreference("pref_settings");
		Preference appConfiguration_webpage = findPreference("pref_configure_app");
		Preference developerMode = findPreference(DEVELOPER_MODE_KEY);

		PreferenceCategory contactCategory = (PreferenceCategory) findPreference("pref_contact_melvinor");
		Preference requestMore = findPreference("pref_request_more_info");

		// Hiding contact removes both the category and the request-more entry from the root
		// screen. Otherwise the entry gets its localized title before its link, so the web view
		// picks up the new title.
		if (menuConfig.isHideContact()) {
			getPreferenceScreen().removePreference(contactCategory);
			getPreferenceScreen().removePreference(requestMore);
		} else {

			setLocalizedTitle(contactCategory, LocalizedTextConfig.get(CustomizableStrings.contactAppName.name()));
			setLocalizedTitle(requestMore, LocalizedTextConfig.get(CustomizableStrings.requestMoreInfo.name()));
			setWebLinkIntent(requestMore, config.getExternalLinks().getRequestMoreInfo());
		}

		// Titles are applied before the link intents below because setWebLinkIntent copies the
		// current title into the intent.
		setLocalizedTitle(support, LocalizedTextConfig.get(CustomizableStrings.support.name()));
		setLocalizedTitle(problemReport, LocalizedTextConfig.get(CustomizableStrings.reportProblem.name()));
		setLocalizedTitle(supportTitleOverride, LocalizedTextConfig.get(CustomizableStrings.supportTitleOverride.name()));
		setLocalizedTitle(faq, getString(StringResources.pref_faq));
		setLocalizedTitle(about, LocalizedTextConfig.get(CustomizableStrings.about.name()));
		setLocalizedTitle(version, LocalizedTextConfig.get(CustomizableStrings.versionCopyrightPatents.name()));
		setLocalizedTitle(mainWebsite, LocalizedTextConfig.get(CustomizableStrings.websiteTitleOverride.name()));
		setLocalizedTitle(unified, LocalizedTextConfig.get(CustomizableStrings.thirdPartyLicenses.name()));
		setLocalizedTitle(privacyPolicy, LocalizedTextConfig.get(CustomizableStrings.privacyPolicy.name()));
		setLocalizedTitle(tandc, LocalizedTextConfig.get(CustomizableStrings.termsOfService.name()));
		setLocalizedTitle(settingsCategory, LocalizedTextConfig.get(CustomizableStrings.settingsTitle.name()));
		setLocalizedTitle(appConfiguration_webpage, LocalizedTextConfig.get(CustomizableStrings.configureTheApp.name()));

		setWebLinkIntent(faq, links.getFaqs());
		setWebLinkIntent(privacyPolicy, links.getPrivacyPolicy());
		setWebLinkIntent(tandc, links.getTermsAndConditions());

		// The website title is the menu config override if it is non-empty, else the localized
		// string, and resolveHost is applied in either case.
		if (mainWebsite != null) {
			if (menuConfig.isHideWebsite()) {
				about.removePreference(mainWebsite);
			} else {
				String title = menuConfig.getWebsiteTitleOverride();
				if (StringUtils.isNullOrEmpty(title)) {
					title = LocalizedTextConfig.get(CustomizableStrings.websiteTitleOverride.name());
				}

				String resolvedTitle = uiHelper.resolveHost(title);
				mainWebsite.setTitle(resolvedTitle);
				setWebLinkIntent(mainWebsite, links.getWebsite());
			}
		}

		if (menuConfig.isHideReportProblem()) {
			support.removePreference(problemReport);
		}

		// Without paid features the account entry is removed. With them, a valid license shows
		// resubscribe; no valid license and no upgrade shows unsubscribe; anything else shows
		// subscribe. Each listener returns true to mark the click handled.
		if (unsubscribe != null) {
			BillingConfig billingConfig = config.getBillingConfig();

			if (LicenseUtils.hasPaidFeatures()) {

				if (LicenseUtils.isLicenseValid(moboSharedPrefs)) {

					unsubscribe.setTitle(billingConfig.getResubscribeButtonText());
					unsubscribe.setOnPreferenceClickListener(new OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							onResubscribeClicked(HelpActivity.this);
							return true;
						}
					});

				}

				else if (!LicenseUtils.isUpgradeAvailable(moboSharedPrefs)) {

					unsubscribe.setTitle(billingConfig.getUnsubscribeTitleText());
					unsubscribe.setOnPreferenceClickListener(new OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							onUnsubscribeClicked(HelpActivity.this);

							return true;
						}
					});
				}

				else {

					unsubscribe.setTitle(billingConfig.getSubscribeButtonText());
					unsubscribe.setOnPreferenceClickListener(new OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							onSubscribeClicked(HelpActivity.this);
							return true;
						}
					});
				}

			} else {

				support.removePreference(unsubscribe);
			}
		}

		// When support is hidden, its custom title, if any, moves onto the problem-report entry
		// instead.
		if (supportTitleOverride != null) {
			if (menuConfig.isHideSupport()) {
				support.removePreference(supportTitleOverride);

				if (!StringUtils.isNullOrEmpty(menuConfig.getSupportTitleOverride())) {
					problemReport.setTitle(menuConfig.getSupportTitleOverride());
				}

			} else {
				if (!StringUtils.isNullOrEmpty(menuConfig.getSupportTitleOverride())) {
					supportTitleOverride.setTitle(menuConfig.getSupportTitleOverride());
				}

				final String onlineDocumentation = links.getOnlineDocumentation();

				// Silent mode files a background report and then opens the docs in an external app
				// through buildLinkIntent. The other mode opens them in the in-app web view.
				if (menuConfig.isSupportSendSilentPr()) {
					supportTitleOverride.setOnPreferenceClickListener(new OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference arg0) {
							onSilentPrClicked(HelpActivity.this);

							startActivity(createLinkIntent(HelpActivity.this, onlineDocumentation));

							return true;
						}
					});

				} else {

					setWebLinkIntent(supportTitleOverride, onlineDocumentation);
				}
			}
		}

		// Traced from a stored 0: taps 1 to 4 are silent, and taps 5, 6 and 7 toast 3, 2 and 1
		// remaining. Tap 8 reaches 8, is bumped to 9, and 9 is stored; at 9 no branch fires again.
		// Counts below 9 are never stored, so leaving midway restarts from the stored value.
		devTapCount = moboSharedPrefs.getIntValue(SettingKey.DEVELOPER_MODE);
		if (developerMode != null) {
			developerMode.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					if (getDevTapCount(HelpActivity.this) < 8) {
						incrementDevTapCount(HelpActivity.this);
					}
					if (getDevTapCount(HelpActivity.this) > 4 && getDevTapCount(HelpActivity.this) < 8) {
						Toast.makeText(getApplicationContext(), "You are now " + (8 - getDevTapCount(HelpActivity.this)) + " away from unlocking dev options.",
								Toast.LENGTH_SHORT).show();
					}
					// Only this final step persists the count, and it stores 9 rather than 8.
					if (getDevTapCount(HelpActivity.this) == 8) {
						incrementDevTapCount(HelpActivity.this);
						moboSharedPrefs.setIntValue(SettingKey.DEVELOPER_MODE, getDevTapCount(HelpActivity.this));
					}
					return true;
				}
			});
		}
	}

	public static int getDevTapCount(HelpActivity activity) {
		return activity.devTapCount;
	}

	/**
	 * Post-increment, so this returns the old count, which the callers ignore.
	 */
	public static int incrementDevTapCount(HelpActivity activity) {
		return activity.devTapCount++;
	}

	public static Intent createLinkIntent(HelpActivity activity, String url) {
		return activity.buildLinkIntent(url);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Context context = getApplicationContext();
		// Fields marked @Inject are filled here, before onResume calls refreshPreferences, which
		// reads them.
		AppSubcomponent component = (AppSubcomponent) MelvinorContextHolder.INSTANCE.requireContext(context).getComponent();
		component.injectHelp(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		// The settings menu item is consumed with no action; other items fall through to the
		// default handling.
		if (id == ViewIds.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();

		refreshPreferences();
	}

	public static void onUnsubscribeClicked(HelpActivity activity) {
		activity.startUnsubscription();

	}

	public static void onSubscribeClicked(HelpActivity activity) {
		activity.startSubscriptionFlow();
	}

	public static void onResubscribeClicked(HelpActivity activity) {
		activity.startSubscription();
	}

	public static void onSilentPrClicked(HelpActivity activity) {
		activity.sendSilentPr();

	}
}
