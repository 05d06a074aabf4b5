/*
 * Broadcasts a permission-needed notice at most once per permission string for the life of this
 * object. The first call for a permission sends an intent carrying reason 2 and the permission to
 * every action the ListenerRegistry lists; later calls for the same permission only log.
 */
package app.vpn.control;

import android.content.Context;
import android.content.Intent;

import com.velledex.utilities.logging.MoboLogger;

import platform.compat.PendingIntents;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;

public class PermissionNotifier implements PermissionListener {
    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(PermissionNotifier.class.getSimpleName());

    public final Context context;
    public final ListenerRegistry permissionProvider;
    public Set<String> notifiedPermissions = new HashSet();
    public Object lock = new Object();

    public PermissionNotifier(Context ctx, ListenerRegistry provider) {
        context = ctx;
        permissionProvider = provider;
    }

    @Override
    public void notifyPermissionNeeded(String perm) {
        boolean shouldNotify;

        synchronized (lock) {
            // Set.add returns false for a duplicate, so only the first caller per permission
            // notifies; the lock makes the check and insert atomic, while the broadcasts happen
            // outside it.
            shouldNotify = notifiedPermissions.add(perm);
        }

        if (shouldNotify) {
            Intent intent = new Intent();
            intent.putExtra("notification_reason", 2)
                    .putExtra("permission", perm);

            // One intent object is reused, with only its action changed for each listener.
            for (String action : permissionProvider.getListeners()) {
                intent.setAction(action);
                PendingIntents.sendPackageBroadcast(context, intent);
            }
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("notifyPermissionNeeded: permission=" + perm + " notification sent=" + shouldNotify);
        }
    }
}
