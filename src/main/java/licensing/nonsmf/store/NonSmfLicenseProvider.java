/*
 * Billing-provider subclass for builds without SMF that cannot be brought into use. Its only
 * constructor throws IllegalStateException after the superclass constructor has run, and each
 * overridden method calls the assertion helper and then throws the same exception.
 */
package licensing.nonsmf.store;

import android.content.Context;

import com.velledex.agent.messaging.model.ProductBillingMethod;
import com.velledex.utilities.logging.MoboLogger;

import app.agent.request.MmcCommunications;
import app.billing.license.BillingResponse;
import billing.license.LicenseCallback;
import billing.license.ServiceValidationListener;
import app.billing.prefs.DaoRegistry;
import app.billing.product.DeviceInfo;
import app.billing.smf.SmfBillingProvider;
import app.billing.smf.SmfClient;
import app.billing.smf.SmfWrapperException;
import e.g.t.licenseevents.LicenseEventListener;
import app.reminder.License;
import app.settings.Asserts;
import app.settings.Converter2;
import app.settings.SettingsStore2;
import app.settings.WifiSecureType;
import app.vpn.control.PrivacyToggle;

import java.util.List;

import org.slf4j.Logger;

public class NonSmfLicenseProvider extends SmfBillingProvider {

    /**
     * Per-instance logger; its initializer runs after super returns and before the throw, and no
     * method here logs with it.
     */
    public Logger log = MoboLogger.INSTANCE.getLogger(NonSmfLicenseProvider.class.getName());
    public NonSmfLicenseProvider(Context context, DeviceInfo deviceInfo, DaoRegistry daoRegistry,
                                 SettingsStore2 preferences, MmcCommunications mmc, WifiSecureType shouldPublishCarrierVpn,
                                 PrivacyToggle platformRestrictions, SmfClient smfClient,
                                 LicenseEventListener licenseEventListener, ProductBillingMethod productBillingMethod,
                                 Class<?> mstvProductRequiringVpn) {

        // Java requires the super call first, so the superclass constructor runs with these
        // arguments before the throw. Only the package name is taken from the context, and
        // platformRestrictions and the final class argument are not passed on.
        super(context.getPackageName(), deviceInfo, daoRegistry, preferences, mmc, shouldPublishCarrierVpn, smfClient, licenseEventListener,
                productBillingMethod);

        Asserts.assertWithMessage(false, "Should not be reachable in non SMF project");
        // Any attempt to create this class ends here, so the caller gets IllegalStateException
        // instead of an instance.
        throw new IllegalStateException("Should not be reachable in non SMF project");
    }

    @Override
    public void deliverResultToCallback(LicenseCallback callback, BillingResponse response,
    Converter2<Void, List<License>> licenseUpdateListener) {
        // Neither the callback nor licenseUpdateListener is called, so nothing is delivered.
        Asserts.assertWithMessage(false, "Should not be reachable in non SMF project");
        throw new IllegalStateException("Should not be reachable in non SMF project");

    }

    @Override
    public void initialize() {
        Asserts.assertWithMessage(false, "Should not be reachable in non SMF project");
        throw new IllegalStateException("Should not be reachable in non SMF project");
    }

    @Override
    public boolean processLicenses(List<License> licenses) {
        // No license in the list is examined and no boolean result is produced.
        Asserts.assertWithMessage(false, "Should not be reachable in non SMF project");
        throw new IllegalStateException("Should not be reachable in non SMF project");
    }

    @Override
    public void onPurchaseFailure(License nextLicense, SmfWrapperException e) {
        Asserts.assertWithMessage(false, "Should not be reachable in non SMF project");
        throw new IllegalStateException("Should not be reachable in non SMF project");
    }

    @Override
    public List<License> getLicenses2(String msisdn, boolean bypassClientSideMws, ServiceValidationListener licenseListener) {
        // The listener receives nothing and no list is returned.
        Asserts.assertWithMessage(false, "Should not be reachable in non SMF project");
        throw new IllegalStateException("Should not be reachable in non SMF project");
    }

}
