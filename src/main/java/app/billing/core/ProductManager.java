package app.billing.core;

import com.velledex.agent.messaging.model.LicenseType;
import com.velledex.agent.messaging.model.ProductBillingMethod;
import com.velledex.agent.messaging.model.ProductForClient;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.smf.MccMncBrandsConfig;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.exceptions.MissingPermissionException;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.agent.request.MmcCommunications;
import app.api.CacheUsageInfo;
import app.billing.license.BillingProvider;
import app.billing.license.BillingResponse;
import app.billing.license.ProviderLookup;
import app.billing.prefs.DaoRegistry;
import app.billing.prefs.ProductDao;
import app.billing.prefs.ProfileDao;
import app.billing.product.DeviceInfo;
import app.billing.smf.SmfClient;
import app.billing.smf.SmfWrapperException;
import app.billing2.SetupWizard;
import app.reminder.License;
import app.settings.Asserts;
import app.settings.SettingKey;
import app.settings.SettingsProvider;
import app.settings.SettingsStore2;
import app.settings.TaskScheduler;
import app.settings.WifiSecureType;
import app.settings.StringUtils;
import app.vpn.control.VpnBase;
import billing.license.BillingSetupListener;
import billing.license.LicenseCallback;
import billing.license.LicenseCheckListener;
import billing.license.LicenseListener;
import billing.license.LicenseState;
import billing.license.LicenseUtils;
import billing.license.ProductHolderListener;
import billing.license.ServiceValidationListener;
import billing.license.soc.SocHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

/** Entry point for license management, view {@link ProductManager} as a black box. */
public class ProductManager {
  public static final Logger logger = MoboLogger.INSTANCE.getLogger(ProductManager.class.getSimpleName());
  /**
   * Guards the loading flag so at most one unforced asynchronous product holder load runs at a
   * time.
   */
  public static final Object loadLock = new Object();
  /**
   * Held while the local product database and the dbUpdated flag are checked or changed in
   * getProduct2. It is released during the MMC call and taken again afterwards.
   */
  public static final Object licenseLock = new Object();

  /** Profile data access object. */
  public ProfileDao licenseDataSource;
  /** Product data access object. */
  public ProductDao productDataSource;
  /** Data registry that has all the data accessibility objects. */
  public DaoRegistry database;
  /** Provides methods to get device subscriber information. */
  public DeviceInfo subscriberProvider;
  /** Access the setting from the settings provider. */
  public final SettingsProvider preferenceDefaults;

  /** The NAI prefix. */
  public String naiPrefix = "-1@";
  /** Permission string for reading phone state. */
  public String readPhoneStatePermission = android.Manifest.permission.READ_PHONE_STATE;
  /** Permission string for reading phone numbers. */
  public String readPhoneNumbersPermission = android.Manifest.permission.READ_PHONE_NUMBERS;
  /** Client to communicate with the MMC. */
  public MmcCommunications mmcClient;
  /** Cached version of the device information. */
  public CacheUsageInfo subscriberInfo;
  /** The product category. */
  public final WifiSecureType category;
  /** Allowed billing methods for this product-category. */
  public ProductBillingMethod[] billingMethods;
  /** Persistent preferences to get and save key-value pairs. */
  public final SettingsStore2 preferences;
  /** Whether products were found in the local database. */
  public boolean dbUpdated;
  /** Product cache for later use. */
  public Set<ProductForClient> cachedProducts;
  /** Whether a product holder is currently being loaded asynchronously. */
  public boolean loading;
  /** The callback invoked by {@link #invokeCallback()}. */
  public SimpleCallbackAPI<Void> callback;
  /** Contains all the billing provider classes. */
  public Map<String, BillingProvider> billingProviders = new HashMap<>();
  /** The object to hold when we are loading all structures. */
  public final Object holderLock = new Object();
  /** Creates billing providers. */
  public ProviderLookup billingProviderFactory;
  /** The user context. */
  public final VpnBase userContext;
  /** Device checker used to decide billing availability. **/
  public final SmfClient deviceChecker;

  /**
   * Setup the object to download the Products from the MMC.
   *
   * @param category  The WifiSecureType product category to use for future operations.
   * @param database  Used to get an instance of the DaoFactory object.
   * @param preferences  The object to use to get and set field to the persistent settings.
   * @param preferenceDefaults  The object to use to get default preferences if they are missing.
   */
  public ProductManager(final ProviderLookup billingProviderLookup,
      final DeviceInfo deviceInfo, final DaoRegistry database,
      final MmcCommunications mmcClient, final WifiSecureType category,
      final ProductBillingMethod[] methods, final SettingsStore2 preferences,
      final CacheUsageInfo subscriberInfo, final SettingsProvider preferenceDefaults,
      final VpnBase context, final SmfClient smsDeviceInfo) {
    this.billingProviderFactory = billingProviderLookup;
    this.mmcClient = mmcClient;
    this.category = category;
    this.billingMethods = methods;
    this.preferences = preferences;
    this.subscriberInfo = subscriberInfo;
    this.database = database;
    this.subscriberProvider = deviceInfo;
    this.productDataSource = database.getUserDao();
    this.licenseDataSource = database.getProfileDao();
    this.preferenceDefaults = preferenceDefaults;
    this.userContext = context;
    deviceChecker = smsDeviceInfo;

    // The billingProviders map is set up by its field initializer before this body runs, so
    // refreshBillingMethods can look up and register providers here.
    logger.warn("ProductManager constructor called, category={}, billingMethods={}, billingProviderFactory class:{}",
        category, methods, billingProviderLookup.getClass().getName());
    // clear disabled billing methods
    refreshBillingMethods();
  }

  /**
   * Whether the billing method is in the set of disabled billing methods.
   *
   * @param billingMethod ProductLicense billingMethod
   */
  public static boolean isBillingMethodDisabled(final ProductBillingMethod billingMethod,
      final SettingsStore2 settings) {
    final Set<String> disabledBillingMethods = settings
        .getStringSetValue(SettingKey.DISABLED_BILLING_METHODS);
    // A missing set means no method is disabled. Methods are matched by enum name.
    return disabledBillingMethods != null && disabledBillingMethods.contains(billingMethod.name());
  }

  /**
   * Whether the given brand is supported. A non-empty listed-brands config takes precedence over
   * the override brand, which takes precedence over the SIM operator check. If none of these
   * apply, including a null subscriberInfo, the result is false.
   */
  public static boolean isSupportedByCarrier(final String smfBrand, final CacheUsageInfo subscriberInfo) {
    final MccMncBrandsConfig carrierBrands = MoboConfigInstance.get().getGlobal()
        .getMccMncBrandsConfig();
    final String overrideBrand = carrierBrands.getBrandOverride();
    final String[] listedBrands = carrierBrands.getSupportedBrands();
    logger.warn("isSupportedByCarrier: brand: {}, overrideBrand: {}, listed: {}", smfBrand,
        overrideBrand, MoboConfigInstance.get().getGlobal().getMccMncBrandsConfig());
    boolean isSupported = false;

    // With listed brands present, only an exact match counts, even when an override brand is also
    // configured.
    if (listedBrands.length > 0) {
      for (final String brand : listedBrands) {
        if (StringUtils.equalsValue(brand, smfBrand)) {
          isSupported = true;
          break;
        }
      }
    } else if (!StringUtils.isBlank(overrideBrand)) {
      logger.debug("isSupportedByCarrier: smfBrand: {}, override: {}", smfBrand, overrideBrand);
      isSupported = StringUtils.equalsValue(smfBrand, overrideBrand);
    } else if (subscriberInfo != null) {
      logger.debug("isSupportedByCarrier: brand: {}, listed: {}", smfBrand,
          MoboConfigInstance.get().getGlobal().getMccMncBrandsConfig());
      isSupported = carrierBrands.isConfiguredBrand(smfBrand, subscriberInfo.getSimOperator());
    }

    return isSupported;
  }

