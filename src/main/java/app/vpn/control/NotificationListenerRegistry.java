/*
 * Keeps a set of listener names persisted as a string set under EVENT_NOTIFICATION_LISTENERS.
 * register and unregister each read the stored set, copy it into a new HashSet, change the copy
 * and write it back only if it changed. All of this happens inside one synchronized block, so two
 * updates through this object cannot overwrite each other.
 */
package app.vpn.control;

import com.velledex.utilities.logging.MoboLogger;

import app.settings.SettingKey;
import app.settings.SettingsStore2;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;

public class NotificationListenerRegistry implements ListenerRegistry {
    public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(NotificationListenerRegistry.class.getSimpleName());
    public final Object lock = new Object();
    public final SettingsStore2 store;

    public NotificationListenerRegistry(SettingsStore2 store) {
        this.store = store;
    }

    @Override // app.vpn.control.ListenerRegistry
    public void register(String className) {
        HashSet<String> set = new HashSet<>();
        boolean added;
        synchronized (this.lock) {
            // getListeners takes the same monitor again, which is allowed because Java monitors
            // are reentrant.
            Set<String> storedListeners = getListeners();
            // Changes go to a copy; the set returned by the store is not modified in place.
            set.addAll(storedListeners);
            added = set.add(className);
            // A duplicate name leaves added false and skips the write.
            if (added) {
                this.store.setStringSetValue(SettingKey.EVENT_NOTIFICATION_LISTENERS, set);
            }
        }
        LOGGER.warn("register: name=" + className + " added=" + added);
    }

    @Override // app.vpn.control.ListenerRegistry
    public void unregister(String className) {
        HashSet<String> set = new HashSet<>();
        boolean removed;
        synchronized (this.lock) {
            Set<String> storedListeners = getListeners();
            set.addAll(storedListeners);
            removed = set.remove(className);
            // Removing a name that is not present skips the write.
            if (removed) {
                this.store.setStringSetValue(SettingKey.EVENT_NOTIFICATION_LISTENERS, set);
            }
        }
        LOGGER.warn("unregister: name=" + className + " removed=" + removed);
    }

    @Override // app.vpn.control.ListenerRegistry
    public Set<String> getListeners() {
        Set<String> stringSetValue;
        synchronized (this.lock) {
            stringSetValue = this.store.getStringSetValue(SettingKey.EVENT_NOTIFICATION_LISTENERS);
        }
        return stringSetValue;
    }
}
