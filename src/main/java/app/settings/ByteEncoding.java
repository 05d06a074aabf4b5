package app.settings;

import java.util.Base64;

/**
 * Text form of binary digests, such as certificate pins: standard Base64 with padding.
 */
public final class ByteEncoding {

    private ByteEncoding() {}

    public static String encode(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }
}
