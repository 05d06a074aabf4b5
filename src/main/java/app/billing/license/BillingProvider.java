/*
 * Keeps license records in a local database through ProfileDao and reconciles them with the MMC
 * server through MmcCommunications, with flags kept in SettingsStore2. getLicenses reads the
 * database under the static lock and fetches from the server outside it. It then re-reads and
 * merges under the lock before creating or updating rows. The purchase path rewrites the product's
 * rows, sets LICENSE_ACTIVE and can report to the server on TaskScheduler, whose result reaches
 * the subclass through deliverResultToCallback. Every database helper opens and closes
 * licenseDataSource inside the lock, and each successful write refreshes the cancelled-license
 * preference and notifies changeListener.
 */
package app.billing.license;

import com.velledex.agent.messaging.model.ProductBillingMethod;
import com.velledex.agent.messaging.model.ProductForClient;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.logging.MoboLogger;

import app.reminder.License;
import app.billing.core.ProductManager;
import app.billing.core.ResubscribeManager;
import billing.license.BillingSetupListener;
import billing.license.LicenseCallback;
import billing.license.LicenseCheckListener;
import billing.license.LicenseListener;
import billing.license.ServiceValidationListener;
import app.agent.request.ClientOutcome;
import app.agent.request.MmcCommunications;
import app.agent.request.PurchaseRecord;
import app.billing.prefs.DaoRegistry;
import app.billing.prefs.ProfileDao;
import app.billing.product.DeviceInfo;
import app.settings.Converter2;
import app.settings.DateUtils;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.TaskScheduler;
import app.settings.WifiSecureType;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;

/**
 * Providers sort by their billing method's selection order (see compareTo). The static lock below
 * is one monitor shared by every provider instance, serializing database access and the
 * getLicenses merge; Java monitors are reentrant, so helpers that take it again while it is held
 * do not block.
 */
public abstract class BillingProvider implements Comparable<BillingProvider> {
	/**
	 * A static object to use for synchronization.
	 */
	public static final Object lock = new Object();

	public int mode;

	public LicenseCallback callback;

	/**
	 * Notified through invokeCallback after each successful database create or update; while null,
	 * no notification is made.
	 */
	public ProductManager changeListener;

	public License currentLicense = null;

	public DeviceInfo store;

	public SettingsStore2 preferences;

	/**
	 * Taken once from the DaoRegistry in the constructor; each helper opens it before use and
	 * closes it in a finally block.
	 */
	public ProfileDao licenseDataSource;
	public MmcCommunications serverClient;
	public WifiSecureType environment;

	/**
	 * Built over the same preferences store, so resubscribe marks are kept alongside the other
	 * settings.
	 */
	public final ResubscribeManager resubscribeTracker;

	public BillingProvider(final DeviceInfo storeIn, final DaoRegistry tracker,
		final SettingsStore2 prefs, final MmcCommunications serverClientIn, final WifiSecureType envIn) {
		store = storeIn;

		preferences = prefs;
		licenseDataSource = tracker.getProfileDao();
		serverClient = serverClientIn;
		environment = envIn;
		resubscribeTracker = new ResubscribeManager(preferences);
	}

	public static Logger log = MoboLogger.INSTANCE.getLogger(BillingProvider.class.getName());

	/**
	 * Wraps a ready list as a Converter2 so it can go where deliverResultToCallback expects a
	 * function; func ignores its Void input and returns the same list reference, which may be
	 * null.
	 */
	public static class ListResultFunction implements Converter2<Void, List<License>> {
		public final List<License> licenses;

		public ListResultFunction(final List<License> inArg) {
			licenses = inArg;
		}

		@Override
		public List<License> func(final Void input) {
			return licenses;
		}
	}

	/**
	 * Adapts a plain list to the abstract deliverResultToCallback.
	 */
	public void deliverResult(final LicenseCallback callback2, final BillingResponse result,
		final List<License> licenses) {
		deliverResultToCallback(callback2, result, new ListResultFunction(licenses));
	}

