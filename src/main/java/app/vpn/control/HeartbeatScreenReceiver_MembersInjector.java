/*
 * Dagger members injector that fills a HeartbeatScreenReceiver's authMgr field with the
 * VpnController its provider returns. injectMembers calls the provider once per injected instance,
 * so whether instances share one controller depends on how the provider is scoped.
 */
package app.vpn.control;

import app.account.lookup.VpnController;

import com.velledex.cacheengine.manager.HeartbeatScreenReceiver;

import dagger.MembersInjector;
import javax.inject.Provider;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

/**
 * Field injector for HeartbeatScreenReceiver. The authMgr field must stay non-private; the signature string keeps the
 * name in the signature string.
 */
@DaggerGenerated
@QualifierMetadata
public final class HeartbeatScreenReceiver_MembersInjector implements MembersInjector<HeartbeatScreenReceiver> {
    private final Provider<VpnController> authMgrProvider;

    public HeartbeatScreenReceiver_MembersInjector(Provider<VpnController> authMgrProvider) {
        this.authMgrProvider = authMgrProvider;
    }

    public static MembersInjector<HeartbeatScreenReceiver> create(Provider<VpnController> authMgrProvider) {
        return new HeartbeatScreenReceiver_MembersInjector(authMgrProvider);
    }

    @Override
    public void injectMembers(HeartbeatScreenReceiver instance) {
        injectAuthMgr(instance, authMgrProvider.get());
    }

    @InjectedFieldSignature("com.velledex.cacheengine.manager.HeartbeatScreenReceiver.authMgr")
    public static void injectAuthMgr(HeartbeatScreenReceiver instance, VpnController authMgr) {
        instance.authMgr = authMgr;
    }
}
