package app.vpn.control;

import account.store.AccountRepository;
import account.store.PreferencesManager;
import app.api.DynamicCacheAllocator;
import app.store.api.StoreManager;

/**
 * Setter-injected collaborators and maintenance actions. The String-returning actions return
 * accumulated error text, which is empty when nothing failed.
 */
public interface SettingsControllerApi {

	/** Sets local {@link UpdateController} pointer */
	void setClientController(UpdateController controller);

	/** Sets local {@link StoreManager} pointer */
	void setObjectStoreManager(StoreManager objectStoreManager);

	/** Purges the cache of all accounts. */
	String purgeAccountCache();
	
	/**
	 * Reads the ENABLED setting and reports the resulting state.
	 */
	void applyEnabledState();
	
	/**
	 * Returns error text.
	 */
	String clearLogs();

	/** Sets local {@link PreferencesManager} pointer */
	void setPreferences(PreferencesManager preferences);

	/**
	 * Injects the cache allocator after construction.
	 */
	void setConnectionHandler(DynamicCacheAllocator connectionHandler);

	/** Reset client statistics. */
	String resetStatistics();

	/** True if functionality is active */
	boolean isEnabled();
	
	/**
	 * Injects the repository after construction. While it is unset, purgeAccountCache clears the
	 * Cache folder instead.
	 */
	void setAccountManager(AccountRepository accountManager);

	/** Clear all ODB backups */
	String clearBackups();
}