	/**
	 * Checks whether the license id is in the BILLING_PROVIDER_INITIALIZED_LICENSES string set;
	 * getLicensesFromServer2 uses a false result to reset a license's dates.
	 */
	public boolean isLicenseInitialized(final License license) {
		final boolean initialized = preferences.getStringSetValue(SettingKey.BILLING_PROVIDER_INITIALIZED_LICENSES)
			.contains(license.getLicenseId());
		if (initialized) {
			log.warn("License {} already initialized", license.getLicenseId());
		} else {
			log.warn("License {} not yet initialized", license.getLicenseId());
		}

		return initialized;
	}

	public abstract void consumeLicense(BillingSetupListener listener);

	/**
	 * Forwards the license, score and type to serverClient.reportPurchaseFailed.
	 */
	public void reportPurchaseResult(License purchasedLicense, int score, String type) {
		serverClient.reportPurchaseFailed(purchasedLicense, score, type);
	}

	/**
	 * A null purchase throws NullPointerException on the caller's thread before anything is
	 * scheduled; the server call, database write and callbacks all run later on TaskScheduler.
	 */
	public void sendPurchaseToServer(final PurchaseRecord purchase, final License purchasedLicense,
		final LicenseCallback callback2, final int requestCode, final SimpleCallbackAPI<Void> cbA) {
		Objects.requireNonNull(purchase, "purchase cannot be null.");

		// Report the purchase to the MMC in the background, then deliver the result.
		TaskScheduler.INSTANCE.execute(new Runnable() {
			@Override
			public void run() {
				List<License> returnedSet = sendPurchase(purchase, purchasedLicense).getItems();

				BillingResponse resultResponse;
				// A non-empty server reply is written to the database and delivered; an empty or
				// null item list makes the task deliver the product's database records instead.
				// Both branches report BILLING_RESPONSE_RESULT_OK.
				if (returnedSet != null && returnedSet.size() > 0) {
					resultResponse = BillingResponse.BILLING_RESPONSE_RESULT_OK;

					// A failed database write is only logged; the caller still receives the server
					// list.
					if (!updateLicensesInDb(returnedSet)) {
						log.error("could not update licenses in db.");
					}
				} else {
					resultResponse = BillingResponse.BILLING_RESPONSE_RESULT_OK;
					returnedSet = getLicensesFromDb(purchasedLicense.getProductId());
				}

				// cbA runs before the result is delivered, so it acts before the LicenseCallback
				// sees the licenses.
				if (cbA != null) {
					cbA.callback(null);
				}
				deliverResult(callback2, resultResponse, returnedSet);
			}

		});
	}

	/**
	 * Passes null as the third argument; reportIfNeeded also calls this with a null purchase
	 * record.
	 */
	public ClientOutcome sendPurchase(final PurchaseRecord purchase,
		final License purchasedLicense) {
		return serverClient.purchase(purchasedLicense, purchase, null);
	}

	public abstract void deliverResultToCallback(LicenseCallback cb, BillingResponse result,
		Converter2<Void, List<License>> callerFunction);

	/**
	 * Asks the server to unsubscribe using the license's product id, license id and billing
	 * method, then updates each returned license in the database one at a time. The server list is
	 * passed straight back, so callers get null or empty when the server returned nothing.
	 */
	public List<License> unsubscribe(final License toCancel, final String cancelReason, final boolean isCron) {
		log.warn("Billing: REMOVE unsubscribe");

		final List<License> receivedSet = serverClient.unsubscribe(toCancel.getProductId(),
			toCancel.getLicenseId(), toCancel.getProductBillingMethod(), cancelReason, isCron).getItems();
		if (receivedSet != null && receivedSet.size() > 0) {
			// Update all of the license records
			for (final License license : receivedSet) {
				// Update this license in the DB
				if (!updateLicenseInDb(license)) {
					log.error("unsubscribe: error while updating for: " + license.toString());
				}
			}
		} else {
			log.error("there was a problem trying to unsubscribe productId in the MMC: {} licenseId: {}",
				toCancel.getProductId(),
				toCancel.getLicenseId());
			// With no server records, the caller's own copy is written so the local row still
			// reflects it; the write result is not checked.
			updateLicenseInDb(toCancel);
		}
		return receivedSet;
	}

	public abstract void processPurchaseAsync(License licenseToPurchase, LicenseCallback thecallback,
		boolean updateLocalDb, long startTime);

	/**
	 * Hook consulted by getLicenses only when the database already has records and the caller did
	 * not ask for an update.
	 */
	public boolean shouldForceUpdate() {
		return false;
	}

