package app.inject;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.logging.MoboLogger;

import app.billing.prefs.DaoRegistry;
import app.settings.GpsCoordinates;
import app.settings.ResultHandler;
import app.settings.ScanCallback;
import app.settings.SettingKey;
import app.settings.SettingsStore2;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;

/**
 * The device location service on the platform LocationManager: one-off requests get up to the
 * asked number of fixes from the best enabled provider; tracked access points get the first fix
 * written to their row. Without a location permission nothing is requested.
 */
public class LocationScanner implements ScanCallback {
    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(LocationScanner.class.getSimpleName());

    public final Context context;
    public final SettingsStore2 settingsStore;
    public final DaoRegistry daoRegistry;

    public LocationScanner(Context context, SettingsStore2 settingsStore, DaoRegistry daoRegistry) {
        this.context = context;
        this.settingsStore = settingsStore;
        this.daoRegistry = daoRegistry;
    }

    public boolean hasLocationPermission() {
        return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The location permission while it is not granted and locations are tracked (Wi-Fi dead zones
     * or access point locations).
     */
    public List<String> getNames() {
        boolean tracking = settingsStore.getBooleanValue(SettingKey.TRACK_DEAD_ZONES)
                || MoboConfigInstance.get().getGlobal().isTrackWifiApLocation();
        return tracking && !hasLocationPermission()
                ? Collections.singletonList(Manifest.permission.ACCESS_FINE_LOCATION) : Collections.<String>emptyList();
    }

    /** GPS when on and fine location is granted, else the network provider; null when neither is usable. */
    public String bestProvider(LocationManager manager) {
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return LocationManager.GPS_PROVIDER;
        }
        if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        }
        return null;
    }

    @Override
    @SuppressLint("MissingPermission")
    public void requestLocation(final int maxFixes, final ResultHandler<GpsCoordinates> handler) {
        if (!hasLocationPermission()) {
            LOG.warn("requestLocation: no location permission");
            return;
        }
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        final String provider = manager == null ? null : bestProvider(manager);
        if (provider == null) {
            LOG.warn("requestLocation: no location provider enabled");
            return;
        }
        manager.requestLocationUpdates(provider, 0L, 0f, new LocationListener() {
            int fixes;

            @Override
            public void onLocationChanged(Location location) {
                fixes++;
                if (fixes >= maxFixes) {
                    manager.removeUpdates(this);
                }
                if (fixes <= maxFixes) {
                    handler.onResult(new GpsCoordinates(location.getLatitude(), location.getLongitude(), location.getAltitude()));
                }
            }

            @Override
            public void onStatusChanged(String p, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String p) {
            }

            @Override
            public void onProviderDisabled(String p) {
            }
        }, Looper.getMainLooper());
    }

    @Override
    public void trackLocation(final long accessPointId) {
        requestLocation(1, new ResultHandler<GpsCoordinates>() {
            @Override
            public void onResult(GpsCoordinates coordinates) {
                try {
                    daoRegistry.getDeviceDao().recordTiming(accessPointId, coordinates.getLatitude(), coordinates.getLongitude(), null);
                } catch (SQLException e) {
                    LOG.warn("trackLocation: could not store location of access point " + accessPointId, e);
                }
            }
        });
    }
}
