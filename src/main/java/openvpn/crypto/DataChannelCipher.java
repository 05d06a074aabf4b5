/*
 * Encrypts and decrypts data-channel packets with an AEAD context that the crypto helper builds
 * from exchanged key material. The constructor derives a 48-byte master key from KeyMaterial,
 * expands it with both session ids into a 256-byte key block, and turns that block into the
 * context. encrypt returns the IV followed by the ciphertext, and decrypt reads the same layout.
 * release frees the context at most once.
 */
package openvpn.crypto;

import com.velledex.common.crypto.CryptoHelperAPI;
import com.velledex.utilities.ByteBufferHelper;
import com.velledex.utilities.exceptions.CryptoException;
import com.velledex.utilities.exceptions.InvalidInputException;
import com.velledex.utilities.logging.MoboLogger;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;

public class DataChannelCipher implements CipherApi {

    public static final Logger logger = MoboLogger.INSTANCE.getLogger(DataChannelCipher.class.getSimpleName());

    public final CryptoHelperAPI cryptoHelper;
    /**
     * Set by the constructor and set to null by release.
     */
    public Object cipherContext;

    /**
     * With separate locks, one encrypt and one decrypt can run at the same time, while calls of
     * the same kind never share a buffer or IV array at once.
     */
    public final Object encryptLock = new Object();
    public final Object decryptLock = new Object();
    /**
     * The helper writes its output into these 4096-byte buffers, so each result must fit in that
     * size.
     */
    public final byte[] encryptBuffer = new byte[4096];
    public final byte[] decryptBuffer = new byte[4096];

    // 16-byte IV written in front of the ciphertext
    public final byte[] encryptIv = new byte[16];
    // 16-byte IV read from the front of a received packet
    public final byte[] decryptIv = new byte[16];

    public DataChannelCipher(CryptoHelperAPI cryptoHelper, KeyMaterial keyMaterial, byte[] clientSessionId,
                             byte[] serverSessionId, String ovpncipher, String ovpnhash)
            throws InvalidInputException, CryptoException,
            ClassNotFoundException {

        this.cryptoHelper = cryptoHelper;
        this.cipherContext = createCipherContext(keyMaterial, clientSessionId, serverSessionId, ovpncipher, ovpnhash);

    }

    @Override
    public ByteBuffer encrypt(byte[][] arr1, byte[][] arr2, ByteBuffer data)
            throws InvalidInputException, CryptoException,
            ClassNotFoundException, OutOfMemoryError {

        logger.debug("Cipher: encrypting");

        // The readable bytes are copied out before locking, which moves data's position to its
        // limit.
        byte[] raw = new byte[data.remaining()];
        data.get(raw);

        synchronized (encryptLock) {
            logger.debug("Cipher: encrypt");
            int len = cryptoHelper.encryptCipher(cipherContext, arr1, arr2, raw, encryptBuffer, encryptIv);

            // The result is copied out of the shared buffer while the lock is held; 100 bytes of
            // ciphertext give a 116-byte buffer, IV first, flipped so it is ready to read.
            ByteBuffer toRet = ByteBuffer.allocate(encryptIv.length + len);
            toRet.put(encryptIv);
            toRet.put(encryptBuffer, 0, len);

            ByteBufferHelper.flip(toRet);
            return toRet;
        }
    }

    @Override
    public ByteBuffer decrypt(byte[][] arr1, byte[][] arr2, ByteBuffer data)
            throws InvalidInputException, CryptoException,
            ClassNotFoundException, OutOfMemoryError {

        logger.debug("Cipher: decrypting");

        synchronized (decryptLock) {

            // The first 16 bytes are the IV; a packet shorter than that throws
            // BufferUnderflowException here.
            data.get(decryptIv, 0, decryptIv.length);

            byte[] raw = new byte[data.remaining()];
            data.get(raw);
            logger.debug("Cipher: decrypt");
            int len = cryptoHelper.decryptCipher(cipherContext, arr1, arr2, decryptIv, raw, decryptBuffer);
            // Copied out before the lock is released, because the next decrypt overwrites
            // decryptBuffer.
            ByteBuffer toRet = ByteBuffer.allocate(len);
            toRet.put(decryptBuffer, 0, len);

            ByteBufferHelper.flip(toRet);
            return toRet;
        }
    }

    /**
     * Called once from the constructor, and its result becomes cipherContext.
     */
    public final Object createCipherContext(KeyMaterial keyMaterial, byte[] clientSessionId, byte[] serverSessionId, String dataCipherName, String dataDigestName)
            throws InvalidInputException, CryptoException,
            ClassNotFoundException, OutOfMemoryError
    {
        logger.debug("Cipher: creating key material");
        // The 48-byte master key mixes the pre-master secret with both sides' first randoms under
        // a fixed label.
        byte[] masterKey = cryptoHelper.getRandom(
                keyMaterial.getPreMaster(),
                new byte[][] {
                        "OpenVPN master secret".getBytes(StandardCharsets.UTF_8),
                        keyMaterial.getClientKeys().getRandom1(),
                        keyMaterial.getServerKeys().getRandom1()
                },
                48 // master key length
        );

        // Expands the master key to 256 bytes, adding both second randoms and both session ids; the
        // server keys must be set before this runs.
        byte[] masterBytes = cryptoHelper.getRandom(
                masterKey, new byte[][] {
                        "OpenVPN key expansion".getBytes(StandardCharsets.UTF_8),
                        keyMaterial.getClientKeys().getRandom2(),
                        keyMaterial.getServerKeys().getRandom2(),
                        clientSessionId, serverSessionId},
                256);

        logger.debug("Cipher: getting context");
        // The cipher name and digest name go in that order, as a two-element array, together with
        // the 256-byte key block.
        Object cipherContext = cryptoHelper.getCipherContext(CryptoHelperAPI
                .CipherType.AEAD, masterBytes, new String[] { dataCipherName, dataDigestName });

        logger.warn("Cipher: got context");
        return cipherContext;
    }

    @Override
    public void release() {
        // Because of the null check, a repeat call does nothing; if the helper throws
        // InvalidInputException, the error is logged and the context is still dropped.
        if(cipherContext != null) {
            try {
                cryptoHelper.releaseCipherContext(cipherContext);
            } catch (InvalidInputException e) {
                logger.error("Cipher: error releasing {}", e.getMessage());
            }
            cipherContext = null;
            logger.warn("Cipher: released");
        }
    }
}
