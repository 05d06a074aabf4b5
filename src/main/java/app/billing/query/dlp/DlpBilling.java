/*
 * Sells, refreshes and ends subscriptions by calling a DlpSubscriptionService client and writing
 * the results into local License records through the QueryableBilling template. A purchase goes
 * startPurchase → processPurchaseAsync → a scheduled task → processPurchase, which adds the
 * subscription (or, if the provider reports an existing one, reads its status), sets expiration
 * and cancel dates, and finishes with updateAndSyncLicense. A refresh is driven by the base
 * getLicenses2: shouldQueryProvider decides per license, then updateLocalLicenseWithProvider2
 * reads the subscription status, rewrites the dates, marks the license initialized and saves it.
 * In every path a nonzero value from LicenseUtils.computeExpiryMillis(preferences) replaces the
 * provider's expiration date.
 */
package app.billing.query.dlp;

import com.velledex.agent.messaging.model.ProductBillingMethod;
import com.velledex.agent.messaging.model.ProductForClient;
import com.velledex.agent.messaging.model.Purchase;
import com.velledex.utilities.logging.MoboLogger;

import app.reminder.License;
import app.settings.Converter2;
import app.settings.Scheduler;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.TaskScheduler;
import app.settings.WifiSecureType;
import app.auth.TokenFailedException;
import app.billing.prefs.DaoRegistry;
import app.billing.product.DeviceInfo;
import app.agent.request.MmcCommunications;
import app.agent.request.PurchaseRecord;
import app.billing.license.BillingResponse;
import app.billing.license.QueryableBilling;
import billing.license.BillingSetupListener;
import billing.license.LicenseCallback;
import billing.license.LicenseCheckListener;
import billing.license.LicenseUtils;
import billing.license.ServiceValidationListener;
import billing.license.soc.SocHelper;
import billing.subscription.model.DlpTimeValue;
import billing.subscription.model.ExpirationInfo;
import billing.subscription.model.SubscriptionStatusInfo;

import java.io.IOException;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.util.List;

import org.slf4j.Logger;

public class DlpBilling extends QueryableBilling {
    /**
     * Hides QueryableBilling.logger; the static getLogger below returns this logger, so the
     * timeout runnable in processPurchaseAsync logs here.
     */
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(DlpBilling.class.getName());
    /**
     * Every provider call in this class goes through this client; onDestroy clears its cache.
     */
    public final DlpSubscriptionService client;

    public DlpBilling(DeviceInfo deviceInfo, DaoRegistry daoRegistry, SettingsStore2 preferences,
                      MmcCommunications mmcCommunications, WifiSecureType wifiSecureType, DlpSubscriptionService client) {
        super(deviceInfo, daoRegistry, preferences, mmcCommunications, wifiSecureType);
        this.client = client;
    }

    public static Logger getLogger() {
        return logger;
    }

    @Override
    public void initialize() {
    }

    /**
     * The callback runs on a TaskScheduler thread rather than the caller's, and the converter is
     * also evaluated there with a null input. With a null callback nothing is scheduled and the
     * converter is never called.
     */
    @Override public void deliverResultToCallback(final LicenseCallback callback, final BillingResponse result, final Converter2<Void, List<License>> converter) {
        if (callback != null) {
            TaskScheduler.INSTANCE.execute(new Runnable() {
                @Override public void run() {
                    callback.onPurchaseFinished(result, converter != null ? converter.func(null) : null);
                }
            });
        }
    }

    /**
     * There is nothing to consume with this provider, so a non-null listener is told OK at once,
     * on the calling thread.
     */
    @Override public void consumeLicense(BillingSetupListener listener) {
        if (listener != null) {
            listener.onBillingSetupFinished(BillingResponse.BILLING_RESPONSE_RESULT_OK);
        }
    }

    /**
     * Always returns false, without looking at the list.
     */
    @Override public boolean processLicenses(List<License> licenses) {
        return false;
    }

