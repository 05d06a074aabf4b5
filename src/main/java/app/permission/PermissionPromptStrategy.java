/*
 * Base class for prompt strategies; subclasses decide how to check and request permissions.
 * registerEntry gives them a shared way to stamp a handler with its permission name and request
 * code, then store it in PermissionRegistry before the prompt is shown.
 */
package app.permission;

import android.content.Context;

import java.util.Map;

public abstract class PermissionPromptStrategy {

    public final Context context;

    public PermissionPromptStrategy(Context context) {
        this.context = context;
    }

    /**
     * sets the entry's permission and request code on its handler and registers the handler
     */
    public int registerEntry(int requestCode, PermissionRegistry registry, Map.Entry<String, PermissionHandler> entry) {
        // A null entry registers nothing, and the request code is returned unchanged either way.
        if (entry != null) {
            entry.getValue().setPermission(entry.getKey());
            entry.getValue().setRequestCode(requestCode);
            registry.register(requestCode, entry.getValue());
        }
        return requestCode;
    }

    public abstract void promptForEntries(PermissionRegistry registry, Map<String, PermissionHandler> handlerMap);

    public abstract boolean isPermissionGranted(String permission);
}
