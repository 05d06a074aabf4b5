/*
 * Declares a singleton-scoped Dagger subcomponent, built from AppModule and extending
 * AppSubcomponent2. Its methods fill the @Inject members of activities, fragments, services,
 * broadcast receivers, preferences, a presenter and a view, none of which this component
 * constructs itself. An object's injected members keep their default values until the matching
 * method has been called on that object. All methods draw on the same bindings, so a
 * singleton-scoped dependency is the same instance for every target injected through one component
 * instance.
 */
package app.inject;

import com.velledex.cacheengine.app.SimpleBaseActivity;
import com.velledex.cacheengine.app.blacklist.DomainBlacklistDialogActivity;
import com.velledex.cacheengine.app.welviza.WelviZaActivity;
import com.velledex.cacheengine.app.welviza.SimpleWelviZaActivity;
import com.velledex.cacheengine.app.connectionmonitor.ConnectionMonitorActivity;
import com.velledex.cacheengine.app.datasaver.SimpleDataSaverActivity;
import com.velledex.cacheengine.app.datasaver.SimpleDataSaversPreferenceFragment;
import com.velledex.cacheengine.app.license.ThirdPartyLicenseDisplayActivity;
import com.velledex.cacheengine.app.main.more.DevOptionsActivity;
import com.velledex.cacheengine.app.main.more.MoreActivity;
import com.velledex.cacheengine.app.main.settings.SettingsActivity;
import com.velledex.cacheengine.app.main.survey.SurveyActivity;
import com.velledex.cacheengine.app.main.web.WebViewActivity;
import com.velledex.cacheengine.app.misc.DebugActivity;
import com.velledex.cacheengine.app.misc.HelpActivity;
import com.velledex.cacheengine.app.misc.ManageSpaceActivity;
import com.velledex.cacheengine.app.misc.SendSupportRequestActivity;
import com.velledex.cacheengine.app.misc.SubscriptionsActivity;
import com.velledex.cacheengine.app.safeweb.SimpleSafeWebActivity;
import com.velledex.cacheengine.app.safeweb.SimpleSafeWebPreferenceFragment;
import com.velledex.cacheengine.app.valrovo.SimpleValroVoActivity;
import com.velledex.cacheengine.app.trial.SimpleIconTextActivity;
import com.velledex.cacheengine.app.lanrilix.SimpleLanriLixActivity;
import com.velledex.cacheengine.app.lanrilix.SimpleLanriLixPreferenceFragment;
import com.velledex.cacheengine.app.wifisecurity.DoNotWarnListActivity;
import com.velledex.cacheengine.app.wifisecurity.NotificationHandlerActivity;
import com.velledex.cacheengine.app.wifisecurity.ValroVoHeadsUpNotificationBroadcastReceiver;
import com.velledex.cacheengine.app.wifisecurity.ValroVoIntentService;
import com.velledex.cacheengine.app.wifisecurity.ValroVoRpsNotificationBroadcastReceiver;
import com.velledex.cacheengine.app.wifisecurity.ValroVoSettings;
import com.velledex.cacheengine.app.wifisecurity.UnsecuredWifiNetworkActivity;
import com.velledex.cacheengine.preference.DnsPreference;
import com.velledex.cacheengine.preference.VersionDialogPreference;
import com.velledex.cacheengine.ui.mitm.MITMWarningActivity;
import com.velledex.cacheengine.wifibonding.CaptivePortalHandlerActivity;

import app.block.feature.BlockFeatureFragment;
import app.main.feature.bond.BondFeatureFragment;
import app.bond.graph.BondGraphFragment;
import app.cache.fragments.DebugDetailsFragment;
import app.cache.fragments.DevOptionsFragment;
import app.cache.fragments.SavingsFragment;
import app.cache.fragments.StatisticsFragment;
import app.welviza.WelviZaPresenter;
import app.feature.highlights.BlockHighlightFragment;
import app.feature.highlights.BondHighlightFragment;
import app.feature.highlights.EncryptHighlightFragment;
import app.feature.highlights.OptimizeHighlightFragment;
import app.feature.highlights.ZtnaFeatureHighlightsFragment;
import app.feature.more.MoreFragment;
import app.feature.secure.SecureFeatureFragment;
import app.feature.secure.graph.SecureGraphFragment;
import app.feature.ztna.ZtnaFeatureFragment;
import app.main.feature.block.graph.BlockGraphFragment;
import app.main.home.HomeFragment;
import app.optimize.feature.OptimizeFeatureFragment;
import app.optimize.graph.OptimizeGraphFragment;
import app.settings.security.BaseFeatureSettingsFragment;
import app.settings.security.BlockFeatureSettingsFragment;
import app.settings.security.BondFeatureSettingsFragment;
import app.settings.security.OptimizeFeatureSettingsFragment;
import app.settings.security.SecureSettingsFragment;
import app.settings.security.ZtnaSettingsFragment;
import app.melvavo.captured.CapturedIpsListEditFragment;
import app.ui.theme.ThemeView;

import dagger.Subcomponent;

import javax.inject.Singleton;

@Singleton
@Subcomponent(
    modules = {
        AppModule.class
    }
)
public interface AppSubcomponent extends AppSubcomponent2 {
  // Overloads named inject are chosen by the argument's static type at compile time. Passing an
  // object through a variable of a supertype therefore picks a different method, or fails to
  // compile if no overload matches.
  void inject(ZtnaFeatureFragment fragment);

  void injectNotificationHandler(NotificationHandlerActivity activity);

