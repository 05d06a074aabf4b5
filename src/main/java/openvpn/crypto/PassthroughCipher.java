/*
 * A cipher that does nothing: encrypt and decrypt return the buffer they receive unchanged, and
 * release has nothing to free.
 */
package openvpn.crypto;

import java.nio.ByteBuffer;

public enum PassthroughCipher implements CipherApi {

    INSTANCE;

    @Override
    public ByteBuffer encrypt(byte[][] arr1, byte[][] arr2, ByteBuffer data) {
        return data;
    }

    @Override
    public ByteBuffer decrypt(byte[][] arr1, byte[][] arr2, ByteBuffer data) {
        return data;
    }

    @Override
    public void release() {

    }
}
