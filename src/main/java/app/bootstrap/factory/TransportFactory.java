/*
 * Returns a new DefaultPostureTag on every call. Device info, root signals and cache usage do not
 * affect the result.
 */
package app.bootstrap.factory;

import app.api.CacheUsageInfo;
import app.billing.product.DeviceInfo;
import app.posture.DefaultPostureTag;
import app.posture.PostureTag;
import app.posture.RootSignals;

public class TransportFactory {
    public static PostureTag createPostureTag(final DeviceInfo deviceInfo, final RootSignals rootSignals,
                                             final CacheUsageInfo cacheUsage) {
        return new DefaultPostureTag();
    }
}
