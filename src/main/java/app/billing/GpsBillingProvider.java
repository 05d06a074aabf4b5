/*
 * Connects the app's licenses to Google Play Billing. instantiateBillingClient builds the
 * BillingClient on the main thread, runWhenConnected connects it, and the first successful setup
 * in consumeLicense sets initialized, which several entry points poll through
 * waitForInitialization. doPurchase stores the callback, mode and license in inherited fields,
 * queries product details and launches the store flow. The store then reports through
 * onPurchasesUpdated, which records the purchase, schedules its acknowledgement and syncs the
 * license. Failed acknowledgements are retried with growing delays through TaskScheduler, and the
 * query methods block on semaphores for up to 30 s while the client answers asynchronously.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.velledex.agent.messaging.model.LicenseType;
import com.velledex.agent.messaging.model.ProductBillingMethod;
import com.velledex.agent.messaging.model.ProductForClient;
import com.velledex.agent.messaging.model.Purchase;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.common.collect.ImmutableList;
import app.reminder.License;
import app.settings.Asserts;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.TaskScheduler;
import app.settings.WifiSecureType;
import app.settings.StringUtils;
import app.vpn.control.PrivacyToggle;
import app.billing.product.DeviceInfo;
import app.billing.prefs.DaoRegistry;
import app.agent.request.MmcCommunications;
import app.agent.request.PurchaseRecord;
import app.billing2.SetupWizard;
import billing.license.BillingSetupListener;
import billing.license.LicenseCallback;
import billing.license.LicenseCheckListener;
import billing.license.ServiceValidationListener;
import app.billing.license.BillingResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.slf4j.Logger;

/**
 * Google Play billing provider: owns the billing client, keeps it connected, acknowledges and
 * consumes purchases and reconciles local licenses with the purchases the store reports. This
 * class is also the purchases-updated listener given to the client, so onPurchasesUpdated receives every
 * purchase result.
 */
public class GpsBillingProvider extends ValroVoBillingProvider implements PurchasesUpdatedListener {

    /**
     * Shared with the helper tasks through getLogger.
     */
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(GpsBillingProvider.class.getSimpleName());
    /**
     * instantiateBillingClient rebuilds it on the main thread and onStart sets it to null. Many
     * methods use it without a null check, so callers must make sure a client exists before they
     * run.
     */
    public BillingClient billingClient;
    /**
     * True only between a successful setup callback and a disconnect. runWhenConnected reads it to
     * decide whether to connect first, and instantiateBillingClient resets it because a new client
     * starts unconnected.
     */
    public boolean serviceConnected;
    /**
     * Set true only once the first connection succeeds in consumeLicense; waitForInitialization polls
     * this flag and it is never reset, even after onStart ends the connection.
     */
    public boolean initialized = false;


    public GpsBillingProvider(Context context, DeviceInfo deviceInfo, DaoRegistry daoRegistry, SettingsStore2 preferences, MmcCommunications mmcComm, WifiSecureType wifiSecureType, PrivacyToggle privacyToggle) {
        super(context, deviceInfo, daoRegistry, preferences, mmcComm, wifiSecureType, privacyToggle);
    }

    /**
     * Fills the store's local price and trial length into the licenses the superclass returns. It
     * issues one store query per license and waits up to 30 s on a semaphore that starts at zero;
     * each callback releases one permit. Returns null when the superclass does, or when the wait
     * times out or is interrupted.
     */
    @Override
    public List<License> getLicensesFromServer2(String productType) {
        List<License> licenses = super.getLicensesFromServer2(productType);
        // waitForInitialization runs here even though its result is only logged, so this call can
        // block for about 5.5 s before the queries start.
        logger.error("Billing: getLicensesFromServer() isGoogleBillingInitialized: " + waitForInitialization());
        if (licenses == null) {
            return null;
        }
        Semaphore lock = new Semaphore(0);
        // This is the number of permits needed before returning. With an empty list, count is 0,
        // so tryAcquire succeeds at once and the empty list is returned.
        int count = licenses.size();
        for (int i = 0; i < licenses.size(); i++) {
            License license = licenses.get(i);
            String itemType = toBillingItemType(license.getLicenseType());
            // The same feature check picks between the ProductDetails API and the older SkuDetails
            // API. getPurchaseSku, queryPurchases2 and doPurchase use the same test, so they all
            // stay on one API.
            if (isFeatureSupported2("fff")) {
                ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(license.getServiceId())
                                .setProductType(itemType)
                                .build());
                QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();
                // Each callback updates its own license in place and releases one permit.
                billingClient.queryProductDetailsAsync(params, (billingResult, list) -> {

                    applyProductDetailsPrice(license, itemType, lock, billingResult, list);
                });
            } else {
                SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                        .setSkusList(Collections.singletonList(license.getServiceId()))
                        .setType(itemType)
                        .build();
                logger.warn("Billing: getLicensesFromServer() skuDetailsParams={}", skuDetailsParams.toString());
                // On this path the licenses are returned without waiting. Callbacks already issued
                // for earlier licenses may still change those licenses after the return.
                if (billingClient == null || !serviceConnected) {
                    logger.error("Billing: getLicensesFromServer() can't query billingClient null={} isConnected={}", billingClient == null, serviceConnected);
                    return licenses;
                }
                billingClient.querySkuDetailsAsync(skuDetailsParams, (billingResult, skuDetailsList) -> {
                    applySkuDetailsTrial(license, lock, billingResult, skuDetailsList);
                });
            }
        }


