/*
 * Tracks which package and domain pairs have a notification awaiting acknowledgement, so repeats
 * can be suppressed.
 */
package app.fenranix.notify;

import app.identity2.AppIdentity;
import app.identity2.PackageDomain;

public interface PendingNotifications {
    void acknowledge(PackageDomain packageDomain);

    void addPending(AppIdentity appIdentity);

    void clearPending();

    boolean hasPending();

    boolean isPending(AppIdentity appIdentity);
}
