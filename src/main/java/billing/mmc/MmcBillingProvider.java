/*
 * Abstract billing provider that sends purchases and license checks through a server client.
 * startPurchase queues processPurchaseAsync on TaskScheduler; that task runs purchaseSync, which
 * sends the purchase, stores the returned license and passes the result to
 * deliverResultToCallback, which queues the callback as another task. License queries go through
 * the superclass and then call markProviderInitialized for each license returned. Server fetches
 * use a synced call while the initialized-licenses setting is empty. Subclasses map server
 * outcomes to BillingResponse through toPurchaseResult and toRestoreResult.
 */
package billing.mmc;

import com.velledex.agent.messaging.model.ProductForClient;
import com.velledex.agent.messaging.model.Purchase;
import com.velledex.logger.MelvinorLogger;
import com.velledex.utilities.logging.MoboLogger;

import app.agent.request.ClientOutcome;
import app.agent.request.MmcCommunications;
import app.billing.license.BillingProvider;
import app.billing.license.BillingResponse;
import app.billing.license.QueryableBilling;
import app.billing.prefs.DaoRegistry;
import app.billing.product.DeviceInfo;
import app.reminder.License;
import app.settings.Asserts;
import app.settings.Converter2;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.TaskScheduler;
import app.settings.WifiSecureType;
import billing.license.BillingSetupListener;
import billing.license.LicenseCallback;
import billing.license.LicenseCheckListener;
import billing.license.LicenseUtils;
import billing.license.ServiceValidationListener;

import java.util.List;
import java.util.logging.Level;

public abstract class MmcBillingProvider extends QueryableBilling {
	public static final MelvinorLogger LOG = MoboLogger.INSTANCE.getLogger(MmcBillingProvider.class.getSimpleName());

	public MmcBillingProvider(DeviceInfo deviceInfo,
			DaoRegistry daoRegistry, SettingsStore2 preferences,
			MmcCommunications mmcCommunications,
			WifiSecureType wifiSecureType) {
		super(deviceInfo, daoRegistry, preferences, mmcCommunications,
				wifiSecureType);
	}

	@Override
	public boolean isCheckRequired() {
		return true;
	}

	@Override
	 public void deliverResultToCallback(final LicenseCallback licenseCallback, final BillingResponse result, final Converter2<Void, List<License>> licenseLoader) {
		LOG.warn("handlePurchaseListenerWithLicenseLoader response: {} message: {}", 
				result.name(), result.getMessage());
		if (licenseCallback != null) {
			TaskScheduler.INSTANCE.execute(new Runnable() {
				@Override
				public void run() {
					// The loader runs inside the task, so the license list is produced when the
					// callback fires; a null loader gives the callback a null list.
					licenseCallback.onPurchaseFinished(result, licenseLoader != null ? licenseLoader.func(null) : null);
				}
			});
		}
	}
	
	@Override
	public void initialize() {
		
	}
	
	@Override
	public void consumeLicense(BillingSetupListener listener) {
		if (listener != null) {
			listener.onBillingSetupFinished(BillingResponse.BILLING_RESPONSE_RESULT_OK);
		}
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Object data) {
		return false;
	}
	
	@Override
	public boolean processLicenses(List<License> licenses) {
		return false;
	}
	
	@Override
	public boolean startPurchase(ProductForClient productProxy, License license, String productKey, int requestCode, LicenseCallback licenseCallback, long timeTaken) {
		// Entitlement checking is always off here, and true is returned once the work is queued,
		// before the purchase outcome is known.
		processPurchaseAsync(license, licenseCallback, false, timeTaken);
		return true;
	}
	
	@Override
	public boolean allowsLocalFallback() {
		return false;
	}
	
	@Override
	public void processPurchaseAsync(final License license,
			final LicenseCallback licenseCallback,
			final boolean checkEntitlement, final long timeTaken) {

		LOG.warn("DLP purchaseAsync");
		
		TaskScheduler.INSTANCE.execute(new Runnable() {
			@Override
			public void run() {
		
				// Runs the purchase inside the queued task rather than on the thread that called
				// processPurchaseAsync.
				purchaseSync(licenseCallback, license, checkEntitlement);
			}
		});
	}
	
	

	@Override
	public List<License> getPurchasedLicenses(License license, LicenseCheckListener licCheckListener) {
		LOG.warn("mmcCount: unsubscribe");
		ClientOutcome clientOutcome = serverClient.unsubscribe(
				license.getProductId(), license.getLicenseId(),
				license.getProductBillingMethod(), null,
				false);

		List<License> productLicenses = null;
		if (containsItems(clientOutcome.getItems())) {
			productLicenses = getLicensesFromDb(license.getProductId());
			if (licCheckListener != null) {
				BillingResponse result = toRestoreResult(clientOutcome);
				licCheckListener.onUnsubscribeFinished(result, productLicenses);
			}
		}
		return productLicenses;
	}
	
