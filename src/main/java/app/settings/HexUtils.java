package app.settings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A set of helpful methods useful in converting data
 * from byte to hexadecimal
 */
public class HexUtils {

    /**
     * Index i holds the digit for the nibble value i, so both tables must keep exactly sixteen
     * entries in order.
     */
    public static final char[] UPPER_HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    public static final char[] LOWER_HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static char[] toHex(byte[] data, boolean toLowerCase) {
        return encodeHex(data, toLowerCase ? LOWER_HEX_DIGITS : UPPER_HEX_DIGITS);
    }

    /**
     * Converts an array of bytes into an array of characters representing
     * the hexadecimal value of each byte, using the given digits.
     *
     * @param data An array of bytes to encode
     * @param toDigits The sixteen hexadecimal digits to use
     * @return A char array twice the length of the supplied byte array
     */
    public static char[] encodeHex(byte[] data, char[] toDigits) {
        int l = data.length;
        // Each byte gives two characters; a 3-byte input gives a 6-char result.
        char[] out = new char[l << 1];
        // two characters form the hex value.
        for (int i = 0, j = 0; i < l; i++) {
            // The mask is applied before the shift so that a negative byte's sign extension is
            // dropped; for 0xAB this gives index 10, then 11.
            out[j++] = toDigits[(0xF0 & data[i]) >>> 4];
            out[j++] = toDigits[0x0F & data[i]];
        }
        return out;
    }

    public static String toHexString(byte[] data){
        return new String(toHex(data, true));
    }

    public static byte[] toBytes(String data){
        // Null passes straight through; md5OfString(null) then hands null to the digest.
        if(data == null) return null;
        return data.getBytes(StringUtils.UTF8);
    }

    public static MessageDigest getDigest(String algorithm){
        try {
            return MessageDigest.getInstance(algorithm);
        }catch (NoSuchAlgorithmException e){
            // Wraps the checked exception so callers need no try; only the message is kept.
            throw new RuntimeException(e.getMessage());
        }
    }

    public static MessageDigest getMd5Digest(){
        return getDigest("MD5");
    }

    /**
     * Each call returns a new MessageDigest instance, so nothing is shared between callers.
     */
    public static MessageDigest getSha384Digest(){
        return getDigest("SHA-384");
    }

    public static byte[] md5OfString(String data){
        return md5OfBytes(toBytes(data));
    }

    public static byte[] md5OfBytes(byte[] data){
        return getMd5Digest().digest(data);
    }

    public static byte[] sha384OfBytes(byte[] data){
        return getSha384Digest().digest(data);
    }
}