    /**
     * Start a purchase flow.
     *
     * @param product                productforclient
     * @param oldLicense             option to upsell a product
     * @param payLoad                payload
     * @param upsellType             default
     * @param user                   licensecallback
     * @param timeoutTime            timeout if we get no response
     * @return true if purchase was started
     */
    @Override public boolean startPurchase(ProductForClient product, License oldLicense, String payLoad, int upsellType, LicenseCallback user, final long timeoutTime) {
        // product, payLoad and upsellType are not used. The true return only means the work was
        // scheduled; the outcome arrives later through the callback.
        processPurchaseAsync(oldLicense, user, false, timeoutTime);
        return true;
    }

    /**
     * process a purchase
     *
     * @param oldLicense The current license
     * @param forceChargeUser flag passed to the purchase task
     * @param callbackUser licensecallback
     */
    @Override public void processPurchaseAsync(final License oldLicense, final LicenseCallback callbackUser, final boolean forceChargeUser, final long timeoutTime) {
        logger.warn("DLP purchaseAsync");

        //append the final completion timeout task to the executor
        runWithTimeout(callbackUser, createPurchaseTask(oldLicense, callbackUser, forceChargeUser), timeoutTime);

        // This task comes from its own createPurchaseTask call and is executed separately from the
        // one handed to runWithTimeout, with its own watcher below; each watcher can cancel only
        // its own task.
        final Scheduler.ScheduledTask purchaseTask = TaskScheduler.INSTANCE.execute(createPurchaseTask(oldLicense, callbackUser, forceChargeUser));

        // A timeoutTime of 0 means no watcher. Otherwise, for example with 30000, the check runs
        // 30 s after scheduling: a finished task is left alone, an unfinished one is reported to
        // the callback with oldLicense and then cancelled.
        if (timeoutTime != 0) {
            TaskScheduler.INSTANCE.scheduleAfter(new Runnable() {
                @Override public void run() {
                    if (purchaseTask.isDone()) {
                        getLogger().debug("Purchase: timeout but done");
                        return;
                    }
                    if (callbackUser != null) {
                        callbackUser.onPurchaseTimedOut(oldLicense);
                    }
                    getLogger().warn("Purchase: timed out, cancelling task");
                    purchaseTask.cancel();
                }
            }, timeoutTime);
        }
    }


    /**
     * Unsubscribes the license with the provider
     *
     * @param oldLicense the license to check
     * @param user       check userlistener
     * @return result of unsubscribe, or null if the provider call failed
     */
    @Override public List<License> getPurchasedLicenses(License oldLicense, LicenseCheckListener user) {
        // Despite the name, this ends the subscription with the provider through
        // concludeSubscription, and only on a provider answer that carries a time does it go on to
        // the local unsubscribe. It returns null when the provider answer is empty, the provider
        // returns an error response, or a checked exception is thrown.
        logger.warn("DLP unsubscribe");

        // Set when the provider call gives no usable answer; it makes the method return null
        // without touching the local license through unsubscribe.
        boolean syscommError = false;
        try {
            DlpTimeValue addResponse = null;
            try {
                addResponse = client.concludeSubscription(oldLicense.getServiceId());
                if (addResponse == null || addResponse.dlpTime == null) {
                    logger.error("DLP unsubscribed failed: {}", oldLicense.getServiceId());
                    syscommError = true;
                } else {
                    try {
                        // The new expiration comes from the provider's dlpTime and the cancel date
                        // is now. If parsing fails, only a log is written: syscommError stays
                        // false, so unsubscribe still runs, with the expiration unchanged.
                        oldLicense.setExpirationDate(VasResponseParser.parseDate(addResponse.dlpTime), true);
                        oldLicense.setCancelledDate(System.currentTimeMillis());
                        logger.error("DLP unsubscribed: {} expDate {}", oldLicense.getServiceId(), addResponse.dlpTime);
                    } catch (ParseException e) {
                        logger.error("DLP unsubscribed exception: ", e);
                    }

                }
            } catch (VasErrorResponseException e) {
                logger.error("DLP unsubscribed exception: ", e);
                syscommError = true;
            }
        } catch (ParseException | TokenFailedException | URISyntaxException | IOException e) {
            logger.error("DLP unsubscribed exception: ", e);
            return null;
        }
        if (!syscommError) {
            return unsubscribe(oldLicense, null, false);
        }
        return null;
    }

