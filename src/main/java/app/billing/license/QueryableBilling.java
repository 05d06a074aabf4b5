package app.billing.license;

import com.velledex.agent.messaging.model.ProductBillingMethod;
import com.velledex.agent.messaging.model.Purchase;
import com.velledex.utilities.logging.MoboLogger;

import app.reminder.License;
import app.settings.Scheduler;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.TaskScheduler;
import app.settings.WifiSecureType;
import app.billing.prefs.DaoRegistry;
import app.billing.product.DeviceInfo;
import app.agent.request.MmcCommunications;
import billing.license.LicenseCallback;
import billing.license.LicenseListener;
import billing.license.ServiceValidationListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;

/**
 * This class is an abstraction for any billing platform that must query the network to obtain
 * license info.
 * <p>
 * This class adds the necessary interface to allow updating licenses
 * This class implements the template method design pattern {@link BillingProvider}
 */
public abstract class QueryableBilling extends BillingProvider {
  public static final Logger logger = MoboLogger.INSTANCE.getLogger(QueryableBilling.class.getName());

  public QueryableBilling(DeviceInfo deviceInfo, DaoRegistry daoRegistry, SettingsStore2 preferences,
                          MmcCommunications mmcCommunications, WifiSecureType wifiSecureType) {
    super(deviceInfo, daoRegistry, preferences, mmcCommunications, wifiSecureType);
  }

  public static Logger getLogger() {
    return logger;
  }

  /**
   * Update license in dao with values from the license already in database
   *
   * @param oldLicense Existing License already in database
   * @param newLicense New License from query that is about to replace the oldLicense in database
   * @param forceNotify passed on to the base implementation
   */
  @Override
  public void syncLicenseFromDb(License newLicense, License oldLicense, boolean forceNotify) {
    super.syncLicenseFromDb(newLicense, oldLicense, forceNotify);
    // transfer the last verified expiration date
    if (oldLicense.getLastVerifiedExpirationDate() != 0) {
      // A mismatch is only logged; the old verified date is still copied over the new one.
      if (oldLicense.getLastVerifiedExpirationDate() != newLicense.getExpirationDate()) {
        logger.warn("lastExp: db mmc expiration date mismatch");
      }
      logger.warn("LastExp: transfering for : {} date: {}",oldLicense.getServiceId(), oldLicense.getLastVerifiedExpirationDate());

      newLicense.setLastVerifiedExpirationDate(oldLicense.getLastVerifiedExpirationDate());
    }
  }

  /**
   * disable billing method and its licenses
   *
   * @param method billing method
   */
  public void disableBillingMethod(ProductBillingMethod method) {
    logger.warn("Disabling billing method: {}", method);
    List<License> licenses = getAllLicenses();
    String activeLicense = null;
    // Licenses of the given method are cancelled now and withdrawn from purchase; the others are
    // scanned for one that still keeps the device licensed.
    for (License license : licenses) {
      if (license.getProductBillingMethod() == method) {
        license.setCancelledDate(System.currentTimeMillis());
        license.setAvailableForPurchase(false);
        if(updateLicenseInDb(license)){
          logger.warn("Disabling license: {}", license.getLicenseId());
        }else {
          logger.error("Failed to disable license: {}", license.getLicenseId());

        }
      } else {
        // Counts a license of another method only if it is unexpired and already has a cancel
        // date, and keeps the name of the last such license.
        if(!license.isExpired() && license.getCancelledDate() != 0){
          activeLicense = license.getFormattedLicenseName();
        }
      }
    }
    // With no such license, LICENSE_ACTIVE is cleared; otherwise the flag is left unchanged.
    if(activeLicense == null) {
      logger.warn("Disabling: {} set license active to false", method);
      preferences.setBooleanValue(SettingKey.LICENSE_ACTIVE, false);
    }else{
      logger.warn("Disabling: {} other license: {} license active: {}",method,activeLicense,preferences.getBooleanValue(SettingKey.LICENSE_ACTIVE)) ;

    }
  }

  /**
   * @return true if any of the licenses is not expired
   */
  public final boolean hasInactiveLicense(List<License> licenses) {
    for (License license : licenses) {
      if(!license.isExpired())
        return true;
    }
    return false;
  }

