/*
 * Holds the local secrets and the peer's randoms used for key derivation. The constructor fills
 * the pre-master secret and both client randoms; the server randoms stay null until setServerKeys
 * supplies them.
 */
package openvpn.crypto;

import java.security.SecureRandom;

public class KeyMaterial {

    /**
     * Two random values that belong to one side of the exchange.
     */
    public static class KeySet {
        public byte[] random1;

        public byte[] random2;

        public byte[] getRandom1() {
            return random1;
        }

        public byte[] getRandom2() {
            return random2;
        }
    }

    public final KeySet clientKeys;

    public final KeySet serverKeys;

    public final byte[] preMaster;

    public KeyMaterial(final SecureRandom secureRandom) {
        clientKeys = new KeySet();
        serverKeys = new KeySet();

        // 48 bytes of pre-master secret and two 32-byte randoms, all from the given SecureRandom.
        preMaster = new byte[48];
        secureRandom.nextBytes(preMaster);

        clientKeys.random1 = new byte[32];
        secureRandom.nextBytes(clientKeys.random1);

        clientKeys.random2 = new byte[32];
        secureRandom.nextBytes(clientKeys.random2);
    }

    public KeySet getClientKeys() {
        return clientKeys;
    }

    public byte[] getPreMaster() {
        return preMaster;
    }

    public KeySet getServerKeys() {
        return serverKeys;
    }

    /**
     * Stores the given arrays as they are, with no length check and no copy; DataChannelCipher
     * reads them when it builds its context.
     */
    public void setServerKeys(byte[] random1, byte[] random2) {
        serverKeys.random1 = random1;
        serverKeys.random2 = random2;
    }
}
