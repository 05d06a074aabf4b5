/*
 * Static helpers for license lists and billing configuration. They compute an expiry time from a
 * settings period, drop or detect licenses with a negative display sequence, and check whether the
 * configured supported billing methods include specific premium methods.
 */
package billing.license;

import com.velledex.agent.messaging.model.ProductBillingMethod;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.logging.MoboLogger;

import app.reminder.License;
import app.settings.SettingKey;
import app.settings.SettingsStore2;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;

public class LicenseUtils {
    public static Logger log = MoboLogger.INSTANCE.getLogger(LicenseUtils.class.getName());

    /**
     * Returns 0 when the period setting is 0; otherwise returns now plus the period, e.g. 30
     * minutes gives now + 1,800,000 ms. The 60000L literal keeps the multiplication in long
     * arithmetic.
     */
    public static long computeExpiryMillis(SettingsStore2 settings) {
        long time = 0;

        final int minutes = settings.getIntValue(SettingKey.SUBSCRIPTION_PERIOD_MINUTES);

        if (minutes != 0)
            time = System.currentTimeMillis() + minutes * 60000L;

        return time;
    }

    public static List<License> filterOutHidden(List<License> licenses) {
        List<License> renderables = new LinkedList<>();

        for (License license : licenses)
            if (!license.isDisplaySequenceNegative())
                renderables.add(license);

        return renderables;
    }

    /**
     * A null list yields false instead of throwing. Only unexpired licenses with a negative
     * display sequence count as pending.
     */
    public static boolean hasPendingLicense(List<License> licenses) {
        if (licenses != null) {
            for (License lic : licenses) {
                if (!lic.isExpired() && lic.isDisplaySequenceNegative()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isPremiumServiceSupported() {
        boolean result = false;

        // Compares enum names as strings and keeps looping after a match; the result only says
        // whether any configured name matched.
        for (String name : MoboConfigInstance.get().getGlobal().getSupportedBillingMethods().values())
            if (name.equals(ProductBillingMethod.DISH_PREMIUM_SERVICE.name())
                    || name.equals(ProductBillingMethod.DISH_PREMIUM_SERVICE_IOS.name()))
                result = true;

        return result;
    }

    public static boolean isApigeeSupported() {
        boolean result = false;

        for (String name : MoboConfigInstance.get().getGlobal().getSupportedBillingMethods().values())
            if (name.equals(ProductBillingMethod.DISH_APIGEE_MMC.name()))
                result = true;

        return result;
    }

}
