/*
 * Empty interface with no methods; implementing it adds only a type.
 */
package app.vpn.control;

public interface ProxyMarker {
}
