/*
 * Base for billing providers whose purchases go through the subclass's doPurchase, using the
 * Activity most recently set with setActivity. Each instance starts its own HandlerThread, and
 * purchase results, including any license conversion, run on that thread rather than the caller's.
 * initialize starts a background service whose class depends on the environment, and only
 * SECURE_WIFI maps to one.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

import com.velledex.agent.messaging.model.ProductForClient;
import com.velledex.billing.services.ValroVoRetryServerIntentService;
import com.velledex.utilities.logging.MoboLogger;

import app.reminder.License;
import app.billing.license.BillingResponse;
import app.billing.license.QueryableBilling;
import billing.license.LicenseCallback;
import app.agent.request.MmcCommunications;
import app.billing.product.DeviceInfo;
import app.billing.prefs.DaoRegistry;
import app.foreground.ServiceStarter;
import app.settings.Converter2;
import app.settings.SettingsStore2;
import app.settings.WifiSecureType;
import app.vpn.control.PrivacyToggle;

import java.util.List;

import org.slf4j.Logger;

public abstract class ValroVoBillingProvider extends QueryableBilling {

    public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(ValroVoBillingProvider.class.getSimpleName());

    /**
     * Set from outside, for example by BillingProviderCollection.setActivityOnProviders, and read
     * on every startPurchase.
     */
    public Activity activity;
    public Handler handler;
    public final PrivacyToggle retryPolicy;
    public Context context;

    public ValroVoBillingProvider(Context context,
                                     DeviceInfo deviceInfo,
                                     DaoRegistry preferences,
                                     SettingsStore2 store,
                                     MmcCommunications serverClient,
                                     WifiSecureType environment,
                                     PrivacyToggle retryPolicy) {
        super(deviceInfo, preferences, store, serverClient, environment);
        this.context = context;
        this.retryPolicy = retryPolicy;

        // Purchase results are delivered on a dedicated background thread
        HandlerThread thread = new HandlerThread("handler thread");
        thread.start();
        // start() must come before getLooper(), since getLooper() on a HandlerThread that has not
        // started returns null.
        handler = new Handler(thread.getLooper());
    }

    @Override
    public void deliverResultToCallback(final LicenseCallback callback,
                                        final BillingResponse response,
                                        final Converter2<Void, List<License>> conversionLauncher) {
        // With a null callback nothing is posted, so conversionLauncher is never invoked.
        if(callback != null) {
            boolean result = handler.post(new Runnable() {
                public void run() {
                    List<License> licenses = null;
                    if (conversionLauncher != null) {
                        // The conversion runs on the handler thread. Without a launcher the
                        // callback receives a null license list.
                        licenses = conversionLauncher.func(null);
                    }
                    callback.onPurchaseFinished(response, licenses);
                }
            });

            // post returns false when the looper is no longer taking messages. In that case the
            // callback is never called and only this error is logged.
            if (!result) {
                LOGGER.error("could not post purchase finished message");
            }
        }
    }

    @Override
    public void initialize() {
        // getServiceClass throws for any environment other than SECURE_WIFI, so the service is
        // never started in that case.
        Intent serviceIntent = new Intent(context, getServiceClass());
        ServiceStarter.startServiceSafely(context, serviceIntent, retryPolicy, store);
    }

    @Override
    public boolean startPurchase(ProductForClient product,
                                 License license,
                                 String callerId,
                                 int requestCode,
                                 LicenseCallback callback,
                                 long timeStamp) {
        // Passes the current activity field, which is still null if setActivity has not been
        // called.
        return doPurchase(activity, product, license, callerId, requestCode, callback, timeStamp);
    }

    public final Class<?> getServiceClass() {
        Class<?> result;
        switch(environment) {
            case SECURE_WIFI:
                result = ValroVoRetryServerIntentService.class;
                break;
            // For example, an environment named X fails with "could not find class for category
            // X".
            default:
                throw new IllegalStateException("could not find class for category " + environment.name());
        }
        return result;
    }

    public abstract boolean doPurchase(Activity activity, ProductForClient item, License license, String callerId, int requestCode, LicenseCallback callback, long timeStamp);

    public void setActivity(Activity activity) {
        LOGGER.debug("billing provider: {} setActivity: {}", System.identityHashCode(this), activity);
        this.activity = activity;
    }

    @Override
    public List<License> getLicensesFromServer2(String method) {
        // A null preferences field is only logged; the call still goes to the superclass.
        if(preferences == null) {
            LOGGER.warn("moboSharedPref is not set!!!");
        }
        return super.getLicensesFromServer2(method);
    }
}
