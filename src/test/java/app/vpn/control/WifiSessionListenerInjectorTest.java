package app.vpn.control;

import static org.junit.Assert.assertSame;

import com.velledex.cacheengine.manager.WifiSessionListenerIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.cache.vpn.AppComponent;
import app.inject.MelvinorContextHolder;

/**
 * The members injector fills a new wifi session listener service from the component's providers.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiSessionListenerInjectorTest {

    @Test
    public void injectMembersSetsTheServiceFieldsFromTheProviders() {
        AppComponent component = (AppComponent) MelvinorContextHolder.INSTANCE
                .requireContext(RuntimeEnvironment.getApplication()).getComponent();
        WifiSessionListenerIntentService service = new WifiSessionListenerIntentService();
        new WifiSessionListenerInjector(component.privacyToggleProvider, component.deviceInfoProvider,
                component.connectionInfoManagerProvider, component.abstractConnectionManagerProvider)
                .injectMembers(service);
        assertSame(component.privacyToggleProvider.get(), service.platformRestrictions);
        assertSame(component.deviceInfoProvider.get(), service.clientContext);
        assertSame(component.connectionInfoManagerProvider.get(), service.cacheEngineContext);
        assertSame(component.abstractConnectionManagerProvider.get(), service.connectionDetailsMgr);
    }
}
