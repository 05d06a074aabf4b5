package com.velledex.cacheengine.app.wifisecurity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import com.velledex.agent.messaging.model.LicenseType;
import com.velledex.cacheengine.UIHelper;
import com.velledex.cacheengine.permissions.PermissionsHelper;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.logging.MoboLogger;

import app.reminder.License;
import app.billing.product.DeviceInfo;
import app.billing.core.ProductManager;
import app.billing.core.ProductManagerFactory;
import app.billing.core.ResubscribeManager;
import app.billing.smf.SmfWrapperException;
import billing.license.BillingSetupListener;
import billing.license.LicenseCallback;
import billing.license.LicenseCheckListener;
import billing.license.LicenseListener;
import billing.license.LicenseState;
import billing.license.ServiceValidationListener;
import app.store.api.StoreManager;
import app.billing.prefs.DaoRegistry;
import app.billing.prefs.ProductDao;
import app.billing.prefs.ProfileDao;
import app.billing.prefs.SettingsDaoProvider;
import app.api.CacheManager;
import app.settings.NetworkRedirectListener;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.WifiSecureType;
import app.vpn.control.CommandListener;
import app.vpn.control.ProtectionService;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import org.slf4j.Logger;

public class ValroVoSettings extends PermissionsHelper.PermissionsBaseActivity implements
        View.OnClickListener, LicenseCallback, BillingSetupListener, CommandListener,
        NetworkRedirectListener, SharedPreferences.OnSharedPreferenceChangeListener,
        ServiceValidationListener, LicenseListener, LicenseCheckListener {

    /**
     * Shared by the nested tasks, including the static RemoveLocalLicensesTask.
     */
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(ValroVoSettings.class.getName());

    public enum SecureBondMode { SECURE, BOND }

    public enum HistoryRange { LAST_30_DAYS, ALL_TIME }

    public View contentView;
    public LinearLayout contentLayout;
    public Button actionButton;
    public Toolbar toolbar;
    public View statusView;

    public TextView titleText, connectionsText;
    public Switch masterSwitch;

    public CompoundButton.OnCheckedChangeListener checkedChangeListener;

    public Activity activity;

    @Inject
    public DeviceInfo activityRouter;

    @Inject
    public SettingsStore2 preferences;

    @Inject
    public ProductManagerFactory billingManager;

    public LicenseLoadTask licenseLoadTask;

    /** The license index that was selected. */
    public int selectedIndex = 0;

    public boolean busy = false;

    /** Manages the license and purchase information. */
    public ProductManager licenseManager = null;

    /** The most recent list of licenses. */
    public List<License> licenses = null;

    public boolean finishOnPurchase = false;

    /**
     * Starts false and is atomic so it can be set from more than one thread without a race.
     */
    public AtomicBoolean captivePortalChecked = new AtomicBoolean(false);

    public boolean isPurchaseFlowActive() {
        return false;
    }

    public void refreshLicenses(SimpleCallbackAPI<Void> callback) {}

    public void onLicenseChanged(License license) {}

    public boolean isLicenseHandled(License license) {
        return false;
    }

    public void onBillingReady() {}

    public void onBillingUnavailable() {}

    public void onLicensesChecked() {}

    public Context getHostContext() {
        return this;
    }

    public void showMessage(String message) {}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onStateChanged(Context context, ProtectionService.State state) {}

    public boolean isBackgroundMode() {
        return false;
    }

    /**
     * Expires licenses based on their type and the selected action.
     */
    public class ExpireLicensesTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * -1 marks an action that has not been set; it matches no case, so the task does nothing.
         */
        public int action = -1;
        public long expirationTime = -1;
        public List<License> licenses;

        public ExpireLicensesTask(int action, long expirationTime) {
            this.action = action;
            this.expirationTime = expirationTime;
        }

        @Override
        public Boolean doInBackground(Void... params) {
            ValroVoSettings.logger.warn("ValroVoSettings: doInBackground");
            ProductManager pm = billingManager.getProductManager(WifiSecureType.SECURE_WIFI, false);
            LicenseState productHolder = new LicenseState();
            try {
                // If the fetch throws, productHolder stays the empty LicenseState created above,
                // so the later getProducts() check decides what happens next.
                productHolder = pm.fetchProductHolder(false, (ServiceValidationListener) activity);
            } catch (SmfWrapperException e) {
                logLicenseError(e);
                logger.warn("SmfWrappedException: {}", e);
            }
            logger.warn("getProductHolder(): MissingReadPhoneStatePermission={}", productHolder.isRecurringActive());
            // When the holder reports a recurring license as active, the task asks for
            // READ_PHONE_STATE and returns false without touching any license.
            if (productHolder.isRecurringActive()) {
                logger.warn("MissingReadPhoneStatePermission...");
                handlePermissions("android.permission.READ_PHONE_STATE");
                return false;
            }
            boolean success = false;
            if (productHolder.getProducts() != null) {
                licenses = productHolder.getLicenses();
                logger.warn("About to expire some or all licenses: expirationDate {}, now {}", expirationTime, System.currentTimeMillis());
                if (licenses != null && licenses.size() > 0) {
                    for (License l : licenses) {
                        // Already-expired licenses are skipped for every action except 7, since
                        // action 7 exists to revive an expired monthly license.
                        if (l.isExpired() && action != 7) continue;
                        // set when the loop should end after this license
                        boolean stop = false;
                        // Action codes: 0 expires single regular licenses, 1 expires the first
                        // subscription, 2 expires all, 5 expires all with the flag passed as true,
                        // 6 moves the last expiration ahead a day, 7 revives the first
                        // subscription. Codes 3, 4 and any others match nothing, so every license
                        // is skipped and the task reports failure.
                        switch (action) {
                            case 0: // expire 24hr
                                if (l.getLicenseType() != LicenseType.SINGLE_REGULAR) continue;
                                pm.expireLicense(l, expirationTime, false);
                                if (!pm.updateLicenseInDatabase(l)) {
                                    logger.error("Error updating license in db while trying to expire licenses.");
                                } else {
                                    success = true;
                                    logger.warn("1: license expired " + l.getLicenseId());
                                }
                                break;
                            case 1: // expire monthly
                                if (l.getLicenseType() != LicenseType.SUBSCRIPTION) continue;
                                pm.expireLicense(l, expirationTime, false);
                                if (!pm.updateLicenseInDatabase(l)) {
                                    logger.error("Error updating license in db while trying to expire licenses.");
                                } else {
                                    success = true;
                                    logger.warn("2: license expired " + l.getLicenseId());
                                    stop = true;
                                }
                                break;
                            case 2: // expire all licenses
                                pm.expireLicense(l, expirationTime, false);
                                if (!pm.updateLicenseInDatabase(l)) {
                                    logger.error("Error updating license in db while trying to expire licenses.");
                                } else {
                                    success = true;
                                    logger.warn("3: license expired " + l.getLicenseId());
                                }
                                break;
                            case 5: // expire all licenses, with the flag set
                                pm.expireLicense(l, expirationTime, true);
                                if (!pm.updateLicenseInDatabase(l)) {
                                    logger.error("Error updating license in db while trying to expire licenses.");
                                } else {
                                    success = true;
                                    logger.warn("5: license expired" + l.getLicenseId());
                                }
                                break;
                            case 6:  //move MMC ahead 24 hrs
                                // 86400000 ms is 24 h (24 × 60 × 60 × 1000). This case never sets
                                // success, so on its own the task always reports an error even
                                // when the change was applied.
                                pm.setLastExpiration(l, l.getExpirationDate() + 86400000L); // 24hrs
                                logger.warn("6: license MMC exp change" + l.getLicenseId());
                                break;
                            case 7: // add 24 hrs to monthly
                                if (!l.getLicenseType().equals(LicenseType.SUBSCRIPTION)) continue;
                                // The new expiry is counted from now rather than from the old
                                // expiration date, so a license that ran out long ago still ends
                                // up active for one full day.
                                l.setExpirationDate(System.currentTimeMillis() + 86400000L, true);
                                if (!pm.updateLicenseInDatabase(l)) {
                                    logger.error("Error updating license in db while trying to add date to Monthly license.");
                                } else {
                                    success = true;
                                    logger.warn("7: Monthly license now active: " + l.getLicenseId());
                                }
                                stop = true;
                                break;
                            default:
                                continue;
                        }
                        // Actions 1 and 7 handle only the first matching subscription. Action 1
                        // stops only after a successful database update, so a failed update moves
                        // on to the next subscription; action 7 stops after the first match
                        // whether or not the update worked.
                        if (stop) break;
                    }
                } else {
                    logger.warn("Licenses are null");
                    success = false;
                }
            } else {
                logger.warn("products are null");
                success = false;
            }
            // LICENSE_ACTIVE is only written when at least one license update succeeded. Action 7
            // turns it on; every other action turns it off.
            if (success) {
                if (action != 7) {
                    preferences.setBooleanValue(SettingKey.LICENSE_ACTIVE, false);
                } else {
                    preferences.setBooleanValue(SettingKey.LICENSE_ACTIVE, true);
                }
            }
            return success;
        }

        @Override
        public void onPostExecute(Boolean success) {
            if (success) {
                CharSequence text = "Expiration date changed to " + expirationTime;
                Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
                toast.show();
                // licenses is only assigned when products were returned, so a null list skips the
                // view refresh.
                if (licenses != null) {
                    ValroVoSettings.refreshView(ValroVoSettings.this);
                    ValroVoSettings.requestLicenseData(ValroVoSettings.this, licenses);
                }
            } else {
                CharSequence text = "Error changing expiration date.";
                Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }

    /**
     * Adds a license to the resubscribe list based on the selected action.
     */
    public class ResubscribeTask extends AsyncTask<Void, Void, Boolean> {
        public int action = -1;

        public ResubscribeTask(int action) {
            this.action = action;
        }

        @Override
        public Boolean doInBackground(Void... params) {
            LicenseType removeAfterHandled = LicenseType.SINGLE_REGULAR;
            // Any action code other than 0, 1 or 2 falls back to single regular licenses.
            switch (action) {
                case 0:
                    logger.warn("Adding 24 to resubscribe list");
                    removeAfterHandled = LicenseType.SINGLE_REGULAR;
                    break;
                case 1:
                    logger.warn("Adding monthly to resubscribe list");
                    removeAfterHandled = LicenseType.SUBSCRIPTION;
                    break;
                case 2:
                    logger.warn("Adding SOC to resubscribe list");
                    removeAfterHandled = LicenseType.SOC_SUBSCRIPTION;
                    break;
                default:
                    removeAfterHandled = LicenseType.SINGLE_REGULAR;
                    break;
            }
            boolean foundCandidate = false;

            // licenses is read here without a null check and has to be loaded before this task
            // runs. It uses licenseManager, not the per-task ProductManager that
            // ExpireLicensesTask fetches.
            for (License l : licenses) {
                if (l.getLicenseType() != removeAfterHandled) continue;
                // Free-period licenses are never offered for resubscribe.
                if (l.getServiceId().equalsIgnoreCase("FREE_PERIOD")) continue;
                // SOC subscriptions qualify only when they are available on this device.
                if (removeAfterHandled.equals(LicenseType.SOC_SUBSCRIPTION) && !l.isAvailableOnDevice())
                    continue;
                logger.warn("Resubscribe test candidate found: {}", l.getServiceId());
                foundCandidate = true;
                final ResubscribeManager resubscribeManager = new ResubscribeManager(preferences);
                // The candidate is cancelled and expired as of now, saved, and then marked. Only
                // the first match is handled because of the break below.
                l.setCancelledDate(System.currentTimeMillis());
                l.setExpirationDate(System.currentTimeMillis(), true);
                licenseManager.updateLicenseInDatabase(l);
                resubscribeManager.markForResubscribe(l);
                logger.warn("Current resubsribe parameters: {}", preferences.getStringSetValue(SettingKey.LICENSES_TO_RESUBSCRIBE).toString());
                // RESUBSCRIBE_TIME is reset to 0 after the license is marked.
                preferences.setLongIfChanged(SettingKey.RESUBSCRIBE_TIME, 0L);
                break;
            }
            if (foundCandidate) {} else {
                return false;
            }
            return true;
        }

        @Override
        public void onPostExecute(Boolean success) {
            if (success) {
                String resubParams = preferences.getStringSetValue(SettingKey.LICENSES_TO_RESUBSCRIBE).toString();
                CharSequence text = "Current resubsribe parameters: " + resubParams;
                Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
                toast.show();
            } else {
                CharSequence text = "Error Adding to Resubscribe list";
                Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }

    public static class RemoveLocalLicensesTask extends AsyncTask<Void, Void, Boolean> {

        public final DaoRegistry database;
        public final SettingsStore2 preferences;
        public final Context context;
        /**
         * Default toast text, kept unless the four-argument constructor is given a non-null
         * message.
         */
        public String successMessage = "Licenses removed successfully from local DB.  Restarting";

        public RemoveLocalLicensesTask(DaoRegistry database, SettingsStore2 preferences,
                                       Context context) {
            this(database, preferences, context, null);
        }

        public RemoveLocalLicensesTask(DaoRegistry database, SettingsStore2 preferences,
                                       Context context, String successMessage) {
            this.database = database;
            this.preferences = preferences;
            this.context = context;
            if (successMessage != null) {
                this.successMessage = successMessage;
            }
        }

        @Override
        public Boolean doInBackground(Void... params) {
            ProfileDao profileDao = database.getProfileDao();
            ProductDao userDao = database.getUserDao();
            // Both tables are flushed before they are cleared. Only userDao is closed in finally;
            // profileDao is left open.
            try {
                userDao.flush();
                userDao.clear();
                profileDao.flush();
                profileDao.clearProfiles();
                logger.warn("RemoveLocal Success");
                return Boolean.TRUE;
            } catch (SQLException e1) {
                logger.warn("RemoveLocal Failed ", e1);
                return Boolean.FALSE;
            } finally {
                userDao.close();
            }
        }

        @Override
        public void onPostExecute(Boolean success) {
            if (success) {
                Toast toast = Toast.makeText(context, successMessage, Toast.LENGTH_LONG);
                toast.show();
                // Once the local data is gone, these preference resets keep the stored license
                // state consistent with the now-empty database: license marked inactive,
                // resubscribe and billing-initialized sets emptied. They run only on success, so a
                // failed clear leaves the preferences untouched.
                preferences.setBooleanValue(SettingKey.LICENSE_ACTIVE, false);
                preferences.setBooleanValue(SettingKey.PURCHASE_TO_MMC_STATE_KNOWN, true);
                preferences.setStringSetValue(SettingKey.LICENSES_TO_RESUBSCRIBE, new HashSet<String>());
                preferences.setStringSetValue(SettingKey.BILLING_PROVIDER_INITIALIZED_LICENSES, new HashSet<String>());
            } else {
                Toast toast = Toast.makeText(context, "Error removing licenses.", Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }

    /**
     * Resets the client and restarts at the worker activity.
     */
    public class ClientResetTask extends AsyncTask<Void, Void, Boolean> {
        public ClientResetTask() {}

        @Override
        public Boolean doInBackground(Void... params) {
            if (licenseManager.resetClient()) {
                logger.warn("Client reset");
                return true;
            }
            return false;
        }

        @Override
        public void onPostExecute(final Boolean success) {
            if (success) {
                // onPostExecute already runs on the UI thread; the Runnable is posted to run
                // afterwards. On success it opens the worker activity and closes this screen.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CharSequence text = "Reset client complete";
                        Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
                        toast.show();
                        Intent intent = new Intent(getApplicationContext(), activityRouter.getWorkerClass());
                        startActivity(intent);
                        finish();
                    }
                });
            } else {
                CharSequence text = "Reset client error";
                Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }

    public class LicenseLoadTask extends UIHelper.StatsUpdateTask {

        public LicenseLoadTask(Context context, Logger logger, SettingsStore2 preferences,
                               DaoRegistry database, StoreManager storeManager,
                               SettingsDaoProvider daoProvider, boolean fullSync, CacheManager cache) {
            // The false passed to the parent constructor is fixed for every load; only fullSync
            // comes from the caller.
            super(context, logger, preferences, database, storeManager, daoProvider, false, fullSync, cache);
        }

        @Override
        public void onPostExecute(final String result) {
            // The loaded result string is ignored. Completion only notifies the activity.
            ValroVoSettings.onLicensesLoaded(ValroVoSettings.this);
        }
    }

}