	public void onLicenseUpdated(final License modifiedLicense) {}

	public abstract boolean onActivityResult(int requestCode, int resultCode, Object data);

	public abstract void initialize();

	public abstract List<License> getPurchasedLicenses(
		License licenseLevelExpected,
		LicenseCheckListener listener);

	/**
	 * Get the textual description of this provider.
	 */
	public String getProviderName() {
		return "";
	}

	public boolean isSupported() {
		return true;
	}

	public void onStart() {
		// Do nothing by default.
	}

	public void onDestroy() {
		// Do nothing by default.
	}

	/**
	 * Maps level 100 to "inapp" and levels 200 and 300 to "subs"; any other level yields null.
	 * getLicenses treats the same two levels as subscriptions.
	 */
	public String getLicenseType(final License license) {
		switch (license.getLicenseLevel()) {
			case 100:
				return "inapp";
			case 200:
			case 300:
				return "subs";

			default:
				return null;
		}
	}

	/**
	 * Same as getLicenses with useMMCExpiration true, so syncLicenseFromDb keeps the server's
	 * expiration and cancelled dates.
	 */
	public List<License> getLicenses2(final String productId, final boolean update,
		final ServiceValidationListener listener) {
		return getLicenses(productId, update, true, listener);
	}

	/**
	 * Returns null at once when MMC_CLIENT_DISABLED is set. Otherwise the first locked pass
	 * decides whether rows must be created (database empty) or updated (caller asked, or
	 * shouldForceUpdate says so), and a second locked pass re-reads the database before merging.
	 * Example: an empty database with update false gives needCreate true and needUpdate false; if
	 * the second read is still empty, every server license is inserted and the server list is
	 * returned.
	 */
	public List<License> getLicenses(
		final String productId,
		final boolean update,
		final boolean useMMCExpiration,
		final ServiceValidationListener listener) {

		if (preferences.getBooleanValue(SettingKey.MMC_CLIENT_DISABLED)) {
			return null;
		}

		boolean createLicensesInDB;
		boolean needUpdate = update;
		synchronized (lock) {
			final List<License> returnedSet = getLicensesFromDb(productId);

			if (returnedSet != null && returnedSet.size() > 0) {
				log.warn("licenses from db: " + returnedSet.size());

				for (final License license : returnedSet) {
					log.debug(license.toString());
					// Each stored license may schedule a background purchase report; that report
					// runs on TaskScheduler, not under this lock.
					reportIfNeeded(license);
				}

				if (!needUpdate) {
					needUpdate = shouldForceUpdate();
				}
				createLicensesInDB = false;
			} else {
				// There were no results found in the DB.
				log.warn("no licenses found in DB, getting them from server.");
				createLicensesInDB = true;
				// An empty database always takes the create path, so the caller's update request
				// is dropped.
				needUpdate = false;
			}
		}

		final boolean needCreate = createLicensesInDB;
		log.warn("getLicenses(String productId) needCreate: " + createLicensesInDB + ", needUpdate: " +
			needUpdate + ", useMMCExpiration: " + useMMCExpiration);

		// If there were results in the DB and we're not updating, return them
		if (!(needCreate || needUpdate)) {
			// Reads the database again here because returnedSet was scoped to the locked block
			// above.
			return getLicensesFromDb(productId);
		}

		// Fetch the licenses from the MMC
		List<License> licensesFromServer = getLicensesFromServer2(productId);
		// The server was queried just above without the lock, so slow replies do not block other
		// database users while this thread waits.
		synchronized (lock) {
			// re-read licenses from DB because things may have changed while the lock was not acquired
			final List<License> licensesFromDb = getLicensesFromDb(productId);
			// If the database gained rows for this product since the first pass, the create path
			// is dropped; with no update requested, the method then returns those fresh rows.
			if (needCreate && (licensesFromDb != null && licensesFromDb.size() > 0)) {
				createLicensesInDB = false;
			} else {
				createLicensesInDB = needCreate;
			}
			if (!(createLicensesInDB || needUpdate)) {
				return licensesFromDb;
			}
			if (licensesFromServer != null && licensesFromServer.size() > 0) {
				log.warn("licenses from server: {}", licensesFromServer.size());
				for (final License license : licensesFromServer) {
					if (licensesFromDb != null && licensesFromDb.size() > 0) {
						for (final License dbLicense : licensesFromDb) {
							// Ids match case-insensitively, and the break below stops at the first
							// matching stored record.
							if (dbLicense.getLicenseId().equalsIgnoreCase(license.getLicenseId())) {
								syncLicenseFromDb(license, dbLicense, useMMCExpiration);

								// Resubscribe flag overrides cancelled date state
								if (hasResubscribePreference(license)) {
									log.warn("found Resubscribe preference:{}{} set mmcLicense to true",
										license.getProductId().toLowerCase(), license.getLicenseId().toLowerCase());

									license.setResubscribed(true);
									license.setCancelledDate(0);
								}
								break;
							}
						}
					}

					log.debug(license.toString());
					// For subscription levels 200 and 300, a resubscribed license, whether set by
					// the server or by the preference above, is recorded in resubscribeTracker.
					if (license.getLicenseLevel() == 200
						|| license.getLicenseLevel() == 300) {

						log.warn("Subscription license: {} resubscribed: {} ", license.getLicenseId(),
							license.isResubscribed());
						if (license.isResubscribed()) {

							log.warn("Adding local icense: {} to resubscribe list", license.getLicenseId());
							addToResubscribeList(license);
						}
					}

					// Create wins over update when both could apply; a failed write is logged and
					// the loop moves on to the next license.
					if (createLicensesInDB) {
						if (!createLicenseInDb(license)) {
							log.error("could not create: " + license.getLicenseId() + ", in the db.");
						}
					} else if (needUpdate) {
						if (!updateLicenseInDb(license)) {
							log.error("could not update: " + license.getLicenseId() + ", in the db.");
						}
					}
				}
			} else {
				log.info("No licenses available from mmc.");
			}

			// If the MMC call failed, fall back to the records saved in the DB.
			if (licensesFromServer == null) {
				licensesFromServer = licensesFromDb;
			}
			// An empty but non-null server list is returned as is, not replaced by database
			// records; the fallback can itself be null when the database read failed.
			return licensesFromServer;
		}
	}