  /**
   * called by the provider before the license this is to persist the data indicating an initialization
   * by the provider scheme
   *
   * @param license license for which the provider has been invoked.
   */
  public void markProviderInitialized(License license) {
    logger.warn("License {} initialized by provider", license.getLicenseId());
    // Copies the stored set into a new set before adding, so the value passed back to the store is
    // a separate set; adding an ID already present changes nothing.
    Set<String> licenses = new HashSet<>();
    licenses.addAll(preferences.getStringSetValue(SettingKey.BILLING_PROVIDER_INITIALIZED_LICENSES));
    licenses.add(license.getLicenseId());
    preferences.setStringSetValue(SettingKey.BILLING_PROVIDER_INITIALIZED_LICENSES, licenses);
  }

  /**
   * last time a successful call to the provider server
   */
  public void updateLastCheckTime() {
    logger.warn("Setting new provider service plan verify date: from {}  to  {}", preferences.getLongValue(SettingKey.LAST_LICENSE_CHECK_TIME), System.currentTimeMillis());
    // setLongIfChanged skips the write when the stored time equals the new one.
    preferences.setLongIfChanged(SettingKey.LAST_LICENSE_CHECK_TIME, System.currentTimeMillis());
  }

  /**
   * This is an optional method to append some runnable to the executor this method is optional
   *
   * @param user callback notified when the task times out
   * @param runnable task to run
   * @param timeout timeout, 0 for none
   */
  public void runWithTimeout(LicenseCallback user, Runnable runnable, long timeout) {
    // The task is started at once; the timeout only cancels it afterwards and cannot prevent it
    // from starting.
    final Scheduler.ScheduledTask task = TaskScheduler.INSTANCE.execute(runnable);

    // A timeout of 0 means the task runs with no watchdog.
    if (timeout != 0) {
      TaskScheduler.INSTANCE.scheduleAfter(new Runnable() {
        @Override
        public void run() {
          // A task that already finished when the timeout fires is left alone and the user is not
          // notified.
          if (task.isDone()) {
            getLogger().debug("Purchase: timeout but done");
            return;
          }
          if (user != null) {
            // Reports currentLicense from the base class, not a license tied to this task.
            user.onPurchaseTimedOut(currentLicense);
          }
          getLogger().warn("Purchase: timed out, cancelling task");
          task.cancel();
        }
      }, timeout);
    }
  }


