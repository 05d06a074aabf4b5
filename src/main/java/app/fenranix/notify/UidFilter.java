/*
 * Holds per-uid rules deciding which apps may raise notifications.
 */
package app.fenranix.notify;

import java.util.Set;

public interface UidFilter {
    void configure(Set<Integer> uids, int selfUid, boolean whitelistMode);

    boolean shouldNotify(int uid);
}
