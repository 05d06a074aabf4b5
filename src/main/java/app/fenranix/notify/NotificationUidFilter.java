/*
 * Decides per uid whether blocked-traffic notifications may be raised, reading a uid set as either
 * an allow list or a deny list. configure replaces the whole state under the same lock that
 * shouldNotify takes, so a check never sees a half-applied update.
 */
package app.fenranix.notify;

import com.velledex.utilities.logging.MoboLogger;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;

public class NotificationUidFilter implements UidFilter {
    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(NotificationUidFilter.class.getSimpleName());
    public final Object lock = new Object();
    public boolean whitelistMode;
    public final Set<Integer> uids;
    public int selfUid;

    public NotificationUidFilter() {
        HashSet<Integer> hashSet = new HashSet<>();
        this.uids = hashSet;
        // Before any configure call, deny-list mode with an empty set lets every uid except -1
        // notify.
        this.selfUid = -1;
    }

    @Override // app.fenranix.notify.UidFilter
    public boolean shouldNotify(int uid) {
        boolean isCandidate;
        synchronized (this.lock) {
            // The own uid is always refused. For example, with whitelist on, uids {1000} and
            // selfUid 2000, uid 1000 gives true while 1001 and 2000 give false.
            if (uid == this.selfUid) {
                isCandidate = false;
            } else if (this.whitelistMode) {
                isCandidate = this.uids.contains(Integer.valueOf(uid));
            } else {
                isCandidate = !this.uids.contains(Integer.valueOf(uid));
            }
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("isCandidate=" + isCandidate + " uid=" + uid);
        }
        return isCandidate;
    }

    @Override // app.fenranix.notify.UidFilter
    public void configure(Set<Integer> uids, int selfUid, boolean whitelistMode) {
        synchronized (this.lock) {
            this.whitelistMode = whitelistMode;
            this.uids.clear();
            this.uids.addAll(uids);
            this.selfUid = selfUid;
        }
        LOG.warn("Notification filter: whitelist=" + whitelistMode + " selfUid=" + selfUid + " uids=" + Arrays.toString(uids.toArray(new Integer[0])));
    }
}
