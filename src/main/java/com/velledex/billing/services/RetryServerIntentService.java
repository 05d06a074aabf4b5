/*
 * Confirms purchases with the backend while the device is online and records the outcome in the
 * PURCHASE_TO_MMC_STATE_KNOWN setting. onCreate moves to the foreground and injects dependencies.
 * onHandleIntent exits early when the state is already known or there is no connection. Otherwise
 * it fetches products and licenses once and loops up to RETRIES times, sleeping
 * LAUNCH_RETRY_THREAD_SLEEP between attempts. For Google Play products it passes this service to
 * forwardLicenseUpdate and waits in syncWithGooglePlay until onBillingSetupFinished sets the
 * shared billingSetupFinished flag.
 */
package com.velledex.billing.services;

import android.app.IntentService;
import android.content.Intent;

import com.velledex.agent.messaging.model.ProductBillingMethod;
import com.velledex.agent.messaging.model.ProductForClient;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.logging.MoboLogger;

import app.foreground.ForegroundController;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.cache.file.AbstractConnectionManager;
import app.vpn.control.PrivacyToggle;
import app.inject.MelvinorContextHolder;
import app.inject.AppSubcomponent2;
import app.billing.core.ProductManager;
import app.billing.smf.SmfWrapperException;
import billing.license.BillingSetupListener;
import billing.license.LicenseState;
import app.billing.prefs.DaoRegistry;
import app.billing.product.DeviceInfo;
import app.billing.license.BillingResponse;
import app.api.CacheUsageInfo;
import app.reminder.License;

import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.slf4j.Logger;

/**
 * Synchronizes purchases with the backend while a connection is available, retrying a configured number of times
 * until the purchase state is known.
 */
public abstract class RetryServerIntentService extends IntentService implements BillingSetupListener {

	private static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(RetryServerIntentService.class.getName());

	/**
	 * Both retry values are read from global config when the class is loaded, so config changes
	 * after that do not affect them.
	 */
	private final static int RETRIES = MoboConfigInstance.get().getGlobal().getRetryPurchaseSyncTimes();
	private final static long LAUNCH_RETRY_THREAD_SLEEP = MoboConfigInstance.get().getGlobal()
			.getRetryPurchaseSyncDelay();
	/**
	 * Fixed 5000 ms wait between checks for billing setup in syncWithGooglePlay.
	 */
	private final static long GOOGLE_THREAD_SLEEP = 5000;

	@Inject
	public AbstractConnectionManager connDetailsManager;

	@Inject
	public SettingsStore2 moboSharedPrefs;

	@Inject
	public DaoRegistry dataSourceFactory;

	@Inject
	public CacheUsageInfo telephonyManager;

	@Inject
	public PrivacyToggle platformRestrictions;

	@Inject
	public DeviceInfo clientContext;

	private ProductManager productManager;

	/**
	 * Set only by onBillingSetupFinished on an OK response and never cleared here, so once true it
	 * stays true for this service instance.
	 */
	private boolean billingSetupFinished = false;

	public ForegroundController foregrounder;

	public abstract ProductManager getProductManager();

	public RetryServerIntentService(final String name) {
		super(name);
	}

	/**
	 * Polls billingSetupFinished up to RETRIES times, and once it is true the licenses are synced
	 * and the loop ends at once. With RETRIES of 3 and setup never finishing, it sleeps three
	 * times, about 15 seconds in all, and returns false.
	 */
	private boolean syncWithGooglePlay(final List<License> licenses) {

		LOGGER.debug("syncPurchases with Google play");

		int retries = RetryServerIntentService.RETRIES;
		boolean purchasesSynced = true;

		do {
			if (billingSetupFinished) {
				purchasesSynced = productManager.syncLicenses(licenses);
				retries = 0;
			} else {
				LOGGER.debug("google billing setup not finished yet");
				retries--;
				try {
					Thread.sleep(RetryServerIntentService.GOOGLE_THREAD_SLEEP);
				} catch (InterruptedException ie) {
				}

				if (retries == 0) {
					LOGGER.debug("could not set up google billing.");
					purchasesSynced = false;
				}
			}
		} while (retries > 0);

		return purchasesSynced;
	}

	@Override
	public void onBillingSetupFinished(final BillingResponse responseCode) {
		if (responseCode == BillingResponse.BILLING_RESPONSE_RESULT_OK) {
			billingSetupFinished = true;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		foregrounder = new ForegroundController(this);
		foregrounder.startForegroundWithoutIntent();
		AppSubcomponent2 appSubcomponent =  (AppSubcomponent2) MelvinorContextHolder.INSTANCE
				.requireContext(getApplicationContext())
				.getComponent();
		appSubcomponent.inject(this);
	}

	@Override
	public void onDestroy() {
		foregrounder.doNothing();
		super.onDestroy();
	}

	@Override
	public void onHandleIntent(final Intent intent) {
		LOGGER.debug("onHandleIntent");

		foregrounder.handleIntent(intent);

		if (moboSharedPrefs.getBooleanValue(SettingKey.PURCHASE_TO_MMC_STATE_KNOWN)) {
			LOGGER.info("Purchases are already synchronized. Exiting...");
			return;
		}
		if (!connDetailsManager.isConnected()) {
			LOGGER.debug("No intenet connection available. This service will not run but will be "
					+ "kicked off later by a conn. change.");
			return;
		}
		productManager = getProductManager();
		int retries = RetryServerIntentService.RETRIES;

		boolean successOfOperation = false;

		LicenseState productHolder = new LicenseState();
		try {
			// Fetched once before the retry loop, so later attempts reuse the same products and
			// licenses rather than fetching again. On SmfWrapperException the empty LicenseState
			// stays in place.
			productHolder = productManager.fetchProductHolder(false, null);
		} catch (SmfWrapperException e) {
			LOGGER.debug("SmfWrappedException: {}", e.getWrappedException());
		}
		Set<ProductForClient> products = productHolder.getProducts();

		do {
			if (products != null) {
				final List<License> licenses = productHolder.getLicenses();
				if (licenses != null && licenses.size() > 0) {
					// successOfOperation is overwritten for each product, so with several products
					// only the last one in the set's iteration order decides the stored result.
					// Sprint and unrecognised billing methods count as success.
					for (ProductForClient product : products) {

						if (product.getProductBillingMethod() == ProductBillingMethod.GOOGLE_PLAY_STORE) {
							productManager.forwardLicenseUpdate(this);
							successOfOperation = syncWithGooglePlay(licenses);
						} else if (product.getProductBillingMethod() == ProductBillingMethod.SPRINT_PREMIUM_SERVICE) {
							LOGGER.debug("Sprint premium service, set to known state.");
							successOfOperation = true;
						} else {
							LOGGER.warn("unsupported billing methods: {}, set to known state.",
									product.getProductBillingMethod());
							successOfOperation = true;
						}
					}
				}
			}

			// Written on every attempt, including a failed one, so the setting holds false between
			// retries. When products or licenses are null or empty nothing sets success, and the
			// loop writes false and sleeps on every one of the RETRIES attempts.
			moboSharedPrefs.setBooleanValue(SettingKey.PURCHASE_TO_MMC_STATE_KNOWN, successOfOperation);
			LOGGER.warn("sync successful? {}", successOfOperation);

			try {
				Thread.sleep(RetryServerIntentService.LAUNCH_RETRY_THREAD_SLEEP);
			} catch (InterruptedException e) {
				LOGGER.info("interrupted ", e);
			}
			retries--;
		} while (!successOfOperation && retries > 0);
	}
}
