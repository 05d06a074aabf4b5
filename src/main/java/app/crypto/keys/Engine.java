/*
 * Declares the operations an engine offers; start, derive and combine return an Engine so calls
 * can chain, and readFrom may throw IOException.
 */
package app.crypto.keys;

import java.io.IOException;

public interface Engine {

    Engine start(int mode, byte[] key, int read) ;
    byte[] update(int mode, byte[] plaintext, int offset, int length);
    byte[] finish();
    Engine derive(int algorithm, String key, byte[] plaintext, int mode);
    byte[] readFrom(EncodedInput cipherData) throws IOException;
    Engine combine(int engineMode, Engine secondEngine);
    boolean isReady();
    void destroy();
}