	/**
	 * Looks up rows by product id through findByName. Returns null when the data source cannot be
	 * opened or the query throws, and otherwise whatever findByName returns.
	 */
	public List<License> getLicensesFromDb(final String productId) {
		synchronized (lock) {
			try {
				licenseDataSource.open();
			} catch (final SQLException e1) {
				log.error("could not open license data source", e1);
				return null;
			}
			List<License> returnedSet = null;
			try {
				log.warn("getLicensesFromDB, productId: " + productId);
				returnedSet = licenseDataSource.findByName(productId);
			} catch (final SQLException e) {
				log.error("SQLException accessing licenseDataSource", e);
				returnedSet = null;
			} finally {
				licenseDataSource.close();
			}
			return returnedSet;
		}
	}

	/**
	 * Queries getLicenses3 and passes the outcome through recordServerReach, so every fetch
	 * updates the reachability settings.
	 */
	public List<License> fetchLicensesFromServer(final String productId) {
		return recordServerReach(serverClient.getLicenses3(productId));
	}

	/**
	 * Records whether the licensing server answered a licence request, and when it last did. A
	 * failed request gives no outcome; null lets the caller fall back to the DB.
	 */
	public List<License> recordServerReach(final ClientOutcome outcome) {
		preferences.setBooleanValue(SettingKey.LICENSES_SERVER_REACHABLE, outcome != null);
		if (outcome == null) {
			return null;
		}
		// The timestamp only moves on a reply, so after a failure LAST_REACHED_LICENSES_SERVER
		// still holds the last successful contact while LICENSES_SERVER_REACHABLE is false.
		preferences.setLongIfChanged(SettingKey.LAST_REACHED_LICENSES_SERVER, System.currentTimeMillis());
		return outcome.getItems();
	}

