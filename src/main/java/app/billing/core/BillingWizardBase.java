/*
 * Loads the license state through a product manager and passes each load result to the listeners
 * that registered for it. It also decides, from flags in the settings store, whether the setup
 * wizard's purchase step counts as active, needed, pending or valid. loadLicenses marks a load as
 * running under the static LOCK and passes this object as the product manager's listener.
 * onProductHolderLoaded, onProductHolderLoadError and unableToValidateService then clear that mark
 * and notify a copy of the listener list. restorePurchasesAsync shows progress and runs the
 * restore on TaskScheduler, answering true only if the store reports an active license afterwards.
 */
package app.billing.core;

import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.SetupStepConfig;
import com.velledex.common.config.SetupStepConfig.SetupWizardStepAction;
import com.velledex.common.config.SetupWizardConfig;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.exceptions.NotFoundException;

import app.account.lookup.VpnController;
import app.activation.LicenseUtils;
import app.api.ConfigSource;
import app.api.ReportingPreferences;
import agent.console.MmcClient;
import app.billing.license.BillingResponse;
import billing.license.LicenseListener;
import billing.license.ProductHolderListener;
import billing.license.LicenseState;
import app.billing.product.ConnectivityListener;
import app.billing2.SetupWizard;
import app.cache.store3.ResourceStore;
import app.codec.JsonParser;
import app.reminder.License;
import app.settings.Asserts;
import app.settings.SettingsStore2;
import app.settings.SettingKey;
import app.settings.StringUtils;
import app.settings.TaskScheduler;
import app.status.ActivationUi;
import app.vpn.control.VpnBase;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

public abstract class BillingWizardBase extends SetupWizard implements ProductHolderListener {
    /**
     * Static, so all instances share one lock; it guards listeners, productHolder and
     * loadingInProgress.
     */
    public static final Object LOCK = new Object();

    /**
     * A listener is queued here only while no holder with licenses is cached. This class never
     * removes entries, so a queued listener hears every later load result.
     */
    public final List<ProductHolderListener> listeners = new ArrayList();
    /**
     * Null until the first successful load; once set, loadLicenses asks the product manager for
     * the holder with false instead of true.
     */
    public LicenseState productHolder;
    /**
     * Set only by loadLicenses when a real load starts, and cleared by each of the three result
     * callbacks; while it is true, loadLicenses returns without calling the product manager.
     */
    public boolean loadingInProgress = false;
    public final ProductManager productManager;

    public BillingWizardBase(SetupWizardConfig setupWizardConfig, SettingsStore2 store, ResourceStore cache, VpnController lookup, ConfigSource settings, ReportingPreferences controller, ConnectivityListener connectivityListener, ProductManagerProvider productManagerFactory, MmcClient client, JsonParser parser, VpnBase bus) {
        super(setupWizardConfig, store, cache, lookup, settings, controller, connectivityListener, client, parser, bus);
        // The provider caches managers per category, so the true flag only matters if this call is
        // the first for the configured category.
        this.productManager = productManagerFactory.getProductManager(MoboConfigInstance.get().getGlobal().getBillingConfig().getCategory(), true);

        try {
            // The subclass hook decides whether loading may start now; if it throws
            // NotFoundException, nothing loads until registerListener or onPrereqPhaseDone calls
            // loadLicenses.
            if (this.isLicenseLoadAllowed()) {
                this.loadLicenses();
            } else {
                LOG.warn("SetupWizard missing permission to load license on instantiation");
            }
        } catch (NotFoundException e) {
            // ignored
        }
    }

    public abstract boolean isLicenseLoadAllowed() throws NotFoundException;

