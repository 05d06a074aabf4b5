package app.vpn.control;

import app.account.lookup.VpnController;

import com.velledex.cacheengine.manager.HeartbeatScreenReceiver;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

/**
 * Field injector for HeartbeatScreenReceiver. The authMgr field must stay non-private and keep the
 * name in the signature string.
 */
@DaggerGenerated
@QualifierMetadata
public final class HeartbeatScreenReceiver_MembersInjector implements MembersInjector<HeartbeatScreenReceiver> {
    @InjectedFieldSignature("com.velledex.cacheengine.manager.HeartbeatScreenReceiver.authMgr")
    public static void injectAuthMgr(HeartbeatScreenReceiver instance, VpnController authMgr) {
        instance.authMgr = authMgr;
    }
}
