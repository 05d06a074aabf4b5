/*
 * Declares an interface that posts objects and registers or unregisters objects, all typed as
 * Object.
 */
package com.velledex.manager;

public interface EventBus {
    void post(Object object);

    void register(Object object);

    void unregister(Object object);
}
