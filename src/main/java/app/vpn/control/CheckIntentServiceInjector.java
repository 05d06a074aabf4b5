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
 * Dagger members injector; the annotation names give the source field, while each method writes
 * the field shown in its body.
 */
@DaggerGenerated
@QualifierMetadata
public final class CheckIntentServiceInjector implements MembersInjector<SoftwareUpdateCheckIntentService> {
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

    public static MembersInjector<SoftwareUpdateCheckIntentService> create(Provider<DeviceInfo> clientContextProvider, Provider<AbstractConnectionManager> connectionDetailsManagerProvider, Provider<SettingsStore2> sharedPrefsProvider, Provider<PrivacyToggle> platformRestrictionsProvider) {
        return new CheckIntentServiceInjector(clientContextProvider, connectionDetailsManagerProvider, sharedPrefsProvider, platformRestrictionsProvider);
    }

    @Override
    public void injectMembers(SoftwareUpdateCheckIntentService instance) {
        injectClientContext(instance, clientContextProvider.get());
        injectConnectionDetailsManager(instance, connectionDetailsManagerProvider.get());
        injectSharedPrefs(instance, sharedPrefsProvider.get());
        injectPlatformRestrictions(instance, platformRestrictionsProvider.get());
    }

    /**
     * The annotation names clientContext, but the value is stored in appInfo; keep both in step
     * when renaming.
     */
    @InjectedFieldSignature("com.velledex.cacheengine.manager.SoftwareUpdateCheckIntentService.clientContext")
    public static void injectClientContext(SoftwareUpdateCheckIntentService instance, DeviceInfo usageHelper) {
        instance.appInfo = usageHelper;
    }

    /**
     * Stored in connectionMonitor although the signature names connectionDetailsManager.
     */
    @InjectedFieldSignature("com.velledex.cacheengine.manager.SoftwareUpdateCheckIntentService.connectionDetailsManager")
    public static void injectConnectionDetailsManager(SoftwareUpdateCheckIntentService instance, AbstractConnectionManager networkHelper) {
        instance.connectionMonitor = networkHelper;
    }

    /**
     * Stored in settings; the signature names moboSharedPrefs.
     */
    @InjectedFieldSignature("com.velledex.cacheengine.manager.SoftwareUpdateCheckIntentService.moboSharedPrefs")
    public static void injectSharedPrefs(SoftwareUpdateCheckIntentService instance, SettingsStore2 sharedPrefs) {
        instance.settings = sharedPrefs;
    }

    /**
     * Stored in dispatcher; the signature names platformRestrictions.
     */
    @InjectedFieldSignature("com.velledex.cacheengine.manager.SoftwareUpdateCheckIntentService.platformRestrictions")
    public static void injectPlatformRestrictions(SoftwareUpdateCheckIntentService instance, PrivacyToggle requestQueueDispatcher) {
        instance.dispatcher = requestQueueDispatcher;
    }
}
