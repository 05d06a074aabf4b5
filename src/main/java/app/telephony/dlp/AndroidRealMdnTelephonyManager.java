/*
 * Reads the device's line-1 phone number for the DeviceIdProvider contract. A non-blank test
 * MSISDN from settings comes first; otherwise the platform TelephonyManager is asked, and the
 * result has its leading '1' and '+' characters removed.
 */
package app.telephony.dlp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.velledex.utilities.logging.MoboLogger;

import app.settings.StringUtils;
import app.inject.DeviceIdProvider;
import app.permission.HandlerProvider;
import app.settings.SettingsStore2;
import app.settings.SettingKey;
import app.vpn.control.PermissionListener;

import org.slf4j.Logger;

public class AndroidRealMdnTelephonyManager extends DeviceIdProvider {
    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(AndroidRealMdnTelephonyManager.class.getSimpleName());

    public final Context context3; //NOSONAR
    public final SettingsStore2 settings;

    public AndroidRealMdnTelephonyManager(Context context, TelephonyManager telephonyManager, SettingsStore2 settings, PermissionListener permissionListener, HandlerProvider handlerProvider) {
        super(context, telephonyManager, settings, permissionListener, handlerProvider);

        LOG.warn("AndroidRealMdnTelephonyManager constructor");
        this.context3 = context;
        this.settings = settings;
    }

    /**
     * Loops until the first character is neither '1' nor '+', so a mix such as "+15551234567"
     * becomes "5551234567" and "+1" becomes the empty string. An empty input comes back unchanged,
     * and the input must not be null.
     */
    public String stripCountryPrefix(String mdn) {
        // strip all leading '1' and '+' characters
        while (mdn.startsWith("1") || mdn.startsWith("+")) mdn = mdn.substring(1);
        return mdn;
    }

    @Override
    @SuppressLint("HardwareIds")
    public String getLine1PhoneNumber(String defaultNumber) throws SecurityException {
        LOG.warn("AndroidRealMdnTelephonyManager getLine1PhoneNumber");

        // A non-blank BILLING_TEST_MSISDN setting wins over the SIM and is returned as stored,
        // without any prefix stripping.
        if (!StringUtils.isBlank(settings.getStringValue(SettingKey.BILLING_TEST_MSISDN))) {
            LOG.warn("using test msisdn: {}", settings.getStringValue(SettingKey.BILLING_TEST_MSISDN));
            return settings.getStringValue(SettingKey.BILLING_TEST_MSISDN);
        }

        // Looked up again from the stored context, rather than using the TelephonyManager passed
        // to the constructor.
        TelephonyManager telephonyManager = (TelephonyManager) context3.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            String mdn = telephonyManager.getLine1Number();
            LOG.debug("getLine1Number: {}", mdn);
            // A null platform number yields the caller's default unchanged; only real numbers go
            // through stripCountryPrefix.
            if (mdn == null) return defaultNumber;
            LOG.warn("getLine1PhoneNumber: {}", mdn);

            return stripCountryPrefix(mdn);
        } catch (SecurityException se) {
            LOG.warn("getLine1PhoneNumber SecurityException: " + se.getMessage());
            // Rethrown after logging, so callers still see the permission failure.
            throw se;
        }
    }
}
