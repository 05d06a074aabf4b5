/*
 * Keeps a process-wide map from request id to the handlers waiting on that request.
 * ActivityPermissionStrategy adds handlers through PermissionPromptStrategy.registerEntry. It
 * calls hasHandlerForPermission so that a permission still pending is not prompted again.
 * unregister removes a request's handlers and returns them to the caller.
 */
package app.permission;

import com.velledex.utilities.logging.MoboLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;

/**
 * optionally registers a permission handler to process a callback containing the permission; multiple requests for
 * a particular permission are expected to need the same handler, but have different request codes
 */
public enum PermissionRegistry {

    INSTANCE;

    public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(PermissionRegistry.class.getSimpleName());

    /**
     * Keys are request ids from RequestIdGenerator. One id holds several handlers when a batch
     * prompt covers several permissions.
     */
    public final ConcurrentHashMap<Integer, List<PermissionHandler>> handlersById = new ConcurrentHashMap();

    /**
     * internal state initialized in field declaration; not injectable
     */
    PermissionRegistry() {
    }

    public void register(int requestCode, PermissionHandler ph) {
        List<PermissionHandler> handlers = handlersById.get(requestCode);
        // The first handler for an id creates its list, and later ones are appended in
        // registration order.
        if (handlers == null) {
            handlers = new ArrayList<>();
            handlersById.put(requestCode, handlers);
        }
        handlers.add(ph);
    }

    public ConcurrentHashMap<Integer, List<PermissionHandler>> getHandlers() {
        return handlersById;
    }

    /**
     * Scans every pending handler in turn. Each registered handler needs its permission set, which
     * registerEntry does; otherwise getPermission() returns null and the equals call throws.
     */
    public boolean hasHandlerForPermission(String androidPermission) {
        for (List<PermissionHandler> handlers: handlersById.values()) {
            for (PermissionHandler handler: handlers) {
                if (handler.getPermission().equals(androidPermission)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns null when nothing is registered under the id. Otherwise the whole list is removed at
     * once, so a second call with the same id returns null.
     */
    public List<PermissionHandler> unregister(int requestCode) {
        List<PermissionHandler> removeCandidate = handlersById.get(requestCode);
        if (removeCandidate != null) {
            LOGGER.warn("PERM: remove candidate found, id: {}", requestCode);
            for (PermissionHandler handler : removeCandidate) {
                LOGGER.warn("PERM: registry removing hander: {}", handler.getPermission());
            }
            handlersById.remove(requestCode);
        }
        return removeCandidate;
    }
}
