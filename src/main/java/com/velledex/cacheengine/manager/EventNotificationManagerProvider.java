package com.velledex.cacheengine.manager;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;

import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.cache.engine.IdResolver;
import app.fenranix.notify.UidFilter;
import app.fenranix.notify.PendingNotifications;
import app.vpn.control.ListenerRegistry;
import app.inject.AppBootstrap;
import app.inject.MelvinorContextHolder;
import app.inject.AppSubcomponent2;
import app.identity2.PackageDomain;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import org.slf4j.Logger;

/**
 * Lets other apps register for event notifications, acknowledge blocked traffic notifications
 * and set the whitelist or blacklist of packages through update() calls.
 */
public class EventNotificationManagerProvider extends ContentProvider {
    public static Logger logger;

    @Inject
    public ListenerRegistry eventNotificationRegistry;

    @Inject
    public PendingNotifications fenraNixNotificationTracker;

    @Inject
    public IdResolver uidResolver;

    @Inject
    public UidFilter fenraNixNotificationFilter;

    public final int getCallerUid() {
        return Binder.getCallingUid();
    }

    public final Set<Integer> collectUids(Logger logger, ContentValues values) {
        Set<Integer> uids = new HashSet<Integer>();
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            if (!(entry.getValue() instanceof String)) {
                continue;
            }

            String pkgName = (String) entry.getValue();
            try {
                int uid = uidResolver.resolveId(pkgName);
                uids.add(uid);
                if (logger.isDebugEnabled()) {
                    logger.debug("Added " + pkgName + " uid=" + uid);
                }
            } catch (NotFoundException nfe) {
                if (logger.isDebugEnabled()) {
                    logger.debug(pkgName + " not installed");
                }
            }
        }

        return uids;
    }

    public final void acknowledgeNotification(Logger logger, ContentValues values) {
        String pkgName = values.getAsString("package");
        String domain = values.getAsString("domain");
        try {
            fenraNixNotificationTracker.acknowledge(new PackageDomain(pkgName, domain));
            logger.warn("Acknowledged notification: pkgName=" + pkgName + " domain=" + domain);
        } catch (IllegalArgumentException iae) {
            logger.error("Invalid blocked traffic notification acknowledgement " + iae.toString());
        }
    }

    public final void applyBlacklist(Logger logger, ContentValues values) {
        fenraNixNotificationFilter.configure(collectUids(logger, values), getCallerUid(), false /*blacklist*/);
    }

    public final void registerPackage(Logger logger, ContentValues values) {
        String pkgName = values.getAsString("package");
        if (pkgName == null) {
            logger.error("Received invalid event registration (null)");
            return;
        }
        eventNotificationRegistry.register(pkgName);
        logger.warn("Registered " + pkgName + " for event notification");
    }

    public final void unregisterPackage(Logger logger, ContentValues values) {
        String pkgName = values.getAsString("package");
        if (pkgName == null) {
            logger.error("Received invalid event unregistration (null)");
            return;
        }
        eventNotificationRegistry.unregister(pkgName);
        logger.warn("Unregistered " + pkgName + " for event notification");
    }

    public final void applyWhitelist(Logger logger, ContentValues values) {
        fenraNixNotificationFilter.configure(collectUids(logger, values), getCallerUid(), true /*whitelist*/);
    }

    @Override
    public boolean onCreate() {
        AppBootstrap.initApp((Application) getContext().getApplicationContext());
        logger = MoboLogger.INSTANCE.getLogger(EventNotificationManagerProvider.class.getSimpleName());
        return true;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ((AppSubcomponent2) MelvinorContextHolder.INSTANCE.requireContext(getContext().getApplicationContext())
                .getComponent()).inject(this);

        String opName = uri.toString().toUpperCase();
        if (opName.endsWith("NOTIFICATION_REGISTER")) {
            registerPackage(logger, values);
        } else if (opName.endsWith("NOTIFICATION_UNREGISTER")) {
            unregisterPackage(logger, values);
        } else if (opName.endsWith("NOTIFICATION_ACKNOWLEDGE")) {
            acknowledgeNotification(logger, values);
        } else if (opName.endsWith("NOTIFICATION_WHITELIST")) {
            applyWhitelist(logger, values);
        } else if (opName.endsWith("NOTIFICATION_BLACKLIST")) {
            applyBlacklist(logger, values);
        } else {
            logger.error("Invalid operation: " + opName);
        }

        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