    /**
     * Success needs LICENSE_ACTIVE to be true in the store once the restore finishes; a failed
     * restore or an inactive license answers false and shows the no-purchase error.
     */
    private void restorePurchases(final SimpleCallbackAPI<Boolean> cb, Void aVoid) {
        this.getProductManager().restorePurchases(new LicenseListener() {
            @Override
            public void onRestoreFailed() {
                finishRestore();
            }

            // Reports "no purchase found" and answers false; called when the restore fails and
            // when a restore yields no active license.
            public final void finishRestore() {
                cb.callback(false);
                BillingWizardBase.getRestoreTracker(BillingWizardBase.this).hideProgress();
                BillingWizardBase.getCompletionTracker(BillingWizardBase.this).showError(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.restorePurchases.name()), LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.noPurchaseFound.name()));
            }

            @Override
            public void onRestoreFinished(BillingResponse response, List<License> licenses) {
                // All three tracker accessors return the same dialogs object, so this hides the
                // progress shown by restorePurchasesAsync.
                BillingWizardBase.getPurchaseTracker(BillingWizardBase.this).hideProgress();
                BillingWizardBase.getLogger().warn("onRestoreFinished completePurchaseStep");
                if (BillingWizardBase.getLicenseStore(BillingWizardBase.this).getBooleanValue(SettingKey.LICENSE_ACTIVE)) {
                    cb.callback(true);
                } else {
                    this.finishRestore();
                }
            }
        });
    }

    /**
     * If the cached holder has at least one license, the listener is answered at once on the
     * caller's thread, still inside LOCK, and is not queued; an empty or absent holder queues it.
     */
    public final void addListener(ProductHolderListener listener) {
        synchronized (LOCK) {
            if (this.productHolder != null) {
                if (this.productHolder.getLicenseCount() > 0) {
                    listener.onProductHolderLoaded(this.productHolder);
                    return;
                }

                LOG.warn("Wiz:Billing: empty productHolder");
            }

            this.listeners.add(listener);
        }
    }

    public boolean isPurchaseStepActive(SetupStepConfig config) {
        return config.getStepAction() == SetupWizardStepAction.PURCHASE && this.store.getBooleanValue(SettingKey.LICENSE_ACTIVE);
    }

    /**
     * The load always starts, even when addListener answered the listener at once; in that case
     * loadLicenses passes false because a holder is cached.
     */
    public void registerListener(ProductHolderListener listener) {
        this.addListener(listener);
        this.loadLicenses();
    }

    /**
     * The copy lets the result callbacks notify listeners outside LOCK, so a listener can call
     * addListener without changing the list being iterated.
     */
    public final List<ProductHolderListener> copyListeners() {
        synchronized (LOCK) {
            return new ArrayList<>(this.listeners);
        }
    }

    public LicenseState getProductHolder() {
        synchronized (LOCK) {
            return this.productHolder;
        }
    }

    public ProductManager getProductManager() {
        return this.productManager;
    }

    /**
     * When a holder is already cached, shouldLoad is false and loadingInProgress stays false, so
     * each call still reaches the product manager, just without a forced load.
     */
    public void loadLicenses() {
        boolean shouldLoad;
        synchronized (LOCK) {
            if (this.loadingInProgress) {
                return;
            }

            // only load when no product holder has been loaded yet
            shouldLoad = this.productHolder == null;

            if (shouldLoad) {
                this.loadingInProgress = true;
            }
        }

        LOG.warn("WIZ: Load Licenses async, shouldLoad={}", shouldLoad);
        this.productManager.getProductHolderAsync(shouldLoad, this);
    }

    /**
     * Progress is shown on the caller's thread before the restore is queued; cb is answered later
     * from the LicenseListener callbacks.
     */
    public void restorePurchasesAsync(final SimpleCallbackAPI<Boolean> cb) {
        this.dialogs.showProgress();
        TaskScheduler.INSTANCE.submitCallback(aVoid -> restorePurchases(cb, aVoid));
    }

    /**
     * A PURCHASE step needs non-empty cancel text (asserted), a valid license and a security
     * account; any other step needs only non-empty cancel text.
     */
    public boolean isStepValid(SetupStepConfig config, boolean hasSecurityAccount) {
        boolean validButtonText = StringUtils.isNotEmptyString(config.getCancelButtonText());
        if (config.getStepAction() == SetupWizardStepAction.PURCHASE) {
            Asserts.assertWithMessage(validButtonText, "cancelButtonText cannot be empty for PURCHASE action step");
            return LicenseUtils.isLicenseValid(this.store) && hasSecurityAccount;
        } else {
            return validButtonText;
        }
    }

    public boolean isPurchaseStepNeeded(SetupStepConfig config, boolean hasSecurityAccount) {
        // show purchase step if no license is active, or if the license is valid and the account flag is set
        return config.getStepAction() == SetupWizardStepAction.PURCHASE && (!this.store.getBooleanValue(SettingKey.LICENSE_ACTIVE) || (LicenseUtils.isLicenseValid(this.store) && hasSecurityAccount));
    }

    /**
     * This is the opposite of isPurchaseStepActive on LICENSE_ACTIVE: it is true only while no
     * license is active.
     */
    public boolean isPurchaseStepPending(SetupStepConfig config) {
        return config.getStepAction() == SetupWizardStepAction.PURCHASE && !this.store.getBooleanValue(SettingKey.LICENSE_ACTIVE);
    }

    /**
     * Clearing the flag lets the next loadLicenses call retry; the cached holder is left as it
     * was.
     */
    @Override
    public void onProductHolderLoadError(Exception e) {
        synchronized (LOCK) {
            this.loadingInProgress = false;
        }

        for (ProductHolderListener listener : this.copyListeners()) {
            listener.onProductHolderLoadError(e);
        }
    }

    @Override
    public void onProductHolderLoaded(LicenseState productHolder) {
        boolean isAssert;
        synchronized (LOCK) {
            this.loadingInProgress = false;
            // Each completed load replaces the cached holder, and it is handed to every listener
            // queued so far.
            this.productHolder = productHolder;
            LOG.warn("BillingWizard: productHolder count: {}", productHolder.getLicenseCount());
            isAssert = productHolder != null;
        }

        Asserts.assertCondition(isAssert);

        for (ProductHolderListener listener : this.copyListeners()) {
            listener.onProductHolderLoaded(productHolder);
        }
    }

    @Override
    public void onPrereqPhaseDone() {
        LOG.warn("refreshProductHolder");
        this.loadLicenses();
    }

    /**
     * Clears the loading flag like the other result callbacks, then passes the validation failure
     * to the queued listeners unchanged.
     */
    @Override
    public void unableToValidateService(String serviceName, String errorCode, String message) {
        synchronized (LOCK) {
            this.loadingInProgress = false;
        }
        for (ProductHolderListener listener : this.copyListeners()) {
            listener.unableToValidateService(serviceName, errorCode, message);
        }

    }

    /**
     * These static accessors let the anonymous LicenseListener in restorePurchases reach the
     * dialogs and store.
     */
    public static ActivationUi getRestoreTracker(BillingWizardBase setupWizardBilling) {
        return setupWizardBilling.dialogs;
    }

    public static Logger getLogger() {
        return LOG;
    }

    public static ActivationUi getPurchaseTracker(BillingWizardBase setupWizardBilling) {
        return setupWizardBilling.dialogs;
    }

    public static ActivationUi getCompletionTracker(BillingWizardBase setupWizardBilling) {
        return setupWizardBilling.dialogs;
    }

    public static SettingsStore2 getLicenseStore(BillingWizardBase setupWizardBilling) {
        return setupWizardBilling.store;
    }
}
