/*
 * Constructor takes a config version, a creation time and a Long-to-Long map.
 */
package app.traffic.stats;

import java.util.Map;

public class UsageSummary {
    public UsageSummary(long configVersion, long createdTime, Map<Long, Long> scode2bytes) {
    }
}
