/*
 * Empty ProxyMarker implementation with an injectable constructor and no state.
 */
package app.vpn.control;

import javax.inject.Inject;

public class DefaultCacheTarget implements ProxyMarker {
    @Inject
    public DefaultCacheTarget() {
    }
}
