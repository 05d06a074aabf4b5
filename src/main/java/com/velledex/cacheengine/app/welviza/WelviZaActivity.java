package com.velledex.cacheengine.app.welviza;

import com.velledex.cacheengine.app.datasaver.VpnSimpleDataSaverActivity;
import com.velledex.cacheengine.app.lanrilix.VpnSimpleLanriLixActivity;
import com.velledex.cacheengine.app.safeweb.VpnSimpleSafeWebActivity;
import com.velledex.cacheengine.app.valrovo.VpnSimpleValroVoActivity;

import java.text.DecimalFormat;

import javax.inject.Inject;

import app.net.connection.ProxyController;

/**
 * The old UI front screen of the VPN build: the feature tiles open the VPN build's simple feature
 * screens. Subclasses start the cache service and the settings screen.
 */
public abstract class WelviZaActivity extends SimpleWelviZaActivity {
    @Inject
    public ProxyController proxyPlatform;

    private static final String[] BYTE_UNITS = {"BYTES", "KB", "MB", "GB"};

    /**
     * The unit (BYTES, KB, MB, GB, in steps of 1024) that suits the byte count.
     */
    public static String getUnits(long bytes) {
        return BYTE_UNITS[unitIndex(bytes)];
    }

    public static String readableBytes(double bytes, DecimalFormat format, boolean withUnits) {
        return readableBytes(bytes, bytes, format, withUnits);
    }

    /**
     * value in the unit that suits scaleBytes, so several labels of one chart share its unit.
     */
    public static String readableBytes(double scaleBytes, double value, DecimalFormat format, boolean withUnits) {
        int index = unitIndex((long) scaleBytes);
        String text = format.format(value / Math.pow(1024, index));
        return withUnits ? text + " " + BYTE_UNITS[index] : text;
    }

    private static int unitIndex(long bytes) {
        int index = 0;
        double value = Math.abs((double) bytes);
        while (value >= 1024 && index < BYTE_UNITS.length - 1) {
            value /= 1024;
            index++;
        }
        return index;
    }

    @Override
    public Class<?> getSimpleDataSaverClass() {
        return VpnSimpleDataSaverActivity.class;
    }

    @Override
    public Class<?> getSimpleSafeWebClass() {
        return VpnSimpleSafeWebActivity.class;
    }

    @Override
    public Class<?> getSimpleValroVoClass() {
        return VpnSimpleValroVoActivity.class;
    }

    @Override
    public Class<?> getSimpleLanriLixClass() {
        return VpnSimpleLanriLixActivity.class;
    }
}