    @Override public boolean isSupported() {
        // The result is whether the client reports an active subscriber after refreshing; false is
        // also logged.
        boolean isSubscriptionActive = this.client.refreshSubscriber(true);
        if (!isSubscriptionActive) {
            logger.error("Unable to restorePurchases due to active SMF or inactive DLP Subscriber ");
        }
        return isSubscriptionActive;
    }

    @Override public boolean onActivityResult(int requestCode, int resultCode, Object data) {
        return false;
    }

    @Override public void onDestroy() {
        this.client.clearCache();
    }

    @Override public ProductBillingMethod getBillingMethod() {
        return ProductBillingMethod.DISH_PREMIUM_SERVICE;
    }

    /**
     * Checks run in a fixed order: no MSISDN means never query, even when forced; a pending
     * migration for an uninitialized license means always query; otherwise only an uncancelled
     * license with a nonzero expiration inside the grace period can be queried, and then only when
     * forceUpdate is true.
     */
    @Override public boolean shouldQueryProvider(boolean forceUpdate, License local, boolean hasInactiveLicense) {
        logger.warn("DLP shouldQueryProvider");


        if(!client.hasMsisdn()) {
            logger.debug("DLP isMsisdnAvailable: false");
            return false;
        }

        // This check ignores forceUpdate, so a pending migration triggers a query on any
        // getLicenses2 call for a license not yet initialized.
        if(VasResponseParser.shouldMigrateFromSmf(preferences) && !isLicenseInitialized(local)) {
           logger.warn("DLP shouldQueryProvider: true");
           return true;
        }

        // refresh when the license expires within the grace period
        if ((local.getExpirationDate() != 0 && !local.hasCancelDate())) {
            // timeLeft is negative once the license has expired, which still counts as inside the
            // window. Example: with a grace period of 259,200,000 ms (3 days) and expiration
            // 86,400,000 ms (1 day) away, 86,400,000 < 259,200,000, so the result is forceUpdate.
            long timeLeft = local.getExpirationDate() - System.currentTimeMillis();
            if (timeLeft < preferences.getLongValue(SettingKey.BILLING_SUB_GRACE_PERIOD_MS)) {
               logger.debug("DLP shouldQueryProvider: expired and within grace period");
               super.shouldQueryProvider(forceUpdate, local, hasInactiveLicense);
               return forceUpdate;
            }
        }

        logger.debug("DLP shouldQueryProvider: false");
        return false;
    }

    /**
     * With false, when a provider query throws in getLicenses2 and no local license is unexpired,
     * the base records the check time and returns the local licenses instead of null.
     */
    @Override public boolean allowsLocalFallback() {
        return false;
    }

