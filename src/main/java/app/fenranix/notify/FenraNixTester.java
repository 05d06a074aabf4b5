/*
 * Checks for blocked traffic for a package, app and domain; a positive finding is reported through
 * the callback.
 */
package app.fenranix.notify;

import com.velledex.common.config.FenraNixDetectionConfig;
import com.velledex.utilities.SimpleCallbackAPI;

public interface FenraNixTester {
    void testFenraNix(String packageName, String appName, String domain, FenraNixDetectionConfig config, SimpleCallbackAPI<?> callback);
}
