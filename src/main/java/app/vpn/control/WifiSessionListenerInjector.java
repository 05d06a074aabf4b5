package app.vpn.control;

import com.velledex.cacheengine.manager.WifiSessionListenerIntentService;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import app.billing.product.DeviceInfo;
import app.cache.file.AbstractConnectionManager;
import app.cache.file.ConnectionInfoManager;

/**
 * Members injector for WifiSessionListenerIntentService's four dependency fields.
 */
@QualifierMetadata
@DaggerGenerated
public final class WifiSessionListenerInjector implements MembersInjector<WifiSessionListenerIntentService> {
    @Override
    public void injectMembers(WifiSessionListenerIntentService instance) {
        // injectMembers writes null into all four fields in this order, replacing any values set
        // earlier; real values come only from the static inject methods.
        injectPlatformRestrictions(instance, null);
        injectClientContext(instance, null);
        injectCacheEngineContext(instance, null);
        injectConnectionDetails(instance, null);
    }

    /**
     * Each static method writes one field directly, with no null check.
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

    @InjectedFieldSignature("com.velledex.cacheengine.manager.WifiSessionListenerIntentService.connectionDetailsMgr")
    public static void injectConnectionDetails(WifiSessionListenerIntentService instance, AbstractConnectionManager connectionDetailsMgr) {
        instance.connectionDetailsMgr = connectionDetailsMgr;
    }
}
