package app.settings;

/**
 * Marker interface.
 */
public interface Marker2 {
}
