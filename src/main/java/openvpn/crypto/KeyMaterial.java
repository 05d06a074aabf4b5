package openvpn.crypto;

import java.security.SecureRandom;

/**
 * Client-side secrets drawn fresh per instance; server keys stay null until setServerKeys is
 * called.
 */
public class KeyMaterial {

    public static class KeySet {
        public byte[] cipherKey;

        public byte[] hmacKey;

        public byte[] getCipherKey() {
            return cipherKey;
        }

        public byte[] getHmacKey() {
            return hmacKey;
        }
    }

    public final KeySet clientKeys;

    public final KeySet serverKeys;

    public final byte[] masterSeed;

    public KeyMaterial(final SecureRandom secureRandom) {
        clientKeys = new KeySet();
        serverKeys = new KeySet();

        // 48 bytes of seed, 32 of cipher key and 32 of hmac key, all from the given SecureRandom.
        masterSeed = new byte[48];
        secureRandom.nextBytes(masterSeed);

        clientKeys.cipherKey = new byte[32];
        secureRandom.nextBytes(clientKeys.cipherKey);

        clientKeys.hmacKey = new byte[32];
        secureRandom.nextBytes(clientKeys.hmacKey);
    }

    public KeySet getClientKeys() {
        return clientKeys;
    }

    public byte[] getMasterSeed() {
        return masterSeed;
    }

    public KeySet getServerKeys() {
        return serverKeys;
    }

    /**
     * Stores the arrays as given, without copying.
     */
    public void setServerKeys(byte[] cipherKey, byte[] hmacKey) {
        serverKeys.cipherKey = cipherKey;
        serverKeys.hmacKey = hmacKey;
    }
}
