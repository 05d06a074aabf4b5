package app.capture;

/**
 * Marker interface.
 */
public interface AuthMarker {

}
