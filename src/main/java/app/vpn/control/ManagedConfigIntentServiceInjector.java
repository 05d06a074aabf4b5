/*
 * Sets the six dependency fields of a ManagedConfigIntentService from Provider objects, following
 * Dagger's MembersInjector contract. The constructor only stores the providers. Each injectMembers
 * call asks every provider for one value and passes it to a static setter, which assigns one
 * public field on the instance. The static setters need no injector instance, so a caller that
 * already holds a value can set a single field with them. Each InjectedFieldSignature annotation
 * names the field its setter writes.
 */
package app.vpn.control;

import com.velledex.cacheengine.manager.ManagedConfigIntentService;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import app.api.ConfigSource;
import app.api.ReportingPreferences;
import app.account.lookup.VpnController;
import app.settings.SettingsStore2;
import auth.provider.DeeplinkHandler;

@QualifierMetadata
@DaggerGenerated
public final class ManagedConfigIntentServiceInjector implements MembersInjector<ManagedConfigIntentService> {

    /**
     * There is one provider per injected field, and the field order here matches both the
     * constructor parameters and the order in which injectMembers assigns them.
     */
    private final Provider<ConfigSource> managedConfigurationProvider;
    private final Provider<VpnController> authManagerProvider;
    private final Provider<VpnBase> uiHelperProvider;
    private final Provider<SettingsStore2> melvinorSharedPrefsProvider;
    private final Provider<ReportingPreferences> protectionStatusChangeListenerProvider;
    private final Provider<DeeplinkHandler> deepLinkHandlerFactoryProvider;

    /**
     * No provider is called here, so building the injector resolves nothing; dependencies are
     * obtained only when injectMembers runs.
     */
    public ManagedConfigIntentServiceInjector(
            Provider<ConfigSource> managedConfigurationProvider,
            Provider<VpnController> authManagerProvider,
            Provider<VpnBase> uiHelperProvider,
            Provider<SettingsStore2> melvinorSharedPrefsProvider,
            Provider<ReportingPreferences> protectionStatusChangeListenerProvider,
            Provider<DeeplinkHandler> deepLinkHandlerFactoryProvider) {
        this.managedConfigurationProvider = managedConfigurationProvider;
        this.authManagerProvider = authManagerProvider;
        this.uiHelperProvider = uiHelperProvider;
        this.melvinorSharedPrefsProvider = melvinorSharedPrefsProvider;
        this.protectionStatusChangeListenerProvider = protectionStatusChangeListenerProvider;
        this.deepLinkHandlerFactoryProvider = deepLinkHandlerFactoryProvider;
    }

    @Override
    public void injectMembers(ManagedConfigIntentService instance) {
        // Fields are filled one after another with no rollback: if a provider's get() throws,
        // fields set earlier stay assigned and later ones keep their prior values. Each call
        // fetches fresh from the providers, so whether two injected services share an object
        // depends on each provider's binding.
        injectManagedConfiguration(instance, managedConfigurationProvider.get());
        injectAuthManager(instance, authManagerProvider.get());
        injectUiHelper(instance, uiHelperProvider.get());
        injectMelvinorSharedPrefs(instance, melvinorSharedPrefsProvider.get());
        injectProtectionStatusChangeListener(instance, protectionStatusChangeListenerProvider.get());
        injectDeepLinkHandlerFactory(instance, deepLinkHandlerFactoryProvider.get());
    }

    @InjectedFieldSignature("com.velledex.cacheengine.manager.ManagedConfigIntentService.managedConfiguration")
    public static void injectManagedConfiguration(
            ManagedConfigIntentService instance, ConfigSource managedConfiguration) {
        // Assigns the value as given, null included, with no check; the target field must be
        // reachable from this package for the direct write to compile.
        instance.managedConfiguration = managedConfiguration;
    }

    @InjectedFieldSignature("com.velledex.cacheengine.manager.ManagedConfigIntentService.authManager")
    public static void injectAuthManager(ManagedConfigIntentService instance, VpnController authManager) {
        instance.authManager = authManager;
    }

    @InjectedFieldSignature("com.velledex.cacheengine.manager.ManagedConfigIntentService.uiHelper")
    public static void injectUiHelper(ManagedConfigIntentService instance, VpnBase uiHelper) {
        instance.uiHelper = uiHelper;
    }

    @InjectedFieldSignature("com.velledex.cacheengine.manager.ManagedConfigIntentService.melvinorSharedPrefs")
    public static void injectMelvinorSharedPrefs(
            ManagedConfigIntentService instance, SettingsStore2 melvinorSharedPrefs) {
        instance.melvinorSharedPrefs = melvinorSharedPrefs;
    }

    @InjectedFieldSignature("com.velledex.cacheengine.manager.ManagedConfigIntentService.protectionStatusChangeListener")
    public static void injectProtectionStatusChangeListener(
            ManagedConfigIntentService instance, ReportingPreferences protectionStatusChangeListener) {
        instance.protectionStatusChangeListener = protectionStatusChangeListener;
    }

    @InjectedFieldSignature("com.velledex.cacheengine.manager.ManagedConfigIntentService.deepLinkHandlerFactory")
    public static void injectDeepLinkHandlerFactory(
            ManagedConfigIntentService instance, DeeplinkHandler deepLinkHandlerFactory) {
        instance.deepLinkHandlerFactory = deepLinkHandlerFactory;
    }
}
