/*
 * Creates one ProductManager per WifiSecureType category and caches it for reuse. Each manager is
 * built from the collaborators passed to the constructor, plus a new communications object from
 * MmcCommunicationsFactory. The supported billing methods are read from the global config once, at
 * construction, and shared by every manager. getProductManager and refreshAll synchronize on the
 * factory instance, so they never run at the same time.
 */
package app.billing.core;

import com.velledex.agent.messaging.model.ProductBillingMethod;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.logging.MoboLogger;

import app.agent.request.MmcCommunicationsFactory;
import app.api.CacheUsageInfo;
import app.billing.license.ProviderLookup;
import app.billing.prefs.DaoRegistry;
import app.billing.product.DeviceInfo;
import app.billing.smf.SmfClient;
import app.settings.SettingsStore2;
import app.settings.SettingsProvider;
import app.settings.WifiSecureType;
import app.vpn.control.VpnBase;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

public class ProductManagerFactory implements ProductManagerProvider {
    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(ProductManagerFactory.class.getSimpleName());
    /**
     * A plain HashMap, so it is only read or changed inside the synchronized methods of this
     * class.
     */
    public Map<WifiSecureType, ProductManager> productManagers = new HashMap();
    public final ProviderLookup refreshManager;
    public final SettingsProvider licenseStore;
    public final VpnBase eventBus;
    public final DaoRegistry clientProvider;
    public final DeviceInfo purchaseProvider;
    public final SettingsStore2 store;
    public final SmfClient resubscribeManager;
    public final CacheUsageInfo settings;
    public final ProductBillingMethod[] billingMethods;
    public final MmcCommunicationsFactory productHolderFactory;

    public ProductManagerFactory(String wifisecureUserName, DeviceInfo productProvider, ProviderLookup refreshManager, DaoRegistry clientProvider, SettingsStore2 store, CacheUsageInfo settings, MmcCommunicationsFactory productHolderFactory, SettingsProvider licenseStore, VpnBase eventBus, SmfClient resubscribeManager) {
        this.refreshManager = refreshManager;
        this.purchaseProvider = productProvider;
        this.clientProvider = clientProvider;
        this.store = store;
        this.settings = settings;
        this.productHolderFactory = productHolderFactory;
        this.licenseStore = licenseStore;
        this.eventBus = eventBus;
        this.resubscribeManager = resubscribeManager;
        // Config values become enum constants in the order the map returns them; valueOf throws
        // IllegalArgumentException for any name ProductBillingMethod lacks, which aborts
        // construction.
        Collection<String> methods = MoboConfigInstance.get().getGlobal().getSupportedBillingMethods().values();
        String[] productBillingMethodStrings = methods.toArray(new String[0]);
        this.billingMethods = new ProductBillingMethod[productBillingMethodStrings.length];

        for (int i = 0; i < productBillingMethodStrings.length; ++i) {
            this.billingMethods[i] = ProductBillingMethod.valueOf(productBillingMethodStrings[i]);
        }

    }

    @Override
    public synchronized ProductManager getProductManager(WifiSecureType category, boolean passwordChanged) {
        ProductManager pm;
        if (this.productManagers.containsKey(category)) {
            LOG.info("PMFactory: using existing PM: {}", category);
            pm = this.productManagers.get(category);
        } else {
            LOG.info("PMFactory: creating new ProductManager: {}", category);
            pm = this.createProductManager(category, passwordChanged);
            this.productManagers.put(category, pm);
        }

        return pm;
    }

    /**
     * Synchronized, so it cannot run alongside getProductManager changing the map.
     */
    public synchronized void refreshAll() {
        // Clears each cached manager's local products but keeps the managers in the map, so later
        // getProductManager calls return the same instances.
        for (ProductManager productManager : this.productManagers.values()) {
            productManager.clearLocalProducts();
        }
    }

    /**
     * Each call builds a new manager with new communications; calling this directly skips the
     * cache.
     */
    public ProductManager createProductManager(WifiSecureType category, boolean forceUpdate) {
        return new ProductManager(this.refreshManager, this.purchaseProvider, this.clientProvider, this.productHolderFactory.createCommunications(forceUpdate), category, this.billingMethods, this.store, this.settings, this.licenseStore, this.eventBus, this.resubscribeManager);
    }

}
