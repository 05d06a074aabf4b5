/*
 * Client-record subclass for builds without SMF. The constructor passes the package name and its
 * other arguments to SmfClientRecord and then throws IllegalStateException, as do both overrides.
 */
package licensing.nonsmf.store;

import android.content.Context;

import com.velledex.utilities.exceptions.MissingPermissionException;

import app.api.CacheUsageInfo;
import app.billing.smf.SmfClient;
import app.billing.smf.SmfWrapperException;
import app.settings.Asserts;
import app.settings.SettingsStore2;
import smf.client.SmfClientRecord;

public class NonSmfPackageProvider extends SmfClientRecord {
    public NonSmfPackageProvider(Context context, CacheUsageInfo skipCache, SettingsStore2 preferences, SmfClient smfClient) {
        super(context.getPackageName(), skipCache, preferences, smfClient);
        Asserts.assertWithMessage(false, "Should not be reachable in non SMF project");
        // This is the only constructor, so creating an instance always ends in this exception
        // after the superclass constructor has run.
        throw new IllegalStateException("Should not be reachable in non SMF project");
    }

    @Override
    public String getSprintNai(boolean shouldRefreshNai) throws MissingPermissionException, SmfWrapperException {
        Asserts.assertWithMessage(false, "Should not be reachable in non SMF project");
        throw new IllegalStateException("Should not be reachable in non SMF project");
    }

    @Override
    public void handleSubscriberError(Exception smfException) throws MissingPermissionException {
        // The passed exception is not inspected, and the declared MissingPermissionException is
        // never thrown here.
        Asserts.assertWithMessage(false, "Should not be reachable in non SMF project");
        throw new IllegalStateException("Should not be reachable in non SMF project");
    }
}
