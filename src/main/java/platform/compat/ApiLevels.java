/*
 * Maps Android API levels to release version numbers through a table filled once when the class
 * loads. versionName falls back to a generic label for levels the table lacks.
 */
package platform.compat;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * Android API level → version label helpers. Provides a human-readable
 * version string when the caller knows an API level.
 */
public class ApiLevels {

    /**
     * The map is an anonymous HashMap subclass filled in its instance initializer, keyed by
     * Build.VERSION_CODES constants up to O. Some levels share a label, e.g. GINGERBREAD and
     * GINGERBREAD_MR1 both give "2.3". The map is public and mutable.
     */
    public static final Map<Integer, String> VERSION_NAMES = new HashMap<Integer, String>() {{
        put(Build.VERSION_CODES.BASE, "1.0");
        put(Build.VERSION_CODES.BASE_1_1, "1.1");
        put(Build.VERSION_CODES.CUPCAKE, "1.5");
        put(Build.VERSION_CODES.DONUT, "1.6");
        put(Build.VERSION_CODES.ECLAIR, "2.0");
        put(Build.VERSION_CODES.ECLAIR_0_1, "2.0.1");
        put(Build.VERSION_CODES.ECLAIR_MR1, "2.1");
        put(Build.VERSION_CODES.FROYO, "2.2");
        put(Build.VERSION_CODES.GINGERBREAD, "2.3");
        put(Build.VERSION_CODES.GINGERBREAD_MR1, "2.3");
        put(Build.VERSION_CODES.HONEYCOMB, "3.0");
        put(Build.VERSION_CODES.HONEYCOMB_MR1, "3.1");
        put(Build.VERSION_CODES.HONEYCOMB_MR2, "3.2");
        put(Build.VERSION_CODES.ICE_CREAM_SANDWICH, "4.0");
        put(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1, "4.0");
        put(Build.VERSION_CODES.JELLY_BEAN, "4.1");
        put(Build.VERSION_CODES.JELLY_BEAN_MR1, "4.2");
        put(Build.VERSION_CODES.JELLY_BEAN_MR2, "4.3");
        put(Build.VERSION_CODES.KITKAT, "4.4");
        put(Build.VERSION_CODES.KITKAT_WATCH, "4.4W");
        put(Build.VERSION_CODES.LOLLIPOP, "5.0");
        put(Build.VERSION_CODES.LOLLIPOP_MR1, "5.1");
        put(Build.VERSION_CODES.M, "6.0");
        put(Build.VERSION_CODES.N, "7.0");
        put(Build.VERSION_CODES.N_MR1, "7.1");
        put(Build.VERSION_CODES.O, "8.0");
    }};

    public static String versionName(int apiLevel) {
        String name = VERSION_NAMES.get(apiLevel);
        // A level missing from the table, e.g. 99, gives "API 99".
        return name != null ? name : "API " + apiLevel;
    }
}