  /**
   * Checks the license's type against every LicenseType constant by name. A null license type
   * throws here.
   */
  public static boolean isKnownLicenseType(final License license) {
    boolean found = false;
    final LicenseType licenseType = license.getLicenseType();
    LicenseType[] allowedTypes = LicenseType.values();
    for (final LicenseType allowedType : allowedTypes) {
      if (allowedType.name().equals(licenseType.name())) {
        found = true;
        break;
      }
    }
    return found;
  }

  /**
   * Maps a license's billing method to the request code passed to purchase. Any other method gets
   * -1.
   */
  public static int getPurchaseCode(final License profile) {
    switch (profile.getProductBillingMethod()) {
      case GOOGLE_PLAY_STORE:
        return 19573;
      case SPRINT_PREMIUM_SERVICE:
        return 19576;
      case SPRINT_BOKU_SERVICE:
        return 19574;
      default:
        return -1;
    }
  }

  /**
   * Gets all ProductLicenses from all the available ProductForClient returned from the MMC.
   *
   * @param updateNeeded {@code true} if we should update the product holder.
   */
  public void getProductHolderAsync(final boolean updateNeeded,
      final ProductHolderListener holderListener) {
    logger.warn("Billing: getProductHolderAsync started, forceUpdate={}", updateNeeded);
    // A second call that is not forced returns without calling the listener at all. A forced call
    // always proceeds, even while another load is running.
    synchronized (loadLock) {
      if (loading && !updateNeeded) {
        logger.warn("Billing: already loading product holder async");
        return;
      }
      loading = true;
    }
    // Loading runs on the task scheduler. The listener is called from that thread, either with the
    // holder or with the SmfWrapperException.
    TaskScheduler.INSTANCE.submitCallback(new SimpleCallbackAPI<Void>() {
      @Override
      public void callback(final Void aVoid) {
        try {
          final LicenseState holder = fetchProductHolder(updateNeeded, holderListener);
          holderListener.onProductHolderLoaded(holder);
        } catch (final SmfWrapperException smsProException) {
          logger.error("Billing: getProductHolderAsync error", smsProException);
          holderListener.onProductHolderLoadError(smsProException);
        } finally {
          // The flag is cleared whether the load succeeded or failed. With overlapping forced
          // loads, the first one to finish clears it.
          synchronized (loadLock) {
            Asserts.assertWithMessage(loading || updateNeeded,
                "Not getting product holder when setting loading flag to false");
            loading = false;
          }
        }
      }
    });
  }

  /**
   * Gets all ProductLicenses from all the available ProductForClient returned from the MMC.
   *
   * @param updateNeeded {@code true} if we should force an update from the server.
   * @param callback The service validation callback.
   * @return The LicenseState object to hold all the information.
   * @throws SmfWrapperException Trying to get the subscriber information.
   */
  public final LicenseState getProductHolder(final boolean updateNeeded,
      final ServiceValidationListener callback, final boolean isManualClick)
      throws SmfWrapperException {
    // The caller must hold holderLock. fetchProductHolderSync takes it, so loads from different
    // threads never interleave.
    Asserts.assertTrue(Thread.holdsLock(holderLock));
    refreshBillingMethods();

    // Get all the profiles and products for the device/carrier combination
    boolean isSubscriptionExpired = true;
    boolean isClientError = false;
    final LicenseState productHolder = new LicenseState();
    final List<License> profiles = new ArrayList<>();
    final Set<ProductForClient> products = new HashSet<>();

    logger.warn("Billing: getProductHolder, billing method set? {} as: {} ",
        preferences.isStored(SettingKey.BILLING_METHOD),
        preferences.getStringValue(SettingKey.BILLING_METHOD));
    // A forced update always starts from the first enabled configured method. This index throws if
    // every configured method is disabled.
    ProductBillingMethod preferredBillingMethod =
        !updateNeeded && StringUtils.isNotEmptyString(preferences.getStringValue(SettingKey.BILLING_METHOD))
            ? ProductBillingMethod.valueOf(preferences.getStringValue(SettingKey.BILLING_METHOD))
            : billingMethods[0];
    if (updateNeeded) {
      logger.warn(
          "Billing: Billing getProductHolder force update: forcing billing method: {} default: {}",
          preferredBillingMethod, preferences.getStringValue(SettingKey.BILLING_METHOD));
    }

    // Loop through each billing  method.
    int highestPriority = ProductBillingMethod.UNKNOWN.getSelectionOrder();
    for (final ProductBillingMethod billingMethod : billingMethods) {
      if (!isBillingMethodDisabled(billingMethod, preferences)) {
        logger.warn("getLicenses billingMethod: {}", billingMethod.toString());
        try {
          final ProductForClient product = getProduct2(updateNeeded, billingMethod, isManualClick);
          logger.warn("Billing: getProductHolder getLicenses productId: {}",
              product != null ? product.getProductId() : null);
          if (product != null) {
            products.add(product);
            logger.warn("Billing: getLicenses productId: " + product.getProductId());
            final List<License> licenses = getLicensesFromProvider(
                getBillingProvider(billingMethod), product.getProductId(), updateNeeded,
                callback);
            if (licenses != null && licenses.size() > 0) {
              for (final License license : licenses) {
                // The expiry state accumulates across billing methods, not per method.
                isSubscriptionExpired &= license.isExpired();
              }
              // Only the first license's billing method is used for the priority choice.
              if (!isSubscriptionExpired || productHolder.getProducts() == null) {
                //Set the highest priority billing methods
                final ProductBillingMethod priorityBm = licenses.get(0)
                    .getProductBillingMethod();
                if (priorityBm.getSelectionOrder() < highestPriority) {
                  highestPriority = priorityBm.getSelectionOrder();
                  logger.warn(
                      "Billing: getProductHolder setting billing method in preferences: {}",
                      priorityBm);
                  // Records this method as the preferred billing method.
                  preferences.setStringValue(SettingKey.BILLING_METHOD,
                      priorityBm.name());
                }
              }
              // Registers the provider under the product's own billing method. That method can
              // differ from the loop's method only if the product data says so.
              registerBillingProvider(product.getProductBillingMethod());
              profiles.addAll(licenses);
            } else {
              // A product with no licenses counts as a client error, so LICENSE_ACTIVE is left
              // unchanged below.
              isClientError = true;
            }
          }
        } catch (final MissingPermissionException | SmfWrapperException
            | ProductLoadException exception) {
          // A missing phone-state or phone-number permission marks the holder as recurring-active.
          // getLicensesFromServer then runs its alternate process instead of returning licenses.
          if (exception instanceof MissingPermissionException
              && (((MissingPermissionException) exception)
              .getMissingPermission().equals(readPhoneStatePermission)
              || ((MissingPermissionException) exception).getMissingPermission()
              .equals(readPhoneNumbersPermission))) {
            logger.error("getlicenses RPS exception");
            productHolder.setRecurringActive(true);
          } else if (exception instanceof SmfWrapperException) {
            // An SmfWrapperException leaves the whole method. The finally block below still runs
            // first.
            throw (SmfWrapperException) exception;
          } else {
            logger.error(
                "Billing: getLicenses(ProductHolder) - Unexpected error", exception);
          }
          isClientError = true;
          // Stop checking the remaining billing methods.
          break;
        } catch (final RuntimeException exception) {
          logger.error("getLicenses(ProductHolder) - RuntimeException Exception", exception);
          isClientError = true;
        } finally {
          // Reflects whether the last getProduct2 call found products in the local database.
          productHolder.setTrialActive(dbUpdated);
        }
      } else {
        logger.warn("Billing: getProductHolder billing method: {} is disabled", billingMethod);
        // Also runs refreshBillingMethods, which can shrink billingMethods. The loop keeps
        // iterating over the array it started with.
        removeBillingProvider(billingMethod);
      }
    }

    productHolder.setLicenses(profiles);
    productHolder.setProducts(products);
    logger.warn("Billing: getProductHolder licenses set in product holder: {}",
        productHolder.getLicenseCount());

    // Record and log the expiration state.
    productHolder.setServiceActive(isSubscriptionExpired);
    logger.warn("getProductHolder expired? {}", isSubscriptionExpired);

    // If there were no errors, set the state
    if (!isClientError) {
      logger.warn("getProductHolder set LICENSE_ACTIVE {}", !isSubscriptionExpired);
      preferences.setBooleanValue(SettingKey.LICENSE_ACTIVE, !isSubscriptionExpired);
      if (isSubscriptionExpired) {
        // An all-expired result also clears the completed-purchase mark of the setup wizard.
        SetupWizard.unmarkPurchaseCompleted(preferences);
      }
    }

    return productHolder;
  }

