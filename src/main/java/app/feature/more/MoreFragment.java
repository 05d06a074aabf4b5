/*
 * Builds the More menu from a preference resource, then retitles, wires or removes each entry
 * according to global config, license state and status readiness. onCreate injects dependencies
 * and creates the product manager that addPreferences and onResume use, so it must run first.
 * Billing entries set a force-update flag before leaving the screen. onResume sees that flag,
 * reloads licenses asynchronously, clears the flag and refreshes the menu if the fragment is still
 * alive. A tap counter stored under the developer-mode key unlocks developer options after eight
 * taps and persists the value 9 once unlocked.
 */
package app.feature.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.widget.Toast;

import com.velledex.cacheengine.app.main.more.DevOptionsActivity;
import com.velledex.cacheengine.app.main.settings.SettingsActivity;
import com.velledex.cacheengine.app.misc.SendSupportRequestActivity;
import com.velledex.cacheengine.app.misc.SubscriptionsActivity;
import com.velledex.common.config.BillingConfig;
import com.velledex.common.config.ExternalLinks;
import com.velledex.common.config.GlobalConfig;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.MenuConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.ProblemReportConfig;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.activation.LicenseUtils;
import app.api.OperationStatus;
import app.api.ProblemReportHost;
import app.api.ProblemReports;
import app.billing.core.ProductManager;
import app.billing.core.ProductManagerFactory;
import app.billing.product.DeviceInfo;
import app.foreground.LoadingDialog;
import app.inject.MelvinorContextHolder;
import app.inject.AppSubcomponent;
import app.inject.CcpaRequestNotifier;
import app.mvp.base.ActivityFragment;
import app.settings.StringUtils;
import app.resources.PreferenceResources;
import app.resources.StringResources;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.WifiSecureType;
import app.settings.preference.BrandedPreferenceFragment;
import app.status.StatusApi;
import app.store.api.StoreManager;
import app.support.ProblemReportSharer;
import app.vpn.control.ProblemReporterSubmitter;
import billing.license.LicenseState;
import billing.license.ProductHolderListener;

import javax.inject.Inject;

import org.slf4j.Logger;

public class MoreFragment extends BrandedPreferenceFragment {
    /**
     * The logger is tagged with the simple class name; billing and problem-report steps log at
     * warn level.
     */
    public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(MoreFragment.class.getSimpleName());
    /**
     * This key names the developer preference entry, and the same SettingKey also stores the tap
     * count.
     */
    public static final String DEVELOPER_MODE_KEY = SettingKey.DEVELOPER_MODE.getKey();

    /**
     * This is loaded from settings in addPreferences and raised by taps. Values above 8 mean
     * developer options are unlocked, and only the value 9 is ever written back.
     */
    public int developerTapCount = 0;

    @Inject
    public SettingsStore2 moboSharedPrefs;
    @Inject public ProductManagerFactory productManagerFactory;
    @Inject public DeviceInfo clientContext;
    @Inject public StoreManager objectStoreManager;
    @Inject public ProblemReportHost problemReportHelper;
    @Inject public StatusApi uiStatusAPI;
    @Inject public ProblemReporterSubmitter problemReporterSubmitter;

    /**
     * Created in onCreate; it is shown in onResume while a license reload runs without an active
     * license.
     */
    public LoadingDialog progressHelper;
    /**
     * Created in onCreate for SECURE_WIFI. addPreferences reads stored licenses from it, and
     * onResume reloads through it.
     */
    public ProductManager productManager;
    /**
     * Set only when an asynchronous reload succeeds; a failed reload leaves the previous value in
     * place.
     */
    public LicenseState productHolder;

    /**
     * Each of these adapters returns true so the preference framework treats the click as handled.
     */
    private boolean onSubscribeClick(Preference pref) {
        onSubscribePrefClicked();
        return true;
    }

    private boolean onResubscribeClick(Preference pref) {
        onResubscribePrefClicked();
        return true;
    }

    private boolean onUnsubscribeClick(Preference pref) {
        onUnsubscribePrefClicked();
        return true;
    }