	/**
	 * Skips the network and returns null while PURCHASE_TO_MMC_STATE_KNOWN is false; getLicenses
	 * treats that like a failed fetch and answers from the database.
	 */
	public List<License> getLicensesFromServer2(final String productId) {
		if (!preferences.getBooleanValue(SettingKey.PURCHASE_TO_MMC_STATE_KNOWN)) {
			return null;
		}

		log.warn("getLicensesFromServer, productId: " + productId);
		List<License> returnedSet = fetchLicensesFromServer(productId);

		// Reset the dates of licenses that the provider has not initialized yet
		Long activateMins = preferences.getLongValue(SettingKey.ACTIVATE_ALL_LICENSES_MINS);
		// Dates are reset only when the list is non-empty, the global billing config forces a
		// provider query and ACTIVATE_ALL_LICENSES_MINS equals 0. Licenses whose ids are not in
		// the initialized set then get expiration and cancelled dates of 0.
		if (returnedSet != null && !returnedSet.isEmpty()
			&& MoboConfigInstance.get().getGlobal().getBillingConfig().isForceProviderQuery()
			&& activateMins.longValue() == 0L) {
			for (final License license : returnedSet) {
				boolean initialized = isLicenseInitialized(license);
				if (!initialized) {
					license.setExpirationDate(0, false);
					license.setCancelledDate(0);
				}
			}
		}
		return returnedSet;
	}

	public abstract boolean processLicenses(List<License> returnedSet);

	public void restorePurchases(final LicenseListener listener) {
		// Always throws unless a subclass overrides it.
		throw new IllegalStateException("restorePurchases with listener is not available with this provider.");
	}

	/**
	 * Delegates to resubscribeTracker; getLicenses uses a true result to set resubscribed and
	 * clear the cancelled date.
	 */
	public Boolean hasResubscribePreference(final License modifiedLicense) {
		return resubscribeTracker.isMarkedForResubscribe(modifiedLicense);
	}

	public void addToResubscribeList(final License modifiedLicense) {
		resubscribeTracker.markForResubscribe(modifiedLicense);
	}

	public abstract long getExpirationTime(License license);

	public abstract ProductBillingMethod getBillingMethod();

	public void setChangeListener(final ProductManager changeListener) {
		this.changeListener = changeListener;
	}

	/**
	 * Enum constants are single shared instances, so the message set here stays on
	 * BILLING_RESPONSE_RESULT_ERROR for every later user, and its getMessage returns this text
	 * instead of the localized fallback.
	 */
	public BillingResponse getPurchaseFailedResult() {
		final BillingResponse result =
			BillingResponse.BILLING_RESPONSE_RESULT_ERROR;
		final String localizationKey = LocalizedTextConfig.CustomizableStrings.purchaseFailedPromptTitle.name();
		result.setMessage(LocalizedTextConfig.get(localizationKey));

		return result;
	}

	public abstract boolean startPurchase(final ProductForClient productIn,
		final License licenseToExpect,
		final String message,
		final int requestCode, final LicenseCallback callback,
		final long startTime);

	/**
	 * When the MMC expiration is not used, the stored expiration replaces the server's, and the
	 * stored cancelled date does too unless the license is resubscribed. The local price is always
	 * taken from the database.
	 */
	public void syncLicenseFromDb(final License license, final License dbLicense, final boolean isMMRExpiration) {
		log.warn("lastExp: {} setupMMCLicensesFromDB  dbLastDt: {}", license.getServiceId(), dbLicense.getLastVerifiedExpirationDate());

		// Keep the locally stored expiration and cancel dates unless the MMC expiration is used
		if (!isMMRExpiration) {
			license.setExpirationDate(dbLicense.getExpirationDate(), true);
			if (!license.isResubscribed()) {
				license.setCancelledDate(dbLicense.getCancelledDate());
			}
		}
		license.setLocalPrice(dbLicense.getLocalPrice());
	}

	/**
	 * Checks whether or not licenses can be updated.
	 */
	public boolean canUpdateLicense(final License toUpdate) {
		return true;
	}

	public void updateAndSyncLicense(
		final PurchaseRecord purchase,
		final License licenseToUpdate,
		final LicenseCallback callback2,
		final boolean updateMMC,
		final int reqCode) {
		// Same flow with no extra callback.
		updateAndSyncLicenseAfterPurchase(purchase, licenseToUpdate, callback2, updateMMC, reqCode, null);
	}