  void inject(BondFeatureSettingsFragment fragment);

  // Preference fragments are injected separately from their host activity. Injecting
  // SimpleLanriLixActivity does not reach this fragment's members.
  void injectPreferenceFragment(SimpleLanriLixPreferenceFragment fragment);

  void injectLanriLixActivity(SimpleLanriLixActivity activity);

  void inject(CapturedIpsListEditFragment fragment);

  void injectSimpleSafeWebActivity(SimpleSafeWebActivity activity);

  void inject(CaptivePortalHandlerActivity activity);

  void injectSimpleWelviZa(SimpleWelviZaActivity activity);

  void injectBlockHighlight(BlockHighlightFragment fragment);

  void injectIconTextActivity(SimpleIconTextActivity activity);

  void injectDoNotWarnList(DoNotWarnListActivity activity);

  void injectSurvey(SurveyActivity activity);

  void injectOptimizeGraph(OptimizeGraphFragment fragment);

  void injectValroVo(SimpleValroVoActivity activity);

  void injectDomainBlacklistDialog(DomainBlacklistDialogActivity activity);

  void injectWebView(WebViewActivity activity);

  void injectConnectionMonitor(ConnectionMonitorActivity activity);

  void injectMore(MoreActivity activity);

  void injectFeatureSettings(com.velledex.cacheengine.app.main.settings.feature.FeatureSettingsActivity activity);

  void injectOptimizeFeatureSettings(OptimizeFeatureSettingsFragment fragment);

  void inject(WelviZaPresenter presenter);

  void inject(MITMWarningActivity activity);

  void injectBondGraph(BondGraphFragment fragment);

  void injectDebug(DebugActivity activity);

  // This is the imported app.main.settings.SettingsActivity. The misc package's SettingsActivity
  // has its own method, injectMiscSettings, and neither method accepts the other class.
  void injectSettings(SettingsActivity activity);

  void injectSecureSettings(SecureSettingsFragment fragment);

  void injectZtnaSettings(ZtnaSettingsFragment fragment);

  void injectMoreFragment(MoreFragment fragment);

  void inject(DevOptionsActivity activity);

  // Member injection follows the declared parameter type. A subclass passed here gets only the
  // @Inject members declared in SimpleBaseActivity and its supertypes, not those added by the
  // subclass itself.
  void injectBaseActivity(SimpleBaseActivity activity);

  void injectManageSpace(ManageSpaceActivity activity);

  void injectBondHighlight(BondHighlightFragment fragment);

  void injectZtnaFeatureHighlights(ZtnaFeatureHighlightsFragment fragment);

  // The same rule holds here: only members visible through BaseFeatureSettingsFragment are filled.
  // A subclass that declares injected fields of its own must be passed to a method typed with that
  // subclass.
  void injectBaseFeatureSettings(BaseFeatureSettingsFragment fragment);

  void injectWelviZa(WelviZaActivity activity);

  void injectValroVoIntentService(ValroVoIntentService service);

  void injectOptimizeHighlight(OptimizeHighlightFragment fragment);

  void injectSubscriptions(SubscriptionsActivity activity);

  void injectDebugDetails(DebugDetailsFragment fragment);

  // ValroVoSettings is injected through this component, so its fields stay empty until this is
  // called.
  void injectValroVoSettings(ValroVoSettings settings);

  void injectStatistics(StatisticsFragment fragment);

  void injectOptimizeFeature(OptimizeFeatureFragment fragment);

  void inject(VersionDialogPreference preference);

  // A view is injected through this method as well. The component does not create the view; it
  // only fills its @Inject members.
  void inject(ThemeView view);

  void injectDataSaver(SimpleDataSaverActivity activity);

  // Injection is per object, so each new receiver instance starts with empty members and needs its
  // own call.
  void injectValroVoRpsReceiver(ValroVoRpsNotificationBroadcastReceiver receiver);

  void injectUnsecuredWifi(UnsecuredWifiNetworkActivity activity);

  void injectSavings(SavingsFragment fragment);

  void injectBlockFeature(BlockFeatureFragment fragment);

  void injectLicenseDisplay(ThirdPartyLicenseDisplayActivity activity);

  void injectBondFeature(BondFeatureFragment fragment);

  void injectDevOptionsFragment(DevOptionsFragment fragment);

  void injectSupportRequest(SendSupportRequestActivity activity);

  void injectBlockFeatureSettings(BlockFeatureSettingsFragment fragment);

  void injectBlockGraph(BlockGraphFragment fragment);

  void injectDataSaversPreference(SimpleDataSaversPreferenceFragment fragment);

  void injectEncryptHighlight(EncryptHighlightFragment fragment);

  void injectSecureFeature(SecureFeatureFragment fragment);

  void injectSimpleSafeWebPreferenceFragment(SimpleSafeWebPreferenceFragment fragment);

  void injectSecureGraph(SecureGraphFragment fragment);

  void injectValroVoHeadsUp(ValroVoHeadsUpNotificationBroadcastReceiver receiver);

  // Takes the misc package's SettingsActivity. It is written out in full because the simple name
  // SettingsActivity already refers to the imported app.main.settings class.
  void injectMiscSettings(com.velledex.cacheengine.app.misc.SettingsActivity activity);

  void injectHelp(HelpActivity activity);

  void injectHome(HomeFragment fragment);

  // DnsPreference and VersionDialogPreference each have their own method. Calling one does not
  // fill the other's members.
  void injectDnsPreference(DnsPreference preference);
}