  /** Get the cached products if they are available. */
  public Set<ProductForClient> getCachedProducts() {
    return cachedProducts;
  }

  /**
   * Get the offerings from the local product database.
   *
   * @return {@code List<ProductForClient>} billing method and subscription type combination.
   */
  public List<ProductForClient> getProductsFromDatabase() {
    logger.debug("getProductsFromDatabase category={}", category);
    List<ProductForClient> productsToReturn = null;
    try {
      productDataSource.open();
      productsToReturn = productDataSource.getProductsFor(category);
    } catch (final SQLException sqlException) {
      logger.error("SQLException accessing productDataSource", sqlException);
    } finally {
      productDataSource.close();
    }

    return productsToReturn;
  }

  /**
   * Get the offerings from the mobile management cloud.
   *
   * @param updateNeeded {@code true} a hard state sync is required.
   * @return {@code List<ProductForClient>} billing method and subscription type combination.
   */
  public final List<ProductForClient> getProductsFromMmc(final boolean updateNeeded)
      throws MissingPermissionException, ProductLoadException {
    if (preferences.getBooleanValue(SettingKey.PURCHASE_TO_MMC_STATE_KNOWN)) {
      return mmcClient.getProducts2(category, preferences, updateNeeded);
    }
    return null;
  }

  /**
   * Get an instance of BillingProvider.
   *
   * @return the billing provider for the billing method.
   */
  public BillingProvider createBillingProvider(final ProductBillingMethod billingMethod,
      final boolean hardSyncNeeded) throws NotFoundException {
    return billingProviderFactory.getProvider(billingMethod, hardSyncNeeded);
  }

  /**
   * Handle a failed unsubscribe attempt.
   */
  public void handleUnsubscribeFail2(final License license) {
    final BillingProvider billingProvider = getBillingProvider(
        license.getProductBillingMethod());
    // Without a provider for the license's billing method, nothing is notified.
    if (billingProvider == null) {
      logger.error(
          "handleUnsubscribeFail() billing provider is null, is there no provider available for productId: {}",
          license.getProductId());
      return;

    }

    logger.debug("handleUnsubscribeFail: billingProvider={}",
        billingProvider.getBillingMethod().toString());

    billingProvider.onLicenseUpdated(license);
  }

  /**
   * True only if at least one locally stored license is not expired. An empty table or an SQL
   * error gives false.
   */
  public final boolean hasActiveLocalLicenses() {
    boolean alreadyActive = false;
    try {
      licenseDataSource.open();
      final List<License> licenses = licenseDataSource.listProfiles();
      boolean expired = true;
      if (licenses.size() > 0) {
        for (final License license : licenses) {
          expired &= license.isExpired();
        }
        alreadyActive = !expired;
      }
    } catch (final SQLException sqlException) {
      logger.info("hasActiveLocalLicenses sql exception: {}", sqlException);
    } finally {
      licenseDataSource.close();
    }
    return alreadyActive;
  }

  /**
   * Sync or un-sync license records and cached records.
   *
   * @return success status
   */
  public boolean syncLicenses(final List<License> licenses) {
    boolean success;

    if (billingProviders == null) {
      logger.error("billing provider is null, is there no provider available?");
      return false;
    }

    final BillingProvider billingProvider = getBillingProvider(
        licenses.get(0).getProductBillingMethod());
    if (billingProvider == null) {
      logger.error("could not get billing provider to sync licenses");
      return false;
    }

    success = billingProvider.processLicenses(licenses);

    return success;
  }

  /**
   * Notify each billing provider to reset.
   */
  public final void resetProviders() {
    if (billingProviders != null) {
      for (final BillingProvider billingProvider : billingProviders.values()) {
        billingProvider.onStart();
      }
    }
  }

  /**
   * Each registered provider gets the same listener, so it may be called once per provider.
   */
  public void forwardLicenseUpdate(final BillingSetupListener consumeFinishedListener) {
    for (final BillingProvider billingProvider : billingProviders.values()) {
      billingProvider.consumeLicense(consumeFinishedListener);
    }
  }

  /**
   * Invoke the stored callback, if any.
   */
  public void invokeCallback() {
    // Reads the field once so it cannot become null between the check and the call.
    final SimpleCallbackAPI<Void> currentCallback = callback;
    if (currentCallback == null) {
      return;
    }
    currentCallback.callback(null);
  }

  public void purchaseAsync(final License license,
      final LicenseCallback callback, final boolean init, final long timeout) {
    final BillingProvider billingProvider = getBillingProvider(
        license.getProductBillingMethod());
    if (billingProvider == null) {
      logger.error("could not get billing provider for billing method {} in order to purchaseAsync",
          license.getProductBillingMethod());
      callback.onPurchaseFinished(BillingResponse.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, null);
    } else {
      billingProvider.processPurchaseAsync(license, callback, init, timeout);
    }
  }