  /**
   * Provider should use this method to backup provider expiration
   * @param license license whose expiration is reported
   */
  public void updateExpiration(License license) {
    // If the server rejects the backup of the last verified expiration, the license is resent as a
    // purchase so the report still reaches the server.
    if(!serverClient.updateExpiration(license, license.getLastVerifiedExpirationDate())){
      logger.warn("Update expiration date failed resubmit as purchase to complete reporting");
      sendPurchase(null, license);
    }
  }
  /**
   * This getLicenses will call super.getLicenses then the provider will optionally supplement with
   * it's own data and optionally update server and store locally
   *
   * @param serviceId    - set to quickly get just this service - always returns all licenses
   * @param forceRefresh - if true will query provider server even if not time to refresh
   * @param listener     - an interface to allow consumer to get validation results from license query,
   *                     if provider need to update from it's server this listener will deliver results
   * @return - Valid results are returned from super or updated from provider else null
   */
  @Override public synchronized List<License> getLicenses2(String serviceId, boolean forceRefresh, final ServiceValidationListener listener) {

    // Passes isCheckRequired() so a subclass can force the base fetch to report more than device
    // info; the listener receives results if the base class must update.
    List<License> collectedLicenses = super.getLicenses(serviceId, forceRefresh, isCheckRequired(), listener);
    // Null-safe, but the size() call on the next line and the loop below still dereference
    // collectedLicenses, so a null list only survives when the early return is taken.
    boolean hasInactiveLicense = collectedLicenses != null && hasInactiveLicense(collectedLicenses);
    logger.warn("QueryableBilling: getLicenses - forceUpdate: {} licenses count: {} {}", forceRefresh, collectedLicenses.size(),System.identityHashCode(this));
    boolean forceUpdate = forceRefresh || shouldForceUpdate();

    logger.warn("forceUpdateLicense: {}", forceUpdate);

    // Returns early only when nothing forces an update and the UPGRADE_SERVICE_PLAN_FIX key is
    // absent; with that key present the provider loop still runs.
    if ((collectedLicenses == null || isNonQueryable(collectedLicenses)) && !forceUpdate) {
      //if licenses don't need queried or if server returns null
      logger.warn("QueryableBilling: nonQueryable license active or no license available");
      if(!preferences.getBooleanValue(SettingKey.UPGRADE_SERVICE_PLAN_FIX)) {
        logger.info("QueryableBilling: getLicenses - complete not needed");
        return collectedLicenses;
      }
    }
    List<Purchase> purchases = new ArrayList<Purchase>();
    boolean completed = true;
    // Only licenses billed through this provider's method are considered; licenses from other
    // billing methods are returned untouched.
    for (License license : collectedLicenses) {
      if (license.getProductBillingMethod() ==  getBillingMethod()) {
        if(shouldQueryProvider(forceUpdate, license, hasInactiveLicense)){


          logger.warn("Billing: Querying provider for: {}", license.getServiceId());
          try {
            // completed is passed as the "first" flag, so it is true only for the first successful
            // provider update in this call and false for every later one.
            if(updateLocalLicenseWithProvider2(license, purchases, completed, listener)) {
              // Clearing completed marks that at least one provider query succeeded, which later
              // records the check time.
              completed = false;
              logger.warn("updated to local DB: {} forPurchase: {} availableOnDevice: {}",license.getFormattedLicenseName(), license.isAvailableForPurchase(),
                  license.isAvailableOnDevice());
            }else{
              logger.error("QueryableBilling: getLicenses could not update with provider: {}", license);
              // One failed update aborts the whole call with null, even if earlier licenses were
              // already updated and purchases collected.
              return null;
            }
          } catch (Exception e) {
            // When some local license is still unexpired, the error is swallowed and the local
            // list is returned without calling onQueryError.
            if(!hasInactiveLicense(collectedLicenses)){
              logger.warn("QueryableBilling: getLicenses Error calling provider, local licenses expired: {} {}",e.getMessage(),
                  logger.isDebugEnabled() ? e.getStackTrace() : "");
            }else {
              logger.warn("QueryableBilling: getLicenses Error calling provider, using local licenses: {} {}", e.getMessage(),
                  logger.isDebugEnabled() ? e.getStackTrace() : "");
              return collectedLicenses;
            }
            // Reached only when every local license has expired; the subclass hook runs before the
            // fallback decision.
            onQueryError(license, e, hasInactiveLicense, listener);
            // allowsLocalFallback() returning false records the check time and returns the local
            // list; returning true (the default) yields null.
            if (!allowsLocalFallback()) {
              updateLastCheckTime();
              return collectedLicenses;
            }
            return null;
          }
        }
      }
    }

    // The check time is stored only when at least one provider query succeeded.
    if (!completed) {
      updateLastCheckTime();
    }

    // Purchases gathered by updateLocalLicenseWithProvider2 are sent asynchronously after the
    // loop, so reporting never blocks the caller.
    if(purchases.size() > 0) {
      logger.warn("reportPurchases. Size: {}", purchases.size());

      reportPurchases(purchases);
    }

    logger.warn("QueryableBilling: getLicenses - complete");

    return collectedLicenses;
  }

