/*
 * Device-id provider for builds without SMF. The constructor drops its SmfClient, identity queries
 * fall back to the superclass getDeviceIdentifier, and the license status query throws
 * IllegalStateException.
 */
package app.telephony.smf;

import android.content.Context;
import android.telephony.TelephonyManager;

import app.billing.smf.SmfClient;
import app.inject.DeviceIdProvider;
import app.permission.HandlerProvider;
import app.settings.Asserts;
import app.settings.SettingsStore2;
import app.vpn.control.PermissionListener;

public class NonSmfTelephonyProvider extends DeviceIdProvider {

    public NonSmfTelephonyProvider(Context context, TelephonyManager telephonyManager, SettingsStore2 settingsStore,
                                     PermissionListener permissionListener, HandlerProvider handlers, SmfClient smfClient) {

        super(context, telephonyManager, settingsStore, permissionListener, handlers);
    }

    @Override
    public boolean isSmfSupported() {
        return true;
    }

    @Override
    public String getCarrierLabel() {
        // Goes through getLicenseStatus, so it ends in the same IllegalStateException.
        return getLicenseStatus(false);
    }

    @Override
    public String getSubscriberNumber() {
        // Same call as getServiceStatus below, so both return the same device identifier.
        return getDeviceIdentifier(false, false);
    }

    @Override
    public String getLicenseStatus(boolean forceRefresh) {
        Asserts.assertWithMessage(false, "Should not be reachable in non SMF project");
        throw new IllegalStateException("Should not be reachable in non SMF project");
    }

    @Override
    public String getServiceStatus(boolean forceRefresh) {
        // forceRefresh is ignored.
        return getDeviceIdentifier(false, false);
    }
}
