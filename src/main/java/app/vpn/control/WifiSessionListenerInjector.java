/*
 * Dagger members injector for WifiSessionListenerIntentService. It holds four providers.
 * injectMembers pulls one value from each provider and writes it into the matching service field
 * through a static setter. The setters can also be called one at a time with values obtained
 * elsewhere. Each setter just assigns its argument, so calling it again replaces the earlier
 * value.
 */
package app.vpn.control;

import com.velledex.cacheengine.manager.WifiSessionListenerIntentService;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import app.billing.product.DeviceInfo;
import app.cache.file.AbstractConnectionManager;
import app.cache.file.ConnectionInfoManager;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
public final class WifiSessionListenerInjector implements MembersInjector<WifiSessionListenerIntentService> {
    /**
     * Providers are stored and called only inside injectMembers. Each injection therefore gets
     * whatever the provider returns at that moment.
     */
    private final Provider<PrivacyToggle> platformRestrictionsProvider;

    private final Provider<DeviceInfo> clientContextProvider;

    private final Provider<ConnectionInfoManager> cacheEngineContextProvider;

    private final Provider<AbstractConnectionManager> connectionDetailsProvider;

    /**
     * Keeps the four providers without calling any of them.
     */
    public WifiSessionListenerInjector(Provider<PrivacyToggle> platformRestrictionsProvider,
            Provider<DeviceInfo> clientContextProvider,
            Provider<ConnectionInfoManager> cacheEngineContextProvider,
            Provider<AbstractConnectionManager> connectionDetailsProvider) {
        this.platformRestrictionsProvider = platformRestrictionsProvider;
        this.clientContextProvider = clientContextProvider;
        this.cacheEngineContextProvider = cacheEngineContextProvider;
        this.connectionDetailsProvider = connectionDetailsProvider;
    }

    @Override
    public void injectMembers(WifiSessionListenerIntentService instance) {
        // Fills the four fields in this order, each from its provider.
        injectPlatformRestrictions(instance, platformRestrictionsProvider.get());
        injectClientContext(instance, clientContextProvider.get());
        injectCacheEngineContext(instance, cacheEngineContextProvider.get());
        injectConnectionDetails(instance, connectionDetailsProvider.get());
    }

    /**
     * The annotation records the fully qualified field that this setter writes.
     */
    @InjectedFieldSignature("com.velledex.cacheengine.manager.WifiSessionListenerIntentService.platformRestrictions")
    public static void injectPlatformRestrictions(WifiSessionListenerIntentService instance, PrivacyToggle platformRestrictions) {
        instance.platformRestrictions = platformRestrictions;
    }

    @InjectedFieldSignature("com.velledex.cacheengine.manager.WifiSessionListenerIntentService.clientContext")
    public static void injectClientContext(WifiSessionListenerIntentService instance, DeviceInfo clientContext) {
        instance.clientContext = clientContext;
    }

    @InjectedFieldSignature("com.velledex.cacheengine.manager.WifiSessionListenerIntentService.cacheEngineContext")
    public static void injectCacheEngineContext(WifiSessionListenerIntentService instance, ConnectionInfoManager cacheEngineContext) {
        instance.cacheEngineContext = cacheEngineContext;
    }

    /**
     * Writes the connectionDetailsMgr field, as the annotation records, even though the method is
     * named injectConnectionDetails.
     */
    @InjectedFieldSignature("com.velledex.cacheengine.manager.WifiSessionListenerIntentService.connectionDetailsMgr")
    public static void injectConnectionDetails(WifiSessionListenerIntentService instance, AbstractConnectionManager connectionDetailsMgr) {
        instance.connectionDetailsMgr = connectionDetailsMgr;
    }
}
