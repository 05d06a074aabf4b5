package e.g.k.billing;

import android.content.Context;

import app.billing.license.BillingProvider;
import app.billing.license.BillingProviderBase;
import app.billing.query.dlp.DlpBilling;
import app.billing.query.dlp.DlpSubscriptionService;
import app.billing.smf.SmfClient;
import app.agent.request.MmcCommunicationsFactory;
import e.g.t.licenseevents.LicenseEventListener;
import app.billing.product.DeviceInfo;
import app.billing.prefs.DaoRegistry;
import app.api.CacheUsageInfo;
import app.billing.AndroidBillingProviderFactory;
import app.settings.SettingsStore2;
import app.settings.WifiSecureType;
import app.vpn.control.PrivacyToggle;
import licensing.nonsmf.store.NonSmfLicenseProvider;

import com.velledex.agent.messaging.model.ProductBillingMethod;
import com.velledex.utilities.exceptions.NotFoundException;

/**
 * Billing factory for carrier premium services that also carries the SMF client, license listener
 * and handler class used by the non-SMF license provider.
 */
public class CarrierBillingFactory extends AndroidBillingProviderFactory {
    public final SmfClient gateway;
    public final LicenseEventListener accounts;
    /**
     * Not final, so the handler class can be replaced after construction; it is read each time a
     * provider is built.
     */
    public Class handlerClass;

    public CarrierBillingFactory(Context context, DeviceInfo deviceInfo, DaoRegistry registry, SettingsStore2 preferences, MmcCommunicationsFactory communicationsFactory, PrivacyToggle restrictions, CacheUsageInfo cacheUsageInfo, WifiSecureType wifiSecureType, SmfClient gateway, LicenseEventListener accounts, Class handlerClass) {
        super(context, deviceInfo, registry, preferences, communicationsFactory, restrictions, cacheUsageInfo, wifiSecureType);
        this.gateway = gateway;
        this.accounts = accounts;
        this.handlerClass = handlerClass;
    }

    @Override
    public BillingProvider getProvider(ProductBillingMethod billingMethod, boolean isPremium) throws NotFoundException {
        // Unsupported methods are rejected before the switch, so the base factory never sees them.
        if (!isMethodSupported(billingMethod)) {
            throw new NotFoundException("Billing method not supported: " + billingMethod);
        }
        switch (billingMethod) {
            case SPRINT_PREMIUM_SERVICE:
            case TMO_PREMIUM_SERVICE:
                BillingProviderBase.log.warn("BP factory creating: {}", billingMethod.name());
                // The carrier billing method is passed through, so one provider class serves both
                // SPRINT and TMO.
                return new NonSmfLicenseProvider(this.context, this.store, this.tracker, this.preferences, this.serverClient.createCommunications(isPremium), this.environment, this.retryPolicy, this.gateway, this.accounts, billingMethod, this.handlerClass);
            case DISH_PREMIUM_SERVICE:
                BillingProviderBase.log.warn("BP factory creating: DISH_PREMIUM_SERVICE");
                // This DISH branch builds the same provider as in DishBillingFactory; keep the two
                // in step when either changes.
                DlpSubscriptionService subscriptionService = new DlpSubscriptionService(this.preferences, this.apigeeConfig);
                return new DlpBilling(this.store, this.tracker, this.preferences, this.serverClient.createCommunications(isPremium), this.environment, subscriptionService);
            default:
                return super.getProvider(billingMethod, isPremium);
        }
    }
}
