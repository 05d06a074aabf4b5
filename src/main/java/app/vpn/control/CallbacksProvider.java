/*
 * Builds a ServiceCallbacks; ServiceCallbacksFactory is one implementation.
 */
package app.vpn.control;

public interface CallbacksProvider {
    ServiceCallbacks createCallbacks();
}