    public final void startSubscriptionsActivity(String action) {
        // Request code 101 is the one onActivityResult matches to log the subscription result.
        Intent intent = SubscriptionsActivity.createIntentWithoutLicense(getActivity(), action, true);
        startActivityForResult(intent, 101);
    }

    public final void onResubscribePrefClicked() {
        LOGGER.warn("Billing: onResubscribePrefClicked");
        startBillingFlow("resubscribe");
    }

    public final void onSubscribePrefClicked() {
        LOGGER.warn("Billing: onSubscribePrefClicked");
        startBillingFlow("subscribe");
    }

    public final void onUnsubscribePrefClicked() {
        LOGGER.warn("Billing: onUnsubscribePrefClicked");
        startBillingFlow("unsubscribe");
    }

    public final void sendSilentProblemReport() {
        ProblemReports.submitReport("Menu Support silent PR", null, moboSharedPrefs, objectStoreManager, problemReportHelper, null, problemReporterSubmitter, true);
    }

    public final void startBillingFlow(final String action) {
        // Raising this flag before leaving the screen makes the next onResume reload license
        // state.
        moboSharedPrefs.setBooleanValue(SettingKey.FORCE_UPDATE_LICENSE, true);
        // Only resubscribe checks the license first; subscribe and unsubscribe go straight to the
        // subscriptions screen.
        if ("resubscribe".equals(action)) {
            LicenseUtils.checkLicense(moboSharedPrefs, new LicenseUtils.LicenseCallback() {
                @Override
                public void onSuccess() {
                    // On a successful check, the activity class supplied by DeviceInfo is opened
                    // with the action passed as an extra.
                    Intent intent = new Intent(getActivity(), clientContext.getAlarmClass());
                    intent.putExtra("action", action);
                    startActivity(intent);
                }

                @Override
                public void onFailure() {
                    // A failed check falls back to the same subscriptions screen that the other
                    // actions use.
                    startSubscriptionsActivity(action);
                }
            });
        } else {
            startSubscriptionsActivity(action);
        }
    }

