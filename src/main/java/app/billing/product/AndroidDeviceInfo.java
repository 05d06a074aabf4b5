/*
 * Supplies app version, OS version, device model and device id from the Android context and the
 * Build constants, on top of the address handling it inherits.
 */
package app.billing.product;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.velledex.utilities.exceptions.NotFoundException;

import app.inject.AppBootstrap;
import app.settings.Asserts;
import app.settings.SettingsStore2;

/**
 * Utilities for getting app and device information
 */
public abstract class AndroidDeviceInfo extends AddressProviderBase {
    public final Context context;

    public AndroidDeviceInfo(final Context context, final SettingsStore2 store) {
        super(store);
        this.context = context;
    }

    @Override
    public String getAppVersion() {
        String appVersion;

        try {
            // Reads versionName of this app's own package; flags 0 requests no extra package data.
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
            // If the assert returns rather than throws, the version falls back to the literal
            // unknown.
            Asserts.assertWithMessage(false, "Unable to get package name");
            appVersion = "unknown";
        }

        return appVersion;
    }

    @Override
    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public String  getDeviceId() throws NotFoundException {
        // Delegates to AppBootstrap with the stored context.
        return AppBootstrap.getDeviceName(context);
    }

    @Override
    public String getModel() {
        return Build.MODEL;
    }
}
