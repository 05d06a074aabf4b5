/*
 * Encrypts and decrypts strings with AES in GCM mode, using a key taken directly from a password
 * string, and stores the result as text. encrypt lets the cipher choose the IV, then joins the
 * Base64 of the IV and the Base64 of the cipher output with a ':'. decrypt splits that text at the
 * ':' and passes both halves back through the same deriveKey and newCipher steps. Both entry
 * points turn any failure into an InvalidKeyException that carries the cause's message.
 */
package app.auth.crypto;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

public class AesCipher {

    public static byte[] decodeBytes(final String base64) {
        return (Base64.decode(base64, Base64.NO_WRAP));
    }

    /**
     * NO_WRAP keeps line breaks out of the output, so the two Base64 halves joined by ':' stay on
     * one line and decode back unchanged.
     */
    public static String encodeBytes(final byte[] bytes) {
        return (Base64.encodeToString(bytes, Base64.NO_WRAP));
    }

    /**
     * @param cipherText base64 IV + ":" + base64 cipher text
     * @throws InvalidKeyException on any decryption failure
     */
    public static String decrypt(final String cipherText, final String password) throws InvalidKeyException {
        String plainText = "";

        try {
            final Key key = deriveKey(password);
            final String iv = cipherText.split(":")[0]; // The IV is serialized at the beginning of the string
            // Base64 never contains ':', so index 1 holds the whole cipher part; input with no ':'
            // throws here and leaves the method as InvalidKeyException.
            final String cipherBase64 = cipherText.split(":")[1];
            final Cipher cipher = newCipher();
            // A 128-bit tag length makes doFinal treat the last 16 bytes of the input as the GCM
            // tag and reject the data if the tag does not match.
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, decodeBytes(iv)));
            final byte[] plainBytes = cipher.doFinal(decodeBytes(cipherBase64));
            plainText = new String(plainBytes, "UTF-8");
        } catch (final Exception e) {
            throw (new InvalidKeyException("Error decrypting: " + e.getMessage()));
        }

        return (plainText);
    }

    public static String encrypt(final String plainText, final String password) throws InvalidKeyException {
        String cipherText = "";

        try {
            final Key key = deriveKey(password);
            final Cipher cipher = newCipher();
            // No IV is supplied, so init lets the provider generate one. It has to be read back
            // from the cipher afterwards so that decrypt can reuse it.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            final byte[] ivBytes = cipher.getIV();
            final byte[] cipherBytes = cipher.doFinal(plainText.getBytes("UTF-8"));
            final String iv = encodeBytes(ivBytes);
            final String cipherBase64 = encodeBytes(cipherBytes);
            cipherText = iv + ":" + cipherBase64;
        } catch (final Exception e) {
            throw (new InvalidKeyException("Error decrypting: " + e.getMessage()));
        }

        return (cipherText);
    }

    public static Cipher newCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
        return (Cipher.getInstance("AES/GCM/NoPadding"));
    }

    public static Key deriveKey(final String password) throws UnsupportedEncodingException {
        // Arrays.copyOf always yields 16 bytes: longer UTF-8 input is cut at the 16th byte and
        // shorter input is padded with zero bytes, so two passwords that share their first 16
        // bytes give the same key.
        return (new SecretKeySpec(Arrays.copyOf(password.getBytes("UTF-8"), 16), "AES"));
    }

}