	/**
	 * Reads the product's stored licenses and marks each at or below the purchased level
	 * unavailable. For the record with the purchased id, it recalculates the expiration and clears
	 * the cancelled date, then writes all records back. Example: buying level 200 with stored
	 * levels 100, 200 and 300 leaves only 300 available for purchase. LICENSE_ACTIVE is set even
	 * when the database write fails.
	 */
	public void updateAndSyncLicenseAfterPurchase(
		final PurchaseRecord purchase,
		final License licenseToUpdate,
		final LicenseCallback callback2,
		final boolean updateMMC,
		final int reqCode,
		final SimpleCallbackAPI<Void> cbA) {
		log.warn("updateAndSyncLicenseAfterPurchase");

		// Mark licenses up to the purchased level unavailable for purchase, update the
		// expiration date of the purchased license and reset its cancelled date.
		final List<License> licensesFromDB = getLicensesFromDb(licenseToUpdate.getProductId());

		for (final License license : licensesFromDB) {

			markUnavailableForPurchase(license, licenseToUpdate.getLicenseLevel());

			// The stored record is passed first, so its level drives the new expiration, which is
			// then copied onto licenseToUpdate as well.
			updateExpirationForPurchase(license, licenseToUpdate);

			if (license.getLicenseId().equals(licenseToUpdate.getLicenseId())) {
				license.setCancelledDate(0);
			}
		}
		if (!updateLicensesInDb(licensesFromDB)) {
			log.error("error updating licenses after purchase. " +
				"If the server can't record the license, this purchase "
				+ "will become unknown. license purchased: " +
				licenseToUpdate.getLicenseId());
		} else {
			log.warn("licenses updated successfully in local db after purchase.");
		}

		preferences.setBooleanValue(SettingKey.LICENSE_ACTIVE, true);

		// update the MMC on the new license
		if (updateMMC) {
			log.warn("sendPurchaseToServer");
			// Reporting runs on TaskScheduler, so this method returns before the server answers;
			// callback2 receives the result later.
			sendPurchaseToServer(purchase, licenseToUpdate, callback2, reqCode, cbA);
		} else {
			log.warn("!sendPurchaseToServer");
		}
	}

	/**
	 * Writes the trigger's value to the stored record through updateRank; an SQLException is
	 * logged and swallowed, so callers get no failure signal.
	 */
	public void updateMmcReportPurchase(final License licenseToUpdate, final License.BillingTrigger retry) {
		log.warn("updateMmcReportPurchase: {} retry: {}", licenseToUpdate.getServiceId(), retry.getValue());
		try {
			licenseDataSource.updateRank(licenseToUpdate, retry.getValue());
		} catch (final SQLException e) {
			log.warn("unable to update license to report purchase to MMC");
		}
	}

	public void markInAppActivated() {
		// Writes only while the flag is still false, so repeated calls leave the store untouched.
		if (!preferences.getBooleanValue(SettingKey.IN_APP_LICENSE_ACTIVATION)) {
			preferences.setBooleanValue(SettingKey.IN_APP_LICENSE_ACTIVATION, true);
		}
	}

	/**
	 * If the licenseToCheck level is not above the purchased license level, marks it unavailable for purchase.
	 *
	 * @param licenseToCheck                The license to check and update
	 * @param greatestPurchasedLicenseLevel The level of the greatest license purchased.
	 */
	public void markUnavailableForPurchase(final License licenseToCheck, final int greatestPurchasedLicenseLevel) {

		// Equal levels count too, so the purchased license itself becomes unavailable.
		if (licenseToCheck.getLicenseLevel() <= greatestPurchasedLicenseLevel) {
			log.warn("set license available for purchase to false: " + licenseToCheck.getLicenseId());
			licenseToCheck.setAvailableForPurchase(false);
		}
	}

	/**
	 * Adds the id to the CANCELLED_LICENSES set when both cancelled and expiration dates are
	 * positive, and removes it when the cancelled date is 0; other combinations leave the set
	 * unchanged. Runs after every successful database create or update.
	 */
	public final void updateCancelPreference(final License license) {

		if (license.getCancelledDate() > 0 && license.getExpirationDate() > 0) {
			if (!preferences.getStringSetValue(SettingKey.CANCELLED_LICENSES)
				.contains(license.getLicenseId())) {
				log.warn("Billing: cancelPref add: {} ", license.getLicenseId());
				preferences.setStringIfChanged(SettingKey.CANCELLED_LICENSES, license.getLicenseId());
			}
		} else if (license.getCancelledDate() == 0) {
			if (preferences.getStringSetValue(SettingKey.CANCELLED_LICENSES)
				.contains(license.getLicenseId())) {
				log.warn("Billing: cancelPref remove: {} ", license.getLicenseId());
				preferences.removeStringSetValue(SettingKey.CANCELLED_LICENSES, license.getLicenseId());
			}
		}
	}