  /**
   * A license that defers resubscription is not sent through the provider's purchase flow. It is
   * marked for resubscribe and saved. Its purchase is sent in the background, and the listener is
   * answered at once with the licenses from the database.
   */
  public void purchase(final ProductForClient product,
      final License license, final String applicationSelector,
      final int requestCode, final LicenseCallback listener,
      final long purchaseTimeout) {
    final BillingProvider billingProvider = getBillingProvider(
        license.getProductBillingMethod());
    if (billingProvider == null) {
      logger.error("could not get billing provider for billing method {} in order to purchase",
          license.getProductBillingMethod());
      listener.onPurchaseFinished(BillingResponse.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, null);
    } else {
      logger.debug("purchase: billingProvider={}",
          billingProvider.getBillingMethod().toString());
      if (license.shouldDeferResub()) {
        new ResubscribeManager(preferences).markForResubscribe(license);
        if (billingProvider.updateLicenseInDb(license)) {
          TaskScheduler.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
              billingProvider.sendPurchase(null, license);
            }
          });
          // This answer does not wait for the background send to finish.
          final List<License> licenses = getLicensesFromDatabase();
          listener.onPurchaseFinished(BillingResponse.BILLING_RESPONSE_RESULT_OK, licenses);
        } else {
          logger.warn("failed to update purchase in DB: {} exp: {}", license.getLicenseId(),
              license.getExpirationDate());
          listener.onPurchaseFinished(BillingResponse.BILLING_RESPONSE_RESULT_ERROR, null);
        }
      } else {
        billingProvider.startPurchase(product, license, applicationSelector, requestCode,
            listener, purchaseTimeout);
      }
    }
  }

  /**
   * Purchase a feature.
   *
   * @param callback The purchase result callback.
   * @param license The license to purchase.
   */
  public void subscribePremiumFeature(final LicenseCallback callback,
      final License license) {
    // Purchases only a license already stored locally, matched by license id. A license that is
    // active and not cancelled is reported as already owned instead of being purchased again.
    logger.warn("Billing: subscribePremiumFeature");
    final List<License> licenses = getLicensesFromDatabase();
    License foundProfile = null;
    if (licenses != null) {
      for (final License profile : licenses) {
        if (StringUtils.equalsValue(profile.getLicenseId(), license.getLicenseId())) {
          foundProfile = profile;
          break;
        }
      }
    }

    if (foundProfile == null) {
      logger.error("Billing: ProductLicense not found");
      callback.onPurchaseFinished(BillingResponse.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, licenses);
    } else if (!foundProfile.isExpired() && foundProfile.getCancelledDate() == 0) {
      logger.warn(
          "Billing: attempting to repurchase license that is not expired and not cancelled.");
      callback.onPurchaseFinished(BillingResponse.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, licenses);
    } else {
      logger.warn("Billing: attempting to purchase: {}",
          foundProfile.getServiceId());
      // Needs cachedProducts to be non-empty. With several cached products, which one the set's
      // iterator returns first is arbitrary.
      final ProductForClient product = cachedProducts.iterator().next();
      // The license type's text is passed as the application selector.
      purchase(product, foundProfile, foundProfile.getLicenseType().toString(),
          getPurchaseCode(foundProfile), callback,
          MoboConfigInstance.get().getGlobal().getBillingConfig().getPurchaseTimeoutMS());
    }
  }

  /**
   * Initialize the free period of the license with its billing provider.
   *
   * @param license The license to initialize.
   * @return the provider's result, {@code 0} if no billing provider is available.
   */
  public long initializeFreePeriod(final License license) {
    // Returns 0 when no provider exists for the license's billing method.
    final BillingProvider billingProvider = getBillingProvider(
        license.getProductBillingMethod());
    if (billingProvider == null) {
      logger.error("could not get billing provider to initialize free period");
      return 0L;
    }
    return billingProvider.getExpirationTime(license);
  }

  /**
   * Update the database to remove a license from the product in the case of a purchase failure.
   *
   * @return boolean that indicates if license was removed successfully
   */
  public boolean removeLicense(final License license) {
    for (final BillingProvider provider : billingProviders.values()) {
      if (provider.getBillingMethod().equals(license.getProductBillingMethod())) {
        return provider.canUpdateLicense(license);
      }
    }
    return false;
  }

  /**
   * Unsubscribe the current subscriber.
   */
  public List<License> unsubscribe(final License license, final LicenseCheckListener listener) {
    final BillingProvider billingProvider = getBillingProvider(
        license.getProductBillingMethod());
    if (billingProvider == null) {
      logger.error(
          "billing provider is null, is there no provider available for productId: {}",
          license.getProductId());
      return null;
    }
    logger.warn("unsubscribe: billingProvider={} id={}",
        billingProvider.getBillingMethod().toString(), license.getLicenseId());

    final List<License> unsubscribedLicenses = billingProvider
        .getPurchasedLicenses(license, listener);

    // The Play provider only opens the store's subscription page and returns null.
    for (final License purchasedLicense : unsubscribedLicenses == null
        ? Collections.<License>emptyList() : unsubscribedLicenses) {
      if (purchasedLicense.getLicenseId().equalsIgnoreCase(license.getLicenseId())) {
        new ResubscribeManager(preferences).clearResubscribe(purchasedLicense);
      }
    }

    return unsubscribedLicenses;
  }

  public boolean updateLicenseInDatabase(final License license) {
    final BillingProvider licensesLicense = getBillingProvider(
        license.getProductBillingMethod());
    if (licensesLicense == null) {
      logger.error("could not get billing provider to update license in database");
      return false;
    } else {
      return licensesLicense.updateLicenseInDb(license);
    }
  }

  /**
   * Restore the user's most recent purchase.
   */
  public void restorePurchases(final LicenseListener listener) {
    logger.warn("restorePurchases: with listener");

    final List<BillingProvider> billingProviderList = new ArrayList<>();
    for (final BillingProvider billingProvider : billingProviders.values()) {
      if (isBillingMethodDisabled(billingProvider.getBillingMethod(), preferences)) {
        logger.warn("restorePurchases: ignore billing method disabled: {}",
            billingProvider.getBillingMethod());
        continue;
      }
      billingProviderList.add(billingProvider);
    }

    Collections.sort(billingProviderList);

    final Iterator<BillingProvider> iterator = billingProviderList.iterator();
    // The iterator is shared with the listener below, so each callback moves the chain to the next
    // provider.
    final int size = billingProviderList.size();
    logger.warn("restorePurchase iterator size: {}", size);

    final LicenseListener restorePurchaseCallerListener = new LicenseListener() {
      @Override
      public void onRestoreFinished(final BillingResponse response,
          final List<License> licenses) {
        logger.warn("restorePurchases: onRestoreFinished");
        // The first non-expired license ends the chain. It also sets LICENSE_ACTIVE and passes the
        // whole list to the caller.
        if (licenses != null) {
          // ack completion when license is restored.
          for (final License license : licenses) {
            if (!license.isExpired()) {
              preferences.setBooleanValue(SettingKey.LICENSE_ACTIVE, true);
              listener.onRestoreFinished(response, licenses);
              logger.warn("restorePurchases: active license restored: {}",
                  license.getServiceId());
              return;
            }
          }
        }
        if (iterator.hasNext()) {
          final BillingProvider provider = iterator.next();
          logger.warn("restorePurchase: next BP: {}", provider.getBillingMethod().name());
          // An unsupported provider ends the chain: the caller gets onRestoreFailed and no later
          // provider is tried.
          if (provider.isSupported()) {
            provider.restorePurchases(this);
          } else {
            listener.onRestoreFailed();
          }
          return;
        }
        logger.warn(
            "restorePurchase: all BP finished. restorePurchaseCallerListener.onRestoreFinished()");
        // After the last provider, the caller gets that provider's response, whatever it was.
        listener.onRestoreFinished(response, licenses);
      }

      @Override
      public void onRestoreFailed() {
        logger.warn("restorePurchases: onRestoreFailed");
        if (iterator.hasNext()) {
          final BillingProvider provider = iterator.next();
          logger.warn("restorePurchase: next BP: {}", provider.getBillingMethod().name());
          if (provider.isSupported()) {
            provider.restorePurchases(this);
          } else {
            listener.onRestoreFailed();
          }
        } else {
          logger.warn(
              "restorePurchase: all BP failed. restorePurchaseCallerListener.onRestoreFailed()");
          listener.onRestoreFailed();
        }
      }
    };

    // Throws if no enabled provider is registered, because the list is then empty.
    final BillingProvider billingProvider = iterator.next();
    logger.warn("restorePurchase: first BP: {}", billingProvider.getBillingMethod().name());
    billingProvider.restorePurchases(restorePurchaseCallerListener);
  }

  /**
   * Create and register the billing provider for the billing method if it is not registered yet.
   */
  public final void registerBillingProvider(final ProductBillingMethod billingMethod) {
    logger.warn("setting billing provider: {} {}", billingMethod.name(),
        System.identityHashCode(this));

    // A null map is recreated and the provider is then created. An existing entry is never
    // replaced. It is only removed when its method is now disabled.
    if (billingProviders == null) {
      billingProviders = new HashMap<>();
    } else if (billingProviders.containsKey(billingMethod.name())) {
      if (isBillingMethodDisabled(billingMethod, preferences)) {
        removeBillingProvider(billingMethod);
        logger.warn("billing provider exist for {} and is disabled, removed from BP list",
            billingMethod.name());
      } else {
        logger.warn("billing provider already exist for {}", billingMethod.name());
      }
      return;
    }

    try {
      final BillingProvider billingProvider = billingProviderFactory
          .getProvider(billingMethod, mmcClient.isTestMode());
      // Keyed by the provider's own method name, which is the name later lookups use.
      billingProviders.put(billingProvider.getBillingMethod().name(), billingProvider);
    } catch (final NotFoundException notFoundException) {
      logger.error("Billing Provider not available: {}", billingMethod);
    }
    logger.warn("total billing providers: {}", billingProviders.size());
  }

  /**
   * Save the NAI information in the shared preferences.
   *
   * @param clientNai NAI returned from the smfClient.
   */
  public final void saveNai(final String clientNai) {
    if (clientNai == null) {
      return;
    }

    // Saves only an NAI longer than naiPrefix that does not start with it. For example, "-1@x" is
    // never stored.
    if (clientNai.length() > naiPrefix.length() && !clientNai.substring(0, naiPrefix.length())
        .equals(naiPrefix)) {
      preferences.setStringValue(SettingKey.AGENT_NAI, clientNai);
    }
  }

  /**
   * Verify the client NAI against the NAI stored in the preferences.
   *
   * @return {@code True} if the NAIs match or no NAI was stored, {@code False} otherwise.
   */
  @SuppressWarnings("PMD")
  public final boolean verifyNai(final String clientNai) {
    // Use NAI preference setting instead of locally stored value
    final String preferenceNai = preferences.getStringValue(SettingKey.AGENT_NAI);
    logger.warn("NAI verification preferenceNAI: {}   clientRecord NAI: {}", preferenceNai,
        clientNai);
    boolean isNaiOk = true;
    // An empty stored NAI is the first-use case: the client NAI is saved and accepted. The stored
    // value must not be null here.
    if (preferenceNai.isEmpty()) {
      logger.warn("Preference NAI is empty!");
      saveNai(clientNai);
    } else if (!clientNai.equals(preferenceNai)) {
      logger.warn("NAIs Do not match");
      isNaiOk = false;
    }
    return isNaiOk;
  }

  /**
   * Update the product in the local database.
   *
   * @return {@code true} if exactly one row was updated.
   */
  public final boolean updateProductInDb(final ProductForClient product) {
    int rows = 0;
    boolean updateSuccess = false;
    try {
      productDataSource.open();
      rows = productDataSource.insertProduct(product);
      // Any row count other than 1, including 0, is reported as a failure.
      if (rows != 1) {
        logger.warn("Updated products DB, {} number of rows affected for product: {}", rows,
            product.getProductId());
      } else {
        updateSuccess = true;
      }
    } catch (final SQLException sqlException) {
      logger.error("SQLException ", sqlException);
    } finally {
      productDataSource.close();
    }
    return updateSuccess;
  }

  /**
   * See if the NAI has been changed and if so remove the subscriber data.
   *
   * @param localProducts list.
   * @param needCreatePurchase {@code True} need the create in the MMC purchase, false otherwise.
   * @return {@code true} if the products need to be created.
   */
  public final boolean clearIfNaiChanged(final List<ProductForClient> localProducts,
      final boolean needCreatePurchase) {
    // First clear user cache which includes clearing disabledBillingMethods
    clearUserCache();
    // Local products are kept when an active local license exists or when clearing fails. In that
    // case the caller's flag is returned unchanged. Otherwise, including when there are no local
    // products, products must be created again.
    if (localProducts != null && localProducts.size() != 0) {
      if (hasActiveLocalLicenses() || !clearLocalProducts()) {
        return needCreatePurchase;
      }
      logger.warn("Local DB has been cleared due to NAI mismatch");
    }

    return true;
  }

  public boolean isBillingAvailable(final SettingsStore2 settingsStore) {
    // When the device checker is initialized but not ready, availability follows whether the UI
    // query is due. Otherwise it is true if premium service or Apigee is not supported.
    return deviceChecker.isInitialized() && !deviceChecker.isReady()
        ? SocHelper.isUiQueryDue(settingsStore)
        : !LicenseUtils.isPremiumServiceSupported() || !LicenseUtils.isApigeeSupported();
  }

  /**
   * Remove disabledBillingMethods from billingMethods and
   * make sure a billing provider exists for each remaining billing method.
   */
  public final void refreshBillingMethods() {

    // Works on a copy of the array because the array view from Arrays.asList cannot remove
    // elements.
    final List<ProductBillingMethod> billingMethodList = new ArrayList<ProductBillingMethod>(
        Arrays.asList(billingMethods));
    for (final Iterator<ProductBillingMethod> iterator = billingMethodList.iterator();
        iterator.hasNext(); ) {
      final ProductBillingMethod billingMethod = iterator.next();
      if (isBillingMethodDisabled(billingMethod, preferences)) {
        logger.warn("Billing method: {} is disabled", billingMethod.name());
        iterator.remove();
      }
    }
    billingMethods = billingMethodList
        .toArray(new ProductBillingMethod[billingMethodList.size()]);
    // Getting a provider registers one for each remaining method that has none.
    for (final ProductBillingMethod billingMethod : billingMethods) {
      if (!billingProviders.containsKey(billingMethod.name())) {
        getBillingProvider(billingMethod);
      }
    }
  }

  /**
   * Clear the local product database if a reset on upgrade has been requested.
   *
   * @return True if the database was cleared, false otherwise.
   */
  public synchronized boolean shouldResetDbOnUpgrade() {
    logger.debug("checkDBResetForUpdate");
    boolean resetDb = false;
    // The reset flag is cleared only after the database was cleared, so a failed clear is tried
    // again next time.
    if (preferences.getBooleanValue(SettingKey.RESET_PRODUCT_LICENSE_DB_ON_UPGRADE)) {
      logger.warn("shouldClearProductLicenseDB");
      resetDb = clearLocalProducts();
      if (resetDb) {
        preferences.setBooleanValue(SettingKey.RESET_PRODUCT_LICENSE_DB_ON_UPGRADE, false);
      }
    }
    return resetDb;
  }

  /**
   * Clear the local product database so we can sync with the MMC.
   */
  public boolean clearLocalProducts() {
    boolean successDeleted = false;
    try {
      logger.warn("Clearing local products and resetting shared prefs");
      productDataSource.open();
      productDataSource.clear();

      // Resets the check time, initialized licenses and LICENSE_ACTIVE to their defaults, but only
      // after the product table was cleared without an SQL error.
      preferences.setLongIfChanged(SettingKey.LAST_LICENSE_CHECK_TIME,
          preferenceDefaults.getSettingValue(SettingKey.LAST_LICENSE_CHECK_TIME).getLongValue());
      preferences.setStringSetValue(SettingKey.BILLING_PROVIDER_INITIALIZED_LICENSES,
          preferenceDefaults.getSettingValue(SettingKey.BILLING_PROVIDER_INITIALIZED_LICENSES)
              .getStringSetValue());
      preferences.setBooleanValue(SettingKey.LICENSE_ACTIVE,
          preferenceDefaults.getSettingValue(SettingKey.LICENSE_ACTIVE).getBooleanValue());

      successDeleted = true;
    } catch (final SQLException sqlException) {
      logger.warn("Sql exception in clearing local products: {}", sqlException);
    } finally {
      productDataSource.close();
    }
    return successDeleted;
  }

  /**
   * Clear the user cache on change and reset the billing providers.
   */
  public final void clearUserCache() {
    logger.warn("user change detected, clearing user cache");
    // Clear the disabled billing methods
    preferences.setStringSetValue(SettingKey.DISABLED_BILLING_METHODS, new HashSet<String>());
    // Reset billing provider initialized licenses
    preferences.setStringSetValue(SettingKey.BILLING_PROVIDER_INITIALIZED_LICENSES,
        new HashSet<String>());
    // getBillingProvider can return null here if no provider could be created for a method.
    for (final ProductBillingMethod billingMethod : billingMethods) {
      getBillingProvider(billingMethod).onDestroy();
    }
  }

  public void reset() {
    resetProviders();
  }

  public boolean resetClient() {
    logger.warn("PM: ResetClient");
    boolean clearProductDB = false;
    boolean deleteMMCProduct = false;
    // The local database is cleared only after the MMC delete succeeded.
    deleteMMCProduct = mmcClient.deleteAllActive();
    if (!deleteMMCProduct) {
      logger.warn("CLIENT_RESET: delete MMC active licenses failed");
    } else {
      clearProductDB = clearLocalProducts();
      if (!clearProductDB) {
        logger.warn("CLIENT_RESET: delete local products failed");
      }
    }
    logger.warn("PM: ResetClient mmc: {}, client: {}", deleteMMCProduct, clearProductDB);
    // True only when both the MMC delete and the local clear succeeded.
    return !(!clearProductDB || !deleteMMCProduct);
  }

  public final boolean createProductInDb(final ProductForClient product) {
    try {
      logger.warn("createProductInDB billingMethod: {}",
          product.getProductBillingMethod());
      productDataSource.open();
      // Dates are stored as milliseconds, and the billing method as its enum name. Null create or
      // update dates throw here.
      productDataSource.insertRecord(product.getProductId(), product.getProductName(),
          product.getOid(), product.getShortDescription(), product.getLongDescription(),
          product.getTermsAndConditions(), product.getProductCategory(),
          product.getCreateDate().getTime(), product.getUpdateDate().getTime(),
          product.getProductBillingMethod().name());
      return true;
    } catch (final SQLException sqlException) {
      logger.error("error, SQLException", sqlException);
    } finally {
      productDataSource.close();
    }
    return false;
  }

  public final void removeBillingProvider(final ProductBillingMethod billingMethod) {
    // The refresh runs first and drops disabled methods from billingMethods before the provider
    // entry is removed.
    refreshBillingMethods();
    billingProviders.remove(billingMethod.name());
  }

  /**
   * Expire the current product.
   *
   * @param expirationDateLong The date long, in milliseconds, of the new expiration date.
   */
  public void expireLicense(final License license, final long expirationDateLong,
      final boolean setValidatedExpiration) {
    // Changed locally first, then sent to the MMC with the same timestamp.
    license.setExpirationDate(expirationDateLong, setValidatedExpiration);
    mmcClient.updateExpiration(license, expirationDateLong);
    logger.warn(
        "lastExp: expireLicenseWithDateLong: license: {}, setValidatedExpiration {} expDat: {}, lastExpDt: {}",
        license.getServiceId(), setValidatedExpiration, license.getExpirationDate(),
        license.getLastVerifiedExpirationDate());
  }

  /**
   * Update the MMC purchase to set last expiration timestamp.
   */
  public void setLastExpiration(final License license,
      final long clientExpirationTime) {
    logger.warn("lastExp: setting MMC Expiration for: {}, exp: {}", license.getServiceId(),
        clientExpirationTime);
    mmcClient.updateExpiration(license, clientExpirationTime);
  }

  /**
   * Get the billing provider associated with the billing method.
   */
  public final synchronized BillingProvider getBillingProvider(
      final ProductBillingMethod billingMethod) {
    logger.warn("getAvailableBillProvider for {}", billingMethod);
    // Registers on demand, so each call can create a provider. The returned provider is attached
    // to this manager on every call.
    registerBillingProvider(billingMethod);
    if (billingProviders != null) {
      final BillingProvider billingProvider = billingProviders.get(billingMethod.name());
      if (billingProvider != null) {
        billingProvider.setChangeListener(this);
        return billingProvider;
      }
    }

    logger.error("could not return billing provider");
    return null;
  }

  /**
   * Gets all the available billing methods for the current product manager.
   *
   * @return collection of available {@code BillingMethods}
   */
  public Collection<ProductBillingMethod> getAvailableBillingMethods()
      throws IllegalStateException {

    if (billingProviders == null) {
      throw new IllegalStateException("billing providers is null");
    }

    final Collection<ProductBillingMethod> availableBillingMethods = new ArrayList<>();
    for (final BillingProvider provider : billingProviders.values()) {
      availableBillingMethods.add(provider.getBillingMethod());
    }
    return availableBillingMethods;
  }

  /**
   * Returns the list of {@link BillingProvider} for this {@link ProductManager}.
   */
  public Collection<BillingProvider> getBillingProviders() throws IllegalStateException {
    if (billingProviders == null) {
      // The map is created by its field initializer, so this is only reached if it was set to null
      // later.
      throw new IllegalStateException("billing provider has not been set. Call getProduct() first.");
    }

    return billingProviders.values();
  }

  public String getProviderSetting() {
    // Returns the first non-empty provider name in map order, or an empty string when there is
    // none.
    for (final BillingProvider provider : billingProviders.values()) {
      if (!provider.getProviderName().isEmpty()) {
        return provider.getProviderName();
      }
    }
    return "";
  }

  /**
   * Get a list of ProductLicense objects.
   *
   * @return {@code List<ProductLicense>} The profile list.
   */
  public List<License> getLicensesFromProvider(final BillingProvider billingProvider,
      final String productId, final boolean updateNeeded, final ServiceValidationListener callback) {
    final List<License> licenses = billingProvider.getLicenses2(productId, updateNeeded, callback);
    // A null list from the provider is passed on unchanged.
    if (licenses != null) {
      for (final License license : licenses) {
        license.setPriceFormatter(userContext);
      }
    }
    return licenses;
  }

  /**
   * Get a list of ProductLicense objects.
   *
   * @param updateNeeded {@code true} A hard state sync is required.
   * @return {@code List<ProductLicense>} The profile list.
   */
  public List<License> getLicensesFromServer(final Runnable alternateProcess,
      final boolean updateNeeded, final ServiceValidationListener callback)
      throws SmfWrapperException {
    logger.warn("Billing: getLicensesFromServer started");
    final long start = System.currentTimeMillis();
    final LicenseState productHolder = fetchProductHolder(updateNeeded, callback);
    // A null product set leaves the previous cache in place.
    if (productHolder.getProducts() != null) {
      cachedProducts = productHolder.getProducts();
    }
    final long end = System.currentTimeMillis() - start;
    logger.warn("Billing: getLicensesFromServer took {} to load licenses", end);

    // Set when a phone permission was missing. The alternate process runs and null is returned
    // without touching LICENSE_ACTIVE.
    if (productHolder.isRecurringActive()) {
      alternateProcess.run();
      return null;
    }

    final List<License> profiles = productHolder.getLicenses();
    final boolean expired = productHolder.isServiceActive();
    logger.warn("Billing: getLicensesFromServer expired={}", expired);
    // Unlike getProductHolder, this writes LICENSE_ACTIVE even when some billing methods failed.
    preferences.setBooleanValue(SettingKey.LICENSE_ACTIVE, !expired);
    for (final License license : profiles) {
      license.setPriceFormatter(userContext);
    }

    return profiles;
  }

  /**
   * Get all the licenses from the local SQL tables.
   *
   * @return {@code List<License>} The profile list.
   */
  public List<License> getLicensesFromDatabase() {
    // remove disabled billing method first

    refreshBillingMethods();

    final List<ProductForClient> productList = getProductsFromDatabase();

    if (productList != null && productList.size() > 0) {
      logger
          .warn("billing methods should be processed: {}", productList.size());
      final List<License> licenses = new ArrayList<>();
      // Replaces the cache with all local products, including those of disabled methods.
      cachedProducts = new HashSet<>();
      cachedProducts.addAll(productList);
      // The outer loop over billingMethods orders the licenses by configured method order.
      for (final ProductBillingMethod billingMethod : billingMethods) {
        for (final ProductForClient product : productList) {
          if (product.getProductBillingMethod().equals(billingMethod)) {
            final BillingProvider provider = getBillingProvider(billingMethod);
            if (provider == null) {
              logger.error("could not get billing provider to get licenses from database");
            } else {
              licenses.addAll(provider.getLicensesFromDb(product.getProductId()));
            }
          }
        }
      }
      // Both an empty database and a database with no licenses give null, never an empty list.
      if (licenses.isEmpty()) {
        logger.warn("No licenses retrieved for billingMethods");
        return null;
      } else {
        logger.warn("retreived {} licenses", licenses.size());
        for (final License license : licenses) {
          license.setPriceFormatter(userContext);
        }
        return licenses;
      }
    } else {
      return null;
    }
  }

  /**
   * Get the product available for the subscriber. It looks up the product in the database depending
   * on the category of product the client wants and returns one or more products.
   *
   * @param updateNeeded {@code true} a hard state sync is required.
   */
  public final ProductForClient getProduct2(final boolean updateNeeded,
      final ProductBillingMethod billingMethod, final boolean isManualClick)
      throws MissingPermissionException, SmfWrapperException, ProductLoadException {
    boolean found = false;

    // With the MMC client disabled, no product is returned for any method.
    if (preferences.getBooleanValue(SettingKey.MMC_CLIENT_DISABLED)) {
      return null;
    }

    logger.warn("getProduct billingMethod={}", billingMethod);

    final String currentNai = mmcClient.getAgentToken();
    logger.warn("getProduct: currentNAI={}", currentNai);
    boolean needCreatePurchase = false;
    boolean needUpdatePurchase = updateNeeded;
    ProductForClient product = null;
    ProductForClient mmcProduct = null;

    synchronized (licenseLock) {
      // Reset on every call. getProductHolder copies it into the trial flag.
      dbUpdated = false;

      // Verify the NAI.
      if (verifyNai(currentNai)) {
        // See if the user is still subscribed to a product (DB check).
        final List<ProductForClient> localProducts = getProductsFromDatabase();

        // Products found locally are returned as they are unless a forced update or a future
        // update date requires the MMC.
        if (localProducts != null && localProducts.size() > 0) {

          logger.warn("found products in DB, size: {}  billingMethod 0: {}",
              localProducts.size(), localProducts.get(0).getProductBillingMethod());
          dbUpdated = true;
          product = getProductFromProducts(localProducts, billingMethod);

          // Check the DB for any changes.
          needUpdatePurchase = updateNeeded;
          if (product != null) {
            logger.debug("dbProduct={}", product);
            // An update date later than the device clock forces an MMC update.
            if (product.getUpdateDate().getTime() > System.currentTimeMillis()) {
              // The update date lies in the future. Force an update.
              needUpdatePurchase = true;
            }
          } else {
            logger.warn("dbProduct == null, needCreate");
            needCreatePurchase = true;
          }

        } else {

          logger.warn("no products found in DB, getting them from server.");
          // With an empty database only creation makes sense, so update is turned off.
          needUpdatePurchase = false;
          needCreatePurchase = true;
        }
      } else {
        final List<ProductForClient> localProducts = getProductsFromDatabase();

        logger.warn("agentChanged due to NAI mismatch");
        // NAI doesn't match, clear the database.
        needCreatePurchase = clearIfNaiChanged(localProducts, needCreatePurchase);
      }
    }

    if (needCreatePurchase || needUpdatePurchase) {

      logger.debug("getProduct before lock needCreate={}, needUpdate={}", needCreatePurchase,
          needUpdatePurchase);
      List<ProductForClient> mmcProductList;
      try {
        //The following call will return correct Subscriber or MismatchedSubscriberException
        mmcProductList = getProductsFromMmc(isManualClick);
      } catch (final ProductLoadException mismatchedSubscriberException) {
        logger.error("MismatchedSubscriberException");
        final List<ProductForClient> localProducts = getProductsFromDatabase();
        logger.warn("agentChanged due to MismatchedSubscriberException");
        needCreatePurchase = clearIfNaiChanged(localProducts, needCreatePurchase);
        mmcProductList = getProductsFromMmc(isManualClick);
      }

      if (mmcProductList != null) {
        for (final ProductForClient mmcEntry : mmcProductList) {
          if (mmcEntry.getProductBillingMethod().equals(billingMethod)) {
            found = true;
            break;
          }
        }
      }
      // If the MMC does not offer this method, the database is left alone and the method falls
      // through to the local lookup below.
      if (!found) {
        logger.warn("BillingMethod: {} not returned by MMC", billingMethod);
        needUpdatePurchase = false;
        needCreatePurchase = false;
      }
      logger.warn("needCreate: {} needUpdate: {} method: {}", needCreatePurchase,
          needUpdatePurchase, billingMethod);
      // The lock was released during the MMC call, so the database and NAI are checked again
      // before anything is written.
      synchronized (licenseLock) {

        logger.debug("getProduct after lock needCreate={}, needUpdate={}", needCreatePurchase,
            needUpdatePurchase);

        /* Determine if we need to make any changes to the client DB based on
         * the latest information from the server */
        List<ProductForClient> localProductList = null;

        if (needCreatePurchase) {
          // See if the NAI has been changed.
          if (verifyNai(currentNai)) {
            localProductList = getProductsFromDatabase();

            if (localProductList != null && !localProductList.isEmpty()) {
              logger.warn("found products in DB, size: {}  billingMethod 0: {}",
                  localProductList.size(), localProductList.get(0).getProductBillingMethod());
              for (final ProductForClient localPurchase : localProductList) {
                logger.warn("product_id found: {}", localPurchase.getProductId());
              }
              // Any local product cancels creation, but a missing product for this method turns it
              // back on below.
              needCreatePurchase = false;
            } else {
              logger.warn("needCreate products: {}", billingMethod);
              needCreatePurchase = true;
            }

            product = getProductFromProducts(localProductList, billingMethod);

            // Needs localProductList to be non-null, because getProductFromProducts above iterates
            // it.
            if (product == null || localProductList.isEmpty()) {
              logger.warn("needCreate dbProduct: {}", billingMethod);
              needCreatePurchase = true;
            }
          } else {
            localProductList = getProductsFromDatabase();
            needCreatePurchase = clearIfNaiChanged(localProductList, false);
          }

          // Marks the database as used when no creation is needed after the recheck.
          dbUpdated = !needCreatePurchase;
        }

        // Nothing to write, so the product comes from the database, read again if it was not just
        // loaded.
        if (!needCreatePurchase && !needUpdatePurchase) {
          // Get the local product list that we found.
          return getProductFromProducts(localProductList == null
              ? getProductsFromDatabase() : localProductList, billingMethod);
        } else if (mmcProductList != null && mmcProductList.size() > 0) {

          logger.warn("products from server: {}", mmcProductList.size());
          logger.warn("Setting sharedPref NAI: {}", currentNai);
          // The NAI is saved only when the MMC returned products.
          saveNai(currentNai);

          // Go through the list of purchaseList and update the database.
          for (final ProductForClient purchaseEntry : mmcProductList) {
            logger.warn("productId={} , needCreate={}, needUpdate={}",
                purchaseEntry.getProductId(), needCreatePurchase, needUpdatePurchase);

            // Determine if we need to create or update the db for this product.
            if (needCreatePurchase) {
              // Every MMC product is created or updated, not only the one for this method.
              if (!createProductInDb(purchaseEntry)) {
                logger.warn("could not create: {}, in the db.", purchaseEntry.getProductId());
              }
            } else if (needUpdatePurchase) {
              if (!updateProductInDb(purchaseEntry)) {
                logger.warn("could not update: {}, in the db.", purchaseEntry.getProductId());
              }
            }
          }

          // Get the product from the MMC product list.
          mmcProduct = getProductFromProducts(mmcProductList, billingMethod);
        } else {
          logger.warn("Could not find matching products in the server. No offering available for {}",
              category.toString());
        }
      }
    }

    //If we are offline, we should return at the very least what we got from DB.
    return mmcProduct == null ? product : mmcProduct;
  }

  /**
   * Find the product of this category for the billing method.
   *
   * @param productList Defines the products and corresponding billing types that are supported.
   * @return {@code ProductForClient} Product setup for the device.
   */
  public final ProductForClient getProductFromProducts(final List<ProductForClient> productList,
      final ProductBillingMethod billingMethod) {
    ProductForClient foundProduct = null;

    // The list must not be null. Category is compared with the category's toString and must match
    // together with the billing method. The first match wins.
    for (final ProductForClient product : productList) {
      if (product.getProductCategory().equals(category.toString()) && product
          .getProductBillingMethod().equals(billingMethod)) {
        foundProduct = product;
        break;
      }
    }
    logger.debug("getProductFromProducts found={}, category={}, billingMethod={}",
        foundProduct == null ? "NO" : "YES", category, billingMethod);

    return foundProduct;
  }

  /**
   * Gets all ProductLicenses from all of the available ProductForClient returned from the MMC.
   *
   * @param updateNeeded {@code true} if we should force an update from the server.
   * @param callback The service validation callback.
   * @throws SmfWrapperException Trying to get the subscriber information.
   */
  public LicenseState fetchProductHolder(final boolean updateNeeded,
      final ServiceValidationListener callback) throws SmfWrapperException {
    return fetchProductHolderSync(updateNeeded, callback, false);
  }

  /**
   * Gets all ProductLicenses from all of the available ProductForClient returned from the MMC.
   *
   * @param updateNeeded {@code true} if we should force an update from the server.
   * @param checkSubscriptionType passed on to the MMC product request.
   * @param callback The service validation callback.
   * @throws SmfWrapperException Trying to get the subscriber information.
   */
  public LicenseState fetchProductHolderSync(final boolean updateNeeded,
      final ServiceValidationListener callback, final boolean checkSubscriptionType)
      throws SmfWrapperException {
    final LicenseState result;

    synchronized (holderLock) {
      // Taking holderLock here is what makes getProductHolder's lock assertion pass.
      // checkSubscriptionType arrives there as isManualClick.
      result = getProductHolder(updateNeeded, callback, checkSubscriptionType);
    }

    return result;
  }
}
