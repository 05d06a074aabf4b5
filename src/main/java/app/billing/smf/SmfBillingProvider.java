/*
 * Runs purchases, restores, cancellations and license refreshes against the smfApi client, then
 * mirrors the results into the local license database and reports them to the server through
 * serverClient. Purchases run as TaskScheduler tasks: SOC subscriptions go through
 * makeAddOptionRunnable and other types through makePurchaseRunnable, with an optional watchdog
 * task that cancels an unfinished purchase. updateLocalLicenseWithProvider2 is the refresh path:
 * by license type it consults the price quote, feature info or current options, then reconciles
 * the expiration with the stored profile and saves the license. Answers from smfApi are cached in
 * instance fields that clearCachedLicenseResults resets when a query is forced.
 */
package app.billing.smf;

import com.velledex.agent.messaging.model.LicenseType;
import com.velledex.agent.messaging.model.ProductBillingMethod;
import com.velledex.agent.messaging.model.ProductForClient;
import com.velledex.agent.messaging.model.Purchase;
import com.velledex.common.config.MoboAccountInfo;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.smf.MccMncBrandsConfig;
import com.velledex.utilities.logging.MoboLogger;

import app.reminder.License;
import app.reminder.License.BillingTrigger;
import e.g.t.licenseevents.LicenseEventListener;
import app.billing.core.ProductManager;
import app.billing.core.ResubscribeManager;
import billing.license.BillingSetupListener;
import billing.license.LicenseCallback;
import billing.license.LicenseCheckListener;
import billing.license.LicenseListener;
import billing.license.ServiceValidationListener;
import billing.license.soc.SocHelper;
import billing.license.soc.SocHelper.DateFormatType;
import billing.license.soc.SocHelper.SocErrorCode;
import billing.license.soc.SystemResultCode;
import app.billing.license.BillingResponse;
import app.billing.license.QueryableBilling;
import app.agent.request.ClientOutcome;
import app.agent.request.MmcCommunications;
import app.agent.request.PurchaseRecord;
import smf.client.CorporateAccountCheck;
import app.billing.product.DeviceInfo;
import app.billing.prefs.DaoRegistry;
import app.settings.StringUtils;
import app.settings.Converter2;
import app.settings.Scheduler;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.TaskScheduler;
import app.settings.WifiSecureType;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

/**
 * Abstract, so it runs through a concrete subclass; preferences, serverClient, licenseDataSource
 * and helpers such as deliverResult, updateLicenseInDb, unsubscribe and markProviderInitialized
 * come from the superclass chain. The cache fields below are plain fields, read and written both
 * by caller threads and by the tasks this class hands to TaskScheduler.
 */
public abstract class SmfBillingProvider extends QueryableBilling {

    /**
     * Public, static and non-final, so every instance and subclass logs through this one logger.
     */
    public static Logger LOG = MoboLogger.INSTANCE.getLogger(SmfBillingProvider.class.getName());
    /**
     * Client for every provider call made here; its own cache is cleared in restorePurchases and
     * onDestroy, not in clearCachedLicenseResults.
     */
    public final SmfClient smfApi;
    /**
     * price quotes are cached by service id until the cached results are
     * cleared.
     */
    public HashMap<String, SubscriberInfo> priceQuoteCache = new HashMap<>();
    public final Object stateLock = new Object();
    /**
     * An empty list means the options have not been fetched yet: updateLocalWithCurrentOptions
     * fills it on first use, except for SOC_SERVICE_PLAN licenses, and clearCachedLicenseResults
     * resets it.
     */
    public List<SubscriptionSummary> availableOptions = Collections
            .emptyList();
    /**
     * Same empty-means-unfetched rule as availableOptions; filled from smfApi.getLicenses(true) by
     * updateLocalWithCurrentOptions.
     */
    public List<SubscriptionSummary> currentOptions = Collections.emptyList();
    /**
     * Null means the matchers are not fetched yet; updateLocalWithFeatureInfo fetches them on
     * first use and reuses the list until clearCachedLicenseResults sets it back to null.
     */
    public List<StringMatcher> featureInfos = null;
    /**
     * Read once in the constructor, so later config changes are not seen by this instance;
     * allowsLocalFallback depends on it.
     */
    public String brandOverride;
    /**
     * Compared with license ids, not product ids, in isNonQueryable and
     * updateLocalLicenseWithProvider2, and also returned by getProviderName.
     */
    public static String FREE_PERIOD_PRODUCT_ID = "SECURE_WIFI_SMF_SPRINT_FREE";
    /**
     * Holds a retryable SmfErrorException or SmfWrapperException from
     * updateLocalWithCurrentOptions; while set, that method rethrows it without calling smfApi.
     * Only clearCachedLicenseResults clears it.
     */
    public Exception stashedCurrentOptionException;
    /**
     * Written into the Purchase that addFreePeriodPurchase reports.
     */
    public final String subscriberId;
    /**
     * Receives a note through onUnableToValidate after a digital-rights purchase, on success as
     * well as on failure.
     */
    public final LicenseEventListener eventLogger;
    /**
     * Built over the inherited preferences; resubscribe marks are set by addToResubscribeList and
     * cleared after a purchase or a confirmed cancellation.
     */
    public ResubscribeManager licenseRepository;
    public ProductBillingMethod billingMethod;

    /**
     * super(...) must run first because the ResubscribeManager below is built from the preferences
     * field it sets up.
     */
    public SmfBillingProvider(String subscriberId,
                              DeviceInfo deviceInfo,
                              DaoRegistry daoRegistry, SettingsStore2 store, MmcCommunications serverClient,
                              WifiSecureType wifiSecureType, SmfClient smfApi, LicenseEventListener eventLogger, ProductBillingMethod billingMethod) {
        super(deviceInfo, daoRegistry, store, serverClient, wifiSecureType);
        this.smfApi = smfApi;
        this.subscriberId = subscriberId;
        this.eventLogger = eventLogger;
        this.billingMethod = billingMethod;

        this.licenseRepository = new ResubscribeManager(preferences);
        // Depends on the global config being loaded before construction, since the chain of
        // getters is followed without null checks.
        this.brandOverride = MoboConfigInstance.get().getGlobal().getMccMncBrandsConfig().getBrandOverride();
    }

    /**
     * Nothing is consumed; a non-null listener is told OK at once, on the calling thread.
     */
    @Override
    public void consumeLicense(BillingSetupListener setupFinishedListener) {
        if (setupFinishedListener != null) {
            setupFinishedListener
                    .onBillingSetupFinished(BillingResponse.BILLING_RESPONSE_RESULT_OK);
        }
    }

    /**
     * Has side effects beyond reading: it grants a free period (expiration set to now plus
     * FREE_PERIOD days, unverified), queues a background purchase report, saves the license, then
     * returns the new expiration. With FREE_PERIOD set to 7 the returned value is about now plus
     * 604,800,000 ms.
     */
    @Override
    public long getExpirationTime(License license) {
        addFreePeriodPurchase(license);
        updateLicenseInDb(license);
        return license.getExpirationDate();
    }

    /**
     * Only licenses marked available on the device may be updated through this provider.
     */
    @Override
    public boolean canUpdateLicense(License l) {
        return l.isAvailableOnDevice();
    }

    /**
     * product, productId and pid are not used. The true return means the purchase task was queued,
     * not that it succeeded; the outcome reaches licenseCallback from the background task.
     */
    @Override
    public boolean startPurchase(ProductForClient product,
                                 License license, String productId, int pid, LicenseCallback licenseCallback,
                                 long timeout) {
        LOG.warn("Purchased from SmfBP");
        processPurchaseAsync(license, licenseCallback, false, timeout);
        return true;
    }