	/**
	 * Acts only when both ids match. Level 100 passes 1 as the fourth argument of
	 * DateUtils.offsetTimeMillis, while level 200 passes 1 and level 300 passes 12 as the second.
	 * Other levels keep their expiration, which is still copied onto licenseToCheck.
	 */
	public void updateExpirationForPurchase(final License licenseToUpdate, final License licenseToCheck) {

		if (licenseToUpdate.getLicenseId().equals(licenseToCheck.getLicenseId())) {

			if (licenseToUpdate.getLicenseLevel() == 100) {
				licenseToUpdate.setExpirationDate(DateUtils.offsetTimeMillis(new Date(System.currentTimeMillis()),
					null,
					null,
					1,
					null,
					null,
					null,
					null), true);
			} else if (licenseToUpdate.getLicenseLevel() == 200) {
				licenseToUpdate.setExpirationDate(
					DateUtils.offsetTimeMillis(new Date(System.currentTimeMillis()), 1, null, null, null, null, null,
						null), true);
			} else if (licenseToUpdate.getLicenseLevel() == 300) {
				licenseToUpdate.setExpirationDate(
					DateUtils.offsetTimeMillis(new Date(System.currentTimeMillis()), 12, null, null, null, null, null,
						null), true);
			}

			licenseToCheck.setExpirationDate(licenseToUpdate.getExpirationDate(), true);
			log.warn("update expiration time for purchased: " + licenseToUpdate.getLicenseId() + ", to: " +
				licenseToUpdate.getExpirationDate());
		}
	}

	/**
	 * Treats exactly 1 from countMatches as success; any other count, such as 0 or 2, falls
	 * through to createLicenseInDb. On success it refreshes the cancelled-license preference and
	 * notifies changeListener. On the create path createLicenseInDb has already done both, so they
	 * run twice. Returns false when opening, creating or the query fails.
	 */
	public boolean updateLicenseInDb(final License licenseToUpdate) {
		log.warn("updateLicenseInDB: {}  expiration: {} cancel: {} providerExp: {} available: {} resubscribe: {}",
			licenseToUpdate.getLicenseId(),
			licenseToUpdate.getExpirationDate(),
			licenseToUpdate.getCancelledDate(),
			licenseToUpdate.getLastVerifiedExpirationDate(),
			licenseToUpdate.isAvailableForPurchase(),
			licenseToUpdate.isResubscribed());

		boolean result = false;
		synchronized (lock) {
			try {
				licenseDataSource.open();
			} catch (final SQLException e1) {
				log.error("could not open license data source", e1);
				return result;
			}
			try {
				// First try an update
				final int rows = licenseDataSource.countMatches(licenseToUpdate);
				if (rows != 1 && !createLicenseInDb(licenseToUpdate)) {
					log.error("error could not updateLicenseInDB nor create it. rows affected: {} for license: {}",
						rows, licenseToUpdate.getLicenseId());
				} else {
					// mark cancel/resubscribe preferences
					updateCancelPreference(licenseToUpdate);

					if (changeListener != null) {
						changeListener.invokeCallback();
					}

					result = true;
				}
			} catch (final SQLException e) {
				log.error("SQLException while calling licenseDatasource.update()");
				result = false;
			} finally {
				licenseDataSource.close();
			}
		}
		return result;
	}

	/**
	 * Update a list of licenses in the local provider
	 *
	 * @param licenseList
	 */
	public boolean updateLicensesInDb(final List<License> licenseList) {

		// The &= operator does not short-circuit, so every license is attempted even after a
		// failure; an empty list returns true.
		boolean result = true;
		for (final License license : licenseList) {
			result &= updateLicenseInDb(license);
		}
		return result;
	}

