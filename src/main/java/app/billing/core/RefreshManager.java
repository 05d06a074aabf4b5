/*
 * Decides when licenses must be fetched again from the provider, fetches them through
 * ProductManager, and starts a resubscribe purchase after a refresh when it finds one expired
 * license that qualifies. shouldRefreshLicense combines an upgrade-reset check, the stored last
 * check time against the query interval, a throttle of 15 seconds shared by all instances, and
 * SocHelper. onLicenseRefresh asks a new ResubscribeManager about each license in turn and calls
 * purchaseAsync for the first match. Its purchase callback records communication errors in
 * RESUBSCRIBE_COMM_ERROR and answers the caller.
 */
package app.billing.core;

import com.velledex.agent.messaging.model.ProductBillingMethod;
import com.velledex.agent.messaging.model.ProductForClient;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.logging.MoboLogger;

import app.billing.license.BillingResponse;
import billing.license.LicenseCallback;
import billing.license.LicenseState;
import billing.license.soc.SocHelper;
import app.billing.prefs.DaoRegistry;
import app.billing.smf.SmfWrapperException;
import app.reminder.License;
import app.settings.PermissionHelper;
import app.settings.SettingsStore2;
import app.settings.SettingKey;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;

public class RefreshManager {
    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(RefreshManager.class.getSimpleName());
    /**
     * Minimum gap in milliseconds between two refreshes chosen by the interval check, set to 15000
     * in the static block.
     */
    public static long MIN_REFRESH_INTERVAL;
    /**
     * Static, so the throttle spans all instances; only the interval branch of
     * shouldRefreshLicense updates it.
     */
    public static long lastRefreshTime;
    public final ProductManager productManager;
    public final SettingsStore2 store;
    /**
     * True when the product manager lists ITUNES among its available billing methods.
     */
    public boolean itunesBilling;
    public final DaoRegistry clientProvider;

    public RefreshManager(ProductManager productManager, SettingsStore2 store, DaoRegistry daoRegistry) {
        this.itunesBilling = false;
        this.productManager = productManager;
        ProductBillingMethod[] billingMethod = productManager.getAvailableBillingMethods().toArray(new ProductBillingMethod[0]);
        ProductBillingMethod[] pbm = billingMethod;

        for (ProductBillingMethod productBillingMethod : pbm) {
            if (productBillingMethod.equals(ProductBillingMethod.ITUNES)) {
                LOG.warn("ITUNES billing available");
                this.itunesBilling = true;
                MoboConfigInstance.get().getGlobal().getiTuneslicenseCheckIntervalBeforeExpirationInMillis();
                break;
            }
        }

        if (!this.itunesBilling) {
            MoboConfigInstance.get().getGlobal().getLicenseCheckIntervalBeforeExpirationInMillis();
        }

        this.store = store;
        this.clientProvider = daoRegistry;
        // reading the logger makes sure ResubscribeManager is initialised
        Object resubscribeLogger = ResubscribeManager.LOG;
    }

    /**
     * A query interval stored in the settings wins while BP_QUERY_INTERVAL_OVERRIDDEN is true;
     * otherwise the configured minimum provider query interval is used.
     */
    public static long getQueryInterval(SettingsStore2 pa) {
        return pa.getBooleanValue(SettingKey.BP_QUERY_INTERVAL_OVERRIDDEN) ? pa.getLongValue(SettingKey.BP_QUERY_INTERVAL) : MoboConfigInstance.get().getGlobal().getBillingConfig().getMinProviderQueryInterval();
    }

    /**
     * Static synchronized, so the check and update of lastRefreshTime cannot interleave between
     * threads. Example: interval 3,600,000, last check at 1,000,000, now 5,000,000 and
     * lastRefreshTime 0; 4,000,000 exceeds the interval, the gap exceeds 15000 and SOC is off, so
     * this returns true and records 5,000,000. A call 10,000 ms later fails the throttle.
     */
    public static synchronized boolean shouldRefreshLicense(SettingsStore2 store, ProductManager productManager) {
        boolean shouldRefresh = false;
        if (productManager.shouldResetDbOnUpgrade()) {
            shouldRefresh = true;
        }

        long lastCPQueryTime = store.getLongValue(SettingKey.LAST_LICENSE_CHECK_TIME);
        long currentTime = System.currentTimeMillis();
        long frequency = getQueryInterval(store);
        boolean socEnabled = SocHelper.shouldQueryProvider(store);
        // SOC blocks only this interval branch; an upgrade reset still forces a refresh and does
        // not update lastRefreshTime.
        if (currentTime - lastCPQueryTime > frequency && currentTime - lastRefreshTime > MIN_REFRESH_INTERVAL && !socEnabled) {
            LOG.warn("RefreshLicenses checkInterval exceeded, update should refresh: currentTime={} lastServiceCheck={}, frequency={}", currentTime, lastCPQueryTime, frequency);
            lastRefreshTime = currentTime;
            shouldRefresh = true;
        } else {
            LOG.debug("RefreshLicenses checkInterval not exceeded: currentTime={} lastServiceCheck={}, frequency={}", currentTime, lastCPQueryTime, frequency);
        }

        LOG.warn("RefreshManager: shouldRefreshLicense: {}", shouldRefresh);
        return shouldRefresh;
    }

