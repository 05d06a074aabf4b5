/*
 * Queries on VPN permission, profile and revoked state, plus the callback that BaseFeatureStatus
 * invokes while checking revocation.
 */
package app.billing2;

import com.velledex.common.BaseStatusApi;

import app.api.ReportingPreferences;

public interface VpnPermissionApi extends BaseStatusApi, ReportingPreferences {
    public boolean isPermissionGranted();
    public boolean isVpnActive();
    public String getProfileName();
    public boolean isRevoked();
    public interface PermissionCallback {
        void onResult(boolean invokeSystemApiOnly);
    }
}
