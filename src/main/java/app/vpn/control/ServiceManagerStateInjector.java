/*
 * Dagger members injector for AndroidServiceManagerState that sets four fields, each from its own
 * provider. injectMembers asks each provider for a value once per injection, in a fixed order:
 * broadcastReceiverFactory, context, gpsLocation, then platformRestrictions. Each static inject
 * method assigns one field directly and records that field's full name in InjectedFieldSignature.
 * The fields must therefore stay accessible from this class and keep those names.
 */
package app.vpn.control;

import android.content.Context;

import app.settings.ScanCallback;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
public final class ServiceManagerStateInjector implements MembersInjector<AndroidServiceManagerState> {
    /**
     * Provider names differ from their types; for example, gpsLocationProvider yields a
     * ScanCallback. Keep each provider paired with its field as wired in injectMembers.
     */
    private final Provider<ServiceFactory> broadcastReceiverFactoryProvider;
    private final Provider<Context> contextProvider;
    private final Provider<ScanCallback> gpsLocationProvider;
    private final Provider<PrivacyToggle> platformRestrictionsProvider;

    public ServiceManagerStateInjector(Provider<ServiceFactory> broadcastReceiverFactoryProvider,
            Provider<Context> contextProvider, Provider<ScanCallback> gpsLocationProvider,
            Provider<PrivacyToggle> platformRestrictionsProvider) {
        this.broadcastReceiverFactoryProvider = broadcastReceiverFactoryProvider;
        this.contextProvider = contextProvider;
        this.gpsLocationProvider = gpsLocationProvider;
        this.platformRestrictionsProvider = platformRestrictionsProvider;
    }

    @Override
    public void injectMembers(AndroidServiceManagerState instance) {
        // Each get runs before its assignment, so a provider that throws leaves later fields unset
        // and earlier ones already set.
        injectBroadcastReceiverFactory(instance, broadcastReceiverFactoryProvider.get());
        injectContext(instance, contextProvider.get());
        injectGpsLocation(instance, gpsLocationProvider.get());
        injectPlatformRestrictions(instance, platformRestrictionsProvider.get());
    }

    @InjectedFieldSignature("com.velledex.cacheengine.manager.AndroidServiceManagerState.broadcastReceiverFactory")
    public static void injectBroadcastReceiverFactory(AndroidServiceManagerState instance, ServiceFactory broadcastReceiverFactory) {
        instance.broadcastReceiverFactory = broadcastReceiverFactory;
    }

    @InjectedFieldSignature("com.velledex.cacheengine.manager.AndroidServiceManagerState.context")
    public static void injectContext(AndroidServiceManagerState instance, Context context) {
        instance.context = context;
    }

    @InjectedFieldSignature("com.velledex.cacheengine.manager.AndroidServiceManagerState.gpsLocation")
    public static void injectGpsLocation(AndroidServiceManagerState instance, ScanCallback gpsLocation) {
        instance.gpsLocation = gpsLocation;
    }

    @InjectedFieldSignature("com.velledex.cacheengine.manager.AndroidServiceManagerState.platformRestrictions")
    public static void injectPlatformRestrictions(AndroidServiceManagerState instance, PrivacyToggle platformRestrictions) {
        instance.platformRestrictions = platformRestrictions;
    }
}