        try {
            // Example: three licenses need three releases. If only two callbacks arrive within
            // 30000 ms, the whole list is dropped and null is returned.
            if (lock.tryAcquire(count, 30000, TimeUnit.MILLISECONDS)) {
                logger.warn("Billing: getLicensesFromServer() returning licenses size={}", licenses.size());
                return licenses;
            } else {
                logger.error("Billing: getLicensesFromServer() wait timeout");
                return null;
            }
        } catch (InterruptedException e) {
            logger.error("Billing: getLicensesFromServer() wait timeout exception", e);
            return null;
        }
    }

    /**
     * Stores the first returned SKU's free-trial period as the license's trial length in
     * milliseconds, parsed from its ISO 8601 text. An empty period parses to 0.
     */
    private void applySkuDetailsTrial(License license, Semaphore lock, BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        int responseCode = billingResult.getResponseCode();
        logger.warn("Billing: getLicensesFromServer.querySkuDetailsAsync() responseCode={}, skuDetailsList null={}", responseCode, skuDetailsList == null);
        if (responseCode == 0 && skuDetailsList != null && skuDetailsList.size() > 0) {
            // Only the first SKU is read, since the query names a single SKU.
            String freeTrialPeriodIso8601 = skuDetailsList.get(0).getFreeTrialPeriod();
            long freeTrialPeriod = parseIso8601Millis(freeTrialPeriodIso8601);
            license.setTrialPeriodMs(freeTrialPeriod);
            logger.warn("Billing: getLicensesFromServer.querySkuDetailsAsync() freeTrialPeriod={}", freeTrialPeriod);
        } else {
            logger.error("Billing: getLicensesFromServer.querySkuDetailsAsync() error, so returning 0");
        }

        // The permit is released on success and on error alike, so the waiting caller counts this
        // license either way.
        lock.release();
    }

    /**
     * Reads the first offer's first pricing phase. Its formatted price becomes the license's local
     * price, and when that phase costs zero micros its billing period becomes the trial length:
     * "P7D" gives 604800000 ms. Products with no subscription offers, such as one-time items, get
     * trial 0 and no local price.
     */
    private void applyProductDetailsPrice(License license, String itemType, Semaphore lock, BillingResult billingResult, List<ProductDetails> list) {
        int responseCode = billingResult.getResponseCode();
        logger.warn("Billing: getLicensesFromServer.queryProductDetailsAsync() productId={}, productType={}, responseCode={}, productDetailsList size={}", license.getServiceId(), itemType, responseCode, list.size());
        if (responseCode == 0 && list.size() > 0) {
            List<ProductDetails.SubscriptionOfferDetails> skuDetails = list.get(0).getSubscriptionOfferDetails();
            ProductDetails.PricingPhase firstPricingPhase = null;
            long freeTrialPeriod = 0;
            if (skuDetails != null && !skuDetails.isEmpty()) {
                // The first offer in the store's list is the one used. A paid first phase leaves
                // the trial at 0.
                firstPricingPhase = skuDetails.get(0).getPricingPhases().getPricingPhaseList().get(0);
                String localPrice = firstPricingPhase.getFormattedPrice();
                String priceCountryCode = firstPricingPhase.getPriceCurrencyCode();
                logger.debug("Billing: getLicensesFromServer.queryProductDetailsAsync() productId={}, mmc productPrice={}, formattedPrice={}, priceCountryCode={}", license.getProductId(), license.getProductPrice(), localPrice, priceCountryCode);
                license.setLocalPrice(localPrice);
                if (firstPricingPhase.getPriceAmountMicros() == 0) {
                    freeTrialPeriod = parseIso8601Millis(firstPricingPhase.getBillingPeriod());
                }
            }
            logger.warn("Billing: getLicensesFromServer.queryProductDetailsAsync() firstPricingPhase={}, millis={}", firstPricingPhase, freeTrialPeriod);
            license.setTrialPeriodMs(freeTrialPeriod);
        } else {
            logger.error("Billing: getLicensesFromServer.queryProductDetailsAsync() error, so setting TrialPeriodMS to 0");
        }
        // Always released, matching the one permit the caller expects per license.
        lock.release();
    }

    /**
     * Purchase results arrive through onPurchasesUpdated, so this only logs and returns false for
     * every request.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Object data) {
        logger.info("Billing: handleActivityResult() called but not used. requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + data.toString());
        return false;
    }

    /**
     * Opens the store's subscription management page for this license's service id and the app
     * package through an ACTION_VIEW intent.
     */
    @Override
    public void onLicenseUpdated(License license) {
        String url;
        String link = "https://play.google.com/store/account/subscriptions?sku=";
        String termsOfService = "&package=";

        // The URL joins the license's service id with this app's package name.
        url = link + license.getServiceId() + termsOfService + context.getPackageName();
        logger.warn("unsubscribe GPS: {}", url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // The context is not necessarily an Activity, and starting an activity from a non-Activity
        // context requires this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * Sends one acknowledgement for the purchase token. Without a connected client, it builds a
     * client if needed and queues an AckRetryTask that runs after setup succeeds. That task waits
     * (retryCount + 1) × 10 s and calls back here with retryCount + 1. With a connected client,
     * only attempts 0 to 3 are sent; a call with retryCount 4 does nothing, which ends the chain.
     */
    public final void acknowledgePurchase(com.android.billingclient.api.Purchase purchase, int retryCount) {
        AcknowledgePurchaseParams.Builder params =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken());
        final AcknowledgePurchaseParams ackParams = params.build();
        String sku = getPurchaseSku(purchase);
        logger.warn("Billing: acknowledgePurchase: {} retry count: {}", sku, retryCount);
        if (billingClient == null || !serviceConnected) {
            if (billingClient == null) {
                logger.warn("Billing: acknowledgePurchase: instantiate BC");
                instantiateBillingClient();
            }
            // If setup fails, runWhenConnected never runs the task, so this attempt is dropped.
            runWhenConnected(new AckRetryTask(this, purchase, retryCount));
        } else {
            if (retryCount <= 3) {
                // The result arrives asynchronously, and onAcknowledgeResult decides whether to
                // retry.
                billingClient.acknowledgePurchase(ackParams, billingResult ->
                        onAcknowledgeResult(sku, purchase, retryCount, billingResult));
            }
        }
    }

    /**
     * Response 0 means the purchase is acknowledged. Any other code schedules
     * retryAcknowledgePurchase after (retryCount + 1) × 10 s with the next count. For example, a
     * failure at count 1 retries at count 2 after 20 s. A failure at count 3 schedules count 4,
     * which acknowledgePurchase ignores once connected.
     */
    private void onAcknowledgeResult(String sku, com.android.billingclient.api.Purchase purchase, int retryCount, BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == 0) {
            logger.warn("Billing: Purchase acknowledged: {}", sku);
        } else {
            // try again later
            TaskScheduler.INSTANCE.scheduleAfter(new Runnable() {
                @Override
                public void run() {
                    retryAcknowledgePurchase(GpsBillingProvider.this, purchase, retryCount + 1);
                }
            }, (retryCount + 1) * TimeUnit.SECONDS.toMillis(10));
            logger.error("Billing: failed to acknowledge purchase: {} message {}", responseCode, billingResult.getDebugMessage());
        }
    }

    /**
     * Static entry point the scheduled tasks use to re-enter acknowledgePurchase on a given
     * provider.
     */
    public static void retryAcknowledgePurchase(
            GpsBillingProvider provider,
            com.android.billingclient.api.Purchase purchase,
            int retryCount) {
        provider.acknowledgePurchase(purchase, retryCount);
    }

    /**
     * Wraps the store purchase's original JSON and signature, together with the item type, into
     * the record that sendPurchase and updateAndSyncLicense take.
     */
    public static PurchaseRecord createPurchaseData(String itemType, com.android.billingclient.api.Purchase purchase) throws JSONException {
        return new PurchaseRecord(itemType, purchase.getOriginalJson(), purchase.getSignature());
    }

    /**
     * Connects the billing client. On the first success it marks the provider initialized, reports
     * OK to the listener and replays owned subscriptions. If the provider is already initialized
     * with a ready client, it reports OK at once. When setup fails, the listener is never called
     * and initialized is not set.
     */
    @Override
    public void consumeLicense(BillingSetupListener listener) {
        if (initialized && billingClient != null && billingClient.isReady()) {
            logger.warn("Billing: init() Google billing already initialized");
            if (listener != null) {
                listener.onBillingSetupFinished(BillingResponse.BILLING_RESPONSE_RESULT_OK);
            }
            return;
        }

        logger.warn("Billing: {} initializing google play billing", System.identityHashCode(this));
        // A new client replaces any previous one and starts unconnected, so runWhenConnected below
        // starts a fresh connection.
        instantiateBillingClient();
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                initialized = true;
                logger.warn("Billing: init() gps initialized");
                if (listener != null) {
                    listener.onBillingSetupFinished(BillingResponse.BILLING_RESPONSE_RESULT_OK);
                }

                logger.warn("Billing: init.startServiceConnection.run() Setup successful. Querying inventory.");
                // queryInventory leads to processQueriedPurchases, which blocks while it queries
                // subscriptions.
                queryInventory(GpsBillingProvider.this);
            }
        });

    }

    /**
     * Static wrapper that replays this provider's owned subscriptions through
     * processQueriedPurchases.
     */
    public static void queryInventory(GpsBillingProvider provider) {
        provider.processQueriedPurchases();
    }

    // runs the task right away when connected, otherwise after the billing service connection is set up
    public final void runWhenConnected(Runnable runnable) {
        // When already connected, the task runs on the caller's thread before this method returns.
        if (serviceConnected) {
            logger.warn("Billing: startServiceConnection() Service is connected, running executable (if not null): " + (runnable != null));
            if (runnable != null) {
                runnable.run();
            }
            return;
        }
        // Requires a non-null billingClient. The task runs only on a setup result of 0; any other
        // code is logged and the task is dropped, so callers that depend on it get no answer.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                logger.info("Billing: onBillingSetupFinished() Setup finished. Response code: {}", responseCode);
                if (responseCode != 0) {
                    logger.warn("Billing: onBillingSetupFinished() response code !ok: {}", responseCode);
                    return;
                }
                // The flag is set before the task runs, so work inside the task sees a connected
                // client and sends its request directly.
                serviceConnected = true;
                logger.warn("Billing: onBillingSetupFinished() Service is connected, running executable (if not null): {}", runnable != null);
                if (runnable != null) {
                    runnable.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                logger.warn("Billing: onBillingServiceDisconnected()");
                // Only the flag is cleared; the next runWhenConnected call reconnects the same
                // client.
                serviceConnected = false;
            }
        });
    }

    /**
     * Despite the log text, starting ends the billing connection and drops the client. Later calls
     * must rebuild it through consumeLicense or instantiateBillingClient. serviceConnected is not
     * cleared here.
     */
    @Override
    public void onStart() {
        // super.onStart runs first. The client is ended and dropped only when it reports ready, so
        // a client that exists but is not ready stays in place.
        super.onStart();
        logger.warn("Billing: terminate() Destroying the manager.");
        if (billingClient != null && billingClient.isReady()) {
            if (logger.isDebugEnabled()) {
                logger.debug("Billing: {} GPSBillingProvider null billingClient and end connection.", System.identityHashCode(this));
            }
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /**
     * Opens the subscription page for the license and returns null instead of a license list.
     */
    @Override
    public List<License> getPurchasedLicenses(License license, LicenseCheckListener listener) {
        onLicenseUpdated(license);
        return null;
    }

    /**
     * Applies a purchase through the superclass's updateAndSyncLicenseAfterPurchase, passing null
     * as its last argument. For subscriptions, the stored LICENSES_TO_RESUBSCRIBE entry is dropped
     * first.
     */
    @Override
    public void updateAndSyncLicense(PurchaseRecord purchaseData,
                                     License currentLicense,
                                     final LicenseCallback licenseCallback,
                                     boolean isRestore,
                                     int modificationCount) {
        logger.warn("Billing: updateAndSyncLicenseAfterPurchase: license: {}, exp: {}", currentLicense.getServiceId(), currentLicense.getExpirationDate());
        // clean cancel if resubscribed
        if ("subs".equals(getLicenseType(currentLicense))) {
            currentLicense.setCancelledDate(0L);
            preferences.clearKey(SettingKey.LICENSES_TO_RESUBSCRIBE);
        }
        super.updateAndSyncLicenseAfterPurchase(purchaseData, currentLicense, licenseCallback, isRestore, modificationCount, null);
    }

    /**
     * Handles every result the client reports to this listener, including replays from
     * processQueriedPurchases. It uses the inherited currentLicense, callback and mode fields that
     * doPurchase sets. Code 1 (user cancelled) returns without calling the callback. Every other
     * path calls the callback once here, if one is set.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<com.android.billingclient.api.Purchase> purchaseList) {
        int responseCode = billingResult.getResponseCode();
        logger.warn("Billing: onPurchaseUpdated() responseCode={} purchases={}", responseCode, purchaseList);

        if (responseCode == 1) {
            logger.warn("Billing: onPurchasesUpdated() - user cancelled the purchase flow - skipping");
            return;

        } else if ((responseCode == 0
                || responseCode == 7)
                && purchaseList != null && purchaseList.size() > 0) {

            // Only codes 0 and 7 (item already owned) with a non-empty list reach this point. A
            // null or empty list falls through to the error report at the end.
            if (currentLicense == null) {
                // no license selected, look it up from an unacknowledged auto-renewing purchase
                List<License> allLicences = getAllLicenses();
                boolean found = false;
                // The label lets a match exit both loops. The first unacknowledged, auto-renewing
                // purchase whose product id equals a license's service id wins, and currentLicense
                // keeps that license for later calls.
                purchases:
                for (com.android.billingclient.api.Purchase purchase : purchaseList) {
                    if (!purchase.isAcknowledged() && purchase.isAutoRenewing()) { // not acknowledged but is subscribing
                        for (License l : allLicences) {
                            if (StringUtils.isSameValue(l.getServiceId(), getPurchaseSku(purchase))) {
                                currentLicense = l;
                                found = true;
                                break purchases;
                            }
                        }
                    }
                }
                if (!found) {
                    if (callback != null) {
                        callback.onPurchaseFinished(BillingResponse.BILLING_RESPONSE_RESULT_ERROR, null);
                    }
                    return;
                }
            }

            PurchaseRecord purchaseData = null;
            // Only the first purchase that matches the license's service id (ignoring case) and
            // has state 1 (purchased) is used. Pending purchases are skipped, so if none is
            // purchased the error path below runs.
            for (com.android.billingclient.api.Purchase purchase : purchaseList) {
                logger.warn("Billing: onPurchasesUpdated: {}", purchase);

                String sku = getPurchaseSku(purchase);
                if (purchase != null && sku.equalsIgnoreCase(currentLicense.getServiceId())) {
                    final int purchaseState = purchase.getPurchaseState();
                    logger.warn("Billing: onPurchasesUpdated sku={}, getPurchaseState={}", sku, purchaseState);
                    if (purchaseState == 1) {

                        if (!purchase.isAcknowledged()) {
                            // The acknowledgement runs on the scheduler starting at retry count 0,
                            // so this callback waits neither for the store call nor for its
                            // retries.
                            TaskScheduler.INSTANCE.execute(new Runnable() {
                                @Override
                                public void run() {
                                    retryAcknowledgePurchase(GpsBillingProvider.this, purchase, 0);
                                }
                            });
                        }

                        try {
                            // The record's item type comes from the license, not from the
                            // purchase.
                            purchaseData = createPurchaseData(getLicenseType(currentLicense), purchase);
                            // The expiration is recomputed from the purchase time. If this throws,
                            // purchaseData is already set, so the license still syncs with its old
                            // expiration.
                            currentLicense.setExpirationDate(getPurchaseExpiration(purchase, currentLicense), true);
                        } catch (Exception e) {
                            logger.error("Billing: onPurchasesUpdated() error converting purchase", e);
                        }
                        break;
                    }
                }
            }

            if (purchaseData == null) {
                logger.error("Billing: onPurchasesUpdated() failed to parse purchase data.");
                if (callback != null) {
                    callback.onPurchaseFinished(BillingResponse.BILLING_RESPONSE_RESULT_ERROR, null);
                }
                return;
            }
            // isRestore is passed as true for both new purchases and replays.
            updateAndSyncLicense(purchaseData, currentLicense, callback, true, mode);
            List<License> purchaseLicenses = getAllLicenses();
            if (callback != null) {
                // Code 7 maps to ITEM_ALREADY_OWNED and code 0 to OK. Both carry the full license
                // list read after syncing.
                callback.onPurchaseFinished(responseCode == 7
                                ? BillingResponse.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED
                                : BillingResponse.BILLING_RESPONSE_RESULT_OK,
                        purchaseLicenses);
            }
            return;
        }

        if (callback != null) {
            callback.onPurchaseFinished(BillingResponse.BILLING_RESPONSE_RESULT_ERROR, null);
        }
    }

    /**
     * Copies l2's expiration onto license only when both have the same license id; otherwise
     * nothing changes.
     */
    @Override
    public void updateExpirationForPurchase(License license, License l2) {
        if (license.getLicenseId().equals(l2.getLicenseId())) {
            license.setExpirationDate(l2.getExpirationDate(), true);
        }
    }

    /**
     * Prefers ProductDetails, falls back to SkuDetails, and throws NotFoundException when the
     * holder has neither, e.g. after a query answered 0 with an empty list. The returned
     * BillingResult only says whether the flow started; the purchase itself arrives in
     * onPurchasesUpdated.
     */
    public final BillingResult launchBillingFlow(Activity activity, final ProductResponseHolder responseHolder) throws NotFoundException {
        BillingResult responseCode;
        if (responseHolder.getProductDetails() != null) {
            String offerToken = null;
            if (responseHolder.getProductDetails().getSubscriptionOfferDetails() != null && !responseHolder.getProductDetails().getSubscriptionOfferDetails().isEmpty()) {
                // Only the first offer's token is used, so the first offer the store lists is the
                // one bought. One-time products have no offers and launch without a token.
                offerToken = responseHolder.getProductDetails().getSubscriptionOfferDetails().get(0).getOfferToken();
            }
            BillingFlowParams.ProductDetailsParams.Builder productDetailsParams =
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(responseHolder.getProductDetails());
            if (offerToken != null) {
                productDetailsParams.setOfferToken(offerToken);
            }
            ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                    ImmutableList.of(productDetailsParams.build());
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();
            responseCode = billingClient.launchBillingFlow(activity, flowParams);

        } else if (responseHolder.getSkuDetails() != null) {
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(responseHolder.getSkuDetails())
                    .build();
            responseCode = billingClient.launchBillingFlow(activity, flowParams);
        } else {
            throw new NotFoundException();
        }
        logger.warn("Billing: launchBillingFlow responseHolder={}, billingResult={}", responseHolder, responseCode);
        return responseCode;
    }

    /**
     * Consumes a one-time purchase so it can be bought again. The argument must be a
     * PurchaseRecord, because it is cast. If initialization never came, the callback gets
     * BILLING_UNAVAILABLE. A null or empty token returns with no callback, and the consume result
     * is only logged, so failures are not retried here.
     */
    public void consumePurchase(Object purchaseData) {
        if (!waitForInitialization()) {
            logger.warn("Billing: consume() GoogleBilling not initialized");
            if (callback != null) {
                callback.onPurchaseFinished(BillingResponse.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, null);
            }
            return;
        }

        PurchaseRecord androidPurchaseData = (PurchaseRecord) purchaseData;
        String purchaseToken = androidPurchaseData.getPurchaseToken();
        String bokuServiceId = androidPurchaseData.getSku();

        if (purchaseToken == null || purchaseToken.equals("")) {
            logger.error("Billing: consume() null or empty token");
            return;
        }

        logger.debug("Billing: consume() async started");
        final ConsumeParams params = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();
        billingClient.consumeAsync(params, (billingResult, outToken) -> {
            int responseCode = billingResult.getResponseCode();
            if (responseCode != 0) {
                logger.error("Billing: consume() could not consume product {} responseCode: {} , try again later", bokuServiceId, responseCode);
                return;
            } else {
                logger.warn("Billing: consume() consumption successful.");
            }

        });


    }

    /**
     * Lets AckRetryTask log through this class's logger.
     */
    public static Logger getLogger() {
        return logger;
    }


    /**
     * For subscriptions, steps forward from the purchase time one period at a time until the
     * result is no longer in the past. A period is a month, or SUBSCRIPTION_PERIOD_MINUTES minutes
     * when that setting is positive. Example with the setting at 5 and a purchase 12 minutes ago:
     * −7, then −2, then +3 minutes, which is returned. An item type other than "subs" or "inapp"
     * returns the license's current expiration unchanged.
     */
    public final long getPurchaseExpiration(com.android.billingclient.api.Purchase purchase, License license) {
        int calendarUnit = Calendar.MONTH;
        if (getLicenseType(license).equals("inapp")) {
            calendarUnit = Calendar.DATE;
        } else if (getLicenseType(license).equals("subs")) {
            if (preferences.getIntValue(SettingKey.SUBSCRIPTION_PERIOD_MINUTES) > 0) {
                calendarUnit = Calendar.MINUTE;
            }
        } else {
            logger.error("Billing: license item type not found to determine expiration, returning current");
            return license.getExpirationDate();
        }

        Date purchaseTime = new Date(purchase.getPurchaseTime());
        logger.warn("Billing: getPurchaseExpiration: purchaseTime: {}", purchaseTime);

        Calendar cal = Calendar.getInstance();
        cal.setTime(purchaseTime);

        long exp = cal.getTimeInMillis();
        logger.warn("Billing: getPurchaseExpiration: cal: {} exp: {} ", cal.getTimeInMillis(), exp);

        if (getLicenseType(license).equals("subs")) {

            // A purchase time already in the future skips the loop and is returned as it is.
            while (exp < System.currentTimeMillis()) {
                if (preferences.getIntValue(SettingKey.SUBSCRIPTION_PERIOD_MINUTES) > 0) {
                    cal.add(calendarUnit, preferences.getIntValue(SettingKey.SUBSCRIPTION_PERIOD_MINUTES));
                } else {
                    cal.add(calendarUnit, 1);
                }

                exp = cal.getTimeInMillis();
                logger.warn("Billing: getPurchaseExpiration: bumping exp by sub period {}, expiration {}", preferences.getIntValue(SettingKey.SUBSCRIPTION_PERIOD_MINUTES), exp);
            }
        } else {
            cal.add(calendarUnit, 1);
        }
        logger.warn("Billing: getPurchaseExpiration: {}", exp);

        return exp;
    }

    /**
     * Reads only the single-unit forms P<n>D and P<n>W. "P3D" gives 3 × 86400000 = 259200000 ms,
     * and "P1W" gives 604800000. Empty input, input not starting with 'P', and units other than D
     * or W, such as "P1M", give 0.
     */
    public final long parseIso8601Millis(String iso) {
        if (StringUtils.isEmpty(iso)) {
            return 0;
        }
        char first = iso.charAt(0);
        if (first != 'P') {
            return 0;
        }
        char last = iso.charAt(iso.length() - 1);
        // The characters between 'P' and the unit letter are read as one integer.
        int number = Integer.parseInt(iso.substring(1, iso.length() - 1));
        logger.error("Billing: getIso8601InMillis() first: " + first + ", unit: " + last + ", number: " + number);
        long unit;
        switch (last) {
            case 'D':
                // One day in milliseconds (24 × 60 × 60 × 1000); the week value below is seven
                // times this.
                unit = 86400000;
                break;

            case 'W':
                unit = 604800000;
                break;

            default:
                return 0;
        }
        return unit * number;
    }

    /**
     * Carries the result code and purchase list from queryPurchases2's callback to the waiting
     * thread. The setters return their argument.
     */
    public static class PurchaseResponseHolder {
        public BillingResult getBillingResult() {
            return this.billingResult;
        }

        public BillingResult setBillingResult(BillingResult billingResult) {
            this.billingResult = billingResult;
            return billingResult;
        }

        public List getPurchases2() {
            return this.purchases;
        }

        public List setPurchases(List purchases) {
            this.purchases = purchases;
            return purchases;
        }

        public BillingResult billingResult;
        public List<com.android.billingclient.api.Purchase> purchases;

        @Override
        public String toString() {
            return "PurchaseResponseHolder{" +
                    "billingResult=" + billingResult +
                    ", purchases=" + purchases +
                    '}';
        }
    }

    // blocking; waits for the purchases query callback
    public final PurchaseResponseHolder queryPurchases2(String licenseType) throws NotFoundException {
        logger.warn("Billing: queryPurchases() started, productType={}", licenseType);
        // The assertion fails when called on the main thread, because this method can block for up
        // to 30 s.
        Asserts.assertWithMessage(!isOnMainThread(), "This method is blocking and should not be called on main thread");
        PurchaseResponseHolder responseHolder = new PurchaseResponseHolder();
        Semaphore lock = new Semaphore(0);

        // This is the same feature test as getPurchaseSku. It chooses between the params-based
        // query and the older string-based query.
        boolean isProductDetailsSupported = isFeatureSupported2("fff");
        if (isProductDetailsSupported) {
            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder()
                            .setProductType(licenseType)
                            .build(),
                    (billingResult, list) -> {
                        responseHolder.setBillingResult(billingResult);
                        responseHolder.setPurchases(list);
                        lock.release();
                    });

        } else {
            billingClient.queryPurchasesAsync(licenseType, (billingResult, list) -> {
                responseHolder.setBillingResult(billingResult);
                responseHolder.setPurchases(list);
                lock.release();
            });
        }

        try {
            // Waits for the one permit the callback releases. After 30000 ms without it, or on
            // interrupt, NotFoundException is thrown, and a late callback fills a holder that
            // nobody reads.
            boolean success = lock.tryAcquire(1, 30000, TimeUnit.MILLISECONDS);
            if (success) {
                return responseHolder;
            } else {
                logger.error("Billing: getPurchases() wait timeout");
                throw new NotFoundException();
            }
        } catch (InterruptedException e) {
            logger.error("Billing: queryPurchases() isUseProductDetails={}, productType={}, timeout exception={}", licenseType, isProductDetailsSupported, e);
            throw new NotFoundException();
        }
    }


    /**
     * Queries owned subscriptions only.
     */
    public final PurchaseResponseHolder querySubscriptionPurchases() throws NotFoundException {
        return queryPurchases2("subs");
    }

    /**
     * Not supported here; it only logs and never calls the listener.
     */
    @Override
    public void processPurchaseAsync(License license,
                                     LicenseCallback listener,
                                     boolean userInitiated,
                                     long rateLimitMs) {
        logger.error("Billing: purchaseAsync() This method is not supported with this billing provider");
    }


    /**
     * Returns the first product id in the purchase, so a purchase for several products reports
     * only the first.
     */
    public final String getPurchaseSku(com.android.billingclient.api.Purchase purchase) {
        if (isFeatureSupported2("fff")) {
            return purchase.getProducts().get(0);
        } else {
            return purchase.getSkus().get(0);
        }
    }

    /**
     * Maps "subs" to "subs", and every other value, including null, to "inapp".
     */
    public final String getOppositeItemType(String licenseItemType) {
        return "subs".equals(licenseItemType)
                ? "subs" : "inapp";
    }

    /**
     * SUBSCRIPTION and SOC_SUBSCRIPTION become "subs"; every other type, including null, becomes
     * "inapp".
     */
    public final String toBillingItemType(LicenseType licenseType) {
        return licenseType == LicenseType.SUBSCRIPTION
                || licenseType == LicenseType.SOC_SUBSCRIPTION
                ? "subs" : "inapp";
    }

    /**
     * Builds a new client with this provider as the purchases listener and pending purchases
     * enabled. The client is always built on the main thread: a caller already there builds it
     * directly, and any other caller posts the build and waits until it is done.
     */
    public final void instantiateBillingClient() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            logger.warn("Billing: Already in main thread, instantiating BillingClient");
            billingClient = BillingClient.newBuilder(context)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();
            // A new client is not connected until runWhenConnected succeeds.
            serviceConnected = false;
        } else {
            Object monitor = new Object();
            Handler mainHandler = new Handler(Looper.getMainLooper());
            // The posted runnable sets this flag, so the waiter skips wait() when the build
            // finished before the waiter took the monitor. Without it, a notify sent earlier would
            // be lost and wait() would not return.
            boolean[] notified = {false};
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    logger.warn("Billing: In mainHandler, instantiating BillingClient");
                    billingClient = BillingClient.newBuilder(context)
                            .setListener(GpsBillingProvider.this)
                            .enablePendingPurchases()
                            .build();
                    serviceConnected = false;
                    notified[0] = true;
                    synchronized (monitor) {
                        monitor.notify();
                        logger.info("Billing: In mainHandler, notify BC ready");
                    }
                }
            });
            synchronized (monitor) {
                try {
                    if (!notified[0]) {
                        logger.info("Billing: In mainHandler, instantiated BillingClient wait");
                        monitor.wait();
                    }
                } catch (InterruptedException ex) {
                    // On interrupt the method returns, possibly before the posted build has run,
                    // so billingClient may still hold the previous client or null.
                    logger.error("Billing: Error waiting for BillingClient");
                }
            }
        }


    }

    /**
     * Needs a non-null billingClient. A response code of 0 counts as supported; any other code
     * counts as unsupported.
     */
    public final boolean isFeatureSupported2(String featureType) {
        boolean isSupported = billingClient.isFeatureSupported(featureType).getResponseCode() == 0;
        logger.debug("Billing: isFeatureSupported() featureType={}, isSupported={}", featureType, isSupported);
        return isSupported;
    }

    /**
     * Polls initialized every 500 ms and gives up after the 11th sleep, so the caller waits at
     * most about 5.5 s. An interrupt is logged and polling continues. Returns at once when already
     * initialized.
     */
    public final boolean waitForInitialization() {
        int count = 0;
        while (!initialized) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                logger.error("Billing: isGoogleBillingInitialized() error", e);
            }
            if (++count > 10) {
                break;
            }
        }
        if (!initialized) {
            logger.error("Billing: isGoogleBillingInitialized() google billing was not initialized.");
        }
        return initialized;
    }

    /**
     * Treats expirations less than 1000 ms apart as equal: 800 ms apart matches, 1000 ms does not.
     */
    public final boolean isExpirationMatching(License license, com.android.billingclient.api.Purchase purchase) {
        return Math.abs(license.getExpirationDate() - getPurchaseExpiration(purchase, license)) < 1000;
    }

    public final boolean isOnMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }


    /**
     * Sends each active license's store subscriptions to the server and updates the local database
     * when the server returns licenses. Returns false when initialization never happened or any
     * database update fails. A client that is not ready returns true with nothing done, and a
     * failed query is treated as an empty list.
     */
    @Override
    public boolean processLicenses(List<License> licenses) {
        logger.warn("Billing: sync() syncPurchasesWithGooglePlay");
        if (!waitForInitialization()) {
            logger.warn("Billing: sync() GoogleBilling not initialized");
            return false;
        }
        boolean success = true;
        if (billingClient == null || !billingClient.isReady()) {
            logger.warn("Billing: updateLocalLicenseWithProvider: cannot query GPS");
            return success;
        }

        List<com.android.billingclient.api.Purchase> purchases = null;
        try {
            PurchaseResponseHolder queryPurchasesResponse = querySubscriptionPurchases();
            purchases = queryPurchasesResponse.getPurchases2();
        } catch (NotFoundException notFound) {
            logger.error("Billing: sync() error getting purchases", notFound);
        }
        if (purchases == null) purchases = new ArrayList<>();
        for (License license : licenses) {
            boolean licenseExpired = license.isExpired();
            // Expired licenses are not sent again.
            if (licenseExpired) {
                continue;
            }

            for (com.android.billingclient.api.Purchase purchase : purchases) {
                String sku = getPurchaseSku(purchase);
                // Only purchases whose product id exactly equals the license's service id are
                // sent. A license with several matching purchases is sent once per purchase.
                if (!sku.equals(license.getServiceId())) {
                    continue;
                }
                logger.error("Billing: sync purchases received unknown Sku: {}", sku);
                logger.debug("Billing: sync() license: " + license.getServiceId() + " was not purchased at the mmc, retrying...");

                // send purchase to mmc
                String licenseType = getLicenseType(license);
                PurchaseRecord purchaseData;
                try {
                    purchaseData = createPurchaseData(licenseType, purchase);
                } catch (JSONException e) {
                    logger.error("Billing: sync() error converting purchase", e);
                    continue;
                }
                // An empty or null item list counts as a failed purchase for this license and
                // leaves success as it was.
                List<License> serverLicenses = sendPurchase(purchaseData, license).getItems();
                if (serverLicenses != null && serverLicenses.size() > 0) {
                    logger.debug("Billing: sync() " + license.getLicenseId() + " was purchased successfully, updating sqlite db.");
                    // Once false, success stays false for the remaining licenses, but the loop
                    // keeps going.
                    success &= updateLicenseInDb(license);

                    if (success) {
                        logger.debug("Billing: sync() sqlite update was successful.");
                    } else {
                        logger.error("Billing: sync() error updating {} in the sqlite db", license.getLicenseId());
                    }
                } else {
                    logger.error("Billing: sync() failed to purchase or verify {}", license.getLicenseId());
                }
            }

        }

        return success;
    }

    /**
     * Starts a store purchase. After waiting for initialization, it reconnects if needed, queries
     * product or SKU details for the license, and blocks for up to 30 s for the answer. It returns
     * false only when initialization never happened; every other path returns true, including
     * failures reported to the callback.
     */
    @Override
    public boolean doPurchase(Activity activity, ProductForClient productForClient, License license, String voucherCode, int modificationCount,
                              LicenseCallback licenseCallback, long rateLimitMs) {
        // The callback, mode and current license are saved so the async onPurchasesUpdated can finish this
        // purchase later.
        this.callback = licenseCallback;
        this.mode = modificationCount;
        currentLicense = license;
        if (!waitForInitialization()) {
            logger.warn("Billing: purchase() GoogleBilling not initialized");
            if (callback != null) {
                callback.onPurchaseFinished(BillingResponse.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, null);
            }
            return false;
        }

        if (billingClient == null || !serviceConnected) {
            // consumeLicense(null) builds a new client and starts connecting without waiting for
            // the result.
            consumeLicense(null);
        }

        // block until the product query callback arrives
        final Semaphore lock = new Semaphore(0);
        // Its response code stays -1 until a callback sets it.
        ProductResponseHolder responseHolder = new ProductResponseHolder();

        boolean isProductDetailsSupported = isFeatureSupported2("fff");
        if (isProductDetailsSupported) {
            ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(license.getServiceId())
                            .setProductType(toBillingItemType(license.getLicenseType()))
                            .build());
            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                    .setProductList(productList)
                    .build();
            // Each callback releases the single permit the caller waits for.
            billingClient.queryProductDetailsAsync(params, (responseCode, list) -> {
                responseHolder.setResponseCode(responseCode.getResponseCode());
                // A code of 0 with an empty list leaves both details null. launchBillingFlow then
                // throws NotFoundException, which is logged below.
                if (responseHolder.getResponseCode() == 0 && !list.isEmpty()) {
                    responseHolder.setProductDetails(list.get(0));
                }
                logger.warn("Billing: purchase.queryProductDetailsAsync() responseCode={}, productDetails={}",
                        responseHolder.getResponseCode(),
                        responseHolder.getProductDetails());
                lock.release();
            });

        } else {
            SkuDetailsParams params = SkuDetailsParams.newBuilder()
                    .setSkusList(Collections.singletonList(license.getServiceId()))
                    .setType(toBillingItemType(license.getLicenseType()))
                    .build();
            logger.warn("Billing: purchase() skuDetailsParams={}", params.toString());
            billingClient.querySkuDetailsAsync(params, (responseCode, skuDetailsList) -> {
                responseHolder.setResponseCode(responseCode.getResponseCode());
                logger.warn("Billing: purchase.querySkuDetailsAsync() responseCode={}, skuDetails not NULL={}", responseHolder.getResponseCode(), skuDetailsList == null);
                if (responseHolder.getResponseCode() == 0
                        && skuDetailsList != null
                        && skuDetailsList.size() > 0) {
                    responseHolder.setSkuDetails(skuDetailsList.get(0));
                }
                lock.release();
            });
        }
        boolean isAcquired = false;
        try {
            isAcquired = lock.tryAcquire(1, 30000, TimeUnit.MILLISECONDS);
            if (!isAcquired) {
                logger.error("Billing: purchase() Wait timeout");
            }
        } catch (InterruptedException e) {
            logger.error("Billing: purchase() exception: ", e);
        }
        // On timeout the callback gets ITEM_UNAVAILABLE, and the unchanged -1 code keeps the
        // launch from running.
        if (!isAcquired) {
            if (callback != null) {
                callback.onPurchaseFinished(BillingResponse.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, null);
            }
        }
        // Any launch that returns without an exception counts as success; the final result comes
        // later through onPurchasesUpdated.
        if (responseHolder.getResponseCode() == 0) {
            // Without an activity the flow cannot be shown, so the callback gets
            // BILLING_UNAVAILABLE.
            if (activity != null) {
                try {
                    BillingResult billingResult = launchBillingFlow(activity, responseHolder);
                    logger.warn("Billing: purchase() launch billing flow for={} type={} isConnected={} result={}",
                            license.getServiceId(),
                            toBillingItemType(license.getLicenseType()),
                            serviceConnected,
                            billingResult);
                    return true;
                } catch (NotFoundException notFound) {
                    logger.error("Billing:purchase() No product to launch billing flow, responseHolder={}", responseHolder);
                }
            } else if (callback != null) {
                callback.onPurchaseFinished(BillingResponse.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, null);
            }
        }
        logger.error("Billing:purchase() error, can't purchase responseHolder={}", responseHolder);
        if (callback != null) {
            callback.onPurchaseFinished(BillingResponse.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, null);
        }
        return true;
    }


    /**
     * Replays owned subscriptions through onPurchasesUpdated. Blocking, so it must not run on the main
     * thread.
     */
    public final void processQueriedPurchases() {
        logger.warn("Billing: queryPurchases() started");
        PurchaseResponseHolder queryPurchasesResponse;
        try {
            queryPurchasesResponse = querySubscriptionPurchases();
        } catch (NotFoundException e) {
            logger.error("Billing: queryPurchases() error getting purchases", e);
            return;
        }
        // Only a response code of 0 is replayed. onPurchasesUpdated then uses whatever
        // currentLicense and callback are set, or looks the license up when none is set.
        if (queryPurchasesResponse.getBillingResult().getResponseCode() == 0) {
            logger.warn("Billing: queryPurchases() Querying purchases={}", queryPurchasesResponse.getPurchases2() != null ? queryPurchasesResponse.getPurchases2().size() : null);
            onPurchasesUpdated(queryPurchasesResponse.getBillingResult(), queryPurchasesResponse.getPurchases2());

        } else {
            logger.error("Billing: queryPurchases() response not OK, response={}", queryPurchasesResponse);
        }
    }


    @Override
    public ProductBillingMethod getBillingMethod() {
        return ProductBillingMethod.GOOGLE_PLAY_STORE;
    }


    /**
     * Reconciles one license with the purchases of its item type. Purchase without a package here
     * is the messaging-model type imported above, used for the records added to allPurchases;
     * store purchases are written fully qualified. A null list means no answer and returns true
     * with nothing changed. An empty list expires and cancels the license. Otherwise the first
     * purchase for the license decides its state, and the result of the database write is
     * returned.
     */
    public final boolean updateLocalWithQueryResults2(License license, List<Purchase> allPurchases, BillingResult billingResult, List<com.android.billingclient.api.Purchase> purchases) {

        logger.warn("Billing: updateLocalWithQueryResults: resultCode:{}, purchases: {}", billingResult.getResponseCode(), purchases != null ? purchases.size() : null);
        if (purchases == null) {
            logger.warn("Billing: query purchases null, not connected to GPS");
            return true;
        }

        if (purchases.size() == 0) {
            // expire/cancel that account
            boolean licenseExpired = license.isExpired();
            // A positive ACTIVATE_ALL_LICENSES_MINS setting keeps licenses alive even when the
            // store lists no purchases.
            boolean isActivateAllLicenses = preferences.getLongValue(SettingKey.ACTIVATE_ALL_LICENSES_MINS) > 0;
            logger.warn("Billing: updateLocalLicenseWithProvider() license.getLicenseExpirationDate={}, licenseExpired={}, isActivateAllLicenses={}", license.getExpirationDate(), licenseExpired, isActivateAllLicenses);
            if (!licenseExpired && !isActivateAllLicenses) {
                // The license is expired as of now, first locally, then on the server through
                // serverClient, then in the database.
                license.setExpirationDate(System.currentTimeMillis(), true);
                serverClient.updateExpiration(license, System.currentTimeMillis());
                updateLicenseInDb(license);
                // unsubscribe unless the license is already cancelled
                if (license.getCancelledDate() == 0 || !preferences.getStringSetValue(SettingKey.CANCELLED_LICENSES).contains(license.getLicenseId())) {
                    logger.warn("Billing: updateLocalLicenseWithProvider() no purchases found, unsubscribe");
                    cancelLicense(license);
                    super.unsubscribe(license, null, true);
                }
                // Clears the setup wizard's purchase-completed mark once the license is expired.
                SetupWizard.unmarkPurchaseCompleted(preferences);
            }
            return true;
        } else {
            logger.warn("Billing: updateLocalWithQueryResults() purchases :{}", purchases.size());
            for (com.android.billingclient.api.Purchase purchase : purchases) {
                String sku = getPurchaseSku(purchase);
                if (license.getServiceId().equals(sku)) {
                    // Unacknowledged purchases are acknowledged here too, through the same retry
                    // chain as new purchases.
                    if (!purchase.isAcknowledged()) {
                        acknowledgePurchase(purchase, 0);
                    }

                    String licenseType = getLicenseType(license);

                    boolean consume = false;
                    boolean isCancelled = false;
                    // Subscriptions that no longer auto-renew count as cancelled, and one-time
                    // items are marked for consumption. Any other type returns false before
                    // anything is written.
                    switch (licenseType) {
                        case "subs":
                            boolean isAutoRenewing = purchase.isAutoRenewing();
                            logger.warn("Billing: sku={}, isAutoRenewing={}", sku, isAutoRenewing);
                            if (!isAutoRenewing) {
                                isCancelled = true;
                            }
                            break;

                        case "inapp":
                            consume = true;
                            break;

                        default:
                            logger.error("Billing: updateLocalLicenseWithProvider() No known item type found");
                            return false; // no item type found
                    }
                    boolean isLicensePurchaseExpirationMatch = isExpirationMatching(license, purchase);
                    logger.warn("Billing: sku={}, isLicensePurchaseExpirationMatch={}, providerCancelled={}", sku, isLicensePurchaseExpirationMatch, isCancelled);
                    // Only a mismatch of 1000 ms or more rewrites the expiration. For a purchase
                    // that is not cancelled, it also appends a record built from the license and
                    // the purchase.
                    if (!isLicensePurchaseExpirationMatch) {
                        license.setExpirationDate(getPurchaseExpiration(purchase, license), true);
                        if (!isCancelled) {
                            allPurchases.add(new Purchase(
                                    license.getLicenseType(),
                                    context.getPackageName(),
                                    license.getProductId(),
                                    license.getLicenseId(),
                                    purchase.getPurchaseToken(),
                                    -1,
                                    null,
                                    null,
                                    new Date(purchase.getPurchaseTime()),
                                    new Date(license.getExpirationDate())
                            ));
                        }
                    }

                    Set<String> cancelledLicenses = preferences.getStringSetValue(SettingKey.CANCELLED_LICENSES);
                    logger.warn("Billing: license.getLicenseId={}, license.getBokuServiceId={}, cancelledLicenses={}", license.getLicenseId(), license.getServiceId(), cancelledLicenses);
                    // Cancellation is skipped when the license id is already in
                    // CANCELLED_LICENSES.
                    if (isCancelled && !cancelledLicenses.contains(license.getLicenseId())) {
                        logger.warn("Billing: providerCancelled: {}", license.getServiceId());
                        cancelLicense(license);
                        super.unsubscribe(license, null, true);
                    }
                    // An expired or cancelled license becomes purchasable again. For one-time
                    // items the purchase is also consumed, so the store allows buying it again.
                    if (license.isExpired() || isCancelled) {
                        license.setAvailableForPurchase(true);
                        if (consume) {
                            // consumePurchase takes the PurchaseRecord made from the store purchase.
                            try {
                                consumePurchase(createPurchaseData(licenseType, purchase));
                            } catch (JSONException e) {
                                logger.error("Billing: updateLocalLicenseWithProvider() error converting purchase", e);
                            }
                        }
                    } else {
                        license.setAvailableForPurchase(false);
                    }
                    // Returns after the first matching purchase, so later purchases for the same
                    // license are ignored. With no matching purchase, the method returns true
                    // without changes.
                    return updateLicenseInDb(license);

                }
            }
        }
        return true;
    }

    /**
     * Blocking check of one license against the store. When initialization never happened, it
     * tells the listener with the localized not-found message and returns false. It also returns
     * false when the client is not ready, or when the query fails or answers with a non-zero code.
     * Otherwise it returns the result of updateLocalWithQueryResults2.
     */
    @Override
    public boolean updateLocalLicenseWithProvider2(
            License license,
            List<Purchase> allPurchases,
            boolean descanso,
            ServiceValidationListener listener) {
        // This local variable shadows the field of the same name.
        boolean initialized = waitForInitialization();
        if (!initialized) {
            logger.warn("Billing: updateLocalLicenseWithProvider() GoogleBilling not initialized");
            if (listener != null) {
                listener.unableToValidateService(
                        LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.subscriptionLicenseNotFoundPromptMessage.name()),
                        String.valueOf(3),
                        null);
            }
            return false;
        }

        if (billingClient == null || !billingClient.isReady()) {
            logger.warn("updateLocalLicenseWithProvider: cannot query GPS: billingClient: {}", (billingClient == null ? "is null" : "not ready"));
            return false;
        }

        logger.warn("Billing: updateLocalLicenseWithProvider() bokuServiceId={}", license.getServiceId());

        // A subscription license queries subscriptions, and any other license queries one-time
        // items.
        String itemType = getOppositeItemType(getLicenseType(license));

        PurchaseResponseHolder queryPurchasesResponse;
        try {
            // Blocks for up to 30 s and must not run on the main thread.
            queryPurchasesResponse = queryPurchases2(itemType);
            logger.info("Billing: updateLocalLicenseWithProvider() {} with provider response OK", license.getServiceId());
        } catch (NotFoundException notFound) {
            logger.error("Billing: updateLocalLicenseWithProvider() {} failed to query provider with error={}", license.getServiceId(), notFound);
            return false;
        }
        boolean success = false;
        // A null result or a non-zero code leaves success false.
        if (queryPurchasesResponse.getBillingResult() != null && queryPurchasesResponse.getBillingResult().getResponseCode() == 0) {
            logger.info("Billing: updateLocalLicenseWithProvider() {} with provider response OK", license.getServiceId());
            success = updateLocalWithQueryResults2(license, allPurchases, queryPurchasesResponse.getBillingResult(), queryPurchasesResponse.getPurchases2());
        } else {
            logger.error("Billing: updateLocalLicenseWithProvider{} failed to query provider with code={}", license.getServiceId(), queryPurchasesResponse.getBillingResult().getResponseCode());
        }

        return success;
    }

    /**
     * Carries doPurchase's query answer across threads. responseCode starts at -1, meaning no
     * callback has arrived. At most one of skuDetails and productDetails is set, depending on
     * which query API ran.
     */
    public static class ProductResponseHolder {
        public int responseCode = -1;

        public int getResponseCode() {
            return this.responseCode;
        }

        public int setResponseCode(int i) {
            this.responseCode = i;
            return i;
        }

        public SkuDetails skuDetails;

        public SkuDetails getSkuDetails() {
            return this.skuDetails;
        }

        public SkuDetails setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return skuDetails;
        }

        public ProductDetails productDetails;

        public ProductDetails getProductDetails() {
            return this.productDetails;
        }

        public ProductDetails setProductDetails(ProductDetails productDetails) {
            this.productDetails = productDetails;
            return productDetails;
        }

        @Override
        public String toString() {
            return "ProductResponseHolder{" +
                    "responseCode=" + responseCode +
                    ", skuDetails=" + skuDetails +
                    ", productDetails=" + productDetails +
                    '}';
        }
    }

    /**
     * Returns 0 for every license; no expiration is computed here.
     */
    @Override
    public long getExpirationTime(License license) {
        return 0;
    }
}
