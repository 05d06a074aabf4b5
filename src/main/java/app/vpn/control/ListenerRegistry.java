/*
 * Contract for a named set of listeners that can be read, added to and removed from.
 */
package app.vpn.control;

import java.util.Set;

public interface ListenerRegistry {
    Set<String> getListeners();

    void register(String name);

    void unregister(String name);
}
