package app.vpn.control;

/**
 * Marker interface.
 */
public interface ServiceMarker {

}
