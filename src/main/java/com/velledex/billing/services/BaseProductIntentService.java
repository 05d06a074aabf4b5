/*
 * Runs license refresh work on the IntentService worker thread and hands the result to a subclass.
 * onCreate injects dependencies and then obtains the subclass's ProductManager. Each intent forces
 * the enabled setting on and reads a service event ordinal from the extras. The subclass then
 * decides whether to handle that event, and only then are licenses refreshed and the two-argument
 * onHandleIntent called.
 */
package com.velledex.billing.services;

import android.app.IntentService;
import android.content.Intent;

import com.velledex.utilities.Constants;
import com.velledex.utilities.logging.MoboLogger;

import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.inject.MelvinorContextHolder;
import app.inject.AppSubcomponent2;
import app.billing.core.ProductManager;
import app.billing.core.RefreshManager;
import app.billing.smf.SmfWrapperException;
import billing.license.LicenseState;
import app.billing.prefs.DaoRegistry;
import app.billing.product.DeviceInfo;

import javax.inject.Inject;

import org.slf4j.Logger;

/**
 * This class has been set up as an IntentService to run a few procedures in the background without holding up the UI.
 */
public abstract class BaseProductIntentService extends IntentService {

	public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(BaseProductIntentService.class.getSimpleName());


	@Inject
	public SettingsStore2 moboSharedPrefs;
	@Inject
	public DeviceInfo clientContext;
	@Inject
	public DaoRegistry dataUsageDataSourceFactory;

	public ProductManager productManager = null;
	/**
	 * Passed to refreshLicenses on every refresh; nothing here changes it from false, so only a
	 * subclass can turn a license update on.
	 */
	public boolean updateLicenses = false;

	public BaseProductIntentService(final String name) {
		super(name);
	}

	public abstract ProductManager getProductManager();

	public LicenseState getProductHolder() {
		// A new RefreshManager is built on each call from productManager and the injected stores.
		// If the refresh throws SmfWrapperException the failure is only logged and the empty
		// LicenseState is returned, so callers get that holder instead of an exception.
		RefreshManager refresher = new RefreshManager(productManager, moboSharedPrefs, dataUsageDataSourceFactory);
		LicenseState productHolder = new LicenseState();
		try {
			productHolder = refresher.refreshLicenses(updateLicenses);
		} catch (SmfWrapperException swe) {
			LOGGER.info("smf: wrappedException: {}", swe);
		}
		return productHolder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AppSubcomponent2 appSubcomponent =  (AppSubcomponent2) MelvinorContextHolder.INSTANCE
				.requireContext(getApplicationContext())
				.getComponent();
		// Injection runs before getProductManager so the injected fields are already set when the
		// subclass builds its manager.
		appSubcomponent.inject(this);
		productManager = getProductManager();
	}

	@Override
	public void onHandleIntent(final Intent intent) {
		if (!moboSharedPrefs.getBooleanValue(SettingKey.ENABLED)) {
			moboSharedPrefs.setBooleanValue(SettingKey.ENABLED, true);
		}

		// A missing extraInfo value falls back to the UNKNOWN ordinal, which is then turned back
		// into an event for canHandleIntent.
		final int serviceEvent = intent.getIntExtra("extraInfo",
				Constants.ServiceEvent.UNKNOWN.ordinal());
		if (!canHandleIntent(Constants.ServiceEvent.fromOrdinal(serviceEvent))) {
			LOGGER.warn("can't handle intent service.");
			return;
		}
		onHandleIntent(getProductHolder(), intent);
	}

	public abstract void onHandleIntent(final LicenseState productHolder, final Intent intent);
	public abstract boolean canHandleIntent(final Constants.ServiceEvent intentEvent);
}
