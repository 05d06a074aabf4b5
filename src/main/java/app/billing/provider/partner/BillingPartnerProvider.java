package app.billing.provider.partner;

import android.content.Context;

import com.velledex.cacheengine.permissions.PermissionsHelper;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.exceptions.MissingPermissionException;

import app.api.CacheUsageInfo;
import mmc.billing.MmcBillingClientRecord;
import app.settings.SettingsStore2;

/**
 * A {@link MmcBillingClientRecord} that takes its billing partner from the global billing config,
 * see {@link #getBillingPartner()}.
 */
public class BillingPartnerProvider extends MmcBillingClientRecord {
    public BillingPartnerProvider(Context context, CacheUsageInfo tracker, SettingsStore2 preferences) {
        super(context.getPackageName(), tracker, preferences);
    }

    @Override
    public String getBillingPartner() {
        // Read from global config on every call, so config changes take effect without recreating
        // this object.
        return MoboConfigInstance.get().getGlobal().getBillingConfig().getBillingPartner();
    }

    @Override
    public MissingPermissionException missingPermissionError() {
        // The exception names the permission the phone number needs.
        return new MissingPermissionException(PermissionsHelper.getPhoneNumberPermission());
    }
}
