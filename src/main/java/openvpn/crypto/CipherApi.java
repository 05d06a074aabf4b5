/*
 * Common contract for data-channel ciphers: encrypt and decrypt each take two arrays of byte
 * arrays, pass them to the implementation and return a ByteBuffer, and release frees what the
 * implementation holds.
 */
package openvpn.crypto;

import com.velledex.utilities.exceptions.CryptoException;
import com.velledex.utilities.exceptions.InvalidInputException;

import java.nio.ByteBuffer;

public interface CipherApi {
    ByteBuffer encrypt(byte[][] arr1, byte[][] arr2, ByteBuffer data)
            throws InvalidInputException, CryptoException, ClassNotFoundException,
            OutOfMemoryError;
    ByteBuffer decrypt(byte[][] arr1, byte[][] arr2, ByteBuffer data)
            throws InvalidInputException, CryptoException, ClassNotFoundException,
            OutOfMemoryError;
    void release();
}