    @Override
    public boolean updateLocalLicenseWithProvider2(License local, List<Purchase> list, boolean first, ServiceValidationListener listener) {
        // The check time is recorded before any provider call, so a refresh counts as a check even
        // when the calls below fail.
        super.updateLastCheckTime();
        // An inactive subscriber skips the status query altogether, yet the license is still
        // marked available, initialized and saved below. The SMF setting is disabled only if the
        // carrier is still active.
        boolean isSubscriptionActive = this.client.refreshSubscriber(false);
        if (!isSubscriptionActive) {
            if(client.isCarrierActive()){
                logger.warn("DLP updateLocalLicenseWithProvider: subscriber not active, but carrier is active.  Disable SMF");
                SocHelper.disableSmf(preferences);
            }
            logger.warn("DLP updateLocalLicenseWithProvider: subscriber not active");
        } else {
            SocHelper.disableSmf(preferences);
            // Provider and transport errors are only logged and leave the status null, which is
            // then handled like an inactive subscription.
            SubscriptionStatusInfo subscriptionStatus = null;
            try {
                subscriptionStatus = this.client.getSubscriptionStatus(local.getServiceId());
            } catch (VasErrorResponseException e) {
                logger.warn("DLP updateLocalLicenseWithProvider: exception {}", e.getMessage());
            } catch (TokenFailedException | URISyntaxException | ParseException | IOException e) {
                logger.error("DLP updateLocalLicenseWithProvider: exception: {}", e.getMessage());
            }

            if (subscriptionStatus != null) {
               logger.warn("subscriptionStatusResponse: {}", subscriptionStatus);
                try {
                    long expiration = subscriptionStatus.getExpirationMillis();
                    // A nonzero value from the preferences replaces the provider's expiration
                    // date.
                    long dev = LicenseUtils.computeExpiryMillis(preferences);
                    if(dev != 0) {
                        logger.warn("DLP updateLocalLicenseWithProvider: using dev option minutesToExpire: {}", dev);
                        local.setExpirationDate(dev, true);  }
                    else {
                        logger.warn("DLP updateLocalLicenseWithProvider: setExpiration: {}", expiration);
                        local.setExpirationDate(expiration, true);
                    }
                    // An active status clears any cancel date. An inactive one sets the cancel
                    // date to now only when none is set, so an earlier cancellation time is kept
                    // across refreshes.
                    if (subscriptionStatus.isActive()) {
                       local.setCancelledDate(0);
                    } else {
                        if (local.getCancelledDate() == 0) {
                            long cancelled = System.currentTimeMillis();
                            logger.warn("DLP updateLocalLicenseWithProvider: setCancelledDate: {}", cancelled);
                            local.setCancelledDate(cancelled);
                        }
                    }
                    // Only unexpired licenses are reported through updateExpiration, which
                    // resubmits the license as a purchase if the report fails.
                    if (!local.isExpired()) {
                        updateExpiration(local);
                    }
                } catch (ParseException e) {
                    logger.error("updateLocalLicenseWithProvider DLP failed to parse subscription exp date: {}", e.getMessage());
                }
            } else {
               logger.warn("DLP subscription not active: {}", local.getServiceId());
            }
        }
        local.setAvailableForPurchase(true);
        local.setAvailableOnDevice(true);
        markProviderInitialized(local);
        logger.warn("updateLocalLicenseWithProvider {} initialize and setAvailable", local.getFormattedLicenseName());
        // The result is the database write; getLicenses2 treats false as a failed update and
        // returns null.
        return updateLicenseInDb(local);
    }

    /**
     * Each call builds a new Runnable, so every scheduled purchase is its own task with its own
     * done and cancel state.
     */
    public final Runnable createPurchaseTask(final License oldLicense, final LicenseCallback callbackUser, final boolean forceChargeUser) {
        return new Runnable() {
            @Override public void run() {
                doPurchase(DlpBilling.this, callbackUser, oldLicense, forceChargeUser);
            }
        };
    }

    public static void doPurchase(DlpBilling dlpBilling, LicenseCallback callbackUser, License oldLicense, boolean forceChargeUser) {
        dlpBilling.processPurchase(callbackUser, oldLicense, forceChargeUser);
    }

