/*
 * Creates BillingProviderCollection product managers and forwards an Activity to the billing
 * provider factory and to every product manager it has already made. setActivity updates the
 * factory first, so providers it builds later pick up the Activity, and then pushes the Activity
 * into each existing collection's providers.
 */
package app.billing.provider;

import android.app.Activity;
import android.content.Context;

import com.velledex.utilities.logging.MoboLogger;

import app.api.CacheUsageInfo;
import app.billing.core.ProductManager;
import app.billing.core.ProductManagerFactory;
import app.billing.license.ProviderLookup;
import app.billing.smf.SmfClient;
import app.agent.request.MmcCommunicationsFactory;
import app.billing.product.DeviceInfo;
import app.billing.prefs.DaoRegistry;
import app.billing.AndroidBillingProviderFactory;
import app.settings.SettingsProvider;
import app.settings.SettingsStore2;
import app.settings.WifiSecureType;
import app.vpn.control.VpnBase;

import org.slf4j.Logger;

public class BillingProviderFactory extends ProductManagerFactory {

    public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(BillingProviderFactory.class.getSimpleName());

    public BillingProviderFactory(Context context,
                                  DeviceInfo deviceInfo,
                                  ProviderLookup providerFactory,
                                  DaoRegistry prefs,
                                  SettingsStore2 store,
                                  CacheUsageInfo tracker,
                                  MmcCommunicationsFactory serverClient,
                                  SettingsProvider preferences,
                                  VpnBase licenseStore,
                                  SmfClient eventBus) {
        // The application package name from the Context is passed as the first base argument.
        super(context.getPackageName(), deviceInfo, providerFactory, prefs, store, tracker, serverClient, preferences, licenseStore, eventBus);
    }

    @Override
    public ProductManager createProductManager(WifiSecureType environment, boolean refresh) {
        // Each call creates a new collection. The refresh flag is passed to createCommunications,
        // so each manager gets its own communications object.
        return new BillingProviderCollection(
                refreshManager,
                purchaseProvider,
                clientProvider,
                productHolderFactory.createCommunications(refresh),
                environment,
                billingMethods,
                store,
                settings,
                licenseStore,
                eventBus,
                resubscribeManager
        );
    }

    public void setActivity(Activity activity) {
        // When refreshManager is not an AndroidBillingProviderFactory, the method returns here,
        // and the existing product managers do not receive the Activity either.
        if(!(refreshManager instanceof AndroidBillingProviderFactory)) {
            LOGGER.error("billingProviderFactory not Android");
            return;
        }

        ((AndroidBillingProviderFactory)refreshManager).setActivity(activity);

        // The cast expects every stored manager to be a BillingProviderCollection; any other
        // ProductManager type would throw ClassCastException partway through the loop.
        for(ProductManager manager : productManagers.values()) {
            ((BillingProviderCollection)manager).setActivityOnProviders(activity);
        }
    }
}
