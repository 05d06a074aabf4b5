package app.store.api;

import account.store.AccountRepository;
import account.store.PreferencesManager;

import com.velledex.common.config.GlobalConfig;

/**
 * Initializes and deinitializes state management.
 */
public interface StoreManager {

  /**
   * Initializes state.
   * @param backupEnabledParam set to true if backups should be enabled
   * @param isResetParam set to true to reset store
   * @param appConfig the application config
   */
  void initialize(boolean backupEnabledParam, boolean isResetParam, GlobalConfig appConfig);

  /**
   * End this instance of the application's state management context.
   * Once called, a new state management context must be initialized.
   */
  void deinitialize();

  /**
   * Clears all backup files and synchronizers.
   *
   * @return error when clearing, or null if no error
   */
  String clearBackups();

  /**
   * @return size of the resource
   */
  long getSize();

  /**
   * Puts a new handle
   */
  void putHandle(Handle put) throws StoreException;

  /**
   * Gets a handle object.
   *
   * @return persistence handle
   */
  Handle getHandle() throws StoreException;

  /**
   * Returns the account repository tied to this state management context.
   */
  AccountRepository getAccountManager();

  /**
   * @return the newly created or existing preferences manager object.
   */
  PreferencesManager getPreferencesManager();
}