    /**
     * A purchase is attempted only for an active subscriber. Each failure path sets failed;
     * success syncs the record through updateAndSyncLicense instead of calling callbackUser
     * directly.
     */
    public final void processPurchase(final LicenseCallback callbackUser, final License oldLicense, boolean forceChargeUser) {
        boolean failed = false;
        // Taken before any network call, and it becomes the purchase time of the record on
        // success.
        long startTime = System.currentTimeMillis();
        boolean isSubscriptionActive = client.refreshSubscriber(true);
        if (!isSubscriptionActive) {
            // When the subscriber is not active, the callback gets CLIENT_NOT_AUTHORIZED and
            // addSubscription is never called.
            callbackUser.onPurchaseFinished(BillingResponse.BILLING_RESPONSE_CLIENT_NOT_AUTHORIZED, null);
            return;
        }
        PurchaseRecord purchaseRecord = new PurchaseRecord();
        try {
            ExpirationInfo addSubResponse = null;
            try {
                // On a non-null answer the expiration comes from convertExpirationDateToMillis, or
                // from the preferences override when that is nonzero, and the cancel date is
                // cleared.
                addSubResponse = client.addSubscription(oldLicense.getServiceId());
                if (addSubResponse != null) {
                    try {
                        long dev = LicenseUtils.computeExpiryMillis(preferences);
                        if(dev != 0) {
                            logger.warn("DLP purchaseAsync: using dev option minutesToExpire: {}", dev);
                            oldLicense.setExpirationDate(dev, true);
                        } else
                            oldLicense.setExpirationDate(addSubResponse.convertExpirationDateToMillis(), true);

                        oldLicense.setCancelledDate(0);
                    } catch (ParseException e) {
                        logger.error("On addResponse, DLP failed to parse subscription exp date: {}", e.getMessage());
                        failed = true;
                        callbackUser.onPurchaseFinished(BillingResponse.BILLING_RESPONSE_RESULT_ERROR, null);
                        return;
                    }
                    oldLicense.setCancelledDate(0);
                } else {
                    failed = true;

                    callbackUser.onPurchaseFinished(BillingResponse.BILLING_RESPONSE_RESULT_ERROR, null);
                    logger.error("DLP purchaseAsync: addSubResponse is null");
                    return;
                }
                // The provider's dlpTime is stored as the record's token and tied to this license
                // id.
                purchaseRecord.setToken(addSubResponse.dlpTime);
                purchaseRecord.setLicenseId(oldLicense.getLicenseId());
                logger.warn("DLP purchaseAsync: setToken purchaseId: {} setId: {}", purchaseRecord.getPurchaseId(), purchaseRecord.getLicenseId());
            } catch (VasErrorResponseException e) {
                // An existing or conflicting subscription is treated as already bought: the status
                // is read, and if it is active its expiration is copied and the method goes on to
                // the sync step with a record that has no token. A null or inactive status, or a
                // parse failure, only sets failed.
                if (VasResponseParser.isExistingOrConflict(e)) {
                    try {
                        SubscriptionStatusInfo subscriptionStatus = client.getSubscriptionStatus(oldLicense.getServiceId());
                        if (subscriptionStatus == null || !subscriptionStatus.isActive()) {
                            failed = true;
                        } else {
                            try {
                                long dev = LicenseUtils.computeExpiryMillis(preferences);
                                if(dev != 0) {
                                    logger.warn("DLP purchaseAsync: using dev option minutesToExpire: {}", dev);
                                    oldLicense.setExpirationDate(dev, true); }
                                else
                                    oldLicense.setExpirationDate(subscriptionStatus.getExpirationMillis(), true);
                                oldLicense.setCancelledDate(0);
                            } catch (ParseException e1) {
                                logger.error("On VasErrorResponseException, DLP failed to parse subscription exp date: {}", e1.getMessage());
                                failed = true;
                            }
                        }
                    } catch (VasErrorResponseException | TokenFailedException | URISyntaxException | ParseException | IOException e2) {
                        logger.error("DLP purchaseAsync exception: duplicate or existing subscription, failed to get subscription status: {}", e2.getMessage());
                        failed = true;
                        callbackUser.onPurchaseFinished(BillingResponse.BILLING_RESPONSE_RESULT_ERROR, null);
                        return;
                    }
                } else {
                    logger.error("DLP purchaseAsync exception: " + e.getMessage());
                    failed = true;
                    callbackUser.onPurchaseFinished(BillingResponse.BILLING_RESPONSE_RESULT_ERROR, null);
                    return;
                }
            }

        } catch (TokenFailedException | URISyntaxException | ParseException | IOException e) {
            failed = true;
            callbackUser.onPurchaseFinished(BillingResponse.BILLING_RESPONSE_RESULT_ERROR, null);
        }
        // Reached only when no path above set failed, meaning the license now holds the new
        // expiration and no cancel date.
        if (!failed) {
            purchaseRecord.setPurchaseTime(startTime);
            updateAndSyncLicense(purchaseRecord, oldLicense, callbackUser, true, -1);
        }
    }

    /**
     * Always returns 0, whatever the license.
     */
    @Override public long getExpirationTime(License license) {
        return 0;
    }
}
