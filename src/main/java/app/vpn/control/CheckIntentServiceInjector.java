/*
 * Fills four fields of a SoftwareUpdateCheckIntentService from injected providers: the device
 * info, the connection manager, the settings store and the PrivacyToggle. injectMembers takes one
 * value from each provider and passes it to a static setter that writes one field. The setters can
 * therefore also be called on their own, for example to wire an instance in a test, without
 * building this class.
 */
package app.vpn.control;

import com.velledex.cacheengine.manager.SoftwareUpdateCheckIntentService;

import dagger.MembersInjector;
import javax.inject.Provider;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import app.billing.product.DeviceInfo;
import app.cache.file.AbstractConnectionManager;
import app.settings.SettingsStore2;

/**
 * Dagger members injector; each annotation names the field its method writes.
 */
@DaggerGenerated
@QualifierMetadata
public final class CheckIntentServiceInjector implements MembersInjector<SoftwareUpdateCheckIntentService> {
    /**
     * There is one provider per target field. The fields are private and final, so one injector
     * can serve many instances without its providers changing.
     */
    private final Provider<DeviceInfo> clientContextProvider;
    private final Provider<AbstractConnectionManager> connectionDetailsManagerProvider;
    private final Provider<SettingsStore2> sharedPrefsProvider;
    private final Provider<PrivacyToggle> platformRestrictionsProvider;

    public CheckIntentServiceInjector(Provider<DeviceInfo> clientContextProvider, Provider<AbstractConnectionManager> connectionDetailsManagerProvider, Provider<SettingsStore2> sharedPrefsProvider, Provider<PrivacyToggle> platformRestrictionsProvider) {
        this.clientContextProvider = clientContextProvider;
        this.connectionDetailsManagerProvider = connectionDetailsManagerProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.platformRestrictionsProvider = platformRestrictionsProvider;
    }

    /**
     * Returns the injector typed as the MembersInjector interface, so callers depend on the
     * interface rather than on this class.
     */
    public static MembersInjector<SoftwareUpdateCheckIntentService> create(Provider<DeviceInfo> clientContextProvider, Provider<AbstractConnectionManager> connectionDetailsManagerProvider, Provider<SettingsStore2> sharedPrefsProvider, Provider<PrivacyToggle> platformRestrictionsProvider) {
        return new CheckIntentServiceInjector(clientContextProvider, connectionDetailsManagerProvider, sharedPrefsProvider, platformRestrictionsProvider);
    }

    @Override
    public void injectMembers(SoftwareUpdateCheckIntentService instance) {
        // Every call asks each provider for a value again, so each provider's scope decides
        // whether these fields share objects with other instances. The writes run in a fixed
        // order: device info, connection manager, settings, privacy toggle.
        injectClientContext(instance, clientContextProvider.get());
        injectConnectionDetailsManager(instance, connectionDetailsManagerProvider.get());
        injectSharedPrefs(instance, sharedPrefsProvider.get());
        injectPlatformRestrictions(instance, platformRestrictionsProvider.get());
    }

    @InjectedFieldSignature("com.velledex.cacheengine.manager.SoftwareUpdateCheckIntentService.clientContext")
    public static void injectClientContext(SoftwareUpdateCheckIntentService instance, DeviceInfo usageHelper) {
        instance.clientContext = usageHelper;
    }

    @InjectedFieldSignature("com.velledex.cacheengine.manager.SoftwareUpdateCheckIntentService.connectionDetailsManager")
    public static void injectConnectionDetailsManager(SoftwareUpdateCheckIntentService instance, AbstractConnectionManager networkHelper) {
        instance.connectionDetailsManager = networkHelper;
    }

    @InjectedFieldSignature("com.velledex.cacheengine.manager.SoftwareUpdateCheckIntentService.moboSharedPrefs")
    public static void injectSharedPrefs(SoftwareUpdateCheckIntentService instance, SettingsStore2 sharedPrefs) {
        // The target field is named moboSharedPrefs, not sharedPrefs; the annotation above carries
        // that real field name.
        instance.moboSharedPrefs = sharedPrefs;
    }

    @InjectedFieldSignature("com.velledex.cacheengine.manager.SoftwareUpdateCheckIntentService.platformRestrictions")
    public static void injectPlatformRestrictions(SoftwareUpdateCheckIntentService instance, PrivacyToggle requestQueueDispatcher) {
        // The value arrives under the parameter name requestQueueDispatcher, but it is a
        // PrivacyToggle and is stored as platformRestrictions.
        instance.platformRestrictions = requestQueueDispatcher;
    }
}
