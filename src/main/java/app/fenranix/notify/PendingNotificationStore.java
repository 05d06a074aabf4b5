/*
 * Keeps pending notifications as a string set in SettingsStore2 under one settings key, one entry
 * per package and domain pair. Every write reads the stored set into a fresh HashSet, changes the
 * copy and stores it back only if it changed, all under one lock, so updates through this instance
 * do not interleave. Notifications are added as AppIdentity values and acknowledged as
 * PackageDomain values; both pass through encodeKey, so they map to the same entry.
 */
package app.fenranix.notify;

import com.velledex.utilities.logging.MoboLogger;

import app.identity2.AppIdentity;
import app.identity2.PackageDomain;
import app.settings.SettingKey;
import app.settings.SettingsStore2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;

public class PendingNotificationStore implements PendingNotifications {
    public static final String CHARSET = Charset.defaultCharset().name();
    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(PendingNotificationStore.class.getSimpleName());
    public final Object lock = new Object();
    public final SettingsStore2 store;

    public PendingNotificationStore(SettingsStore2 store) {
        this.store = store;
    }

    @Override // app.fenranix.notify.PendingNotifications
    public void clearPending() {
        synchronized (this.lock) {
            // Replaces the whole set with an empty one, so hasPending returns false afterwards.
            this.store.setStringSetValue(SettingKey.BLOCKED_TRAFFIC_PENDING_NOTIFICATIONS, new HashSet<>());
        }
        LOG.warn("Cleared all pending notifications");
    }

    @Override // app.fenranix.notify.PendingNotifications
    public boolean hasPending() {
        boolean isPending;
        synchronized (this.lock) {
            isPending = !this.store.getStringSetValue(SettingKey.BLOCKED_TRAFFIC_PENDING_NOTIFICATIONS).isEmpty();
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("havePendingNotifications=" + isPending);
        }
        return isPending;
    }

    @Override // app.fenranix.notify.PendingNotifications
    public void acknowledge(PackageDomain acknowledgement) {
        Set<String> pending = new HashSet<>();
        boolean removed = false;
        synchronized (this.lock) {
            pending.addAll(this.store.getStringSetValue(SettingKey.BLOCKED_TRAFFIC_PENDING_NOTIFICATIONS));
            // A key that is not stored leaves the set untouched and logs removed=false.
            removed = pending.remove(encodeKey(acknowledgement));
            if (removed) {
                this.store.setStringSetValue(SettingKey.BLOCKED_TRAFFIC_PENDING_NOTIFICATIONS, pending);
            }
        }
        LOG.warn("acknowledgeNotification: acknowledgement=" + acknowledgement.toString() + " removed=" + removed);
    }

    @Override // app.fenranix.notify.PendingNotifications
    public boolean isPending(AppIdentity notification) {
        boolean isPending;
        synchronized (this.lock) {
            // Only package and domain form the key, so the app name plays no part in whether a
            // notification counts as pending.
            isPending = this.store.getStringSetValue(SettingKey.BLOCKED_TRAFFIC_PENDING_NOTIFICATIONS).contains(notificationKey(notification));
        }
        LOG.warn("isNotificationPending: notification=" + notification + " isPending=" + isPending);
        return isPending;
    }

    @Override // app.fenranix.notify.PendingNotifications
    public void addPending(AppIdentity notification) {
        Set<String> pending = new HashSet<>();
        boolean added = false;
        synchronized (this.lock) {
            pending.addAll(this.store.getStringSetValue(SettingKey.BLOCKED_TRAFFIC_PENDING_NOTIFICATIONS));
            // Adding a pair that is already stored returns false and skips the write.
            added = pending.add(notificationKey(notification));
            if (added) {
                this.store.setStringSetValue(SettingKey.BLOCKED_TRAFFIC_PENDING_NOTIFICATIONS, pending);
            }
        }
        LOG.warn("addPendingNotification: notification=" + notification.toString() + " added=" + added);
    }

    public final String notificationKey(AppIdentity notification) {
        return encodeKey(new PackageDomain(notification.getPackageName(), notification.getDomain()));
    }

    public final String encodeKey(PackageDomain pair) {
        try {
            // Both parts are trimmed, lowercased and URL-encoded before joining, domain first: a
            // domain of " Example.COM " and package "com.App" give "example.com&com.app".
            // URL-encoding turns any '&' inside a part into %26, so the separator stays
            // unambiguous.
            return URLEncoder.encode(pair.getDomain().trim().toLowerCase(), CHARSET) + "&" + URLEncoder.encode(pair.getPackageName().trim().toLowerCase(), CHARSET);
        } catch (UnsupportedEncodingException ex) {
            LOG.warn("Error encoding string " + ex.getMessage());
            return pair.getPackageName() + "&" + pair.getDomain();
        }
    }
}