    @Override
    public void addPreferences() {
        // Remove everything before adding Customized ones
        if (getPreferenceScreen() != null) {
            // On a repeat call this drops the entries from the previous build, so the resource
            // below is not added a second time.
            getPreferenceScreen().removeAll();
        }

        // Several lookups below are used without null checks, so those keys must exist in this
        // resource.
        addPreferencesFromResource(PreferenceResources.more);
        GlobalConfig global = MoboConfigInstance.get().getGlobal();
        final MenuConfig menuConfig = global.getMenuConfig();
        final ProblemReportConfig problemReportConfig = global.getProblemReportConfig();
        final String deepLinkHostname = problemReportConfig.getDeepLinkHostname();
        final String deepLinkPathProblemReportForm = problemReportConfig.getDeepLinkPathProblemReportForm();

        // Categories are cast to PreferenceCategory so that child entries can be removed from them
        // rather than from the root screen.
        final PreferenceCategory supportCategory = (PreferenceCategory) findPreference("pref_cat_support");
        final Preference problemReportPref = findPreference("pref_problem_report");
        final Preference onlineDocsPref = findPreference("onlineDocumentation");
        final Preference uninstallPref = findPreference("pref_un_subscribe");
        final Preference faqPref = findPreference("pref_frequently_asked_questions");

        PreferenceCategory aboutCategory = (PreferenceCategory) findPreference("pref_cat_about");
        Preference versionPref = findPreference("pref_version");
        Preference mainWebCategory = findPreference("pref_main_website");
        Preference licensesPref = findPreference("pref_licenses");
        Preference privacyPolicyCategory = findPreference("pref_privacy_policy");
        Preference termsAndConditionsPref = findPreference("pref_terms");

        PreferenceCategory settingsCategory = (PreferenceCategory) findPreference("pref_settings");
        Preference configurePref = findPreference("pref_configure_app");

        Preference developerSettingsPref = findPreference(DEVELOPER_MODE_KEY);

        PreferenceCategory contactCategory = (PreferenceCategory) findPreference("pref_contact_melvinor");
        Preference requestMoreInfoPref = findPreference("pref_request_more_info");

        // Hide contact Category if needed
        if (menuConfig.isHideContact()) {
            getPreferenceScreen().removePreference(contactCategory);
            getPreferenceScreen().removePreference(requestMoreInfoPref);
        } else {
            setLocalizedTitle(contactCategory, LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.contactAppName.name()));
            setLocalizedTitle(requestMoreInfoPref, LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.requestMoreInfo.name()));
            setHelpLink(contactCategory, requestMoreInfoPref, global.getExternalLinks().getRequestMoreInfo());
        }

        setLocalizedTitle(supportCategory, LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.support.name()));
        setLocalizedTitle(problemReportPref, LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.reportProblem.name()));
        setLocalizedTitle(onlineDocsPref, LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.contactAppName.name()));
        setLocalizedTitle(aboutCategory, LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.about.name()));
        setLocalizedTitle(versionPref, LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.versionCopyrightPatents.name()));
        setLocalizedTitle(mainWebCategory, LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.websiteTitleOverride.name()));
        setLocalizedTitle(licensesPref, LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.thirdPartyLicenses.name()));
        setLocalizedTitle(privacyPolicyCategory, LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.privacyPolicy.name()));
        setLocalizedTitle(termsAndConditionsPref, LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.termsOfService.name()));
        setLocalizedTitle(settingsCategory, LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.settingsTitle.name()));
        setLocalizedTitle(configurePref, LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.configureTheApp.name()));

        BillingConfig billingConfig = global.getBillingConfig();
        // productManager comes from onCreate, so this method needs onCreate to have run. A pending
        // license here suppresses the billing entry just as having no paid features does.
        final boolean hasInvisibleLicense =
            billing.license.LicenseUtils.hasPendingLicense(productManager.getLicensesFromDatabase());
        LOGGER.warn("hasActiveInvisibleLicense: {}", hasInvisibleLicense);
        // The first matching case wins. No paid features or a pending license removes the entry.
        // Otherwise a valid license offers resubscribe. An invalid license offers unsubscribe when
        // no upgrade is available and subscribe when one is; for example, an invalid license with
        // an upgrade available reaches the last branch.
        if (!LicenseUtils.hasPaidFeatures() || hasInvisibleLicense) {
            supportCategory.removePreference(uninstallPref);
        } else if (LicenseUtils.isLicenseValid(moboSharedPrefs)) {
            setLocalizedTitle(uninstallPref, uiHelper.resolveHost(billingConfig.getResubscribeButtonText()));
            uninstallPref.setOnPreferenceClickListener(pref -> onResubscribeClick(pref));
        } else if (!LicenseUtils.isUpgradeAvailable(moboSharedPrefs)) {
            setLocalizedTitle(uninstallPref, uiHelper.resolveHost(billingConfig.getUnsubscribeTitleText()));
            uninstallPref.setOnPreferenceClickListener(pref -> onUnsubscribeClick(pref));
        } else {
            setLocalizedTitle(uninstallPref, billingConfig.getSubscribeButtonText());
            uninstallPref.setOnPreferenceClickListener(pref -> onSubscribeClick(pref));
        }

        // Contact Category
        final ExternalLinks externalLinks = global.getExternalLinks();
        setHelpLink(contactCategory, requestMoreInfoPref, externalLinks.getRequestMoreInfo());

        //About Category
        setHelpLink(aboutCategory, mainWebCategory, externalLinks.getWebsite());

        setHelpLink(aboutCategory, privacyPolicyCategory, externalLinks.getPrivacyPolicy());
        setHelpLink(aboutCategory, termsAndConditionsPref, externalLinks.getTermsAndConditions());
        setHelpLink(aboutCategory, mainWebCategory, externalLinks.getWebsite());

        // Configure App
        developerTapCount = moboSharedPrefs.getIntValue(SettingKey.DEVELOPER_MODE);
        // Only a stored count above 8, the persisted 9, counts as unlocked. Counts 1 to 7 are
        // never stored, so rebuilding the menu restarts from the stored value.
        boolean hasDevOptions = (developerTapCount > 8);

        if (configurePref != null) {
            // When the status API is not ready, configuring is not offered, and the settings
            // category is removed as well unless developer options are unlocked.
            if (!uiStatusAPI.isReady()) {
                settingsCategory.removePreference(configurePref);
                if (!hasDevOptions) {
                    getPreferenceScreen().removePreference(settingsCategory);
                }
            } else {
                // When ready, the entry opens SettingsActivity through its intent rather than
                // through a click listener.
                Intent newIntent = new Intent(getActivity(), SettingsActivity.class);
                configurePref.setIntent(newIntent);
            }
        }

        // update homepage title
        if (mainWebCategory != null) {
            if (menuConfig.isHideWebsite()) {
                aboutCategory.removePreference(mainWebCategory);
            } else {
                String websiteTitleOverride = menuConfig.getWebsiteTitleOverride();
                if (!StringUtils.isEmpty(websiteTitleOverride)) {
                    // A non-empty override replaces the website title after passing through
                    // resolveHost; an empty one keeps the resource title.
                    mainWebCategory.setTitle(uiHelper.resolveHost(websiteTitleOverride));
                }
            }
        }

        // report problem
        if (menuConfig.isHideReportProblem() && !moboSharedPrefs.isDeveloperModeUnlocked()) {
            // The hide flag is ignored once developer mode is unlocked, so developers keep this
            // entry.
            supportCategory.removePreference(problemReportPref);
        } else if (StringUtils.isNotEmpty(deepLinkHostname) && StringUtils.isNotEmpty(deepLinkPathProblemReportForm)) {
            problemReportPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The URL is the https scheme, hostname and path concatenated as is, so the
                    // configured path must carry its own leading slash.
                    final String problemReportFormUrl = "https://" + deepLinkHostname + deepLinkPathProblemReportForm;
                    final Intent problemReportIntent = new Intent(Intent.ACTION_VIEW);
                    problemReportIntent.setData(Uri.parse(problemReportFormUrl));
                    startActivity(problemReportIntent);
                    return true;
                }
            });
        } else {
            problemReportPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The mode is read at click time, so a config change made after the menu was
                    // built still applies; only the exact value share uses the sharer.
                    final String reportMode = MoboConfigInstance.get().getGlobal().getProblemReportConfig().getMode();
                    if (reportMode.equals("share")) {
                        try {
                            ProblemReportSharer.shareProblemReport(getActivity(), uiHelper, objectStoreManager, problemReportHelper, moboSharedPrefs);
                        } catch (NotFoundException e) {
                            // A NotFoundException from sharing is shown to the user as a failure
                            // dialog carrying its message instead of propagating.
                            CcpaRequestNotifier.INSTANCE.showResultDialog(getActivity(), OperationStatus.FAILURE, e.getMessage());
                        }
                    } else {
                        LOGGER.warn("PR: screen");
                        // Every mode other than share opens the in-app support request screen.
                        SendSupportRequestActivity.start(getActivity());
                    }
                    return true;
                }
            });
        }

        // update online documents title
        if (onlineDocsPref != null) {
            if (menuConfig.isHideSupport()) {
                supportCategory.removePreference(onlineDocsPref);
            } else {
                final String supportTitleOverride = menuConfig.getSupportTitleOverride();
                if (!StringUtils.isEmpty(supportTitleOverride)) {
                    // Unlike the website title, this override is set without resolveHost.
                    onlineDocsPref.setTitle(supportTitleOverride);
                }
                final String onlineDocumentation = externalLinks.getOnlineDocumentation();
                // With silent reports enabled, a click submits the report first and then opens the
                // documentation URL. Otherwise the entry is only a help link.
                if (menuConfig.isSupportSendSilentPr()) {
                    onlineDocsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            sendSilentProblemReport();
                            final String onlineDocumentationUrl = onlineDocumentation;
                            startActivity(createUrlIntent(onlineDocumentationUrl));
                            return true;
                        }
                    });
                } else {
                    setHelpLink(supportCategory, onlineDocsPref, onlineDocumentation);
                }
            }
        }

        // update FAQ
        if (faqPref != null) {
            String faqTitle = menuConfig.getFaqTitleOverride();
            // An empty FAQ title override removes the entry, so the title also acts as the switch
            // that shows FAQs.
            if (StringUtils.isEmpty(faqTitle)) {
                supportCategory.removePreference(faqPref);
            } else {
                setLocalizedTitle(faqPref, faqTitle);
                setHelpLink(supportCategory, faqPref, externalLinks.getFaqs());
            }
        }

        if (hasDevOptions) {
            developerSettingsPref.setTitle(getString(StringResources.pref_developer_settings));
        } else {
            // While locked, the entry keeps an empty title but stays clickable, which is how the
            // tap count grows.
            developerSettingsPref.setTitle("");
        }
        // Trace from a stored 0: taps one to four only count. Taps five to seven show toasts with
        // 3, 2 and 1 remaining. Tap eight reaches 8, is bumped to 9, saved and retitled, and that
        // same tap already opens DevOptionsActivity because 9 is above 8. Every later tap just
        // launches it.
        developerSettingsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Capping at 8 means the count lands exactly on 8 for the unlock check; once at 9,
                // it stays there.
                if (developerTapCount < 8) {
                    developerTapCount++;
                }

                // The toast shows 8 minus the count, so only counts 5 to 7 report a remaining
                // number.
                if (developerTapCount > 4 && developerTapCount < 8) {
                    Toast.makeText(getActivity(), "You are now " + (8 - developerTapCount) + " away from unlocking dev options.", Toast.LENGTH_SHORT).show();
                }

                if (developerTapCount == 8) {
                    // Bumping to 9 both persists the unlocked state and makes the launch check
                    // below true on this same tap.
                    developerTapCount = developerTapCount + 1;
                    moboSharedPrefs.setIntValue(SettingKey.DEVELOPER_MODE, developerTapCount);
                    preference.setTitle(getString(StringResources.pref_developer_settings));
                }

                if (developerTapCount > 8) {
                    DevOptionsActivity.launch(getActivity());
                }
                return true;
            }
        });

        // These calls run last, after every removal above has settled what each category holds.
        removeIfEmpty(aboutCategory);
        removeIfEmpty(contactCategory);
        removeIfEmpty(settingsCategory);
        removeIfEmpty(supportCategory);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 101 matches startSubscriptionsActivity. The result is only logged; the license refresh
        // is left to onResume through the force-update flag.
        if (requestCode == 101) {
            LOGGER.warn("Billing: SubscriptionsActivity result={}", resultCode);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((AppSubcomponent) MelvinorContextHolder.INSTANCE.requireContext(getActivity()).getComponent()).injectMoreFragment(this);
        progressHelper = new LoadingDialog(getActivity());
        productManager = productManagerFactory.getProductManager(WifiSecureType.SECURE_WIFI, true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The reload runs only when the force-update flag is set.
        if (moboSharedPrefs.getBooleanValue(SettingKey.FORCE_UPDATE_LICENSE)) {
            // The spinner appears only when no license is active; with an active license the
            // reload runs without it.
            if (!moboSharedPrefs.getBooleanValue(SettingKey.LICENSE_ACTIVE)) {
                progressHelper.showProgress();
            }

            // Each listener outcome, whether success, load error or failed validation, ends in
            // onLoadComplete, so the flag is cleared in every case.
            productManager.getProductHolderAsync(true, new ProductHolderListener() {
                private void refreshUi() {
                    refreshSettings();
                }

                public final void onLoadComplete() {
                    // Hiding is called even when the spinner was never shown during this resume.
                    progressHelper.hideProgress();
                    // Clearing the flag stops later resumes from reloading again until a billing
                    // flow sets it.
                    moboSharedPrefs.setBooleanValue(SettingKey.FORCE_UPDATE_LICENSE, false);

                    // The load may finish after the fragment is gone, so the refresh runs only for
                    // a live fragment and is posted to the UI thread because it rebuilds views.
                    if (ActivityFragment.isFragmentAlive(MoreFragment.this)) {
                        getActivity().runOnUiThread(() -> refreshUi());
                    }
                }

                @Override
                public void onProductHolderLoaded(LicenseState productHolder) {
                    // Only the success path stores the holder; the error paths keep the previous
                    // value.
                    MoreFragment.this.productHolder = productHolder;
                    onLoadComplete();
                }

                @Override
                public void onProductHolderLoadError(Exception e) {
                    onLoadComplete();
                }

                @Override
                public void unableToValidateService(String serviceName, String message, String receipt) {
                    onLoadComplete();
                }
            });
        }
    }
}