  /**
   * Restores from the stored licenses of this billing method by querying the provider; with none
   * stored there is nothing to restore and the listener gets onRestoreFailed.
   *
   * @param user license listener
   */
  @Override public void restorePurchases(LicenseListener user) {
    logger.warn("restorePurchases with listener");
    // Walks every local license of this billing method and returns after the first one handled
    // without an exception; an exception moves on to the next license.
    for (License oldLicense : getAllLicenses()
      ) {
      if (!oldLicense.getProductBillingMethod().equals(getBillingMethod()))
        continue;

      try {
        logger.warn("restorePurchases for: {}", oldLicense.getLicenseId());
        // first is true and no purchase list is passed, so the refresh collects nothing to
        // report.
        boolean success = updateLocalLicenseWithProvider2(oldLicense, null, true, null);

        if (success) {
          // Reloads from the database so the listener receives the updated stored
          // licenses.
          List<License> newLicenses = getAllLicenses();
          for (License newLicense : newLicenses
            ) {
            if (newLicense.getLicenseId().equals(oldLicense.getLicenseId())) {
              // Checks oldLicense, which updateLocalLicenseWithProvider2 changed in
              // place, so these are the refreshed cancel and expiration values.
              if (oldLicense.hasCancelDate() || oldLicense.isExpired()) {
                logger.warn("restore failed for license: {} cancelled date: {} expiration: {}", oldLicense.getLicenseId(), oldLicense.getCancelledDate(),
                  oldLicense.getExpirationDate());
                // A failed restore calls onRestoreFailed rather than a result
                // callback.
                if (user != null)
                  user.onRestoreFailed();
              } else {
                logger.warn("restore success with active license: {} expiration: {}", oldLicense.getLicenseId(), oldLicense.getExpirationDate());
                // Only an unexpired and uncancelled license sets LICENSE_ACTIVE
                // and reports success.
                preferences.setBooleanValue(SettingKey.LICENSE_ACTIVE, true);
                if (user != null)
                  user.onRestoreFinished(BillingResponse.BILLING_RESPONSE_RESULT_OK, newLicenses);
                return;
              }
            }
          }
        } else {
          if (user != null)
            user.onRestoreFailed();
        }
      } catch (Exception e) {
        logger.error("restorePurchases exception: ", e);
        if (user != null)
          user.onRestoreFailed();
        continue;
      }
      return;
    }
    // No stored licence of this method: nothing to restore.
    if (user != null)
      user.onRestoreFailed();
  }

  /**
   * provider should return true if the currently selected license should not be updated with a query to
   * provider's server
   */
  public boolean isNonQueryable(List<License> licenses) {
    return false;
  }

  /**
   * returns true if a provider is required to report more than just device info upon startup/resume
   */
  public boolean isCheckRequired(){
    return false;
  }

  /**
   * Decides what getLicenses returns when the provider query fails and no local license is active
   *
   * @return false records the check time and returns the local licenses, true returns null
   */
  public boolean allowsLocalFallback() {
    return true;
  }

  /**
   * On Error from updateLocalLicenseWithProvider this is called.  A provider can implement behavior to
   * restore a local license or do something else.
   *
   * @param license licenses being updated from provider
   * @param e exception thrown from server error
   * @param hasInactiveLicense if false then no license still active
   * @param listener listener that is delivering the original list to caller of getLicenses
   */
  public void onQueryError(final License license, Exception e, boolean hasInactiveLicense,
                              final ServiceValidationListener listener){
  }
  /**
   * Each provider implements this update local only if satisfies criteria
   * @param license local license to update
   * @param purchases list of purchases to report to server
   * @param first true if this call is the first until all provider completion
   * @param listener callback from getLicenses
   * @return true if the update was successful
   */
  public abstract boolean updateLocalLicenseWithProvider2(License license, List<Purchase> purchases,
                                                          boolean first, final ServiceValidationListener listener) throws Exception;

  public boolean shouldQueryProvider(boolean forceUpdate, License license, boolean licensesActive){
    // Default queries the provider only on a forced update; subclasses add their own rules.
    return forceUpdate;
  }

  public void resetLicense(License license){
    logger.warn("reseting license: "+license.getLicenseId());
    //only reset if an expiration date is set
    if(license.getExpirationDate() != 0)
      license.setExpirationDate(System.currentTimeMillis(),true);
    // A reset license becomes purchasable again with no cancel date.
    license.setAvailableForPurchase(true);
    license.setCancelledDate(0);

  }
  public final void reportPurchases(final List<Purchase> purchases) {
    TaskScheduler.INSTANCE.execute(new Runnable() {
      @Override
      public void run() {
        // Runs on the scheduler thread, so any failure in reporting does not reach the caller of
        // reportPurchases.
        serverClient.reportPurchases(purchases);
      }
    });
  }
}
