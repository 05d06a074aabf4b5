package app.settings;

/**
 * One location fix.
 */
public class GpsCoordinates {
    public final double latitude;
    public final double longitude;
    public final double altitude;

    public GpsCoordinates(double latitude, double longitude, double altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    @Override
    public String toString() {
        return "GpsCoordinates{" + latitude + ", " + longitude + ", " + altitude + '}';
    }
}
