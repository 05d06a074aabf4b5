package e.g.k.billing;

import android.content.Context;

import app.billing.license.BillingProvider;
import app.billing.license.BillingProviderBase;
import app.billing.query.dlp.DlpBilling;
import app.billing.query.dlp.DlpSubscriptionService;
import app.agent.request.MmcCommunicationsFactory;
import app.billing.product.DeviceInfo;
import app.billing.prefs.DaoRegistry;
import app.api.CacheUsageInfo;
import app.billing.AndroidBillingProviderFactory;
import app.settings.SettingsStore2;
import app.settings.WifiSecureType;
import app.vpn.control.PrivacyToggle;

import com.velledex.agent.messaging.model.ProductBillingMethod;
import com.velledex.utilities.exceptions.NotFoundException;

/**
 * Billing factory that adds a DISH_PREMIUM_SERVICE provider and hands every other billing method
 * to the base factory.
 */
public class DishBillingFactory extends AndroidBillingProviderFactory {
    public DishBillingFactory(Context context, DeviceInfo deviceInfo, DaoRegistry registry, SettingsStore2 preferences, MmcCommunicationsFactory communicationsFactory, PrivacyToggle privacyToggle, CacheUsageInfo cacheUsageInfo, WifiSecureType networkSecureType) {
        super(context, deviceInfo, registry, preferences, communicationsFactory, privacyToggle, cacheUsageInfo, networkSecureType);
    }

    @Override
    public BillingProvider getProvider(ProductBillingMethod billingMethod, boolean isPremium) throws NotFoundException {
        // Only DISH_PREMIUM_SERVICE is handled here, so every other method behaves as it does in
        // AndroidBillingProviderFactory.
        switch (billingMethod) {
            case DISH_PREMIUM_SERVICE:
                BillingProviderBase.log.warn("BP factory creating: DISH_PREMIUM_SERVICE");
                // Each call builds a new subscription service and provider, so callers get a
                // separate instance per request.
                DlpSubscriptionService subscriptionService = new DlpSubscriptionService(this.preferences, this.apigeeConfig);
                return new DlpBilling(this.store, this.tracker, this.preferences, this.serverClient.createCommunications(isPremium), this.environment, subscriptionService);
            default:
                // The base factory decides what happens for any method it does not know, including
                // throwing NotFoundException.
                return super.getProvider(billingMethod, isPremium);
        }
    }
}