	public static boolean containsItems(List<License> items) {
		return items != null && !items.isEmpty();
	}

	public boolean isSyncEnabled(){
		return true;
	}
	
	@Override
	public synchronized List<License> getLicenses2(final String customerId,
			boolean isRestore, ServiceValidationListener servItemValidationListener) {

		List<License> productLicenses = null;

		// The result is iterated without a null check, so the superclass must return a list, even
		// if that list is empty.
		productLicenses = super.getLicenses(customerId, isRestore, isCheckRequired(), servItemValidationListener);

		// isSyncEnabled returns true in this class, so the else branch runs only if a subclass
		// overrides it.
		if (isSyncEnabled()) {
			for (License inApp : productLicenses) {
				LOG.debug("MMC license initialized: {}", inApp.getLicenseId());
				markProviderInitialized(inApp);
			}
		} else {
			LOG.warn("getLicenses called without subscriber identifier.");
		}

		// Recorded on every call, including calls where no licenses came back.
		updateLastCheckTime();

		return productLicenses;
	}

	@Override
	public boolean updateLocalLicenseWithProvider2(License license, List<Purchase> allPurchases, boolean isRestore, ServiceValidationListener listener) {
		// Fails an assertion and returns false, so this provider must not reach this path.
		Asserts.assertWithMessage(false, "MmcBillingProvider should not call updateLocalLicenses");
		return false;
	}

	@Override
	public List<License> fetchLicensesFromServer(String custId) {
		// An empty set means no license is recorded as initialized yet. For example, an empty set
		// calls getLicensesSynced(custId, true) and logs at WARNING, while a set with one entry
		// uses the superclass fetch.
		boolean isInitialized = !preferences.getStringSetValue(SettingKey.BILLING_PROVIDER_INITIALIZED_LICENSES).isEmpty();
		LOG.log(isInitialized ? Level.FINE : Level.WARNING, "getMMCLicense withSync: {}", !isInitialized);
		if(!isInitialized) {
			return recordServerReach(serverClient.getLicensesSynced(custId, true));
		} else {
			return super.fetchLicensesFromServer(custId);
		}
	}

	@Override
	public boolean shouldQueryProvider(boolean isRestore, License license,
			boolean appRestart) {
		// Never asks the provider to be queried, whatever the arguments.
		return false;
	}

	@Override
	public long getExpirationTime(License license) {
		// Returns zero for every license.
		return 0;
	}

	public final void purchaseSync(LicenseCallback licenseCallback, License license, boolean checkEntitlement) {

		LOG.warn("mmcCount: purchaseSync");

		BillingResponse result = null;
		List<License> productLicenses = null;

		// A blocking call on the current thread; processPurchaseAsync calls it from a queued task.
		ClientOutcome clientOutcome = serverClient.purchase(license, null, null);

		productLicenses = clientOutcome.getItems();
		if (productLicenses != null && !productLicenses.isEmpty()) {
			// Find the new license object in the response to update the response with the info received from server
			License newPurchased = null;
			boolean purchaseInResponse = false;
			for(License inApp : productLicenses) {
				// Matches on license id with equals, so every returned license needs a non-null
				// id.
				if(inApp.getLicenseId().equals(license.getLicenseId())){
					newPurchased = inApp;
					break;
				}
			}

			if (newPurchased != null) {
				// Update the local license's expiration date
				LOG.warn("DLP purchaseSync: Purchase completed from MMC with license exp: {}", newPurchased.getExpirationDate());
				// A nonzero value read from preferences replaces the server's expiration on the
				// local license object.
				long minutesToExpire = LicenseUtils.computeExpiryMillis(preferences);
				if (minutesToExpire != 0) {
					LOG.warn("DLP purchaseAsync: using dev option minutesToExpire: {}", minutesToExpire);
					license.setExpirationDate(minutesToExpire, true);
				} else {
					license.setExpirationDate(newPurchased.getExpirationDate(), true);
				}
				// Saves the server's license object, not the local one whose expiration was just
				// set.
				updateLicenseInDb(newPurchased);
				purchaseInResponse = true;

			} 
			if (!purchaseInResponse){
				LOG.warn("DLP purchaseSync: Purchase license not found in MMC response");
			} 

			// The result comes from the subclass mapping even when the purchased id was not in the
			// response.
			result = toPurchaseResult(clientOutcome);
			deliverResultToCallback(licenseCallback, result, new BillingProvider.ListResultFunction(productLicenses));

		} else {
			LOG.error("Mmc purchaseSync: productLicenses is null");

			// A null or empty item list is reported as ERROR, and the callback gets no license
			// loader.
			result = BillingResponse.BILLING_RESPONSE_RESULT_ERROR;
			deliverResultToCallback(licenseCallback, result, null);
		}

	}
	
	public abstract BillingResponse toPurchaseResult(ClientOutcome clientOutcome);
	public abstract BillingResponse toRestoreResult(ClientOutcome clientOutcome);
	

}
