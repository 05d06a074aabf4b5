/*
 * A ProductManager whose only addition is passing an Activity to the billing providers it already
 * holds. The constructor hands all of its dependencies to ProductManager unchanged, and
 * billingProviders is the inherited map that setActivityOnProviders walks.
 */
package app.billing.provider;

import android.app.Activity;

import com.velledex.agent.messaging.model.ProductBillingMethod;

import app.api.CacheUsageInfo;
import app.billing.core.ProductManager;
import app.billing.license.BillingProvider;
import app.billing.license.ProviderLookup;
import app.billing.smf.SmfClient;
import app.agent.request.MmcCommunications;
import app.billing.product.DeviceInfo;
import app.billing.prefs.DaoRegistry;
import app.billing.ValroVoBillingProvider;
import app.settings.SettingsProvider;
import app.settings.SettingsStore2;
import app.settings.WifiSecureType;
import app.vpn.control.VpnBase;

import java.util.Iterator;

public class BillingProviderCollection extends ProductManager {

    public BillingProviderCollection(ProviderLookup providerFactory,
                                     DeviceInfo deviceInfo,
                                     DaoRegistry prefs,
                                     MmcCommunications serverClient,
                                     WifiSecureType environment,
                                     ProductBillingMethod[] billingMethods,
                                     SettingsStore2 store,
                                     CacheUsageInfo tracker,
                                     SettingsProvider preferences,
                                     VpnBase licenseStore,
                                     SmfClient eventBus) {
        super(providerFactory, deviceInfo, prefs, serverClient, environment, billingMethods, store, tracker, preferences, licenseStore, eventBus);
    }

    /**
     * Only ValroVoBillingProvider instances receive the Activity; other providers are skipped
     * without error.
     */
    public void setActivityOnProviders(Activity activity) {

        // The walk covers the providers in the map at call time. A provider added afterwards gets
        // no Activity until this method is called again.
        Iterator<BillingProvider> iterator = billingProviders.values().iterator();

        BillingProvider current;
        while(iterator.hasNext()) {
            current = iterator.next();
            // The Activity is passed only to providers that are ValroVoBillingProvider instances.
            if(current instanceof ValroVoBillingProvider) {
                ((ValroVoBillingProvider) current).setActivity(activity);
            }
        }
    }
}
