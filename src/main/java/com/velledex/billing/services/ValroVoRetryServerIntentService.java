/*
 * Supplies RetryServerIntentService with a product manager for SECURE_WIFI, obtained from an
 * injected factory.
 */
package com.velledex.billing.services;

import app.settings.WifiSecureType;
import app.inject.MelvinorContextHolder;
import app.inject.AppSubcomponent2;
import app.billing.core.ProductManager;
import app.billing.core.ProductManagerFactory;

import javax.inject.Inject;

public class ValroVoRetryServerIntentService extends RetryServerIntentService {

	@Inject
	public ProductManagerFactory productManagerFactory;

	public ValroVoRetryServerIntentService() {
		super("ValroVoRetryServerIntentService");
	}

	@Override
	public ProductManager getProductManager() {
		AppSubcomponent2 appSubcomponent =  (AppSubcomponent2) MelvinorContextHolder.INSTANCE
				.requireContext(getApplicationContext())
				.getComponent();
		// Injection runs on each call so productManagerFactory is set before use; the base class
		// calls this once per handled intent.
		appSubcomponent.inject(this);
		return productManagerFactory.getProductManager(WifiSecureType.SECURE_WIFI, true);
	}
}
