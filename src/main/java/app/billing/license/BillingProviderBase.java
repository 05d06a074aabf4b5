/*
 * Holds the dependencies shared by provider lookups: device info, the DAO registry, settings, an
 * MmcCommunicationsFactory rather than a ready client, and the environment type. Subclasses
 * implement getProvider from ProviderLookup.
 */
package app.billing.license;

import com.velledex.utilities.logging.MoboLogger;

import app.agent.request.MmcCommunicationsFactory;
import app.billing.prefs.DaoRegistry;
import app.billing.product.DeviceInfo;
import app.settings.SettingsStore2;
import app.settings.WifiSecureType;

import org.slf4j.Logger;

public abstract class BillingProviderBase implements ProviderLookup {

	public final WifiSecureType environment;
	public MmcCommunicationsFactory serverClient;

	public SettingsStore2 preferences;
	public DeviceInfo store;
	public DaoRegistry tracker;
	/**
	 * Uses BillingProvider's logger name, so its messages appear under the same logger.
	 */
	public static final Logger log = MoboLogger.INSTANCE.getLogger(BillingProvider.class.getName());

	public BillingProviderBase(final DeviceInfo internalStore,
		final DaoRegistry contractingServiceTracker,
		final SettingsStore2 internalPreferences,
		final MmcCommunicationsFactory internalMmcCommFactory,
		final WifiSecureType environmentType) {
		store = internalStore;
		tracker = contractingServiceTracker;
		preferences = internalPreferences;
		serverClient = internalMmcCommFactory;
		environment = environmentType;
	}

}