    @Override
    public void processPurchaseAsync(final License license,
                                     final LicenseCallback licenseCallback,
                                     final boolean resubscribe, long timeout) {
        LOG.warn("purchaseAsync");
        final Scheduler.ScheduledTask futureTask;
        // Only SOC_SUBSCRIPTION takes the add-option path; every other type, SOC_SERVICE_PLAN
        // included, goes through makePurchaseRunnable.
        if (license.getLicenseType() == LicenseType.SOC_SUBSCRIPTION) {
            LOG.warn("SOC, attempting to purchase: {}",
                    license.getFormattedLicenseName());
            futureTask = TaskScheduler.INSTANCE.execute(makeAddOptionRunnable(
                    license, licenseCallback, resubscribe));
        } else {
            LOG.warn("Digital Rights, attempting to purchase: {}",
                    license.getFormattedLicenseName());
            futureTask = TaskScheduler.INSTANCE.execute(makePurchaseRunnable(
                    license, licenseCallback, resubscribe));
        }
        if (timeout != 0) {
            // if the timeout is 0 there is no timeout required.
            TaskScheduler mExecutor = TaskScheduler.INSTANCE;
            // The watchdog is its own task and checks futureTask once when it runs, so it only has
            // an effect when the purchase task is still pending at that moment.
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (futureTask.isDone()) {
                        LOG.debug("Purchase: timeout but done");
                    } else {
                        // After cancel the callback, if any, gets onPurchaseTimedOut; whether the
                        // purchase task can still deliver a result depends on how far it got
                        // before cancel.
                        LOG.warn("Purchase: timed out, cancelling task");
                        futureTask.cancel();
                        if (licenseCallback != null) {
                            licenseCallback.onPurchaseTimedOut(license);
                        }
                    }
                }
            });
        }
    }

    @Override
    public ClientOutcome sendPurchase(PurchaseRecord record, License license) {
        ClientOutcome outcome = super.sendPurchase(record, license);
        List<License> updatedLicenses = outcome.getItems();
        if (updatedLicenses == null) {
            LOG.warn("purchase reporting to MMC failed");
            if (license.getLicenseType().equals(LicenseType.SOC_SUBSCRIPTION)
                    || license
                    .getLicenseType()
                    .equals(LicenseType.SERVICE_PLAN)) {
                // retrys runs 0 through 3, so at most four further attempts are made, stopping at
                // the first one that returns items.
                for (int retrys = 0; retrys <= 3 && updatedLicenses == null; retrys++) {
                    LOG.warn("Retrying purchase reporting for: {}",
                            license.getServiceId());
                    updatedLicenses = super.sendPurchase(record, license).getItems();
                }
                if (updatedLicenses == null) {
                    // BillingTrigger.PURCHASE is recorded for the license when all attempts fail,
                    // per the log so that reporting can be tried again later; NOT_NEEDED is
                    // recorded on success.
                    updateMmcReportPurchase(license,
                            BillingTrigger.PURCHASE);
                    LOG.warn(
                            "Retrying purchase failed for {}, added to DB for retry",
                            license.getServiceId());
                } else {
                    updateMmcReportPurchase(license,
                            BillingTrigger.NOT_NEEDED);
                }
            }
        } else {
            LOG.warn("Purchase reporting to MMC successful");
            updateMmcReportPurchase(license, BillingTrigger.NOT_NEEDED);
        }
        return outcome;
    }

    /**
     * Maps the error reason to a SystemResultCode; only PRODUCT_ALREADY_OWNED counts. On a match
     * it marks in-app activation and calls licenseCallback.onFinished, so the callback must be
     * non-null then, and the caller returns at once so no error result follows.
     */
    public final boolean isDuplicatePurchaseError(SmfErrorInfo errorInfo, License license, LicenseCallback licenseCallback) {

        SystemResultCode smfDupErrorCode = SocHelper.toSystemCode(errorInfo.getReason());
        LOG.warn("checkSmfDuplicatePurchaseError: {} ALREADY_OWNED: {}", smfDupErrorCode, SystemResultCode.PRODUCT_ALREADY_OWNED);
        boolean isDuplicatePurchase = SystemResultCode.PRODUCT_ALREADY_OWNED == smfDupErrorCode;
        if (isDuplicatePurchase) {
            LOG.warn("Duplicate purchase found: {}", license.getServiceId());
            markInAppActivated();
            licenseCallback.onFinished();
        }
        return isDuplicatePurchase;

    }

    /**
     * Forces the next update calls to ask smfApi again by emptying the price quote cache and
     * option lists, nulling featureInfos and dropping any stashed exception.
     */
    public final void clearCachedLicenseResults() {
        LOG.warn("SMF: clear cached license results");
        priceQuoteCache.clear();
        availableOptions = Collections.emptyList();
        currentOptions = Collections.emptyList();
        featureInfos = null; // don't default to inactive on the first call
        stashedCurrentOptionException = null;
        // Both branches only log; smfApi's own cache is left untouched here.
        if (smfApi.isAvailable()) {
            LOG.warn("clear subscriberCache");
        } else {
            LOG.debug("subscriberCache is valid");
        }
    }

    @Override
    public void restorePurchases(final LicenseListener listener) {
        LOG.warn("restorePurchases with listener");
        try {
            smfApi.clearCache();
            String plan = smfApi.getPlan(true);
            boolean isActiveLine = smfApi.isSubscribed(true);

            // On an unsupported plan, an inactive line, or an SMF error, the listener gets only
            // onRestoreFailed and never gets onRestoreFinished.
            if (!ProductManager.isSupportedByCarrier(plan, null) || !isActiveLine) {
                LOG.error("Unable to restorePurchases due to mismatched Subscriber brand: {} or isActiveUser: {}", plan, isActiveLine);
                if (listener != null) {
                    listener.onRestoreFailed();
                }
                return;
            }
        } catch (SmfWrapperException | SmfErrorException e) {
            LOG.error("Unable to restorePurchases due to subscriber issue: {}", e);
            if (listener != null) {
                listener.onRestoreFailed();
            }
            return;
        }
        final List<License> licenses = getAllLicenses();

        // A one-element array so the anonymous listener can change it, since inner classes capture
        // only effectively final locals. It is read right after getLicenses2 returns, so it
        // reflects only failures reported before that return.
        final boolean[] onSuccess = {true};

        if (licenses.isEmpty()) {
            // No licenses to restore
            return;
        }

        for (License license : licenses) {
            // Look for a service plan to query by SMF
            if ((license.getLicenseType().equals(LicenseType.SERVICE_PLAN) && !license.isDisplaySequenceNegative())
                    || license.getLicenseType().equals(LicenseType.SOC_SERVICE_PLAN)) {
                // The listener below calls listener.onRestoreFailed directly, so a validation
                // failure and a success cannot both be reported for the same pass.
                List<License> validLicenses = getLicenses2(license.getProductId(),
                        true, new ServiceValidationListener() {
                            @Override
                            public void unableToValidateService(String errorCode,
                                                                String message, String reason) {
                                // We encountered an error validating a license with SMF
                                // so we should not proceed with restore
                                listener.onRestoreFailed();
                                onSuccess[0] = false;
                            }
                        });

                if (onSuccess[0]) {
                    // Validation completed successfully, we can proceed with completion of restore
                    listener.onRestoreFinished(BillingResponse.BILLING_RESPONSE_RESULT_OK,
                            validLicenses);
                }
                // only the first service plan found is restored
                return;
            }
        }
    }

    /**
     * Expires the license now, stored as a verified date, then unsubscribes it with no callback;
     * the same object comes back.
     */
    public final License expireAndReport(final License license) {
        final long current = System.currentTimeMillis();
        license.setExpirationDate(current, true);
        unsubscribe(license, null, false);
        return license;
    }

    @Override
    public void addToResubscribeList(License license) {
        licenseRepository.markForResubscribe(license);
    }

    /**
     * Returns the host address of a non-loopback interface address, or "" when none is found or
     * interface listing fails.
     */
    public String getLocalIpAddress() {
        String ip = "";
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddress = intf
                        .getInetAddresses(); enumIpAddress.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddress.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        // Drops an IPv6 zone suffix: "fe80::1%wlan0" becomes "fe80::1"; an IPv4
                        // address has no '%' and is kept whole.
                        ip = inetAddress.getHostAddress().split("%")[0];
                        break;
                    }
                }
            }
        } catch (SocketException ex) {
            LOG.error("could not get ip address");
        }
        return ip;
    }

    /**
     * One fallback attempt per install for a license with no expiration yet. If SOC_FALLBACK_USED
     * is set or the license has an expiration, the result is reported and IllegalArgumentException
     * is thrown. Otherwise fetchAccountStatus is retried with its third argument true.
     * SOC_ALREADY_ADDED or SOC_ALREADY_ACTIVE come back as the SmfErrorException; any other
     * failure becomes IllegalArgumentException, which makeAddOptionRunnable turns into a NO_FUNDS
     * result.
     */
    public final License handleSocFallback(SmfErrorException e, License license)
            throws SmfErrorException {
        // Expects the exception to carry details with at least one error; only the first is used.
        SmfErrorInfo errorInfo = e.getDetails().getErrors().get(0);

        if (preferences.getBooleanValue(SettingKey.SOC_FALLBACK_USED) || license.getExpirationDate() != 0) {
            // report result and stop processing
            reportPurchaseResult(license, errorInfo.getCode(),
                    errorInfo.getReason());
            LOG.warn("SOC: insufficient funds, fallback previously used.");
            throw new IllegalArgumentException(e);
        }

        try {
            // The account name is not used; the call matters only for whether it throws.
            smfApi.fetchAccountStatus(
                    license.getServiceId(), false, true).getAccountName();
        } catch (Exception fallbackErr) {
            if (fallbackErr instanceof SmfErrorException) {
                SmfErrorException fallbackSmfError = (SmfErrorException) fallbackErr;
                SmfErrorInfo fallbackSmfErrorInfo = fallbackSmfError
                        .getDetails().getErrors().get(0);
                if (fallbackSmfErrorInfo.getMessage().contains(
                        SocErrorCode.SOC_ALREADY_ADDED.getMessage())
                        || fallbackSmfErrorInfo.getMessage().contains(
                        SocErrorCode.SOC_ALREADY_ACTIVE.getMessage())) {
                    throw fallbackSmfError;
                }
                LOG.warn("SOC retry purchase bill to next period failed unknown SmfErrorException: {}",
                        fallbackErr);
                throw new IllegalArgumentException(fallbackErr);
            } else {
                LOG.warn(
                        "SOC retry purchase bill to next period failed: {}",
                        fallbackErr);
                throw new IllegalArgumentException(fallbackErr);
            }
        }
        // Set only after the retry succeeded, so a failed fallback leaves the attempt open for
        // later.
        preferences.setBooleanValue(SettingKey.SOC_FALLBACK_USED, true);

        LOG.warn("SOC fallback retried Successfully");
        return license;
    }

    @Override
    public void syncLicenseFromDb(License source, License dest,
                                  boolean ignoreGlobalSettings) {
        super.syncLicenseFromDb(source, dest, ignoreGlobalSettings);
        if (source.getLicenseType() == LicenseType.SOC_SUBSCRIPTION) {
            if (dest.isAvailableOnDevice()) {
                LOG.debug("Found Available SOC license, make mmcLicense available");
                source.setAvailableOnDevice(true);
            }
        }
    }

    /**
     * In sync means the last verified expiration equals the current one exactly; two zero values
     * also count as in sync.
     */
    public final boolean isExpirationInSync(License license) {

        long lastDt = license.getLastVerifiedExpirationDate();
        boolean insync = false;
        if (lastDt != license.getExpirationDate()) {
            LOG.warn(
                    "LastExp: mismatch found: {}, mmcDt: {}, lastDt: {}",
                    license.getServiceId(), license.getExpirationDate(),
                    license.getLastVerifiedExpirationDate());
        } else {
            insync = true;
        }
        return insync;
    }

    public final boolean isSocLicense(License license) {
        // Matches on the enum constant name, so SOC_SUBSCRIPTION and SOC_SERVICE_PLAN both count.
        return license.getLicenseType().name().startsWith("SOC_");
    }

    /**
     * Task for SOC purchases. A clean fetchAccountStatus, a successful insufficient-funds
     * fallback, or an already-added/already-active answer all end in the success path at the
     * bottom; other failures deliver an error result and return.
     */
    public final Runnable makeAddOptionRunnable(final License license,
                                                final LicenseCallback licenseCallback, final boolean resubscribe) {
        LOG.warn("SOC makeAddOptionRunnable");
        return new Runnable() {
            @Override
            public void run() {
                logAccountInfo();
                LOG.warn("SOC AddOptionRunnable run()!");

                // Taken before the provider call so the purchase record carries the start time.
                long purchaseDate = System.currentTimeMillis();
                try {
                    AccountProfile accountProfile = smfApi
                            .fetchAccountStatus(license.getServiceId(), false,
                                    resubscribe);
                    LOG.warn(
                            "SOC addOption account type: {}, profile name: {}",
                            accountProfile.getAccountType(),
                            accountProfile.getAccountName());
                } catch (SmfErrorException e) {
                    LOG.warn("SOC addOption SmfErrorException: {}", e);
                    BillingResponse responseCode = BillingResponse.BILLING_RESPONSE_RESULT_ERROR;
                    SmfErrorInfo errorInfo = e.getDetails().getErrors()
                            .get(0);
                    // Checked in order by substring on the error message: insufficient funds
                    // first, then already added/active, then everything else.
                    if (errorInfo.getMessage().contains(SocErrorCode.INSUFFICIENT_FUNDS.getMessage())) {
                        LOG.warn("SOC addOptions Insufficient funds");
                        try {
                            // If the fallback returns normally, control leaves the catch and
                            // continues to the success path below as a completed purchase.
                            handleSocFallback(e, license);
                        } catch (IllegalArgumentException fallbackErr) {
                            // SOC fallback failed as well
                            responseCode = BillingResponse.BILLING_RESPONSE_RESULT_NO_FUNDS;
                            responseCode
                                    .setMessage("Insufficient funds: please add funds and try again.");
                            deliverResult(licenseCallback, responseCode, null);
                            return;
                        } catch (SmfErrorException fallbackErr) {
                            SmfErrorInfo fallbackSmfErrorInfo = fallbackErr.getDetails().getErrors().get(0);
                            if (fallbackSmfErrorInfo.getMessage()
                                    .contains(SocErrorCode.SOC_ALREADY_ADDED.getMessage())) {
                                LOG.warn("SOC addOptions SOC_ALREADY_ADDED error");
                                // clearLicenseCancellation returns the same object, so the next
                                // two lines store the license's own values again, the expiration
                                // now marked verified.
                                License socLicense = clearLicenseCancellation(license);

                                license.setExpirationDate(socLicense.getExpirationDate(), true);
                                license.setCancelledDate(socLicense.getCancelledDate());
                                LOG.warn(
                                        "SOC already added.  Either unexpired or current active. " +
                                                " exp date: {}",
                                        license.getExpirationDate());
                            } else if (fallbackSmfErrorInfo.getMessage().contains(
                                    SocErrorCode.SOC_ALREADY_ACTIVE.getMessage())) {
                                LOG.warn("SOC addOptions SOC_ALREADY_ADDED error");
                                License socLicense = clearLicenseCancellation(license);

                                license.setExpirationDate(socLicense.getExpirationDate(), true);
                                license.setCancelledDate(socLicense.getCancelledDate());
                                LOG.warn(
                                        "SOC already added.  Either unexpired or current active. " +
                                                " exp date: {}",
                                        license.getExpirationDate());
                            }

                        }
                    } else if (errorInfo.getMessage().contains(SocErrorCode.SOC_ALREADY_ADDED.getMessage()) ||
                            errorInfo.getMessage().contains(SocErrorCode.SOC_ALREADY_ACTIVE.getMessage())) {
                        // A SOC that is already added or active on the first try is treated as
                        // owned: its cancellation is cleared and the task carries on to the
                        // success path.
                        LOG.warn("SOC addOptions SOC_ALREADY_ADDED error");
                        License socLicense = clearLicenseCancellation(license);

                        license.setExpirationDate(socLicense.getExpirationDate(), true);
                        license.setCancelledDate(socLicense.getCancelledDate());
                        LOG.warn(
                                "SOC already added.  Either unexpired or current active. " +
                                        " exp date: {}",
                                license.getExpirationDate());
                    } else {
                        LOG.warn("SOC addOptions other error");
                        // The provider message is used as both the message and the system code;
                        // the result is delivered first, then reported.
                        responseCode.setMessage(errorInfo.getMessage());
                        responseCode.setSystemCode(errorInfo.getMessage());
                        String subErrorCode = errorInfo.getMessage();
                        deliverResult(licenseCallback, responseCode, null);

                        reportPurchaseResult(license, errorInfo.getCode(),
                                subErrorCode);
                        return;
                    }
                } catch (Exception e) {
                    // Any other exception, SmfWrapperException included, gives a generic error and
                    // no purchase report.
                    LOG.error("error", e.getMessage());
                    BillingResponse response = BillingResponse.BILLING_RESPONSE_RESULT_ERROR;
                    response.setMessage("Error. Please try again later.");
                    deliverResult(licenseCallback, response, null);
                    return;
                }

                // Success path: a zero-amount record dated at the start time, the license no
                // longer purchasable, then updateAndSyncLicense with send true so the purchase is
                // also reported; -1 fills the docId slot.
                PurchaseRecord record = new PurchaseRecord();
                record.setAmount("0");
                license.setAvailableForPurchase(false);
                record.setPurchaseDate(purchaseDate);
                markInAppActivated();
                updateAndSyncLicense(record, license,
                        licenseCallback, true,
                        -1);
            }
        };
    }

    /**
     * Task for non-SOC purchases: it builds a SubscriberRequest and calls fetchSubscription. On
     * success it logs a note to eventLogger and reads the token value; on failure it delivers an
     * error result, and for provider errors also reports it.
     */
    public final Runnable makePurchaseRunnable(final License license,
                                               final LicenseCallback licenseCallback, final boolean resubscribe) {
        return new Runnable() {
            @Override
            public void run() {

                logAccountInfo();

                long purchaseDate = System.currentTimeMillis();

                AccessToken token;
                try {

                    String ipAddress = getLocalIpAddress();

                    // Both the shortened id from SocHelper.truncateToNine and the full service id
                    // go into the request.
                    String licenseIdTail = SocHelper
                            .truncateToNine(license.getServiceId());

                    String userAgent = "UserAgent";
                    // The purchase start time is sent in the DIGITAL_RIGHT timestamp format.
                    String timestamp = SocHelper.convertToSmfTimestamp(purchaseDate,
                            DateFormatType.DIGITAL_RIGHT);
                    SubscriberRequest subRequest = new SubscriberRequest(
                            licenseIdTail, license.getServiceId(), timestamp,
                            ipAddress, userAgent);
                    token = smfApi.fetchSubscription(subRequest,
                            false);
                } catch (SmfErrorException e) {
                    LOG.warn("PurchaseAsync SmfErrorException: {}", e);
                    BillingResponse response = BillingResponse.BILLING_RESPONSE_RESULT_ERROR;
                    // Errors are examined one by one: a duplicate-purchase error ends the task at
                    // once, having already called onFinished; code 4 with
                    // NOT_AUTHORIZED_FOR_PURCHASES or MAKE_PAYMENT_ON_ACCOUNT stops the scan.
                    SmfErrorInfo errorInfo = null;
                    ErrorDetails details = e.getDetails();
                    if (details != null) {
                        List<SmfErrorInfo> errors = details.getErrors();
                        if (errors != null && errors.size() > 0) {
                            // default to first error
                            errorInfo = errors.get(0);

                            // errorInfo is overwritten each pass, so after the loop it holds the
                            // error that stopped the scan or else the last one; for errors [A, B]
                            // with neither matching, B is reported.
                            for (SmfErrorInfo error : errors) {
                                errorInfo = error;
                                if (isDuplicatePurchaseError(errorInfo, license, licenseCallback)) {
                                    return;
                                }

                                SystemResultCode systemResultCode = SocHelper.toSystemCode(errorInfo.getReason());
                                if (4 == errorInfo.getCode() &&
                                        (SystemResultCode.NOT_AUTHORIZED_FOR_PURCHASES == systemResultCode
                                                || SystemResultCode.MAKE_PAYMENT_ON_ACCOUNT == systemResultCode)) {
                                    if (resubscribe) {
                                        // Stop retrying since we know the error is not retriable
                                        LOG.warn("Error {} during resubscribe, not retryable, cancelling resubscribe", error.getMessage());
                                        // Clears this license's resubscribe mark in the same
                                        // preferences that licenseRepository uses, so later
                                        // resubscribe passes skip it.
                                        new ResubscribeManager(preferences).clearResubscribe(license);
                                    }
                                    break;
                                }
                            }

                            eventLogger.onUnableToValidate("SmfBillingProvider",
                                    "8 - SMF, purchase failed for" + license.getLicenseId() + ", with error:" + errorInfo.getMessage(), null, -1L);
                            // The message comes from the error message and the system code from
                            // its reason; the code and reason are then reported for the license.
                            response.setMessage(errorInfo.getMessage());
                            response.setSystemCode(errorInfo.getReason());
                            String subErrorCode = errorInfo.getReason();

                            deliverResult(licenseCallback, response, null);
                            reportPurchaseResult(license, errorInfo.getCode(),
                                    subErrorCode);
                            return;
                        }
                    }
                    // Reached when the exception has no details or no errors: a generic error,
                    // with no report.
                    response.setMessage("Error. Please try again later.");
                    deliverResult(licenseCallback, response, null);
                    return;
                } catch (Exception e) {
                    LOG.warn("PurchaseAsync Exception: {}", e);
                    // SmfWrapperException also goes to the onPurchaseFailure hook before the
                    // generic error result.
                    if (e instanceof SmfWrapperException) {
                        SmfWrapperException wrapper = (SmfWrapperException) e;
                        onPurchaseFailure(license, wrapper);
                    }
                    LOG.error("error", e.getMessage());
                    BillingResponse response = BillingResponse.BILLING_RESPONSE_RESULT_ERROR;
                    response.setMessage("Error. Please try again later.");

                    deliverResult(licenseCallback, response, null);
                    return;
                }
                eventLogger.onUnableToValidate("SmfBillingProvider",
                        "7 - SMF, successful purchase of " + license.getLicenseId(), null, -1L);
                token.getValue();
            }
        };
    }


    @Override
    public List<License> getPurchasedLicenses(License baseLicense, LicenseCheckListener listener) {
        boolean isServicePlanCancellation = baseLicense.getLicenseType().equals(
                LicenseType.SUBSCRIPTION)
                && baseLicense.getProductId().equals("SECURE-WIFI-SPRINT-SMF");

        String cancellationConfirmationIds = null;
        if (isServicePlanCancellation) {

            try {

                // The answer is later parsed as a DIGITAL_RIGHT timestamp to become the new
                // expiration.
                cancellationConfirmationIds = smfApi.getPlanName(
                        SocHelper.truncateToNine(baseLicense.getServiceId()),
                        false);

            } catch (Exception e) {
                if (e instanceof SmfErrorException) {
                    LOG.warn("instanceof SmfErrorException");
                    ErrorDetails details = ((SmfErrorException) e)
                            .getDetails();
                    if (details != null) {
                        List<SmfErrorInfo> errors = details.getErrors();
                        if (errors != null) {
                            for (SmfErrorInfo error : errors) {
                                LOG.warn("error message: "
                                        + error.getMessage());
                                // Compared for exact equality here, while the SOC branch below
                                // matches its messages by substring.
                                if (error.getMessage()
                                        .equals("User does not have an active subscription to the product.")
                                        || error.getMessage()
                                        .equals("User does not own rights to the product.")) {
                                    LOG.warn("activeSubErrorMessage found");
                                    baseLicense
                                            .setCancelledDate(System
                                                    .currentTimeMillis());
                                    licenseRepository
                                            .clearResubscribe(baseLicense);

                                    // listener must be non-null here. It hears
                                    // CLIENT_NOT_AUTHORIZED before the license is unsubscribed and
                                    // saved.
                                    listener.onUnsubscribeFinished(
                                            BillingResponse.BILLING_RESPONSE_CLIENT_NOT_AUTHORIZED,
                                            null);
                                    unsubscribe(baseLicense, null, false);
                                    if (!updateLicenseInDb(baseLicense)) {
                                        LOG.error("unable to update license in db, showing error.");
                                        return null;
                                    }
                                    return getLicensesFromDb(baseLicense
                                            .getProductId());
                                }
                            }
                        }
                    }
                    // Other errors are only logged; cancellationConfirmationIds stays null, so the
                    // method ends by returning null.
                    LOG.error(
                            "error trying to unsubscribe "
                                    + e.getMessage());
                }
                LOG.error("error", e);
            }
        } else if (baseLicense.getLicenseType().equals(
                LicenseType.SOC_SUBSCRIPTION)) {
            try {
                // Only whether this answer is non-null matters for the SOC path: the expiration
                // used later comes from SocHelper.getSocExpirationString, not from this string.
                cancellationConfirmationIds = smfApi.fetchToken(
                        baseLicense.getServiceId(), false);

                LOG.warn("SOC remove Option smf exp date: {}",
                        cancellationConfirmationIds);

            } catch (SmfErrorException smfExp) {

                ErrorDetails details = smfExp.getDetails();
                if (details != null) {
                    List<SmfErrorInfo> errors = details.getErrors();
                    if (errors != null) {
                        for (SmfErrorInfo error : errors) {
                            LOG.warn("error message: "
                                    + error.getMessage());
                            if (error.getMessage()
                                    .contains(
                                            SocErrorCode.SOC_ALREADY_EXPIRED
                                                    .getMessage())
                                    || error.getMessage()
                                    .contains(
                                            SocErrorCode.SOC_NOT_ACTIVE
                                                    .getMessage())) {
                                LOG.warn("unsubscribe error: SOC already expired or not active");
                                baseLicense
                                        .setCancelledDate(System
                                                .currentTimeMillis());
                                licenseRepository
                                        .clearResubscribe(baseLicense);
                                // The license is unsubscribed on a background task rather than
                                // inline.
                                scheduleLicenseUpdate(baseLicense, false, 0);

                                if (!updateLicenseInDb(baseLicense)) {
                                    LOG.error("unable to update license in db, showing error.");
                                    return null;
                                }
                                return getLicensesFromDb(baseLicense
                                        .getProductId());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Other failures are logged and, with no answer set, lead to a null return.
                LOG.warn(
                        "Error when removing SOC: {}",
                        e);
            }
        }
        // Stays 0 if parsing fails, and that 0 is what goes on to scheduleLicenseUpdate.
        long expirationDt = 0;
        if (cancellationConfirmationIds != null) {
            List<License> currentLicenses = getLicensesFromDb(baseLicense
                    .getProductId());
            boolean isSoc = false;
            try {
                LOG.warn("Expiration date string: {}",
                        cancellationConfirmationIds);
                if (baseLicense.getLicenseType().equals(
                        LicenseType.SOC_SUBSCRIPTION)) {
                    String socExp = SocHelper.getSocExpirationString(preferences,
                            baseLicense);
                    expirationDt = SocHelper.parseSmfTimestamp(socExp,
                            DateFormatType.SOC_INFO);
                    LOG.warn("SOC remove Option exp date set: {}",
                            expirationDt);
                    isSoc = true;
                } else {
                    expirationDt = SocHelper.parseSmfTimestamp(
                            cancellationConfirmationIds,
                            DateFormatType.DIGITAL_RIGHT);
                }
                // Only the first stored license with the same service id is updated; later ones
                // with that id are left alone.
                for (License activeLicense : currentLicenses) {
                    if (baseLicense.getServiceId().equals(
                            activeLicense.getServiceId())) {
                        LOG.warn("setting expiration date and cancellation date");
                        activeLicense.setExpirationDate(expirationDt,
                                true);
                        activeLicense
                                .setCancelledDate(System.currentTimeMillis());
                        licenseRepository.clearResubscribe(activeLicense);
                        if (!updateLicenseInDb(activeLicense)) {
                            LOG.error("could not update license in db.");
                        }
                        break;
                    }
                }
            } catch (ParseException e1) {
                LOG.error("parse exception", e1);
            }
            scheduleLicenseUpdate(baseLicense, isSoc, expirationDt);
            return currentLicenses;
        }
        return null;

    }

    /**
     * Returns the same license object. If it was cancelled, SocHelper activates it again (new
     * verified expiration) and the expiration is saved again as verified.
     */
    public final License clearLicenseCancellation(License license) {
        if (license.isCancelled()) {
            SocHelper.activateSoc(preferences, license, true);
            license.setExpirationDate(license.getExpirationDate(), true);
        }
        // The cancelled date is cleared for every license, cancelled or not.
        license.setCancelledDate(0);
        return license;
    }

    @Override
    public void updateAndSyncLicense(PurchaseRecord purchaseRecord,
                                     License mmcLicense, LicenseCallback callback, boolean send,
                                     int docId) {
        LOG.warn("updateAndSyncLicenseAfterPurchase");
        // updates local licenses with the newly purchased license before
        // posting to server.
        List<License> licensesToUpdate = getLicensesFromDb(mmcLicense
                .getProductId());

        // Update locally...
        for (License updateLicense : licensesToUpdate) {
            markUnavailableForPurchase(updateLicense,
                    mmcLicense.getLicenseLevel());
            updateExpirationForPurchase(updateLicense, mmcLicense);
        }

        // A failed save is only logged: LICENSE_ACTIVE is still set and the caller still hears OK.
        if (!this.updateLicensesInDb(licensesToUpdate)) {
            LOG.error("error updating licenses after purchase. If the server can't record the license, this purchase will become unknown. license purchased: "
                    + mmcLicense.getLicenseId());
        } else {
            LOG.warn("licenses updated successfully in local db.");
        }

        preferences
                .setBooleanValue(SettingKey.LICENSE_ACTIVE, true);

        // Clearing the mark stops a pending resubscribe for this license.
        licenseRepository.clearResubscribe(mmcLicense);

        deliverResult(callback, BillingResponse.BILLING_RESPONSE_RESULT_OK,
                licensesToUpdate);

        if (send) {
            LOG.warn("making purchase call to server.");
            LOG.warn("purchase content: {}",
                    mmcLicense.getLicenseId());
            sendPurchase(purchaseRecord, mmcLicense);
        }
    }

    /**
     * Logs the account type for diagnostics; any exception is logged and swallowed so it does not
     * stop the purchase task that calls it.
     */
    public final void logAccountInfo() {
        try {
            MoboAccountInfo info = smfApi.getAccountInfo();
            if (info.getAccountType() != null) {
                LOG.warn("Purchase account info: {} subType: {}",
                        info.getAccountType(), info.getAccountSubType());
                CorporateAccountCheck.isCorporate(info);
            } else {
                LOG.warn("SMF account info is null");
            }

        } catch (Exception e) {
            LOG.error("Failed to get account info");
        }
    }

    /**
     * Sets the expiration to now plus FREE_PERIOD days as an unverified date, and queues a
     * zero-amount Purchase spanning now to that date for serverClient.reportPurchases. It returns
     * at once; the report runs later.
     */
    public final License addFreePeriodPurchase(License license) {
        final String productId = license.getProductId();
        final String serviceId = license.getLicenseId();
        LicenseType licenseType = license.getLicenseType();
        int daysToExpire = preferences.getIntValue(SettingKey.FREE_PERIOD);
        Calendar c = Calendar.getInstance();
        // Calendar.add rolls over months and years; a FREE_PERIOD of 0 leaves the expiration at
        // the current time.
        c.add(Calendar.DATE, daysToExpire);
        long expirationDateMillis = c.getTimeInMillis();
        final Date expirationDate = new Date(expirationDateMillis);
        final Date purchaseDate = Calendar.getInstance().getTime();
        license.setExpirationDate(expirationDateMillis, false);
        LOG.warn("free period expirationDate: {}, {}", expirationDate,
                expirationDateMillis);
        Purchase resultPurchase = new Purchase(licenseType,
                subscriberId, productId, serviceId, "0",
                0, null, null, purchaseDate, expirationDate);
        final List<Purchase> purchases = new ArrayList<Purchase>();
        purchases.add(resultPurchase);

        TaskScheduler.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                serverClient.reportPurchases(purchases);
            }
        });
        return license;
    }

    /**
     * Skips when the expiration already equals the last verified one, unless forceRun. Otherwise
     * the last verified date becomes the current verified expiration and is pushed with
     * updateExpiration; if that fails the license is sent again as a purchase with no record.
     */
    public final void refreshExpirationFromSmf(License mmcLicense, boolean forceRun) {
        // ensure smf lic dt == mmc lic dt
        if (isExpirationInSync(mmcLicense) && !forceRun) {
            return;
        }

        mmcLicense.setExpirationDate(
                mmcLicense.getLastVerifiedExpirationDate(), true);
        // expiration date update fails retry as purchase.
        if (!serverClient.updateExpiration(mmcLicense,
                mmcLicense.getLastVerifiedExpirationDate())) {
            LOG.warn("Update expiration date failed resubmit as purchase to complete reporting");
            sendPurchase(null, mmcLicense);
        }

    }

    /**
     * Only unsubscribes the license, without a callback, on a background task.
     */
    public final void scheduleLicenseUpdate(final License localLicense,
                                            final boolean isSoc, final long expirationDt) {
        TaskScheduler.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                unsubscribe(localLicense, null, false);
            }
        });
    }

    @Override
    public void updateExpirationForPurchase(License existingLicense, License purchaseLicense) {
        if (existingLicense.getLicenseId().equals(purchaseLicense.getLicenseId())) {
            existingLicense.setExpirationDate(purchaseLicense.getExpirationDate(), true);
            LOG.warn("update expiration time for purchased: " + existingLicense.getLicenseId() + ", to: " + existingLicense.getExpirationDate());
        }
    }

    /**
     * Sets the expiration to now plus the given interval as a verified date and clears the
     * cancellation, then forces refreshExpirationFromSmf on a background task. An interval of
     * 86,400,000 ms gives an expiration one day ahead; the old and new values are logged.
     */
    public final License updateExpirationAndNotifyRenewal(
            final License baseLicense, long timeToExpireMills) {
        long previousExpiration;
        long newExpiration;
        newExpiration = System.currentTimeMillis() + timeToExpireMills;
        previousExpiration = baseLicense.getExpirationDate();
        baseLicense.setExpirationDate(newExpiration, true);
        baseLicense.setCancelledDate(0); // clear cancellation date.
        LOG.warn("SMF: updateLicenseExpirationDateAndNotifyMmcPlanRenewal: {}, {}",
                baseLicense.getLicenseId(), baseLicense.getExpirationDate());

        // should notify MMC in background
        TaskScheduler.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                refreshExpirationFromSmf(baseLicense, true);
            }
        });

        LOG.warn("SMF: Reporting Plan Expiration Date from: {} to: {}",
                previousExpiration, newExpiration);
        return baseLicense;
    }

    /**
     * Checks a license against the provider's option lists. Non-plan licenses missing from the
     * available list become unavailable and return early. A matching current option with status 0
     * sets the license source and renews it if cancelled. Retryable provider errors are stashed
     * and all provider errors rethrown; other exceptions are only logged.
     */
    public final License updateLocalWithCurrentOptions(License baseLicense,
                                                       ServiceValidationListener serviceValidationListener)
            throws SmfErrorException, SmfWrapperException {

        LOG.warn("updateLocalWithCurrentOptions.  Check inteval days: {}  next verification date: {}",
                MoboConfigInstance.get().getGlobal().getSocVerificationIntevalDays(),
                preferences.getLongValue(SettingKey.SOC_VERIFY_DATE));

        LOG.warn(
                "SOC updateLocalWithCurrentOptions for: {} exp: {} cancel: {}",
                baseLicense.getServiceId(),
                baseLicense.getExpirationDate(),
                baseLicense.getCancelledDate());
        // Set only in the catch below, so it is always one of these two types and the call ends
        // here.
        if (stashedCurrentOptionException != null) {
            LOG.warn("stashedCurrentOptionException cache do not call SMF");
            if (stashedCurrentOptionException instanceof SmfErrorException) {
                throw (SmfErrorException) stashedCurrentOptionException;
            } else if (stashedCurrentOptionException instanceof SmfWrapperException) {
                throw (SmfWrapperException) stashedCurrentOptionException;
            }
        }
        try {
            // update available options
            if (availableOptions.isEmpty() && baseLicense.getLicenseType() != LicenseType.SOC_SERVICE_PLAN) {
                availableOptions = smfApi.getSubscriptions(false);
            }
            LOG.warn("SOC available options: {}", availableOptions);

            // For Development with SOC fields
            if (preferences.getBooleanValue(SettingKey.BILLING_SIMULATE_SOC)) {
                LOG.warn("Dev Option BILLING_SIMULATE_SOC=true");
                // A one-shot development switch: it is turned off on first use, so the simulated
                // path runs only once.
                preferences.setBooleanValue(
                        SettingKey.BILLING_SIMULATE_SOC, false);

                // update current options
                if (currentOptions.isEmpty()) {
                    currentOptions = smfApi.getLicenses(true);
                }
                LOG.warn("SOC current options: {}", currentOptions);

                LOG.warn("SOC: active soc: name: {}, exp: {}",
                        baseLicense.getFormattedLicenseName(),
                        baseLicense.getExpirationDate());
                // In the simulated path a cancelled license is renewed for the SOC verification
                // interval and that expiration is stored as SOC_VERIFY_DATE.
                if (baseLicense.isCancelled()) {
                    LOG.warn("updateLocalWithCurrentOptions: activate");
                    updateExpirationAndNotifyRenewal(baseLicense, TimeUnit.DAYS.toMillis(MoboConfigInstance
                            .get().getGlobal().getSocVerificationIntevalDays()));
                    preferences
                            .setLongIfChanged(
                                    SettingKey.SOC_VERIFY_DATE,
                                    baseLicense.getExpirationDate());
                }

            } else {
                // Only non-plan licenses are checked against the available list, and only when
                // that list is not empty.
                if (baseLicense.getLicenseType() != LicenseType.SERVICE_PLAN
                        && baseLicense.getLicenseType() != LicenseType.SOC_SERVICE_PLAN
                        && availableOptions != null && availableOptions.size() > 0) {
                    markProviderInitialized(baseLicense);

                    boolean foundSubInAvailableList = false;
                    for (SubscriptionSummary sub : availableOptions) {
                        // Exact match on the full service id here, while the current-options check
                        // below ignores case and also accepts the service id tail.
                        if (sub.getCode().equals(
                                baseLicense.getServiceId())) {
                            foundSubInAvailableList = true;
                            if (!baseLicense.isAvailableOnDevice()) {
                                if (SocHelper
                                        .changeSocAvailability(licenseDataSource,
                                                baseLicense, true)) {
                                    LOG.warn("changeSocLicenseAvailability successful");
                                    baseLicense
                                            .setAvailableOnDevice(true);
                                } else {
                                    LOG.error("SOC could not update soc availability in DB");
                                }
                            }
                            break;
                        }
                    }

                    // If the SOC was shown as available, its stored availability is switched off
                    // and code 2 with SOC_NOT_AVAILABLE is reported; the expiration is then
                    // refreshed if out of sync and the method returns before the current options
                    // are read.
                    if (!foundSubInAvailableList) {
                        if (baseLicense.isAvailableOnDevice()) {
                            LOG.warn("SOC reporting not found in available list");
                            SocHelper.changeSocAvailability(licenseDataSource, baseLicense, false);
                            reportPurchaseResult(baseLicense, 2, SystemResultCode.SOC_NOT_AVAILABLE.name());
                            baseLicense.setAvailableOnDevice(false);
                        }
                        LOG.warn("SOC is not available: {}", baseLicense.getServiceId());
                        refreshExpirationFromSmf(baseLicense, false);
                        return baseLicense;
                    }
                }

                if (currentOptions.isEmpty()) {
                    currentOptions = smfApi.getLicenses(true);
                }
                LOG.warn("SOC current options: {}", currentOptions);
                if (currentOptions != null && currentOptions.size() > 0) {
                    // The loop has no break, so each matching code in the list is processed in
                    // turn.
                    for (SubscriptionSummary sub : currentOptions) {
                        if (sub.getCode().equalsIgnoreCase(
                                baseLicense.getServiceId())
                                || sub.getCode().equalsIgnoreCase(
                                baseLicense.getServiceIdTail())) {
                            LOG.warn(
                                    "SOC: active soc: name: {}, exp: {}, status: {}",
                                    baseLicense.getFormattedLicenseName(),
                                    baseLicense.getExpirationDate(),
                                    sub.getActiveStatus());

                            // Only status 0 sets the license source and may renew a cancelled
                            // license; other statuses are just logged.
                            if (sub.getActiveStatus() == 0) {
                                setActiveLicenseSource(baseLicense);
                                if (baseLicense.isCancelled()
                                        || baseLicense.getCancelledDate() != 0) {

                                    // Service plans renew for servicePlanCheckIntervalMills; other
                                    // types for the SOC verification interval in days, so 30 days
                                    // gives 2,592,000,000 ms, and only those store
                                    // SOC_VERIFY_DATE.
                                    if (baseLicense.getLicenseType() == LicenseType.SERVICE_PLAN) {
                                        updateExpirationAndNotifyRenewal(baseLicense, MoboConfigInstance
                                                .get().getGlobal().getBillingConfig().getServicePlanCheckIntervalMills());
                                    } else {
                                        updateExpirationAndNotifyRenewal(baseLicense, TimeUnit.DAYS.toMillis(MoboConfigInstance
                                                .get().getGlobal().getSocVerificationIntevalDays()));
                                        preferences.setLongIfChanged(
                                                SettingKey.SOC_VERIFY_DATE,
                                                baseLicense.getExpirationDate());
                                    }

                                }
                            }
                        }
                    }
                }
            }
        } catch (SmfErrorException | SmfWrapperException error) {
            LOG.warn("SMF exception caught: ", error);
            // Only retryable errors are stashed, so a non-retryable one lets the next call reach
            // the provider again; both kinds are rethrown.
            if (smfApi.isRetryable(error)) {
                stashedCurrentOptionException = error;
            }
            throw error;
        } catch (Exception e) {
            LOG.warn("exception: {}", e);
        }
        LOG.warn(
                "SOC updateLocalWithCurrentOptions returning: {} exp: {} cancel: {}",
                baseLicense.getServiceId(),
                baseLicense.getExpirationDate(),
                baseLicense.getCancelledDate());
        return baseLicense;
    }

    /**
     * Both provider calls run before anything else, and their exceptions propagate. With no
     * connection nothing changes. An inactive line expires any license not already cancelled. An
     * active line renews a license whose service id any feature matcher accepts, and expires an
     * unexpired SERVICE_PLAN that none accepts unless ACTIVATE_ALL_LICENSES_MINS is set.
     */
    public final License updateLocalWithFeatureInfo(License mmcLicense,
                                                    ServiceValidationListener serviceValidationListener,
                                                    boolean forceUpdate) throws SmfErrorException, SmfWrapperException {
        boolean isActiveLine = smfApi.isSubscribed(true);

        boolean smfDataAvailable = smfApi.isConnected();

        if (smfDataAvailable) {
            markProviderInitialized(mmcLicense);
            if (!isActiveLine) {
                LOG.warn("SMF: !isActiveLine");
                if (!mmcLicense.isCancelled()) {
                    LOG.warn(
                            "SMF: expiringAndReport license: {}",
                            mmcLicense.getServiceId());
                    expireAndReport(mmcLicense);
                }
            } else {
                LOG.warn(
                        "SMF: checkFeatureInfo for: {}",
                        mmcLicense.getServiceId());

                if (featureInfos == null) {
                    // forceUpdate reaches the provider only when the matchers are fetched, that is
                    // when the cache is null.
                    featureInfos = smfApi.fetchErrorMatchers(true, forceUpdate);
                }

                boolean isFeatureActive = false;
                Iterator<StringMatcher> i = featureInfos.iterator();
                while (i.hasNext()) {
                    StringMatcher featureOption = i.next();
                    String serviceId = mmcLicense.getServiceId();
                    if (featureOption.containsMatch(serviceId)) {
                        if (mmcLicense.isCancelled()) {
                            LOG.warn(
                                    "SMF: updateLocalWithFeature: activate: {}", serviceId);

                            // A cancelled license that had held an expiration before sets
                            // SHOW_WELCOME_DIALOG as it comes back.
                            if (mmcLicense.getExpirationDate() != 0) {
                                preferences.setBooleanValue(
                                        SettingKey.SHOW_WELCOME_DIALOG, true);
                            }
                        }
                        updateExpirationAndNotifyRenewal(
                                mmcLicense, MoboConfigInstance.get().getGlobal()
                                        .getBillingConfig().getServicePlanCheckIntervalMills());
                        isFeatureActive = true;
                        break;
                    }
                }
                // All four must hold: no matcher accepted the id, the license has not expired yet,
                // ACTIVATE_ALL_LICENSES_MINS is 0, and the type is SERVICE_PLAN.
                if (!isFeatureActive && mmcLicense.getExpirationDate() > System.currentTimeMillis()
                        && preferences.getLongValue(SettingKey.ACTIVATE_ALL_LICENSES_MINS) == 0
                        && mmcLicense.getLicenseType().equals(LicenseType.SERVICE_PLAN)) {
                    LOG.warn(
                            "SMF: !isFeatureActive cancelling: {}", mmcLicense.getServiceId());
                    expireAndReport(mmcLicense);
                }
            }
        } else {
            LOG.warn("SMF: datToken !available");
        }
        return mmcLicense;
    }

    /**
     * Uses a quote fetched once per shortened service id and cached. For non-plan types a quote
     * other than "DIGITAL_RIGHT_EXIST" resets an uncancelled license, and with no quote an
     * out-of-sync cancelled one is reset. For plan types a SERVICE_PLAN quote whose first brand
     * matches the license name renews it. Fetch errors are swallowed; only the simulated failure
     * throws.
     */
    public final License updateLocalWithPriceQuote(License baseLicense, ServiceValidationListener serviceValidationListener) throws SmfErrorException {
        SubscriberInfo serviceCondition = null;
        String serviceId = SocHelper.truncateToNine(baseLicense
                .getServiceId());

        // the price quote is fetched once and then served from the cache
        if (!priceQuoteCache.containsKey(serviceId)) {
            try {
                serviceCondition = smfApi.fetchSubscriberInfo(
                        serviceId, null, false);
            } catch (SmfErrorException | SmfWrapperException e) {
                LOG.warn("smf: getPriceQuote SmfException: {}",
                        e.getMessage());
            }
            if (serviceCondition != null) {
                priceQuoteCache.put(serviceId, serviceCondition);
                LOG.warn("smf: serviceId: {} received price quote type: {}",
                        baseLicense.getServiceId(),
                        serviceCondition.getSubscriberId());
            }
            // Logged whether or not the fetch produced a quote.
            LOG.warn("servicePlanPriceQuote not available called SMF.");
        } else {
            serviceCondition = priceQuoteCache.get(serviceId);
        }

        // A quote, cached or fresh, counts as initialization for the license.
        if (serviceCondition != null) {
            markProviderInitialized(baseLicense);
        }

        if (baseLicense.getLicenseType() != LicenseType.SERVICE_PLAN &&
                baseLicense.getLicenseType() != LicenseType.SOC_SERVICE_PLAN) {
            if (serviceCondition != null) {
                if (serviceCondition.getSubscriberId().equals(
                        "DIGITAL_RIGHT_EXIST")) {
                    SubscriberInfo.ErrorInfo errorInfo = serviceCondition
                            .getErrorInfo();
                    // license specific error
                    if (errorInfo != null) {
                        LOG.error("Dr right is not null for {}::{}::{}", baseLicense.getLicenseId(), baseLicense.getServiceId(), errorInfo.getMessage());
                    } else {
                        LOG.warn("Dr right is null for {}", baseLicense.getServiceId());
                    }

                } else if (!baseLicense.isCancelled()) {
                    // digital rights is not
                    // available and out of sync reset and retry imm
                    LOG.warn(
                            "License: {} missing digital rights.  reset immediately and report to MMC",
                            baseLicense.getServiceId());
                    // The reset is followed by a forced expiration refresh so the server hears the
                    // change right away.
                    resetLicense(baseLicense);
                    refreshExpirationFromSmf(baseLicense, true);
                }
                // Level 100 licenses with a quote are marked purchasable whatever the quote said.
                if (baseLicense.getLicenseLevel() == 100) {
                    baseLicense.setAvailableForPurchase(true);
                }
            } else {
                if (baseLicense.isCancelled()
                        // cancelled and we do have a verified expiration date
                        && baseLicense.getLastVerifiedExpirationDate() != 0) {
                    // out of sync reset and retry imm
                    if (!isExpirationInSync(baseLicense)) {
                        resetLicense(baseLicense);
                        refreshExpirationFromSmf(baseLicense, false);
                    }
                } else {
                    LOG.warn("No PriceQuote but license still valid");
                }
            }
        } else {

            // SIMULATE_VALIDATION_ERROR leaves the license unchanged when there is no listener,
            // and with a listener throws an SmfErrorException with message "Update Local Test
            // Failure" and code 999.
            if (preferences.getBooleanValue(SettingKey.SIMULATE_VALIDATION_ERROR) &&
                    serviceValidationListener == null) {
                return baseLicense;
            } else if (preferences.getBooleanValue(SettingKey.SIMULATE_VALIDATION_ERROR) &&
                    serviceValidationListener != null) {
                LOG.warn("updateLocalWithGetPRice: SIMULATE VALIDATION ERROR");
                throw SmfErrorException.create("Update Local Test Failure",
                        999);
            }

            if (serviceCondition != null) {
                if (serviceCondition.getSubscriberId().equals(
                        "SERVICE_PLAN")) {
                    List<String> servicePlanPIds = serviceCondition
                            .getBrands();
                    // Only the first brand is compared, ignoring case; extra brands are just
                    // logged.
                    if (servicePlanPIds.size() > 0) {
                        String firstAvailablePlan = servicePlanPIds.get(0);
                        LOG.warn("availableServicePlan: {}",
                                firstAvailablePlan);
                        if (baseLicense.getFormattedLicenseName()
                                .equalsIgnoreCase(firstAvailablePlan)) {
                            if (baseLicense.isCancelled()) {
                                LOG.warn("updateLocalWithGetPriceQuote: activate");
                                updateExpirationAndNotifyRenewal(baseLicense, MoboConfigInstance
                                        .get().getGlobal().getBillingConfig().getServicePlanCheckIntervalMills());
                            }
                            setActiveLicenseSource(baseLicense);
                        }
                        if (servicePlanPIds.size() > 1) {
                            LOG.warn("Quote service plan Ids size > 1: {}", servicePlanPIds.toString());
                        }
                    } else {
                        LOG.warn("license getPriceQuote returned as SERVICE_PLAN but with no plan ids in quote");
                    }
                } else {
                    // A non-SERVICE_PLAN answer leaves a plan's existing expiration unchanged
                    // unless UPGRADE_SERVICE_PLAN_FIX is set.
                    long previousExpiration = baseLicense.getExpirationDate();
                    if (previousExpiration > 0) {
                        LOG.warn("SMF verification failed with current expiration date: {}, license in client and MMC will not be updated.",
                                previousExpiration);

                        if (preferences.getBooleanValue(SettingKey.UPGRADE_SERVICE_PLAN_FIX)) {
                            LOG.warn("removing SP license: license service: {} expiration date: {}",
                                    baseLicense.getFormattedLicenseName(), previousExpiration);
                            // Expires the plan now as a verified date and deletes the active
                            // license on the server in the background; a failed delete is only
                            // logged.
                            baseLicense.setExpirationDate(System.currentTimeMillis(), true);
                            final String productId = baseLicense
                                    .getProductId();
                            final String licenseId = baseLicense
                                    .getLicenseId();
                            TaskScheduler.INSTANCE
                                    .execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!serverClient
                                                    .deleteActiveLicense(
                                                            productId,
                                                            licenseId)) {
                                                LOG.warn("MMC product UPGRADE SERVICE PLAN fix removal failed for: {}",
                                                        licenseId);
                                            }
                                        }
                                    });
                        }
                    }
                }
            }

        }
        return baseLicense;
    }

    @Override
    public void onDestroy() {
        smfApi.clearCache();
    }

    @Override
    public boolean isNonQueryable(List<License> licenses) {
        if (licenses == null) {
            return false;
        }
        boolean needsSmfInitialization = false;
        boolean isActiveLicenseAvailable = false;
        for (License license : licenses) {
            if (!isLicenseInitialized(license) && !FREE_PERIOD_PRODUCT_ID.equals(license.getLicenseId())) {
                needsSmfInitialization = true;
                break;
            } else if (!isActiveLicenseAvailable &&
                    (license.getLicenseType().equals(
                            LicenseType.SINGLE_REGULAR)
                            || license.getLicenseType().equals(
                            LicenseType.SERVICE_PLAN) || license
                            .getLicenseType().equals(
                                    LicenseType.SOC_SUBSCRIPTION))
                    && !license.isCancelled()) {
                isActiveLicenseAvailable = true;
            }
        }
        LOG.warn("isActiveLicenseAvailable: {} !needsSmfInitialization: {}", isActiveLicenseAvailable, !needsSmfInitialization);
        return !needsSmfInitialization && isActiveLicenseAvailable;
    }

    @Override
    public boolean shouldForceUpdate() {
        // Only force provider query if its due
        if (MoboConfigInstance.get().getGlobal().getBillingConfig().isForceProviderQuery()) {
            return SocHelper.isBillingCheckDue(preferences);
        } else {
            return false;
        }
    }

    @Override
    public void updateLastCheckTime() {
        super.updateLastCheckTime();
        if (preferences.getBooleanValue(SettingKey.UPGRADE_SERVICE_PLAN_FIX)) {
            preferences
                    .setBooleanValue(SettingKey.UPGRADE_SERVICE_PLAN_FIX, false);
        }
        LOG.info("SmfBilling: queryComplete");
    }

    @Override
    public boolean allowsLocalFallback() {
        return SocHelper.isMagBrand(brandOverride);
    }

    @Override
    public ProductBillingMethod getBillingMethod() {
        return billingMethod;
    }

    @Override
    public String getProviderName() {
        return FREE_PERIOD_PRODUCT_ID;
    }


    @Override
    public boolean shouldQueryProvider(final boolean forceQuery, final License mmcLicense, boolean isLoggedIn) {
        boolean shouldUpdate = false;
        if (SocHelper.isSmfDisabled(preferences)) {
            LOG.warn("SMF isPastSmfDisableDate, not querying provider {} isAvailable: {}", mmcLicense.getLicenseId(), mmcLicense.isAvailableForPurchase());
            // The check makes the disable step run once per billing method rather than on every
            // call.
            if (!ProductManager.isBillingMethodDisabled(mmcLicense.getProductBillingMethod(), preferences)) { // only record once per method
                disableBillingMethod(mmcLicense.getProductBillingMethod());
                preferences.setStringIfChanged(SettingKey.DISABLED_BILLING_METHODS, mmcLicense.getProductBillingMethod().name());
            }
        } else if (ProductManager.isBillingMethodDisabled(mmcLicense.getProductBillingMethod(), preferences)) {
            LOG.warn("SMF is disabled, not querying provider {} isAvailable: {}", mmcLicense.getLicenseId(), mmcLicense.isAvailableForPurchase());
        } else if (forceQuery) {
            shouldUpdate = true;
        } else {
            // check if initialized and synced (only one time while connected)
            if (mmcLicense.getLicenseType() != LicenseType.SERVICE_PLAN && isLicenseInitialized(mmcLicense) && isExpirationInSync(mmcLicense) && isLoggedIn) {
                // querying SMF is all done for this license instance.
            } else { // SMF enabled call logic, either not initialized or occasionally to check for cancellations
                // Called for its effect on the superclass; its return value does not affect the
                // decision here.
                super.shouldQueryProvider(forceQuery, mmcLicense, isLoggedIn);
                // && binds tighter than ||, so shouldForceUpdate alone can make this true;
                // forceQuery is already false in this branch, so the first part reduces to out of
                // sync and due.
                if ((forceQuery || !isExpirationInSync(mmcLicense)) && SocHelper.isBillingCheckDue(preferences)
                        || shouldForceUpdate()) {
                    shouldUpdate = true;
                }
            }
        }
        return shouldUpdate;
    }

    @Override
    public boolean updateLocalLicenseWithProvider2(License mmcLic, List<Purchase> purchases, boolean forceQuery, ServiceValidationListener svcCheckListener) throws SmfErrorException, SmfWrapperException {
        LOG.warn("updatingLocalLicenseWithProvider for: {}, {}, {}, {}", mmcLic.getFormattedLicenseName(), mmcLic
                .getProductId(), mmcLic.getServiceId(), System.identityHashCode(this));
        // Clearing first makes every provider call in this pass fetch fresh data.
        if (forceQuery) {
            clearCachedLicenseResults();
        }

        // Not wrapped in a try, so its exceptions reach the caller before anything is changed.
        String providerPlan = smfApi.getPlan(false);
        if (mmcLic.getLicenseId().equals(SmfBillingProvider.FREE_PERIOD_PRODUCT_ID)) {
            LOG.debug("SMF Free Period license not updated from provider");
        } else if (ProductManager.isSupportedByCarrier(providerPlan, null)) {
            if (mmcLic.getLicenseType()
                    .equals(LicenseType.SUBSCRIPTION)) {
                // Only cancelled subscriptions consult the price quote; active ones are left as
                // they are.
                if (mmcLic.isCancelled() && mmcLic.getLicenseType().equals(LicenseType.SUBSCRIPTION)) {
                    LOG.warn("smf: get updateLocalWithGetPriceQuote for: {}", mmcLic.getServiceId());
                    try {
                        updateLocalWithPriceQuote(mmcLic, svcCheckListener);
                    } catch (SmfErrorException smfException) {
                        final String message = "updateLocalWithGetPriceQuote smfErrorException message: {} response: {} innerException: {}";
                        LOG.error(message, smfException.getMessage(),
                                smfException.getDetails(),
                                smfException.getWrappedException().getMessage());
                    }
                }
            } else {
                // 1. getFeatureInfo
                if (smfApi.isConnected()) {
                    try {
                        updateLocalWithFeatureInfo(mmcLic, svcCheckListener, forceQuery);
                    } catch (final SmfErrorException | SmfWrapperException smfException) {
                        LOG.warn("featureInfoException: ", smfException);
                    }
                }

                // Current options are read only for uninitialized licenses on the BST plan or of
                // SOC type.
                if (!isLicenseInitialized(mmcLic) && (StringUtils.matches(providerPlan, MccMncBrandsConfig.SMF_BRANDS.BST.name()) || isSocLicense(mmcLic))) {
                    // 2. getCurrentOptions
                    try {
                        LOG.warn("smf: get current options for: {}", mmcLic.getServiceId());
                        updateLocalWithCurrentOptions(mmcLic, svcCheckListener);
                    } catch (SmfErrorException | SmfWrapperException smfException) {
                        LOG.warn("currentOptionException: ", smfException);
                    }
                }

            }
        }

        try {
            licenseDataSource.open();
            License existingLicense = licenseDataSource.findProfile(mmcLic.getLicenseId());
            // A larger stored expiration wins only when the license has no verified one; stored
            // 2,000 against 1,000 unverified sets 2,000 as verified.
            if (existingLicense.getExpirationDate() > mmcLic.getExpirationDate() &&
                    !mmcLic.hasVerifiedExpiration()) {
                mmcLic.setExpirationDate(existingLicense.getExpirationDate(), true);
            }
        } catch (SQLException e) {
            LOG.error("DB error when verifying expiration date");
        } finally {
            // The data source is closed in finally so it is released even after an SQL error.
            licenseDataSource.close();
        }
        markProviderInitialized(mmcLic);
        LOG.info("updatingLocalLicenseWithProvider: finished for: {}", mmcLic.getServiceId());
        return updateLicenseInDb(mmcLic);
    }

    @Override
    public void onQueryError(License license, Exception e, boolean forceUpdate, ServiceValidationListener serviceValidationListener) {
        // The stack trace is added to the log only when debug logging is on.
        LOG.warn("updateLocalWithProviderExceptionHandler: {} {}", e.getMessage(), (LOG.isDebugEnabled() ? e.getStackTrace() : ""));

        if (serviceValidationListener != null) {
            SmfErrorException smfException = null;

            if (e instanceof SmfWrapperException) {
                SmfWrapperException wrapperException = (SmfWrapperException) e;
                Throwable cause = wrapperException.getWrappedException();
                if (cause instanceof SmfErrorException) {
                    smfException = (SmfErrorException) cause;
                }
            } else if (e instanceof SmfErrorException) {
                smfException = (SmfErrorException) e;
            }

            if (smfException != null) {
                SmfErrorInfo smfErrorItem = smfException.getDetails().getErrors().get(0);
                serviceValidationListener.unableToValidateService(smfErrorItem.getMessage(), String.valueOf(smfErrorItem.getCode()), smfErrorItem.getReason());
            }
        }

    }

    /**
     * Empty here; makePurchaseRunnable calls it for SmfWrapperException failures, so an override
     * sees those.
     */
    public void onPurchaseFailure(License theLicense, SmfWrapperException error) {
    }

    @Override
    public void deliverResultToCallback(LicenseCallback mCallback, BillingResponse responseCode, final Converter2<Void, List<License>> successItem) {

    }

    @Override
    public boolean processLicenses(List<License> license) {
        return false;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Object data) {
        return false;
    }

    @Override
    public void initialize() {
    }

}