    /**
     * If no resubscribe starts, a non-null callback is answered false before returning; if one
     * starts, the answer comes later from the purchase callback.
     */
    public void onLicenseRefresh(final LicenseState state, final SimpleCallbackAPI<Boolean> callback) {
        LOG.warn("RefreshManager: onLicenseRefresh");
        Set<ProductForClient> products = state.getProducts();
        List<License> licenses = state.getLicenses();
        if (products == null || licenses == null) {
            // Reached only when products or licenses are missing; if any one of the three flags is
            // true the method answers false, otherwise it continues with whatever licenses list
            // exists.
            boolean havePermission = !state.isRecurringActive();
            boolean productsRetrieved = state.isTrialActive();
            boolean neverAskForPermission = PermissionHelper.isNeverAskPermission("android.permission.READ_PHONE_STATE", this.store);
            if (havePermission || productsRetrieved || neverAskForPermission) {
                LOG.warn("No products or licenses available for this client.");
                if (callback != null) {
                    callback.callback(false);
                }

                return;
            }

            LOG.warn("Allowing Add Security to initialize, havePermission={}, productsRetrieved={}, neverAskForPermission={}", havePermission, productsRetrieved, neverAskForPermission);
        }
        ResubscribeManager resubscribeManager = new ResubscribeManager(this.store);

        // Only the first license that qualifies is resubscribed; the method returns right after
        // starting that purchase.
        if (licenses != null) {
            Iterator licenseIterator = licenses.iterator();

            while (licenseIterator.hasNext()) {
                final License license = (License) licenseIterator.next();
                if (resubscribeManager.shouldResubscribe(license)) {
                    LOG.warn("ResubscribeManager clientProvider resubscribe detected: {}", license.getServiceId());
                    LicenseCallback purchaseCallback = new LicenseCallback() {
                        @Override
                        public void onPurchaseFinished(BillingResponse purchaseResponse, List<License> updatedLicenses) {
                            RefreshManager.LOG.warn("RefreshManager puchase finished: {}, message: {} code: {}", license.getServiceId(), purchaseResponse.getMessage(), purchaseResponse.getSystemCode());
                            // Clearing the error flag means the next retry waits for the normal
                            // attempt interval rather than the shorter communication error
                            // interval.
                            RefreshManager.this.store.setBooleanValue(SettingKey.RESUBSCRIBE_COMM_ERROR, false);
                            // The callback answers true whatever the response is; an OK response
                            // only adds a log line.
                            if (purchaseResponse.equals(BillingResponse.BILLING_RESPONSE_RESULT_OK)) {
                                RefreshManager.LOG.warn("Resubscribe completed successfully");
                            }

                            if (callback != null) {
                                callback.callback(true);
                            }

                        }

                        @Override
                        public void onFinished() {
                            RefreshManager.LOG.warn("ClientProviderSyncIssue");
                            RefreshManager.this.store.setBooleanValue(SettingKey.RESUBSCRIBE_COMM_ERROR, false);
                            if (RefreshManager.this.productManager.resetClient()) {
                                RefreshManager.LOG.warn("Client reset due to sync issue");

                                try {
                                    LicenseState holder = RefreshManager.this.productManager.fetchProductHolder(true, null);
                                    if (holder.getLicenseCount() > 0) {
                                        this.onPurchaseFinished(BillingResponse.BILLING_RESPONSE_RESULT_OK, holder.getLicenses());
                                    }
                                } catch (SmfWrapperException smfException) {
                                    RefreshManager.LOG.warn("Smf exception when processing sync issue: {}", smfException.getWrappedException());
                                }
                            } else {
                                RefreshManager.LOG.warn("Could not reset client due to sync issue");
                            }

                        }

                        @Override
                        public void onPurchaseTimedOut(License license1) {
                            RefreshManager.LOG.warn("RefreshManager puchase timedout");
                            // Setting the flag lets ResubscribeManager retry once the
                            // communication error interval has passed, instead of waiting for the
                            // full attempt interval.
                            RefreshManager.this.store.setBooleanValue(SettingKey.RESUBSCRIBE_COMM_ERROR, true);
                            if (license1 != null) {
                                RefreshManager.LOG.warn("RefreshManager puchase timedout: {}", license1.getServiceId());
                            }

                            if (callback != null) {
                                callback.callback(false);
                            }

                        }
                    };
                    // The attempt time is stored before the purchase starts;
                    // isResubscribeIntervalReached measures the next allowed attempt from it.
                    this.store.setLongIfChanged(SettingKey.RESUBSCRIBE_TIME, System.currentTimeMillis());
                    LOG.warn("RefreshManager: resubscribing: {}", license.getServiceId());
                    this.productManager.purchaseAsync(license, purchaseCallback, true, 0L);
                    return;
                }
            }
        }

        if (callback != null) {
            callback.callback(false);
        }

    }

    /**
     * forceUpdate is combined with OR, but shouldRefreshLicense runs anyway, so a forced call can
     * still advance lastRefreshTime and use up the throttle window.
     */
    public LicenseState refreshLicenses(boolean forceUpdate) throws SmfWrapperException {
        boolean shouldRefreshLicenses = shouldRefreshLicense(this.store, this.productManager);
        LOG.warn("RefreshManager: refreshLicenses: {}, forceUpdate: {}", shouldRefreshLicenses, forceUpdate);
        return this.productManager.fetchProductHolderSync(shouldRefreshLicenses || forceUpdate, null, true);
    }

    /**
     * These static accessors give nested classes access to the private collaborators.
     */
    public static ProductManager getProductManager(RefreshManager refreshManager) {
        return refreshManager.productManager;
    }

    public static SettingsStore2 getStore(RefreshManager refreshManager) {
        return refreshManager.store;
    }

    public static Logger getLogger() {
        return LOG;
    }

    static {
        // The throttle starts with lastRefreshTime at 0, so the first interval check in the
        // process passes it.
        MIN_REFRESH_INTERVAL = 15000L;
        lastRefreshTime = 0L;
    }
}