	/**
	 * Set the active license source if none is stored yet.
	 */
	public void setActiveLicenseSource(final License license) {
		// The first license type stored stays; later calls do nothing while the setting is
		// non-empty.
		if (preferences.getStringValue(SettingKey.ACTIVE_LICENSE_SOURCE)
			.isEmpty()) {
			preferences.setStringValue(SettingKey.ACTIVE_LICENSE_SOURCE, license.getLicenseType().name());
		}
	}

	/**
	 * Sets the cancelled date to the current time on the given object only; nothing is written to
	 * the database here.
	 */
	public License cancelLicense(final License license) {
		log.warn("Cancelling license: {}", license.getLicenseId());
		license.setCancelledDate(System.currentTimeMillis());

		return license;
	}

	/**
	 * Only the PURCHASE trigger acts: it reports the license to the server on TaskScheduler with
	 * no purchase record and ignores the outcome. Every other trigger is skipped.
	 */
	public final void reportIfNeeded(final License license) {
		if (license.getBillingEvent() == License.BillingTrigger.NOT_NEEDED) {
			log.debug("Reporting not needed for: {}", license.getServiceId());
			return;
		}

		switch (license.getBillingEvent()) {
			case PURCHASE:
				log.warn("Reporting purchase to MMC");
				TaskScheduler.INSTANCE.execute(new Runnable() {
					@Override
					public void run() {
						sendPurchase(null, license);
					}
				});
				break;

			default:
				break;
		}
	}

	@Override
	public int compareTo(final BillingProvider another) {
		// Explicit comparisons rather than subtraction avoid int overflow; a lower selection order
		// sorts first.
		final int thisOrder = getBillingMethod().getSelectionOrder();
		final int thatOrder = another.getBillingMethod()
			.getSelectionOrder();

		if (thisOrder < thatOrder) {
			return -1;
		} else if (thisOrder > thatOrder) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Tries to create a license in the local provider.
	 *
	 * @param license
	 */
	public final boolean createLicenseInDb(final License license) {

		// Inserts one row built from the license's fields through insertProfile; on success it
		// refreshes the cancelled-license preference and notifies changeListener. Returns false
		// when the data source cannot be opened or the insert throws.
		boolean result = false;
		synchronized (lock) {
			try {
				licenseDataSource.open();
			} catch (final SQLException e1) {
				log.error("could not open licenseDataSource ", e1);
				return false;
			}

			try {
				licenseDataSource.insertProfile(license.getProductId(), license.getLicenseId(),
					license.getLicenseType()
						.toString(), license.getLicenseDuration(),
					license.getFormattedLicenseName(), license.getFormattedShortDescription(),
					license.getFormattedLongDescription(), license.getFormattedPurchaseButtonTextInactive(),
					license.getFormattedPurchaseButtonTextActive(), license.getProductPrice()
						.toString(),
					license.getLicenseLevel(), license.isAvailableForPurchase(), license.getExpirationDate(),
					license.getCancelledDate(), license.getCreateDate()
						.getTime(),
					license.getUpdateDate()
						.getTime(), license.getServiceId(), license.getProductBillingMethod()
						.toString(),
					license.getFormattedPromoText01(), license.getDisplaySequence(), license.getTrialPeriodMs(),
					license.isResubDeferred());
				result = true;

				// mark cancel/resubscribe preferences
				updateCancelPreference(license);
				if (changeListener != null) {
					changeListener.invokeCallback();
				}
			} catch (final SQLException e) {
				log.error("SQLException while creating license", e);
				result = false;
			} finally {
				licenseDataSource.close();
			}
		}

		return result;
	}

	/**
	 * Gets the records of all of the known licenses.
	 */
	public List<License> getAllLicenses() {
		// Returns every stored row from listProfiles, or null when the data source cannot be
		// opened or the query throws.
		synchronized (lock) {
			try {
				licenseDataSource.open();
			} catch (final SQLException e1) {
				log.error("could not open license data source", e1);
				return null;
			}
			List<License> returnedSet;
			try {

				returnedSet = licenseDataSource.listProfiles();
			} catch (final SQLException e) {
				log.error("SQLException accessing licenseDataSource", e);
				returnedSet = null;
			} finally {
				licenseDataSource.close();
			}
			return returnedSet;
		}
	}
}
