package app.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.account.lookup.VpnController;
import app.api.FlagSetter;
import app.cache.vpn.AppComponent;
import app.inject.MelvinorContextHolder;
import app.settings.SettingKey;
import app.settings.SettingsStore2;

import com.velledex.common.config.MoboConfigInstance;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.account.AccountServiceStandIn;

/**
 * Requesting an activation link goes from ActivationManager through the app's
 * VpnController (AuthManager) to its auth provider, whose account service (the stand-in) sends the
 * invitation. Nothing on this path registers the device or touches the licence.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationLinkTest {
    private AccountServiceStandIn accounts;

    @Before
    public void setUp() throws Exception {
        accounts = AccountServiceStandIn.start();
        String yml = "global:\n  authProviders:\n    dcp:\n      type: DCP\n      api:\n        url: " + accounts.url() + "\n";
        assertTrue(MoboConfigInstance.applyYaml(yml.getBytes(StandardCharsets.UTF_8)));
    }

    @After
    public void tearDown() {
        accounts.close();
    }

    @Test
    public void activationLinkIsSentByTheProvidersAccountService() throws Exception {
        AppComponent component = (AppComponent) MelvinorContextHolder.INSTANCE
                .requireContext(RuntimeEnvironment.getApplication()).getComponent();
        SettingsStore2 settings = component.settingsStore2Provider.get();
        VpnController controller = component.vpnControllerProvider.get();
        BlockingQueue<Boolean> registered = new ArrayBlockingQueue<>(1);
        FlagSetter registration = registered::add;
        ActivationManager activation = new ActivationManager(settings, controller,
                component.resourceStoreProvider.get(), null, registration);

        BlockingQueue<Boolean> answers = new ArrayBlockingQueue<>(2);
        activation.requestActivationLink("user@example.com", answers::add);
        assertEquals(Boolean.TRUE, answers.poll(20, TimeUnit.SECONDS));
        assertEquals(1, accounts.invitations().size());
        assertTrue(accounts.invitations().get(0).startsWith("user@example.com " + accounts.url() + "/activate/"));

        // the service refuses a malformed address and the request reports it (a new manager: the
        // first one clears its in-flight flag only after handing its answer on)
        activation = new ActivationManager(settings, controller, component.resourceStoreProvider.get(), null, registration);
        activation.requestActivationLink("not an address", answers::add);
        assertEquals(Boolean.FALSE, answers.poll(20, TimeUnit.SECONDS));
        assertEquals(1, accounts.invitations().size());

        assertTrue(registered.isEmpty());
        assertFalse(settings.getBooleanValue(SettingKey.LICENSE_ACTIVE));
    }
}
