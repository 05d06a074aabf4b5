/*
 * Builds a BillingProvider for a requested ProductBillingMethod after checking that the global
 * config enables that method. GOOGLE_PLAY_STORE yields a GpsBillingProvider that is handed the
 * Activity last given to setActivity, and consumeLicense(null) is run on it before it is returned.
 * DISH_APIGEE_MMC yields a DlpMmcBillingProvider. Any other method throws NotFoundException. Each
 * call creates fresh communications from serverClient, passing the clear flag along.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.velledex.agent.messaging.model.ProductBillingMethod;
import com.velledex.common.config.GlobalConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.exceptions.NotFoundException;

import app.api.CacheUsageInfo;
import app.billing.license.BillingProvider;
import app.billing.license.BillingProviderBase;
import app.billing.query.dlp.DlpMmcBillingProvider;
import app.agent.request.MmcCommunicationsFactory;
import app.billing.product.DeviceInfo;
import app.billing.prefs.DaoRegistry;
import app.settings.SettingsStore2;
import app.settings.WifiSecureType;
import app.vpn.control.PrivacyToggle;

import java.util.Arrays;

public class AndroidBillingProviderFactory extends BillingProviderBase {

    /**
     * Read when a provider is created, so providers built before setActivity get whatever value
     * was current then, possibly null. Changing it later does not reach providers that already
     * exist.
     */
    public Activity activity;
    public final Context context;

    public final PrivacyToggle retryPolicy;
    public final CacheUsageInfo apigeeConfig;

    public AndroidBillingProviderFactory(Context context,
                                         DeviceInfo deviceInfo,
                                         DaoRegistry prefs,
                                         SettingsStore2 store,
                                         MmcCommunicationsFactory serverClient,
                                         PrivacyToggle retryPolicy,
                                         CacheUsageInfo apigeeConfig,
                                         WifiSecureType environment) {
        super(deviceInfo, prefs, store, serverClient, environment);
        this.context = context;
        this.retryPolicy = retryPolicy;
        this.apigeeConfig = apigeeConfig;
    }

    @Override
    public BillingProvider getProvider(ProductBillingMethod billingMethod, boolean clear) throws NotFoundException {
        // The config check comes before the switch, so a method that has a case below is still
        // rejected when the config disables it.
        if (!isMethodSupported(billingMethod)) {
            throw new NotFoundException("base AndroidBP unsupported method: " + billingMethod);
        }

        switch (billingMethod) {
            case GOOGLE_PLAY_STORE:
                log.debug("getBillingProvider: GOOGLE_PLAY_STORE");
                GpsBillingProvider provider = new GpsBillingProvider(context, store, tracker, preferences, serverClient.createCommunications(clear), environment, retryPolicy);
                provider.setActivity(activity);
                try {
                    // Looper.prepare throws if the calling thread already has a Looper, so the
                    // catch lets repeated getProvider calls on the same thread continue to
                    // consumeLicense.
                    Looper.prepare();
                } catch(Exception e) {
                    // ignore if it's called a second time
                }
                provider.consumeLicense(null);
                return provider;
            case DISH_APIGEE_MMC:
                log.warn("BP factory creating: CARRIER_APIGEE_MMC");
                return new DlpMmcBillingProvider(
                        store,
                        tracker,
                        preferences,
                        serverClient.createCommunications(clear),
                        environment,
                        apigeeConfig
                );
            // Reached only for methods that the config enables but this switch has no case for.
            default:
                log.warn("getBillingProvider: unsupported {}", billingMethod);
                throw new NotFoundException("base AndroidBP unsupported method: {}" + billingMethod);
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public boolean isMethodSupported(ProductBillingMethod billingMethod) {
        GlobalConfig config = MoboConfigInstance.get().getGlobal();
        // When the supported-methods map is null, an empty array is logged instead of
        // dereferencing it.
        log.debug("Billing methods supported: {}", Arrays.toString(config.getSupportedBillingMethods() != null
                ? config.getSupportedBillingMethods().values().toArray() : new String[]{}));
        // Whether the method is accepted depends only on config.isBillingProviderSupported; the
        // logging above does not affect the result.
        if (!config.isBillingProviderSupported(billingMethod)) {
            log.warn("Billing method {} not supported!", billingMethod);
            return false;
        } else {
            return true;
        }
    }
}
