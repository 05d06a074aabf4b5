package app.settings;

import android.util.Base64;

/**
 * Base64 without line breaks.
 */
public final class Base64Util {
    private Base64Util() {
    }

    public static String encode(byte[] bytes) {
        return encodeBase64(bytes);
    }

    public static String encodeBase64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static byte[] decodeBase64(String base64) {
        return Base64.decode(base64, Base64.DEFAULT);
    }
}
