/*
 * Declares no methods; implementing it adds only the type itself.
 */
package app.net.tls;

public interface ProxyMarker {
}
