/*
 * Dagger members injector for CaptivePortalHandlerActivity. Its static injectSsidPrefs assigns an
 * AgentSettings to the activity's ssidPrefs field.
 */
package app.captiveportal;

import com.velledex.cacheengine.wifibonding.CaptivePortalHandlerActivity;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import app.api.AgentSettings;

@QualifierMetadata
@DaggerGenerated
public final class CaptivePortalActivityInjector implements MembersInjector<CaptivePortalHandlerActivity> {
    @Override
    public void injectMembers(CaptivePortalHandlerActivity instance) {
        throw new UnsupportedOperationException();
    }

    @InjectedFieldSignature("com.velledex.cacheengine.wifibonding.CaptivePortalHandlerActivity.ssidPrefs")
    public static void injectSsidPrefs(CaptivePortalHandlerActivity instance, AgentSettings ssidPrefs) {
        instance.ssidPrefs = ssidPrefs;
    }
}
