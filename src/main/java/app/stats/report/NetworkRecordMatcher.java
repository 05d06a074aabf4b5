/*
 * Accepts any non-null ConnectionStats except, outside debug mode, one whose domain equals name; a
 * null name therefore rejects only null input.
 */
package app.stats.report;

import app.settings.Asserts;
import app.cache.ConnectionStats;

public class NetworkRecordMatcher {
    public final String name;

    public NetworkRecordMatcher(final String name) {
        this.name = name;
    }

    public boolean matches(final ConnectionStats value) {
        boolean result = false;
        if(value == null) {
            return false;
        }

        if(!(Asserts.isDebug()) && this.name != null && this.name.equals(value.getDomain())) {
            return result;
        }

        result = true;
        return result;
    }
}
