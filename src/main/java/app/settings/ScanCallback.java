package app.settings;

/**
 * The device location service: one-off location requests and location tracking for Wi-Fi access
 * points.
 */
public interface ScanCallback extends NameProvider {

    /** Asks for the current location, at most maxFixes fixes; the handler gets each. */
    void requestLocation(int maxFixes, ResultHandler<GpsCoordinates> handler);

    /** Records the location of the access point with this id once one is known. */
    void trackLocation(long accessPointId);
}
